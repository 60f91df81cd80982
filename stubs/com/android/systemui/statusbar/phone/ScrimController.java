// Stand-in for SystemUI's ScrimController (the host app can't run here): it holds the scrim behind
// the panel and blurs it when the panel opens.
package com.android.systemui.statusbar.phone;

import android.view.View;

public class ScrimController {
    View mScrimBehind;
    boolean mBlur;

    public ScrimController(View scrimBehind) {
        mScrimBehind = scrimBehind;
    }

    void setBlur(boolean blur) {
        mBlur = blur;
    }
}
