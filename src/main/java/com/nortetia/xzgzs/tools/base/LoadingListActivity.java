/*
 * Generic list screen that loads its items in two phases. onCreate builds the views, shows the
 * loading view, wraps the item list in an adapter and calls loadData. loadData first runs
 * loadItems on the UI thread; if that reports it is not finished, a LoadingTask runs loadItems
 * again on a worker thread into a separate list. It then hands the results back on the UI thread
 * through onDataLoaded. Subclasses supply the row layout, the binding and the loading;
 * setLoadingVisible shows or hides the loading view.
 */
package com.nortetia.xzgzs.tools.base;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.nortetia.flyme.common.adapter.BaseListAdapter;
import com.nortetia.flyme.common.adapter.ViewHolder;
import com.nortetia.xzgzs.R;

import java.util.ArrayList;
import java.util.List;

public abstract class LoadingListActivity<T> extends BaseActivity {

    private List<T> items = new ArrayList<>();
    private BaseListAdapter<T> adapter;
    private AbsListView listView;

    private View loadingView;

    protected BaseListAdapter<T> getAdapter() {
        return adapter;
    }

    protected void loadData() {
        // The false flag tells loadItems it is on the UI thread; a true result means nothing more
        // needs loading, so no task starts.
        boolean fastLoading = loadItems(items, false);
        if (!fastLoading) {
            LoadingTask task = new LoadingTask();
            // The parameter is handed on to loadInBackground, which does not read it.
            task.execute("");
        }
    }

    protected abstract int getLayoutResId();

    /**
     * Subclasses may override this hook; by default it only redraws the list.
     */
    protected void onDataLoaded(List<T> items) {
        adapter.notifyDataSetChanged();
    }

    /**
     * An override must set a layout containing loading_layout and android.R.id.list, because
     * onCreate looks both up right after this call.
     */
    protected void initViews() {
        setContentView(R.layout.activity_loading_list_view);

        setTitle(R.string.title_wallpaper);
    }

    protected void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();

        loadingView = findViewById(R.id.loading_layout);
        loadingView.setVisibility(View.VISIBLE);

        // The adapter wraps the same list that the foreground loadItems fills, so
        // notifyDataSetChanged shows new items without copying.
        adapter = new BaseListAdapter<T>(this, items, getLayoutResId()) {
            @Override
            public void refreshView(View view, T item) {
                bindItemView(view, item);
            }

            @Override
            public void bindItem(ViewHolder viewHolder, T item) {
                fillHolder(viewHolder, item);
            }
        };
        listView = (AbsListView) findViewById(android.R.id.list);
        listView.setAdapter(adapter);

        loadData();
    }

    /**
     * Redraws one row through the adapter; download callbacks use this to show progress.
     */
    protected void refreshItem(int position) {
        adapter.refreshVisibleItem(listView, position);
    }

    class LoadingTask extends AsyncTask<String, Integer, String> {
        private final List<T> loaded = new ArrayList<>();

        @Override
        protected String doInBackground(String... params) {
            return loadInBackground(params);
        }

        /**
         * AsyncTask runs this on the UI thread, so touching items and the adapter here is confined
         * to that thread.
         */
        @Override
        protected void onProgressUpdate(Integer[] values) {
            onLoadProgress(values);
        }

        protected String loadInBackground(String... params) {
            // The worker thread fills its own list. It joins the adapter's list only when 100 is
            // published and handled on the UI thread.
            loadItems(loaded, true);
            publishProgress(100);
            return null;
        }

        protected void onLoadProgress(Integer... values) {
            if (values != null && values.length > 0) {
                // Only the value 100 is acted on; any other progress value is ignored.
                switch (values[0]) {
                    case 100:
                        items.addAll(loaded);
                        onDataLoaded(items);
                        break;
                }
            }
        }
    }

    protected abstract void bindItemView(View layout, T item);
    protected abstract void fillHolder(ViewHolder viewHolder, T item);
    /**
     * Implementations fill the given list and return true when loading finished in this call.
     */
    protected abstract boolean loadItems(List<T> items, boolean background);

    protected void setLoadingVisible(boolean visible) {
        loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
