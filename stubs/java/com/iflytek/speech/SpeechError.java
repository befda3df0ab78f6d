// Stand-in for the iFlytek speech SDK's SpeechError, written for this project: the error handed to
// RecognizerDialogListener.onEnd when recognition does not happen.
package com.iflytek.speech;

public class SpeechError {

	private final String mDescription;

	public SpeechError(String description) {
		mDescription = description;
	}

	@Override
	public String toString() {
		return "SpeechError: " + mDescription;
	}
}
