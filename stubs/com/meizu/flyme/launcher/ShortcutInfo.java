// Stand-in for the Flyme launcher's com.meizu.flyme.launcher.ShortcutInfo: the app an icon starts.
package com.meizu.flyme.launcher;

import android.content.Intent;

public class ShortcutInfo {
    public Intent intent;
}
