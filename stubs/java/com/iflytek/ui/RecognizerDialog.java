// Stand-in for the iFlytek speech SDK's RecognizerDialog, written for this project: it keeps the app
// parameters and engine settings it is given. No recogniser is installed, so show() opens nothing and
// ends at once with a SpeechError and no results.
package com.iflytek.ui;

import android.content.Context;

import com.iflytek.speech.SpeechError;

public class RecognizerDialog {

	private final Context mContext;
	private final String mInitParams;
	private String mEngine;
	private String mEngineParams;
	private String mGrammar;
	private RecognizerDialogListener mListener;

	public RecognizerDialog(Context context, String initParams) {
		mContext = context;
		mInitParams = initParams;
	}

	public void setEngine(String engine, String params, String grammar) {
		mEngine = engine;
		mEngineParams = params;
		mGrammar = grammar;
	}

	public void setListener(RecognizerDialogListener listener) {
		mListener = listener;
	}

	public void show() {
		if (mListener != null) {
			mListener.onEnd(new SpeechError("speech recognition is not installed"));
		}
	}
}
