/*
 * Derives a per-account salt and storage key from the account name, device id and a resource
 * string, then stores, looks up and checks a pipe-separated license record encrypted with
 * DesCipher. The constructor runs setupLicense, which sets salt, licenseKey and licenseFile only
 * when both ids are present. validateLicense tries shared preferences, the system settings table,
 * the license file, an HTTP endpoint and then cloud storage, stopping at the first record that
 * verifyLicense accepts; an accepted record is written back to the local stores through
 * saveLicense. reportPayment builds a new record after a payment, and every result reaches the
 * callback through updateStatus, which posts it to the handler.
 */
package com.nortetia.remote.tools.play;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import com.nortetia.flyme.common.utils.AppUtils;
import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.DeviceAccountUtils;
import com.nortetia.flyme.common.utils.DesCipher;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.common.utils.SignatureUtils;
import com.nortetia.flyme.common.utils.StringUtils;
import com.nortetia.flyme.okhttp.HttpClient;
import com.nortetia.xzgzs.tools.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LicenseManager {
    /**
     * Records must split into at least 8 fields, in the order reportPayment writes them: device
     * id, account, order id, hash, flag, "0", date and amount.
     */
    public static int minFieldCount = 8;
    /**
     * Static, so it is 0 until the first setupLicense in the process and 1 afterwards; it feeds
     * licenseKey, field 4 of each record and the success status code.
     */
    public static int initFlag = 0;
    /**
     * Bound for the number of hash rounds
     */
    private static int hashModulus = 5;
    /**
     * App context
     */
    private Context context;
    /**
     * Device ID
     */
    private String deviceId;
    /**
     * Account name
     */
    private String flymeId;
    /**
     * The BombVIVOCRC resource string after roundCount md5 rounds; it is the DES key for records,
     * and its md5 becomes HttpClient.accessKey.
     */
    private String salt;
    /**
     * Stays -1 when setup skips the ids branch, in which case the computeHash loop runs zero
     * times.
     */
    private int roundCount = -1;
    private int statusCode;
    private int statusSubCode;
    private String statusText;
    /**
     * The md5 of device id, salt, "@" and initFlag; it is the name the record is stored under in
     * preferences and system settings.
     */
    private String licenseKey;
    private File licenseFile;
    private SharedPreferences prefs;
    private Handler handler;
    private LicenseCallback callback;
    private String paymentOrderId;
    private OssStorageClient licenseStore;
    /**
     * Reads the ids before setupLicense, because that method uses them; the context field itself
     * is set inside setupLicense.
     */
    public LicenseManager(Context context) {
        deviceId = DeviceAccountUtils.getDeviceId2(context);
        flymeId = DeviceAccountUtils.getMeizuAccountName(context);
        setupLicense(context);
    }

    /**
     * Mark license file uploading complete
     */
    private void markLicenseUploaded() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("license_file_is_upload", true);
        editor.apply();
    }

    private String getLicenseHash() {
        return computeHash(context.getResources(), flymeId, roundCount, context.getPackageResourcePath());
    }

    /**
     * Starts from the APK signature and applies md5(cn + hash) the given number of times; for
     * example, 0 rounds returns the signature unchanged, an empty signature is returned without
     * hashing, and any exception yields null.
     */
    private static String computeHash(Resources resources, String cn, int round, String resourcePath) {
        String hash = null;
        try {
            hash = SignatureUtils.getApkSignature(resources, resourcePath);
            if (StringUtils.isNotEmpty(hash)) {
                for (int i = 0; i < round; i++) {
                    hash = StringUtils.md5(cn + hash);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            hash = null;
        }
        return hash;
    }

    /**
     * The status text resource is decrypted with a DesCipher keyed by the package name; posting
     * through the handler runs the callback on the thread that created this object, even when
     * validateLicense is running on the AsyncTask thread.
     */
    private void updateStatus(int code, int subCode, int resId) {
        statusCode = code;
        statusSubCode = subCode;
        statusText = context.getResources().getString(resId);

        String key = context.getPackageName();
        DesCipher myDes = new DesCipher(key);
        statusText = myDes.decrypt(statusText);

        SignatureUtils.saveVersion(prefs, AppUtils.getCurrentVersionCode(context));
        handler.post(new Runnable() {
            public void run() {
                if (callback != null) {
                    callback.onLicenseResult(statusCode, statusSubCode, statusText);
                }
            }
        });
    }
    private void setupLicense(Context context) {

        // The static flag makes ConstUtils.initApp run once per process, and it also sets initFlag
        // to 1 before licenseKey is built below.
        if(initFlag==0) {

            ConstUtils constUtils = new ConstUtils();
            constUtils.initApp(context);
            initFlag = 1;
    }


       boolean InFlag = true;




      if(InFlag==true){
          this.context = context;
          licenseStore = OssStorageClient.getInstance(context);
          handler = new Handler();
          prefs = this.context.getSharedPreferences(FileUtils.dataDirName + ConstUtils.DEF_PREFERENCES, FileUtils.modeFlags);
          SignatureUtils.saveVersion(prefs, AppUtils.getCurrentVersionCode(this.context));

          // Without both ids, salt, licenseKey and licenseFile stay null and validateLicense's
          // guard then does nothing.
          if (StringUtils.isNotEmpty(deviceId) && StringUtils.isNotEmpty(flymeId)) {
              licenseFile = FileUtils.getExternalAppDir("files", false);
              licenseFile.mkdirs();
              licenseFile = new File(licenseFile, flymeId + ".dat");
              String BombVIVOCRC = context.getResources().getString(R.string.BombVIVOCRC);
              // If parseInt falls back to its second argument, a non-numeric name such as "alice"
              // gives (h - h) % 5 = 0 rounds; the name "12" (hash 1569) gives |1569 - 12| % 5 = 2
              // rounds.
              roundCount = StringUtils.parseInt(flymeId, flymeId.hashCode());
              roundCount = Math.abs((flymeId.hashCode() - roundCount) % hashModulus);
              salt = BombVIVOCRC;
              for (int i = 0; i < roundCount; i++) {
                  salt = StringUtils.md5(flymeId + salt);
              }
              licenseKey = StringUtils.md5(deviceId + salt + "@" + initFlag);
              // Stores the account name so that the static checkStoredLicense can rebuild the same
              // salt later without an instance.
              SignatureUtils.saveSignature(prefs, flymeId);
          } else {
              Toast.makeText(context, R.string.license_login_device_not_exists, Toast.LENGTH_LONG).show();
           }

      } else {
          Toast.makeText(context, "this app is bad", Toast.LENGTH_LONG).show();
          System.exit(0);
      }
    }

    /**
     * Saves the license under licenseKey in preferences and records licenseKey under primaryToken
     * for checkStoredLicense, then also writes it to system settings; updateStoreOnly skips those
     * three writes, but the HttpClient statics, the file write and the success status are always
     * set.
     */
    private void saveLicense(String license, boolean updateStoreOnly) {
        String cryptedLicense = new DesCipher(salt).encrypt(license);
        if (!updateStoreOnly) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(licenseKey, cryptedLicense);
            editor.putString(SignatureUtils.primaryToken, licenseKey);
            editor.apply();

            ContentResolver contentResolver = context.getContentResolver();
            Settings.System.putString(contentResolver, licenseKey, cryptedLicense);

            SignatureUtils.saveSignature(prefs, flymeId);
        }
        // Sets process-wide static request values on HttpClient, derived from the salt, version
        // code, account and md5 of the APK signature.
        HttpClient.accessKey = StringUtils.md5(salt);
        HttpClient.restVersion = AppUtils.getCurrentVersionCode(context);
        HttpClient.requestId = flymeId;
        try {
            HttpClient.sign = SignatureUtils.getApkSignature(context.getResources(), context.getPackageResourcePath());
            HttpClient.sign = StringUtils.md5(HttpClient.sign);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FileUtils.writeText(licenseFile, cryptedLicense);
        updateStatus(initFlag, roundCount, R.string.license_register_pass);
    }


    /**
     * Static check that needs only prefs: it finds the record through primaryToken, rebuilds the
     * salt from the stored account as setupLicense does, and accepts only when field 4 equals
     * SignatureUtils.licenseFlag, field 5 is "0" and field 3 matches computeHash; fields 0 and 1
     * are not compared, and any missing piece returns false.
     */
    public static boolean checkStoredLicense(SharedPreferences prefs, Resources rs, String apkPath) {
        String storedToken = prefs.getString(SignatureUtils.primaryToken, null);
        if (storedToken != null) {
            String license = prefs.getString(storedToken, null);
            String salt = rs.getString(R.string.BombVIVOCRC);
            String sigcn = SignatureUtils.getStoredSignature(prefs);
            int round = 0;
            String hash = null;
            if (sigcn != null) {
                int maxRound = StringUtils.parseInt(sigcn, sigcn.hashCode());
                round = Math.abs((sigcn.hashCode() - maxRound) % hashModulus);
                for (int i = 0; i < round; i++) {
                    salt = StringUtils.md5(sigcn + salt);
                }
                if (StringUtils.isNotEmpty(license)) {
                    String[] parts = new DesCipher(salt).decrypt(license).split("\\|");
                    if (parts.length >= minFieldCount) {
                        boolean isInitFlag = false;
                        boolean isZero = false;

                        isInitFlag = StringUtils.isEqual(SignatureUtils.licenseFlag + "", parts[4]);
                        isZero = StringUtils.isEqual("0", parts[5]);
                        if (isInitFlag && isZero) {
                            try {
                                hash = computeHash(rs, sigcn, round, apkPath);
                                return StringUtils.isEqual(hash, parts[3]);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }


    /**
     * Sets paymentOrderId from field 2 before any check; it accepts only a record whose account,
     * signature hash, flag and "0" fields all match, and then re-saves the decrypted text, which
     * saveLicense encrypts again.
     */
    private boolean verifyLicense(String license) {
        String key = new DesCipher(salt).decrypt(license);
        if (key != null) {
            String[] parts = key.split("\\|");
            if (parts.length >= minFieldCount) {
                paymentOrderId = parts[2];
                if (paymentOrderId != null) {
                    boolean b1 = false, b2 = false, b3 = false, b4 = false;
                    b1 = StringUtils.isEqual(flymeId, parts[1]);
                    b2 = StringUtils.isEqual(getLicenseHash(), parts[3]);
                    b3 = StringUtils.isEqual(initFlag + "", parts[4]);
                    b4 = StringUtils.isEqual("0", parts[5]);
                    if (b1 && b2 && b3 && b4) {
                        saveLicense(key, false);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * While the status is still its initial (0, 0), this only re-posts those codes with the pass
     * text; otherwise it runs validateLicense on an AsyncTask thread, which keeps the network and
     * storage calls off the caller's thread.
     */
    public void refreshLicense() {
        if (statusCode == getDefaultStatus() && statusSubCode == getDefaultSubStatus()) {
            updateStatus(statusCode, statusSubCode, R.string.license_register_pass);
        } else {
            new AsyncTask() {
                protected Object doInBackground(Object[] params) {
                    return validate((Integer[]) params);
                }

                protected String validate(Integer... params) {
                    validateLicense();
                    return null;
                }
            }.execute(new Integer[]{0});
        }
    }

    public int getDefaultStatus() {
        return 0;
    }

    /**
     * Requires a completed setup and a registered callback; sources are tried from cheapest to
     * remote, and an HTTP body of "0" counts as no license.
     */
    public void validateLicense() {
        boolean valid = false;
        if (licenseFile != null && StringUtils.isNotEmpty(flymeId) && StringUtils.isNotEmpty(salt) && callback != null) {
            String license = prefs.getString(licenseKey, null);
            if (StringUtils.isNotEmpty(license)) {
                valid = verifyLicense(license);
            }
            if (!valid) {
                ContentResolver contentResolver = context.getContentResolver();
                license = Settings.System.getString(contentResolver, licenseKey);
                if (StringUtils.isNotEmpty(license)) {
                    valid = verifyLicense(license);
                }
            }
            if (!valid && licenseFile.exists()) {
                try {
                    license = FileUtils.readFileText(licenseFile);
                    if (StringUtils.isNotEmpty(license)) {
                        valid = verifyLicense(license);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (!valid) {
                String url = "http://license-server.example/regedit.aspx?flymeId=" + flymeId;
                String json = HttpClient.fetchBody(url);
                if (json != null && !json.equals("0")) {
                    valid = verifyLicense(json);
                }
            }
            if (!valid) {
                String content = licenseStore.downloadText(OssStorageClient.flymeBucket, flymeId);
                if (StringUtils.isNotEmpty(content)) {
                    valid = verifyLicense(content);
                }
            }

            // After success the local file is uploaded once: it is marked as done if cloud storage
            // already holds the object, or it is uploaded when the file text splits into at least
            // 8 fields and field 0 equals deviceId.
            if (valid) {
                updateStatus(initFlag, roundCount, R.string.license_register_pass);
                boolean fileUploaded = prefs.getBoolean("license_file_is_upload", false);
                if (licenseFile.exists() && !fileUploaded) {
                    if (!licenseStore.doesObjectExist(OssStorageClient.flymeBucket, flymeId)) {
                        if (licenseFile.exists()) {
                            try {
                                license = FileUtils.readFileText(licenseFile);
                                String[] parts = license.split("\\|");
                                if (parts.length >= minFieldCount) {
                                    if (StringUtils.isEqual(deviceId, parts[0])) {
                                        if (licenseStore.uploadFile(OssStorageClient.flymeBucket, flymeId, licenseFile)) {
                                            markLicenseUploaded();
                                        }
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        markLicenseUploaded();
                    }
                }
            } else {
                // Failure is reported as (0, 0), the same pair that getDefaultStatus and
                // getDefaultSubStatus return.
                updateStatus(0, 0, R.string.license_register_error);
            }
        }
    }

    /**
     * Returns the status to its initial pair and deletes the record from the file, preferences and
     * system settings, so the next validateLicense has to fetch it remotely.
     */
    public void resetLicense() {
        statusCode = 0;
        statusSubCode = 0;
        licenseFile.delete();

        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(licenseKey);
        editor.remove(SignatureUtils.primaryToken);
        editor.apply();

        ContentResolver contentResolver = context.getContentResolver();
        Settings.System.putString(contentResolver, licenseKey, null);
    }

    public int getDefaultSubStatus() {
        return 0;
    }

    public void setCallback(LicenseCallback callback) {
        this.callback = callback;
    }

    /**
     * For example, amount 5.0 builds "device|account|order|hash|1|0|yyyy-MM-dd|5.0" after setup;
     * amounts of zero or less change nothing, and uploadToCloud uploads the file without
     * consulting the uploaded flag.
     */
    public void reportPayment(String paymentOrderId, float payAmount, boolean updateStoreOnly, boolean uploadToCloud) {
        if (payAmount > 0) {
            this.paymentOrderId = paymentOrderId;
            String hash = getLicenseHash();
            String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            String license = deviceId + "|" + flymeId + "|" + this.paymentOrderId + "|" + hash + "|"
                    + initFlag + "|" + 0 + "|" + date + "|" + payAmount;
            saveLicense(license, updateStoreOnly);
            if (uploadToCloud) {
                licenseStore.uploadFile(OssStorageClient.flymeBucket, flymeId, licenseFile);
            }
        }
    }
    /**
     * Receives every status that updateStatus posts, which is always through the handler.
     */
    public interface LicenseCallback {
        void onLicenseResult(int statusCode, int statusSubCode, String statusText);
    }

}
