/*
 * Lets the user give each listed app a notification icon, either a preset picked from a popup menu
 * or a custom PNG. A preset choice is stored in prefs as the menu item id under the package name,
 * and applyItemState turns that id back into a label through iconNames. Tapping a row's action
 * image starts a content picker, and onActivityResult copies the picked image into the
 * notification folder under that package's name; a long press deletes the custom image again.
 * onCreate must fill iconIds, labels and iconNames before buildMenu or applyItemState run.
 */
package com.nortetia.xzgzs.tools.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortetia.flyme.common.contacts.ContactAdapter;
import com.nortetia.flyme.common.utils.DrawableUtils;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.common.adapter.ViewHolder;
import com.nortetia.xzgzs.tools.R;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public class AppIconDropActivity extends AppDropActivity implements View.OnClickListener, View.OnLongClickListener {

	/**
	 * Set by onClick so that onActivityResult knows which view and package the picked image
	 * belongs to.
	 */
	private ImageView selectedIcon;
	private String selectedTag;

	/**
	 * iconIds and labels are parallel resource arrays: index i of one matches index i of the
	 * other.
	 */
	private int[] iconIds;
	private String[] labels;
	private SparseArray<String> iconNames = new SparseArray<String>();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the picker request started in onClick is handled here; every result still goes on
		// to super.
		if (resultCode == RESULT_OK && requestCode == 1100) {
			try {
				Uri uri = data.getData();
				if (uri != null) {
					InputStream inputStream = getContentResolver().openInputStream(uri);
					if (inputStream != null) {
						File file = new File(FileUtils.getAppDir("notification"), selectedTag + FileUtils.pngSuffix);
						FileUtils.copyStreamToFile(inputStream, file);
						inputStream.close();

						Drawable drawable = DrawableUtils.loadDrawableFromFile(file, getResources());
						drawable.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
						selectedIcon.setImageDrawable(drawable);
					}
				}
			} catch (Exception e) {
				Log.e("Exception", e.getMessage(), e);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		selectedIcon = (ImageView) v;
		// The tag is the package name that IconAdapter.bindItem put on the view.
		selectedTag = v.getTag().toString();

		Intent intent = new Intent();
		intent.setType("image/PNG");
		intent.setAction(Intent.ACTION_GET_CONTENT);

		startActivityForResult(intent, 1100);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iconIds = getResources().getIntArray(R.array.ntf_icons);
		labels = getResources().getStringArray(R.array.ntf_labels);

		for (int i = 0; i < iconIds.length; i++) {
			iconNames.put(iconIds[i], labels[i]);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Removes this package's custom image and shows the default icon again; returning true
		// consumes the long press.
		File file = FileUtils.getNotificationIcon(v.getTag().toString());
		if (file.exists()) {
			file.delete();
		}
		((ImageView) v).setImageResource(R.drawable.icon_default);
		return true;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if (selectedItem == null || anchorView == null) {
			return false;
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(selectedItem.getPackageName(), item.getItemId());

		// An id with no label falls back to the label stored under id 0, which is null if no
		// preset uses id 0.
		String title = iconNames.get(item.getItemId(), null);
		if (title == null) {
			title = iconNames.get(0, null);
		}
		selectedItem.setTag(title);

		TextView textSummary = (TextView) anchorView.findViewById(R.id.list_summary);
		textSummary.setText(selectedItem.getTag().toString());

		editor.apply();
		return false;
	}

	@Override
	public ContactAdapter<AppItem> createAdapter(List<AppItem> items, int actionId) {
		ContactAdapter<AppItem> adapter = null;
		if (items != null) {
			for (AppItem item : items) {
				applyItemState(item);
			}
			adapter = new IconAdapter(this, items);
		}
		return adapter;
	}

	/**
	 * Because context is cast to both listener types, this adapter only works when created by
	 * AppIconDropActivity.
	 */
	static class IconAdapter extends AppDropdownAdapter {

		IconAdapter(Context context, List<AppItem> items) {
			super(context, items);
		}

		@Override
		protected void bindItem(ViewHolder holder, AppItem item) {
			super.bindItem(holder, item);
			ImageView imageActions = (ImageView) holder.findView(R.id.actions);
			imageActions.setVisibility(View.VISIBLE);
			imageActions.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
			// The default icon is set first so that a reused row never keeps another app's custom
			// image.
			imageActions.setImageResource(R.drawable.icon_default);

			try {
				File file = FileUtils.getNotificationIcon(item.getPackageName());
				if (file.exists()) {
					imageActions.setImageDrawable(DrawableUtils.loadDrawableFromFile(file, context.getResources()));
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}

			imageActions.setTag(item.getPackageName());
			imageActions.setOnClickListener((View.OnClickListener) context);
			imageActions.setLongClickable(true);
			imageActions.setOnLongClickListener((View.OnLongClickListener) context);
		}
	}

	@Override
	protected void buildMenu(Menu menu) {
		for (int i = 0; i < iconIds.length; i++) {
			menu.add(Menu.NONE, iconIds[i], i, labels[i]);
		}
	}

	@Override
	protected void applyItemState(AppItem item) {
		// With nothing saved the id is -1; for example, with preset ids {0, 5, 7}, -1 has no
		// label, so the item shows the label for id 0.
		int id = prefs.getInt(item.getPackageName(), -1);
		String title = iconNames.get(id, null);
		if (title == null) {
			title = iconNames.get(0, null);
		}
		item.setTag(title);
	}
}
