package com.nortetia.flyme.widget;

import com.nortetia.flyme.common.contacts.ContactItem;

/**
 * ItemListFragment under the name some screens use; its interfaces are ItemListFragment's.
 */
public class ContactFragment<T extends ContactItem> extends ItemListFragment<T> {

    public interface OnItemClickListener<T extends ContactItem> extends ItemClickListener<T> {
    }

    public interface DataLoader<T extends ContactItem> extends ItemLoader<T> {
    }

    public interface AdapterFactory<T extends ContactItem> extends AdapterProvider<T> {
    }
}
