package com.nortetia.flyme.widget.contacts;

import android.view.View;
import android.widget.AdapterView;

import com.nortetia.flyme.common.contacts.ContactItem;

/**
 * Tap on a row of a contact list, with the row's item.
 */
public interface OnContactItemClickListener {
    void onContactItemClick(ContactItem item, AdapterView<?> parent, View view, int position, long id);
}
