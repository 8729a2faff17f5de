/*
 * Pausable countdown driven by a Handler. Start or resume fixes an absolute stop time on the
 * elapsed-realtime clock and posts a tick. Each tick reports the time left and reschedules itself,
 * and the tick at or past the stop time calls onFinish. Pause saves the remaining milliseconds and
 * removes pending ticks, so a later resume continues from there.
 */
package com.ixrilix.android.ads.core;

import android.os.Handler;
import android.os.SystemClock;

/**
 * 可暂停的倒计时，回调在创建它的线程上
 */
public abstract class AdCountDownTimer {

	private final long millisInFuture;
	private final long countDownInterval;
	/**
	 * new Handler() binds to the constructing thread's Looper, so the timer must be created on a
	 * thread that has one.
	 */
	private final Handler handler = new Handler();

	private long stopTime;
	private long millisLeft;
	private boolean running = false;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			long left = stopTime - SystemClock.elapsedRealtime();
			if (left <= 0) {
				running = false;
				millisLeft = 0;
				onFinish();
				return;
			}
			onTick(left);
			// Waiting min(left, interval) keeps the last tick from overshooting: with 250 ms left
			// and a 1000 ms interval, the next run lands at the stop time and finishes.
			handler.postDelayed(this, Math.min(left, countDownInterval));
		}
	};

	public AdCountDownTimer(long millisInFuture, long countDownInterval) {
		this.millisInFuture = millisInFuture;
		this.countDownInterval = countDownInterval;
		this.millisLeft = millisInFuture;
	}

	public synchronized AdCountDownTimer start() {
		millisLeft = millisInFuture;
		return resume();
	}

	public synchronized void cancel() {
		handler.removeCallbacks(tick);
		running = false;
	}

	public synchronized void pause() {
		if (running) {
			millisLeft = stopTime - SystemClock.elapsedRealtime();
			cancel();
		}
	}

	public synchronized AdCountDownTimer resume() {
		// While running, this returns without rescheduling, so calling start mid-countdown leaves
		// it unchanged; after finish, millisLeft is 0 and only start can run it again.
		if (!running && millisLeft > 0) {
			running = true;
			stopTime = SystemClock.elapsedRealtime() + millisLeft;
			handler.post(tick);
		}
		return this;
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();
}
