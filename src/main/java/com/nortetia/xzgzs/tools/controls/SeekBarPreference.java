/*
 * Presents an integer setting as a dialog with a message, a formatted value label and a seek bar
 * whose 0–100 progress maps linearly onto the configured min–max range. The constructor reads the
 * range, divisor, prefix, suffix and number format from XML attributes. onCreateDialogView builds
 * the views and loads the persisted value, onBindDialogView positions the bar from currentValue,
 * and onProgressChanged keeps currentValue and the label in step while the bar moves. currentValue
 * is the shared working value, stored and passed to the change listener only when the dialog
 * closes with a positive result.
 */
package com.nortetia.xzgzs.tools.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nortetia.flyme.common.utils.DisplayUtils;
import com.nortetia.xzgzs.tools.R;

import java.text.DecimalFormat;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

    private SeekBar seekBar;
    private TextView valueView;
    private TextView messageView;
    private String dialogMessage;
    private String suffix;
    private String prefix;
    /**
     * divisor scales the stored integer for display only; the stored and reported values stay
     * undivided.
     */
    private int defaultValue, minValue, maxValue, divisor;
    private int currentValue = 0;

    private DecimalFormat formatter;
    private Context context;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Read as the raw android:dialogMessage attribute string; when it is absent this is null
        // and the message view stays empty.
        this.dialogMessage = attrs.getAttributeValue(
                "http://schemas.android.com/apk/res/android", "dialogMessage");

        this.defaultValue = attrs
                .getAttributeIntValue(
                        "http://schemas.android.com/apk/res/android",
                        "defaultValue", 0);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.SeekBarPreference);

        suffix = a.getString(R.styleable.SeekBarPreference_suffix);
        prefix = a.getString(R.styleable.SeekBarPreference_prefix);

        minValue = a.getInt(R.styleable.SeekBarPreference_min, 0);
        maxValue = a.getInt(R.styleable.SeekBarPreference_max, 100);

        divisor = a.getInt(R.styleable.SeekBarPreference_valueDivisor, 1);

        String formatString = a
                .getString(R.styleable.SeekBarPreference_valueFormat);
        // Without a valueFormat attribute, the pattern "0" prints the divided value as a whole
        // number.
        if (formatString == null)
            formatString = "0";

        formatter = new DecimalFormat(formatString);

        a.recycle();
    }

    /**
     * Maps bar progress on a 0–100 scale to a value; the seek bar keeps its default maximum of 100
     * because none is set here. The integer product is divided as a float and rounded, so min 10,
     * max 50 and progress 25 give 10 + round(40*25/100f) = 20.
     */
    private int progressToValue(int progress) {
        return minValue + Math.round((maxValue - minValue) * progress / 100f);
    }

    /**
     * When valueIsPersistentValue is true, the argument only serves as the fallback for the stored
     * int. The value is divided by divisor before formatting, so divisor 10, format "0.0" and
     * suffix "s" turn 25 into "2.5s".
     */
    private String formatValue(int value, boolean valueIsPersistentValue) {
        if (valueIsPersistentValue)
            value = getPersistedInt(value);

        String ret = formatter.format(value * 1f / divisor);

        if (prefix != null)
            ret = prefix + ret;
        if (suffix != null)
            ret += suffix;

        return ret;
    }

    public void setMinValue(int value) {
        minValue = value;
    }

    public void setMaxValue(int value) {
        maxValue = value;
    }

    /**
     * Takes bar progress, not a value; currentValue is updated even before the dialog view exists.
     */
    public void setProgress(int value) {
        currentValue = progressToValue(value);
        if (seekBar != null)
            seekBar.setProgress(value);
    }

    public void setValue(int value) {
        // Inverse of progressToValue, truncating: min 10, max 50 and value 20 give progress 25.
        int progress = (int) (100f * (value - minValue) / (maxValue - minValue));
        setProgress(progress);
    }

    public String getFormattedValue(int value) {
        return formatValue(value, true);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // Setting progress here can fire onProgressChanged, which recomputes currentValue from the
        // truncated progress.
        float progress = 100f * (currentValue - minValue)
                / (maxValue - minValue);
        seekBar.setProgress((int) progress);
        valueView.setText(formatValue(currentValue, false));
    }

    @Override
    protected View onCreateDialogView() {
        LinearLayout.LayoutParams params;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = DisplayUtils.dpToPx(getContext().getResources(), 3.0f);
        layout.setPadding(padding, padding, padding, padding * 7);

        messageView = new TextView(context);
        if (dialogMessage != null)
            messageView.setText(dialogMessage);
        layout.addView(messageView);

        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER_HORIZONTAL);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(valueView, params);

        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(this);
        layout.addView(seekBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // Runs before onBindDialogView, so each opening of the dialog starts from the stored
        // value.
        if (shouldPersist())
            currentValue = getPersistedInt(defaultValue);

        return layout;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // The value is persisted before callChangeListener runs, and that call's return value is
        // not used; a negative result neither stores nor notifies.
        if (positiveResult) {
            if (shouldPersist())
                persistInt(currentValue);
            callChangeListener(currentValue);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
        currentValue = progressToValue(value);
        String val = formatValue(currentValue, false);
        valueView.setText(val);
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        super.onSetInitialValue(restore, defaultValue);
        // Restoring falls back to the defaultValue field read from XML in the constructor, not to
        // the parameter; a non-persisting preference starts at 0.
        if (restore)
            currentValue = shouldPersist() ? getPersistedInt(this.defaultValue)
                    : 0;
        else
            currentValue = (Integer) defaultValue;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seek) {
    }
}
