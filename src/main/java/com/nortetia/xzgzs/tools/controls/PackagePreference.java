/*
 * Implements an editable-text preference for a package name. Tapping its widget area opens
 * AppSelectExActivity for a result, passing the key, a prompt title and the current text. refresh
 * re-reads the saved value and shows it as both the text and the title.
 */
package com.nortetia.xzgzs.tools.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nortetia.xzgzs.tools.R;
import com.nortetia.xzgzs.tools.app.AppSelectExActivity;
import com.nortetia.xzgzs.tools.base.BasePreferenceFragment;

public class PackagePreference extends EditTextPreference implements BasePreferenceFragment.Refreshable{

	public PackagePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public PackagePreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public PackagePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PackagePreference(Context context) {
		super(context);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		View ret = super.onCreateView(parent);

		LinearLayout wp = (LinearLayout) ret.findViewById(android.R.id.widget_frame);
		wp.setClickable(true);
		wp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getContext(), AppSelectExActivity.class);
				intent.putExtra("key", getKey());
				intent.putExtra("title", getContext().getString(R.string.app_select_message));
				intent.putExtra("result", getText());

				((Activity) getContext()).startActivityForResult(intent, requestCode);
			}
		});
		return ret;
	}
	
	public static int requestCode =1039;
	@Override
	public void refresh() {
		// A missing key gives null, which is then set as both the text and the title.
		String value = getSharedPreferences().getString(getKey(), null);
		
		setText(value);
		setTitle(value);
	}
}
