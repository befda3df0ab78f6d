// Stand-in for the iFlytek speech SDK's RecognizerResult, written for this project: one piece of
// recognised text: the phrase typed into the stand-in dialog.
package com.iflytek.speech;

public class RecognizerResult {

	public String text;
}
