/*
 * Shows a speech-recognition dialog, appends the text of every result batch to a shared buffer,
 * and when recognition ends without error passes the collected text to the caller's listener.
 */
package com.welnelio.elocal.util;

import android.content.Context;

import com.welnelio.elocal.R;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

import java.util.ArrayList;

public class VoiceRecognizer {

	/**
	 * Callback that receives the recognized text.
	 */
	public interface OnEndListener {
		void onEnd(String result);
	}

	private StringBuilder mSbResult;
	private Context mContext;
	private OnEndListener mOnEndListener;

	public VoiceRecognizer(Context context) {
		mSbResult = new StringBuilder();
		mContext = context;
	}

	public void start(OnEndListener onEndListener) {
		mOnEndListener = onEndListener;
		RecognizerDialog recDialog = new RecognizerDialog(mContext, "appid="
				+ mContext.getString(R.string.voice_app_id));

		recDialog.setEngine("sms", "asr_ptt=0", null);
		recDialog.setListener(new RecognizerDialogListener() {

			@Override
			public void onResults(ArrayList<RecognizerResult> result,
					boolean isLast) {

				for (int i = 0; i < result.size(); i++) {
					RecognizerResult rec = result.get(i);
					// Each batch is appended regardless of isLast, so the final string is the
					// concatenation of all batches in arrival order.
					mSbResult.append(rec.text);
				}
			}

			@Override
			public void onEnd(SpeechError error) {
				// If recognition ends with an error, the listener is not called at all.
				if (error == null) {
					if (mOnEndListener != null) {
						mOnEndListener.onEnd(mSbResult.toString());
					}
				}
			}
		});
		recDialog.show();
	}
}
