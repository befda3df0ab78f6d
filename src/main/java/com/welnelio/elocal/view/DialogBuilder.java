/*
 * Builds platform alert dialogs, chiefly a disclaimer dialog. Cancelling the disclaimer or
 * pressing refuse calls CommTools.exitApp. Pressing agree may save the choice to shared
 * preferences and then always posts DISCLAIMER_AGREE to the handler passed in. Builders are
 * returned unshown, so callers must create or show them.
 */
package com.welnelio.elocal.view;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.welnelio.elocal.MainActivity;
import com.welnelio.elocal.R;
import com.welnelio.elocal.util.ClientSharedPreferences;
import com.welnelio.elocal.util.CommTools;

public class DialogBuilder {

	/**
	 * This field is static and replaced on every createStatementDialog call, so the agree button
	 * posts to the handler from the latest call, even for an earlier dialog.
	 */
	private static Handler mHandler;
	private static ClientSharedPreferences mClientSharedPreferences = ClientSharedPreferences.getInstance();

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static AlertDialog.Builder createBuilder(Context ctx) {
		return new AlertDialog.Builder(ctx);
	}

	public static AlertDialog createDialog(Context ctx) {
		return createBuilder(ctx).create();
	}
/**
 *系统免责声明对话框
 * @param context
 * @return
 */
	public static AlertDialog.Builder createStatementDialog(final Context context,final Handler handler) {
		// The context must be a MainActivity, because any other context throws ClassCastException
		// here.
		final MainActivity activity = (MainActivity) context;
		mHandler=handler;
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.system_disclaimer_dialog,
				(ViewGroup) activity.findViewById(R.id.lt_statement));
		final CheckBox checkBox=(CheckBox)layout.findViewById(R.id.promt_cb);
		// The box needs no click handling, because its state is read only when agree is pressed.
		checkBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		// Cancelling with the back key and pressing the refuse button both call CommTools.exitApp
		// on the activity, so the two behave alike.
		AlertDialog.Builder builder=DialogBuilder.createBuilder(context).setTitle(context.getResources().getString(R.string.announcement)).setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				 CommTools.exitApp(activity);
			}
		}).setView(layout)
				   .setNegativeButton(context.getResources().getString(R.string.main_activity_refuse), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CommTools.exitApp(activity);
			}
		})
				   .setPositiveButton(context.getResources().getString(R.string.main_activity_agree), new DialogInterface.OnClickListener() {
		
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Agreement is saved only when the box is checked; otherwise nothing is
					// written. DISCLAIMER_AGREE is sent either way.
					if(checkBox.isChecked())
					{
						mClientSharedPreferences.setIsDisclaimerBoolen(checkBox.isChecked());
					}
					
					mHandler.sendEmptyMessage(CommTools.DISCLAIMER_AGREE);
				}
		});	
		return builder;
	}
}
