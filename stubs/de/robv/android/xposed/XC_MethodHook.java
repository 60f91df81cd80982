// Stand-in for the Xposed framework's XC_MethodHook (the Xposed API is not served by a registry).
// XposedBridge.invoke runs these callbacks around a call of the hooked member.
package de.robv.android.xposed;

public abstract class XC_MethodHook {

    /** Runs before the hooked member; setting a result here skips the member. */
    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
    }

    /** Runs after the hooked member (or after a before-callback that set a result). */
    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
    }

    /** One call of a hooked member, as the callbacks see it. */
    public static final class MethodHookParam {
        /** The object the member is called on; null for static methods and, before the call, for constructors. */
        public Object thisObject;
        public Object[] args;

        private Object result;
        private Throwable throwable;
        boolean returnEarly;

        MethodHookParam() {
        }

        public Object getResult() {
            return result;
        }

        /** Sets the call's result; in beforeHookedMethod this skips the hooked member. */
        public void setResult(Object result) {
            this.result = result;
            this.throwable = null;
            this.returnEarly = true;
        }

        Throwable getThrowable() {
            return throwable;
        }

        void setThrowable(Throwable throwable) {
            this.throwable = throwable;
            this.result = null;
            this.returnEarly = true;
        }
    }
}
