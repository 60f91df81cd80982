/*
 * Opens the 安装教程 entry and checks that its WebView last loaded the guide page on the download
 * host. It then fetches the same URL through HttpClient, which the JVM proxy settings route to the
 * loopback content server, to confirm the served body.
 */
package com.nortetia.xzgzs.tools;

import android.app.Activity;
import android.webkit.WebView;

import com.nortetia.flyme.okhttp.HttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseActivityTest {

    /** The guide is the download server's install/index.html (content/update/install). */
    @Test
    public void showsTheServedInstallGuide() throws Exception {
        Activity course = LoopbackApplication.openEntry("安装教程");
        String url = shadowOf((WebView) course.findViewById(R.id.browser_content)).getLastLoadedUrl();
        assertEquals("http://hk.vendor.example/update/install/index.html", url);
        assertEquals("<html><body>Install guide</body></html>\n", HttpClient.fetchBody(url));
    }
}
