// Stand-in for the Xposed framework's android.content.res.XResources (the Xposed API is not served by a
// registry): the resources of a hooked package, as handed to handleInitPackageResources. The project
// uses it only as a type, so it is a plain Resources.
package android.content.res;

import android.util.DisplayMetrics;

public class XResources extends Resources {

    public XResources(AssetManager assets, DisplayMetrics metrics, Configuration config) {
        super(assets, metrics, config);
    }
}
