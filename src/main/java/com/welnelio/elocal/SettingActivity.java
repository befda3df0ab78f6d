/*
 * Runs the settings screen, which has three controls: a slip switch for night navigation, a check
 * box for prompt dialogs, and a text view that clears the map tile cache after a confirmation
 * dialog. onCreate first sets the switch from application state, or from the "savegeopoint"
 * preferences if the application holds none, and only then attaches the listeners. Each listener
 * is a static nested class that holds the activity. SlipSwitchListener records the last choice in
 * nightMode, and onKeyDown reads it when Back is pressed to bring day mode back.
 */
package com.welnelio.elocal;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welnelio.elocal.ui.TitleView;
import com.veltebex.lingtumap.constants.Constant;
import com.veltebex.lthandmap.bussearch.SlipSwitch;
import com.veltebex.onlinenav.sc.ScModule;
import com.renvelin.market.ui.ShowDialogSetting;
import com.welnelio.elocal.util.ToastUtil;
import com.welnelio.elocal.view.DialogBuilder;

import java.io.File;

public class SettingActivity extends Activity {

	private TextView clearCacheView;
	/**
	 * Stays true until the application supplies a switch state in onCreate; once that happens, the
	 * saved preferences are not read.
	 */
	private boolean defaultSwitchState = true;
	CheckBox showDialogCheckBox;

	// 显示清除缓存的确认对话框
	final void showClearCacheDialog() {
		// The cancel button only dismisses the dialog; the confirm button deletes the cache files
		// and shows a toast.
		DialogBuilder.createBuilder(this).setTitle(R.string.main_activity_prompt)
				.setMessage(R.string.setting_activity_is_clear)
				.setNegativeButton(R.string.app_details_activity_cancel_btn,
						new ClearCacheCancelListener(this))
				.setPositiveButton(R.string.ui_utils_ok,
						new ClearCacheConfirmListener(this)).show();
	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, SettingActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lt_menu_setting);

		((TitleView) this.findViewById(R.id.title_bar))
				.setTitleText(getString(R.string.main_activity_menu_setting));

		this.clearCacheView = (TextView) findViewById(R.id.clearcash);

		SlipSwitch slipSwitch = (SlipSwitch) findViewById(R.id.slipswitch);
		slipSwitch.setSwitchImages(R.drawable.lt_nav_switchbg, R.drawable.lt_nav_switchbg, R.drawable.lt_nav_switchslip);

		String fourthStateText = ((VeltebexGlobalApplication) getApplication()).getFourthStateText();
		boolean navigationFlag = ((VeltebexGlobalApplication) getApplication()).isNavigationFlag();
		// An in-memory text on the application takes priority over the preferences, so a change
		// made earlier in this process is shown even if nothing was saved.
		if (fourthStateText != null) {
			slipSwitch.setSwitchState(navigationFlag);
			defaultSwitchState = false;
		}
		SharedPreferences preferences = this.getSharedPreferences("savegeopoint", Context.MODE_PRIVATE);
		String navMode = preferences.getString("NavModleFlag", null);
		boolean navFlag = preferences.getBoolean("NavFlag", true);
		// The listener always writes NavModleFlag and NavFlag together, so a null NavModleFlag
		// means the switch was never used and the screen shows it off; the NavFlag default of true
		// is then never used.
		if (defaultSwitchState) {
			if (navMode == null) {
				slipSwitch.setSwitchState(false);
			} else {
				slipSwitch.setSwitchState(navFlag);
			}
		}
		slipSwitch.setOnSwitchListener(new SlipSwitchListener(this));
		
		// 是否显示提示框
		showDialogCheckBox = (CheckBox) findViewById(R.id.setting_show_dialog_cb);
		if (ShowDialogSetting.isEnabled()) {
			showDialogCheckBox.setChecked(true);
		}
		showDialogCheckBox.setOnClickListener(new ShowDialogClickListener(this));
		showDialogCheckBox.setOnCheckedChangeListener(new ShowDialogCheckedListener(this));
		
		clearCacheView.setOnClickListener(new ClearCacheClickListener(this));
	}

	/**
	 * Holds 0 until the switch is used on this screen, then 1 after it is turned on and 2 after it
	 * is turned off.
	 */
	int nightMode;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back after turning the switch off restores day mode and resets the application state to
		// "isDay"/false, so the next onCreate shows the switch off. With 0 or 1 nothing changes,
		// and super still handles the key.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& this.nightMode != 1) {
			if (this.nightMode == 2) {
				ScModule.getSingleton().setToDayMode();
				((VeltebexGlobalApplication) getApplication()).setFourthStateText("isDay");
				((VeltebexGlobalApplication) getApplication()).setNavigationFlag(false);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	

	/**
	 * Night navigation on: saved, night mode now and the application follows the switch; off:
	 * saved, and day mode comes back when the screen is left (onKeyDown).
	 */
	static class SlipSwitchListener implements SlipSwitch.OnSwitchListener {
		private final SettingActivity activity;

		SlipSwitchListener(SettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSwitched(boolean isSwitchOn) {
			// commit writes synchronously, so the choice is stored before the mode changes.
			activity.getSharedPreferences("savegeopoint", Context.MODE_PRIVATE).edit().putString("NavModleFlag", isSwitchOn ? "night" : "day")
					.putBoolean("NavFlag", isSwitchOn).commit();
			if (isSwitchOn) {
				ScModule.getSingleton().setToNightMode();
				((VeltebexGlobalApplication) activity.getApplication()).setFourthStateText("isNight");
				((VeltebexGlobalApplication) activity.getApplication()).setNavigationFlag(true);
				// Value 1 makes onKeyDown leave night mode in place when the screen is left.
				activity.nightMode = 1;
			} else {
				// Turning the switch off does not change the mode here; the change waits for Back
				// in onKeyDown.
				activity.nightMode = 2;
			}
		}
	}

	/** A click on the check box only toggles it; ShowDialogCheckedListener keeps the choice. */
	static class ShowDialogClickListener implements View.OnClickListener {

		ShowDialogClickListener(SettingActivity activity) {
		}

		@Override
		public void onClick(View v) {
		}
	}

	/** Keeps whether the prompt dialogs are to be shown. */
	static class ShowDialogCheckedListener implements CompoundButton.OnCheckedChangeListener {

		ShowDialogCheckedListener(SettingActivity activity) {
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// This also fires for check box clicks, because a click toggles the checked state.
			ShowDialogSetting.setEnabled(isChecked);
		}
	}

	static class ClearCacheClickListener implements View.OnClickListener {
		private final SettingActivity activity;

		ClearCacheClickListener(SettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.showClearCacheDialog();
		}
	}

	static class ClearCacheCancelListener implements DialogInterface.OnClickListener {

		ClearCacheCancelListener(SettingActivity activity) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/** Deletes the map tiles kept on the SD card. */
	static class ClearCacheConfirmListener implements DialogInterface.OnClickListener {
		private final SettingActivity activity;

		ClearCacheConfirmListener(SettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// listFiles returns null when the directory is missing or cannot be listed; the loop
			// is then skipped and the toast still shows. Only direct entries of the cache
			// directory are deleted, and delete results are not checked.
			File[] tiles = new File(Constant.DEVICEPATH + "lingtumap/cache").listFiles();
			if (tiles != null) {
				for (File tile : tiles) {
					tile.delete();
				}
			}
			ToastUtil.show(activity, R.string.setting_activity_cache_cleared);
		}
	}
}
