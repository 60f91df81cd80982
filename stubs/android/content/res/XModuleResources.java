// Stand-in for the Xposed framework's android.content.res.XModuleResources (the Xposed API is not served by
// a registry): the resources and assets of the module's own APK, read from the module path.
package android.content.res;

import android.util.DisplayMetrics;

public class XModuleResources extends Resources {

    private XModuleResources(AssetManager assets, DisplayMetrics metrics, Configuration config) {
        super(assets, metrics, config);
    }

    /** Opens the APK at modulePath, with the metrics and configuration of origRes (the system's when null). */
    public static XModuleResources createInstance(String modulePath, XResources origRes) {
        AssetManager assets = new AssetManager();
        assets.addAssetPath(modulePath);
        Resources base = origRes != null ? origRes : Resources.getSystem();
        return new XModuleResources(assets, base.getDisplayMetrics(), base.getConfiguration());
    }
}
