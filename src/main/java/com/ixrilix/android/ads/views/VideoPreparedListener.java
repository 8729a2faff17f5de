/*
 * Starts playback when the dialog's player finishes preparing. It marks the dialog prepared, then
 * stops if the player was released, the user paused or the video reports no size. If a back
 * listener is set, it fires the start callbacks once. It then starts the player and seeks to the
 * saved position.
 */
package com.ixrilix.android.ads.views;

import android.media.MediaPlayer;

import com.ixrilix.android.ads.util.LogUtil;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

  final VideoDialog dialog;

  VideoPreparedListener(VideoDialog dialog) {
    this.dialog = dialog;
  }
  public void onPrepared(MediaPlayer player) {
    dialog.prepared = true;
    if (dialog.mediaPlayer == null || dialog.paused) {
      return;
    }
    int width = dialog.mediaPlayer.getVideoWidth();
    int height = dialog.mediaPlayer.getVideoHeight();
    if (height == 0 || width == 0) {
      return;
    }

    LogUtil.addLog("开始播放 mSeek = " + dialog.seekPosition);
    if (dialog.backListener != null && !dialog.startNotified) {
      dialog.backListener.onPlaybackStart();
      if (dialog.videoStateListener != null) {
        dialog.videoStateListener.onVideoStarted();
      }
      dialog.startNotified = true;
    }
    player.start();

    if (dialog.seekPosition > 0) {
      player.seekTo(dialog.seekPosition);
    }
  }
}
