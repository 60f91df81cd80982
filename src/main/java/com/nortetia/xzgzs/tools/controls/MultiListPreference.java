/*
 * Defines a multi-select list preference whose XML default is a string array, converted into the
 * set type that the base class stores.
 */
package com.nortetia.xzgzs.tools.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.MultiSelectListPreference;
import android.util.AttributeSet;

import java.util.HashSet;
import java.util.Set;

public class MultiListPreference extends MultiSelectListPreference {

    public MultiListPreference(Context context) {
        super(context);
    }

    public MultiListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // A missing array gives an empty set; duplicates collapse, so {"a","b","a"} becomes
        // {"a","b"}.
        CharSequence[] defVal = a.getTextArray(index);
        Set<String> ret = new HashSet<String>();
        if (defVal != null) {
            for (CharSequence c : defVal) {
                ret.add(c.toString());
            }
        }

        return ret;
    }
}
