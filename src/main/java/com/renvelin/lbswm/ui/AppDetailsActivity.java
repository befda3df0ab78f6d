/*
 * Shows one catalogue app's details and keeps its action buttons and download progress in step
 * with the app's local state. onCreate takes the id from saved state or the launch intent and
 * reads a state code with DialogUtils.getAppState. It sets the buttons and progress bar, registers
 * a download-status receiver and a content observer on the app's record, and sends either an
 * upgrade check (reply code 3) or an info request (reply code 4). handleMessage applies an upgrade
 * reply to the stored record and then always asks for info. An info reply fills the views and
 * reveals the content, or shows an error. onDestroy undoes the registrations.
 */
package com.renvelin.lbswm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.welnelio.elocal.R;
import com.welnelio.elocal.ui.TitleView;
import com.welnelio.elocal.view.DialogBuilder;
import com.renvelin.lbswm.api.ApiRequest;
import com.renvelin.lbswm.api.RequestSender;
import com.renvelin.lbswm.content.AppContent;

public class AppDetailsActivity extends BaseActivity implements ViewSwitcher.ViewFactory {
    /**
     * The same key is written by start() and by onSaveInstanceState, so onCreate can read the id
     * back from either source.
     */
    private static final String SAVED_INSTANCE_STATE_KEY = "app_id";

    /**
     * When set, always check for a new version before loading the details
     */
    private static boolean showDetailsDirectly = false;

    /**
     * Application id
     */
    int appId = -1;

    /**
     * Application new id
     */
    private int newAppId = -1;

    /**
     * Scroll view to the content of the page
     */
    View scrollView;
    /**
     * Application's logo view
     */
    ImageView logoView;
    /**
     * Name view
     */
    TextView nameView;
    /**
     * Rating view
     */
    RatingBar ratingBar;
    /**
     * Version view
     */
    TextView versionView;
    /**
     * Download count view
     */
    TextView downloadCountView;
    /**
     * Introduction to the application
     */
    TextView introView;
    /**
     * Show images of the application
     */
    Gallery gallery;
    /**
     * Images gallery's adapter
     */
    ScreenshotAdapter galleryAdapter;
    /**
     * Image switcher
     */
    ImageSwitcher imageSwitcher;
    /**
     * Comment button
     */
    Button commentButton;
    /**
     * Download button
     */
    Button downloadButton;
    /**
     * Upgrade button
     */
    Button upgradeButton;
    /**
     * Remove button
     */
    Button removeButton;
    
    /**
     * Visible only for states 1 and 4, set by updateProgressVisibility; updateProgress skips its
     * work while the bar is not shown unless the call is forced.
     */
    DownloadProgressBar progressBar;
    
    String appName;
    String version;
    String intro;
    String logoUrl;
    String downloadUrls;
    
    String typeKeyword;
    int typeLevel;
    
    /**
     * Cursor on the app record, observed to refresh the progress
     */
    Cursor cursor = null;
    /**
     * Created lazily by registerObserver and kept across unregister and register cycles; only the
     * cursor is closed and dropped on unregister.
     */
    ContentObserver contentObserver = null;
    
    /**
     * Keeps registration from happening twice and unregistration from running when nothing is
     * registered; it is flipped together with opening and closing the shared cursor.
     */
    boolean observerRegistered = false;
    
    /**
     * Local state code that selects button visibility, progress visibility, which progress columns
     * are read and which request onCreate sends first; an info reply with no download URLs sets it
     * to -1.
     */
    int appType;
    
    private BroadcastReceiver downloadReceiver;
    
    /**
     * Package name taken from the latest info reply (code 4).
     */
    String packageName;
    
    /**
     * Puts the id under the key onCreate falls back to when there is no saved instance state.
     */
    public static void start(Context context, int appId) {
        Intent intent = new Intent(context, AppDetailsActivity.class);
        intent.putExtra(SAVED_INSTANCE_STATE_KEY, appId);
        context.startActivity(intent);
    }
    
