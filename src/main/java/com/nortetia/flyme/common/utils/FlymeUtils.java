/*
 * Finds the OS version once by probing for a system class: 6 if the class loads and 5 if it does
 * not. The answer is cached in a static field that starts at -1.
 */
package com.nortetia.flyme.common.utils;

public class FlymeUtils {
	private static int flymeVersion = -1;

	public static String getFlymeVersionName(){
		return "flyme"+getFlymeVersion();
	}
	public static int getFlymeVersion(){
		detectFlymeVersion();
		return flymeVersion;
	}
	private static void detectFlymeVersion() {
		// -1 means not yet detected; after the first call the class lookup is not repeated.
		if (flymeVersion == -1) {
			try {				
				Class.forName("meizu.space.MSpaceController");
				flymeVersion = 6;
			} catch (ClassNotFoundException e) {
				flymeVersion = 5;
				e.printStackTrace();
			}
		}
	}

	/**
	 * True only when the probe class was found.
	 */
	public static boolean isFlyme() {
		return getFlymeVersion() == 6;
	}
}
