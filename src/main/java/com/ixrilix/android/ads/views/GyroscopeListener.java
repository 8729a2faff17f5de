/*
 * Stores the latest gyroscope rates in the web view for LinearAccelListener to send; nothing goes
 * to the page from here.
 */
package com.ixrilix.android.ads.views;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * 陀螺仪：记下绕 x、y、z 轴的角速度（度/秒），作为 devicemotion 的 rotationRate
 */
class GyroscopeListener implements SensorEventListener {

	final AdWebView webView;

	GyroscopeListener(AdWebView webView) {
		this.webView = webView;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		synchronized (webView.gyroscopeLock) {
			for (int i = 0; i < 3; i++) {
				// The sensor gives radians per second; e.g. 1.0 rad/s becomes about 57.3 deg/s.
				webView.gyroscopeValues[i] = (float) Math.toDegrees(event.values[i]);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
