// Stand-in for the Flyme launcher's com.meizu.flyme.launcher.Launcher: the home activity, with the
// methods the launcher hooks touch, and one static int[] of page slots that DefaultScreenHook rotates.
package com.meizu.flyme.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class Launcher extends Activity implements View.OnLongClickListener {
    public static int[] pages = {0, 1, 2, 3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    }

    @Override
    protected void onResume() {
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
    }

    @Override
    protected void onStop() {
    }
}
