package com.nortetia.flyme.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MarketLauncher {

	/**
	 * 应用市场打开详情
	 */
	public static void openMarketDetail(Context context, String packageName) {
		Uri uri = Uri.parse("market://details?id=" + packageName);
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	/**
	 * 打开魅族应用商店App的详情
	 */
	public static void openInMeizuStore(Context context, String packageName) {
		if (AppUtils.isPackageInstalled(context, "com.meizu.mstore")) {
			Uri uri = Uri
					.parse("http://app.meizu.com/apps/public/detail?package_name="
							+ packageName);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// setPackage pins the web URL to the store app, so it opens there instead of in a
			// browser.
			intent.setPackage("com.meizu.mstore");
			context.startActivity(intent);
		} else {
			openMarketDetail(context, packageName);
		}
	}

}
