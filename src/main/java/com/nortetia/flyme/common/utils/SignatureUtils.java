/*
 * Holds integrity and registration checks for the app. verifySignature and
 * matchesAboutAppSignature read an APK's first signing certificate through the hidden package
 * parser and compare it with values bundled in the app. saveSignature, getStoredSignature and
 * saveVersion keep values encrypted in shared preferences, using a cipher keyed from two fixed
 * strings. registerXposedModule rewrites the module list so it points at the current APK path, and
 * an account check compares a hashed account name with a fixed digest. Field order matters,
 * because the derived tokens and the cipher are built from the strings set in the static block.
 */
package com.nortetia.flyme.common.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SignatureUtils {

    public static int minVersion = 2;
    /** The flag a licence is registered with: LicenseManager.initFlag after setup. */
    public static int licenseFlag = 1;

    /**
     * These two fixed strings feed the tokens, the cipher, and the final comparison in
     * verifySignature.
     */
    private static String expectedSignatureHash;
    private static String signatureHashKey;

    static {
        expectedSignatureHash = "3DD22EA315B8063FEC7CAE9B3CCB0DA3";
        signatureHashKey = "8FC1D4389F40F204E1BDB94AAD69831D";
    }

    /**
     * Static initializers run in textual order, so these fields must stay below the static block.
     * If moved above it, they would hash the text "null" instead.
     */
    public static String primaryToken = StringUtils.md5(expectedSignatureHash + "$" + signatureHashKey);
    private static String secondaryToken = StringUtils.md5(expectedSignatureHash + "@" + signatureHashKey);
    /**
     * The key joins both strings with "$@". Saved values can be read back only by a cipher built
     * from the same key.
     */
    private static DesCipher cipher = new DesCipher(expectedSignatureHash + "$@" + signatureHashKey);

    //验证apk签名
    public static boolean verifySignature(String apkPath, Resources apkRes) {
        // Returns true only when two checks pass. The MD5 of the lower-cased signature must match
        // the string resource with the fixed id. A second MD5, of that digest plus a fixed suffix,
        // must then equal expectedSignatureHash. A null signature or any exception gives false.
        boolean valid = false;//验证结果
        try {
            //返回路径为apkPath的apk文件中第一个签名
            String signature = getApkSignature(apkRes, apkPath);
            if (signature != null) {
                String signatureHash = StringUtils.md5(signature.toLowerCase());
                //与资源中保存的签名摘要比较
                String result = apkRes.getString(2131165274);
                // The resource is fetched by a literal id, which must match the app's compiled
                // resource table.
                if (StringUtils.isEqual(signatureHash, result)) {
                    String secondToken = StringUtils.md5(signatureHash + "utf-8@gb2312");
                    valid = StringUtils.isEqual(secondToken, expectedSignatureHash);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return valid;
    }

    /**
     * 注册本模块到Xposed框架
     *
     * @param context Context
     * @param root    是否尝试通过ROOT写入模块列表
     * @return status:-1 失败,未写入<br> 0 失败,未找到模块记录 <br> 1 成功
     */
    public static int registerXposedModule(Context context, boolean root) {
        //获取APP的具体路径（本地路径）
        String apkPath = context.getApplicationContext().getPackageResourcePath();
        //获取包名
        String pkgName = context.getPackageName();
        //获取Xposed模块存储地址
        File moduleList = new File(Environment.getDataDirectory(), "data/" + ConstUtils.XPOSED_PACKAGE_NAME + "/conf/modules.list");
        // The list is read line by line. A line equal to the current APK path means the module is
        // already registered, so 1 is returned at once. A line containing the package name is
        // replaced by the current path, and other lines are kept unchanged. For example, an entry
        // with an older install directory of the same package becomes the current path, while
        // other modules' lines stay.
        try {
            //读取Xposed模块
            InputStream readFile = new FileInputStream(moduleList);
            InputStreamReader readIS = new InputStreamReader(readFile);
            BufferedReader readReader = new BufferedReader(readIS);
            String modulesList = "";
            boolean matched = false;
            //逐行读取
            for (String line = readReader.readLine(); line != null; line = readReader.readLine()) {
                if (apkPath.equals(line)) return 1;
                if (!line.contains(pkgName)) {
                    modulesList += line + "\n";
                } else {
                    matched = true;
                    modulesList += apkPath + "\n";
                }
            }
            readReader.close();
            readIS.close();
            readFile.close();

            // Nothing is written when no line names the package, so an unlisted module is not
            // added and the result is 0.
            if (!matched || !StringUtils.isNotEmpty(modulesList)) return 0;

            // Writing needs root. The file is opened up with chmod, overwritten from this process,
            // then set back to 664. With root false, or without root access, nothing changes and
            // -1 is returned.
            if (root) {
                if (RootShell.checkRootAccess()) {
                    //将模块列表写回Xposed配置
                    RootShell.runCommandForOutput("chmod 777 " + moduleList.getAbsolutePath() + "\n");
                    //创建文件输出流
                    FileOutputStream write = new FileOutputStream(moduleList);
                    write.write(modulesList.getBytes());
                    write.close();
                    RootShell.runCommandForOutput("chmod 664 " + moduleList.getAbsolutePath() + "\n");
                    return 1;
                }
                return -1;
            }
            return -1;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A missing or unreadable list file also yields 0.
        return 0;
    }

    /**
     * 从PackageParser中解析apk包，不同SDK版本调用parsePackage方法需要的参数不同.
     */
    private static Object parsePackage(Resources appRes, Class<?> parserClass, Object parser, String apkPath) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // API 21 and later take (File, int), while older releases take (File, String,
        // DisplayMetrics, int); both are given the same flag value 4.
        if (Build.VERSION.SDK_INT >= 21) {
            Method parsePackageMethod = parserClass.getMethod("parsePackage", File.class, int.class);
            return parsePackageMethod.invoke(parser, new File(apkPath), 4);
        }
        Method parsePackageMethod = parserClass.getMethod("parsePackage", File.class, String.class, DisplayMetrics.class, int.class);
        return parsePackageMethod.invoke(parser, new File(apkPath), null, appRes.getDisplayMetrics(), 4);
    }

    private static Object newPackageParser(Class<?> parserClass) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // Parser construction also differs by release: a no-argument constructor from API 21 on,
        // and a String constructor given "" before that.
        return Build.VERSION.SDK_INT >= 21 ? parserClass.getConstructor().newInstance() : parserClass.getConstructor(String.class).newInstance("");
    }

    /**
     * Reads the value that saveSignature stored under signatureHashKey and decrypts it. Any
     * Throwable yields null.
     */
    public static String getStoredSignature(SharedPreferences globalPrefs) {
        String storedSignature = null;
        try {
            String storedHash = globalPrefs.getString(signatureHashKey, null);
            storedSignature = cipher.decrypt(storedHash);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return storedSignature;
    }

    /**
     * Parses the APK at apkPath, collects its certificates, and returns the first signature as its
     * character string, or null when there are none. Reflection failures are thrown to the caller.
     */
    public static String getApkSignature(Resources appRes, String apkPath) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        //获取PackageParser，并实例化
        Class<?> parserClass = Class.forName("android.content.pm.PackageParser");
        Object parser = newPackageParser(parserClass);
        Object appPackage = parsePackage(appRes, parserClass, parser, apkPath);
        //收集apk的证书
        Method collectCertificatesMethod = parserClass.getMethod("collectCertificates", Class.forName("android.content.pm.PackageParser$Package"), int.class);
        collectCertificatesMethod.invoke(parser, appPackage, PackageManager.GET_SIGNATURES);

        //获取签名Signature
        Signature[] signatures = (Signature[]) appPackage.getClass().getField("mSignatures").get(appPackage);
        Signature signature = signatures.length > 0 ? signatures[0] : null;
        return signature != null ? signature.toCharsString() : null;
    }

    /**
     * Stored under secondaryToken as the key and encrypted with the shared cipher. apply writes
     * asynchronously, so the value may not be on disk when this returns.
     */
    public static void saveVersion(SharedPreferences globalPrefs, int version) {
        SharedPreferences.Editor editor = globalPrefs.edit();
        String storedVersionEnc = cipher.encrypt(String.valueOf(version));
        editor.putString(secondaryToken, storedVersionEnc);
        editor.apply();
    }

    /**
     * Counterpart of getStoredSignature: encrypts with the shared cipher and stores the result
     * under signatureHashKey, written asynchronously by apply.
     */
    public static void saveSignature(SharedPreferences globalPrefs, String signature) {
        SharedPreferences.Editor editor = globalPrefs.edit();
        String storedHashEnc = cipher.encrypt(signature);
        editor.putString(signatureHashKey, storedHashEnc);
        editor.apply();
    }

    /**
     * Only the first account of the fixed type is checked, because the loop breaks after it. The
     * result is true only if the MD5 of that account's name equals the fixed digest, and false
     * when no such account exists.
     */
    public static boolean hasMeizuAccount(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        boolean result = false;
        for (Account account : accountManager.getAccounts()) {
            if (account.type.equals("com.meizu.account")) {
                String accountName = StringUtils.md5(account.name);
                String meizuAccountStr = "8FC1D4389F40F204E1BDB94AAD69831D";
                result = StringUtils.isEqual(accountName, meizuAccountStr);
                break;
            }
        }
        return result;
    }

    /**
     * Takes the text between the first ">" after the first "div" and the next "<" in the bundled
     * about page. That text has line breaks and surrounding spaces removed, is lower-cased, and is
     * compared with the lower-cased APK signature: "<div>\n AbC \n</div>" yields "abc". Returns
     * false when no "div" is present, the signature is null, or reading fails.
     */
    public static boolean matchesAboutAppSignature(String apkPath, Resources apkRes) {
        try {
            String aboutSignatures = FileUtils.readStreamText(apkRes.getAssets().open("about_app.html"));
            int tagIndex = aboutSignatures.indexOf("div");
            if (tagIndex != -1) {
                tagIndex = aboutSignatures.indexOf(">", tagIndex + 1);
                int tagNextIndex = aboutSignatures.indexOf("<", tagIndex + 1);
                String aboutSignature = aboutSignatures.substring(tagIndex + 1, tagNextIndex).replace("\r", "").replace("\n", "").trim().toLowerCase();
                try {
                    String sig = getApkSignature(apkRes, apkPath);
                    if (sig != null) {
                        return aboutSignature.equals(sig.toLowerCase());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

}
