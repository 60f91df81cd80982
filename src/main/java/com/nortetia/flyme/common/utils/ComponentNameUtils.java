/*
 * Pulls a package name out of a string such as an Intent's toString, adding a clone suffix when
 * one is present.
 */
package com.nortetia.flyme.common.utils;

public class ComponentNameUtils {
	/**
	 * 从字符串中抽取ComponentName<br>
	 * 由原生的ComponentName而来 例如：pkg =
	 * com.meizu.advertise/com.android.mobilead.splash.SplashAdActivity
	 * 或者是多开格式:com.whatsapp/com
	 * .whatsapp.Conversation;cloneId=1486097909854
	 */
	public static String extractComponentName(Object obj) {
		if (obj != null) {
			String pkg = obj.toString();
			if (pkg != null) {
				// 取出包名
				int index = pkg.indexOf("cmp=");
				if (index != -1) {
					int slash = pkg.indexOf("/", index);
					if (slash != -1) {
						// Takes the text between "cmp=" and the next slash, which is the package
						// part of the component.
						String name = pkg.substring(index + 4, slash);
						
						//取出是否存在克隆Id
						int indexCloneId = pkg.indexOf("cloneId=");
						if (indexCloneId!=-1) {
							// Only the one character after "cloneId=" is parsed, so
							// cloneId=1486097909854 gives 1 and the name becomes pkg:1; a
							// non-digit there parses to 0 and adds nothing.
							int cloneId = StringUtils.parseInt(pkg.substring(indexCloneId+8, indexCloneId+9), 0);
							if (cloneId!=0) {
								name+=":"+cloneId;
							}
						}
						
						return name;
					}
				}
			}
		}
		return null;
	}

}
