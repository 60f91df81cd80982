// Stand-in for the Flyme launcher's class holding the boolean (ComponentName) predicate that decides
// whether an app's icon is left out; HiddenAppsHook finds it by shape, not by name.
package com.meizu.flyme.launcher;

import android.content.ComponentName;

public class AppFilter {
    public boolean m(ComponentName componentName) {
        return false;
    }
}
