/*
 * Lists downloadable extras from a JSON file fetched through UpdateChecker.getDownloadUrl. Each
 * DownloadItem row has a button and a round progress bar. The items list is shared by the adapter
 * and the HTTP callbacks: each callback changes an item's state and progress and then redraws only
 * that row with refreshVisibleItem(listView, item.position). A finished download is copied or
 * unzipped into item.file according to item.action. Whether item.file exists on disk decides
 * whether an item counts as downloaded, both when the list is loaded and on every onResume.
 */
package com.nortetia.xzgzs.tools;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortetia.flyme.common.adapter.BaseListAdapter;
import com.nortetia.flyme.common.adapter.ViewHolder;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.common.utils.ZipUtils;
import com.nortetia.flyme.okhttp.HttpClient;
import com.nortetia.flyme.okhttp.callback.ResponseCallback;
import com.nortetia.flyme.widget.RoundProgressBar;
import com.nortetia.xzgzs.tools.base.BaseActivity;
import com.nortetia.remote.tools.policy.UpdateChecker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownLoadActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    /**
     * Cleared and refilled by loadDownloadList; each item's position equals its index here, which
     * the row refreshes rely on.
     */
    private List<DownloadItem> items = new ArrayList<DownloadItem>();
    private BaseListAdapter<DownloadItem> adapter;
    /**
     * Visible from onCreate until the list request ends, whether it succeeds or fails.
     */
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_activity);
        setTitle(R.string.download_center);
        loadingView = findViewById(R.id.loading_view);
        loadingView.setVisibility(View.VISIBLE);
        loadDownloadList();
        adapter = new BaseListAdapter<DownloadItem>(this, items,
                R.layout.download_list_item) {
            // Partial refresh of an existing row: it only updates the button and the progress bar
            // from the item's state and leaves the title, summary and icon alone.
            @Override
            public void refreshView(View view, DownloadItem data) {
                Button button = (Button) view.findViewById(R.id.download);
                RoundProgressBar progressBar = (RoundProgressBar) view
                        .findViewById(R.id.progress_bar);
                updateItemState(progressBar, button, data);
            }

            @Override
            public void bindItem(ViewHolder holder, DownloadItem item) {
                holder.setText(R.id.title, item.title);
                holder.setText(R.id.summary, item.summary);
                // The placeholder is set before any remote load, so a reused row never keeps a
                // previous item's icon, and an item with no icon keeps the placeholder.
                holder.setImageResource(R.id.icon, R.drawable.pic_progress_bg);
                if (item.icon != null) {
                    String url = UpdateChecker.getDownloadUrl(item.icon);
                    ImageView iconView = (ImageView) holder.findView(R.id.icon);
                    ImageLoader.getInstance().displayImage(url, iconView);
                }
                holder.setVisibility(R.id.icon, View.VISIBLE);

                RoundProgressBar progressBar = (RoundProgressBar) holder
                        .findView(R.id.progress_bar);
                Button button = (Button) holder.findView(R.id.download);
                updateItemState(progressBar, button, item);
                // The tag carries the item so the shared onClick can tell which row was pressed.
                button.setTag(item);
                button.setOnClickListener(DownLoadActivity.this);
            }
        };
        listView = (ListView) findViewById(android.R.id.list);
        listView.setAdapter(adapter);
    }

    /**
     * Maps the three states onto the row: a clickable button, a progress bar, or a disabled
     * button. A progress of 0.37 sets the button level to 3700 and the bar to 37.
     */
    private void updateItemState(RoundProgressBar progressBar, Button button,
            DownloadItem data) {
        switch (data.state) {
        case UnDownload:
            progressBar.setVisibility(View.GONE);
            button.setVisibility(View.VISIBLE);
            button.setEnabled(true);
            button.setText(R.string.download);
            break;
        case DownloadIng:
            progressBar.setVisibility(View.VISIBLE);
            button.setVisibility(View.GONE);
            button.setEnabled(false);
            button.setText(R.string.download_ing);
            // The button is hidden in this state, but its level still follows the progress.
            button.getBackground()
                    .setLevel((int) (10000 * data.progress));
            progressBar.setProgress((int) (100 * data.progress));
            break;
        case Downloaded:
            progressBar.setVisibility(View.GONE);
            button.setVisibility(View.VISIBLE);
            button.setEnabled(false);
            button.setText(R.string.loading);
            button.getBackground().setLevel(0);
            break;
        }
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag != null && tag instanceof DownloadItem) {
            final DownloadItem item = (DownloadItem) tag;
            // Only an item that is not downloaded starts a transfer; in the other two states the
            // click is ignored.
            if (item.state == DownloadState.UnDownload) {
                String url = UpdateChecker.getDownloadUrl(item.url);
                File appDownload = FileUtils.getExternalAppDir("update", false);
                String folder = appDownload.getAbsolutePath();
                // The raw download lands in the update folder under the target file's name;
                // item.file itself is written only after the copy or unzip step.
                String fileName = item.file.getName();
                // State and progress are reset before the request, so the row switches to the
                // progress bar at once.
                item.progress = 0;
                item.state = DownloadState.DownloadIng;
                adapter.refreshVisibleItem(listView, item.position);
                HttpClient.download(url, new File(folder, fileName),
                        new ResponseCallback<String>() {
                            @Override
                            public void onProgress(float progress) {
                                item.progress = progress;
                                adapter.refreshVisibleItem(listView,
                                        item.position);
                            }

                            @Override
                            public void onFailure(Request request,
                                    Exception e) {
                                // Going back to UnDownload shows the download button again, so the
                                // user can retry.
                                item.state = DownloadState.UnDownload;
                                item.progress = 0;
                                adapter.refreshVisibleItem(listView,
                                        item.position);
                            }

                            @Override
                            public void onSuccess(String result) {
                                try {
                                    // The result string is treated as the local path of the
                                    // downloaded file.
                                    File file = new File(result);
                                    if (file.exists()) {
                                        // "copy" copies to item.file, and "unzip" extracts into
                                        // item.file's path as a directory. Any other action does
                                        // nothing, yet the item is still marked Downloaded.
                                        if (item.action.equals("copy")) {
                                            FileUtils.copyFile(file, item.file);
                                        } else if (item.action.equals("unzip")) {
                                            ZipUtils.unzip(file, item.file
                                                    .getAbsolutePath());
                                        }
                                        item.state = DownloadState.Downloaded;
                                        item.progress = 0;
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                if (item.state != DownloadState.Downloaded) {
                                    item.state = DownloadState.UnDownload;
                                    item.progress = 0;
                                }
                                adapter.refreshVisibleItem(listView,
                                        item.position);
                            }
                        });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds every state from whether the file exists, which also replaces a DownloadIng
        // state while a transfer is still running.
        for (DownloadItem item : items) {
            item.state = item.file.exists() ? DownloadState.Downloaded
                    : DownloadState.UnDownload;
        }
        adapter.notifyDataSetChanged();
    }

    static class DownloadItem {
        public String title;
        public String summary;
        public String icon;
        /**
         * Destination of the copy, or directory for the unzip; its existence alone decides
         * Downloaded on load and on resume.
         */
        public File file;
        public String action;
        /**
         * Relative path, turned into a full address with UpdateChecker.getDownloadUrl only when
         * the download starts.
         */
        public String url;
        public DownloadState state;
        /**
         * Fraction of the download, multiplied by 100 for the bar and by 10000 for the button
         * level.
         */
        public float progress;
        /**
         * Index into items, passed to refreshVisibleItem to redraw this row.
         */
        public int position;
    }

    enum DownloadState {
        UnDownload, DownloadIng, Downloaded
    }

    /**
     * Same check as in AboutActivity: true only if a segment split on "/" or "\" is exactly "..",
     * and false for null.
     */
    private static boolean hasParentSegment(String name) {
        if (name == null) {
            return false;
        }
        for (String part : name.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return true;
            }
        }
        return false;
    }

    protected void loadDownloadList() {
        String url = UpdateChecker.getDownloadUrl("download/list.json");
        HttpClient.get(url, new ResponseCallback<String>() {
            @Override
            public void onFailure(Request request, Exception e) {
                loadingView.setVisibility(View.GONE);
                Toast.makeText(DownLoadActivity.this,
                        R.string.request_download, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(String result) {
                loadingView.setVisibility(View.GONE);
                try {
                    // Cleared first so a repeated load does not add duplicate rows.
                    items.clear();
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        DownloadItem item = new DownloadItem();
                        JSONObject jsonItem = jsonArray.getJSONObject(i);
                        // A missing required key ("title", "summary", "file", "action" or "url")
                        // throws JSONException. That stops the loop, skips notifyDataSetChanged
                        // and shows the exception message in a toast.
                        item.title = jsonItem.getString("title");
                        item.summary = jsonItem.getString("summary");
                        // The icon is optional; without it, bindItem keeps the placeholder
                        // drawable.
                        if (jsonItem.has("icon")) {
                            item.icon = jsonItem.getString("icon");
                        }
                        String fileName = jsonItem.getString("file");
                        // Entries whose file path contains a ".." segment are dropped entirely.
                        if (hasParentSegment(fileName)) {
                            continue;
                        }
                        item.file = FileUtils
                                .getExternalAppDir(fileName, false);
                        item.action = jsonItem.getString("action");
                        item.url = jsonItem.getString("url");
                        // Taken before add, so positions stay equal to list indexes even when
                        // entries are skipped: with three entries and the second one dropped, the
                        // positions are 0 and 1.
                        item.position = items.size();
                        item.state = item.file.exists() ? DownloadState.Downloaded
                                : DownloadState.UnDownload;
                        items.add(item);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    Toast.makeText(DownLoadActivity.this, e.getMessage(),
                            Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });
    }
}
