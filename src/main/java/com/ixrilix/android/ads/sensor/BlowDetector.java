/*
 * Uses AdLoader's daemon Timer to sample every 100 ms. Start opens a mono, 16-bit, 8 kHz
 * AudioRecord before scheduling. Each run reads up to 800 samples, turns their mean power into
 * decibels and reports it when above the threshold. Stop cancels the timer and then releases the
 * recorder. Runs happen on the timer thread, so the listener is called there too.
 */
package com.ixrilix.android.ads.sensor;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.ixrilix.android.ads.core.AdLoader;
import com.ixrilix.android.ads.util.LogUtil;

/**
 * 吹气检测：启动后定时采样麦克风音量，超过阈值时通知监听者（需要RECORD_AUDIO权限）
 */
public class BlowDetector extends AdLoader {

	public interface OnBlowListener {
		/** @param level 音量（分贝） */
		void onBlow(String level);
	}

	/** 采样间隔（毫秒） */
	private static final long SAMPLE_DELAY = 100;
	/** 吹气的音量阈值（分贝，满幅约90） */
	private static final double BLOW_LEVEL = 75;
	private static final int SAMPLE_RATE = 8000;

	private final OnBlowListener listener;
	private AudioRecord recorder;
	private short[] buffer;

	public BlowDetector(OnBlowListener listener) {
		// The cast picks the Runnable constructor with no task; sampling happens in the overridden
		// run instead.
		super((Runnable) null);
		this.listener = listener;
		// Must be set before start, because AdLoader reads delay only when it schedules.
		delay = SAMPLE_DELAY;
	}

	@Override
	public synchronized void start() {
		if (recorder == null) {
			try {
				int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
				recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT, Math.max(size, SAMPLE_RATE / 10 * 2));
				buffer = new short[SAMPLE_RATE / 10];
				recorder.startRecording();
			} catch (Exception e) {
				LogUtil.addErrorLog("BlowDetector: microphone unavailable " + e.getMessage());
				// On failure, any partly made recorder is released and nothing is scheduled;
				// recorder stays null, so a later start tries again.
				freeRecorder();
				return;
			}
		}
		super.start();
	}

	@Override
	protected synchronized void run() {
		if (recorder == null) {
			return;
		}
		int read = recorder.read(buffer, 0, buffer.length);
		// read returns 0 or a negative error code when nothing was read.
		if (read <= 0) {
			return;
		}
		double sum = 0;
		for (int i = 0; i < read; i++) {
			sum += (double) buffer[i] * buffer[i];
		}
		// Ten times log10 of the mean square: a constant full-scale sample of 32767 gives about
		// 90.3, and 75 needs an RMS of about 5623; an all-zero buffer gives negative infinity and
		// is never reported.
		double level = 10 * Math.log10(sum / read);
		if (level > BLOW_LEVEL && listener != null) {
			// The int cast truncates: a level of 80.7 is reported as "80".
			listener.onBlow(String.valueOf((int) level));
		}
	}

	@Override
	public synchronized void stop() {
		super.stop();
		freeRecorder();
	}

	private void freeRecorder() {
		if (recorder != null) {
			try {
				// stop can throw when recording never started; the exception is ignored so release
				// still runs.
				recorder.stop();
			} catch (Exception e) {
			}
			recorder.release();
			recorder = null;
		}
	}
}
