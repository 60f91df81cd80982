/*
 * Edits one color override for a given package. It takes the resource name, old and new values and
 * package from the intent extras, and shows each value tinted with its parsed color. A
 * ColorPickerView rewrites the new value as hex text. Committing stores that text under the
 * resource name in the package's _color_replace preferences, or removes the entry when the text is
 * empty. It then returns RESULT_OK with resName and, when saved, newValue.
 */
package com.nortetia.xzgzs.tools.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nortetia.flyme.common.utils.ColorUtils;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.widget.ColorPickerView;
import com.nortetia.xzgzs.tools.base.BaseActivity;

public class ColorReplaceActivity extends BaseActivity {

    private String resName;
    private String oldValue;
    private String newValue;
    private String packageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.color_replace_title);
        setContentView(R.layout.activity_color_replace);

        Intent intent = getIntent();
        resName = intent.getStringExtra("resName");
        oldValue = intent.getStringExtra("oldValue");
        newValue = intent.getStringExtra("newValue");
        packageName = intent.getStringExtra("packageName");

        TextView resNameText = (TextView) findViewById(R.id.resource_name);
        resNameText.setText(resName);

        final TextView oldValueText = (TextView) findViewById(R.id.old_value);
        oldValueText.setText(oldValue);
        // A value that does not parse as a color falls back to the view's current default text
        // color.
        oldValueText.setTextColor(ColorUtils.parseColor(oldValue,
                oldValueText.getTextColors().getDefaultColor()));
        final TextView newValueText = (TextView) findViewById(R.id.new_value);
        newValueText.setText(newValue);
        // oldValueText is already tinted by now, so an unparsable new value is drawn in the old
        // value's color.
        newValueText.setTextColor(ColorUtils.parseColor(newValue,
                oldValueText.getTextColors().getDefaultColor()));

        Button commitBtn = (Button) findViewById(R.id.commit_btn);
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the view's text rather than the intent extra, so the last picked color is
                // what gets saved; this local shadows the newValue field.
                CharSequence newValue = newValueText.getText();
                Intent intent = new Intent();
                intent.putExtra("resName", resName);
                // For package "org.sample.notes" the overrides live in
                // "org.sample.notes_color_replace", keyed by resource name.
                SharedPreferences sp = getSharedPreferences(packageName + "_color_replace",
                        FileUtils.modeFlags);
                SharedPreferences.Editor editor = sp.edit();
                if (newValue != null && newValue.length() > 0) {
                    editor.putString(resName, newValue.toString());
                    intent.putExtra("newValue", newValue.toString());
                } else {
                    editor.remove(resName);
                }
                editor.apply();
                // When the override was cleared, the result carries resName but no newValue extra.
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        ColorPickerView colorPickerView = (ColorPickerView) findViewById(R.id.color_picker);
        // The picker starts at the new value's color, then the old value's, then black, through
        // the nested fallbacks.
        colorPickerView.setColor(ColorUtils.parseColor(newValue,
                ColorUtils.parseColor(oldValue, Color.BLACK)));
        colorPickerView.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(ColorPickerView view, int newColor) {
                // Each picker change rewrites both the text and its color, so commit saves the
                // last picked hex string.
                newValueText.setText(ColorUtils.colorToHex(newColor));
                newValueText.setTextColor(newColor);
            }
        });
    }
}
