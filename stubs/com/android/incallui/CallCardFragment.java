// Stand-in for the in-call UI's call card (the phone's com.android.incallui, which android-all
// lacks): setPrimary shows the caller's name, number and number label; here it keeps them.
package com.android.incallui;

import android.app.Fragment;
import android.graphics.drawable.Drawable;

public class CallCardFragment extends Fragment {
    public String mPrimaryName;
    public String mPhoneNumber;
    public String mNumberLabel;

    public void setPrimary(String number, String name, boolean nameIsNumber, String label,
            Drawable photo, boolean isSipCall) {
        mPrimaryName = name;
        mPhoneNumber = number;
        mNumberLabel = label;
    }
}
