/*
 * Robolectric tests of AdUtil's creative HTML building. An MRAID creative is wrapped in a viewport
 * page with the values script and the app's local mraid.js. A creative carrying the commented
 * ixrilix.js tag gets the values script and a base href. scaleBitmap recycles its source only when
 * it returns a different bitmap. setUp writes mraid.js into the activity's files directory before
 * each test, and the first test deletes it to show that building then returns null.
 */
package com.ixrilix.android.ads.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.ixrilix.android.ads.model.AdInfo;
import com.ixrilix.android.ads.model.AdInfo2;

import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdUtilTest {

	/**
	 * A creative containing this commented tag is built on the values-script and base-href path
	 * instead of the viewport wrapper.
	 */
	private static final String IXRILIX_TAG = "<!-- <script src=\"ixrilix.js\"></script> -->";

	private Activity activity;
	private AdInfo info;
	private File mraidJs;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Location and ids that the values script must echo; the three location values become
		// lat=39.9&lng=116.3&dfn=5.
		info = new AdInfo();
		info.setLatitude("39.9");
		info.setLongitude("116.3");
		info.setDfn("5");
		info.setMid("m1");
		info.setCid("c1");
		info.setMpp("p1");
		mraidJs = new File(activity.getFilesDir(), "mraid.js");
		FileWriter writer = new FileWriter(mraidJs);
		writer.write("window.mraid={};");
		writer.close();
	}

	private AdInfo2 creative(String html) {
		AdInfo2 ad = new AdInfo2();
		ad.setHtml(html);
		ad.setUrl("http://localhost/ads/a1/index.html");
		ad.setWidth("320");
		return ad;
	}

	/** Job 1: an MRAID creative gets the values script, the local mraid.js, the viewport wrapper and its width. */
	@Test
	public void mraidCreativeGetsValuesScriptLocalMraidAndViewport() {
		// ixrilixWidth is replaced by the creative's width, so ixrilixWidthpx becomes 320px in the
		// built page.
		AdInfo2 ad = creative("<div style=\"width:ixrilixWidthpx\">ad</div><script src=\"mraid.js\"></script>");
		String html = AdUtil.buildAdHtml(activity, ad, info);

		assertTrue(html, html.startsWith("<html><head><meta name=\"viewport\""));
		assertTrue(html, html.contains("<div style=\"width:320px\">ad</div><script type='text/javascript'>_acSDK={};"));
		assertTrue(html, html.contains("_acSDK.lbs='lat=39.9&lng=116.3&dfn=5';"));
		assertTrue(html, html.contains("lbs:{lat:'39.9',lng:'116.3',dfn:'5',},adInfo:{mid:'m1',cid:'c1',"));
		assertFalse(html, html.contains("%s"));
		assertTrue(html, html.contains("</script><script src=\"file://" + mraidJs.getAbsolutePath()
				+ "\" type=\"text/javascript\"></script></body></html>"));
		// Building the MRAID page turns JavaScript on for the creative; the ixrilix.js path leaves
		// it off.
		assertTrue(ad.isJsEnabled());

		mraidJs.delete();
		// With mraid.js deleted, both builders return null for MRAID markup.
		assertNull(AdUtil.buildAdHtml(activity, creative("<script src='mraid.js'/>"), info));
		assertNull(AdUtil.buildHtml(activity, "<script src='mraid.js'/>", "http://localhost/a/", 320, info));
	}

	/** The ixrilix.js comment gets the values script and a base href from the creative's URL, once. */
	@Test
	public void ixrilixCreativeGetsValuesScriptAndBaseHref() {
		AdInfo2 ad = creative("<p>ad</p>" + IXRILIX_TAG);
		// resolveBaseHref appends the base tag; the page built from that result ends with the tag
		// exactly once.
		ad.setHtml(AdUtil.resolveBaseHref(activity, ad));
		assertTrue(ad.getHtml(), ad.getHtml().endsWith("<base href=\"http://localhost/ads/a1/\"/>"));
		String html = AdUtil.buildAdHtml(activity, ad, info);
		assertTrue(html, html.startsWith("<p>ad</p><script type='text/javascript'>_acSDK={};"));
		assertTrue(html, html.endsWith("</script><base href=\"http://localhost/ads/a1/\"/>"));
		assertFalse(ad.isJsEnabled());

		AdInfo2 based = creative("<base href=\"http://localhost/x/\"/>" + IXRILIX_TAG);
		// A creative that already has a base tag comes back unchanged, while an MRAID creative
		// without one gets the tag appended.
		assertEquals(based.getHtml(), AdUtil.resolveBaseHref(activity, based));
		AdInfo2 mraid = creative("<script src=\"mraid.js\"></script>");
		assertEquals("<script src=\"mraid.js\"></script><base href=\"http://localhost/ads/a1/\"/>",
				AdUtil.resolveBaseHref(activity, mraid));
	}

	/** buildHtml: a snippet gets the wrapper with the given width and base, or the values script and base. */
	@Test
	public void buildHtmlWrapsSnippetWithWidthAndBase() {
		String html = AdUtil.buildHtml(activity, "<script src=\"mraid.js\"></script>",
				"http://localhost/ads/a1/index.html", 300, info);
		// buildHtml writes the given width, 300, into the viewport and puts the base tag in the
		// head before the values script.
		assertTrue(html, html.startsWith("<html><head><meta name=\"viewport\" content=\"width=300,"));
		assertTrue(html, html.contains("<base href=\"http://localhost/ads/a1/\"/></head><body><script type='text/javascript'>_acSDK"));
		assertTrue(html, html.endsWith("mraid.js\" type=\"text/javascript\"></script></body></html>"));

		// The ixrilix.js snippet gets no wrapper: the values script comes first and the base tag
		// last.
		html = AdUtil.buildHtml(activity, IXRILIX_TAG, "http://localhost/ads/a1/index.html", 300, info);
		assertTrue(html, html.startsWith("<script type='text/javascript'>_acSDK={};"));
		assertTrue(html, html.endsWith("</script><base href=\"http://localhost/ads/a1/\"/>"));
	}

	/** Scaling recycles the source, unless the source is what comes back (scale 1 of an immutable image). */
	@Test
	public void scaleBitmapRecyclesOnlyAReplacedSource() {
		Bitmap src = Bitmap.createBitmap(new int[16], 4, 4, Bitmap.Config.ARGB_8888);
		assertFalse(AdUtil.scaleBitmap(src, 1f).isRecycled());
		// Half of 4 px is 2; since a new bitmap comes back, the old one is recycled.
		Bitmap half = AdUtil.scaleBitmap(src, 0.5f);
		assertEquals(2, half.getWidth());
		assertTrue(src.isRecycled());
	}
}
