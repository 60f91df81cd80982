// Stand-in for Flyme's power menu (the framework's, which android-all lacks): the dialog's row of
// circle buttons (reboot, a spacer, shutdown) and the animators that fade them in and out together.
package com.android.server.policy;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

public class MzGlobalActions {

    public static class MzGlobalActionsDialog extends Dialog {
        AnimatorSet mFadeInSet = new AnimatorSet();
        AnimatorSet mFadeOutSet = new AnimatorSet();
        ObjectAnimator mContainerFadeInAnimator = new ObjectAnimator();
        ObjectAnimator mButtonRFadeInAnimator = new ObjectAnimator();
        ObjectAnimator mButtonSFadeInAnimator = new ObjectAnimator();
        ObjectAnimator mContainerFadeOutAnimator = new ObjectAnimator();
        ObjectAnimator mButtonRFadeOutAnimator = new ObjectAnimator();
        ObjectAnimator mButtonSFadeOutAnimator = new ObjectAnimator();

        public MzGlobalActionsDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout shutdownPanel = new LinearLayout(getContext());
            LinearLayout buttons = new LinearLayout(getContext());
            shutdownPanel.addView(buttons);
            buttons.addView(new MzCustomCircleButton(getContext(), null));
            buttons.addView(new View(getContext()), new LinearLayout.LayoutParams(200, 200));
            buttons.addView(new MzCustomCircleButton(getContext(), null));
            setContentView(shutdownPanel);
        }
    }
}
