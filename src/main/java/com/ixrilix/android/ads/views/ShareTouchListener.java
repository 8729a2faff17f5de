package com.ixrilix.android.ads.views;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

/**
 * 分享
 */
class ShareTouchListener implements View.OnTouchListener {

  final AdBrowserView browserView;

  ShareTouchListener(AdBrowserView adBrowserView) {
    this.browserView = adBrowserView;
  }

  /**
   * Down highlights; the stop callback fires only once sharing is enabled. Up just clears the
   * highlight. Returns true to receive the up event.
   */
  public boolean onTouch(View view, MotionEvent event) {
    switch (event.getAction()) {
    case MotionEvent.ACTION_DOWN:
      browserView.shareButton.setBackgroundColor(browserView.defaultColor);

      // With sharing off, a touch only highlights the button.
      if (browserView.shareEnabled) {
        if (AdBrowserView.browserEventListener != null) {
          AdBrowserView.browserEventListener.onStopLoading(browserView,
              browserView.webView);
        }
      }
      break;

    case MotionEvent.ACTION_UP:
      // A cancelled gesture never reaches this case, so the down colour stays.
      browserView.shareButton.setBackgroundColor(Color.TRANSPARENT);
      break;
    }
    return true;
  }
}
