package com.welnelio.elocal;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

import com.welnelio.elocal.ui.TitleView;

public class Menu_about_new extends Activity {
	private Button checkUpdateButton;
	Button suggestButton;

	private void showNewVersion() {
		String newversion = getIntent().getStringExtra("newversion");
		// Without a "newversion" extra the button keeps its text and enabled state from the
		// layout. With one, it shows the prefix plus the version and is enabled.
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
		
		// Must run after checkUpdateButton is found, because showNewVersion writes to it.
		showNewVersion();

		checkUpdateButton.setOnClickListener(new CheckUpdateClickListener(this));

		suggestButton.setOnClickListener(new SuggestClickListener(this));
		
		findViewById(R.id.lt_menu_about_statement).setOnClickListener(new StatementClickListener(this));
	}

}
