/*
 * Callback reporting a loaded creative, or entry into the default state.
 */
package com.ixrilix.android.ads.callback;

import com.ixrilix.android.ads.model.AdInfo2;

public interface AdLoadListener {

	void success(AdInfo2 adInfo);

	void onDefaultState();
}
