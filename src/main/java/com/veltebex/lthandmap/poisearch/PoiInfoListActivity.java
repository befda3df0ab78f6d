/*
 * Shows a page of POI search results that the application object already holds, titles it with the
 * hit count and search words, and pages in more results as the user scrolls to the end. onCreate
 * takes the list, paged result and page count from the application, reads the search type and
 * words from the launching intent, and binds them to a ListView whose adapter measures rows
 * against a destination or origin point. Tapping a row opens SearchResultActivity with that POI's
 * fields. Its result is passed straight back to this activity's caller, repackaged with the search
 * parameters, or ignored. Extra pages come from LoadMorePoiTask, and title and loading updates are
 * posted as messages to PoiResultHandler.
 */
package com.veltebex.lthandmap.poisearch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.elocal.VeltebexGlobalApplication;
import com.welnelio.elocal.PoiTextUtil;
import com.welnelio.elocal.R;
import com.welnelio.elocal.ui.LoadingDialog;
import com.veltebex.lingtumap.constants.Constant;
import com.veltebex.lthandmap.util.GeoCityHelper;
import com.veltebex.mapapi.GeoPoint;
import com.veltebex.mapapi.PoiItem;
import com.veltebex.mapapi.PoiPagedResult;
import com.renvelin.ads.csdata.AdsLogger;
import com.renvelin.lbswm.config.LbsConfig;

