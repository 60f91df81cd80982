/*
 * Implements a preference whose icon is an image file kept in an app folder, and whose click opens
 * a picker for choosing that file. The constructor reads styled attributes and decides which
 * picker to use: a custom activity class given by name, or otherwise one chosen by pickerType from
 * a static table. It also resolves the folder. A click either starts a generic GET_CONTENT
 * request, when there is no folder, or starts the picker activity with the extras defined here.
 * When the value changes through callChangeListener, onSetInitialValue or refresh, the icon is
 * reloaded from the file, or the default icon is shown when there is no value or no file.
 */
package com.nortetia.xzgzs.tools.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nortetia.flyme.common.utils.DisplayUtils;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.common.utils.StringUtils;
import com.nortetia.xzgzs.tools.R;
import com.nortetia.xzgzs.tools.base.BasePreferenceFragment;
import com.nortetia.xzgzs.tools.base.FontSelectActivity;
import com.nortetia.xzgzs.tools.base.ImageSelectActivity;
import com.nortetia.xzgzs.tools.base.ZipSelectActivity;

import java.io.File;

public class IconPreference extends Preference implements BasePreferenceFragment.Refreshable {
	/**
	 * Maps pickerType 0, 1 and 2 to the built-in pickers; any other type has no entry.
	 */
	private static final SparseArray<Class<?>> activityClasses = new SparseArray<Class<?>>();
	/**
	 * A single slot shared by all instances, holding the preference that last started a
	 * GET_CONTENT pick so the result can be routed back; a later click overwrites it.
	 */
	private static IconPreference pendingPreference;
	public static String EXTRA_KEY = "key";
	public static String EXTRA_TITLE = "title";
	public static String EXTRA_TYPE = "type";
	public static String EXTRA_PATH = "path";
	public static String EXTRA_URL = "url";
	public static String EXTRA_DEFAULT = "default";
	public static String EXTRA_COPY = "copy";
	/**
	 * Derived from the class's hash code, so all instances share one request code.
	 */
	public static int REQUEST_CODE = IconPreference.class.hashCode();

	static {
		activityClasses.put(0, ImageSelectActivity.class);
		activityClasses.put(1, ZipSelectActivity.class);
		activityClasses.put(2, FontSelectActivity.class);
	}

	public static IconPreference getPendingPreference() {
		return pendingPreference;
	}

	private File folder;
	private String folderName;
	private String fileExtension;
	private boolean useDefault;
	private boolean copyable;
	private ImageView stateIcon;
	private final int widgetLayoutId = R.layout.fly_widget_number_select;
	private int type = 0;
	private String url;
	/**
	 * Opaque black by default; a value of 0 turns tinting off in loadIcon.
	 */
	private int tintColor = 0xff000000;
	private boolean autoLoad = true;
	/**
	 * The last value seen; refresh compares against it to skip reloading when nothing changed.
	 */
	private String storedValue;
	private Class<?> activityClass = null;

