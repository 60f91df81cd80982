/*
 * Checks the heads-up app list: a choice for a tapped row updates that row's summary and is stored
 * as an int under the package name in heads_up_white_list.
 */
package com.nortetia.xzgzs.tools.app;

import android.view.View;
import android.widget.TextView;

import com.nortetia.xzgzs.tools.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.nortetia.xzgzs.tools.app.TabAppListActivityTest.choose;
import static com.nortetia.xzgzs.tools.app.TabAppListActivityTest.entry;
import static com.nortetia.xzgzs.tools.app.TabAppListActivityTest.hookReads;
import static com.nortetia.xzgzs.tools.app.TabAppListActivityTest.install;
import static com.nortetia.xzgzs.tools.app.TabAppListActivityTest.open;
import static com.nortetia.xzgzs.tools.app.TabAppListActivityTest.row;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppHeadsUpDropActivityTest {

    @Rule
    public final ExternalResource screens = TabAppListActivityTest.screens();

    /** Open for one app and close for another are stored as 1 and -1 where the heads-up hook reads them. */
    @Test
    public void choicesWriteTheHookList() throws Exception {
        install("com.example.user", false);
        install("com.example.sys", true);
        AppHeadsUpDropActivity list = open(entry("悬浮通知应用"), "heads_up_white_list");
        View user = row(list, 0, "com.example.user");
        // Before any choice, the row shows the default summary.
        assertEquals(list.getString(R.string.app_list_value_default), text(user));
        choose(1);
        // The row view found earlier updates in place after choose(1).
        assertEquals(list.getString(R.string.app_list_value_open), text(user));
        row(list, 1, "com.example.sys");
        choose(-1);
        // The fallback is 0, so a missing value fails both checks.
        assertEquals(1, hookReads("heads_up_white_list").getInt("com.example.user", 0));
        assertEquals(-1, hookReads("heads_up_white_list").getInt("com.example.sys", 0));
    }

    /**
     * Reads the summary text of a row view returned by row().
     */
    static String text(View row) {
        return ((TextView) row.findViewById(R.id.list_summary)).getText().toString();
    }
}
