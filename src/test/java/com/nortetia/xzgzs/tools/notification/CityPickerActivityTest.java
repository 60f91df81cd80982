/*
 * Tests the city picker, whose list load runs in place through the overridden AsyncTask executor.
 * shown drains the main looper and collects the row names. pick opens the picker with an intent,
 * types a term, taps the first row and returns the result intent, and
 * NotificationSettingsFragmentTest also uses it. The test checks that a search matches any of a
 * row's three parts, that an empty term lists everything, and what a picked row returns.
 */
package com.nortetia.xzgzs.tools.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.nortetia.flyme.common.contacts.ContactItem;
import com.nortetia.xzgzs.tools.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CityPickerActivityTest {

    @Before
    public void loadInPlace() {
        // Runs AsyncTask work on the calling thread, so loading needs no background thread and
        // only the main looper has to be drained.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The names the list shows once the load is done. */
    static Set<String> shown(Activity picker) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = picker.findViewById(android.R.id.list);
        Set<String> names = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each name joins three parts with commas, such as "北京,海淀,北京".
            names.add(((ContactItem) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** Opens the picker with the intent, searches for the term and taps the first row shown. */
    static Intent pick(Intent intent, String term) {
        Activity picker = Robolectric.buildActivity(CityPickerActivity.class, intent).setup().get();
        ((EditText) picker.findViewById(R.id.search_box)).setText(term);
        ListView list = picker.findViewById(android.R.id.list);
        // Waits for the load and the filtered list, because performItemClick needs the adapter in
        // place to pick a row.
        shown(picker);
        // Row 0 is the first row matching the term.
        list.performItemClick(null, 0, 0);
        return shadowOf(picker).getResultIntent();
    }

    /** A search lists the rows whose province, city or town matches; an empty term lists all. */
    @Test
    public void searchListsMatchingRowsAndEmptyTermListsAll() {
        Activity picker = Robolectric.buildActivity(CityPickerActivity.class).setup().get();
        // With no term the list holds six rows.
        assertEquals(6, shown(picker).size());
        EditText search = picker.findViewById(R.id.search_box);
        search.setText("广东");
        // "广东" matches the last part of two rows, so both appear.
        assertEquals(new HashSet<>(Arrays.asList("广州,广州,广东", "深圳,深圳,广东")), shown(picker));
        search.setText("海淀");
        // "海淀" matches only the middle part of one row.
        assertEquals(new HashSet<>(Arrays.asList("北京,海淀,北京")), shown(picker));
        search.setText("");
        // Clearing the term brings all six rows back.
        assertEquals(6, shown(picker).size());

        // The result extra is the row's code and city name joined by a bar.
        assertEquals("101280601|深圳", pick(null, "深圳").getStringExtra("result"));
    }
}
