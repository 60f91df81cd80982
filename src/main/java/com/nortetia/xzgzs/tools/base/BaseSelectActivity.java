/*
 * Builds a selectable grid of files of one extension by merging files already in a local folder
 * with entries from a remote JSON list, and stores the user's pick in shared preferences. Launch
 * extras read in initViews set the folder, extension, preference key, source name and flags.
 * loadItems fills the local list synchronously and the remote list through an HTTP callback, and
 * publishItems merges the two only once both loaded flags are true. Binding shows a thumbnail, a
 * download marker from needsDownload and a check level. Tapping the icon calls selectItem, which
 * saves the key, optionally copies the file, and redraws only the rows whose selection changed.
 */
package com.nortetia.xzgzs.tools.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortetia.flyme.common.adapter.ViewHolder;
import com.nortetia.flyme.common.contacts.FileFilters;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.common.utils.NetworkUtils;
import com.nortetia.flyme.common.utils.StringUtils;
import com.nortetia.flyme.okhttp.HttpClient;
import com.nortetia.flyme.okhttp.callback.ResponseCallback;
import com.nortetia.xzgzs.tools.R;
import com.nortetia.xzgzs.tools.controls.IconPreference;
import com.nortetia.remote.tools.policy.UpdateChecker;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply createItem for local files (a null file means the default entry), parseItem
 * for remote JSON entries, and prepareFolder, which runs before each local listing.
 */
public abstract class BaseSelectActivity<T extends BaseSelectActivity.ListItem> extends LoadingListActivity {
    /**
     * Folder that local items are listed from; it is null when no path extra was given, which
     * leaves the local list empty.
     */
    protected File cacheDir;
    protected Boolean hasDefaultItem = false;
    protected String fileExtension;
    protected SharedPreferences preferences;
    protected String prefKey;
    protected String folderName;
    protected boolean copyToCache = false;
    protected String sourceName;
    /**
     * After updateSelectedName this holds the stored name plus extension, which loadLocalItems
     * compares with file names; selectItem replaces it with a bare key, which it compares with
     * item keys.
     */
    protected String selectedName;
    /**
     * Raw results of the two loads, which publishItems merges into the adapter's list; each is
     * cleared before it is refilled.
     */
    private List<T> remoteItems = new ArrayList<>();
    private List<T> localItems = new ArrayList<>();
    /**
     * Both flags must be true before publishItems merges, and each load resets its own flag first,
     * so no merge runs while that list is being refilled.
     */
    private boolean remoteLoaded = false;
    private boolean localLoaded = false;

    private Context context;

    protected File getFolder(){
        // Returns null when folderName is null, so callers must handle a missing folder.
        return folderName!=null?FileUtils.getExternalAppDir(folderName,false):null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_selection_item_icon;
    }

