package com.nortetia.flyme.theme;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.LevelListDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A battery theme zip. As a ThemeInterceptor it replaces SystemUI's battery drawables by name.
 * It may also hold its own icon: "battery_N.png" images, each shown up to N percent, and a
 * "battery_charging.png" overlay drawn over them while charging.
 */
public class BatteryIconStyle extends ZipThemeResources {

    public BatteryIconStyle(String packageName, Resources resources, File file) {
        super(packageName, resources, file);
    }

    /**
     * True when the zip is a usable theme (an open archive with a config.xml).
     */
    public boolean isCustomStyle() {
        return isEnabled();
    }

    public boolean hasCustomDrawable() {
        return !getLevelNames().isEmpty() && hasDrawable("battery_charging");
    }

    /**
     * The level images with the charging overlay on top. Only layer 0 (the levels) is meant to
     * be tinted.
     */
    public LayerDrawable getChargingDrawable() {
        return new LayerDrawable(new Drawable[]{getBatteryDrawable(), loadDrawable("battery_charging")});
    }

    /**
     * Levels 0 to 10000: "battery_N" covers the levels above the previous image up to N * 100; the
     * last image also covers the rest up to 10000.
     */
    public LevelListDrawable getBatteryDrawable() {
        LevelListDrawable drawable = new LevelListDrawable();
        List<String> names = getLevelNames();
        int low = 0;
        for (int i = 0; i < names.size(); i++) {
            int high = i == names.size() - 1 ? 10000 : levelOf(names.get(i)) * 100;
            drawable.addLevel(low, high, loadDrawable(names.get(i)));
            low = high + 1;
        }
        return drawable;
    }

    /**
     * The drawables already made stay usable; the zip is closed.
     */
    public void releaseDrawables() {
        close();
    }

    private static int levelOf(String name) {
        return Integer.parseInt(name.substring("battery_".length()));
    }

    /**
     * The "battery_N" drawables, by N ascending.
     */
    private List<String> getLevelNames() {
        List<String> names = new ArrayList<>();
        for (String name : getDrawables().keySet()) {
            if (name.matches("battery_\\d+")) {
                names.add(name);
            }
        }
        Collections.sort(names, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return levelOf(lhs) - levelOf(rhs);
            }
        });
        return names;
    }
}
