/*
 * Tabbed list of apps, with one tab for installed apps and one for system apps, each an
 * AppPageFragment. A click on an app opens the target activity resolved in onCreate, passing the
 * package name, app name and system flag as extras. The target class is this app's package name
 * joined with the launching intent's action. AppSettingActivity is used when the action is empty
 * or names no loadable class.
 */
package com.nortetia.xzgzs.tools.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.nortetia.flyme.common.contacts.ContactItem;
import com.nortetia.flyme.common.utils.StringUtils;
import com.nortetia.flyme.widget.AppPageFragment;
import com.nortetia.flyme.widget.contacts.OnContactItemClickListener;
import com.nortetia.xzgzs.tools.base.TabBaseActivity;

public class TabAppListActivity extends TabBaseActivity implements OnContactItemClickListener {

    private String[] tabTitles = new String[] {
            "已安装", "系统"
    };
    /**
     * Null until onCreate runs resolveTargetActivity; launchAppSettings relies on that order.
     */
    private Class<?> targetActivity;

    // The intent action names the activity class to open; AppSettingActivity is the fallback.
    private void resolveTargetActivity() {
        String action = getIntent().getAction();
        if (StringUtils.isNotEmpty(action)) {
            // For example, action "AppSettingActivity" under package "org.sample.tools" gives
            // "org.sample.tools.AppSettingActivity".
            String targetActivityName = getPackageName() + "." + action;
            // Any Throwable from Class.forName is logged and leaves targetActivity null, so the
            // fallback below applies.
            try {
                targetActivity = Class.forName(targetActivityName);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        if (targetActivity == null) {
            targetActivity = AppSettingActivity.class;
        }
    }

    protected Class<?> getTargetActivity() {
        return targetActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resolveTargetActivity();
    }

    @Override
    protected Fragment createFragment(int position) {
        // Position 0 passes 1 to AppPageFragment and every other position passes 2.
        AppPageFragment fragment = AppPageFragment.newInstance(position == 0 ? 1 : 2);
        fragment.setOnContactItemClickListener(this);
        return fragment;
    }

    @Override
    public void onContactItemClick(ContactItem item, AdapterView parent, View view, int position,
            long id) {
        // The cast requires the pages to list only AppItem entries.
        launchAppSettings((AppItem) item, parent, view, position, id);
    }

    public void launchAppSettings(AppItem item, AdapterView<?> parent, View view, int position,
            long id) {
        String packageName = item.getPackageName();
        String appName = item.getAppName();

        Intent intent = new Intent();
        intent.setClass(this, getTargetActivity());
        intent.putExtra("packageName", packageName);
        intent.putExtra("appName", appName);
        intent.putExtra("isSysApp", item.isSystemApp());

        startActivity(intent);
    }

    @Override
    protected String[] getTabTitles() {
        return this.tabTitles;
    }

    @Override
    protected int getDefaultTabIndex() {
        // The first tab, installed apps, is shown on open.
        return 0;
    }
}
