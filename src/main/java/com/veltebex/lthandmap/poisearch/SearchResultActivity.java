/*
 * Shows one POI's details (name, type, address, distance and phone) from the extras it was started
 * with, and hands the user's next step back to the caller as a result code. onCreate reads the
 * extras into fields, binds the views, then builds an ads list requested by POI name and city.
 * Buttons favorite or unfavorite the POI through FavoriteDao, dial, share as plain text, start an
 * around search in MainSearchActivity, or finish with a map, route or back result. An around
 * search that returns a keyword is repackaged and passed up as the Around result, which
 * PoiInfoListActivity forwards to its own caller.
 */
package com.veltebex.lthandmap.poisearch;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.elocal.VeltebexGlobalApplication;
import com.welnelio.elocal.R;
import com.welnelio.elocal.ReturnFlags;
import com.welnelio.elocal.WidgetFlags;
import com.veltebex.lingtumap.constants.Constant;
import com.veltebex.lthandmap.sns.FavoriteDao;
import com.veltebex.lthandmap.sns.FavoriteItem;
import com.veltebex.mapapi.GeoPoint;
import com.veltebex.mapapi.MyLocationOverlay;
import com.renvelin.ads.csdata.AdsRequester;
import com.renvelin.ads.csdata.AdsLogger;
import com.renvelin.ads.ui.CouponListAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends Activity implements View.OnClickListener {
    private RelativeLayout phoneLayout;
    private TextView addressView;
    private TextView phoneView;
    private String poiId;
    private TextView nameView;
    private TextView distanceView;
    private TextView typeView;
    private TextView typeTitleView;
    private ImageButton shareButton;
    private ImageButton collectButton;
    public ListView resultList;
    private String city;
    TextView footerView;
    private String address;
    /**
     * Starts empty, but readArguments overwrites it with the bundle value, which is null when no
     * "tel" extra was sent; null hides the phone row and makes dialPhone do nothing.
     */
    private String tel = "";
    /**
     * POI coordinates as the E5 integers read from the extras; used for distance, favorites, the
     * around search and the route end point.
     */
    private int latE5;
    private int lngE5;
    /**
     * True when the "fromWidget" key is present at all, whatever its value; echoed back as
     * mFromWidget on map, route and around results.
     */
    private boolean fromWidget = false;
    /**
     * When true, planPath leaves the application's search state and end point untouched.
     */
    private boolean isClickPop = false;
    private String poiName;
    CouponListAdapter adsAdapter;

    /**
     * Takes the straight-line difference of the E5 coordinates from the current location fix and
     * labels it. A result above 1000 is divided by 1000 with one decimal and the km label, e.g.
     * differences of 3000 and 4000 give 5000 and "5.0" + km, while 600 gives "600" + metre. With
     * no fix it returns the unknown string, and with no location overlay it returns null.
     */
    private String formatDistance(int lat, int lng) {
        String distanceStr;
        MyLocationOverlay locationOverlay = ((VeltebexGlobalApplication) getApplication()).getLocationOverlay();
        if (locationOverlay != null) {
            GeoPoint myLocation = locationOverlay.getMyLocation();
            if (myLocation != null) {
                double latDiff = lat - myLocation.getLatitudeE5();
                double lngDiff = lng - myLocation.getLongitudeE5();
                double distanceArc = Math.sqrt(latDiff * latDiff + lngDiff * lngDiff);
                if (distanceArc > 1000.0d) {
                    distanceStr = new DecimalFormat("#.0").format(distanceArc / 1000.0d).toString() + getString(R.string.km);
                } else {
                    distanceStr = new DecimalFormat("#").format(distanceArc).toString() + getString(R.string.metre);
                }
            } else {
                distanceStr = getString(R.string.user_info_unknown);
            }
        } else {
            distanceStr = null;
        }
        return distanceStr;
    }

    /**
     * initCollectButton looks up poiId, so readArguments must set that field before calling here.
     */
    private void initViews() {
        this.nameView = (TextView) findViewById(R.id.poinamesub);
        this.phoneView = (TextView) findViewById(R.id.phone_tv);
        this.typeView = (TextView) findViewById(R.id.poitype);
        this.typeTitleView = (TextView) findViewById(R.id.type_title);
        this.distanceView = (TextView) findViewById(R.id.poidistance);
        this.shareButton = (ImageButton) findViewById(R.id.lt_poiinfo_ibtn_share);
        initCollectButton();
        this.phoneLayout = (RelativeLayout) findViewById(R.id.phone_layout);
        this.addressView = (TextView) findViewById(R.id.address_tv);
        bindClickListeners();
    }

    private void setTypeVisibility(int visibility) {
        this.typeTitleView.setVisibility(visibility);
        this.typeView.setVisibility(visibility);
    }

    /**
     * Every field is set before initViews and bindData because both read them; poiId in particular
     * decides the collect button's selected state.
     */
    private void readArguments(Bundle bundle) {
        this.poiName = bundle.getString("name");
        this.address = bundle.getString("address");
        this.tel = bundle.getString("tel");
        this.lngE5 = bundle.getInt("lng");
        this.latE5 = bundle.getInt("lat");
        this.poiId = bundle.getString("id");
        this.isClickPop = bundle.getBoolean("isClickPop");
        this.fromWidget = bundle.containsKey("fromWidget");
        this.city = bundle.getString("city");
        initViews();
        bindData(bundle);
    }

    /**
     * Treats the passed distance as unusable when it holds the unknown text or carries neither the
     * km nor the metre label, in which case bindDistance recomputes it; the argument must be
     * non-null.
     */
    private boolean isDistanceUnknown(String distanceFromBundle) {
        return distanceFromBundle.contains(getString(R.string.user_info_unknown)) || (!distanceFromBundle.contains(getString(R.string.km)) && !distanceFromBundle.contains(getString(R.string.metre)));
    }

    private void initCollectButton() {
        this.collectButton = (ImageButton) findViewById(R.id.lt_poiinfo_ibtn_collect);
        FavoriteDao dao = new FavoriteDao(this);
        // Selected state mirrors whether a favorite with this poiId is already stored.
        this.collectButton.setSelected(dao.exists(this.poiId));
    }

    private void showToast(int messageRes) {
        Toast.makeText(this, messageRes, Toast.LENGTH_SHORT).show();
    }

    private void bindData(Bundle bundle) {
        this.nameView.setText(this.poiName);
        bindType(bundle);
        updateLocationVisibility();
        Log.e("ADDRESS", this.city + "," + this.address);
        // A null or empty address falls back to the city name.
        this.addressView.setText(isEmpty(this.address) ? this.city : this.address);
        bindDistance(bundle);
        updatePhoneVisibility();
    }

    private boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    private void bindClickListeners() {
        this.shareButton.setOnClickListener(this);
        this.collectButton.setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.imgbtnmap).setOnClickListener(this);
        findViewById(R.id.imgbtnaround).setOnClickListener(this);
        findViewById(R.id.plan_path_layout).setOnClickListener(this);
        findViewById(R.id.address_layout).setOnClickListener(this);
        this.phoneLayout.setOnClickListener(this);
    }

    private void bindType(Bundle bundle) {
        String type = bundle.getString("type");
        this.typeView.setText(isEmpty(type) ? getString(R.string.poi_no_type) : type);
    }

    /**
     * The footer is added before setAdapter, which ListView requires on older platform versions,
     * and is not selectable. Ads are requested with the POI name and city, so readArguments must
     * have run, and SearchAdsCallback receives the response.
     */
    private void initList() {
        this.resultList = (ListView) findViewById(R.id.disclist);
        this.footerView = createFooterView();
        this.resultList.addFooterView(this.footerView, null, false);
        this.adsAdapter = new CouponListAdapter(this, null);
        setupAds();
        AdsRequester.requestAds(this.adsAdapter, null, this.poiName, this.city, new SearchAdsCallback(this));
        this.resultList.setAdapter(this.adsAdapter);
        this.resultList.setOnItemClickListener(new ResultItemClickListener(this));
    }

    private void bindDistance(Bundle bundle) {
        String distance = bundle.getString("distance");
        // E.g. "1.2" + km passes through as it is, while a string without a unit label is replaced
        // by formatDistance, which may return null and leave the view blank.
        this.distanceView.setText(isDistanceUnknown(distance) ? formatDistance(this.latE5, this.lngE5) : distance);
    }

    private TextView createFooterView() {
        TextView footer = new TextView(this);
        footer.setGravity(Gravity.CENTER);
        footer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
        footer.setTextColor(getResources().getColor(R.color.black));
        footer.setText(R.string.app_get_coupon_data);
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        return footer;
    }

    private void updatePhoneVisibility() {
        // Only null hides the row and its divider; an empty string still shows the row with blank
        // text.
        if (this.tel == null) {
            this.phoneLayout.setVisibility(View.GONE);
            findViewById(R.id.phone_split_view).setVisibility(View.GONE);
        } else {
            this.phoneView.setText(this.tel);
        }
    }

    private void updateLocationVisibility() {
        // The two global flags hide the type row only once: both are reset to 0 after use, so a
        // later detail screen shows it again unless a flag is set anew.
        if (WidgetFlags.flag == 1 || ReturnFlags.flag == 1) {
            setTypeVisibility(View.GONE);
            WidgetFlags.flag = 0;
            ReturnFlags.flag = 0;
            return;
        }
        setTypeVisibility(View.VISIBLE);
    }

    /**
     * Removes the favorite when it is stored, otherwise inserts one; an insert that returns false
     * is reported as already existing and leaves the button unselected.
     */
    private void toggleCollect() {
        FavoriteDao dao = new FavoriteDao(this);
        AdsLogger.d("SearchResultActivity", "" + this.city);
        if (dao.exists(this.poiId)) {
            dao.delete(this.poiId);
            this.collectButton.setSelected(false);
            showToast(R.string.sns_msg_remove_ok);
        } else if (dao.insert(buildFavorite())) {
            this.collectButton.setSelected(true);
            showToast(R.string.sns_msg_add_ok);
        } else {
            showToast(R.string.sns_msg_item_existed);
        }
    }

    /**
     * Builds the stored record with operation "add", an empty string for a missing address, and
     * the E5 coordinates boxed as Integer.
     */
    private FavoriteItem buildFavorite() {
        FavoriteItem item = new FavoriteItem();
        item.setId(this.poiId);
        item.setName(this.poiName);
        item.setAddress(isEmpty(this.address) ? "" : this.address);
        item.setCity("" + this.city);
        item.setOperation("add");
        item.setLat(Integer.valueOf(this.latE5));
        item.setLng(Integer.valueOf(this.lngE5));
        return item;
    }

    private void dialPhone() {
        if (this.tel == null) {
            return;
        }
        // The DIAL action opens the dialer with the number filled in and places no call; NEW_TASK
        // starts it in a separate task.
        Intent dialIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + this.tel));
        dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(dialIntent);
    }

    private void finishWithWidgetFlag() {
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        // Map result code; mFromWidget is always put, as true or false.
        if (this.fromWidget) {
            bundle.putBoolean("mFromWidget", true);
        } else {
            bundle.putBoolean("mFromWidget", false);
        }
        data.putExtras(bundle);
        setResult(Constant.iSearchResultActivityResultMap, data);
        finish();
    }

    private void openAroundSearch() {
        // Request code 6 ties the reply to onActivityResult; searchType 2 with this POI's name and
        // coordinates centers the new search on it.
        Intent aroundIntent = new Intent(this, MainSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("poi", this.poiName);
        bundle.putInt("lon", this.lngE5);
        bundle.putInt("lat", this.latE5);
        bundle.putInt("searchType", 2);
        aroundIntent.putExtras(bundle);
        startActivityForResult(aroundIntent, 6);
    }

    private void planPath() {
        // Unless the screen was opened with isClickPop, the POI name is stored as both search city
        // and search type and the POI becomes the route end point before the route code is
        // returned.
        if (!this.isClickPop) {
            ((VeltebexGlobalApplication) getApplication()).setSearchCity(this.poiName);
            ((VeltebexGlobalApplication) getApplication()).setSearchType(this.poiName);
            ((VeltebexGlobalApplication) getApplication()).setEndPoint(new GeoPoint(this.latE5, this.lngE5));
        }
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        if (this.fromWidget) {
            bundle.putBoolean("mFromWidget", true);
        } else {
            bundle.putBoolean("mFromWidget", false);
        }
        data.putExtras(bundle);
        setResult(Constant.iSearchResultActivityResultRoute, data);
        finish();
    }

    private void share() {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.SUBJECT", getString(R.string.share));
        // Uses the address as displayed, which may be the city fallback, followed by the share
        // link string.
        String textStr = this.poiName + " " + this.addressView.getText() + getString(R.string.url_share);
        List<ResolveInfo> infoList = getPackageManager().queryIntentActivities(intent, 0);
        if (!infoList.isEmpty()) {
            List<Intent> sharedIntentList = new ArrayList<>();
            // One send intent per target app, leaving out bluetooth
            for (ResolveInfo ri : infoList) {
                // Each matching app gets its own send intent bound to its package, so the chooser
                // lists only the apps kept by the filter below; if none remain the method returns
                // without showing anything.
                Intent sharedIntent = new Intent("android.intent.action.SEND");
                sharedIntent.setType("text/plain");
                ActivityInfo ai = ri.activityInfo;
                sharedIntent.putExtra("android.intent.extra.TEXT", textStr);
                AdsLogger.d("test", ai.packageName);
                if (!ai.packageName.contains("bluetooth") && !ai.name.contains("bluetooth")) {
                    sharedIntent.setPackage(ai.packageName);
                    sharedIntentList.add(sharedIntent);
                }
            }
            if (sharedIntentList.isEmpty()) {
                return;
            }
            // remove(0) runs before toArray, so the chooser's base intent is not listed a second
            // time among the initial intents.
            Intent shareIntent = Intent.createChooser(sharedIntentList.remove(0), getTitle());
            if (shareIntent != null) {
                shareIntent.putExtra("android.intent.extra.INITIAL_INTENTS", sharedIntentList.toArray(new Parcelable[0]));
                try {
                    startActivity(shareIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "Can't find share component to share", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void setupAds() {
    }

    final void noop() {
    }

    private void finishWithBack() {
        // 206 is the code PoiInfoListActivity treats as back, keeping its list open.
        setResult(206);
        finish();
    }

    @Override // android.app.Activity
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 6:
                // Only result 1 with data is handled: the returned keyword and kind are wrapped
                // with this POI's name, coordinates, searchType 2 and mFromWidget into a
                // MainSearchActivity intent, which is passed up with the Around code as this
                // screen finishes.
                if (resultCode == 1 && data != null) {
                    Bundle bundle = data.getExtras();
                    String key = bundle.getString("searchKey");
                    String searchKind = bundle.getString("searchKind");
                    Intent intent = new Intent(this, MainSearchActivity.class);
                    Bundle extras = new Bundle();
                    extras.putString("searchKey", key);
                    extras.putString("poi", this.poiName);
                    extras.putInt("lon", this.lngE5);
                    extras.putInt("lat", this.latE5);
                    extras.putInt("searchType", 2);
                    extras.putString("searchKind", searchKind);
                    extras.putBoolean("mFromWidget", this.fromWidget);
                    intent.putExtras(extras);
                    setResult(Constant.iSearchResultActivityResultAround, intent);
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
        finishWithBack();
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finishWithBack();
                return;
            case R.id.address_layout:
                finishWithWidgetFlag();
                return;
            case R.id.lt_poiinfo_ibtn_collect:
                toggleCollect();
                return;
            case R.id.phone_layout:
                dialPhone();
                return;
            case R.id.lt_poiinfo_ibtn_share:
                // Disabled before sharing to block repeated taps; onResume enables it again once
                // the activity returns to the foreground.
                this.shareButton.setClickable(false);
                share();
                return;
            case R.id.imgbtnaround:
                openAroundSearch();
                return;
            case R.id.plan_path_layout:
                planPath();
                return;
            default:
                return;
        }
    }

    @Override // android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lt_poiinfo_2);
        Bundle bundle = getIntent().getExtras();
        // readArguments must precede initList, which uses the name and city for the ads request.
        readArguments(bundle);
        initList();
    }

    @Override // android.app.Activity
    protected void onResume() {
        this.shareButton.setClickable(true);
        super.onResume();
    }
}
