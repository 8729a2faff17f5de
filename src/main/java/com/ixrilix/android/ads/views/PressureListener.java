/*
 * Stores the latest pressure reading on the web view and sends it to the page when pressure is
 * enabled.
 */
package com.ixrilix.android.ads.views;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.Locale;

/**
 * 气压（hPa）：atmpressure
 */
class PressureListener implements SensorEventListener {

	final AdWebView webView;

	PressureListener(AdWebView webView) {
		this.webView = webView;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		webView.pressure = event.values[0];
		// Locale.US keeps the decimal point a dot in the JavaScript text.
		webView.loadUrlIfReady(webView.hasPressure, String.format(Locale.US, webView.pressureJsTemplate, webView.pressure));
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
