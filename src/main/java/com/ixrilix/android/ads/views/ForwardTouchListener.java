/*
 * Touch handler for the browser view's forward button. Pressing highlights the button and reports
 * onForward to the static browser event listener. Releasing clears the highlight and moves the web
 * view forward, but only when forward history exists.
 */
package com.ixrilix.android.ads.views;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

/**
 * 前进
 */
class ForwardTouchListener implements View.OnTouchListener {

  final AdBrowserView browserView;

  ForwardTouchListener(AdBrowserView adBrowserView) {
    this.browserView = adBrowserView;
  }

  public boolean onTouch(View view, MotionEvent event) {
    switch (event.getAction()) {
    case MotionEvent.ACTION_DOWN:
      browserView.forwardButton.setBackgroundColor(browserView.defaultColor);
      if (AdBrowserView.browserEventListener != null) {
        AdBrowserView.browserEventListener.onForward();
      }
      break;

    case MotionEvent.ACTION_UP:
      browserView.forwardButton.setBackgroundColor(Color.TRANSPARENT);
      if (browserView.webView != null && browserView.webView.canGoForward()) {
        browserView.webView.goForward();
      }
      break;
    }
    // Returning true keeps the down event, so the up that navigates is delivered here.
    return true;
  }
}
