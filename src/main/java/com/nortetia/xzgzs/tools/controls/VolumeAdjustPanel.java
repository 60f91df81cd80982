/*
 * Builds a vertical list of VolumeAdjustItem rows, one per entry in streamTypes, and keeps them in
 * step with system volume broadcasts. Rows are inflated from a layout and view ids looked up by
 * name at runtime, then stored by stream type so the receiver can find them. The receiver is
 * registered on attach and removed on detach. While the panel is detached, rows keep the last
 * level they read or were sent.
 */
package com.nortetia.xzgzs.tools.controls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.nortetia.flyme.common.utils.DisplayUtils;

public class VolumeAdjustPanel extends LinearLayout {
    /**
     * Platform broadcast action and extra keys, used to build the filter and to read incoming
     * intents.
     */
    public static String VOLUME_CHANGED_ACTION_NAME = "android.media.VOLUME_CHANGED_ACTION";
    public static String EXTRA_STREAM_TYPE_NAME = "android.media.EXTRA_VOLUME_STREAM_TYPE";
    public static String EXTRA_STREAM_VALUE_NAME = "android.media.EXTRA_VOLUME_STREAM_VALUE";
    public static String RINGER_MODE_CHANGED_NAME = "android.media.RINGER_MODE_CHANGED";

    /**
     * iconNames, streamTypes and titles are parallel arrays: entry i of each describes the same
     * row, so they must keep the same length and order.
     */
    private static String[] iconNames = {"ic_music_popup_volume_on_horizontal",
            "ic_ring_popup_volume_on_horizontal", "ic_qs_alarm_on", "ic_call_popup_volume_on_horizontal",
            "ic_notification_popup_volume_on_horizontal"};
    private static int[] streamTypes = { AudioManager.STREAM_MUSIC, AudioManager.STREAM_RING,
            AudioManager.STREAM_ALARM, AudioManager.STREAM_VOICE_CALL, AudioManager.STREAM_NOTIFICATION };
    private static String[] titles = {"\u5a92\u4f53", "\u94c3\u58f0", "\u95f9\u949f", "\u901a\u8bdd", "\u901a\u77e5",
    };
    /**
     * Volume broadcasts update only the row for their stream, while ringer mode changes carry no
     * per-stream value, so every row re-reads its level.
     */
    private class VolumeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(VOLUME_CHANGED_ACTION_NAME)) {
                int streamType = intent.getIntExtra(EXTRA_STREAM_TYPE_NAME, 0);
                // Broadcasts for streams without a row are ignored.
                if (items.indexOfKey(streamType) >= 0) {
                    int streamValue = intent.getIntExtra(EXTRA_STREAM_VALUE_NAME, 0);
                    VolumeAdjustItem volumeAdjustItem = items.get(streamType);
                    volumeAdjustItem.setCurrentVolume(streamValue);
                }
            } else if (intent.getAction().equals(RINGER_MODE_CHANGED_NAME)) {
                for (int i=0; i<items.size(); i++) {
                    int key = items.keyAt(i);
                    items.get(key).refreshVolume();
                }
            }
        }

    }

    /**
     * Rows keyed by AudioManager stream type, filled once in initItems.
     */
    private SparseArray<VolumeAdjustItem> items = new SparseArray<>();
    private VolumeReceiver receiver = null;
    /**
     * Icon and divider drawables are loaded through res, while the layout, view ids and divider id
     * are resolved through the context's resources.
     */
    public VolumeAdjustPanel(Context context, Resources res) {
        super(context);
        initItems(context, res);
    }

    public VolumeAdjustPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initItems(context, context.getResources());
    }

    public VolumeAdjustPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initItems(context, context.getResources());
    }

    private void initItems(Context context, Resources res) {
        setOrientation(VERTICAL);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final int layoutId = context.getResources().getIdentifier("volume_panel_item", "layout", context.getPackageName());
        final int imageViewId = context.getResources().getIdentifier("stream_icon", "id", context.getPackageName());
        final int seekBarId = context.getResources().getIdentifier("seekbar", "id", context.getPackageName());
        String packageName = context.getPackageName();
        // One divider drawable instance serves as the background of every row.
        final Drawable line = res.getDrawable(context.getResources()
                .getIdentifier("ic_panel_line","drawable", context.getPackageName()), null);
        for (int i = 0; i < streamTypes.length; i++) {
            int resId = res.getIdentifier(iconNames[i], "drawable", packageName);
            Drawable iconDrawable = res.getDrawable(resId, null);

            // The order matters: inflate into the row, hand it its icon and seek bar, then call
            // setup, then setTitle, since the last two use those views.
            VolumeAdjustItem volumeAdjustItem = new VolumeAdjustItem(context);
            inflater.inflate(layoutId, volumeAdjustItem);
            volumeAdjustItem.setImageView((ImageView) volumeAdjustItem.findViewById(imageViewId));
            volumeAdjustItem.setSeekBar((SeekBar) volumeAdjustItem.findViewById(seekBarId));
            volumeAdjustItem.setup(context, iconDrawable, streamTypes[i], line);
            volumeAdjustItem.setTitle(titles[i]);
            // Each row is 57dp tall with 12dp side margins.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(context, 57));
            lp.rightMargin = DisplayUtils.dipToPx(context, 12);
            lp.leftMargin = DisplayUtils.dipToPx(context, 12);
            addView(volumeAdjustItem, lp);
            items.put(streamTypes[i], volumeAdjustItem);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(VOLUME_CHANGED_ACTION_NAME);
        intentFilter.addAction(RINGER_MODE_CHANGED_NAME);
        receiver = new VolumeReceiver();
        getContext().registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Nulling the receiver keeps a second detach from unregistering it twice.
        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