	public IconPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconPreference);
		folderName = a.getString(R.styleable.IconPreference_appFolder);
		copyable = a.getBoolean(R.styleable.IconPreference_pickerCopy, false);
		useDefault = a.getBoolean(R.styleable.IconPreference_defaultEntry, false);
		fileExtension = a.getString(R.styleable.IconPreference_extension);
		if (fileExtension == null) {
			fileExtension = "png";
		}
		type = a.getInt(R.styleable.IconPreference_pickerType, 0);
		url = a.getString(R.styleable.IconPreference_pickerUrl);
		tintColor = a.getColor(R.styleable.IconPreference_tintColor, tintColor);
		autoLoad = a.getBoolean(R.styleable.IconPreference_loadIcon, true);

		String clsName = a.getString(R.styleable.IconPreference_pickerActivity);
		if (StringUtils.isNotEmpty(clsName)) {
			try {
				// A name starting with '.' is made relative to the app package; for example,
				// .ui.Picker in package a.b becomes a.b.ui.Picker.
				if (clsName.startsWith(".")) {
					clsName = context.getPackageName() + clsName;
				}

				Class<?> pickerClass = Class.forName(clsName);
				// Only Activity subclasses are accepted; other classes, and names that are not
				// found, fall through to the type table.
				if (Activity.class.isAssignableFrom(pickerClass)) {
					activityClass = pickerClass;
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

		// If the type has no entry either, activityClass stays null and clicks in folder mode do
		// nothing.
		if (activityClass == null && activityClasses.get(type) != null) {
			activityClass = activityClasses.get(type);
		}

		a.recycle();

		setWidgetLayoutResource(widgetLayoutId);

		// Any failure leaves folder null, which makes onClick use GET_CONTENT and
		// callChangeListener show the default icon.
		if (StringUtils.isNotEmpty(folderName)) {
			try {
				folder = FileUtils.getExternalAppDir(folderName, false);
			} catch (Throwable ex) {
				ex.fillInStackTrace();
			}
		}
	}

	@Override
	protected boolean callChangeListener(Object newValue) {

		// The icon is updated before the listener is consulted, so it changes even if the listener
		// rejects the value; the value is used as the file name as given, with no extension added.
		if (newValue == null || folder == null) {
			setDefaultIcon();
		} else {

			File f = new File(folder, newValue.toString());
			loadIcon(f);
		}

		return super.callChangeListener(newValue);
	}

	private void loadIcon(File img) {
		if (img != null) {
			if (img.exists()) {
				Bitmap b = BitmapFactory.decodeFile(img.getAbsolutePath());
				Drawable d = new BitmapDrawable(getContext().getResources(), b);
				// The tint multiplies the image colours, so with the default black tint every
				// visible pixel turns black while alpha is kept.
				if (tintColor != 0) {
					d.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
				}
				this.setIcon(d);
			} else {
				setDefaultIcon();
			}
		} else {
			setDefaultIcon();
		}
	}

	protected void setDefaultIcon() {
		// The default icon is tinted black no matter what tintColor is set to.
		Drawable defaultIcon = getContext().getResources().getDrawable(R.drawable.ic_action_feed, null);
		if (defaultIcon != null) {
			defaultIcon.setColorFilter(0xff000000, PorterDuff.Mode.MULTIPLY);
			this.setIcon(defaultIcon);
		}
	}

	@Override
	protected void notifyChanged() {
		super.notifyChanged();
		if (stateIcon != null) {
			// Level 0 marks the enabled state and 10000 the disabled state, so the state icon
			// follows isEnabled whenever the preference changes.
			stateIcon.setImageLevel(isEnabled() ? 0 : 10000);
		}
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// Expects the widget layout to contain icon1; the field is re-captured on every bind so it
		// points at the current row view.
		stateIcon = (ImageView) view.findViewById(android.R.id.icon1);
		stateIcon.setImageLevel(isEnabled() ? 0 : 10000);
	}

	@Override
	protected void onClick() {
		// When an intent has been set on the preference, this method launches nothing itself.
		if (getIntent() == null) {
			if (folder == null) {
				Intent intent = new Intent();
				intent.setType("image/" + fileExtension);
				intent.setAction(Intent.ACTION_GET_CONTENT);

				// Works only from an Activity context; this instance is stored before launching so
				// the result handler can find it.
				if (getContext() instanceof Activity) {
					pendingPreference = this;
					((Activity) getContext()).startActivityForResult(intent, REQUEST_CODE);
					
				}
			} else {
				Intent intent = new Intent();
				if (activityClass != null) {
					intent.setClass(getContext(), activityClass);
					intent.putExtra(EXTRA_KEY, getKey());
					// The picker receives the folder name, not the resolved folder path.
					intent.putExtra(EXTRA_PATH, folderName);
					intent.putExtra(EXTRA_TITLE, getTitle());
					intent.putExtra(EXTRA_TYPE, fileExtension);
					intent.putExtra(EXTRA_DEFAULT, useDefault);
					intent.putExtra(EXTRA_URL, url);
					intent.putExtra(EXTRA_COPY, copyable);
					getContext().startActivity(intent);
				}
			}
		}
	}

	/**
	 * Moves the icon into widget_frame at position 0, sized to 42dp, and captures the state icon
	 * so notifyChanged can update it before the first bind.
	 */
	@Override
	protected View onCreateView(ViewGroup parent) {
		View ret = super.onCreateView(parent);

		ImageView icon = (ImageView) ret.findViewById(android.R.id.icon);

		stateIcon = (ImageView) ret.findViewById(android.R.id.icon1);
		stateIcon.setImageLevel(isEnabled() ? 0 : 10000);

		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
		param.width = DisplayUtils.dpToPx(getContext(), 42);
		param.height = DisplayUtils.dpToPx(getContext(), 42);
		icon.setLayoutParams(param);
		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);

		LinearLayout wp = (LinearLayout) ret.findViewById(android.R.id.widget_frame);
		wp.setOrientation(LinearLayout.HORIZONTAL);
		ViewGroup g = (ViewGroup) icon.getParent();
		g.removeView(icon);
		wp.addView(icon, 0);

		return ret;
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		super.onSetInitialValue(restoreValue, defaultValue);
		// The default value must be a String or null, or this cast throws; it is stored whether or
		// not restoreValue is set, and the file name gets the extension appended.
		storedValue = (String) defaultValue;

		if (autoLoad) {
			if (StringUtils.isNotEmpty(storedValue)) {
				loadIcon(new File(folder, storedValue + "." + fileExtension));
			} else {
				setDefaultIcon();
			}
		}
	}

	/**
	 * Re-reads the value from shared preferences. When it differs from storedValue, the listener
	 * runs first and loads folder/value, then folder/value.extension is loaded and replaces that
	 * icon. An unchanged empty value just resets to the default icon.
	 */
	@Override
	public void refresh() {
		if (autoLoad) {
			String value = getSharedPreferences().getString(getKey(), null);
			if (!StringUtils.isEqual(value, storedValue)) {
				storedValue = value;
				callChangeListener(value);
				if (folder != null && StringUtils.isNotEmpty(storedValue)) {
					loadIcon(new File(folder, storedValue + "." + fileExtension));
				} else {
					setDefaultIcon();
				}
			} else {
				if (StringUtils.isEmpty(value)) {
					setDefaultIcon();
				}
			}
		}
	}
}
