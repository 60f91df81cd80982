package com.nortetia.xzgzs.tools;

import android.app.Fragment;
import android.os.Bundle;

import com.private_.private_.goto_.import__2;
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The image loader is set up before any screen shows an image; a second init is ignored.
        import__2.init(this);
        super.onCreate(savedInstanceState);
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
