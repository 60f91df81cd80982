/*
 * Checks that the music row of VolumeAdjustPanel maps the stream volume onto its seek bar, and
 * that ending a touch without moving the thumb leaves the stream volume unchanged.
 */
package com.nortetia.xzgzs.tools.controls;

import android.content.Context;
import android.media.AudioManager;
import android.widget.SeekBar;

import com.nortetia.xzgzs.tools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VolumeAdjustItemTest {

    /** Releasing the thumb where it stands keeps the volume: 7 of 15 shows as 46 and stays 7. */
    @Test
    public void releasingTheThumbUnmovedKeepsTheVolume() {
        Context context = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A maximum of 15 together with the volume 7 set below gives the seek bar a value that
        // does not convert back exactly.
        shadowOf(audio).setStreamMaxVolume(15);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        VolumeAdjustPanel panel = new VolumeAdjustPanel(context, context.getResources());
        SeekBar music = (SeekBar) panel.getChildAt(0).findViewById(R.id.seekbar);
        // 46 matches 7 * 100 / 15 in integer arithmetic; converting 46 back with 46 * 15 / 100
        // would give 6, not 7, which the last assertion guards against.
        assertEquals(46, music.getProgress());

        // Calls the seek bar's own stop-tracking method by reflection, as lifting a finger without
        // a move would.
        ReflectionHelpers.callInstanceMethod(music, "onStopTrackingTouch");
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
