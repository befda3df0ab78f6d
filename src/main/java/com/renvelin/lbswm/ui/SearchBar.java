/*
 * Search bar whose text field suggests earlier searches from the SearchHistory provider.
 * Submitting trims the text, stores it once in the history, hides the keyboard and passes it to
 * the OnSearchListener. The history cursor is opened in the constructor, newest entry first, and
 * stays open until the owner calls closeCursor. The static helpers let the listener classes in
 * this package reach the private submit and clear-history steps.
 */
package com.renvelin.lbswm.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welnelio.elocal.R;
import com.welnelio.elocal.view.DialogBuilder;
import com.renvelin.lbswm.content.SearchHistory;

public class SearchBar extends LinearLayout {
    Context context;

    ImageView cleanButton;

    MyAutoCompleteTextView searchText;
    private ImageView searchButton;
    
    OnSearchListener listener;
    
    Cursor historyCursor;
    
    private ImageButton backButton;

    /**
     * Blank or whitespace-only text does nothing: no history is saved, the keyboard stays and no
     * callback fires. For example, "  maps " is submitted as "maps".
     */
    private void submitSearch(View resignFocusTarget) {
        String keywords = searchText.getText().toString().trim();
        if (keywords != null && !keywords.equals("")) {
            saveHistory(keywords);

            InputMethodManager manager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden through the window token of the view passed in, which is the
            // view that triggered the search.
            manager.hideSoftInputFromWindow(resignFocusTarget.getWindowToken(),
                    0);
            
            if (listener != null) {
                listener.onSearch(keywords);
            }
        }
    }

    /**
     * Static bridge so the listeners in this package can reach the private submit.
     */
    static void submitSearchFrom(SearchBar bar, View view) {
        bar.submitSearch(view);
    }

    /**
     * Duplicates are avoided with an exact-equality query on the history column; a keyword is
     * inserted only when no row matches.
     */
    private void saveHistory(String keyword) {
        if (keyword == null || keyword.equals("")) {
            return;
        }
    
        Cursor cursor = context.getContentResolver().query(
                SearchHistory.CONTENT_URI,
                null,
                "history = ?",
                new String[] { keyword },
                null);
        // A null query result skips the duplicate check and still inserts the keyword.
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // Exists, no need to add
                cursor.close();
                return;
            }
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("history", keyword);
        context.getContentResolver().insert(SearchHistory.CONTENT_URI, values);
    }
    
    /**
     * Only shows the confirmation; clearing is done by ClearHistoryConfirmListener when the user
     * accepts.
     */
    private void confirmClearHistory() {
        DialogBuilder.createBuilder(context).setTitle(
                R.string.search_bar_clean_history_title).setMessage(
                        R.string.search_bar_clean_history_msg).setPositiveButton(
                                R.string.ui_utils_ok, new ClearHistoryConfirmListener(this))
                                .setNegativeButton(R.string.ui_utils_cancel,
                                        new ClearHistoryCancelListener(this)).show();
    }

    static void showClearHistoryDialog(SearchBar bar) {
        bar.confirmClearHistory();
    }
    
    /**
     * Null attributes mean this bar is built in code, not from XML; listener may be null, and then
     * submissions only save the history.
     */
    public SearchBar(Context context, OnSearchListener listener) {
        super(context, null);
        this.context = context;
        this.listener = listener;

        LayoutInflater.from(context).inflate(R.layout.loong_app_man_search_bar, this);
        
        backButton = (ImageButton) findViewById(R.id.go_back_image);

        searchText = (MyAutoCompleteTextView) findViewById(R.id.search_bar_text);
        searchButton = (ImageView) findViewById(R.id.search_bar_search_btn);
        cleanButton = (ImageView) findViewById(R.id.search_bar_clean_btn);
        
        // Load history
        historyCursor = this.context.getContentResolver().query(SearchHistory.CONTENT_URI, null,
                null, null,
                "_id DESC");
        
        // Adapter
        HistoryAdapter adapter = new HistoryAdapter(this.context, historyCursor,
                SearchHistory.CONTENT_URI, "history");
        // The adapter reads the history column from the cursor sorted by descending _id, so the
        // most recently inserted keywords are listed first.
        searchText.setAdapter(adapter);

        searchText.setOnTouchListener(new SearchTextTouchListener(this));

        searchText.setOnItemClickListener(new HistoryItemClickListener(this));

        searchText.setOnFocusChangeListener(new SearchTextFocusListener(this));

        searchText.setOnEditorActionListener(new SearchEditorActionListener(this));

        searchText.setOnKeyListener(new SearchKeyListener(this));

        searchButton.setOnClickListener(new SearchButtonListener(this));
        
        cleanButton.setOnClickListener(new CleanButtonListener(this));
        
        backButton.setOnClickListener(new BackButtonListener(this));
    }
    
    /**
     * The bar never closes the cursor itself, so the owner must call this; repeated calls are
     * harmless because of the isClosed check.
     */
    public void closeCursor() {
        if (historyCursor != null && !historyCursor.isClosed()) {
            historyCursor.close();
        }
    }

    /**
     * AutoCompleteTextView that filters even when the text is empty
     */
    public static class MyAutoCompleteTextView extends AutoCompleteTextView {

        /**
         * Returning true lets filtering run with zero typed characters, so the full history can
         * drop down on an empty field.
         */
        @Override
        public boolean enoughToFilter() {
            return true;
        }

        public MyAutoCompleteTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
