/*
 * Fetches a JSON array of downloadable entries from an address built by UpdateChecker and shows
 * each entry as a row with an icon and a title. loadItems starts the request only when listChanged
 * is false. The HTTP callback then refills the shared items list and calls refreshAdapter. Both
 * the success and failure callbacks hide the loading indicator first, and failures are reported
 * with a toast. Row clicks and bindItemView do nothing.
 */
package com.nortetia.xzgzs.tools.download;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortetia.flyme.common.adapter.ViewHolder;
import com.nortetia.flyme.okhttp.HttpClient;
import com.nortetia.flyme.okhttp.callback.ResponseCallback;
import com.nortetia.remote.tools.policy.UpdateChecker;
import com.nortetia.xzgzs.tools.R;
import com.nortetia.xzgzs.tools.base.LoadingListActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownListActivity extends LoadingListActivity<DownListActivity.DownloadItem> {
    /**
     * Holds this activity as the Toast context inside the HTTP callbacks; it is assigned in
     * onCreate, so it is null until then.
     */
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_download_list);
        activity = this;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.list_item_icon_text;
    }

    protected void onItemClick(View v, DownloadItem item) {

    }

    @Override
    protected void bindItemView(View layout, DownloadItem item) {
    }

    @Override
    protected void fillHolder(ViewHolder holder, DownloadItem item) {
        ImageView iconView = (ImageView) holder.findView(android.R.id.icon);
        // The image loader fills the ImageView from iconUrl in the background, so rows appear
        // before their icons do.
        ImageLoader.getInstance().displayImage(item.iconUrl, iconView);

        holder.setText(android.R.id.text1, item.title);
    }

    @Override
    protected boolean loadItems(final List<DownloadItem> items, boolean listChanged) {
        boolean handled = false;
        if (!listChanged) {
            final String url = UpdateChecker.getDownloadUrl("download/list.json");
            // Icon names in the JSON are relative to this base, so an "icon" value of "a.png"
            // becomes this download/ address followed by "a.png".
            final String baseUrl = UpdateChecker.getDownloadUrl("download/");
            HttpClient.get(url, new ResponseCallback<String>() {
                @Override
                public void onFailure(Request request, Exception ex) {
                    setLoadingVisible(false);
                    Toast.makeText(activity, R.string.download_failure, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(String body) {
                    setLoadingVisible(false);
                    try {
                        // The list is cleared before parsing, so a parse error partway through
                        // leaves only the entries read so far, and refreshAdapter is skipped.
                        items.clear();
                        JSONArray array = new JSONArray(body);
                        for (int i = 0; i < array.length(); i++) {
                            DownloadItem item = new DownloadItem();
                            JSONObject object = array.getJSONObject(i);
                            // getString throws JSONException when a key is missing, which ends the
                            // loop and shows the exception message as a toast.
                            item.title = object.getString("title");
                            item.iconUrl = baseUrl + object.getString("icon");
                            item.url = object.getString("url");
                            items.add(item);
                        }

                        refreshAdapter();
                    } catch (JSONException e) {
                        Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            });
            handled = true;
        }
        return handled;
    }

    /**
     * Holds one parsed entry; its fields are package-private and are filled only in loadItems.
     */
    public static class DownloadItem {
        String title;
        String iconUrl;
        String url;
    }
}