import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class PoiInfoListActivity extends Activity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    PoiListAdapter adapter;
    PoiResultHandler resultHandler;
    /**
     * Raw list of PoiItem entries shared with the application object; onItemClick uses the click
     * position directly as an index here, so list and adapter positions must match.
     */
    List poiItems;
    private String cityOrPoi;
    private ImageButton viewMapButton;
    private String searchTitle;
    private int searchType;
    private String searchWord;
    TextView titleView;
    ListView listView;
    View footerView;
    LoadingDialog progressDialog = null;
    /**
     * Position of the last tapped row; openPoiDetail reads every field from this entry, so it must
     * be set before that call.
     */
    private int selectedIndex = 0;
    PoiPagedResult pagedResult = null;
    /**
     * Page count from the application; a value of 0 or 1 turns off paging in onScrollStateChanged,
     * which needs more than one page.
     */
    int totalPages = 0;
    String lbsKeyA = LbsConfig.primaryKey;
    String lbsKeyB = LbsConfig.secondaryKey;
    /**
     * Not set within this class; while it is true, onScrollStateChanged starts no new load.
     */
    boolean loadingFlag = false;
    /**
     * Set by onScroll when the last row is visible and cleared after each load attempt, so each
     * further page needs a fresh scroll to the end.
     */
    private boolean scrolledToEnd = false;
    /**
     * The what codes for messages posted to resultHandler.
     */
    int MSG_SET_TITLE = 1;
    int MSG_LOAD_MORE = 2;
    int MSG_SHOW_NO_RESULT = 3;
    int MSG_HIDE_LOADING = 4;

    /**
     * Must run before readIntentExtras, because the title message sent from there counts the items
     * in poiItems.
     */
    private void loadPoiData() {
        this.poiItems = ((VeltebexGlobalApplication) getApplication()).getDataList();
        this.pagedResult = ((VeltebexGlobalApplication) getApplication()).getPagedResult();
        this.totalPages = ((VeltebexGlobalApplication) getApplication()).getPoiPageCount();
    }

    /**
     * Copies the selected POI's fields into extras for SearchResultActivity, with coordinates as
     * E5 integers, and waits for its reply in onActivityResult; the distance is the text the row
     * already showed, not a recomputed value.
     */
    private void openPoiDetail(String distance) {
        Intent detailIntent = new Intent();
        detailIntent.setClass(this, SearchResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("name", PoiTextUtil.formatTitle(((PoiItem) this.poiItems.get(this.selectedIndex)).getTitle()));
        bundle.putString("address", ((PoiItem) this.poiItems.get(this.selectedIndex)).getSnippet());
        bundle.putString("type", ((PoiItem) this.poiItems.get(this.selectedIndex)).getTypeDes());
        bundle.putString("distance", distance);
        bundle.putString("tel", ((PoiItem) this.poiItems.get(this.selectedIndex)).getTel());
        bundle.putString("id", ((PoiItem) this.poiItems.get(this.selectedIndex)).getPoiId());
        bundle.putInt("lat", ((PoiItem) this.poiItems.get(this.selectedIndex)).getPoint().getLatitudeE5());
        bundle.putInt("lng", ((PoiItem) this.poiItems.get(this.selectedIndex)).getPoint().getLongitudeE5());
        String cityName = GeoCityHelper.getCityName(this, ((PoiItem) this.poiItems.get(this.selectedIndex)).getPoint(), false);
        // When GeoCityHelper finds no city for the point, the country-level string is used
        // instead, so the detail screen always gets a non-null city.
        if (cityName == null) {
            cityName = getString(R.string.main_activity_china);
        }
        bundle.putString("city", cityName);
        detailIntent.putExtras(bundle);
        startActivityForResult(detailIntent, Constant.iSearchResultActivityRequest);
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        this.searchType = extras.getInt("searchType");
        this.searchWord = extras.getString("searchWord");
        // Search type 1 reads the city extra and any other type reads the poi extra; either
        // becomes a title prefix, e.g. city "Beijing" and word "hotel" give "Beijing-hotel", while
        // a missing extra leaves just "hotel".
        if (this.searchType == 1) {
            this.cityOrPoi = extras.getString("city");
            this.searchTitle = String.valueOf(this.cityOrPoi == null ? "" : this.cityOrPoi + "-") + this.searchWord;
        } else {
            this.cityOrPoi = extras.getString("poi");
            this.searchTitle = String.valueOf(this.cityOrPoi == null ? "" : this.cityOrPoi + "-") + this.searchWord;
        }
        sendTitleMessage();
    }

    private LoadingDialog createProgressDialog() {
        LoadingDialog dialog = new LoadingDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setIndeterminate(false);
        dialog.setCancelable(true);
        dialog.setMessage(getString(R.string.search_more_loading));
        return dialog;
    }

    private PoiListAdapter createAdapter() {
        GeoPoint point = null;
        // Current page 0 measures rows from the destination point and 1 from the origin point; any
        // other value gives the adapter a null point.
        switch (((VeltebexGlobalApplication) getApplication()).getCurrentPage()) {
            case 0:
                point = ((VeltebexGlobalApplication) getApplication()).getDestPoint();
                break;
            case 1:
                point = ((VeltebexGlobalApplication) getApplication()).getOriginPoint();
                break;
        }
        return new PoiListAdapter(this, this.poiItems, point);
    }

    /**
     * Returns the search word under "searchkey" with the list result code and closes.
     */
    final void finishWithKey() {
        Intent data = new Intent();
        data.putExtra("searchkey", this.searchWord);
        setResult(Constant.iPoiInfoListActivityResult, data);
        finish();
    }

    /**
     * Builds the title from the total-count label, the item count, "):" and the search title, e.g.
     * 20 items give label + "20):Beijing-hotel". It is posted to resultHandler rather than set on
     * the view here, so the handler must already exist; nothing is sent while poiItems is null.
     */
    final void sendTitleMessage() {
        StringBuffer titleBuffer = new StringBuffer();
        if (this.poiItems != null) {
            titleBuffer.append(getString(R.string.search_total_num)).append(this.poiItems.size()).append("):");
            titleBuffer.append(this.searchTitle);
            Message titleMessage = new Message();
            titleMessage.what = this.MSG_SET_TITLE;
            Bundle data = new Bundle();
            data.putString("title", titleBuffer.toString());
            titleMessage.setData(data);
            this.resultHandler.sendMessage(titleMessage);
        }
    }

    @Override // android.app.Activity
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case Constant.iSearchResultActivityRequest:
                // An Around result from the detail screen is handed on unchanged, so the
                // around-search intent it carries reaches this activity's caller.
                if (resultCode == Constant.iSearchResultActivityResultAround) {
                    setResult(resultCode, data);
                    finish();
                    return;
                }
                // 206 is the code SearchResultActivity sets on back, and then the list stays open.
                // Any other code finishes with the search word, type and city or poi, so the
                // caller receives the same search parameters.
                if (resultCode != 206) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("searchKey", this.searchWord);
                    bundle.putInt("searchtype", this.searchType);
                    if (this.searchType == 1) {
                        bundle.putString("city", this.cityOrPoi);
                    } else {
                        bundle.putString("poi", this.cityOrPoi);
                    }
                    intent.putExtras(bundle);
                    setResult(resultCode, intent);
                    finish();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override // android.app.Activity
    public void onBackPressed() {
        // Back reports the INFOLIST result code with no data intent.
        setResult(Constant.INFOLIST);
        finish();
    }

    @Override // android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lt_poilistmain);
        // Created before loadPoiData and readIntentExtras because readIntentExtras posts the title
        // message through this handler.
        this.resultHandler = new PoiResultHandler(this);
        loadPoiData();
        readIntentExtras();
        this.titleView = (TextView) findViewById(R.id.poilisttitle);
        this.listView = (ListView) findViewById(R.id.infolist);
        // Built from poiItems, so loadPoiData must have run first.
        this.adapter = createAdapter();
        this.listView.setAdapter(this.adapter);
        this.listView.setOnScrollListener(this);
        this.listView.setOnItemClickListener(this);
        this.viewMapButton = (ImageButton) findViewById(R.id.poiviewmap);
        this.viewMapButton.setOnClickListener(new MapButtonClickListener(this));
        this.footerView = getLayoutInflater().inflate(R.layout.lt_poibottom, null);
        this.progressDialog = createProgressDialog();
    }

    @Override // android.app.Activity
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog's window from outliving the activity; the field is
        // cleared only when the dialog was showing.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
        System.gc();
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView parent, View itemView, int position, long id) {
        this.selectedIndex = position;
        // Reading the distance from the tapped row's view makes the detail screen show exactly the
        // string the list showed.
        TextView tv = (TextView) itemView.findViewById(R.id.infolist_distance);
        String distance = tv.getText().toString();
        ((VeltebexGlobalApplication) getApplication()).setCurrentIndex(position);
        openPoiDetail(distance);
    }

    @Override // android.widget.AbsListView.OnScrollListener
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Marks the end as reached when the last visible row is the last row; an empty list, with
        // a total of 0, never counts.
        if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
            this.scrolledToEnd = true;
        }
    }

    @Override // android.widget.AbsListView.OnScrollListener
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int lastItem = view.getLastVisiblePosition();
        int count = view.getAdapter().getCount();
        // More pages are available: fetch the next one once the list end was reached
        if (this.totalPages > 1 && this.totalPages > ((VeltebexGlobalApplication) getApplication()).getPoiPage()) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService("connectivity");
            NetworkInfo network = cm.getActiveNetworkInfo();
            // With no active network a toast is shown, no load starts, and scrolledToEnd stays
            // set.
            if (network == null) {
                Toast.makeText(this, getString(R.string.search_more_network_faild), 0).show();
            } else if (!this.loadingFlag && this.scrolledToEnd) {
                // A current page of exactly 100 is treated as having no more results to fetch.
                if (((VeltebexGlobalApplication) getApplication()).getPoiPage() == 100) {
                    Toast.makeText(this, getString(R.string.search_more_no_result), 0).show();
                } else {
                    try {
                        // AsyncTask.execute can throw RejectedExecutionException when its executor
                        // refuses the task; that is only logged, and scrolledToEnd is still
                        // cleared below.
                        new LoadMorePoiTask(this).execute(new String[]{""});
                        // The load-more message is posted only while a dialog exists; onDestroy
                        // nulls the dialog.
                        if (this.progressDialog != null) {
                            this.resultHandler.sendEmptyMessage(this.MSG_LOAD_MORE);
                        }
                    } catch (RejectedExecutionException e) {
                        AdsLogger.e("mythread", "localRejectedExecutionException");
                    }
                }
                this.scrolledToEnd = false;
            }
        } else if (this.totalPages > 1 && this.totalPages < 100 && lastItem == count - 1 && scrollState == 0) {
            this.resultHandler.sendEmptyMessage(this.MSG_HIDE_LOADING);
            Toast.makeText(this, getString(R.string.search_more_no_result), 0).show();
        }
    }
}
