/*
 * Lists the transit plans held in the application's search results, one row per route with its
 * length and the line names it rides. Row data is built once in onCreate and kept in the static
 * routes list. Rows are then shown through RouteAdapter, and PlanItemClickListener handles taps. A
 * "next" extra of 7 restores the saved page and opens the detail screen straight away, and a
 * detail result coming back closes this screen and is passed on to its caller.
 */
package com.veltebex.lthandmap.bussearch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelio.elocal.VeltebexGlobalApplication;
import com.welnelio.elocal.R;
import com.veltebex.lingtumap.constants.Constant;
import com.veltebex.mapapi.BusSegment;
import com.veltebex.mapapi.Route;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusPlanActivity extends Activity {
	/**
	 * Shared statically, so other classes can read the row maps built by buildRouteItems; it is
	 * replaced on each onCreate.
	 */
	public static List routes;
	private TextView startText, endText;
	private ListView routeListView;
	private RouteAdapter routeAdapter;
	private LinearLayout routeLayout;
	/**
	 * 查看路线按钮
	 */
	private Button viewRouteButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lt_busplan_list);
		viewRouteButton = (Button) findViewById(R.id.viewroute);
		viewRouteButton.setVisibility(View.INVISIBLE);
		startText = (TextView) findViewById(R.id.qidiantext);
		startText
				.setText(((VeltebexGlobalApplication) getApplication()).getSearchKeyword());
		endText = (TextView) findViewById(R.id.zhongdiantext);
		endText.setText(((VeltebexGlobalApplication) getApplication()).getSearchCity());

		routeLayout = (LinearLayout) findViewById(R.id.routelistlayout);
		routeListView = (ListView) routeLayout.findViewById(R.id.routelist);
		routes = buildRouteItems();
		routeAdapter = new RouteAdapter(this, routes);
		routeListView.setAdapter(routeAdapter);
		routeListView.setOnItemClickListener(new PlanItemClickListener(this));
		int next = this.getIntent().getExtras().getInt("next");
		if (next == 7) {
			routeListView.setSelection(((VeltebexGlobalApplication) getApplication())
					.getPageNo());
			openDetailActivity();
		}
	}

	/**
	 * Each row map holds "routelength" and "planinfo", the list of line names. The length shows as
	 * whole kilometres only above 1000 m, with the remainder dropped: 2500 gives "2" plus the km
	 * string, and 1000 gives "1000" plus the metre string.
	 */
	private List buildRouteItems() {
		List routeItems = new ArrayList();
		List routes = ((VeltebexGlobalApplication) getApplication()).getSearchResults();
		for (int i = 0; i < routes.size(); i++) {
			Map routeItem = new HashMap();
			int length = ((Route) routes.get(i)).getLength();
			String m = this.getString(R.string.metre);
			String km = this.getString(R.string.km);
			String lengthString = length > 1000 ? Integer.toString(length / 1000) + km
					: Integer.toString(length) + m;
			routeItem.put("routelength", lengthString);
			ArrayList planInfo = new ArrayList();
			int stepCount = ((Route) routes.get(i)).getStepCount();
			for (int j = 0; j < stepCount; j++) {
				// Every step must be a BusSegment. The name is cut at the first "(", if any. Metro
				// lines keep the cut name; other lines get the road suffix.
				BusSegment step = (BusSegment) (((Route) routes.get(i)).getStep(j));
				int cut = step.getLineName().indexOf("(");
				if (cut < 0) {
					cut = step.getLineName().length();
				}
				// For example "12(A-B)" is cut to "12" and, not being a metro line, gets the road
				// string appended.
				if (step.getLineName().contains(this.getString(R.string.metro))) {
					planInfo.add(step.getLineName().substring(0, cut));
				} else {
					planInfo.add(step.getLineName().substring(0, cut)
							+ this.getString(R.string.road));
				}

			}
			routeItem.put("planinfo", planInfo);
			routeItems.add(routeItem);
		}
		return routeItems;
	}

	public void openDetailActivity() {
		Intent intent = new Intent();
		intent.setClass(this, BusDetailActivity.class);
		startActivityForResult(intent, Constant.iBusDetailActivityRequest);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Passes the detail result up to BusEditActivity so it can close too.
		case Constant.iBusDetailActivityRequest:
			if (resultCode == Constant.iBusDetailActivityResult) {
				setResult(Constant.iBusDetailActivityResult);
				finish();
			}
			break;
		}
	}
}
