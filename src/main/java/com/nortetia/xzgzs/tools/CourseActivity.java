/*
 * Shows the install guide as a zoomable web page, using a URL built by
 * UpdateChecker.getDownloadUrl and smaller text in overview mode.
 */
package com.nortetia.xzgzs.tools;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.nortetia.xzgzs.tools.base.BaseActivity;
import com.nortetia.remote.tools.policy.UpdateChecker;

/**
 * 安装方法
 */
public class CourseActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.install_course);
		setContentView(R.layout.browser_activity);
		WebView webView = (WebView) findViewById(R.id.browser_content);
		WebSettings webSettings = webView.getSettings();
		// Overview mode fits a wide page to the screen width, and zoom lets the user enlarge the
		// reduced text again.
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(true);
		webSettings.setTextSize(WebSettings.TextSize.SMALLER);
		String url = UpdateChecker.getDownloadUrl("install/index.html");
		webView.loadUrl(url);
	}
}
