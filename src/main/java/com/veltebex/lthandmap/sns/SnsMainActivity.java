/*
 * Shows the user's saved places and coupons in one list with two radio tabs, and lets them open an
 * entry, delete chosen or all entries, or sync favorites in the background. onCreate wires the
 * menu buttons and tabs, then switchTab calls loadData, which swaps dataSource to a FavoriteDao or
 * CouponDataSource and rebuilds items as maps of id, name, city, address and coordinates for
 * SnsListAdapter. The static tabType is shared by the tab listener, the loadData callers, isPoiTab
 * and updateEmptyView, and it outlives the activity, so a new instance reopens on the last tab. A
 * background sync thread hands its result to SyncProgressHandler, which reloads the list on the UI
 * thread.
 */
package com.veltebex.lthandmap.sns;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welnelio.elocal.VeltebexGlobalApplication;
import com.welnelio.elocal.VeltebexHandmapActivity;
import com.welnelio.elocal.R;
import com.welnelio.elocal.ui.LoadingDialog;
import com.welnelio.elocal.ui.TitleView;
import com.veltebex.lthandmap.login.session.LoginSession;
import com.renvelin.ads.csdata.AdsLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SnsMainActivity extends Activity implements OnItemClickListener {

	int tabIndex = 0;
	/**
	 * 0 selects the place tab and 1 the coupon tab; being static, the value is kept across
	 * instances of this activity.
	 */
	static int tabType = 0;
	private SnsListAdapter adapter;
	ListView listView = null;
	EditText searchBox;
	/**
	 * Rows currently shown, as maps keyed by id, name, city_name, address, lng and lat; the delete
	 * actions read each row's id from here by position.
	 */
	List items;	
	String keyword;
	/**
	 * Replaced on every loadData call, so deletes and counts go to whichever store the current tab
	 * last loaded.
	 */
	SnsDataSource dataSource;
	Context context;	
	private Button emptyView;
	LoadingDialog progressDialog;
	Handler handler;
	private List couponList;
	private List poiList;
	//PagerTab
	private RadioGroup tabGroup;
	private RadioButton poiRadio;
	private RadioButton couponRadio;
	
    private RelativeLayout syncButton;
    private RelativeLayout deleteButton;
    private RelativeLayout cleanButton;
    private RelativeLayout cancelButton;
    private RelativeLayout deleteSelectedButton;
    private LinearLayout menuPoiPanel;
    private LinearLayout menuCouponPanel;
    /**
     * Slots in this array start out null and are filled in onCreate from the matching position in
     * btnId, so the two arrays must keep the same length and order.
     */
    private RelativeLayout btn[]={syncButton,deleteButton,cleanButton,cancelButton,deleteSelectedButton};
    private int btnId[]={R.id.sns_menu_btn_sync,R.id.sns_menu_btn_delete,R.id.sns_menu_btn_clean,R.id.sns_menu_btn_cancel,R.id.sns_menu_btn_delete_1};
    
    /**
     * Shows the place panel and hides the coupon panel when poiMode is true, and the reverse
     * otherwise; both panels must already have been found in onCreate.
     */
    private void setMenuMode(boolean poiMode)
    {
        if( poiMode )
        {
            menuPoiPanel.setVisibility(View.VISIBLE);
            menuCouponPanel.setVisibility(View.GONE);
        }
        else
        {
            menuPoiPanel.setVisibility(View.GONE);
            menuCouponPanel.setVisibility(View.VISIBLE);
        }
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lt_sns);
		context = this;
		//Load Menu
        for (int t = 0; t < btn.length; t++) {
            btn[t] = (RelativeLayout) findViewById(btnId[t]);
            btn[t].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuButton(v.getId());
                }
            });
        }
        menuPoiPanel = (LinearLayout)findViewById(R.id.sns_menu_btn_ll_1);
        menuCouponPanel = (LinearLayout)findViewById(R.id.sns_menu_btn_ll_2);
		TitleView titleView = (TitleView) findViewById(R.id.title_bar);
		titleView.setTitleText(getString(R.string.sns_title_bookmark));
		
		listView = (ListView) findViewById(R.id.listView_POICollection);
	    listView.setOnItemClickListener(this);
	    
		//PagerTab Control
		tabGroup = (RadioGroup) findViewById(R.id.radiogroup_tab);
		poiRadio = (RadioButton) findViewById(R.id.rbtn_poi);
		couponRadio = (RadioButton) findViewById(R.id.rbtn_coupon);
		// The radio buttons are checked before the change listener is attached, so this does not
		// trigger switchTab; the explicit call further down loads the first list instead.
		if(tabType == 1){
			poiRadio.setChecked(false);
			couponRadio.setChecked(true);
		}else{
			poiRadio.setChecked(true);
			couponRadio.setChecked(false);
		}
		tabGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.rbtn_coupon){
					tabType = 1;
				}else{
					tabType = 0;
				}
				switchTab(tabType);
			}
		});

		// The footer must be added before switchTab sets the adapter, because updateEmptyView
		// drives the footer's text and visibility.
		addEmptyFooter();
		switchTab(tabType);
		// Created on the UI thread, so its messages are handled there even when they are sent from
		// the sync thread.
		handler = new SyncProgressHandler(this); 
	}
	
	public static boolean isPoiTab(){
		if(tabType == 0){
			return true;
		}
		return false;
	}
		
	/**
	 * Reads every favorite from the data source, which must already be a FavoriteDao or the cast
	 * fails, and keeps the raw list in poiList alongside the returned maps.
	 */
	private List buildPoiMaps(int tab) {
		poiList = ((FavoriteDao)dataSource).queryAll();
		List l = new ArrayList();
		for (FavoriteItem data : (List<FavoriteItem>) poiList) {
			Map m = new HashMap();
			m.put("id", data.getId());
			m.put("name", data.getName());
			m.put("city_name", data.getCityName());
			m.put("address", data.getAddress());
			m.put("lng", data.getLng());
			m.put("lat", data.getLat());
			l.add(m);
		}
		return l;
	}

	/**
	 * Coupons fill the same keys as favorites, with getLongitude and getLatitude going into lng
	 * and lat, so the adapter handles rows from both tabs alike.
	 */
	private List buildCouponMaps(int tab) {
		couponList = ((CouponDataSource)dataSource).queryAll();
		List l = new ArrayList();
		for (Coupon c : (List<Coupon>) couponList) {
			Map m = new HashMap();
			m.put("id", c.getId());
			m.put("name", c.getName());
			m.put("city_name", c.getCityName());
			m.put("address", c.getAddress());
			m.put("lng", c.getLongitude());
			m.put("lat", c.getLatitude());
			l.add(m);
		}
		return l;
	}
	
	/**
	 * A non-clickable black button placed as the list footer also serves as the empty-list
	 * message.
	 */
	private void addEmptyFooter(){
		emptyView = new Button(this);
		emptyView.setBackgroundColor(getResources().getColor(android.R.color.black));
		emptyView.setClickable(false);
		listView.addFooterView(emptyView);
	}

	/**
	 * Also stores the result in items, so callers that ignore the return value still see the new
	 * rows.
	 */
	final List loadData(int tabType) {
		if (tabType == 1) {
			dataSource = new CouponDataSource(this);
			items = buildCouponMaps(tabIndex);
		} else {
			dataSource = new FavoriteDao(this);
			items = buildPoiMaps(tabIndex);
		}
		return items;
	}
	

	/**
	 * With no adapter or zero rows, the footer stays visible with a tab-specific message;
	 * otherwise its text is cleared and GONE takes it out of the layout.
	 */
	final void updateEmptyView() {
		if (adapter == null || adapter.getCount() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			if (tabType == 1) {
				emptyView.setText(R.string.sns_msg_no_coupon);
			}else{
				emptyView.setText(R.string.sns_msg_no_poi);
			}
		} else {
			emptyView.setText("");
			emptyView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Starts from SnsSqlHelper.INVALID_COUNT and returns it unchanged if building or running the
	 * count query throws.
	 */
	private int countPoi() {
		int num = SnsSqlHelper.INVALID_COUNT;
		try {
			String sql = SnsSqlHelper.getPoiCountSql(this);
			num = dataSource.queryCount(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return num;
	}
	
	private int countCoupon(){
		int num = SnsSqlHelper.INVALID_COUNT;
		try {
			String sql = SnsSqlHelper.getCouponCountSql(this);
			num = dataSource.queryCount(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return num;
	}
	
	
	/**
	 * The first call creates the adapter and attaches it; later calls give the same adapter the
	 * new rows and tab instead of replacing it.
	 */
	final void switchTab(int tab) {
		AdsLogger.d("SNSActivity","tab"+tab);
		loadData(tabType);
		if (adapter == null) {
			adapter = new SnsListAdapter(items, this,tab);
			adapter.checkMode=false;
			listView.setAdapter(adapter);
		} else {
			adapter.setData(items);
			adapter.setTab(tab);
		}
		updateEmptyView();
		// A long press on any row shows the menu panel for the current tab and puts the list into
		// selection mode; returning true consumes the press so no item click follows.
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (adapter == null) {
					return true;
				}
				setMenuMode(isPoiTab());
				listView.setAdapter(adapter);
				adapter.checkMode=true;
				return true;
			}

		});
	}
	
	final void onMenuButton(int id) {
		switch (id) {
		case R.id.sns_menu_btn_sync: 
			// Sync needs a logged-in session; without one only a toast is shown and no thread
			// starts.
			if (!LoginSession.isLoggedIn()){
				Toast.makeText(context, R.string.sns_msg_not_login, Toast.LENGTH_SHORT).show();
				break;
			}
			progressDialog = new LoadingDialog(SnsMainActivity.this);
			Thread t = new Thread(new Runnable(){
				public void run() {
				    // The sync always runs on a FavoriteDao, whichever tab is open. The handler
				    // reads syncResult back from the object carried by the message.
				    final FavoriteDao syncDao = new FavoriteDao(context);
				    syncDao.sync();
				    // The message carries the synced FavoriteDao. Its arrival tells the handler that
				    // the sync has finished.
				    Message m = handler.obtainMessage();
				    m.obj = syncDao;
				    handler.sendMessage(m);
				    }
			    });
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.setMessage(getText(R.string.sns_msg_syncing));
			// The dialog is shown before the thread starts, so it is already up when the handler
			// later dismisses it.
			progressDialog.show();
			t.start(); 
			break;
		case R.id.sns_menu_btn_delete: 
            setMenuMode(true);
            listView.setAdapter(adapter);
            adapter.checkMode=true;
			break;
	    case R.id.sns_menu_btn_delete_1: 
            SnsListAdapter adap = adapter;
            List<Boolean> checkedStates = adap.getCheckedStates();
            AdsLogger.d("SNSActivity","vSqlData.size()\u662f"+items.size());
            // Checked rows are counted first so that an empty selection only prompts the user; for
            // example states true, false, true give 2 and delete the rows at 0 and 2.
            int count = 0;
            for (int i = 0; i < checkedStates.size(); i++) {
                if(checkedStates.get(i)){
                    count++;
                }
            }
            if(count==0){
            	if(isPoiTab()){
            		Toast.makeText(context, R.string.sns_msg_select_poi, Toast.LENGTH_SHORT).show();
            	}else{
            		Toast.makeText(context, R.string.sns_msg_select_coupon, Toast.LENGTH_SHORT).show();
            	}
            }else{
                for (int i = 0; i < items.size(); i++) {
                    if(checkedStates.get(i)){
    	                // The id stored in the row map is cast to String, so a row whose id has
    	                // another type throws ClassCastException here.
    	                dataSource.execute("del", (String)(((Map)items.get(i)).get("id")));   
                    }
                }
                adap.notifyDataSetChanged();
                // After deleting, the rows are read again from the store and a new adapter in
                // selection mode replaces the one that held the old rows.
                items = loadData(tabType);
                adapter = new SnsListAdapter(items, this);
                listView.setAdapter(adapter);
                adapter.checkMode=true;
                updateEmptyView();
                ((SnsListAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
                Toast.makeText(context, R.string.sns_msg_delete_poi_ok, Toast.LENGTH_SHORT).show();
            }
            break;
		case R.id.sns_menu_btn_cancel:  
			setMenuMode(false);
			listView.setAdapter(adapter);
			adapter.checkMode = false;
			adapter.clearChecked();
			break;
		case R.id.sns_menu_btn_clean: 
				// An empty list shows a toast instead of the confirm dialog.
				int s = items.size();
				if (s == 0) {
					Toast.makeText(this, getString(R.string.sns_msg_no), Toast.LENGTH_LONG).show();
				} else {
					AlertDialog.Builder dialogAbout = com.welnelio.elocal.view.DialogBuilder
							.createBuilder(this);
					dialogAbout.setMessage(R.string.sns_msg_delete_all);
					dialogAbout.setPositiveButton(
							R.string.sns_btn_yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Deletes each row from the store by id, then empties items by
									// removing a shallow clone of itself; with three rows all
									// three go, and the adapter is handed the now empty list.
									for (int i = 0; i < items.size(); i++) {
										dataSource.execute("del", (String) (((Map) items.get(i)).get("id")));
									}
									List subVector = (ArrayList) ((ArrayList) items)
											.clone();
									items.removeAll(subVector);
									adapter.setData(items);
									adapter.notifyDataSetChanged();
									updateEmptyView();
								}
							});
					dialogAbout.setNegativeButton(
							R.string.sns_btn_no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							});
					AlertDialog dialog = dialogAbout.create();
					// Touching outside does not close the dialog, so only its two buttons end it.
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
			// When no location is found, the toast is still followed by storing the null or empty
			// result and finishing with result code 50, so the caller receives that case too.
			List poiResult = adapter.getPoiResult(position,items);
			if(poiResult==null||poiResult.size()==0){
				Toast.makeText(context, R.string.sns_msg_unknown_geo, Toast.LENGTH_SHORT).show();
			}
			((VeltebexGlobalApplication)getApplication()).setResultList(poiResult);
			setResult(50);
			finish();
	}
	
	/**
	 * Chooses the count query by the adapter's tab: 0 counts places, 1 counts coupons, and any
	 * other value yields SnsSqlHelper.INVALID_COUNT.
	 */
	final int currentCount() {
		return adapter.getTab() == 0 ? countPoi() : ((adapter.getTab() == 1) ? countCoupon() : SnsSqlHelper.INVALID_COUNT);
	}
    
	
    class SyncProgressHandler extends Handler {
        private Activity mActivity; 
        public SyncProgressHandler(Activity activity) {
        	mActivity = activity;
        	}
        @Override
        public void handleMessage(Message msg) {
            // A failed dismiss is only logged, so the list still refreshes and the toast still
            // shows.
            try { 
                progressDialog.dismiss();
            } catch (Exception e) { 
            	e.printStackTrace();
            } 
    		// A syncResult of 0 picks the success message; any other value picks the failure
    		// message.
    		int messageRes=((FavoriteDao)msg.obj).syncResult==0 ? R.string.sns_msg_syn_ok
            : R.string.sns_msg_syn_fail;
            // The footer added in onCreate stays across setAdapter, so updateEmptyView works on it.
			items = loadData(tabType);
            adapter = new SnsListAdapter(items,mActivity);
            listView.setAdapter(adapter);
            adapter.checkMode = true;
            updateEmptyView();
            Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show();
			((SnsListAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        };
    }
    

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Back sets result code 51 with a frame extra for the map activity and finishes before the
		// key is passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this,VeltebexHandmapActivity.class);
			Bundle bundle=new Bundle();
			bundle.putInt("frame",111);
			intent.putExtras(bundle);
			setResult(51,intent);
			finish(); 
		}
		return super.onKeyDown(keyCode, event);
	}

}
