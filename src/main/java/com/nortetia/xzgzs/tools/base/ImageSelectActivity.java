/*
 * Image picker that downloads the selected item on demand. When an item is selected with downloads
 * enabled, the item not already downloading and needsDownload true, it marks the item as
 * downloading and fetches getDownloadUrl into cacheDir under getFileName. The callbacks update the
 * item's state and progress and redraw its row; on success resolveFile sets the final file.
 * Subclasses change the file name, URL, item mapping and preview generation through these hooks.
 */
package com.nortetia.xzgzs.tools.base;

import android.widget.ImageView;

import com.squareup.okhttp.Request;
import com.nortetia.flyme.okhttp.HttpClient;
import com.nortetia.flyme.okhttp.callback.ResponseCallback;

import java.io.File;

import org.json.JSONObject;

public class ImageSelectActivity extends BaseSelectActivity {

    protected String getFileName(final ListItem item) {
        // The name is the item key plus the extension from the base class.
        return item.key +"." + fileExtension;
    }

    @Override
    protected ListItem createItem(File file) {
        ListItem item = new ListItem();
        item.file = file;
        return item;
    }

    protected String getDownloadUrl(final ListItem item) {
        return item.url;
    }

    @Override
    protected ListItem parseItem(JSONObject object) {
        ListItem item = new ListItem();
        return item;
    }

    @Override
    protected void selectItem(ImageView imageView, final ListItem item) {
        super.selectItem(imageView, item);
        // The state check stops a second download of the same item while one is running.
        if (isDownloadEnabled() && item.state != DownloadState.DownloadIng && needsDownload(item)) {
            item.state = DownloadState.DownloadIng;

            final File file = new File(cacheDir, getFileName(item));
            HttpClient.download(getDownloadUrl(item), file, new ResponseCallback<String>() {
                @Override
                public void onStart() {
                    // Copying to the folder happens as the download starts, and only when
                    // copyToCache is set.
                    if (copyToCache) {
                        copyItemToFolder(item);
                    }
                }

                @Override
                public void onProgress(float value) {
                    item.progress = value;
                    refreshItem(item.index);
                }

                @Override
                public void onFailure(Request request, Exception e) {
                    // Resetting to UnDownload with zero progress lets the next selection try
                    // again.
                    item.state = DownloadState.UnDownload;
                    item.progress = 0;
                    refreshItem(item.index);
                }

                @Override
                public void onSuccess(String value) {
                    item.state = DownloadState.Downloaded;

                    // The file is resolved before the row is redrawn, so the row shows the final
                    // file.
                    resolveFile(item);

                    refreshItem(item.index);
                }
            });
        }
    }

    /**
     * Plain images need no generated previews.
     */
    @Override
    protected void prepareFolder(File folder) {

    }

    /**
     * By default the downloaded file is cacheDir/key.extension.
     */
    protected void resolveFile(final ListItem item) {
        item.file = new File(cacheDir, item.key +"." + fileExtension);
    }
}
