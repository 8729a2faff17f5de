/*
 * Robolectric test that builds the example activity through its whole lifecycle and runs pending
 * main-looper work. It then prints the banner WebView's layout size and up to the first 160
 * characters of the HTML it last loaded with a base URL.
 */
package com.ixrilix.android.example;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the example host under Robolectric and prints what its banner loaded:
 * mvn -q test -Dtest=BannerExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class BannerExample {

	@Test
	public void run() {
		BannerExampleActivity activity = Robolectric.buildActivity(BannerExampleActivity.class).setup().get();
		// Runs work posted to the main looper during setup, so anything the banner queued has
		// happened before its child is read.
		ShadowLooper.idleMainLooper();
		// Assumes the banner's first child is a WebView; any other view type makes this cast
		// throw.
		WebView web = (WebView) activity.banner.getChildAt(0);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// Math.min keeps substring in range when the HTML is shorter than 160 characters.
		System.out.println("banner " + web.getLayoutParams().width + "x" + web.getLayoutParams().height
				+ " px, HTML: " + html.substring(0, Math.min(160, html.length())) + "...");
	}
}
