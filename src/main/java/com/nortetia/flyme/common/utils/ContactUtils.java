/*
 * Reads contact data through the contacts provider. getContactNote first maps a contact id to its
 * name raw contact through the Contacts table, then looks up that raw contact's note row in the
 * Data table; a 0 from the first step means not found and ends the chain. getRawContactIdByPhone
 * instead reads every phone row and matches numbers with PhoneNumberUtils.compare.
 */
package com.nortetia.flyme.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.telephony.PhoneNumberUtils;

public class ContactUtils {
    /**
     * Returns the first note row (data1 with the note MIME type) of this raw contact, or null.
     */
    public static String getNoteByRawContactId(Context context, long rawContactId) {
        Cursor query = context.getContentResolver().query(Data.CONTENT_URI, new String[]{"data1"},
                "raw_contact_id=? and mimetype= ?", new String[]{String.valueOf(rawContactId), "vnd.android.cursor.item/note"}, null);
        String noteStr = null;
        // A null cursor yields null, the same as when there is no note row.
        if (query != null) {
            if (query.moveToNext()) {
                noteStr = query.getString(query.getColumnIndex("data1"));
            }
            query.close();
        }
        return noteStr;
    }

    public static String getContactNote(Context context, long contactId) {
        long rawContactId = getRawContactId(context, contactId);
        if (rawContactId != 0) {
            return getNoteByRawContactId(context, rawContactId);
        }
        return null;
    }

    public static long getRawContactId(Context context, long contactId) {
        Uri uri = Contacts.CONTENT_URI;
        // name_raw_contact_id is the raw contact that supplies the contact's display name, so for
        // a merged contact only that raw contact's data is consulted afterwards.
        String[] projection = new String[] { "name_raw_contact_id" };
        String selection = "_id=?";
        String[] selectionArgs = new String[]{String.valueOf(contactId)};
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        if (cursor == null) {
            return 0;
        }

        // 0 doubles as "not found", and getContactNote relies on that.
        long rawContactId = 0;

        if (cursor.moveToNext()) {
            int columnIndex = cursor.getColumnIndex("name_raw_contact_id");
            rawContactId = cursor.getLong(columnIndex);
        }

        cursor.close();

        return rawContactId;
    }
    
    public static long getRawContactIdByPhone(Context context, String number) {
    	Cursor rawContactIdCursor = null;
        String rawContactId;
        long id = 0;

        try {

            // Only spaces are removed here; other formatting is left to PhoneNumberUtils.compare,
            // which tolerates formatting differences. A null number throws at this point, and the
            // catch returns 0.
            number = number.replaceAll(" ", "");

            // No selection is given, so every phone row on the device is read and compared in
            // Java, and the first matching row wins.
            rawContactIdCursor = context.getContentResolver()
                    .query(Phone.CONTENT_URI,
                            new String[] {
                                    Phone.RAW_CONTACT_ID, Phone.NUMBER
                            }, null, null, null);

            if (rawContactIdCursor != null && rawContactIdCursor.moveToFirst()) {
                while (!rawContactIdCursor.isAfterLast()) {
                    if (PhoneNumberUtils.compare(number, rawContactIdCursor.getString(1))) {
                        rawContactId = rawContactIdCursor.getString(0);
                        id = StringUtils.parseInt(rawContactId, 0);
                        break;
                    }
                    rawContactIdCursor.moveToNext();
                }
            }

        } catch (Exception e) {
            // Any failure returns 0, and the finally block still closes the cursor.
            return 0;
        } finally {
            if (rawContactIdCursor != null) {
                rawContactIdCursor.close();
            }
        }

        return id;
    }

    
}
