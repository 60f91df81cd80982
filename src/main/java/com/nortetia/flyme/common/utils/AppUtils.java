/*
 * Answers questions about apps from the package manager and activity manager: a process name by
 * pid, whether a package is installed, version codes, and debug and system flags; it can also hand
 * an APK to the installer. getInstalledApps walks every installed package, while getLauncherApps
 * walks launcher activities and keeps one entry per package. Both build AppItem objects under the
 * same filterType rule and both count the package named FileUtils.dataDirName as a system app.
 * isSystemApp(Context, String) stores each successful answer in a static map shared by all
 * callers, so later calls for that package skip the package manager.
 */
package com.nortetia.flyme.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.ArrayMap;

import com.nortetia.xzgzs.tools.app.AppItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppUtils {

	
	/**
	 * Scans every running process and keeps the name of the one whose pid matches; the loop does
	 * not stop at a match, and the empty string comes back when nothing matches.
	 */
	public static String getProcessName(Context context,int mypid){
		String processName = "";
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningApps = manager
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo processInfo : runningApps) {
			try {
				if (processInfo.pid == mypid) {
					processName = processInfo.processName;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return processName;
	}
	

	
	
	/**
	  * 检查手机上是否安装了指定的软件
	  * @param packageName：应用包名
	  */
	 public static boolean isPackageInstalled(Context context, String packageName) {
	     PackageInfo packageInfo;
	     try {
	         // getPackageInfo throws NameNotFoundException for a package that is not installed,
	         // and the catch turns that into false; the null check treats a null result the same
	         // way.
	         packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
	         if (packageInfo == null) {
	             return false;
	         } else {
	             return true;
	         }
	     } catch (Throwable e) {
	    	 e.printStackTrace();
	         return false;
	     }
	 }

	public static void installApk(Context context, String path) {
		installApk(context, new File(path));
	}

	public static void installApk(Context context, File f) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(f),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	

	public static int getCurrentVersionCode(Context context) {
		return getVersionCode(context, context.getPackageName());
	}

	public static int getVersionCode(Context context, String pkgName) {
		// -1 is a sentinel returned when the package is unknown or the lookup throws, so it cannot
		// be mistaken for a real version code.
		int nowVersionCode = -1;
		try {
			nowVersionCode = context.getPackageManager().getPackageInfo(
					pkgName, 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nowVersionCode;
	}
	

	public static List<AppItem> getInstalledApps(Context context, int filterType) {
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> packages = packageManager
				.getInstalledPackages(0);
		List<AppItem> installedApps = new ArrayList<AppItem>();
		if (packages != null) {
			for (PackageInfo packageInfo : packages) {
				// A package counts as system if it has FLAG_SYSTEM or its name equals
				// FileUtils.dataDirName, so that package lands in the system group under filter 2.
				boolean isSystemApp = isSystemApp(packageInfo)
						|| packageInfo.packageName.equals(FileUtils.dataDirName);
				// Example: filterType 1 with a non-system app is true through the second term; a
				// filterType other than 0, 1 or 2 adds nothing.
				boolean canAdd = filterType == 0
						|| (filterType == 1 && !isSystemApp)
						|| (filterType == 2 && isSystemApp);
				if (canAdd) {
					installedApps.add(new AppItem(packageInfo.packageName,
							packageInfo.applicationInfo.loadLabel(
									packageManager).toString(), isSystemApp,
							packageInfo.applicationInfo.loadIcon(packageManager)));
				}
			}
		}
		return installedApps;

	}

	/**
	 * Builds an AppItem from a resolved launcher activity. The label falls back to the activity
	 * class name when loadLabel returns null, and the icon is taken from the activity rather than
	 * from the application.
	 */
	private static AppItem toAppInfo(final PackageManager packageManager,
			ResolveInfo resolveInfo) {
		CharSequence str = resolveInfo.loadLabel(packageManager);
		final String label = str == null ? resolveInfo.activityInfo.name : str
				.toString();
		final Drawable appIcon = resolveInfo.activityInfo
				.loadIcon(packageManager);
		boolean isSystemApp = isSystemApp(resolveInfo.activityInfo.applicationInfo);
		return new AppItem(
						resolveInfo.activityInfo.applicationInfo.packageName,
						label, isSystemApp, appIcon);
	}

	/**
	 * @param filterType
	 *            0 全部 1user 2system
	 */
	public static List<AppItem> getLauncherApps(Context context, int filterType) {
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<AppItem> mApps = new ArrayList<AppItem>();

		final PackageManager packageManager = context.getPackageManager();
		final List<ResolveInfo> mPackages = packageManager
				.queryIntentActivities(intent, 0);
		// Holds the packages already added, so an app with several launcher activities yields one
		// AppItem, built from the first activity the query returns.
		final HashMap<String, Boolean> pkgNames = new HashMap<String, Boolean>();
		for (ResolveInfo resolveInfo : mPackages) {
			String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
			if (pkgNames.containsKey(pkgName)) {
				continue;
			}
			// Filter 0 adds every package without the system lookup.
			if (filterType == 0) {
				AppItem app = toAppInfo(packageManager, resolveInfo);
				mApps.add(app);
				pkgNames.put(pkgName, true);
				continue;
			}
			// Unlike getInstalledApps, this uses the cached lookup by name, which returns false
			// when the package can no longer be found.
			boolean isSystemApp = isSystemApp(context, pkgName)
					|| pkgName.equals(FileUtils.dataDirName);
			boolean canAdd = (filterType == 1 && !isSystemApp)
					|| (isSystemApp && filterType == 2);
			if (canAdd) {
				AppItem app = toAppInfo(packageManager, resolveInfo);
				mApps.add(app);
				pkgNames.put(pkgName, true);
			}
		}
		return mApps;
	}

	public static boolean isDebuggable(Context context) {
		try {
			return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (Exception e) {
			return false;
		}
	}

	public static Boolean cachedDebugFlag = null;
	/**
	 * Maps a package name to its system flag and is filled by isSystemApp(Context, String).
	 * Entries are never removed, so a package keeps the flag it had when it was first looked up.
	 */
	private static ArrayMap<String, Boolean> systemAppCache = new ArrayMap<String, Boolean>();

	public static boolean isSystemApp(Context context, String pkgName) {
		if (systemAppCache.containsKey(pkgName)) {
			return systemAppCache.get(pkgName);
		}
		ApplicationInfo ai;
		try {
			ai = context.getPackageManager()
					.getApplicationInfo(pkgName, 0);
			boolean isSystemApp = isSystemApp(ai);
			systemAppCache.put(pkgName, isSystemApp);
			return isSystemApp;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean isSystemApp(ApplicationInfo ai) {
		return (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0;// 判断是否为系统应用
	}

	public static boolean isSystemApp(PackageInfo pi) {
		return (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}


}
