/*
 * Answers whether a named boolean flag is set on a feature class that is loaded by name at class
 * load. Every answer is memoized, with failures stored as false, in a map guarded by the map's own
 * lock.
 */
package com.nortetia.flyme.common.utils;

import android.util.ArrayMap;

public class FlymeFeatureUtils {

    /**
     * Values are never null, since only primitive results are stored, so unboxing on a cache hit
     * can't fail.
     */
    private static final ArrayMap<String, Boolean> featureCache = new ArrayMap<>();
    /**
     * Null when the class is absent. Every lookup then fails with a caught NullPointerException,
     * so all features read as false.
     */
    private static Class<?> flymeFeatureClass;

    static {
        try {
            flymeFeatureClass = Class.forName("flyme.config.FlymeFeature");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The field must be public and static for getField and getBoolean(null) to succeed. A missing
     * field, an inaccessible one, or a null class all cache false, so later calls for that name
     * return false without retrying. A non-boolean field throws an uncaught exception and nothing
     * is cached.
     */
    public static boolean isFeatureEnabled(String featureName) {
        synchronized (featureCache) {
            if (featureCache.containsKey(featureName)) {
                return featureCache.get(featureName);
            } else {
                //报错就默认为false
                boolean enabled = false;
                try {
                    //getField反射得到公有字段值
                    enabled = flymeFeatureClass.getField(featureName).getBoolean(null);
                    featureCache.put(featureName, enabled);
                    return enabled;
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException | NullPointerException e) {
                    e.printStackTrace();
                }
                featureCache.put(featureName, enabled);
                return enabled;
            }
        }
    }

}
