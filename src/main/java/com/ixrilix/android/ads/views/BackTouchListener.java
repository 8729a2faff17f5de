/*
 * Touch handler for the browser view's back button. Pressing highlights the button with the view's
 * default color and reports onBack to the static browser event listener. Releasing clears the
 * highlight and steps the web view back, but only when it has history.
 */
package com.ixrilix.android.ads.views;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

/**
 * 后退
 */
class BackTouchListener implements View.OnTouchListener {

  final AdBrowserView browserView;

  BackTouchListener(AdBrowserView adBrowserView) {
    this.browserView = adBrowserView;
  }

  public boolean onTouch(View view, MotionEvent event) {
    switch (event.getAction()) {
    // 按下
    case MotionEvent.ACTION_DOWN:
      browserView.backButton.setBackgroundColor(browserView.defaultColor);
      if (AdBrowserView.browserEventListener != null) {
        AdBrowserView.browserEventListener.onBack();
      }
      break;

    //松开
    case MotionEvent.ACTION_UP:
      browserView.backButton.setBackgroundColor(Color.TRANSPARENT);
      if (browserView.webView != null && browserView.webView.canGoBack()) {
        browserView.webView.goBack();
      }
      break;
    }

    // Returning true keeps the down event, so this listener also receives the matching up.
    return true;
  }
}
