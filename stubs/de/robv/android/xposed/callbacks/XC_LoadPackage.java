// Stand-in for the Xposed framework's callbacks.XC_LoadPackage (the Xposed API is not served by a registry).
package de.robv.android.xposed.callbacks;

import android.content.pm.ApplicationInfo;

public abstract class XC_LoadPackage {

    /** What the framework hands to handleLoadPackage for each package loaded. */
    public static final class LoadPackageParam {
        public String packageName;
        public ClassLoader classLoader;
        public ApplicationInfo appInfo;
    }
}
