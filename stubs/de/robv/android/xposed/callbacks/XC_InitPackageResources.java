// Stand-in for the Xposed framework's callbacks.XC_InitPackageResources (the Xposed API is not served by a registry).
package de.robv.android.xposed.callbacks;

import android.content.res.XResources;

public abstract class XC_InitPackageResources {

    /** What the framework hands to handleInitPackageResources: the package and its resources. */
    public static final class InitPackageResourcesParam {
        public String packageName;
        public XResources res;
    }
}
