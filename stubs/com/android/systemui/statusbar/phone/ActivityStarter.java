// Stand-in for SystemUI's ActivityStarter (the host app can't run here): what starts activities
// from the status bar.
package com.android.systemui.statusbar.phone;

import android.content.Intent;

public interface ActivityStarter {
    void startActivity(Intent intent, boolean dismissShade);
}
