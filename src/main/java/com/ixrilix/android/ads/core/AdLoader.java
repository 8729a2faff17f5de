/*
 * Repeating scheduler on a daemon java.util.Timer. Start schedules run() after delay ms and then
 * every delay ms on the timer thread. Run calls the Runnable, or the listener when no Runnable was
 * given.
 */
package com.ixrilix.android.ads.core;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时器：延时delay毫秒后执行任务，之后每隔delay毫秒再执行，直到stop()；回调不在UI线程
 */
public class AdLoader {

	public static final long DELAY = 5000;

	protected long delay = DELAY;

	private Runnable task;
	private AdLoaderListener listener;
	private Timer timer;

	public AdLoader(Runnable task) {
		this.task = task;
	}

	public AdLoader(AdLoaderListener listener) {
		this.listener = listener;
	}

	public synchronized void start() {
		// A second start while scheduled is ignored; stop clears the timer, so start can schedule
		// again afterwards.
		if (timer != null) {
			return;
		}
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				AdLoader.this.run();
			}
		}, delay, delay);
	}

	protected void run() {
		if (task != null) {
			task.run();
		} else if (listener != null) {
			listener.onSchedule(this);
		}
	}

	public synchronized void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public void release() {
		stop();
	}
}
