/*
 * Reads device identity: the name of the first account of one account type, and the telephony
 * device id. Both methods return null when the lookup throws, for example on a missing permission.
 * A static block also looks up a hidden Environment method by reflection when the class loads.
 */
package com.nortetia.flyme.common.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class DeviceAccountUtils {

	@SuppressLint("MissingPermission")
	public static String getMeizuAccountName(Context context) {
		try {
			AccountManager accountManager = AccountManager.get(context);
			Account[] accounts = accountManager.getAccounts();
			for (Account meizuAccount : accounts) {
				if (meizuAccount.type.equals("com.meizu.account")) {
					String account = meizuAccount.name;
					return account;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getDeviceId2(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// A SecurityException or a missing telephony service is caught, leaving imei null.
			imei = tm.getDeviceId();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return imei;
	}

	private static Method userSystemDirMethod;
	static {
		try {
			// Looks up Environment's getUserSystemDirectory(int) once, at class load; when the
			// method does not exist the field stays null.
			userSystemDirMethod = Environment.class.getDeclaredMethod(
					"getUserSystemDirectory",
					new Class[] { Integer.TYPE });
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

}
