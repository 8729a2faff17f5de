/*
 * Copies each reading into two arrays under magLock for orientation use, and sends its strength
 * and components to the page when magnetic is enabled.
 */
package com.ixrilix.android.ads.views;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.Locale;

/**
 * 地磁：记下供方向计算，并把场强（μT）与分量作为 devicemagneticfield 发给网页
 */
class MagneticFieldListener implements SensorEventListener {

	final AdWebView webView;

	MagneticFieldListener(AdWebView webView) {
		this.webView = webView;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] v = event.values;
		synchronized (webView.magLock) {
			System.arraycopy(v, 0, webView.magneticValues, 0, 3);
			System.arraycopy(v, 0, webView.geomagneticValues, 0, 3);
		}
		// Strength is the vector length, e.g. components 30, 40, 0 μT give 50.0; it is passed as a
		// string.
		String strength = String.valueOf((float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]));
		webView.loadUrlIfReady(webView.hasMagnetic, String.format(Locale.US, webView.magneticJsTemplate, strength, v[0], v[1], v[2]));
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
