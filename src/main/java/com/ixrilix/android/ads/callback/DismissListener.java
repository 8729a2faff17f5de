/*
 * One-method callback that signals a dismissal.
 */
package com.ixrilix.android.ads.callback;

public interface DismissListener {

	void onDismiss();
}
