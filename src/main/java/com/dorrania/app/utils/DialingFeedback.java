package com.dorrania.app.utils;

import android.app.Activity;
import android.media.AudioManager;

/**
 * Feedback of a dialing screen: while the screen is resumed its volume keys set the volume of the
 * dial tones (of the call during a call).
 */
public class DialingFeedback {

	private final Activity context;
	private final boolean inCall;

	public DialingFeedback(Activity context, boolean inCall) {
		this.context = context;
		this.inCall = inCall;
	}

	public void resume() {
		context.setVolumeControlStream(inCall ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_DTMF);
	}

	public void pause() {
		context.setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
	}
}
