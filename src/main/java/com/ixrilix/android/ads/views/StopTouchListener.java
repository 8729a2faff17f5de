package com.ixrilix.android.ads.views;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

/**
 * 停止
 */
class StopTouchListener implements View.OnTouchListener {

  final AdBrowserView browserView;

  StopTouchListener(AdBrowserView adBrowserView) {
    this.browserView = adBrowserView;
  }

  /**
   * Down highlights; the stop callback fires only while downloading is set. Up just clears the
   * highlight. Returns true to receive the up event.
   */
  public boolean onTouch(View view, MotionEvent event) {
    switch (event.getAction()) {
    case MotionEvent.ACTION_DOWN:
      browserView.stopButton.setBackgroundColor(browserView.defaultColor);

      if (browserView.downloading) {
        if (AdBrowserView.browserEventListener != null) {
          AdBrowserView.browserEventListener.onStopLoading(browserView,
              browserView.webView);
        }
      }
      break;

    case MotionEvent.ACTION_UP:
      browserView.stopButton.setBackgroundColor(Color.TRANSPARENT);
      break;
    }
    return true;
  }
}
