/*
 * Shows the step-by-step detail of one transit plan. onCreate binds the header texts and click
 * listeners, then calls buildRouteList. buildRouteList takes the Route at the application's
 * current page number from its search results. It turns each segment into display rows for a
 * SimpleAdapter, plus a parallel list of point maps stored back on the application with setPois.
 * Both lists grow in the same order: an optional walk, a ride per segment, then a final walk and a
 * destination entry. buildRouteList reads context, so it runs only after onCreate assigns it.
 */
package com.veltebex.lthandmap.bussearch;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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

	/**
	 * The start and via text views show the search keyword and search city taken from the
	 * application.
	 */
	private TextView startPointText = null, viaPointText = null, titleText = null, busTitleText = null;

	private Button viewRouteButton = null;

	/**
	 * Only appended to by buildRouteList; it collects one running text of the whole trip.
	 */
	StringBuilder routeDescription = new StringBuilder();
	
	/**
	 * Set to this in onCreate before buildRouteList runs, since buildRouteList dereferences it.
	 */
	Context context = null;

	/**
	 * Example: two segments, where the first has a 200 m walk and the second has none, give five
	 * rows: walk, ride, ride, final walk, destination. The point list has the same five entries at
	 * the same indexes.
	 */
	private List buildRouteList() {
		List routeRows = new ArrayList();
		List routePois = new ArrayList();
		// The page number indexes the search results, so it must be within that list's range.
		Route route = (Route) (((VeltebexGlobalApplication)getApplication())
				.getSearchResults()).get(((VeltebexGlobalApplication)getApplication())
				.getPageNo());
		for (int k = 0; k < route.getStepCount(); k++) {
			BusSegment busSegment = (BusSegment) route.getStep(k);
			// A walk row is added only when the segment has a positive walk distance before
			// boarding.
			if (busSegment.getWalkDistance() > 0) {
				Map walkRow = new HashMap();
				String stationName = busSegment.getOnStationName();
				routeDescription.append(getString(R.string.walk_to_where)
						+ stationName);
				walkRow.put("markimage", R.drawable.lt_tag_walk);
				walkRow.put("routetext", getString(R.string.walk_to));
				walkRow.put("routeitem", stationName);
				walkRow.put("directiontext", getString(R.string.direction));
				walkRow.put("direction", busSegment.getWalkDirection());
				walkRow.put("distancetext", getString(R.string.distance));
				walkRow.put("distance", busSegment.getWalkDistance()
						+ getString(R.string.metre));

				Map walkPoi = new HashMap();
				walkPoi.put("routeInfo", getString(R.string.walk_to_where) + stationName);
				walkPoi.put("dirInfo",
						getString(R.string.direction)
								+ busSegment.getWalkDirection());
				walkPoi.put("viaInfo",
						getString(R.string.distance)
								+ busSegment.getWalkDistance()
								+ getString(R.string.metre));
				// The first walk starts at the route's start position; later ones start where the
				// previous segment's rider got off.
				if (k == 0) {
					walkPoi.put("geopoint", route.getStartPos());
				} else {
					walkPoi.put("geopoint", ((BusSegment) route.getStep(k - 1)).getOffStationPoint());
				}
				routeRows.add(walkRow);
				routePois.add(walkPoi);
			}
			Map rideRow = new HashMap();
			Map ridePoi = new HashMap();
			// Trims the line name at its first "(", so "12(A-B)" gives nameEnd 2 and "12". With no
			// "(", the whole name is used.
			int nameEnd = busSegment.getLineName().indexOf("(");
			if (nameEnd < 0) {
				nameEnd = busSegment.getLineName().length();
			}
			String rideText;
			// A segment is treated as metro when its line name contains the metro string;
			// otherwise it gets bus wording and the bus icon.
			if (busSegment.getLineName().contains(context.getText(R.string.metro))) {
				rideText = busSegment.getLineName().substring(0, nameEnd)
						+ ","
						+ context.getString(R.string.go_to)
						+ busSegment.getOffStationName();
				rideRow.put("markimage", R.drawable.lt_tag_subway);
				ridePoi.put(
						"routeInfo",
						context.getString(R.string.ride)
								+ busSegment.getLineName().substring(0, nameEnd)
								+ context.getString(R.string.go_to)
								+ busSegment.getOffStationName());
			} else {
				rideText = context.getString(R.string.bus)
						+ busSegment.getLineName().substring(0, nameEnd)
						+ context.getString(R.string.road)
						+ ","
						+ context.getString(R.string.go_to)
						+ busSegment.getOffStationName();
				rideRow.put("markimage", R.drawable.lt_tag_bus);
				ridePoi.put(
						"routeInfo",
						context.getString(R.string.ride)
								+ context.getString(R.string.bus)
								+ busSegment.getLineName().substring(0, nameEnd)
								+ context.getString(R.string.road)
								+ ","
								+ context.getString(R.string.go_to)
								+ busSegment.getOffStationName());
			}
			rideRow.put("routeitem", rideText);
			rideRow.put("routetext", context.getString(R.string.ride)
					+ "：");
			rideRow.put("directiontext", context.getString(R.string.direction)
					+ "：");
			rideRow.put("direction", busSegment.getOnStationName() + "—"
					+ busSegment.getOffStationName());
			rideRow.put("distancetext", context.getString(R.string.avenue)
					+ "：");
			rideRow.put("distance", busSegment.getStopNumber()
					+ context.getString(R.string.station));
			// Each ride adds ", ride <line> go to <stop>" to the running description.
			routeDescription.append("," + context.getString(R.string.ride) + busSegment.getLineName()
							.substring(0, nameEnd)
					+ context.getString(R.string.go_to)
					+ busSegment.getOffStationName());

			ridePoi.put("dirInfo", context.getString(R.string.direction)
					+ busSegment.getOnStationName() + "-"
					+ busSegment.getOffStationName());
			ridePoi.put("viaInfo", context.getString(R.string.avenue)
					+ busSegment.getStopNumber()
					+ context.getString(R.string.station));
			// A ride's point is its boarding station.
			ridePoi.put("geopoint", busSegment.getOnStationPoint());
			routeRows.add(rideRow);
			routePois.add(ridePoi);
		}
		// The final walk is added after the loop whatever the segment count, and it uses the last
		// segment's alighting point.
		Map lastWalkRow = new HashMap();
		String lastWalkText = context.getString(R.string.walk_to_where)
				+ context.getString(R.string.map_view_count_destination);
		routeDescription.append(lastWalkText);
		lastWalkRow.put("markimage", R.drawable.lt_tag_walk);
		lastWalkRow.put("routeitem", context.getString(R.string.map_view_count_destination));
		lastWalkRow.put("routetext", context.getString(R.string.walk_to));
		lastWalkRow.put("directiontext", context.getString(R.string.direction));
		lastWalkRow.put("direction", route.getWalkDirectionToDes());
		lastWalkRow.put("distancetext", context.getString(R.string.distance));
		lastWalkRow.put("distance", route.getWalkDistanceToDes()
				+ context.getString(R.string.metre));

		Map lastWalkPoi = new HashMap();
		lastWalkPoi.put("routeInfo", lastWalkText);
		lastWalkPoi.put("dirInfo", context.getString(R.string.direction)
				+ route.getWalkDirectionToDes());
		lastWalkPoi.put("viaInfo", context.getString(R.string.distance)
				+ route.getWalkDistanceToDes()
				+ context.getString(R.string.metre));
		lastWalkPoi.put("geopoint",
				((BusSegment) route.getStep(route.getStepCount() - 1))
						.getOffStationPoint());
		routeRows.add(lastWalkRow);
		routePois.add(lastWalkPoi);

		// The destination row sets only markimage and direction, so its other bound columns have
		// no keys.
		Map destinationRow = new HashMap();
		String destination = context.getString(R.string.map_view_count_destination);
		destinationRow.put("markimage", R.drawable.lt_btn_end_tag);
		destinationRow.put("direction", destination);
		Map destinationPoi = new HashMap();
		destinationPoi.put("routeInfo", destination);
		destinationPoi.put("dirInfo", "");
		destinationPoi.put("viaInfo", "");
		destinationPoi.put("geopoint", route.getTargetPos());
		routeRows.add(destinationRow);
		routePois.add(destinationPoi);
		
		((VeltebexGlobalApplication)getApplication()).setPois(routePois);
		return routeRows;
	}

	/**
	 * Sets the result code from Constant before closing, so the caller can tell this screen
	 * returned.
	 */
	public void finishWithResult() {
		setResult(Constant.iBusDetailActivityResult);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lt_busplan_list);
		context = this;

		((LinearLayout) findViewById(R.id.ll)).setVisibility(View.VISIBLE);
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
		// routeList is static, so it is replaced on every onCreate and shared by all instances.
		routeList = buildRouteList();
		// Each key in the from array binds, by position, to the view id at the same index in the
		// to array.
		routeAdapter = new SimpleAdapter(this, BusDetailActivity.routeList,
				R.layout.lt_busdetail_listitem, new String[] { "routeitem",
						"routetext", "direction", "directiontext", "distance",
						"distancetext", "markimage" }, new int[] {
						R.id.routeitem, R.id.routeitemtext, R.id.direction,
						R.id.directiontext, R.id.distance, R.id.distancetext,
						R.id.markimage });
		routeListView.setAdapter(routeAdapter);
		getIntent();
		// The listeners get this activity so they can reach its data and methods.
		routeListView.setOnItemClickListener(new RouteItemClickListener(this));
		((Button) findViewById(R.id.btnShare_BusDetail))
				.setOnClickListener(new ShareRouteClickListener(this));
	}
}
