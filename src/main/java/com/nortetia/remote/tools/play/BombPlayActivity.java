/*
 * Shows a purchase screen where a logged-in user pays a fixed amount through Alipay or WeChat
 * using the BP payment library, and records a successful payment as a license. onCreate creates a
 * LicenseManager, registers this activity as its callback and builds userKey from the account name
 * and device id; the pay buttons are wired only when both ids are present. startPay checks that
 * the chosen wallet app is installed (and, for WeChat, the plugin version) before calling BP.pay,
 * whose listener stores the order id so that a later success can pass it to
 * licenseManager.reportPayment. License results arrive in onLicenseResult, which may disable both
 * pay buttons.
 */
package com.nortetia.remote.tools.play;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import c.b.BP;
import c.b.PListener;

import com.nortetia.flyme.common.utils.AppUtils;
import com.nortetia.flyme.common.utils.DeviceAccountUtils;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.common.utils.MarketLauncher;
import com.nortetia.flyme.common.utils.SignatureUtils;
import com.nortetia.flyme.common.utils.StringUtils;
import com.nortetia.flyme.okhttp.U;
import com.nortetia.xzgzs.tools.R;
import com.nortetia.xzgzs.tools.base.BaseActivity;
import com.nortetia.remote.tools.policy.UpdateChecker;

import java.io.File;
import java.io.InputStream;

public class BombPlayActivity extends BaseActivity implements LicenseManager.LicenseCallback {

    ProgressDialog progressDialog;

