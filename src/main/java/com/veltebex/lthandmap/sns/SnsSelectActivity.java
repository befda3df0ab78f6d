/*
 * Lists the user's saved favorites so that one can be picked and returned to the caller. onCreate
 * sets up the title bar and the empty-list footer, then switchTab loads every favorite through a
 * FavoriteDao into maps of id, name, city, address and coordinates for SnsSelectPoiAdapter. A row
 * tap returns result code 1988 with the picked entry under remoteDataCollectResult, the back key
 * returns 1987, and the title's left button finishes with no result set.
 */
package com.veltebex.lthandmap.sns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.welnelio.elocal.VeltebexHandmapActivity;
import com.welnelio.elocal.R;
import com.welnelio.elocal.ui.TitleView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SnsSelectActivity extends Activity {

    private SnsDataSource dataSource;
    private List<FavoriteItem> poiList;
    private SnsSelectPoiAdapter adapter;
    private Button emptyView;
    private ListView listView = null;
    /**
     * Private and only read in this class, so every switchTab call made here gets 0.
     */
    private static int initialTab = 0;
    List items;
    private int selectType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lt_sns_select);
        TitleView titleView = (TitleView) findViewById(R.id.title_bar);
        titleView.setTitleText(getString(R.string.map_view_location_tv_center));
        titleView.setTitleBtnLeftFlag(200);
        titleView.setTitleBtnClick(new TitleView.TitleBtnClick() {
			
			@Override
			public void onTitleBtnLeft() {
				finish();
			}
			
			@Override
			public void onTitleBtnRight() {
			}
		});
        listView = (ListView) findViewById(R.id.listView_POICollection);

        addEmptyFooter();
		switchTab(initialTab);
    }
    
    /**
     * A black non-clickable footer button shows the no-places message when the list is empty; it
     * must exist before updateEmptyView runs.
     */
    private void addEmptyFooter() {
    	emptyView = new Button(this);
		emptyView.setBackgroundColor(android.graphics.Color.BLACK);
		emptyView.setClickable(false);
		listView.addFooterView(emptyView);
	}
	
	private void switchTab(int tab) {
		loadPoiList(initialTab);
		if (adapter == null) {
			adapter = new SnsSelectPoiAdapter(items,this,tab);
			listView.setAdapter(adapter);
		} else {
			adapter.setData(items);
			adapter.setTab(tab);
		}
		updateEmptyView();
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				adapter.setData(items);
				Intent result = new Intent();
				result.putExtra("remoteDataCollectResult",
						(Serializable) adapter.getPoiResult(position,items));
				setResult(1988, result);
				finish();
			}
		});
	}
	
	/**
	 * Always reads favorites, and replaces dataSource first because buildPoiMaps casts it to
	 * FavoriteDao.
	 */
	private List loadPoiList(int tab) {
		dataSource = new FavoriteDao(this);
		items = buildPoiMaps(selectType);		
		return items;
	}
	
	private void updateEmptyView(){
		if (adapter == null || adapter.getCount() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setText(R.string.sns_msg_no_poi);
		}else{
			emptyView.setText("");
			emptyView.setVisibility(View.GONE);
		}
	}
	
	private List buildPoiMaps(int tab) {
		poiList = ((FavoriteDao)dataSource).queryAll();
		List l = new ArrayList();
		for (FavoriteItem data : poiList) {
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
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(this, VeltebexHandmapActivity.class);
		this.setResult(1987,intent);
		finish();
	}
}
