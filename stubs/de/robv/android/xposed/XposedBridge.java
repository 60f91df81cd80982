// Stand-in for the Xposed framework's XposedBridge (the Xposed API is not served by a registry).
// No code is patched here: each hook placed is recorded in `hooks`, and invoke(...) runs a hooked
// member with its callbacks the way the framework does when that member is called.
package de.robv.android.xposed;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class XposedBridge {

    /** Every hooked member with its callbacks, in the order the hooks were placed. */
    public static final Map<Member, List<XC_MethodHook>> hooks = Collections.synchronizedMap(new LinkedHashMap<>());

    /** Every text passed to log(...), in order. */
    public static final List<String> logs = Collections.synchronizedList(new ArrayList<>());

    private XposedBridge() {
    }

    public static void log(String text) {
        System.out.println(text);
        logs.add(text);
    }

    public static void log(Throwable t) {
        StringWriter trace = new StringWriter();
        t.printStackTrace(new PrintWriter(trace));
        log(trace.toString().trim());
    }

    /** Records a callback for a method or constructor. */
    public static void hookMethod(Member hookMethod, XC_MethodHook callback) {
        if (!(hookMethod instanceof Method) && !(hookMethod instanceof Constructor)) {
            throw new IllegalArgumentException("Only methods and constructors can be hooked: " + hookMethod);
        }
        synchronized (hooks) {
            List<XC_MethodHook> callbacks = hooks.get(hookMethod);
            if (callbacks == null) {
                callbacks = new ArrayList<>();
                hooks.put(hookMethod, callbacks);
            }
            callbacks.add(callback);
        }
    }

    /** Hooks every method of that name declared by the class. */
    public static void hookAllMethods(Class<?> hookClass, String methodName, XC_MethodHook callback) {
        for (Method method : hookClass.getDeclaredMethods()) {
            if (method.getName().equals(methodName)) hookMethod(method, callback);
        }
    }

    /** Hooks every constructor declared by the class. */
    public static void hookAllConstructors(Class<?> hookClass, XC_MethodHook callback) {
        for (Constructor<?> constructor : hookClass.getDeclaredConstructors()) {
            hookMethod(constructor, callback);
        }
    }

    /**
     * Calls a member as the framework does once it is hooked: each callback's beforeHookedMethod in
     * the order placed, the member itself unless a callback set a result, then afterHookedMethod in
     * reverse order. A callback that throws is logged and its changes are dropped. Returns the
     * result or throws the throwable left at the end. For a constructor the thisObject passed is
     * ignored: it is null in beforeHookedMethod, then the new object, which is returned.
     */
    public static Object invoke(Member member, Object thisObject, Object... args) throws Throwable {
        List<XC_MethodHook> list = hooks.get(member);
        XC_MethodHook[] callbacks;
        synchronized (hooks) {
            callbacks = list == null ? new XC_MethodHook[0] : list.toArray(new XC_MethodHook[0]);
        }
        XC_MethodHook.MethodHookParam param = new XC_MethodHook.MethodHookParam();
        param.thisObject = member instanceof Constructor ? null : thisObject;
        param.args = args == null ? new Object[0] : args;

        int ran = 0;
        for (; ran < callbacks.length && !param.returnEarly; ran++) {
            try {
                callbacks[ran].beforeHookedMethod(param);
            } catch (Throwable t) {
                log(t);
                param.setResult(null);
                param.returnEarly = false;
            }
        }

        if (!param.returnEarly) {
            try {
                if (member instanceof Method) {
                    Method method = (Method) member;
                    method.setAccessible(true);
                    param.setResult(method.invoke(param.thisObject, param.args));
                } else {
                    Constructor<?> constructor = (Constructor<?>) member;
                    constructor.setAccessible(true);
                    param.thisObject = constructor.newInstance(param.args);
                    param.setResult(null);
                }
            } catch (InvocationTargetException e) {
                param.setThrowable(e.getCause());
            }
        }

        for (int i = ran - 1; i >= 0; i--) {
            Object lastResult = param.getResult();
            Throwable lastThrowable = param.getThrowable();
            try {
                callbacks[i].afterHookedMethod(param);
            } catch (Throwable t) {
                log(t);
                if (lastThrowable == null) param.setResult(lastResult);
                else param.setThrowable(lastThrowable);
            }
        }

        if (param.getThrowable() != null) throw param.getThrowable();
        return member instanceof Constructor ? param.thisObject : param.getResult();
    }
}
