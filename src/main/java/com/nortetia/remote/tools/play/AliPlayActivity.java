/*
 * Presents a purchase screen: a bundled HTML page in a WebView, plus payment buttons whose
 * visibility and enabled state depend on remote switches, the device identity and a license check.
 * onCreate starts the LicenseManager refresh, builds the identity string and sets up the buttons.
 * LicenseManager later calls onLicenseResult, which may disable the same buttons. Neither path
 * ever re-enables a button, so a button turned off by one stays off whatever the other does.
 */
package com.nortetia.remote.tools.play;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.nortetia.flyme.common.utils.DeviceAccountUtils;
import com.nortetia.flyme.common.utils.SignatureUtils;
import com.nortetia.flyme.common.utils.StringUtils;
import com.nortetia.xzgzs.R;
import com.nortetia.xzgzs.tools.base.BaseActivity;
import com.nortetia.remote.tools.policy.UpdateChecker;

public class AliPlayActivity extends BaseActivity implements LicenseManager.LicenseCallback {
    /**
     * Created in onCreate with this activity as its callback; its default status values are the
     * baseline that onLicenseResult compares against.
     */
    private LicenseManager payHelper;
    /**
     * Account name and device id joined by "@", e.g. "name@id42"; this is the text the device-info
     * copy button puts on the clipboard.
     */
    private String deviceId;

    /**
     * Hides the button only when the remote value under key is "0"; any other value, including the
     * default "1" passed to UpdateChecker.getUrlOrDefault, leaves it visible.
     */
    private void hidePayButtonIfDisabled(String key, int buttonId) {
        String status = UpdateChecker.getUrlOrDefault(key, "1");
        if (status.equals("0")) {
            findViewById(buttonId).setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_ali);
        setTitle(R.string.play_store_ali);
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.loadUrl("file:///android_asset/buy.html");
        payHelper = new LicenseManager(this);
        payHelper.setCallback(this);
        payHelper.refreshLicense();

        String deviceId2 = DeviceAccountUtils.getDeviceId2(this);
        String meizuAccount = DeviceAccountUtils.getMeizuAccountName(this);
        deviceId = meizuAccount + "@" + deviceId2;

        hidePayButtonIfDisabled("weixin_play", R.id.button_wxpay);
        hidePayButtonIfDisabled("ali_play", R.id.button_alipay);

        // If either identity part is empty by StringUtils.isEmptyOrNullLiteral, the payment and
        // device-info copy buttons are disabled and no click listeners are attached at all.
        if (StringUtils.isEmptyOrNullLiteral(deviceId2, true) || StringUtils.isEmptyOrNullLiteral(meizuAccount, true)) {
            findViewById(R.id.button_alipay).setEnabled(false);
            findViewById(R.id.button_alipay_relive_copy).setEnabled(false);
            findViewById(R.id.button_wxpay).setEnabled(false);

            Toast.makeText(this, R.string.play_store_alipay_error, Toast.LENGTH_LONG).show();
        } else {
            findViewById(R.id.button_alipay_copy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    // Copies the fixed payee account text and confirms with a toast.
                    ClipData data = ClipData.newPlainText(null, "payee@payment.example");
                    cmb.setPrimaryClip(data);
                    Toast.makeText(AliPlayActivity.this, "复制支付宝账号成功", Toast.LENGTH_LONG).show();
                }
            });

            Button buttonCopy = (Button) findViewById(R.id.button_alipay_relive_copy);
            // The device-info copy button may be absent from the layout, hence the null check.
            if (buttonCopy != null) {
                buttonCopy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData data = ClipData.newPlainText(null, deviceId);
                        cmb.setPrimaryClip(data);
                        Toast.makeText(AliPlayActivity.this, "复制设备信息成功", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    @Override
    public void onLicenseResult(int status, int subStatus, String data) {
        // A status or sub-status that differs from the LicenseManager defaults only matters when
        // Build.DISPLAY contains "yunos" in any letter case; then both payment buttons are
        // disabled and an info toast is shown.
        if ((status != payHelper.getDefaultStatus()) || (subStatus != payHelper.getDefaultSubStatus())) {
            String display = Build.DISPLAY;
            if (StringUtils.isNotEmpty(display) && display.toLowerCase().contains("yunos")) {
                findViewById(R.id.button_alipay).setEnabled(false);
                findViewById(R.id.button_wxpay).setEnabled(false);
                Toast.makeText(this, R.string.play_store_ali_yunos_info, Toast.LENGTH_LONG).show();
            }
        } else if (!SignatureUtils.hasMeizuAccount(this)) {
            findViewById(R.id.button_alipay).setEnabled(false);
            findViewById(R.id.button_wxpay).setEnabled(false);
            Toast.makeText(this, R.string.play_store_ali_info, Toast.LENGTH_LONG).show();
        }
    }


}
