/*
 * Prepares a rooted device for a hooking framework and installs it from a zip. onResume refreshes
 * three helper buttons (root, permission manager, installer app), then the setup button, whose
 * click path depends on the selected radio mode. The zip comes from one of three places: a saved
 * file under the external xposed folder, a download through HttpClient, or a user-picked document
 * that ZipCopyTask copies into the cache. installFromZip runs on an AsyncTask thread; it unzips
 * beside the zip, writes the bundled ub.sh and runs it under root. Progress text accumulates in
 * logText, and appendLog posts it to the main thread through handler and updateLogRunnable.
 */
package com.nortetia.xzgzs.tools;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.nortetia.flyme.common.utils.AbiUtils;
import com.nortetia.flyme.common.utils.AppUtils;
import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.common.utils.MarketLauncher;
import com.nortetia.flyme.common.utils.RootShell;
import com.nortetia.flyme.common.utils.StringUtils;
import com.nortetia.flyme.common.utils.ZipUtils;
import com.nortetia.flyme.okhttp.HttpClient;
import com.nortetia.flyme.okhttp.callback.ResponseCallback;
import com.nortetia.xzgzs.tools.base.BaseActivity;
import com.nortetia.xzgzs.tools.controls.SegmentedGroup;
import com.nortetia.remote.tools.policy.UpdateChecker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class InstallActivity extends BaseActivity {
	/**
	 * Request code for the zip picker, matched in onActivityResult; being a final constant lets it
	 * serve as a switch case label.
	 */
	private final int pickRequestCode = 999;
	/**
	 * 3 * 1024 * 1024 = 3,145,728 bytes; prepareInstall treats a saved zip of this size or less as
	 * incomplete, deletes it and downloads again.
	 */
	private static long minZipLength = 3 * 1024 * 1024;
	private SegmentedGroup radioGroup;
	private SharedPreferences prefs;
	/**
	 * File name inside xposedDir, persisted under "xposed_zip_name"; null means no zip name is
	 * known yet, which blocks prepareInstall.
	 */
	private String savedZipName;
	private File xposedDir;// 框架安装文件目录
	/**
	 * Config keys looked up through UpdateChecker; with SDK 23 and ABI "arm64-v8a" they become
	 * "sdk23-arm64-v8a" and "sdk23-arm64-v8a-last".
	 */
	private String versionKey;
	private String lastVersionKey;

	private Handler handler;
	/**
	 * Whole log shown in statusText; reset on each setup click and extended by appendLog,
	 * including from worker threads.
	 */
	private String logText;
	private SimpleDateFormat timeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	/**
	 * Radio id of the chosen install mode; defaults to the recommended mode so updateActionButton
	 * has a valid case before the user touches the group.
	 */
	private int selectedMode = R.id.rb_install_recommend;
	/**
	 * Copies the full logText into the view; it is always posted to the main-thread handler
	 * because appendLog also runs on AsyncTask and download threads.
	 */
	private Runnable updateLogRunnable = new Runnable() {

		@Override
		public void run() {
			statusText.setText(logText);
		}
	};
	/**
	 * Target of both the download and the install; prepareInstall assigns it before
	 * downloadFramework writes to it.
	 */
	private File zipFile;
	private TextView statusText;
	private Button actionButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_install);
		setTitle(R.string.menu_install);// 更改Actionbar标题
		// Created in onCreate on the UI thread, so it is bound to the main looper and its posts
		// run where views may be touched.
		handler = new Handler();
		xposedDir = new File(Environment.getExternalStorageDirectory(), "data/"
				+ FileUtils.dataDirName + "/xposed");
		statusText = (TextView) findViewById(R.id.tv_status);
		versionKey = String.format("sdk%d-%s", Build.VERSION.SDK_INT,
				AbiUtils.getCpuAbi());
		lastVersionKey = String.format("sdk%d-%s-last", Build.VERSION.SDK_INT,
				AbiUtils.getCpuAbi());
		prefs = getSharedPreferences(FileUtils.dataDirName
				+ ConstUtils.DEF_PREFERENCES, FileUtils.modeFlags);
		savedZipName = prefs.getString("xposed_zip_name", null);
		xposedDir = new File(Environment.getExternalStorageDirectory(), "data/"
				+ FileUtils.dataDirName + "/xposed");
		radioGroup = (SegmentedGroup) findViewById(R.id.install_selector);
		actionButton = (Button) findViewById(R.id.setup_xposed_button);
		// Same rule as the recommended case in updateActionButton, matching the default
		// selectedMode.
		actionButton.setEnabled(savedZipName != null
				|| UpdateChecker.hasUrl(versionKey));

		// 选择框架版本
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				selectedMode = checkedId;
				updateActionButton();
			}
		});
		// Ensures the folder exists so a downloaded zip can be written into it.
		if (!xposedDir.exists()) {
			xposedDir.mkdirs();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rerun on every resume because root, installed packages or the framework jar may have
		// changed while the user was away.
		setupRootButton();
		setupSuperSuButton();
		setupInstallerButton();
		setupXposedButton();
		updateActionButton();
	}

	void setupRootButton() {
		Button rootInstallButton = (Button) findViewById(R.id.root_install_btn);
		if (RootShell.isDeviceRooted()) {
			rootInstallButton.setEnabled(false);
			rootInstallButton.setText(R.string.install_has_root);
		} else {
			rootInstallButton.setEnabled(true);
			rootInstallButton.setText(R.string.install_get_root);
			rootInstallButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Tries a vendor root action first; if no activity handles it, startActivity
					// throws and the catch opens the system security settings instead.
					try {
						Intent i = new Intent("com.meizu.action.ROOT");
						startActivity(i);
					} catch (Throwable t) {
						t.printStackTrace();
						Intent i = new Intent(
								android.provider.Settings.ACTION_SECURITY_SETTINGS);
						startActivity(i);
					}
				}
			});
		}
	}

	void setupSuperSuButton() {
		Button superSuInstallButton = (Button) findViewById(R.id.supersu_install_btn);
		// Enabled only when neither permission-manager package is installed.
		if (!AppUtils.isPackageInstalled(this,
				ConstUtils.KINGROOT_PACKAGE_NAME)
				&& !AppUtils.isPackageInstalled(this,
						ConstUtils.SUPERSU_PACKAGE_NAME)) {
			superSuInstallButton.setEnabled(true);
			superSuInstallButton.setText(R.string.install_supersu);
			superSuInstallButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Config value "user_market" defaults to "1" when absent; "1" opens the store
					// page, any other value downloads the apk directly.
					String market = UpdateChecker.getUrlOrDefault("user_market",
							"1");
					if (market.equals("1")) {
						MarketLauncher.openInMeizuStore(InstallActivity.this,
								ConstUtils.SUPERSU_PACKAGE_NAME);
					} else {
						// API level above 22 (e.g. 23) picks the _M apk, 22 and below the _L apk.
						String downloadUrl = UpdateChecker
								.getDownloadUrl("install/"
										+ (Build.VERSION.SDK_INT > 22 ? "SuperSU_M.apk"
												: "SuperSU_L.apk"));
						enqueueDownload(downloadUrl, "SuperSU.apk", "权限管理工具",
								"权限管理工具");
						Toast.makeText(InstallActivity.this,
								"开始下载权限管理工具,下载后完成后点击安装", Toast.LENGTH_LONG).show();
					}
				}
			});
		} else {
			superSuInstallButton.setEnabled(false);
			superSuInstallButton.setText(R.string.install_has_supersu);
		}
	}

	private void setupInstallerButton() {
		Button frameworkInstallerButton = (Button) findViewById(R.id.framework_install_btn);
		if (AppUtils.isPackageInstalled(this,
				ConstUtils.XPOSED_PACKAGE_NAME)) {
			frameworkInstallerButton.setEnabled(false);
			frameworkInstallerButton.setText(R.string.install_has_frameinstall);
		} else {
			frameworkInstallerButton.setEnabled(true);
			frameworkInstallerButton.setText(R.string.install_frameinstall);
			frameworkInstallerButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String market = UpdateChecker.getUrlOrDefault("user_market",
							"1");
					if (market.equals("1")) {
						MarketLauncher.openInMeizuStore(InstallActivity.this,
								ConstUtils.XPOSED_PACKAGE_NAME);
					} else {
						String downloadUrl = UpdateChecker
								.getDownloadUrl("install/xposed.installer.apk");
						enqueueDownload(downloadUrl, "xposed.installer.apk", "框架安装工具",
								"框架安装工具");
						Toast.makeText(InstallActivity.this,
								"开始下载框架安装工具,下载完成后点击安装", Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}

	/**
	 * Queues a system download restricted to Wi-Fi, so on mobile data it waits; the file lands in
	 * the app's external Downloads folder with the package-archive MIME type, and the returned id
	 * is not used by either caller.
	 */
	private long enqueueDownload(String url, String fileName, String title,
			String description) {
		DownloadManager manager = (DownloadManager) this
				.getSystemService(DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(
				Uri.parse(url));
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationInExternalFilesDir(this,
				Environment.DIRECTORY_DOWNLOADS, fileName);
		request.setTitle(title);
		request.setDescription(description);
		request.setMimeType("application/vnd.android.package-archive");
		return manager.enqueue(request);
	}

	private void setupXposedButton() {
		final Button xposedSetupButton = (Button) findViewById(R.id.setup_xposed_button);
		// Presence of the bridge jar in /system/framework picks the reactivate label over the
		// activate one.
		File xposedBridgeJar = new File("/system/framework/XposedBridge.jar");
		if (xposedBridgeJar.exists()) {
			xposedSetupButton.setText(R.string.modules_setup_reactive);
		} else {
			xposedSetupButton.setText(R.string.modules_setup_active);
		}
		// onResume calls updateActionButton right after this, so the final enabled state follows
		// the selected mode.
		xposedSetupButton
				.setEnabled(StringUtils.isNotEmpty(savedZipName));
		xposedSetupButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the log and disables the button so one tap cannot start a second run; a
				// task's onProgressUpdate or updateActionButton re-enables it.
				logText = "";
				handler.post(updateLogRunnable);
				xposedSetupButton.setEnabled(false);
				switch (selectedMode) {
				case R.id.rb_install_recommend:
					// Refreshes and persists the name from config when a value exists; otherwise
					// the previously saved name is reused.
					if (UpdateChecker.hasUrl(versionKey)) {
						savedZipName = UpdateChecker.getUrlOrDefault(
								versionKey, null);
						SharedPreferences.Editor edit = prefs.edit();
						edit.putString("xposed_zip_name", savedZipName);
						edit.apply();
					}
					prepareInstall(versionKey);
					break;
				case R.id.rb_install_last:
					// Unlike the recommended case, this name is not written to prefs.
					savedZipName = UpdateChecker.getUrlOrDefault(
							lastVersionKey, null);
					prepareInstall(lastVersionKey);
					break;
				case R.id.rb_install_select:
					pickZipFile();
					break;
				}
			}
		});
	}

	/**
	 * Recomputes the setup button's enabled state for the current mode; the select mode is always
	 * enabled because the picker supplies the file.
	 */
	private void updateActionButton() {
		switch (selectedMode) {
		case R.id.rb_install_recommend:
			actionButton.setEnabled(savedZipName != null
					|| UpdateChecker.hasUrl(versionKey));
			break;
		case R.id.rb_install_last:
			actionButton.setEnabled(UpdateChecker.hasUrl(lastVersionKey));
			break;
		case R.id.rb_install_select:
			actionButton.setEnabled(true);
			break;
		}
	}

	private void pickZipFile() {
		// Asks any openable-document provider for a zip; the result arrives in onActivityResult
		// with pickRequestCode.
		Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
		pickIntent.setType("application/zip");
		pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
		try {
			startActivityForResult(
					Intent.createChooser(pickIntent, "选择框架文件(zip格式)"),
					pickRequestCode);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, "Please install a File Manager.",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Copies the picked content stream to cache/xposed_zip.tmp, closes the stream, then installs
	 * from that copy on the same worker thread.
	 */
	class ZipCopyTask extends AsyncTask<InputStream, Integer, String> {

		@Override
		protected String doInBackground(InputStream... args) {
			InputStream stream;
			try {
				stream = args[0];
				File cacheFile = new File(getCacheDir(), "xposed_zip.tmp");
				FileUtils.copyStreamToFile(stream, cacheFile);
				stream.close();
				installFromZip(new File(cacheFile.getAbsolutePath()));
				// The value is only a signal: onProgressUpdate runs on the main thread and
				// re-enables the button after installFromZip returns.
				publishProgress(100);
			} catch (FileNotFoundException e) {
				appendLog(e.getMessage(), true);
				e.printStackTrace();
			} catch (IOException e) {
				appendLog(e.getMessage(), true);
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			actionButton.setEnabled(true);
		}
	}

	/**
	 * Installs from the zip path in args[0] off the main thread, then re-enables the button the
	 * same way as ZipCopyTask.
	 */
	class InstallTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... args) {
			installFromZip(new File(args[0]));
			publishProgress(100);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			actionButton.setEnabled(true);
		}
	}

	private void installFromZip(File zipFile) {
		try {
			appendLog("正在解压框架安装包", true);
			final String zipPath = zipFile.getAbsolutePath();
			// Drops the last four characters of the path: "/a/b.zip" gives "/a/b", so files unzip
			// into "/a/b/xposed" and the script goes to "/a/b/ub.sh"; the cache copy
			// "xposed_zip.tmp" gives "xposed_zip".
			String tempFolder = (zipPath.substring(0, zipPath.length() - 4));
			ZipUtils.unzip(zipFile, tempFolder + "/xposed");
			appendLog("解压框架安装包完成", true);

			appendLog("正在获取root权限", true);
			if (RootShell.checkRootAccess()) {
				appendLog("获取root权限成功", true);
				File shFile = new File(tempFolder + "/ub.sh");
				// A failed copy is only printed, so the root commands still run afterwards.
				copyInstallScript(shFile);
				appendLog("正在安装框架", true);
				try {
					List<String> output = buildRootCommands(tempFolder);
					// Shell output is saved to crash/xposed_install.log only when there is at
					// least one line.
					if (output != null && output.size() > 0) {
						File crashDir = FileUtils.getExternalAppDir("crash",
								false);
						if (!crashDir.exists())
							crashDir.mkdirs();
						FileUtils.writeLines(
								new File(crashDir, "xposed_install.log"),
								output);
					}
					appendLog("安装框架完成", true);
				} catch (Throwable t) {
					appendLog(t.getMessage(), true);
					appendLog("无法获取完整root权限,安装失败", false);
				}
			} else {
				appendLog("获取root权限失败", true);
			}
		} catch (IOException e) {
			appendLog(e.getMessage(), true);
			// Deleting the zip makes the next prepareInstall find no file and download it again.
			zipFile.delete();
			appendLog("安装失败,可尝试再次点击安装", false);
			e.printStackTrace();
		}
	}

	/**
	 * Builds one multi-line root script: remount / read-write, copy everything from tempFolder
	 * (the xposed folder and ub.sh) into /tmp, make ub.sh executable, run it, then remove /tmp;
	 * RootShell returns its output lines.
	 */
	private List<String> buildRootCommands(String tempFolder) {
		String cmd = "mount -o remount,rw rootfs /\n";
		cmd += "cp -R " + tempFolder + "/. /tmp\n";
		cmd += "chmod 777 /tmp/ub.sh\n";
		cmd += "sh /tmp/ub.sh\n";
		cmd += "rm -rf /tmp";
		return RootShell.runCommandForOutput(cmd);
	}

	private void copyInstallScript(File file) {
		try {
			FileUtils.copyStreamToFile(getResources().getAssets().open("ub.sh"),
					file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the picker result is handled, and only on RESULT_OK; the opened stream is handed to
		// ZipCopyTask, which closes it after copying.
		switch (requestCode) {
		case pickRequestCode:
			if (resultCode == RESULT_OK) {
				try {
					Uri zipUri = data.getData();
					InputStream inputStream = getContentResolver()
							.openInputStream(zipUri);
					new ZipCopyTask().execute(inputStream);
				} catch (FileNotFoundException e) {
					appendLog(e.getMessage(), true);
					e.printStackTrace();
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A saved zip larger than minZipLength is installed directly; a smaller leftover, such as a 1
	 * MiB partial download, is deleted and fetched again.
	 */
	private void prepareInstall(String versionKey) {
		if(savedZipName !=null){
			zipFile = new File(xposedDir, savedZipName);
			if (zipFile.exists() && zipFile.length() > minZipLength)
				new InstallTask().execute(zipFile.getAbsolutePath());
			else {
				if (zipFile.exists()) {
					if (!zipFile.delete()) {
						appendLog("删除目录失败,IO错误", false);
						return;
					}
				}
				downloadFramework(versionKey);
			}
		}else{
			appendLog("获取固件失败,无法安装", false);
			updateActionButton();
		}
	}

	/**
	 * The config value for the key is turned into the final URL by getXposedUrl and downloaded
	 * into zipFile; a missing key ends the attempt and restores the button state.
	 */
	private void downloadFramework(String versionKey) {
		if (!UpdateChecker.hasUrl(versionKey)) {
			appendLog("获取固件失败,无法安装", false);
			updateActionButton();
			return;
		}
		String ziplink = UpdateChecker.getUrlOrDefault(versionKey, null);
		ziplink = UpdateChecker.getXposedUrl(ziplink);
		appendLog("开始下载框架安装包", true);
		HttpClient.download(ziplink, zipFile,
				new ResponseCallback<Object>() {

					@Override
					public void onProgress(final float progress) {
						// Progress runs from 0 to 1 and drawable levels from 0 to 10000, so 0.5
						// sets level 5000 and fills the button background halfway.
						actionButton.getBackground().setLevel(
								(int) (10000 * progress));
					}

					@Override
					public void onFailure(Request request, Exception error) {
						appendLog(error.getMessage(), true);
						appendLog("下载框架安装包失败", true);
						updateActionButton();
						return;
					}

					@Override
					public void onSuccess(Object object) {
						appendLog("下载框架安装包完成", true);
						// Installation starts only after the download has completed into zipFile.
						new InstallTask().execute(zipFile.getAbsolutePath());
					}
				});

	}

	/**
	 * Adds one line prefixed with the time in yyyy-MM-dd HH:mm:ss and a colon, then reposts the
	 * whole log for display on the main thread.
	 */
	private void appendLog(String text, boolean monospaced) {
		logText += timeFormat.format(new Date()) + ":" + text + "\n";
		handler.post(updateLogRunnable);
	}
}
