package com.ixrilix.android.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixrilix.android.ads.model.AdInfo;
import com.ixrilix.android.ads.model.AdInfo2;
import com.ixrilix.android.ads.util.AdUtil;
import com.ixrilix.android.ads.views.AdWebLayout;

/**
 * Example host: shows one 640x100 HTML banner across the top of the screen.
 */
public class BannerExampleActivity extends Activity {

	/**
	 * Package-private so BannerExample can reach the banner and read its first child as a WebView.
	 */
	AdWebLayout banner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		banner = new AdWebLayout(this);
		root.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);

		// a sample creative that asks for the SDK values script
		AdInfo2 ad = new AdInfo2();
		ad.setUrl("http://localhost/banner/index.html");
		ad.setHtml("<div style=\"background:#2e9e44;color:#fff\">Sample banner</div>"
				+ "<!-- <script src=\"ixrilix.js\"></script> -->");
		// The raw HTML is rewritten first; buildAdHtml then builds the page content from that HTML
		// and the request.
		ad.setHtml(AdUtil.resolveBaseHref(this, ad));
		AdInfo request = new AdInfo();
		request.setMid("example");
		ad.setContent(AdUtil.buildAdHtml(this, ad, request));
		// Width and height are strings; the example uses "640" by "100".
		ad.setWidth("640");
		ad.setHeight("100");
		ad.setAdType("ht5");
		ad.setClickUrl("http://localhost/banner/click");

		// no size limits, click area: the whole banner
		banner.loadAdInfo(ad, 0, 0, 100, 100, 0, 0);
	}
}