    /**
     * The cursor is shared with updateProgress, which may already have opened it; an existing
     * cursor is reused rather than queried again.
     */
    final void registerObserver() {
        if (!observerRegistered) {
            if (cursor == null) {
                cursor = AppContent.queryApp(this, appId);
            }
            if (contentObserver == null) {
                contentObserver = new ProgressObserver(this, new Handler());
            }
            cursor.registerContentObserver(contentObserver);
            observerRegistered = true;
        }
    }
    
    /**
     * Also closes and clears the shared cursor, so the next updateProgress or registerObserver
     * call opens a fresh query.
     */
    final void unregisterObserver() {
        if (observerRegistered) {
            if (cursor != null) {
                cursor.unregisterContentObserver(contentObserver);
                cursor.close();
                cursor = null;
            }
            observerRegistered = false;
        }
    }
    
    /**
     * The reply arrives through handler with code 4, which is the info branch of handleMessage;
     * the id may be appId or the upgraded newAppId.
     */
    private void requestAppInfo(int appId) {
        Bundle bundle = ApiRequest.buildAppInfoRequest(this, appId, "X64", "X128");
        RequestSender.send(this, handler, 4, bundle);
    }
    
    /**
     * An id of -1 does nothing. Otherwise the stored version is copied into the version field and
     * its view, any exception is printed and swallowed, and the finally block closes the local
     * cursor on every path.
     */
    final void updateVersionFromCursor(int id) {
        if (id != -1) {
            Cursor c = null;
            try {
                c = AppContent.queryApp(this, id);
                if (c != null && c.moveToFirst()) {
                    version = c.getString(c.getColumnIndex("version"));
                    versionView.setText(version);
                    int fileSize = c.getInt(c.getColumnIndex("size"));
                    
                    String newVersion = c.getString(c.getColumnIndex("n_version"));
                    if (newVersion != null && !"".equals(newVersion)) {
                        int newSize = c.getInt(c.getColumnIndex("n_size"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                    c = null;
                }
            }
        }
    }
    
    /**
     * Codes without a case leave the current visibility unchanged. For example, state 3 shows
     * upgrade and remove, and states 1 and 4 hide all three buttons while progress is shown
     * instead.
     */
    final void updateButtons(int appType) {
        switch (appType) {
        case -1:
        case 0:
            // Show download button only
            downloadButton.setVisibility(View.VISIBLE);
            upgradeButton.setVisibility(View.GONE);
            removeButton.setVisibility(View.GONE);
            break;
        case 1:
            // Don't show any button
            downloadButton.setVisibility(View.GONE);
            upgradeButton.setVisibility(View.GONE);
            removeButton.setVisibility(View.GONE);
            break;
        case 2:
            // Show delete button only
            downloadButton.setVisibility(View.GONE);
            upgradeButton.setVisibility(View.GONE);
            removeButton.setVisibility(View.VISIBLE);
            break;
        case 3:
            // Show upgrade and delete button
            downloadButton.setVisibility(View.GONE);
            upgradeButton.setVisibility(View.VISIBLE);
            removeButton.setVisibility(View.VISIBLE);
            break;
        case 4:
            // Don't show any button
            downloadButton.setVisibility(View.GONE);
            upgradeButton.setVisibility(View.GONE);
            removeButton.setVisibility(View.GONE);
            break;
        case 5:
        case 6:
            // Show download button only
            downloadButton.setVisibility(View.VISIBLE);
            upgradeButton.setVisibility(View.GONE);
            removeButton.setVisibility(View.GONE);
            break;
        default:
            break;
        }
    }
    
    /**
     * Only states 1 and 4 show the bar, and these are the states where updateButtons hides every
     * button.
     */
    final void updateProgressVisibility(int appType) {
        switch (appType) {
        case 1:
        case 4:
            progressBar.setVisibility(View.VISIBLE);
            break;
        default:
            progressBar.setVisibility(View.GONE);
            break;
        }
    }
    
    /**
     * Joins the URL bundle through DialogUtils; handleMessage treats a null result as having no
     * download URLs.
     */
    public static String parseUrls(Bundle b) {
        return DialogUtils.joinUrls(b);
    }
    
    /**
     * States 1 and 5 read the ds and size columns, 4 and 6 read n_ds and n_size, and any other
     * state leaves both at 0, which gives 0%. The cursor is reopened only if registerObserver or
     * unregisterObserver left it null.
     */
    private void updateProgress(boolean force) {
        if (force || progressBar.isShown()) {
            if (cursor == null) {
                cursor = AppContent.queryApp(this, appId);
            }
            if (cursor.moveToFirst()) {
                int progress = 0;
                int max = 0;
                switch (appType) {
                case 1:
                case 5:
                    progress = cursor.getInt(cursor.getColumnIndex("ds"));
                    max = cursor.getInt(cursor.getColumnIndex("size"));
                    break;
                case 4:
                case 6:
                    progress = cursor.getInt(cursor.getColumnIndex("n_ds"));
                    max = cursor.getInt(cursor.getColumnIndex("n_size"));
                    break;
                default:
                }
                // A zero total would divide by zero, so it is replaced by 1 MiB (1048576); with
                // progress 0 this gives 0%.
                max = max == 0 ? 1024 * 1024 : max;
                // The float cast keeps the fraction. For example, 262144 of 1048576 gives 25.0,
                // and the progress bar receives 25.
                float p = (float) progress / max * 100;
                progressBar.setProgress((int) p);
            }
        }
    }
    
    /**
     * Static entry point that lets other classes in this package trigger the private
     * updateProgress.
     */
    static void refreshProgress(AppDetailsActivity activity, boolean force) {
        activity.updateProgress(force);
    }
    
    /**
     * If the request builder returns null nothing is sent, so neither reply branch runs and no
     * info request follows.
     */
    private void requestNewAppInfo() {
        Bundle bundle = ApiRequest.buildUpgradeRequest(this, appId);
        if (bundle != null) {
            RequestSender.send(this, handler, 3, bundle);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.loong_app_details_activity);
        
        initLoading(false, true);

        TitleView titleView = (TitleView) findViewById(R.id.title_bar);
        titleView.setTitleText(getString(R.string.app_details_activity_title));

        // A saved id wins over the intent extra; if neither holds one, appId stays -1.
        if (savedInstanceState != null) {
            appId = savedInstanceState.getInt(SAVED_INSTANCE_STATE_KEY, -1);
        }
        if (appId == -1) {
            appId = getIntent().getIntExtra(SAVED_INSTANCE_STATE_KEY, -1);
        }
        
        scrollView = findViewById(R.id.app_details_scrollview);
        logoView = (ImageView) findViewById(R.id.app_details_logo);
        nameView = (TextView) findViewById(R.id.app_details_name);
        ratingBar = (RatingBar) findViewById(R.id.app_details_rating);
        ratingBar.setIsIndicator(true);
        versionView = (TextView) findViewById(R.id.app_details_version);
        downloadCountView = (TextView) findViewById(R.id.app_details_download);
        introView = (TextView) findViewById(R.id.app_details_intro);
        commentButton = (Button) findViewById(R.id.app_details_btn_comment);
        downloadButton = (Button) findViewById(R.id.app_details_btn_download);
        upgradeButton = (Button) findViewById(R.id.app_details_btn_upgrade);
        removeButton = (Button) findViewById(R.id.app_details_btn_remove);
        progressBar = (DownloadProgressBar) findViewById(R.id.app_details_download_progress);
        

        // The state is computed before the buttons, progress and request choice below, because all
        // of them depend on it.
        appType = DialogUtils.getAppState(this, appId);
        
        // Show or hide buttons
        updateButtons(appType);
        
        // Update progress bar visibility
        updateProgressVisibility(appType);
        
        // Force to update progress
        updateProgress(true);
        
        // Registered for the custom download-status action until onDestroy unregisters it; the
        // callback holds this activity.
        downloadReceiver = new DownloadStatusReceiver(new DetailsDownloadStatusCallback(this));
        IntentFilter intentFilter = new IntentFilter(
                "renvelin.intent.action.DOWNLOAD_STATUS");
        registerReceiver(downloadReceiver, intentFilter);
        
        commentButton.setOnClickListener(new CommentButtonListener(this));
        
        downloadButton.setOnClickListener(new DownloadButtonListener(this));
        
        upgradeButton.setOnClickListener(new UpgradeButtonListener(this));
        
        removeButton.setOnClickListener(new RemoveButtonListener(this));
        
        gallery = (Gallery) findViewById(R.id.app_details_gallery);
        galleryAdapter = new ScreenshotAdapter(this, gallery);
        gallery.setAdapter(galleryAdapter);
        gallery.setOnItemClickListener(new ScreenshotClickListener(this));
        
        imageSwitcher = (ImageSwitcher) findViewById(R.id.app_details_switcher);
        imageSwitcher.setFactory(this);
        
        // Runs after updateProgress(true), which may already have opened the cursor;
        // registerObserver then reuses that cursor.
        registerObserver();
        
        // States 0, 1 and 5 ask for info directly. Every other state checks for an upgrade first,
        // and the reply to that check then requests info.
        if (showDetailsDirectly) {
            requestNewAppInfo();
        } else {
            // Refresh details
            switch (appType) {
            case 0:
            case 1:
            case 5:
                requestAppInfo(appId);
                break;

            default:
                requestNewAppInfo();
                break;
            }
        }
        
        // The content stays hidden until an info reply calls setContentShown with true.
        setContentShown(scrollView, false, false);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here balances the registrations made in onCreate; the observer removal
        // also closes the shared cursor.
        unregisterReceiver(downloadReceiver);
        unregisterObserver();
        galleryAdapter.release();
        super.onDestroy();
    }

    @Override
    public void handleMessage(Message msg) {
        // Only entry "0" of the reply is used, and only when its old id equals appId. It records
        // the new id and metadata through AppContent.updateApp and then recomputes the state and
        // the controls.
        if (msg.what == 3) {
            Bundle b = ApiRequest.parseResponse(msg.getData());
            if (b != null) {
                Bundle info = b.getBundle("array_app_infos");
                if (info != null && info.size() >= 1) {
                    Bundle appInfo = info.getBundle(String.valueOf(0));
                    int oldId = appInfo.getInt("int_app_oldid", -1);
                    if (oldId != -1 && oldId == appId) {
                        newAppId = appInfo.getInt("int_app_newid", -1);
                        String newVersion = appInfo.getString("str_app_version");
                        String newSize = appInfo.getString("str_app_size");
                        if (newSize == null || newSize.equals("")) {
                            getString(R.string.app_details_activity_no_size);
                        }
                        
                        String name = appInfo.getString("str_app_name");
                        String intro = appInfo.getString("str_app_intro");
                        Bundle urls = appInfo.getBundle("array_app_urls");
                        String downloadUrls = DialogUtils.joinUrls(urls);
                        typeKeyword = appInfo.getString("str_app_type_keyword");
                        typeLevel = appInfo.getInt("int_app_type_level", 0);
                        AppContent.updateApp(this, appId, newAppId, downloadUrls, name, newVersion, intro, null, typeKeyword, typeLevel);
                        
                        appType = DialogUtils.getAppState(this, appId);
                        updateButtons(appType);
                        updateProgressVisibility(appType);
                    }
                }
            }
            // This runs even when the reply was null or did not match. Details are then requested
            // for newAppId if one was found, otherwise for appId.
            if (newAppId != -1) {
                // Query details of the new app
                requestAppInfo(newAppId);
            } else {
                requestAppInfo(appId);
            }
        } else if (msg.what == 4) {
            // A null parsed bundle means failure; the error code is read from the raw message
            // data, not from the parsed bundle.
            Bundle data = msg.getData();
            Bundle b = ApiRequest.parseResponse(data);
            if (b != null) {
                packageName = b.getString("str_app_package_name");
                logoUrl = b.getString("str_app_logo");
                // Load the logo as a 64x64 bitmap
                Bitmap bitmap = DialogUtils.loadBitmap(logoUrl, 64, 64);
                if (bitmap != null) {
                    BitmapDrawable drawable = new BitmapDrawable(bitmap);
                    // Set new logo's drawable
                    logoView.setImageDrawable(drawable);
                }
                
                appName = b.getString("str_app_name");
                nameView.setText(appName);
                
                float charge = b.getFloat("float_app_charge");
                if (charge == 0f) {
                    getString(R.string.app_details_activity_free);
                } else {
                    getString(R.string.app_details_activity_charge, Float.toString(charge));
                }
                String author = b.getString("str_app_author");
                if (author == null || author.equals("")) {
                    getString(R.string.app_details_activity_no_author);
                }
                
                ratingBar.setRating(b.getFloat("float_app_rating"));
                // Version and size
                int size = -1;
                // With an upgrade known, the reply describes the new app, but the version shown
                // comes from the stored record for appId.
                if (newAppId != -1) {
                    // A newer version exists: show the version of the stored app
                    Cursor cursor = AppContent.queryApp(this, appId);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            version = cursor.getString(cursor.getColumnIndex("version"));
                            size = cursor.getInt(cursor.getColumnIndex("size"));
                        }
                        cursor.close();
                    }
                    versionView.setText(version);
                } else {
                    version = b.getString("str_app_version");
                    versionView.setText(version);
                    String sizeText = b.getString("str_app_size");
                    if (sizeText == null || sizeText.equals("")) {
                        getString(R.string.app_details_activity_no_size);
                    }
                }
                downloadCountView.setText("" + b.getInt("int_app_download"));
                intro = b.getString("str_app_intro");
                introView.setText(intro);
                typeKeyword = b.getString("str_app_type_keyword");
                typeLevel = b.getInt("int_app_type_level", 0);
                Bundle urls = b.getBundle("array_app_urls");
                downloadUrls = parseUrls(urls);
                // No URLs marks the state as -1, which updateButtons handles like state 0.
                if (downloadUrls == null) {
                    appType = -1;
                }
                Bundle images = b.getBundle("array_image_urls");
                // Hands the screenshot URL bundle to the gallery adapter, which the gallery and
                // its click listener use.
                galleryAdapter.setImageUrls(images);
                
                // Reveals the details only after every view above has been filled.
                setContentShown(scrollView, true, false);
            } else {
                int errorType = ApiRequest.getErrorCode(data);
                
                // The error dialog is followed by the load-error view, so a failed reply never
                // reveals the content.
                DialogUtils.showErrorDialog(this, errorType, null);
                
                showLoadError(null);
            }
        }
    }

    /**
     * Factory for the ImageSwitcher: each child is a full-size view with a black background that
     * fits the image inside its bounds.
     */
    @Override
    public View makeView() {
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(0xFF000000);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        return imageView;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the id so a recreated activity reloads the same app before it looks at the intent.
        outState.putInt(SAVED_INSTANCE_STATE_KEY, appId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent ev) {
        // While the full-screen switcher is visible, Back hides it and restores the scroll view
        // instead of leaving the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && imageSwitcher.isShown()) {
            imageSwitcher.setVisibility(View.INVISIBLE);
            scrollView.setVisibility(View.VISIBLE);
            return true;
        }
        return super.onKeyDown(keyCode, ev);
    }
    
    /**
     * The positive button passes the given id to DeleteConfirmListener; the negative button's
     * listener also receives this activity.
     */
    final void confirmDelete(final int appId) {
        DialogBuilder.createBuilder(this).setTitle(
                R.string.main_activity_del_app_title).setMessage(
                        R.string.main_activity_del_app_msg)
                        .setPositiveButton(R.string.ui_utils_ok,
                                new DeleteConfirmListener(this, appId))
                        .setNegativeButton(R.string.ui_utils_cancel,
                                new DeleteCancelListener(this)).show();
    }

}
