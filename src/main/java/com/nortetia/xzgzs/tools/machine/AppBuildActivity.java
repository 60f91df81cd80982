/*
 * Acts as an app picker whose initial selection is every non-system app plus the system UI
 * package.
 */
package com.nortetia.xzgzs.tools.machine;

import android.os.Bundle;

import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.xzgzs.tools.app.AppSelectActivity;

public class AppBuildActivity extends AppSelectActivity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected boolean isDefaultSelected(String packageName, boolean isSystem) {
        // For example, a system app other than ConstUtils.SYSTEM_UI_PACKAGE_NAME starts
        // unselected.
        return !isSystem || packageName.equals(ConstUtils.SYSTEM_UI_PACKAGE_NAME);
    }
}