    @SuppressLint("SetWorldReadable")
    protected void copyItemToFolder(T item){
        if(item.file!=null && item.file.exists()) {
            File targetFolder= FileUtils.getContextDirPrefixed(null,folderName,false);
            targetFolder.setExecutable(true,false);
            targetFolder.setReadable(true,false);

            File targetFile=new File(targetFolder,item.file.getName());
            try {
                FileUtils.copyFile(item.file,targetFile);
                targetFile.setReadable(true,false);
                targetFile.setExecutable(true,false);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDataLoaded(List items) {
        publishItems((List<T>)items);
    }

    /**
     * With the stored value "blue" and extension "png", selectedName becomes "blue.png"; when
     * nothing is stored it becomes null, and when there is no preference key it is left unchanged.
     */
    protected void updateSelectedName(){
        if(prefKey!=null) {
            selectedName = preferences.getString(prefKey, null);
            if(selectedName!=null)
                selectedName = selectedName + "." + fileExtension;
        }
    }

    protected abstract T createItem(File file);

    @Override
    protected void initViews() {
        // Kept for the toast in the remote callback, where this refers to the anonymous callback
        // rather than the activity.
        context=this;
        setContentView(getContentLayoutId());

        Intent intent = getIntent();
        setTitle(intent.getCharSequenceExtra(IconPreference.EXTRA_TITLE));
        copyToCache = intent.getBooleanExtra(IconPreference.EXTRA_COPY, false);
        prefKey = intent.getStringExtra(IconPreference.EXTRA_KEY);
        folderName =intent.getStringExtra(IconPreference.EXTRA_PATH);
        fileExtension=intent.getStringExtra(IconPreference.EXTRA_TYPE);
        hasDefaultItem = intent.getBooleanExtra(IconPreference.EXTRA_DEFAULT, false);
        sourceName=intent.getStringExtra(IconPreference.EXTRA_URL);

        // Defaults the extension to png before the folder and selection are set up, because
        // updateSelectedName and getFileFilter append it.
        fileExtension=fileExtension==null?"png":fileExtension;

        preferences= FileUtils.getDefaultPrefs(this);
        cacheDir=getFolder();
        if(cacheDir!=null && !cacheDir.exists()){
            cacheDir.mkdirs();
        }
        // Must run after preferences and fileExtension are assigned above.
        updateSelectedName();
    }

    protected int getContentLayoutId() {
        return R.layout.activity_selection;
    }

    protected void bindItemView(View view,T item){
        bindItemState(view, item);
    }

    protected abstract T parseItem(JSONObject json);

    protected void loadLocalItems(List<T> items) {
        this.localLoaded=false;

        // The subclass hook runs before the listing, so any files it places in the folder are
        // included.
        prepareFolder(cacheDir);

        this.localItems.clear();
        // Only files ending in the dot-prefixed extension are listed; a missing folder or a failed
        // listing gives null, which leaves the local list empty.
        File[] files=cacheDir!=null?cacheDir.listFiles(getFileFilter()):null;
        if(files!=null && files.length>0){
            for (File file : files) {
                // A null from createItem skips that file.
                T item = createItem(file);
                if (item != null) {
                    // The key is the file name without its extension, and publishItems matches
                    // remote entries on this key.
                    item.key = FileUtils.stripExtension(file.getName());
                    item.selected = file.getName().equals(selectedName);
                    // Decodes the whole file as the thumbnail; a file that is not a readable image
                    // gives null, and bindItem then loads item.url instead.
                    item.thumbnail = BitmapFactory.decodeFile(file.getAbsolutePath());
                    this.localItems.add(item);
                }
            }
        }

        this.localLoaded=true;
    }

    /**
     * Does nothing when no preference key was passed in; a null value removes the key instead of
     * storing null, and apply writes asynchronously.
     */
    protected void saveStringPref(SharedPreferences sharedPref, String key, String val){
        if(prefKey!=null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            if(val!=null)
                editor.putString(key, val);
            else
                editor.remove(key);
            editor.apply();
        }
    }

    protected void publishItems(List<T> items){
        // Both load paths call this, the remote one from an HTTP callback, so the merge is
        // serialized on the activity.
        synchronized (this){
            // Only publish once both the local and the remote lists are loaded
            if(remoteLoaded && localLoaded){
                // The target list is rebuilt from scratch on each publish, so repeated loads do
                // not duplicate entries.
                items.clear();
                ArrayMap<String,ListItem> itemsMap=new ArrayMap<>();
                if(hasDefaultItem)
                {
                    // The default entry has no file and takes the app logo as its thumbnail; it
                    // gets index 0 because the list was just cleared, and it is selected when no
                    // name is stored.
                    T defaultItem = createItem(null);
                    defaultItem.thumbnail = ((BitmapDrawable) getDrawable(R.mipmap.logo_rounded)).getBitmap();
                    defaultItem.selected = selectedName==null || selectedName.length()==0;
                    defaultItem.index = items.size();
                    items.add(defaultItem);
                }

                // Local items go in first so that a remote entry with the same key can be folded
                // into them.
                for (T localItem : this.localItems) {
                    itemsMap.put(localItem.key,localItem);
                }

                // Remote entries with a local counterpart only contribute their url and size
                for (T remoteItem : this.remoteItems) {
                    // For example, a local "a" and a remote "a" with size 1200 give one item that
                    // keeps the local file and thumbnail but takes the remote url and size; a
                    // remote-only "b" is added as parsed.
                    if(itemsMap.containsKey(remoteItem.key)){
                        ListItem item = itemsMap.get(remoteItem.key);
                        item.url=remoteItem.url;
                        item.size=remoteItem.size;
                        itemsMap.put(remoteItem.key,item);
                    }else{
                        itemsMap.put(remoteItem.key,remoteItem);
                    }
                }

                // Indexes are assigned in the map's iteration order, which for ArrayMap follows
                // key hash order rather than insertion order; refreshItem later uses these indexes
                // as row positions.
                for (ListItem item : itemsMap.values()) {
                    item.index=items.size();
                    items.add((T) item);
                }

                // Hides the loading indicator and redraws only after a full merge.
                setLoadingVisible(false);
                refreshAdapter();
            }
        }
    }

    /**
     * True when an item has a url and its file is missing, or when a known (nonzero) size differs
     * from the file length. For example, size 1200 with a 1000-byte file needs a download, while
     * size 0 with any existing file does not.
     */
    protected boolean needsDownload(ListItem item){
        return item.url!=null && (item.file==null || !item.file.exists()
                || (item.size!=0 && item.size!=item.file.length()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Recomputes downloadable on every bind so the marker follows files that appeared or changed.
     * The check icon gets level 10000 when selected and 0 otherwise, and while a download runs the
     * progress view replaces the icon.
     */
    protected void bindItemState(View convertView,T item) {
        item.downloadable=needsDownload(item);
        convertView.findViewById(R.id.iv_download).setVisibility(item.downloadable ?View.VISIBLE: View.GONE);

        View progress=convertView.findViewById(R.id.progress);
        ImageView iconView= (ImageView) convertView.findViewById(R.id.iv_check);

        iconView.setImageLevel(item.selected ? 10000:0);
        switch (item.state){
            case DownloadIng:
                progress.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.GONE);
                break;
            default:
                progress.setVisibility(View.GONE);
                iconView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void bindItemView(View convertView, Object item) {
        // Bridges the untyped adapter callback to the typed overload.
        bindItemView(convertView,(T)item);
    }

    /**
     * Acts only when isPathAccessible() is true; otherwise it shows a toast. Choosing the default
     * item, whose key is null, removes the stored preference and selects the default entry;
     * choosing any other item leaves selected only the entries whose key equals the chosen one.
     */
    protected void selectItem(ImageView iconView,T item) {
        if(isPathAccessible()){
            selectedName=item.key;
            saveStringPref(preferences,prefKey,selectedName);

            // Collects only the items whose flag flipped, usually the old and the new selection,
            // so only those rows are redrawn by index.
            int count=getAdapter().getCount();
            List<T> changed=new ArrayList<>();

            if(copyToCache){
                copyItemToFolder(item);
            }

            for (int i = 0; i < count; i++) {
                T itemAt= (T) getAdapter().getItem(i);
                boolean oldSelected=itemAt.selected;
                if(itemAt.key!=null)
                    itemAt.selected=itemAt.key.equals(selectedName);
                else
                    itemAt.selected=selectedName==null || selectedName.length()==0;

                if(oldSelected!=itemAt.selected){
                    changed.add(itemAt);
                }
            }
            for (T itemAt : changed) {
                refreshItem(itemAt.index);
            }
        }else{
            Toast.makeText(this,R.string.hint_path_not_accessible,Toast.LENGTH_LONG).show();
        }
    }

    protected void bindItem(final ViewHolder holder, T item) {
        // Local items carry a decoded thumbnail, while remote-only items are loaded from their url
        // by ImageLoader.
        if(item.thumbnail!=null) {
            holder.setImageBitmap(android.R.id.icon, item.thumbnail);
        }else {
            ImageView thumb= (ImageView) holder.findView(android.R.id.icon);
            ImageLoader.getInstance().displayImage(item.url,thumb);
        }
        bindItemState(holder.getConvertView(),item);
        // The click handler reads the item back from this tag, so it acts on whichever item was
        // last bound to this view.
        holder.setTag(android.R.id.icon, item);
        holder.setImageLevel(R.id.iv_check,item.selected?10000:0);
        holder.setOnClickListener(android.R.id.icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem((ImageView) v, (T) v.getTag());
            }
        });
    }

    @Override
    protected void fillHolder(ViewHolder holder, Object item) {
        bindItem(holder, (T) item);
    }

    protected abstract void prepareFolder(File folder);

    protected void loadRemoteItems(final List<T> items) {
        remoteLoaded=false;
        if (StringUtils.isNotEmpty(sourceName)
                && NetworkUtils.isNetworkAvailable(this)) {
            final String url = UpdateChecker.getDownloadUrl(sourceName);
            // Keeps everything up to and including the last slash: with the url "a/b/list.json",
            // an entry url "x.png" becomes "a/b/x.png". A url without a slash gives an empty base.
            final String baseUrl=url.substring(0,url.lastIndexOf("/")+1);

            HttpClient.get(url, new ResponseCallback<String>() {
                @Override
                public void onFailure(Request request, Exception o) {
                    remoteLoaded=true;
                    publishItems(items);
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        // Cleared only on success, so after a failed request the previous remote
                        // entries stay in the merge.
                        remoteItems.clear();

                        JSONArray jArr = new JSONArray(response);
                        for (int i = 0; i < jArr.length(); i++) {
                            JSONObject json = jArr.getJSONObject(i);
                            T item=parseItem(json);
                            if(item!=null) {
                                // An entry missing its key or url is skipped while the rest still
                                // load; size is optional and stays 0, meaning unknown.
                                try {
                                    item.key = json.getString("key");
                                    item.url = baseUrl + json.getString("url");
                                    if(json.has("size"))
                                        item.size = json.getInt("size");
                                    remoteItems.add(item);
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed response shows the parser's message, and any entries added
                        // before the failure are kept.
                        Toast.makeText(context,e.getMessage(),Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                    // Set on every path, including parse errors, so publishItems can proceed.
                    remoteLoaded=true;
                    publishItems(items);
                }
            });
        }else{
            // With no source name or no network, the remote list is treated as loaded and its
            // contents are left unchanged.
            remoteLoaded=true;
            publishItems(items);
        }
    }

    @Override
    protected boolean loadItems(List items,boolean local) {
        if(local){
            loadLocalItems((List<T>)items);
        }else{
            loadRemoteItems((List<T>)items);
        }
        return local;
    }

    protected FilenameFilter getFileFilter(){
        // For example, the extension png gives a filter on ".png".
        return new FileFilters.ExtensionFilter(new String[]{"."+fileExtension});
    }

    /**
     * Only DownloadIng changes how bindItemState draws a row.
     */
    protected enum DownloadState{
        UNKNOWN,
        UnDownload,
        DownloadIng,
        Downloaded
    }

    /**
     * Shared model for local and remote entries: key matches the two sources, size 0 means
     * unknown, index is the row position set in publishItems, and downloadable is recomputed at
     * each bind.
     */
    public static class ListItem{
        public String key;
        public String url;
        public int size;

        public File file;
        public boolean selected;
        public BaseSelectActivity.DownloadState state=DownloadState.UNKNOWN;
        public float progress;
        public int index;
        public Bitmap thumbnail;
        public boolean downloadable;
    }
}
