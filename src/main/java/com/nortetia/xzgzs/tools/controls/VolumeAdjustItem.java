/*
 * One row of the volume panel, tying a seek bar to the level of one audio stream. setImageView and
 * setSeekBar must be called before setup and setTitle, because both dereference those views. setup
 * reads the stream's maximum and current level from AudioManager and installs a listener that
 * writes a new level when the thumb is released. Progress is kept as a percentage of the stream
 * maximum, so each update converts between the two scales.
 */
package com.nortetia.xzgzs.tools.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nortetia.flyme.common.utils.DisplayUtils;

public class VolumeAdjustItem extends FrameLayout {
    private AudioManager audioManager;
    private ImageView imageView;
    private SeekBar seekBar;
    /**
     * Last known level in the stream's own units, not a seek bar percentage.
     */
    private int volume;
    private int maxVolume;
    /**
     * Stays 0 until setup stores the real stream type.
     */
    private int streamType = 0;
    private TextView title;

    public VolumeAdjustItem(Context context) {
        super(context);
    }

    public VolumeAdjustItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VolumeAdjustItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Needs imageView to already have a parent group, which it stretches to full width; the seek
     * bar then takes the remaining width of its LinearLayout through weight 1.
     */
    protected void adjustLayout() {
        final int dp14 = DisplayUtils.dipToPx(getContext(), 14);
        imageView.setPadding(0, dp14, 0, dp14);

        ViewGroup imageParent = (ViewGroup) imageView.getParent();
        imageParent.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        imageParent.setLayoutParams(imageParent.getLayoutParams());

        if (seekBar.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) seekBar.getLayoutParams();
            lp.width = 0;
            lp.weight = 1;
            lp.leftMargin = DisplayUtils.dipToPx(getContext(), 2);
            lp.rightMargin = DisplayUtils.dipToPx(getContext(), 5);
            seekBar.setLayoutParams(lp);
        }

    }

    public void refreshVolume() {
        volume = audioManager.getStreamVolume(streamType);
        // Volume 7 of maximum 15 gives progress 46, truncated from 46.67.
        seekBar.setProgress((int) ((double) volume * 100 / maxVolume));
    }

    public void setup(final Context context, Drawable iconDrawable, int streamType, Drawable line) {
        View lineView = new View(context);
        lineView.setBackground(line);
        // A 2-pixel divider pinned to the bottom of the row; gravity is set on the same params
        // object before addView, so it still applies.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 2);
        lineView.setLayoutParams(lp);
        lp.gravity = Gravity.BOTTOM;
        addView(lineView);

        this.streamType = streamType;
        adjustLayout();
        imageView.setImageDrawable(iconDrawable);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(streamType);
        volume = audioManager.getStreamVolume(streamType);
        seekBar.setProgress((int) ((double) volume * 100 / maxVolume));
        // Only the release writes a volume, so dragging changes nothing until the thumb is let go;
        // flags 0 ask AudioManager to show no UI.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // This is the inverse of the progress mapping and rounds, so an untouched thumb
                // writes the same volume: progress 46 with max 15 gives 6.9, written as 7.
                int newVolume = (int) Math.round((double) seekBar.getProgress() / 100 * maxVolume);
                audioManager.setStreamVolume(VolumeAdjustItem.this.streamType, newVolume, 0);
            }
        });

    }

    /**
     * Takes the level from the caller, such as a broadcast, instead of querying AudioManager as
     * refreshVolume does.
     */
    public void setCurrentVolume(int volume) {
        this.volume = volume;
        seekBar.setProgress((int) ((double) volume * 100 / maxVolume));
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public void setSeekBar(SeekBar seekBar) {
        this.seekBar = seekBar;
    }

    /**
     * The label is created once and inserted as the second child of the icon's parent; later calls
     * only replace its text.
     */
    public void setTitle(String title) {
        if (this.title == null) {
            this.title = new TextView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lp.leftMargin = DisplayUtils.dipToPx(getContext(), 2);
            lp.rightMargin = DisplayUtils.dipToPx(getContext(), 0);
            this.title.setLayoutParams(lp);
            this.title.setTextColor(Color.WHITE);
            this.title.setTextSize(16);
            ViewGroup parent = (ViewGroup) imageView.getParent();
            parent.addView(this.title, 1);
        }
        this.title.setText(title);
    }
}
