package com.nortetia.xzgzs.tools;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.remote.tools.policy.SetupTask;
import com.nortetia.remote.tools.policy.SystemRestartTask;
import com.nortetia.remote.tools.policy.UpdateChecker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nortetia.xzgzs.tools.base.BasePreferenceFragment;
import com.nortetia.xzgzs.tools.base.BaseSettingActivity;

/**
 * Start screen: leads to every screen and preference page. Started with the extra
 * {@link #EXTRA_FRAGMENT} (a preference page's class name) it hosts that page instead.
 */
public class MainActivity extends BaseSettingActivity {
    /** The app's package; hooked processes read it too, so it needs no Context. */
    public static String packageName = "com.nortetia.xzgzs.tools";
    public static final String EXTRA_FRAGMENT = "fragment";
    private static final int RESTART_MENU_ID = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The image loader is set up before any screen shows an image; a second init is ignored.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        super.onCreate(savedInstanceState);
        // The remote config (download and purchase links, update notice) is fetched once per process.
        new UpdateChecker(this);
        // The main screen's first start runs the setup: default white lists, city database,
        // module registration.
        if (savedInstanceState == null && getIntent().getStringExtra(EXTRA_FRAGMENT) == null) {
            View setupView = getLayoutInflater().inflate(R.layout.main_setup, null);
            addContentView(setupView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            // A fresh phone has no app folder on the storage yet; the setup walks it.
            FileUtils.ensureDir(FileUtils.getExternalAppDir("", false), false);
            new SetupTask(this, setupView, getVersionName()).execute(new Integer[0]);
        }
    }

    private String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        String[] actions = getResources().getStringArray(R.array.restart_actions);
        for (int i = 0; i < actions.length; i++) {
            menu.add(Menu.NONE, RESTART_MENU_ID + i + 1, Menu.NONE, actions[i]);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Items RESTART_MENU_ID + 1 to + 4 are SystemRestartTask's actions 1 to 4.
        int action = item.getItemId() - RESTART_MENU_ID;
        if (action >= 1 && action <= 4) {
            new SystemRestartTask(this, null, action, item.getTitle().toString(),
                    getString(R.string.restart_running)).execute();
            return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    protected BasePreferenceFragment createPreferenceFragment(Bundle savedInstanceState) {
        String page = getIntent().getStringExtra(EXTRA_FRAGMENT);
        if (page == null) {
            return new EntriesFragment();
        }
        setTitle(getIntent().getDataString());
        return (BasePreferenceFragment) Fragment.instantiate(this, page);
    }

    /** The list of entries, each an intent in res/xml/main_entries.xml. */
    public static class EntriesFragment extends BasePreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.main_entries);
        }
    }
}
