/*
 * Reuses AppSelectActivity's app-selection screen unchanged, except that every package starts out
 * unselected, whether system or not.
 */
package com.nortetia.xzgzs.tools.framework;

import android.os.Bundle;

import com.nortetia.xzgzs.tools.app.AppSelectActivity;

public class AppNotificationActivity extends AppSelectActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean isDefaultSelected(String packageName, boolean isSystem) {
        // We will not select any packages by default.
        return false;
    }
}
