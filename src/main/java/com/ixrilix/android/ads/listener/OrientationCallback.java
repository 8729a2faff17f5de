/*
 * Callback receiving a new orientation as an int.
 */
package com.ixrilix.android.ads.listener;

public interface OrientationCallback {

	void onOrientationChanged(int orientation);
}
