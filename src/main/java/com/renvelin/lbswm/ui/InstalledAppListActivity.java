/*
 * Lists the installed apps read from AppContent through an InstalledAppAdapter, for the shortcut
 * id passed in the launch intent. The list's item listener and the action button's listener both
 * receive this activity. handleShortcutSelection binds a chosen position to the shortcut and
 * closes the screen.
 */
package com.renvelin.lbswm.ui;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelio.elocal.R;
import com.renvelin.lbswm.content.AppContent;

public class InstalledAppListActivity extends Activity {
    /**
     * Shortcut id, initialized from the intent
     */
    int shortcutId = -1;

    /**
     * Owned by this activity: it backs the adapter and is closed in onDestroy.
     */
    Cursor cursor;

    TextView emptyText;

    ListView listView;

    Button actionButton;

    InstalledAppAdapter adapter;

    /**
     * A negative position does nothing and keeps the activity open. Otherwise the activity
     * finishes even when no shortcut exists for shortcutId.
     */
    final void handleShortcutSelection(int position, int shortcutId,
            boolean finish) {
        if (position >= 0) {
            // A null lookup, such as for the default id -1, skips the bind but still finishes.
            Shortcut shortcut = ShortcutLoader.getInstance(this).getShortcut(shortcutId);
            if (shortcut != null) {
                shortcut.bind(this, position, finish, true, true);
            }
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.loong_installed_app_list_activity);
        
        // Falls back to -1 when the extra is missing.
        shortcutId = getIntent().getIntExtra("shortcut_id", -1);

        emptyText = (TextView) findViewById(R.id.installed_app_list_text);
        listView = (ListView) findViewById(R.id.installed_app_list);
        actionButton = (Button) findViewById(R.id.installed_app_list_btn);

        // Initialize cursor
        cursor = AppContent.queryInstalledApps(this, null);
        adapter = new InstalledAppAdapter(this, cursor);
        listView.setAdapter(adapter);

        // The empty message appears only for an open cursor with zero rows; a null cursor shows
        // neither rows nor the message.
        if (cursor != null && !cursor.isClosed() && cursor.getCount() == 0) {
            emptyText.setText(R.string.main_activity_no_app_can_set);
            emptyText.setVisibility(View.VISIBLE);
        }
        listView.setOnItemClickListener(new InstalledAppClickListener(this));
        actionButton.setOnClickListener(new InstalledAppButtonListener(this));
    }

    @Override
    protected void onDestroy() {
        // The cursor may be null if the query returned none, so the check avoids closing a missing
        // cursor.
        if (cursor != null) {
            cursor.close();
        }
        super.onDestroy();
    }
}
