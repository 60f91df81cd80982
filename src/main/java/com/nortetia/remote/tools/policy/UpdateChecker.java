/*
 * Reads a per-firmware config file from the update bucket and notifies when a newer app version is
 * listed. The constructor names the file from the Flyme version name and build type, installs a
 * listener that posts one notification per new remote version, and starts a download when the
 * local version is known. Downloaded lines fill a static key-value map that the static lookups
 * also use for mirror URLs and texts. The map and the versions are static and shared by every
 * instance, while handler and listener belong to one instance.
 */
package com.nortetia.remote.tools.policy;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.nortetia.flyme.common.utils.AppUtils;
import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.common.utils.FlymeUtils;
import com.nortetia.flyme.common.utils.StringUtils;
import com.nortetia.xzgzs.tools.R;
import com.nortetia.remote.tools.play.OssStorageClient;

import java.util.HashMap;

public class UpdateChecker {
    private Handler handler;
    private Context context;
    /**
     * Filled only by a successful download and never cleared; an empty map is what makes
     * downloadConfig fetch the file.
     */
    private static HashMap<String,String> urlMap=new HashMap<>();
    private static int localVersion;
    private static int remoteVersion;
    private String configFileName=null;
    /**
     * Remote version that last got a notification; it starts at 0, and scheduleNotify never fires
     * for a remote version of 0.
     */
    private static int notifiedVersion;
    private String updateUrl;

    public static String getXposedUrl(String suffix){
        return lookupUrl("xposed-url",suffix);
    }
    public static String getDownloadUrl(String suffix){
        return lookupUrl("download_url",suffix);
    }
    /**
     * A value may list several URLs separated by commas, and one is picked by the current millis
     * modulo the count. For example "a,b,c" at millis 1001 gives "b". A missing key falls back to
     * NORTETIA_URL, and the suffix is appended unchanged.
     */
    private static String lookupUrl(String key,String suffix){
        String url= ConstUtils.NORTETIA_URL;
        if(urlMap.containsKey(key)){
            url=urlMap.get(key);
            if(url.contains(",")){
                String []urls=url.split(",");
                url=urls[(int) (System.currentTimeMillis()%urls.length)];
            }
        }
        return url+suffix;
    }
    public static boolean hasUrl(String key){
        return urlMap.containsKey(key);
    }
    public UpdateChecker(Context context){
        this.context=context;
        // Bound to the constructing thread's looper, so the delayed notification runs there and
        // the constructor needs a thread with a looper.
        this.handler=new Handler();
        localVersion=AppUtils.getCurrentVersionCode(context);
        configFileName = FlymeUtils.getFlymeVersionName();
        configFileName += "_config";
        // For example a version name V gives V_config.txt, or V_config_debug.txt in a debuggable
        // build.
        configFileName += (AppUtils.isDebuggable(context)?"_debug.txt":".txt");
        setListener(new UpdateListener() {
            @Override
            public void onUpdateFound(int remoteVersion, String url) {
                // Compares the static fields rather than the parameter, so each remote version
                // posts at most one notification per process.
                if(UpdateChecker.notifiedVersion!=UpdateChecker.remoteVersion){
                    UpdateChecker.notifiedVersion=UpdateChecker.remoteVersion;
                    ComponentName componentName = new ComponentName(
                            FileUtils.dataDirName,
                            FileUtils.dataDirName+".AboutActivity"
                    );
                    Intent intent = new Intent().setComponent(componentName);
                    // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0,
                    // so the notification always opens the current AboutActivity component.
                    PendingIntent pIntent=PendingIntent.getActivity(UpdateChecker.this.context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    NotificationManager notifyManager = (NotificationManager) UpdateChecker.this.context.getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification.Builder builder = new Notification.Builder(UpdateChecker.this.context);
                    String summary=getUrlOrDefault("update-summary",UpdateChecker.this.context.getString(R.string.default_update_summary));
                    builder.setContentText(summary);
                    builder.setContentTitle(UpdateChecker.this.context.getString(R.string.title_update));
                    builder.setSmallIcon(R.drawable.ic_flymetools_icon);
                    builder.setAutoCancel(true);
                    builder.setDefaults(Notification.DEFAULT_SOUND);
                    builder.setContentIntent(pIntent);
                    Notification notification=builder.build();
                    notification.flags|=Notification.FLAG_AUTO_CANCEL;
                    // The fixed id makes a later update notification replace the earlier one
                    // instead of stacking.
                    notifyManager.notify(1024/*id*/, notification);
                }
            }
        });
        // A local version code of -1 skips the startup check.
        if(localVersion!=-1)
        {
            checkForUpdate(false);
        }

    }

    public interface UpdateListener {
        public void onUpdateFound(int remoteVersion,String url);
    }

    private UpdateListener listener;

    private void scheduleNotify() {
        // Fires only when a listener is set, a remote version was parsed and it is above the local
        // one; the one-second delay runs on handler.
        if (listener != null&&remoteVersion!=0&&localVersion<remoteVersion) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onUpdateFound(remoteVersion,updateUrl);
                }
            }, 1000);
        }
    }

    public static String getUpdateUrl(String suffix){
        return lookupUrl("update-urls",suffix);
    }
    public static String getUrlOrDefault(String key,String defaultValue){
        if(urlMap.containsKey(key)){
            return urlMap.get(key);
        }else{
            return defaultValue;
        }
    }
    public void checkUpdate(){
        checkForUpdate(true);/*只有不一致才通知*/
    }
    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }
    public void checkForUpdate(boolean update){
        downloadConfig(update,false);
    }

    /**
     * update schedules a notification from versions already known before any download; the
     * download runs only while the map is empty or when forced, and a parsed flyme-tools line
     * schedules the notification whatever update was.
     */
    public void downloadConfig(boolean update, boolean forceDownload) {
        if(update)
        {
            scheduleNotify();
        }
        if (urlMap.size() == 0 || forceDownload) {
            OssStorageClient.getInstance(context).downloadTextAsync(OssStorageClient.updateBucket, configFileName,new OssStorageClient.DownloadCallback<String>(){

                @Override
                public void onSuccess(String configText) {
                    if (configText.length() > 0) {
                        // Each line is name=value; lines with no equals sign or more than one are
                        // skipped. Example: flyme-tools=120@path stores the pair, sets
                        // remoteVersion to 120 and updateUrl to path, then schedules the
                        // notification.
                        String lines[] = configText.split("\n");
                        for (String line : lines) {
                            line = line.replace("\r", "").replace("\n", "");
                            String nvs[] = line.split("=");
                            if (nvs.length == 2) {
                                urlMap.put(nvs[0], nvs[1]);
                                if (nvs[0].equals("flyme-tools")) {
                                    nvs = nvs[1].split("@");
                                    if (nvs.length == 2) {
                                        remoteVersion = StringUtils.parseInt(nvs[0], 0);
                                        updateUrl = nvs[1];
                                        scheduleNotify();
                                    }
                                }
                            }
                        }
                    }
                }
                @Override
                public void onFailure(GetObjectRequest request, Exception e) {
                }
            });
        }
    }
}
