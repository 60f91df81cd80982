/*
 * Robolectric test that the module, loaded for the in-call UI package, replaces the caller's name
 * on the call card with the contact's note and strips the full-screen intent from call
 * notifications. A stub Contacts provider registered under the contacts authority answers the
 * hook's lookups: first the phone row, then the note for its raw contact. The card and the
 * notification builder are then driven through XposedBridge.invoke.
 */
package com.nortetia.flyme.hook.callerid;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;

import com.android.incallui.CallCardFragment;
import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.xposed.HookEntranceTest;
import com.nortetia.flyme.xposed.StartXposedModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XposedBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CallerIdHookTest {

    /** One contact: phone 10086 on raw contact 7, whose note is "Boss". */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor takes whatever columns the caller asks for, so each row's values follow
            // that order.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Any path ending in phones gets one row, raw contact 7 and number 10086, whatever the
            // selection; any other query gets the note only when its first argument is 7, and an
            // empty cursor otherwise.
            if (uri.getPath().endsWith("phones")) cursor.addRow(new Object[]{"7", "10086"});
            else if ("7".equals(args[0])) cursor.addRow(new Object[]{"Boss"});
            return cursor;
        }

        /**
         * The provider takes no writes; these bodies only satisfy ContentProvider's abstract
         * methods.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void clearHooks() {
        XposedBridge.hooks.clear();
        XposedBridge.logs.clear();
    }

    /** The call card shows the contact's note and no name; the call notification opens no call screen. */
    @Test
    public void callCardShowsNoteAndNotificationOnly() throws Throwable {
        // Three switches are on: show note, hide name, and notification only.
        HookEntranceTest.writePrefs("<boolean name=\"" + ConstUtils.CALLER_SHOW_NOTE + "\" value=\"true\" />\n"
                + "<boolean name=\"" + ConstUtils.CALLER_HIDE_NAME + "\" value=\"true\" />\n"
                + "<boolean name=\"" + ConstUtils.CALLER_ONLY_NOTIFICATION + "\" value=\"true\" />\n");
        // Registered under ContactsContract.AUTHORITY, so resolver queries meant for the contacts
        // provider reach the stub.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Object module = StartXposedModule.loadModule();
        ((IXposedHookZygoteInit) module).initZygote(StartXposedModule.startupParam());
        // The in-call hooks are installed by this load for com.android.incallui, after initZygote.
        StartXposedModule.loadPackage(module, "com.android.incallui");

        // setup() takes the activity through create, start and resume, so its fragment manager can
        // commit at once.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CallCardFragment card = new CallCardFragment();
        // commitNow attaches the fragment synchronously, before setPrimary runs.
        activity.getFragmentManager().beginTransaction().add(card, "card").commitNow();
        // The number 10086 matches the stub's phone row; the name Zhang San and the label Mobile
        // are what the hook must replace.
        XposedBridge.invoke(CallCardFragment.class.getMethod("setPrimary", String.class, String.class,
                boolean.class, String.class, Drawable.class, boolean.class),
                card, "10086", "Zhang San", false, "Mobile", null, false);
        // With the name hidden, mPrimaryName stays null, and the note Boss takes the number
        // label's place.
        assertNull(card.mPrimaryName);
        assertEquals("Boss", card.mNumberLabel);

        Notification.Builder builder = new Notification.Builder(activity, "calls");
        // PendingIntents need an explicit mutability flag on recent Android releases.
        PendingIntent intent = PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        XposedBridge.invoke(Notification.Builder.class.getMethod("setFullScreenIntent", PendingIntent.class,
                boolean.class), builder, intent, true);
        // With notification only on, the hooked setFullScreenIntent leaves the built notification
        // without a full-screen intent.
        assertNull(builder.build().fullScreenIntent);
    }
}
