package com.veltebex.lthandmap.bussearch;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.welnelio.elocal.VeltebexGlobalApplication;
import com.welnelio.elocal.R;
import com.veltebex.mapapi.BusSegment;
import com.veltebex.mapapi.Route;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公交详情
 * 
 */
public class BusDetailActivity extends Activity {

	/** 详细路线 */
	private ListView routeListView;

	/** 路线点 */
	public static List routeList;

	/** 路线内容的适配器 */
	private SimpleAdapter routeAdapter;

	private TextView startPointText = null, viaPointText = null, titleText = null, busTitleText = null;

	private Button viewRouteButton = null;

	StringBuilder routeDescription = new StringBuilder();
	
	Context context = null;

	/**
	 * Builds two parallel lists: the returned one feeds the adapter, the second (routeInfo,
	 * dirInfo, viaInfo, geopoint) is stored in the application as POIs. Every row is added to both
	 * at once, so entries stay index-aligned. Uses context, so it must run after onCreate sets it.
	 */
	private List buildRouteList() {
		List list = new ArrayList();
		List list2 = new ArrayList();
		Route route = (Route) (((VeltebexGlobalApplication)getApplication())
				.getSearchResults()).get(((VeltebexGlobalApplication)getApplication())
				.getPageNo());
		// Every step is cast to BusSegment. Each one adds an optional walk row, then a ride row.
		for (int k = 0; k < route.getStepCount(); k++) {
			BusSegment busSegment = (BusSegment) route.getStep(k);
			if (busSegment.getWalkDistance() > 0) {
				Map map = new HashMap();
				String str2 = busSegment.getOnStationName();
				routeDescription.append(getString(R.string.walk_to_where)
						+ str2);
				map.put("markimage", R.drawable.lt_tag_walk);
				map.put("routetext", getString(R.string.walk_to));
				map.put("routeitem", str2);
				map.put("directiontext", getString(R.string.direction));
				map.put("direction", busSegment.getWalkDirection());
				map.put("distancetext", getString(R.string.distance));
				map.put("distance", busSegment.getWalkDistance()
						+ getString(R.string.metre));

				Map map2 = new HashMap();
				map2.put("routeInfo", getString(R.string.walk_to_where) + str2);
				map2.put("dirInfo",
						getString(R.string.direction)
								+ busSegment.getWalkDirection());
				map2.put("viaInfo",
						getString(R.string.distance)
								+ busSegment.getWalkDistance()
								+ getString(R.string.metre));
				// A walk starts at the route start for the first step, otherwise where the
				// previous step got off.
				if (k == 0) {
					map2.put("geopoint", route.getStartPos());
				} else {
					map2.put("geopoint", ((BusSegment) route.getStep(k - 1)).getOffStationPoint());
				}
				list.add(map);
				list2.add(map2);
			}
			Map map3 = new HashMap();
			Map map4 = new HashMap();
			int i = busSegment.getLineName().indexOf("(");
			if (i < 0) {
				i = busSegment.getLineName().length();
			}
			String str3;
			// Names containing the metro text get the subway icon and no bus or road wording.
			if (busSegment.getLineName().contains(context.getText(R.string.metro))) {
				str3 = busSegment.getLineName().substring(0, i)
						+ ","
						+ context.getString(R.string.go_to)
						+ busSegment.getOffStationName();
				map3.put("markimage", R.drawable.lt_tag_subway);
				map4.put(
						"routeInfo",
						context.getString(R.string.ride)
								+ busSegment.getLineName().substring(0, i)
								+ context.getString(R.string.go_to)
								+ busSegment.getOffStationName());
			} else {
				str3 = context.getString(R.string.bus)
						+ busSegment.getLineName().substring(0, i)
						+ context.getString(R.string.road)
						+ ","
						+ context.getString(R.string.go_to)
						+ busSegment.getOffStationName();
				map3.put("markimage", R.drawable.lt_tag_bus);
				map4.put(
						"routeInfo",
						context.getString(R.string.ride)
								+ context.getString(R.string.bus)
								+ busSegment.getLineName().substring(0, i)
								+ context.getString(R.string.road)
								+ ","
								+ context.getString(R.string.go_to)
								+ busSegment.getOffStationName());
			}
			map3.put("routeitem", str3);
			map3.put("routetext", context.getString(R.string.ride)
					+ "：");
			map3.put("directiontext", context.getString(R.string.direction)
					+ "：");
			map3.put("direction", busSegment.getOnStationName() + "—"
					+ busSegment.getOffStationName());
			map3.put("distancetext", context.getString(R.string.avenue)
					+ "：");
			map3.put("distance", busSegment.getStopNumber()
					+ context.getString(R.string.station));
			// Builds a plain-text summary of the whole route alongside the rows.
			routeDescription.append("," + context.getString(R.string.ride) + busSegment.getLineName()
							.substring(0, i)
					+ context.getString(R.string.go_to)
					+ busSegment.getOffStationName());

			map4.put("dirInfo", context.getString(R.string.direction)
					+ busSegment.getOnStationName() + "-"
					+ busSegment.getOffStationName());
			map4.put("viaInfo", context.getString(R.string.avenue)
					+ busSegment.getStopNumber()
					+ context.getString(R.string.station));
			// Ride rows are placed at the boarding station.
			map4.put("geopoint", busSegment.getOnStationPoint());
			list.add(map3);
			list2.add(map4);
		}
		Map map = new HashMap();
		String str2 = context.getString(R.string.walk_to_where)
				+ context.getString(R.string.map_view_count_destination);
		routeDescription.append(str2);
		map.put("markimage", R.drawable.lt_tag_walk);
		map.put("routeitem", context.getString(R.string.map_view_count_destination));
		map.put("routetext", context.getString(R.string.walk_to));
		map.put("directiontext", context.getString(R.string.direction));
		map.put("direction", route.getWalkDirectionToDes());
		map.put("distancetext", context.getString(R.string.distance));
		map.put("distance", route.getWalkDistanceToDes()
				+ context.getString(R.string.metre));

		Map map2 = new HashMap();
		map2.put("routeInfo", str2);
		map2.put("dirInfo", context.getString(R.string.direction)
				+ route.getWalkDirectionToDes());
		map2.put("viaInfo", context.getString(R.string.distance)
				+ route.getWalkDistanceToDes()
				+ context.getString(R.string.metre));
		// The last walk starts where the final step gets off, so the route needs at least one
		// step.
		map2.put("geopoint",
				((BusSegment) route.getStep(route.getStepCount() - 1))
						.getOffStationPoint());
		list.add(map);
		list2.add(map2);

		// The destination row fills only the icon and direction; its POI entry has empty texts and
		// the target position.
		Map map3 = new HashMap();
		String str3 = context.getString(R.string.map_view_count_destination);
		map3.put("markimage", R.drawable.lt_btn_end_tag);
		map3.put("direction", str3);
		Map map4 = new HashMap();
		map4.put("routeInfo", str3);
		map4.put("dirInfo", "");
		map4.put("viaInfo", "");
		map4.put("geopoint", route.getTargetPos());
		list.add(map3);
		list2.add(map4);
		
		((VeltebexGlobalApplication)getApplication()).setPois(list2);
		return list;
	}

