/*
 * Sends near or far to the page for each proximity reading when proximity is enabled.
 */
package com.ixrilix.android.ads.views;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * 距离：小于传感器最大量程为 near，否则 far
 */
class ProximityListener implements SensorEventListener {

	final AdWebView webView;

	ProximityListener(AdWebView webView) {
		this.webView = webView;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Sensors that report only 0 or their range give near for 0 and far for exactly the range.
		String value = event.values[0] < event.sensor.getMaximumRange() ? "near" : "far";
		webView.loadUrlIfReady(webView.hasProximity, String.format(webView.proximityJsTemplate, value));
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
