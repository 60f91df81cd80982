// Stand-in for the Xposed framework's IXposedHookZygoteInit (the Xposed API is not served by a registry).
package de.robv.android.xposed;

public interface IXposedHookZygoteInit {

    void initZygote(StartupParam startupParam) throws Throwable;

    /** What the framework hands to initZygote: the path of the module's APK. */
    final class StartupParam {
        public String modulePath;
    }
}
