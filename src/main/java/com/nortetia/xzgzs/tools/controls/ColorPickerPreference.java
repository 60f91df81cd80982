/*
 * Provides a dialog preference that lets the user pick a colour from a colour wheel or by typing a
 * hex string, saves it as a string under its key, and shows it as a round icon on the row. The
 * single field currentColor is the shared working value. The constructor and onSetInitialValue
 * seed it, the wheel listener and the text watcher update it while the dialog is open, and
 * onDialogClosed persists it. The wheel and the hex field are created in onPrepareDialogBuilder,
 * so the dialog must be built before the close and listener code can use them.
 */
package com.nortetia.xzgzs.tools.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nortetia.flyme.common.utils.ColorUtils;
import com.nortetia.flyme.common.utils.DisplayUtils;
import com.nortetia.flyme.widget.ColorPickerView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ColorPickerPreference extends DialogPreference {
	/**
	 * The working colour, read and written by every path in the class; each change through the
	 * constructor, wheel, initial value or dialog close also rebuilds the icon from it.
	 */
	private int currentColor = Color.WHITE;
	private ColorPickerView colorWheel;
	private EditText hexInput;

	/**
	 * Takes the icon out of its default parent and puts it first in widget_frame, sized to 32dp
	 * with a 12dp right margin, so the colour swatch sits beside the widget area; the frame is
	 * forced visible so the moved icon shows.
	 */
	@Override
	protected View onCreateView(ViewGroup parent) {
		View ret = super.onCreateView(parent);

		ImageView icon = (ImageView) ret.findViewById(android.R.id.icon);
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
		param.width = DisplayUtils.dpToPx(getContext(), 32);
		param.height = DisplayUtils.dpToPx(getContext(), 32);
		param.rightMargin = DisplayUtils.dpToPx(getContext(), 12);
		icon.setLayoutParams(param);
		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LinearLayout wp = (LinearLayout) ret.findViewById(android.R.id.widget_frame);
		wp.setVisibility(View.VISIBLE);
		wp.setOrientation(LinearLayout.HORIZONTAL);
		// The icon must be removed from its old parent first, because addView rejects a child that
		// already has a parent.
		ViewGroup g = (ViewGroup) icon.getParent();
		g.removeView(icon);

		wp.addView(icon, 0);
		return ret;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// Only a positive result persists; the listener may refuse the string value, in which case
		// nothing is written but the icon has already been updated.
		if (positiveResult) {
			// Reads the wheel built in onPrepareDialogBuilder, so this must not run before the
			// dialog has been created.
			currentColor = colorWheel.getColor();

			setIcon(new CircleDrawable(currentColor));

			String value = ColorUtils.colorToHex(currentColor);
			if (callChangeListener(value)) {
				SharedPreferences.Editor editor = getEditor();
				editor.putString(getKey(), value);
				editor.commit();
			}
		}
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);

		// Each wheel change updates the working colour and icon, enables the hex field and
		// rewrites its text; that rewrite runs the text watcher, which parses the same colour back
		// and sets it on the wheel.
		ColorPickerView.OnColorChangedListener listener = new ColorPickerView.OnColorChangedListener() {
			@Override
			public void onColorChanged(ColorPickerView view, int color) {
				currentColor = color;
				setIcon(new CircleDrawable(currentColor));
				hexInput.setEnabled(true);
				hexInput.setText(ColorUtils.colorToHex(currentColor));
			}
		};

		final LinearLayout layout = new LinearLayout(getContext());
		layout.setPadding(10, 10, 10, 10);
		layout.setOrientation(LinearLayout.VERTICAL);

		// A new wheel is built each time the dialog is prepared and seeded from currentColor, so
		// it opens on the last accepted or restored colour.
		colorWheel = new ColorPickerView(getContext(), null);
		colorWheel.setColor(currentColor);
		colorWheel.setOnColorChangedListener(listener);
		// Tapping the wheel acts like OK: it saves through onDialogClosed(true) and then dismisses
		// the dialog.
		colorWheel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDialogClosed(true);
				getDialog().dismiss();
			}
		});
		// One params object is shared by the wheel and the hex field, so both are wrapped and
		// centred.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		colorWheel.setLayoutParams(param);
		layout.addView(colorWheel);

		hexInput = new EditText(getContext());
		hexInput.setLayoutParams(param);
		// The field starts disabled and is enabled only after the first wheel change.
		hexInput.setEnabled(false);
		hexInput.setText(ColorUtils.colorToHex(currentColor));

		hexInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// A missing '#' is prepended, so typing FF00FF00 is checked as #FF00FF00.
				String str = s.toString();
				if (str.indexOf('#') == -1) {
					str = "#" + str;
				}
				// Only '#' plus exactly eight hex digits is accepted; shorter, partial input such
				// as #FFF is ignored, leaving the colour unchanged until the entry is complete.
				Pattern regex = Pattern.compile("#[0-9a-fA-F]{8}");
				Matcher regexMatcher = regex.matcher(str);
				if (regexMatcher.matches()) {
					str = str.toUpperCase();
					currentColor = ColorUtils.parseColor(str, Color.WHITE);
					colorWheel.setColor(currentColor);
				}
			}
		});

		// Tapping the dialog background hides the keyboard and resets the text to the wheel's
		// colour, which discards any incomplete entry.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				hexInput.setText(ColorUtils.colorToHex(colorWheel.getColor()));
			}
		});

		layout.addView(hexInput);
		layout.setId(android.R.id.widget_frame);

		builder.setView(layout);

	}

	/**
	 * On restore, the persisted string is parsed, with the fixed default string used when nothing
	 * is persisted or persistence is off. Otherwise the supplied default is used only if non-null;
	 * if it is null, the colour from the constructor is kept.
	 */
	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		super.onSetInitialValue(restoreValue, defaultValue);

		String strDef = "#FFFFFFFF";
		if (restoreValue) {
			if (shouldPersist()) {
				strDef = getPersistedString(strDef);
			}
			currentColor = ColorUtils.parseColor(strDef, Color.WHITE);
		} else {
			if (defaultValue != null) {
				currentColor = ColorUtils.parseColor(defaultValue.toString(), Color.WHITE);
			}
		}
		setIcon(new CircleDrawable(currentColor));
	}

	public ColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Reads the raw android:defaultValue attribute from the XML and passes Color.WHITE as the
		// parse fallback.
		currentColor = ColorUtils.parseColor(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "defaultValue"), Color.WHITE);
		setIcon(new CircleDrawable(currentColor));
	}

	public String getColorHex() {
		return ColorUtils.colorToHex(currentColor);
	}

	/**
	 * Color.parseColor throws on malformed input; any throwable is swallowed and a null string is
	 * ignored, leaving the colour unchanged. This method neither rebuilds the icon nor persists
	 * anything.
	 */
	public void setColorHex(String s) {
		if (s != null) {
			try {
				currentColor = Color.parseColor(s);
			} catch (Throwable x) {
			}
		}
	}
}
