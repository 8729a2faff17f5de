/*
 * Toggles the browser view's toolbar on each click. Hiding removes the toolbar from the bottom
 * bar, moves the background onto the right toolbar and shows the open icon. Showing does the
 * reverse. Each case reports to the static browser event listener.
 */
package com.ixrilix.android.ads.views;

import android.graphics.Color;
import android.view.View;

/**
 * 展开或收起工具栏
 */
class HandleClickListener implements View.OnClickListener {

  final AdBrowserView browserView;

  HandleClickListener(AdBrowserView adBrowserView) {
    this.browserView = adBrowserView;
  }

  public void onClick(View view) {

    // toolbar 风格显示
    if (browserView.toolbarLayout.getParent() != null) {

      // 收起
      browserView.handleButton.setImageBitmap(browserView.handleOpenIcon);
      // toolbar移除
      browserView.bottomBar.removeView(browserView.toolbarLayout);
      // 背景透明
      browserView.bottomBar.setBackgroundColor(Color.TRANSPARENT);
      browserView.rightToolbar.setBackgroundDrawable(browserView.toolbarBackground);
      if (AdBrowserView.browserEventListener != null) {
        AdBrowserView.browserEventListener.onToolbarHidden();
      }

    } else {
      // 展开
      browserView.handleButton.setImageBitmap(browserView.handleCloseIcon);
      // toolbar显示
      browserView.bottomBar.addView(browserView.toolbarLayout);
      // 移除背景
      browserView.rightToolbar.setBackgroundColor(Color.TRANSPARENT);
      browserView.bottomBar.setBackgroundDrawable(browserView.toolbarBackground);

      if (AdBrowserView.browserEventListener != null) {
        AdBrowserView.browserEventListener.onToolbarShown();
      }
    }
  }
}
