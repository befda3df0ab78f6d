package com.welnelio.elocal.util;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TimePicker;

/**
 * Input of the older forms' picker fields, which take no typing.
 */
public class InputHelper {
	private final Activity activity;

	public InputHelper(Activity activity) {
		this.activity = activity;
	}

	/** A touch on the field hides the soft keyboard; its value comes from a picker. */
	public void bindDateInput(EditText editText, final InputMethodManager imm) {
		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				return false;
			}
		});
	}

	/**
	 * As bindDateInput; a click picks the opening and then the closing time, written "09:00--18:00"
	 * (those two by default).
	 */
	public void bindTimeInput(final EditText editText, InputMethodManager imm) {
		bindDateInput(editText, imm);
		editText.setFocusable(false);
		editText.setInputType(0);
		editText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickTime(editText, 9, "");
			}
		});
	}

	private void pickTime(final EditText editText, int hour, final String opening) {
		new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				String time = String.format("%02d:%02d", hourOfDay, minute);
				if (opening.length() == 0) {
					pickTime(editText, 18, time);
				} else {
					editText.setText(opening + "--" + time);
				}
			}
		}, hour, 0, true).show();
	}
}
