/*
 * Holds three pluggable parts: an ItemLoader and an AdapterProvider, which must both be set before
 * onActivityCreated because refresh runs there, and an optional ItemClickListener. LoadTask calls
 * the loader, then the provider, on a background thread, and shows the result on the main thread.
 */
package com.nortetia.flyme.widget;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nortetia.flyme.common.contacts.ContactAdapter;
import com.nortetia.flyme.common.contacts.ContactItem;

import java.util.List;

/**
 * List page of one tab. The items for the tab's "position" argument are loaded and wrapped in an
 * adapter off the main thread, then shown; a tap reports the row's item.
 */
public class ItemListFragment<T extends ContactItem> extends ListFragment {

    public interface AdapterProvider<T extends ContactItem> {
        ContactAdapter<T> createAdapter(List<T> items, int position);
    }

    public interface ItemLoader<T extends ContactItem> {
        List<T> loadItems(int position);
    }

    public interface ItemClickListener<T extends ContactItem> {
        void onItemClick(T item, AdapterView<?> parent, View view, int position, long id);
    }

    private AdapterProvider<T> adapterProvider;
    private ItemLoader<T> itemLoader;
    private ItemClickListener<T> itemClickListener;
    /**
     * The adapter last shown; onListItemClick takes the tapped row's item from it.
     */
    private ContactAdapter<T> adapter;

    public void setAdapterProvider(AdapterProvider<T> adapterProvider) {
        this.adapterProvider = adapterProvider;
    }

    public void setItemLoader(ItemLoader<T> itemLoader) {
        this.itemLoader = itemLoader;
    }

    public void setItemClickListener(ItemClickListener<T> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refresh();
    }

    /**
     * Loads the items again and shows them in a new adapter.
     */
    public void refresh() {
        // Reads the int argument "position", which Bundle.getInt gives as 0 when absent. Each call
        // starts its own task, and the last task to finish sets the adapter that is shown.
        new LoadTask().execute(getArguments().getInt("position"));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Taps are ignored while no listener is set.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(adapter.getItem(position), l, v, position, id);
        }
    }

    class LoadTask extends AsyncTask<Integer, Void, ContactAdapter<T>> {
        @Override
        protected ContactAdapter<T> doInBackground(Integer... params) {
            int position = params[0];
            // Both the loader and the provider run off the main thread, so neither may touch
            // views.
            return adapterProvider.createAdapter(itemLoader.loadItems(position), position);
        }

        @Override
        protected void onPostExecute(ContactAdapter<T> result) {
            // Runs on the main thread; the field and the list's adapter are set together, so
            // clicks read the rows that are shown.
            adapter = result;
            setListAdapter(result);
        }
    }
}
