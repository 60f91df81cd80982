/*
 * Edits one string override for a package. It shows the resource name, the old value and an
 * editable new value, all taken from the intent extras. On commit it saves the new text under the
 * resource name in the package's _string_replace preferences, or removes that key when the text is
 * empty. Either way it returns RESULT_OK with resName, plus newValue only when one was saved.
 */
package com.nortetia.xzgzs.tools.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.xzgzs.tools.base.BaseActivity;

public class StringReplaceActivity extends BaseActivity {

    private String resName;
    private String oldValue;
    private String newValue;
    private String packageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.string_replace_title);
        setContentView(R.layout.activity_string_replace);

        Intent intent = getIntent();
        resName = intent.getStringExtra("resName");
        oldValue = intent.getStringExtra("oldValue");
        newValue = intent.getStringExtra("newValue");
        packageName = intent.getStringExtra("packageName");

        TextView resNameText = (TextView) findViewById(R.id.resource_name);
        resNameText.setText(resName);

        TextView oldValueText = (TextView) findViewById(R.id.old_value);
        oldValueText.setText(oldValue);
        final TextView newValueText = (TextView) findViewById(R.id.new_value);
        newValueText.setText(newValue);

        Button commitBtn = (Button) findViewById(R.id.commit_btn);
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the view's current text, which the user may have edited; this local
                // shadows the newValue field.
                CharSequence newValue = newValueText.getText();
                Intent intent = new Intent();
                intent.putExtra("resName", resName);
                SharedPreferences sp = getSharedPreferences(packageName + "_string_replace",
                        FileUtils.modeFlags);
                SharedPreferences.Editor editor = sp.edit();
                // A null or zero-length text removes the key, so blanking the field drops any
                // stored override for that resource.
                if (newValue != null && newValue.length() > 0) {
                    editor.putString(resName, newValue.toString());
                    intent.putExtra("newValue", newValue.toString());
                } else {
                    editor.remove(resName);
                }
                // apply writes in the background, so finish can run right after without waiting
                // for the disk.
                editor.apply();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
