/*
 * Finds the foreground activity of the current process by reflection on the framework's hidden
 * activity thread. The static initializer resolves the class, its private activity map field and
 * the static accessor once. getCurrentActivity then walks the map's records and returns the
 * activity of the first record not marked paused. Any failure along the way yields null rather
 * than an exception.
 */
package com.nortetia.flyme.common.utils;

import android.app.Activity;
import android.util.ArrayMap;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class CurrentActivityUtils {

    /**
     * Resolved once per class load; each stays null if its lookup fails.
     */
    private static Class activityThreadClass;
    private static Field activitiesField;
    private static Method currentActivityThreadMethod;

    static {
        // The lookups run in order, so currentActivityThreadMethod is set only after
        // activitiesField has been found. The null check in getCurrentActivity therefore covers
        // both.
        try {
            //获取android.app.ActivityThread类
            activityThreadClass = Class.forName("android.app.ActivityThread");
            //使用getDeclaredField得到private修饰的变量mActivities
            activitiesField = activityThreadClass.getDeclaredField("mActivities");
            //获取currentActivityThread方法即可拿到ActivityThread实例
            currentActivityThreadMethod = activityThreadClass.getMethod("currentActivityThread");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when reflection is unavailable, when no record is unpaused, or when any step
     * throws. Records are visited in the map's internal order, so if several are unpaused, the one
     * returned is whichever comes first there.
     */
    public static Activity getCurrentActivity() {
        try {
            if (currentActivityThreadMethod != null) {
                //获取该对象
                Object activityThread = currentActivityThreadMethod.invoke(null);
                //允许访问私有字段
                activitiesField.setAccessible(true);
                //获取mActivities ,ArrayMap数据结构
                ArrayMap activities = (ArrayMap) activitiesField.get(activityThread);
                //循环
                for (Object activityRecord : activities.values()) {
                    //获取活动记录的类
                    Class activityRecordClass = activityRecord.getClass();
                    //读取记录的paused状态
                    Field pausedField = activityRecordClass.getDeclaredField("paused");
                    // The "paused" and "activity" fields are looked up again for every record,
                    // using that record's runtime class.
                    pausedField.setAccessible(true);
                    if (!pausedField.getBoolean(activityRecord)) {//未暂停
                        Field activityField = activityRecordClass.getDeclaredField("activity");
                        activityField.setAccessible(true);
                        //获取到活动
                        return (Activity) activityField.get(activityRecord);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
