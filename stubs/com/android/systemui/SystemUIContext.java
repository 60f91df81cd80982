// Stand-in for SystemUI's own context and resources (the host app can't run here): views made with
// it find SystemUI's view ids by name, as the hooks look them up with
// getIdentifier(name, "id", "com.android.systemui"). Any other lookup goes to the app's resources.
package com.android.systemui;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;

public class SystemUIContext extends ContextWrapper {
    private static final ArrayMap<String, Integer> ids = new ArrayMap<>();
    private final Resources resources;

    public SystemUIContext(Context base) {
        super(base);
        Resources res = base.getResources();
        resources = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String defType, String defPackage) {
                if ("id".equals(defType) && "com.android.systemui".equals(defPackage)) return id(name);
                return super.getIdentifier(name, defType, defPackage);
            }
        };
    }

    /** SystemUI's id for a view name: the same name always gets the same id. */
    public static synchronized int id(String name) {
        Integer id = ids.get(name);
        if (id == null) {
            id = 0x7f7f0000 + ids.size();
            ids.put(name, id);
        }
        return id;
    }

    /** Gives the view SystemUI's id for the name and adds it to the parent, as a layout file does. */
    public static <T extends View> T add(ViewGroup parent, T view, String name) {
        view.setId(id(name));
        parent.addView(view);
        return view;
    }

    @Override
    public Resources getResources() {
        return resources;
    }

    @Override
    public String getPackageName() {
        return "com.android.systemui";
    }
}
