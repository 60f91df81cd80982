/*
 * Holds one app for the list adapters: package, label, icon, system flag and a free tag. The
 * switch adapter uses the tag as its checked marker, and the dropdown shows it as a summary.
 */
package com.nortetia.xzgzs.tools.app;

import android.graphics.drawable.Drawable;

import com.nortetia.flyme.common.contacts.ContactItem;

public class AppItem extends ContactItem {

    private String packageName;
    private String appName;
    private Drawable icon;
    private boolean systemApp = false;
    private Object tag;

    public AppItem(String packageName, String appName, boolean systemApp, Drawable icon) {
        this.packageName = packageName;
        this.appName = appName;
        this.icon = icon;
        this.systemApp = systemApp;
        // The name given to ContactItem joins label and package with a comma, e.g.
        // "Notes,org.sample.notes".
        super.setName(appName + "," + packageName);
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public Object getTag() {
        return tag;
    }

    public boolean isSystemApp() {
        return systemApp;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    /**
     * Returns only the label, unlike the combined contact name.
     */
    @Override
    public String toString() {
        return this.appName;
    }

}
