/*
 * Starts DownListActivity under Robolectric, waits until its list holds the two entries from the
 * served list.json, then checks the title, the second row's label and that entry's icon and file
 * URLs.
 */
package com.nortetia.xzgzs.tools.download;

import android.widget.ListView;
import android.widget.TextView;

import com.nortetia.xzgzs.tools.LoopbackApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Nothing starts this older list; it reads the same served list.json as DownLoadActivity. */
@RunWith(RobolectricTestRunner.class)
public class DownListActivityTest {

    @Test
    public void listsTheServedEntries() throws Exception {
        DownListActivity activity = Robolectric.buildActivity(DownListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // The entries arrive after setup, so LoopbackApplication.await waits for the adapter to
        // report two items before anything is read.
        LoopbackApplication.await(() -> list.getAdapter().getCount() == 2);
        assertEquals("下载列表", activity.getTitle().toString());
        // getView with a null convertView builds a fresh row, so the label is read from a real
        // inflated view of entry 1.
        TextView title = (TextView) list.getAdapter().getView(1, null, list).findViewById(android.R.id.text1);
        assertEquals("字体", title.getText().toString());
        DownListActivity.DownloadItem item = (DownListActivity.DownloadItem) list.getAdapter().getItem(1);
        // The icon URL is a full address while the file url stays a relative path; the test pins
        // both forms.
        assertEquals("http://hk.vendor.example/update/download/font.png", item.iconUrl);
        assertEquals("download/missing.ttf", item.url);
    }
}
