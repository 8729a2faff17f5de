/*
 * Each linear acceleration event sends one devicemotion event, so this sensor sets the send rate
 * for the data of all three sensors.
 */
package com.ixrilix.android.ads.views;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.Locale;

/**
 * 线性加速度：与加速度计、陀螺仪的最新值一起作为 devicemotion 发给网页
 */
class LinearAccelListener implements SensorEventListener {

	final AdWebView webView;

	LinearAccelListener(AdWebView webView) {
		this.webView = webView;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] g;
		float[] r;
		// Copies are taken under each lock so the other listeners can keep updating while the text
		// is formatted, and no x, y, z triple is half-written.
		synchronized (webView.accelerometerLock) {
			g = webView.accelerometerValues.clone();
		}
		synchronized (webView.gyroscopeLock) {
			r = webView.gyroscopeValues.clone();
		}
		// Arguments go linear x, y, z, then accelerometer x, y, z, then rotation x, y, z.
		webView.loadUrlIfReady(true, String.format(Locale.US, webView.motionJsTemplate, event.values[0], event.values[1], event.values[2],
				g[0], g[1], g[2], r[0], r[1], r[2]));
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
