/*
 * Touch handler for the browser view's close button. Pressing highlights it and reports onRefresh
 * to the static browser event listener. Releasing clears the highlight and closes the browser.
 */
package com.ixrilix.android.ads.views;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

/**
 * 关闭
 */
class CloseTouchListener implements View.OnTouchListener {

  final AdBrowserView browserView;

  CloseTouchListener(AdBrowserView adBrowserView) {
    this.browserView = adBrowserView;
  }

  public boolean onTouch(View view, MotionEvent event) {
    switch (event.getAction()) {
    case MotionEvent.ACTION_DOWN:
      browserView.closeButton.setBackgroundColor(browserView.defaultColor);
      if (AdBrowserView.browserEventListener != null) {
        AdBrowserView.browserEventListener.onRefresh();
      }
      break;
    case MotionEvent.ACTION_UP:
      browserView.closeButton.setBackgroundColor(Color.TRANSPARENT);
      browserView.closeBrowser();
    }
    // Returning true keeps the down event, so the up that closes the browser is delivered here.
    return true;
  }
}
