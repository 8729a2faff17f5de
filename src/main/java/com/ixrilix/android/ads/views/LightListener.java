/*
 * Records each light reading and sends it to the page as a devicelight event when light is
 * enabled.
 */
package com.ixrilix.android.ads.views;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.Locale;

/**
 * 光线：devicelight 带亮度等级（dim 低于 50 lux，bright 高于 10000 lux，其余 normal）和 lux 值
 */
class LightListener implements SensorEventListener {

	final AdWebView webView;

	LightListener(AdWebView webView) {
		this.webView = webView;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float lux = event.values[0];
		webView.lightValues[0] = lux;
		// E.g. 30 lux is dim, 500 normal, 20000 bright; exactly 50 and exactly 10000 both count as
		// normal.
		String level = lux < 50 ? "dim" : lux > 10000 ? "bright" : "normal";
		webView.loadUrlIfReady(webView.hasLight, String.format(Locale.US, webView.lightJsTemplate, level, lux));
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