    /**
     * Kept as a field so the anonymous click and payment listeners can use it as the Toast
     * context.
     */
    private Activity activity = this;
    /**
     * The WeChat path requires BP.getPluginVersion to be at least this value; for example, a
     * reported version of 6 shows the update toast and runs installPlugin instead of paying.
     */
    private int minPluginVersion = 7;
    /**
     * Passed both to BP.pay and to reportPayment, which writes nothing unless the amount is above
     * zero.
     */
    private float payAmount = 5.0F;
    private LicenseManager licenseManager;
    /**
     * Holds the id from the most recent PListener.orderId callback and is read in succeed; it
     * stays null until that callback arrives.
     */
    private String orderId;
    private String userKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bmoplayer_activity);
        setTitle(R.string.title_activity_play);
        WebView assemblyDesc = (WebView) findViewById(R.id.assembly_description);
        assemblyDesc.loadUrl("file:///android_asset/buy_bmop.html");

        // The license is refreshed before the buttons are wired, so onLicenseResult may later
        // disable buttons that the code below enables.
        licenseManager = new LicenseManager(this);
        licenseManager.setCallback(this);
        licenseManager.refreshLicense();

        String flymeDeviceId = DeviceAccountUtils.getDeviceId2(this);
        String flymeAccount = DeviceAccountUtils.getMeizuAccountName(this);
        // For example, account "alice" and device "123" give "alice@123", which is passed to
        // BP.pay as the user key.
        userKey = flymeAccount + "@" + flymeDeviceId;

        findViewById(R.id.unload_button).setVisibility(View.GONE);
        findViewById(R.id.install_button).setVisibility(View.VISIBLE);

        String payId = new U().getPlayId();

        // BP must be initialised with this id before startPay calls any other BP method.
        BP.init(payId);

        // Both ids must pass the StringUtils check; otherwise both pay buttons are disabled and a
        // login-required toast is shown.
        if (!StringUtils.isEmptyOrNullLiteral(flymeDeviceId, true) && !StringUtils.isEmptyOrNullLiteral(flymeAccount, true)) {
            setupPayButton("weixin_play", R.id.payWeixin, false);
            setupPayButton("ali_play", R.id.payAli, true);
        } else {
            Button btnliPay = (Button) findViewById(R.id.payAli);
            btnliPay.setEnabled(false);
            Button btnWxPay = (Button) findViewById(R.id.payWeixin);
            btnWxPay.setEnabled(false);
            Toast.makeText(this, R.string.license_need_login, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Whatever their names, the first argument is a remote config key and the second is a button
     * id; a config value of "0" hides the button, and any other value, or the default "1", shows
     * it and binds it to startPay with the given wallet choice.
     */
    private void setupPayButton(String aliPlay, int payWeixin, final boolean isAlipay) {
        Button btnzfbPay = (Button) findViewById(payWeixin);
        String configValue = UpdateChecker.getUrlOrDefault(aliPlay, "1");
        if (configValue.equals("0")) {
            btnzfbPay.setVisibility(View.GONE);
        } else {
            btnzfbPay.setVisibility(View.VISIBLE);
            btnzfbPay.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startPay(isAlipay);
                }
            });
        }
    }

    private float getPayAmount() {
        return payAmount;
    }

    /**
     * Any failed precondition shows a toast and returns before BP.pay, so no order is requested;
     * Alipay needs only its app, while WeChat also needs the payment plugin at minPluginVersion or
     * above.
     */
    private void startPay(boolean isAli) {
        if (isAli) {
            String packageName = "com.eg.android.AlipayGphone";
            if (!ensureAppInstalled(packageName, "https://www.alipay.com")) {
                Toast.makeText(activity, "请安装支付宝客户端", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            String packageName = "com.tencent.mm";
            if (!ensureAppInstalled(packageName, "http://weixin.qq.com")) {
                Toast.makeText(activity, "请安装微信客户端", Toast.LENGTH_SHORT).show();
                return;
            }
            // 先检测插件是否安装、是否是最新版
            int pluginVersion = BP.getPluginVersion(this);
            if (pluginVersion < minPluginVersion) {// 为0说明未安装支付插件,否则就是版本过低
                Toast.makeText(activity,
                    (pluginVersion == 0)
                        ? "监测到本机尚未安装支付插件,无法进行支付,请先安装插件(无流量消耗)"
                        : "监测到本机的支付插件不是最新版,最好进行更新,请先更新插件(无流量消耗)",
                    Toast.LENGTH_SHORT).show();
                installPlugin();
                return;
            }
        }
        // The dialog stays open until a listener callback calls dismissProgress; orderId only
        // replaces its message.
        showProgress("正在获取订单...\n" + "SDK版本号:" + BP.getPaySdkVersion());
        String payId = getAppIdString();
        // Launches the plugin package's activity before paying; any failure, such as the plugin
        // being absent, is swallowed, so BP.pay still runs.
        try {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            ComponentName cn = new ComponentName("com.bmob.app.sport", "com.bmob.app.sport.wxapi.BmobActivity");
            intent.setComponent(cn);
            startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        BP.pay(payId, getUserKey(), getPayAmount(), isAli, new PListener() {

            // 支付结果未知,稍后手动查询
            public void unknow() {
                Toast.makeText(activity, "支付结果未知,请稍后手动查询", Toast.LENGTH_SHORT).show();
                dismissProgress();
            }

            // 支付成功
            public void succeed() {
                dismissProgress();
                Toast.makeText(activity, "支付成功!", Toast.LENGTH_SHORT).show();
                // Passing false and true saves the license to every local store and also uploads
                // the license file to cloud storage.
                licenseManager.reportPayment(orderId, payAmount, false, true);
            }

            // 返回订单号
            public void orderId(String orderId2) {
                orderId = orderId2;
                showProgress("获取订单成功!请等待跳转到支付页面~");
            }

            // 支付失败
            public void fail(int code, String reason) {

                // 优先判断没有安装支付控件的异常
                if (code == -3) {
                    Toast.makeText(activity,
                        "监测到你尚未安装支付插件,无法进行支付,请先安装插件(已打包在本地,无流量消耗),安装结束后重新支付",
                        Toast.LENGTH_SHORT).show();
                    installPlugin();
                }
                dismissProgress();
            }
        });
    }

    /**
     * Returns true only when the package manager finds the package; otherwise it tries the app
     * store, then a browser at the given url, then a toast, and still returns false, so the
     * caller's own toast also appears.
     */
    private boolean ensureAppInstalled(String packageName, String url) {
        boolean isInstalled = false;
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            try {
                MarketLauncher.openInMeizuStore(this, packageName);
            } catch (Exception ignore) {
                try {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception browserError) {
                    Toast.makeText(BombPlayActivity.this, "您的手机上没有没有应用市场也没有浏览器，我也是醉了，你去想办法安装支付宝/微信吧", Toast.LENGTH_SHORT).show();
                }
            }
        }
        return isInstalled;
    }

    void uninstallPlugin() {
        Uri packageURI = Uri.parse("package:com.bmob.app.sport");
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        startActivity(uninstallIntent);
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reuses one lazily created, cancelable dialog and only replaces its message; exceptions from
     * showing it are ignored.
     */
    private void showProgress(String msg) {
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(true);
            }
            progressDialog.setMessage(msg);
            progressDialog.show();
        } catch (Exception e) {
        }
    }

    protected String getUserKey() {
        return userKey;
    }

    protected String getAppIdString() {
        return getResources().getString(R.string.bmob_pay_app_id);
    }

    /**
     * Copies the asset bp.db to BmobPlugin.apk in the external update directory and hands that
     * file to the installer; any failure is shown as a toast containing the exception message.
     */
    void installPlugin() {
        try {
            InputStream is = getAssets().open("bp.db");
            File installFilePath = FileUtils.getExternalAppDir("update", false);
            if (!installFilePath.exists()) {
                installFilePath.mkdirs();
            }
            File installFile = new File(installFilePath, "BmobPlugin.apk");
            FileUtils.copyStreamToFile(is, installFile);
            AppUtils.installApk(this, installFile);
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main_activity_actions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu always returns true, including for ids it does not handle.
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.action_unload:
                uninstallPlugin();
                break;
            case R.id.action_install:
                installPlugin();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 窗体焦点变化时触发
     *
     * @param hasFocus 是否获得焦点
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Rechecks the license each time the window regains focus, for example after returning
            // from the payment page or the installer.
            licenseManager.refreshLicense();
        }
    }

    @Override
    public void onLicenseResult(int statusCode, int statusSubCode, String statusText) {
        // Both default values are 0, and LicenseManager reports failure as (0, 0) while success
        // carries initFlag (1 after setup) as its code; a failed or not-yet-validated license
        // therefore takes this branch and disables payment only when SignatureUtils reports no
        // account.
        if (statusCode == licenseManager.getDefaultStatus() && statusSubCode == licenseManager.getDefaultSubStatus()) {
            if (!SignatureUtils.hasMeizuAccount(this)) {
                Button btnliPay = (Button) findViewById(R.id.payAli);
                btnliPay.setEnabled(false);
                Button btnWxPay = (Button) findViewById(R.id.payWeixin);
                btnWxPay.setEnabled(false);
                Toast.makeText(this, 2131165508, Toast.LENGTH_LONG).show();
            }
        } else {
            // Reached with non-default codes, such as a passed license; pay buttons are disabled
            // only when the build display string contains "yunos", ignoring case.
            String VIVORom = Build.DISPLAY;
            if (StringUtils.isNotEmpty(VIVORom) && VIVORom.toLowerCase().contains("yunos")) {
                Button btnliPay = (Button) findViewById(R.id.payAli);
                btnliPay.setEnabled(false);
                Button btnWxPay = (Button) findViewById(R.id.payWeixin);
                btnWxPay.setEnabled(false);
                Toast.makeText(this, R.string.license_need_cm, Toast.LENGTH_LONG).show();
            }
        }
    }
}