	public void finishWithResult() {
		setResult(14);
		finish();
	}

	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		// Feature 1 is Window.FEATURE_NO_TITLE; it must be requested before setContentView.
		requestWindowFeature(1);
		setContentView(R.layout.lt_busplan_list);
		context = this;

		((LinearLayout) findViewById(R.id.ll)).setVisibility(0);
		startPointText = (TextView) findViewById(R.id.qidiantext);
		startPointText.setText(((VeltebexGlobalApplication)getApplication()).getSearchKeyword());
		viaPointText = (TextView) findViewById(R.id.zhongdiantext);
		viaPointText.setText(((VeltebexGlobalApplication)getApplication()).getSearchCity());
		titleText = (TextView) findViewById(R.id.busdetail_title);
		titleText.setText(R.string.road_detail);
		busTitleText = (TextView) findViewById(R.id.tv_bustitle);
		busTitleText.setText(R.string.road_detail);
		viewRouteButton = (Button) findViewById(R.id.viewroute);
		viewRouteButton.setOnClickListener(new ViewRouteClickListener(this));
		routeListView = (ListView) findViewById(R.id.routelist);
		// Must come after context is assigned above, since buildRouteList reads it.
		routeList = buildRouteList();
		// The from keys and to view ids are paired by position; reordering one array needs the
		// same change in the other.
		routeAdapter = new SimpleAdapter(this, BusDetailActivity.routeList,
				R.layout.lt_busdetail_listitem, new String[] { "routeitem",
						"routetext", "direction", "directiontext", "distance",
						"distancetext", "markimage" }, new int[] {
						R.id.routeitem, R.id.routeitemtext, R.id.direction,
						R.id.directiontext, R.id.distance, R.id.distancetext,
						R.id.markimage });
		routeListView.setAdapter(routeAdapter);
		getIntent();
		routeListView.setOnItemClickListener(new RouteItemClickListener(this));
		((Button) findViewById(R.id.btnShare_BusDetail))
				.setOnClickListener(new ShareRouteClickListener(this));
	}
}
