/*
 * Exercises the app list of AppSelectExActivity under Robolectric. Launcher apps are registered
 * with the shadow package manager, the activity is started, and the test waits until the list
 * adapter exists before reading app names in order. It then types into the search box and checks
 * pinyin and case-insensitive Latin matching. It also checks that a click returns the package as
 * the result, and that the clear button brings back the full list. A subclass blocks adapter
 * creation on two latches, so a search can be typed while loading is still under way.
 */
package com.nortetia.xzgzs.tools.controls;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;

import com.nortetia.flyme.common.contacts.ContactAdapter;
import com.nortetia.xzgzs.tools.R;
import com.nortetia.xzgzs.tools.app.AppItem;
import com.nortetia.xzgzs.tools.app.AppSelectExActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SortListActivity as AppSelectExActivity runs it: the launcher apps, sorted by pinyin, searched. */
@RunWith(RobolectricTestRunner.class)
public class SortListActivityTest {

    /**
     * Registers a launcher entry whose activity name is the package plus ".Main";
     * nonLocalizedLabel gives the label directly, without string resources.
     */
    private static void addLauncherApp(String pkg, String label) {
        ResolveInfo info = new ResolveInfo();
        info.nonLocalizedLabel = label;
        info.activityInfo = new ActivityInfo();
        info.activityInfo.name = pkg + ".Main";
        info.activityInfo.packageName = pkg;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }

    /**
     * Reads the names in adapter order, so the result reflects both the sorting and any active
     * filter.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((AppItem) list.getAdapter().getItem(i)).getAppName());
        }
        return names;
    }

    @Test
    public void showsTheAppsSortedAndTheSearchBoxFiltersThem() throws Exception {
        // One Chinese and one Latin label, so sorting by pinyin is tested against plain letters.
        addLauncherApp("p.weixin", "微信");
        addLauncherApp("p.clock", "Clock");
        Activity activity = Robolectric.buildActivity(AppSelectExActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        // The adapter is set only after loading finishes, so the test sleeps and drains the main
        // looper up to 200 times, about 5 seconds at 25 ms each, before reading it.
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> all = names(list);
        // Clock must come before 微信, whose pinyin starts with w, after c; only the order of the
        // two is asserted, and the message shows the full list on failure.
        assertTrue(all.toString(), all.indexOf("Clock") >= 0 && all.indexOf("Clock") < all.indexOf("微信"));

        ClearEditText search = activity.findViewById(R.id.search_box);
        // "wei" matches the pinyin of 微信 and no letters of Clock.
        search.setText("wei");
        assertEquals(Arrays.asList("微信"), names(list));
        // Upper-case "LOC" still finds Clock, whose "loc" starts at its second letter, so the
        // filter ignores case and matches inside the name, not only at its start.
        search.setText("LOC");
        assertEquals(Arrays.asList("Clock"), names(list));

        // A click picks the app shown at that row of the filtered list.
        list.performItemClick(null, 0, 0);
        // The result intent carries the chosen package under "result"; row 0 is Clock because the
        // filter left only that app.
        assertEquals("p.clock", shadowOf(activity).getResultIntent().getStringExtra("result"));

        // The clear button at the box's right end empties it, and every app comes back.
        search.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, search.getWidth() - 1, 1, 0));
        // The touch is an ACTION_UP one pixel inside the right edge, where the clear button sits.
        assertEquals("", search.getText().toString());
        assertEquals(all, names(list));
    }

    /** AppSelectExActivity whose adapter is made only once the test lets it. */
    public static class HeldApps extends AppSelectExActivity {
        /**
         * Static latches shared by every HeldApps instance: creating opens when adapter creation
         * starts, and go lets it continue. Being count-1 latches, they serve a single run only.
         */
        static CountDownLatch creating = new CountDownLatch(1), go = new CountDownLatch(1);

        @Override
        public ContactAdapter<AppItem> createAdapter(List<AppItem> items) {
            creating.countDown();
            try {
                // Waits at most 5 seconds; if go is never counted down, the adapter is still built
                // once the wait times out.
                go.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return super.createAdapter(items);
        }
    }

    /** Typing in the search box while the apps still load leaves the list to come as loaded. */
    @Test
    public void searchWhileLoading() throws Exception {
        addLauncherApp("p.clock", "Clock");
        Activity activity = Robolectric.buildActivity(HeldApps.class).setup().get();
        // Waits until loading has reached adapter creation, so the text below is typed while the
        // items exist but no adapter is set yet.
        assertTrue(HeldApps.creating.await(5, TimeUnit.SECONDS));
        ((ClearEditText) activity.findViewById(R.id.search_box)).setText("clo");
        // Releases the blocked loader; the loop below then waits for the adapter to be set.
        HeldApps.go.countDown();
        ListView list = activity.findViewById(android.R.id.list);
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The list is not asserted to be filtered by "clo" here; the test requires only that the
        // loaded list still contains Clock.
        assertTrue(names(list).contains("Clock"));
    }
}
