/*
 * Mutable creative description filled through setters: markup and base URL, the built content,
 * size and type as strings, click, tracking, extra and video data, and flags for transparency,
 * repeat and script support. Fields default to null or false, and nothing here checks that they
 * agree with each other.
 */
package com.ixrilix.android.ads.model;

/**
 * 广告创意
 */
public class AdInfo2 {

	/**
	 * The example host replaces this with the result of AdUtil.resolveBaseHref before building the
	 * content.
	 */
	private String html;
	private String url;
	/**
	 * Kept apart from html; in the example it holds the output of AdUtil.buildAdHtml, built from
	 * this object and a request.
	 */
	private String content;
	/**
	 * Width and height are strings, such as "640" and "100" in the example, and are not parsed
	 * here.
	 */
	private String width;
	private String height;
	private String trackData;
	private String extraData;
	/**
	 * A free-form type string, set to "ht5" in the example; no value is checked here.
	 */
	private String adType;
	private String clickUrl;
	private String videoUrl;
	private boolean transparent;
	private boolean repeat;
	/** 创意含mraid.js，网页脚本桥需打开 */
	private boolean mraid;

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getTrackData() {
		return trackData;
	}

	public void setTrackData(String trackData) {
		this.trackData = trackData;
	}

	public String getExtraData() {
		return extraData;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}

	public String getAdType() {
		return adType;
	}

	public void setAdType(String adType) {
		this.adType = adType;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public boolean isTransparent() {
		return transparent;
	}

	public void setTransparent(boolean transparent) {
		this.transparent = transparent;
	}

	public boolean isRepeat() {
		return repeat;
	}

	public void setRepeat(boolean repeat) {
		this.repeat = repeat;
	}

	/**
	 * Returns the mraid flag; it pairs with setMraid despite the different name.
	 */
	public boolean isJsEnabled() {
		return mraid;
	}

	public void setMraid(boolean mraid) {
		this.mraid = mraid;
	}
}
