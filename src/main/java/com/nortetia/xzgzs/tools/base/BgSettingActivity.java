/*
 * Lets the user pick an image as a portrait or landscape background, optionally crop it to the
 * screen's aspect ratio, and set its opacity. The subclass supplies the target file for each
 * orientation and the preference key for the alpha. Picking uses request code 1, whose result
 * opens a dialog: one choice starts a crop that writes into the target file with request code 2,
 * the other copies the picked stream there directly. Both paths end in showBackgroundPreview. The
 * seek bar works in percent, while the stored alpha runs from 0 to 255.
 */
package com.nortetia.xzgzs.tools.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.xzgzs.tools.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class BgSettingActivity extends BaseActivity{
    private ImageView previewView;
    private ImageButton pickButton;
    private SeekBar alphaSeekBar;
    private SharedPreferences sharedPrefs;
    private String alphaKey;

    /**
     * Target file for the current orientation, reassigned in refreshPreview; cropping, copying and
     * clearing all use it.
     */
    private File backgroundFile = null;
    private boolean landscape = false;

    protected abstract File getBackgroundFile(boolean landscape);

    protected abstract String getPreferenceKey();

    /**
     * onActivityResult handles request code 1.
     */
    private void pickImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 1);
    }

    /**
     * Creates the parent folders so crop output or copies can be written later, then shows either
     * the image or the pick button.
     */
    private void refreshPreview(){
        backgroundFile=getBackgroundFile(landscape);
        backgroundFile.getParentFile().mkdirs();
        if (backgroundFile.exists()) {
            pickButton.setVisibility(View.GONE);
            Drawable d=BitmapDrawable.createFromPath(backgroundFile.getAbsolutePath());
            previewView.setImageDrawable(d);
        } else {
            pickButton.setVisibility(View.VISIBLE);
            previewView.setImageDrawable(null);
        }
    }

    private void showBackgroundPreview() {
        pickButton.setVisibility(View.GONE);
        Drawable d=BitmapDrawable.createFromPath(backgroundFile.getAbsolutePath());
        previewView.setImageDrawable(d);
        // Seek bar progress 50 gives 50/100*255 = 127.5, which truncates to 127.
        previewView.setImageAlpha((int)((double)(alphaSeekBar.getProgress())/100*255));
    }

    /**
     * The aspect extras take the screen size in pixels. Output goes to backgroundFile and
     * return-data is false, so when code 2 comes back the result is read from that file.
     */
    private void cropImage(Uri uri,int width,int height,int code){
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("scale",true);
        intent.putExtra("return-data", false);
        intent.putExtra("output", Uri.fromFile(backgroundFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, code);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode){
                case 2:
                    // The crop was asked to write into backgroundFile, so the preview is loaded
                    // from there.
                    showBackgroundPreview();
                    break;
                case 1:
                    final Uri uri = data.getData();
                    AlertDialog.Builder builder=new AlertDialog.Builder(this);
                    builder.setTitle(R.string.action_crop);
                    builder.setMessage(R.string.question_crop);
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DisplayMetrics dm = getResources().getDisplayMetrics();
                            // Swaps the screen sides for landscape, so a 1080x1920 screen asks for
                            // a 1920:1080 crop.
                            float width=landscape? dm.heightPixels :dm.widthPixels;
                            float height=landscape? dm.widthPixels :dm.heightPixels;
                            cropImage(uri, (int) width, (int) height, 2);
                        }
                    });

                    builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Declining the crop copies the picked image unchanged; read
                                // errors are only printed, and the preview is then not updated.
                                FileUtils.copyStreamToFile(getContentResolver().openInputStream(uri),
                                        backgroundFile);
                                showBackgroundPreview();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    builder.show();
                    break;
            }

            // Reached only for successful results.
            super.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_background);
        previewView=(ImageView)findViewById(R.id.iv_preview);
        pickButton=(ImageButton)findViewById(R.id.btn_pick);
        alphaSeekBar=(SeekBar) findViewById(R.id.seekbar_alpha);
        // The hooks read the world-readable default preferences in FileUtils.getPrefsFile().
        FileUtils.redirectPrefsDir(this,FileUtils.getPrefsFile());
        sharedPrefs=FileUtils.getDefaultPrefs(this);
        alphaKey =getPreferenceKey();

        // Alpha defaults to fully opaque: 255 maps to progress 100, and a stored 128 maps to 50
        // (128/255*100 = 50.2, truncated).
        int lastAlpha=sharedPrefs.getInt(alphaKey,255);
        previewView.setImageAlpha(lastAlpha);
        alphaSeekBar.setProgress((int)(((double)lastAlpha)/255*100));

        // Needs pickButton and previewView, which are assigned above.
        refreshPreview();

        pickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });

        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the preview; the programmatic setProgress above does not.
                if(fromUser){
                    previewView.setImageAlpha((int)((double)progress/100*255));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saved only when the drag ends, so preferences are written once per adjustment;
                // progress 100 stores 255.
                int alpha=(int)((double)seekBar.getProgress()/100*255);
                SharedPreferences.Editor edit=sharedPrefs.edit();
                edit.putInt(alphaKey,alpha);
                edit.apply();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_background, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case R.id.btn_pick:
                pickImage();
                break;
            case R.id.action_clear:
                // The view is reset only if a file was actually deleted.
                if(backgroundFile.delete()){
                    pickButton.setVisibility(View.VISIBLE);
                    previewView.setImageDrawable(null);
                }
                break;
            case R.id.action_orientation:
                // Toggles the orientation; the icon shows the orientation the user can switch to
                // next, and the preview reloads for the new target file.
                landscape=!landscape;
                item.setIcon(landscape?R.mipmap.ic_portrait:R.mipmap.ic_lanscape);
                refreshPreview();
                break;
        }

        // Returns false for every item, whether handled or not.
        return false;
    }
}
