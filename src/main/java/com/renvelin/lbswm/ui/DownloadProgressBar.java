/*
 * Compound view that inflates a layout holding a label and a ProgressBar into this LinearLayout.
 * Both constructors run initView, so the two child views exist before any setter is called.
 */
package com.renvelin.lbswm.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnelio.elocal.R;

public class DownloadProgressBar extends LinearLayout {

    ProgressBar progressView;
    TextView titleView;

    Context context;

    /**
     * The setters use the views found here, so this must run before any of them, as both
     * constructors ensure.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.loong_download_progress_bar, this);
        titleView = (TextView) findViewById(R.id.download_progress_bar_txt);
        progressView = (ProgressBar) findViewById(R.id.download_progress_bar_progress);
    }

    /**
     * Set the progress of the bar
     */
    public void setProgress(int progress) {
        // The value is passed through unchanged; AppDetailsActivity sends a percentage.
        progressView.setProgress(progress);
    }
    
    public void setText(int strResourceId) {
        titleView.setText(strResourceId);
    }
    
    private void setTextColor(int textColor) {
        titleView.setTextColor(textColor);
    }

    private void setTextBackgroundColor(int textBackgroundColor) {
        titleView.setBackgroundColor(textBackgroundColor);
    }

    public DownloadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DownloadProgressBar(Context context) {
        super(context);
        initView(context);
    }

}
