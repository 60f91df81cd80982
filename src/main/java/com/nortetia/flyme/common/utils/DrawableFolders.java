package com.nortetia.flyme.common.utils;

import android.content.res.Resources;

public class DrawableFolders {

    /**
     * The density of a resource folder from its qualifiers: "drawable-xhdpi" gives 320,
     * "drawable-land-480dpi" gives 480, and a folder with no density qualifier gives 0.
     */
    public static int parseFolderDpi(String folderName) {
        for (String qualifier : folderName.split("-")) {
            switch (qualifier) {
                case "ldpi":
                    return 120;
                case "mdpi":
                    return 160;
                case "hdpi":
                    return 240;
                case "xhdpi":
                    return 320;
                case "xxhdpi":
                    return 480;
                case "xxxhdpi":
                    return 640;
            }
            if (qualifier.matches("\\d+dpi")) {
                return Integer.parseInt(qualifier.substring(0, qualifier.length() - 3));
            }
        }
        return 0;
    }

    /**
     * The text of the string resource name in package pkg, or null when there is none.
     */
    public static String getStringResource(Resources res, String pkg, String name) {
        int id = res.getIdentifier(name, "string", pkg);
        return id != 0 ? res.getString(id) : null;
    }
}
