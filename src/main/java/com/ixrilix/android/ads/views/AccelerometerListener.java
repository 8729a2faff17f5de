/*
 * Handles each accelerometer event by writing into arrays owned by AdWebView under its locks. The
 * new reading is copied in and combined with the latest geomagnetic values into a rotation matrix.
 * Outside the locks it formats an orientation script from that matrix and a motion script from
 * this reading plus a copy of the gyroscope values. Each script goes to loadUrlIfReady with a flag
 * saying whether to send it.
 */
package com.ixrilix.android.ads.views;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Locale;

/**
 * 加速度计：记下含重力加速度；与地磁值算出方向，作为 deviceorientation（角度）发给网页；
 * 没有线性加速度传感器时，自己发 devicemotion（无法去掉重力）
 */
class AccelerometerListener implements SensorEventListener {

	final AdWebView webView;

	AccelerometerListener(AdWebView webView) {
		this.webView = webView;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] v = event.values;
		float[] r;
		boolean hasRotation;
		synchronized (webView.accelerometerLock) {
			System.arraycopy(v, 0, webView.accelerometerValues, 0, 3);
			// The accelerometer lock is taken before the magnetic one; other code holding both
			// must use the same order to avoid deadlock.
			synchronized (webView.magLock) {
				// Returns false when the matrix cannot be computed, for example before any
				// geomagnetic reading, and then no orientation script is sent.
				hasRotation = SensorManager.getRotationMatrix(webView.rotation, null, webView.accelerometerValues, webView.geomagneticValues);
			}
		}
		synchronized (webView.gyroscopeLock) {
			// Cloning gives formatting a stable copy while gyroscope updates continue under their
			// own lock.
			r = webView.gyroscopeValues.clone();
		}
		if (hasRotation) {
			// getOrientation yields azimuth, pitch and roll in radians; they are passed in degrees
			// in the order pitch, roll, azimuth.
			float[] o = SensorManager.getOrientation(webView.rotation, new float[3]);
			webView.loadUrlIfReady(true, String.format(Locale.US, webView.orientationJsTemplate, Math.toDegrees(o[1]), Math.toDegrees(o[2]),
					Math.toDegrees(o[0])));
		}
		// Sent only when no linear acceleration sensor exists; the reading fills both acceleration
		// slots, followed by the gyroscope copy, and Locale.US keeps a dot as the decimal
		// separator.
		webView.loadUrlIfReady(webView.linearAccelSensor == null, String.format(Locale.US, webView.motionJsTemplate, v[0], v[1], v[2],
				v[0], v[1], v[2], r[0], r[1], r[2]));
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
