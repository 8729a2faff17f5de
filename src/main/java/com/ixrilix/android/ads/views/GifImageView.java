/*
 * Decodes a whole GIF into a Movie and redraws it every frame, picking the frame from elapsed
 * uptime modulo the duration and scaling it to fit, centered. Without a usable movie it draws as a
 * plain ImageView.
 */
package com.ixrilix.android.ads.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.widget.ImageView;

import com.ixrilix.android.ads.util.AdUtil;
import com.ixrilix.android.ads.util.LogUtil;

import java.io.InputStream;

/**
 * 播放GIF动画的ImageView（加载中动画）
 */
class GifImageView extends ImageView {

	private Movie movie;
	private long movieStart;

	GifImageView(Context context) {
		super(context);
		// Movie只能画在软件画布上
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	void setGifResource(int resId) {
		setGifAsset(getResources().openRawResource(resId));
	}

	/**读取并关闭流，流为空时不显示动画**/
	void setGifAsset(InputStream in) {
		movie = null;
		if (in != null) {
			try {
				byte[] data = AdUtil.readStreamToBytes(in);
				movie = Movie.decodeByteArray(data, 0, data.length);
			} catch (Exception e) {
				LogUtil.addErrorLog("GifImageView decode: " + e.getMessage());
			} finally {
				AdUtil.closeInputStream(in);
			}
		}
		// Resetting the start makes playback begin again from the first frame on the next draw.
		movieStart = 0;
		invalidate();
	}

	void release() {
		movie = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Movie m = movie;
		if (m == null || m.width() <= 0 || m.height() <= 0) {
			super.onDraw(canvas);
			return;
		}
		long now = SystemClock.uptimeMillis();
		// Zero means not started; the first draw records the start time.
		if (movieStart == 0) {
			movieStart = now;
		}
		int duration = m.duration();
		// E.g. a 1000 ms duration with 2500 ms elapsed gives frame time 500; a zero duration stays
		// on frame 0.
		m.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);
		// FIT_CENTER
		float scale = Math.min(getWidth() / (float) m.width(), getHeight() / (float) m.height());
		canvas.save();
		canvas.translate((getWidth() - m.width() * scale) / 2, (getHeight() - m.height() * scale) / 2);
		canvas.scale(scale, scale);
		m.draw(canvas, 0, 0);
		canvas.restore();
		// Invalidating from onDraw keeps the animation running for as long as the view is drawn.
		invalidate();
	}
}
