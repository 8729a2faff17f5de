/*
 * Ties each ad layout to the activity that is its context by registering application-wide
 * lifecycle callbacks. Resume and pause of that activity resume and pause the ad. Its destruction
 * stops refresh, destroys the ad and undoes both the registration and the callbacks. A static set
 * prevents registering one layout twice.
 */
package com.ixrilix.android.ads.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ixrilix.android.ads.views.AdWebLayout;

import java.util.HashSet;
import java.util.Set;

/**
 * 把广告布局绑到它所在Activity的生命周期：暂停、恢复、销毁
 */
public class AdViewHelper {

	private static final Set<AdWebLayout> registered = new HashSet<AdWebLayout>();

	public static void register(final AdWebLayout layout) {
		// 每次加载广告都会调用，同一布局只登记一次
		if (!registered.add(layout))
			return;
		// The layout's context must be an Activity; any other context makes this cast throw.
		final Activity activity = (Activity) layout.getContext();
		activity.getApplication().registerActivityLifecycleCallbacks(
				new Application.ActivityLifecycleCallbacks() {
					// These callbacks fire for every activity in the application, so each one
					// first checks identity with the captured activity.
					public void onActivityResumed(Activity a) {
						if (a == activity)
							layout.resumeAd();
					}

					public void onActivityPaused(Activity a) {
						if (a == activity)
							layout.pauseAd();
					}

					public void onActivityDestroyed(Activity a) {
						if (a != activity)
							return;
						layout.stopRefresh();
						layout.destroyAd();
						// Removing the layout lets a later register call bind it again.
						registered.remove(layout);
						// Unregistering drops the Application's reference to this callback object
						// and so to the captured layout and activity.
						a.getApplication().unregisterActivityLifecycleCallbacks(this);
					}

					public void onActivityCreated(Activity a, Bundle state) {
					}

					public void onActivityStarted(Activity a) {
					}

					public void onActivityStopped(Activity a) {
					}

					public void onActivitySaveInstanceState(Activity a, Bundle state) {
					}
				});
	}
}
