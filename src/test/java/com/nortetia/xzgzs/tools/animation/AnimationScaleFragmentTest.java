/*
 * Checks the animation-scale page against a fake window manager registered as the window service,
 * so the slider reads and writes an in-memory array and no stored preference.
 */
package com.nortetia.xzgzs.tools.animation;

import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.IWindowManager;

import com.nortetia.xzgzs.tools.Pages;
import com.nortetia.xzgzs.tools.utils.WindowManagerUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class AnimationScaleFragmentTest {

    /** A slider shows the system scale and sets it through WindowManagerUtils; nothing is stored. */
    @Test
    public void sliderSetsTheSystemScale() {
        // The window manager service keeps one scale for each index.
        final float[] scales = {1f, 0.5f, 1f};
        // The proxy maps setAnimationScale onto scales[index] and getAnimationScale onto a read of
        // it, and it returns null for every other method.
        IWindowManager wm = (IWindowManager) Proxy.newProxyInstance(IWindowManager.class.getClassLoader(),
                new Class<?>[]{IWindowManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setAnimationScale")) scales[(Integer) args[0]] = (Float) args[1];
                    return method.getName().equals("getAnimationScale") ? scales[(Integer) args[0]] : null;
                });
        ShadowServiceManager.addBinderService("window", IWindowManager.class, wm);
        PreferenceFragment page = Pages.open(AnimationScaleFragment.class);
        Preference transition = page.findPreference("pref_transition_animation_scale_title");
        // The scale at index 1 starts at 0.5, which the title shows as 0.5x.
        assertEquals("0.5x", transition.getTitle().toString());

        // The listener returns false, so the preference stores nothing, and the value 1500 comes
        // out as scale 1.5.
        assertFalse(transition.getOnPreferenceChangeListener().onPreferenceChange(transition, 1500));
        assertEquals(1.5f, WindowManagerUtils.getAnimationScale(1), 0f);
        // Index 0 keeps its value, so only the transition slot was written.
        assertEquals(1f, scales[0], 0f);
        assertEquals("1.5x", transition.getTitle().toString());
        assertFalse(Pages.hookPrefs().contains("pref_transition_animation_scale_title"));
    }
}
