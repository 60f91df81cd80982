/*
 * The same tabbed app list as AppBadgesListActivity, except that tapping an app opens that app's
 * launch activity, and switch focus is disabled. createTabFragment adds the click listener on top
 * of the parent's setup. A tap therefore flows through onContactItemClick into launchAppSettings,
 * which starts the app.
 */
package com.nortetia.xzgzs.tools.launcher;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.nortetia.flyme.common.contacts.ContactItem;
import com.nortetia.flyme.widget.AppPageFragment;
import com.nortetia.xzgzs.tools.app.AppItem;

public class AppIconListActivity extends AppBadgesListActivity {
    @Override
    protected AppPageFragment createTabFragment(int position) {
        AppPageFragment fragment = super.createTabFragment(position);
        // Registering this activity as the click handler is what routes taps to onContactItemClick.
        fragment.setOnContactItemClickListener(this);
        return fragment;
    }

    @Override
    protected Fragment createFragment(int position) {
        return createTabFragment(position);
    }

    @Override
    public void onContactItemClick(ContactItem item, AdapterView parent, View view, int position, long id) {
        // The cast assumes every item these pages show is an AppItem; any other ContactItem would
        // throw ClassCastException.
        launchAppSettings((AppItem) item, parent, view, position, id);
    }

    @Override
    protected boolean disableSwitchFocus() {
        return true;
    }

    @Override
    public void launchAppSettings(final AppItem item, AdapterView parent, View view, int position, long id) {
        String packageName = item.getPackageName();
        // getLaunchIntentForPackage returns null when the package has no launchable activity; then
        // the tap does nothing.
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            startActivity(intent);
        }
    }
}
