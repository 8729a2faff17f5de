/*
 * Stores each Celsius reading and sends it in three scales when temperature is enabled.
 */
package com.ixrilix.android.ads.views;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.Locale;

/**
 * 温度：传感器给摄氏度，网页得到华氏、摄氏、开氏
 */
class TemperatureListener implements SensorEventListener {

	final AdWebView webView;

	TemperatureListener(AdWebView webView) {
		this.webView = webView;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float c = event.values[0];
		webView.temperature = c;
		// E.g. 25 °C gives 77.0 °F, 25 °C and 298.15 K; Locale.US keeps dots as decimal points.
		webView.loadUrlIfReady(webView.hasTemperature, String.format(Locale.US, webView.temperatureJsTemplate, c * 9 / 5 + 32, c, c + 273.15));
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
