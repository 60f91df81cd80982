package com.nortetia.flyme.common.contacts;

import android.content.Context;

import com.nortetia.flyme.common.adapter.BaseListAdapter;
import com.nortetia.flyme.common.adapter.ViewHolder;

import java.util.List;

/**
 * List adapter for ContactItems sorted by ContactComparator. By default a row shows the item's
 * name in android.R.id.text1.
 */
public class ContactAdapter<T extends ContactItem> extends BaseListAdapter<T> {

    public ContactAdapter(Context context, List<T> items, int layoutResId) {
        super(context, items, layoutResId);
    }

    @Override
    protected void bindItem(ViewHolder holder, T item) {
        holder.setText(android.R.id.text1, item.getName());
    }

    /**
     * The position of the first item under the letter, or -1 when no item has it.
     */
    public int getPositionForSection(char section) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getSortLetter() == section) {
                return i;
            }
        }
        return -1;
    }
}
