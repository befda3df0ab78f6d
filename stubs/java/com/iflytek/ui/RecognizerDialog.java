// Stand-in for the iFlytek speech SDK's RecognizerDialog, written for this project: it keeps the app
// parameters and engine settings it is given. No recogniser is installed, so show() opens a dialog in
// which the phrase is typed in place of speaking it: OK delivers it as one RecognizerResult and ends
// normally, cancel ends with a SpeechError.
package com.iflytek.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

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
		final EditText input = new EditText(mContext);
		input.setHint("请输入要说的话");
		DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mListener == null) {
					return;
				}
				if (which == DialogInterface.BUTTON_POSITIVE) {
					RecognizerResult result = new RecognizerResult();
					result.text = input.getText().toString();
					ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
					results.add(result);
					mListener.onResults(results, true);
					mListener.onEnd(null);
				} else {
					mListener.onEnd(new SpeechError("recognition cancelled"));
				}
			}
		};
		final AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle("语音识别").setView(input)
				.setPositiveButton("确定", answer).setNegativeButton("取消", answer).create();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface d) {
				answer.onClick(d, DialogInterface.BUTTON_NEGATIVE);
			}
		});
		dialog.show();
	}
}
