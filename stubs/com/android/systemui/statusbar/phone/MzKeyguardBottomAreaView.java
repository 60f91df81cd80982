// Stand-in for Flyme SystemUI's lock-screen bottom area (the host app can't run here): only what
// KeyguardCameraHook touches, the camera icon that updateColors tints.
package com.android.systemui.statusbar.phone;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MzKeyguardBottomAreaView extends FrameLayout {
    ImageView mCameraImageView;

    public MzKeyguardBottomAreaView(Context context) {
        super(context);
        mCameraImageView = new ImageView(context);
        addView(mCameraImageView);
    }

    void updateColors() {
        mCameraImageView.setColorFilter(Color.BLACK);
    }
}
