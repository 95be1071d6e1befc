package com.dorrania.app.utils;

import android.app.Activity;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.provider.Settings;

/**
 * Key tones of a dialing screen. While the screen is resumed it holds a tone generator, when the
 * phone's setting "dial pad touch tones" is on, and points the screen's volume keys at the tones'
 * stream (the call's stream during a call); pause() gives the generator back.
 */
public class DialingFeedback {

	private static final String THIS_FILE = "DialingFeedback";
	private static final int TONE_VOLUME = 80;

	private final Activity context;
	private final boolean inCall;
	private ToneGenerator toneGenerator;

	public DialingFeedback(Activity context, boolean inCall) {
		this.context = context;
		this.inCall = inCall;
	}

	public void resume() {
		int stream = inCall ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_DTMF;
		context.setVolumeControlStream(stream);
		boolean tonesOn = Settings.System.getInt(context.getContentResolver(),
				Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;
		if (tonesOn && toneGenerator == null) {
			try {
				toneGenerator = new ToneGenerator(stream, TONE_VOLUME);
			} catch (RuntimeException e) {
				Log.w(THIS_FILE, "No tone generator for the dial pad", e);
			}
		}
	}

	public void pause() {
		if (toneGenerator != null) {
			toneGenerator.release();
			toneGenerator = null;
		}
	}
}
