package com.nortetia.xzgzs.tools;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.remote.tools.policy.ShareManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.Set;

import de.robv.android.xposed.XSharedPreferences;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opens a preference page from its entry on MainActivity and changes it as a user does. */
public class Pages {

    /** The page, opened by the intent of its entry on the start screen. */
    public static PreferenceFragment open(Class<?> page) {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PreferenceScreen entries = ((PreferenceFragment) MainActivityTest.content(main)).getPreferenceScreen();
        for (int i = 0; i < entries.getPreferenceCount(); i++) {
            Intent intent = entries.getPreference(i).getIntent();
            if (page.getName().equals(intent.getStringExtra(MainActivity.EXTRA_FRAGMENT))) {
                Activity host = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
                return (PreferenceFragment) MainActivityTest.content(host);
            }
        }
        throw new AssertionError("no entry for " + page.getName());
    }

    /** The page's listener takes the new value, then the preference stores it. */
    @SuppressWarnings("unchecked")
    public static void change(PreferenceFragment page, String key, Object value) {
        Preference p = page.findPreference(key);
        Preference.OnPreferenceChangeListener listener = p.getOnPreferenceChangeListener();
        assertTrue(key, listener == null || listener.onPreferenceChange(p, value));
        SharedPreferences.Editor editor = p.getEditor();
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Set) editor.putStringSet(key, (Set<String>) value);
        else editor.putString(key, (String) value);
        editor.commit();
    }

    /** The preferences as the hooks read them: the app's default file in the shared folder. */
    public static XSharedPreferences hookPrefs() {
        return new XSharedPreferences(new File(FileUtils.getPrefsFile(),
                FileUtils.dataDirName + ConstUtils.DEF_PREFERENCES + ".xml"));
    }

    /** The value last broadcast for the key. */
    public static String broadcast(String key) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            Intent intent = sent.get(i);
            if (ShareManager.changeAction.equals(intent.getAction()) && key.equals(intent.getStringExtra("name"))) {
                return intent.getStringExtra("value");
            }
        }
        throw new AssertionError("nothing broadcast for " + key);
    }
}
