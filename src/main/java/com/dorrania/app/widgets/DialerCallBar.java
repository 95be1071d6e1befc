package com.dorrania.app.widgets;

/**
 * The dialer's call bar. The screens only implement its listener.
 */
public class DialerCallBar {

	/** What the call bar's buttons ask of the screen that shows it. */
	public interface OnDialActionListener {
		void placeCall();

		void placeVideoCall();

		void deleteChar();

		void deleteAll();
	}
}
