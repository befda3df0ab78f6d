/*
 * An About screen whose buttons start a manual update check, open the suggestion screen and show
 * the statement in a dialog. When the intent carries a "newversion" extra, the update button's
 * label gains that version and the button is enabled. EmailTextView is a text view that falls back
 * to a send chooser when its own touch handling finds no activity to open.
 */
package com.welnelio.elocal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.welnelio.elocal.ui.TitleView;
import com.welnelio.elocal.util.CheckUpdate;
import com.welnelio.elocal.util.CommTools;
import com.welnelio.elocal.view.DialogBuilder;

public class Menu_about_new extends Activity {
	private Button checkUpdateButton;
	Button suggestButton;

	private void showNewVersion() {
		String newversion = getIntent().getStringExtra("newversion");
		// Without the extra the button keeps the text and enabled state from the layout; with it,
		// the version string is appended directly after the upgrade text with no separator.
		if (newversion != null) {

		  StringBuilder builder = new StringBuilder(getString(R.string.client_upgrade_button_text));
		   
		  builder.append(newversion);
		  
		  checkUpdateButton.setText(builder.toString());
		  checkUpdateButton.setEnabled(true);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lt_menu_about_new);
		
		TitleView titleBar = (TitleView) findViewById(R.id.title_bar);
		
		titleBar.setTitleText(getString(R.string.main_activity_menu_about));
		
		checkUpdateButton = (Button) findViewById(R.id.lt_menu_about_checkupdate);
		
		suggestButton = (Button) findViewById(R.id.lt_menu_about_suggest);
		
		// Must follow the lookup of checkUpdateButton, which showNewVersion changes.
		showNewVersion();

		checkUpdateButton.setOnClickListener(new CheckUpdateClickListener(this));

		suggestButton.setOnClickListener(new SuggestClickListener(this));
		
		findViewById(R.id.lt_menu_about_statement).setOnClickListener(new StatementClickListener(this));
	}

  public static class EmailTextView extends TextView
  {
    Context context;
  
    public EmailTextView(Context context, AttributeSet attrs)
    {
      super(context, attrs);
      this.context = context;
    }
 
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
      try{
      
      		return super.onTouchEvent(event);

      }catch(ActivityNotFoundException e){
          Intent it=new Intent();
          it.setAction(Intent.ACTION_SEND);
          it.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@service.example" });
          it.setType("*/*");
          this.context.startActivity(Intent.createChooser(it,context.getResources().getString(R.string.login_main_please_wait)));
  	return true;   
      }
    }
  }

	/** Checks for a new version as the main program's settings do. */
	static class CheckUpdateClickListener implements View.OnClickListener {
		private final Menu_about_new activity;

		CheckUpdateClickListener(Menu_about_new activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// A new CheckUpdate is built on every click and run in the UPDATE_MANUAL mode.
			new CheckUpdate(activity).startUpdate(CommTools.UPDATE_MANUAL);
		}
	}

	static class SuggestClickListener implements View.OnClickListener {
		private final Menu_about_new activity;

		SuggestClickListener(Menu_about_new activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Each click starts a new Menu_suggestion screen on top of this one.
			activity.startActivity(new Intent(activity, Menu_suggestion.class));
		}
	}

	/** Shows the statement. */
	static class StatementClickListener implements View.OnClickListener {
		private final Menu_about_new activity;

		StatementClickListener(Menu_about_new activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// OK has no listener attached; the title and message come from string resources.
			DialogBuilder.createBuilder(activity).setTitle(R.string.announcement).setMessage(R.string.statement)
					.setPositiveButton(R.string.ui_utils_ok, null).show();
		}
	}
}
