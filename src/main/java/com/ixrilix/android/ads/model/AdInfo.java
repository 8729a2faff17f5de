/*
 * Mutable bean of string-valued request fields with plain getters and setters. Every field starts
 * null, and no setter validates or converts anything.
 */
package com.ixrilix.android.ads.model;

/**
 * 广告请求及设备信息，送给广告网页
 */
public class AdInfo {

	/**
	 * Stored as text, so a numeric coordinate must be turned into a string before it is set.
	 */
	private String latitude;
	private String longitude;
	private String dfn;
	private String mpp;
	/**
	 * The example host sets only this field, leaving every other request field null.
	 */
	private String mid;
	private String cid;
	private String aid;
	private String guid;
	private String pad;

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getDfn() {
		return dfn;
	}

	public void setDfn(String dfn) {
		this.dfn = dfn;
	}

	public String getMpp() {
		return mpp;
	}

	public void setMpp(String mpp) {
		this.mpp = mpp;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getPad() {
		return pad;
	}

	public void setPad(String pad) {
		this.pad = pad;
	}
}
