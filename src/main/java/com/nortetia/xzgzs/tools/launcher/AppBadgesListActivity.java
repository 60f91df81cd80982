/*
 * A tabbed app list where tab position 0 maps to page type 1 and every other position maps to type
 * 2. This activity supplies each page's adapter, and nothing starts out selected.
 */
package com.nortetia.xzgzs.tools.launcher;

import android.support.v4.app.Fragment;

import com.nortetia.flyme.widget.AppPageFragment;
import com.nortetia.xzgzs.tools.app.AppSelectActivity;

public class AppBadgesListActivity extends AppSelectActivity {
    @Override
    protected AppPageFragment createTabFragment(int position) {
        int appPageTabType = position == 0 ? 1 : 2;
        AppPageFragment fragment = AppPageFragment.newInstance(appPageTabType, true);
        fragment.setAdapterProvider(this);

        return fragment;
    }

    @Override
    protected boolean isDefaultSelected(String packageName, boolean isSystem) {
        return false;
    }

    @Override
    protected Fragment createFragment(int position) {
        // Goes through createTabFragment, so subclasses that override it change every page created
        // here.
        return createTabFragment(position);
    }
}
