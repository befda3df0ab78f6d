// Stand-in for the iFlytek speech SDK's RecognizerDialogListener, written for this project: the
// callbacks VoiceRecognizer implements.
package com.iflytek.ui;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

public interface RecognizerDialogListener {

	void onResults(ArrayList<RecognizerResult> results, boolean isLast);

	/** error is null when recognition finished normally. */
	void onEnd(SpeechError error);
}
