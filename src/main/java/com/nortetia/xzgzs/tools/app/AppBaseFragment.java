/*
 * Abstract preference fragment that adds a package-name setter to BasePreferenceFragment and
 * leaves creation to the base class.
 */
package com.nortetia.xzgzs.tools.app;

import android.os.Bundle;

import com.nortetia.xzgzs.tools.base.BasePreferenceFragment;

public abstract class AppBaseFragment extends BasePreferenceFragment {

    private String packageName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }


}
