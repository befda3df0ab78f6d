/*
 * Drives the map and navigation screen. initView must be called first with a MapView, a mode
 * listener and a loading dialog, because it binds every child view, the map controller, the
 * overlay list, the ScModule singleton and the click listeners that the other methods use. Route
 * calculation, real and simulated navigation setup, and yaw recalculation each start a background
 * runnable that is handed this view, while the single shared progressDialog spins. The
 * showMainMode, showMapMode, showPreNavMode and showNavMode methods switch which controls are
 * visible. During guidance, updateGuidance fills the distance, arrival-time, road-name and
 * turn-icon panel, and updateVehiclePosition redraws the route-line and vehicle-point overlays.
 */
package com.welnelio.elocal;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.welnelio.elocal.ui.LoadingDialog;
import com.veltebex.lingtumap.constants.Constant;
import com.veltebex.mapapi.GeoPoint;
import com.veltebex.mapapi.MapController;
import com.veltebex.mapapi.MapView;
import com.veltebex.mapapi.PopupClickListener;
import com.veltebex.onlinenav.gpsmodule.JniGpsSimulator;
import com.veltebex.onlinenav.rgmodule.JniSmgRect;
import com.veltebex.onlinenav.rgmodule.JniSmgRoute;
import com.veltebex.onlinenav.rgmodule.KP;
import com.veltebex.onlinenav.rgmodule.NaviInfo;
import com.veltebex.onlinenav.sc.ScDrawInfo;
import com.veltebex.onlinenav.sc.ScModule;
import com.veltebex.onlinenav.sc.ScRouteDrawLines;
import com.veltebex.onlinenav.vpmodule.JniSmgVPCandidate;
import com.renvelin.storage.ExternalStorage;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VeltebexHandmapView extends RelativeLayout
{
	/**
	 * Set in the constructor by casting the context; app is taken from this activity's
	 * application.
	 */
	VeltebexHandmapActivity activity = null;
	VeltebexGlobalApplication app = null;
	/**
	 * Refreshed from app by startGpsNavigation and refreshNavRoute. refreshRouteSelector receives
	 * it but builds the popup from app's own route.
	 */
	JniSmgRoute route = null;

	// 地图
	public int routePlanIndex = 3;
	MapView mapView;
	MapController mapController;
	/**
	 * Taken from mapView.getOverlays() in initView; the point, route-line and cursor overlays are
	 * added and removed through this list.
	 */
	private List overlays;
	private MapScale mapScale;

	/** 模拟导航线程 */
	Thread simThread = null;

	/**
	 * Index of the route popup item currently shown; showRouteSelector resets it to 0 whenever the
	 * popup is rebuilt.
	 */
	int selectedIndex;
	// SpannableStringBuilder为可变字符串
	private SpannableStringBuilder textBuilder = new SpannableStringBuilder();

	// 处理进度汇报消息的句柄
	Handler handler = new HandmapHandler(this);
	/**
	 * May be null; each use checks for null before calling setMainMode.
	 */
	NavModeListener modeListener = null;
	// 导航模式对话框	
	LoadingDialog progressDialog = null;
	boolean mapVisible = true;
	ImageButton compassButton, realCarButton, pauseButton;
	private ImageButton navButton, navSimulationButton,shareButton,backButton;
	private TextView cornerDistanceText,cornerUnitText,distanceText,distanceUnitText;
	private TextView timeText;
	RadioButton recommendRadio,shortestRadio,fastestRadio,cheapRadio;
	RadioButton highSpeedRadio,midSpeedRadio,lowSpeedRadio;
	private RelativeLayout navButtons;
	private LinearLayout rightButtons;
	private RelativeLayout navBackground;
	RadioGroup speedGroup;
	Button speedButton;
	private ImageView directionView;
	private ImageButton prevButton,nextButton,listButton;
	private LinearLayout listLayout;
    private LinearLayout limitRateLayout;
	/**
	 * Horizontal strip of turn icons, decoded on first use in updateGuidance. It is set back to
	 * null when navigation stops, so the next session decodes it again.
	 */
	private Bitmap directionBitmap = null;
    private RadioGroup topGroup;
	/** 滚动条 */
	private MarqueeText  scrollText;	

	/** 按钮放大缩小 */
	private ImageButton zoomInButton;
	private ImageButton zoomOutButton;

	/** 路线选择弹窗 */
	public RouteSelectPopup routeSelector = null;

	/**
	 * Created at the end of initView and attached to every route popup adapter built in
	 * showRouteSelector.
	 */
	private PopupClickListener popupListener;
	/**
	 * Marquee text from the previous updateGuidance call, compared with the new text so scrolling
	 * restarts only on a change.
	 */
	private String lastText;
	/** 地图点的资源图片覆盖物 */
	private PointOverlay pointOverlay = null;

	/** 路线覆盖物 */
	private RouteLineOverlay routeLineOverlay = null;

	/** 选点状态的图标覆盖物 */
	private CursorOverlay cursorOverlay = null;
	
	/**
	 * ScModule singleton, fetched in initView; it supplies the draw info, the vehicle position and
	 * the stop calls.
	 */
	ScModule scModule;
	
	/**
	 * While true, updateVehiclePosition keeps the map rotation at 0. prepareRealNav and
	 * prepareSimNav set it to false so the map turns with the heading.
	 */
	boolean northUp = true;
	
	/** 模拟运行 */
	boolean simNavRunning = false;

	/**
	 * Only one yaw recalculation thread runs at a time; startYawCount replaces it only once it has
	 * terminated.
	 */
	private Thread yawThread = null;

	boolean paused = false;
	
	/**
	 * Maps the plan index to a top radio button: 3 is recommend, 2 is cheap, 1 is fastest and 0 is
	 * shortest. Any other value leaves the group's selection unchanged.
	 */
	private void checkRoutePlan(int plan) {
		if(plan == 3 ){
			topGroup.check(recommendRadio.getId());
		}else if(plan == 2){
			topGroup.check(cheapRadio.getId());
		}else if(plan == 1){
			topGroup.check(fastestRadio.getId());
		}else if(plan == 0){
			topGroup.check(shortestRadio.getId());
		}
	}

	/**
	 * 地图点的资源图片覆盖物
	 * @param position 经纬
	 * @param heading 旋转角
	 * */
	private void showPoint(GeoPoint position,int heading) {
		// Removes the previous point overlay first, so at most one vehicle marker is on the map.
		// The heading is passed through unscaled.
		if (pointOverlay != null) {
			overlays.remove(pointOverlay);
			pointOverlay = null;
		}
		pointOverlay = new PointOverlay(activity);
		overlays.add(pointOverlay);
		//经纬和旋转角
		pointOverlay.setPosition(position,heading);
	}

	/**
	 * 地图线的资源图片覆盖物
	 * @param lines 路线
	 * */
	private void showRouteLines(ScRouteDrawLines lines) {
		// Same replace-then-add pattern as showPoint, so each redraw leaves one route-line
		// overlay.
		if (routeLineOverlay != null) {
			overlays.remove(routeLineOverlay);
			routeLineOverlay = null;
		}
		routeLineOverlay = new RouteLineOverlay(activity, lines);
		overlays.add(routeLineOverlay);
	}


	public VeltebexHandmapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be a VeltebexHandmapActivity, or this cast throws.
		activity = (VeltebexHandmapActivity) context;
		// Cast to the application class; getRoute, getNaviInfo, getSelectedList and getEndPoint
		// are all read from it.
		app = (VeltebexGlobalApplication) activity.getApplication();
	}

	/**
	 * Looks up a static FaceResources field by this name and reads its value as a drawable id. It
	 * decodes that bitmap and appends it as an image span over the 4-character placeholder "face"
	 * (hence span 0..4). Any failure, such as an unknown field name, is printed and nothing is
	 * appended.
	 */
	private void appendFace(String faceres) {
		try {
			Field f = FaceResources.class.getDeclaredField(faceres);
			int faceid = Integer.parseInt(f.get(null).toString());
			Bitmap b = BitmapFactory.decodeResource(getResources(), faceid);
			ImageSpan span = new ImageSpan(activity, b, DynamicDrawableSpan.ALIGN_BASELINE);
			SpannableString sb = new SpannableString("face");
			sb.setSpan(span, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textBuilder.append(sb);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 开始计算路线 */
	final void startPathCount(int naviType) {
		// The dialog is configured and shown before the thread starts, so the spinner is already
		// up while PathCountRunnable works. Touching outside the dialog does not dismiss it.
		Thread pathCountThread = new Thread(new PathCountRunnable(this, naviType));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage(activity.getResources().getString(R.string.map_view_count_path));

		progressDialog.show();
		pathCountThread.start();
	}

	/** 获取导航表中路线信息 */
	final List getNavData() {
		List<Map<String, Object>> listNavs;
		Map<String, Object> item;
		// Returns null when there is no selected list or no end point; showRouteSelector checks
		// for that. Each selected KP becomes an item holding its cm value text and a GeoPoint
		// built from its point's lat/lon. The destination is appended last, so 2 selected points
		// give 3 items, with the destination at index 2.
		listNavs = new ArrayList<Map<String, Object>>();
		ArrayList selectList = app.getSelectedList();
		if (selectList == null || app.getEndPoint() == null) {
			return null;
		}

		for (int i = 0; i < selectList.size(); i++) {
			item = new HashMap<String, Object>();

			int lat = ((KP) selectList.get(i)).getP().getpLa();
			int lon = ((KP) selectList.get(i)).getP().getpLo();
			item.put("routeInfo", ((KP) selectList.get(i)).getCmValue());
			item.put("geopoint", new GeoPoint(lat, lon));
			listNavs.add(item);
		}

		item = new HashMap<String, Object>();
		item.put("routeInfo", activity.getResources().getString(R.string.map_view_count_destination));
		item.put("geopoint", app.getEndPoint());
		listNavs.add(item);
		return listNavs;
	}

	/** 地点详细信息 */
	private List getNavDetailData() {
		ArrayList selectList = app.getSelectedList();
		// Builds one cmValue row per selected point, then appends the destination label; adding at
		// index size() places it at the end.
		List<Map<String, Object>> listNavs = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < selectList.size(); i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("cmValue", ((KP) selectList.get(i)).getCmValue());
			listNavs.add(item);
		}
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("cmValue", activity.getResources().getString(R.string.map_view_count_destination));
		listNavs.add(listNavs.size(), item);
		return listNavs;
	}

	final boolean hasFreeSpace() {
		long iAvailableSize = 0;
		if (ExternalStorage.isAvailable() == true) {
			File sdcardDir = new File(ExternalStorage.rootPath);
			StatFs sf = new StatFs(sdcardDir.getPath());
			// Both values are held in long before multiplying, so the free-byte product of a large
			// card does not overflow int.
			long blockSize = sf.getBlockSize();
			long availCount = sf.getAvailableBlocks();
			iAvailableSize = availCount * blockSize;
		}
		// Threshold is 100 × 1024 × 1024 = 104857600 bytes. When ExternalStorage.isAvailable() is false the size stays 0,
		// so the result is false.
		if (iAvailableSize < 100 * 1024 * 1024) {
			return false;
		}
		else {
			return true;
		}

	}

	/** 清楚导航面板上次的数据 */
	final void clearNavInfo() {
		// Only the turn icon, turn distance, arrival time and remaining distance are cleared; the
		// unit labels and marquee keep their text.
		directionView.setBackgroundDrawable(null);
		cornerDistanceText.setText("");
		timeText.setText("");
		distanceText.setText("");
	}

	/**
	 * The receiver is registered before the simulation starts, so the first simulated fix reaches
	 * GpsInfoListener. prepareRealNav in between installs the real-navigation UI interface, so
	 * simulated fixes flow through the real-navigation path.
	 */
	private void startGpsSimulation() {
		JniGpsSimulator gpsSimulator = JniGpsSimulator.getSingleton();
		gpsSimulator.SetGpsInfoReciever(new GpsInfoListener(this));
		showPreNavMode();
		prepareRealNav();
		gpsSimulator.StartGpsSimulation();
	}

	/** 开始GPS导航 */
	final void startGpsNavigation() {
		// 获取路线
		route = app.getRoute();
		// 初始化路线
		refreshRouteSelector(route);
		// 设置缩放级别
		mapController.setZoom(17);
		// Zoom is fixed at 17 here; the later startGpsSimulation calls showPreNavMode, which hides
		// or changes several controls that showNavMode has just made visible.
		mapView.invalidate();
		// 设置画面
		showNavMode();
		// 开始模拟导航
		startGpsSimulation();
	}

	/** 准备进入实时导航 */
	final void prepareRealNav() {
		// 不使用传感器
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		// RealNavUiInterface becomes ScModule's UI callback before the init thread starts, so
		// callbacks from initialisation reach this view.
		scModule.setUIInterface(new RealNavUiInterface(this));
		northUp = false;
		showRealNavInit();
	}

	/* 显示导航初始化对话框 */
	private void showRealNavInit() {
		// The dialog can be cancelled but no cancel listener is set here. The same dialog object
		// is shared with startSimNav, which does set one.
		Thread dataImportThread = new Thread(new RealNavInitRunnable(this));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setMessage(activity.getResources().getString(
				R.string.map_view_init_real_navigation_resource));
		progressDialog.show();
		dataImportThread.start();
	}

	/** 准备模拟导航 */
	final void prepareSimNav() {
		// 不使用传感器
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		// Same setup as prepareRealNav, but with the simulation UI interface and the simulation
		// init thread.
		scModule.setUIInterface(new SimNavUiInterface(this));
		northUp = false;
		startSimNav();
	}

	private void startSimNav() {
		// 等待上一次的模拟导航线程结束
		while (simThread != null && simThread.isAlive()) {
			SystemClock.sleep(200);
		}
		simThread = new Thread(new SimNavInitRunnable(this));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setMessage(activity.getResources().getString(
				R.string.map_view_init_imitate_navigation_resource));
		// Cancelling the dialog hands control to SimNavCancelListener, which receives this view.
		progressDialog.setOnCancelListener(new SimNavCancelListener(this));
		progressDialog.show();
		simThread.start();
	}

	/**
	 * 更新导航面板的距离、时间、道路名称和转向图标
	 */
	final void updateGuidance() {
		// When ScModule has no draw info, nothing on the panel changes.
		ScDrawInfo drawInfo = scModule.getDrawInfo();
		if (drawInfo != null) {
			// 转弯距离
			int cornerDis = drawInfo.nCrossDis;
			int cornerDisTenth;
			// Above 1000 m the value is shown in km with one truncated decimal. For example, 2345
			// gives 345 / 100 = 3 and 2345 / 1000 = 2, so the text is "2.3 km". Exactly 1000 stays
			// "1000 m".
			if (cornerDis > 1000) {
				cornerDisTenth = (cornerDis % 1000);
				cornerDisTenth = cornerDisTenth / 100;
				cornerDis = cornerDis / 1000;
				cornerDistanceText.setText(Integer.toString(cornerDis) + '.' + Integer.toString(cornerDisTenth));
				cornerUnitText.setText("km");
			} else {
				cornerDistanceText.setText(Integer.toString(cornerDis));
				cornerUnitText.setText("m");
			}

			// 距离
			int dis = drawInfo.nTargetDis;
			int disTenth;
			if (dis > 1000) {
				disTenth = (dis % 1000);
				disTenth = disTenth / 100;
				dis = dis / 1000;
				distanceText.setText(Integer.toString(dis) + '.' + Integer.toString(disTenth));
				distanceUnitText.setText("km");
			} else {
				// In this branch dis still equals nTargetDis, so this prints the same metre value.
				distanceText.setText(Integer.toString(drawInfo.nTargetDis));
				distanceUnitText.setText("m");
			}
			// 时间

			long now = System.currentTimeMillis();
			// nLeftTime is treated as seconds to go and added to the current time. The "hh:mm"
			// pattern is a 12-hour clock with no AM/PM marker, so an arrival at 14:05 shows
			// "02:05".
			long later = now + drawInfo.nLeftTime * 1000;
			Calendar ca = Calendar.getInstance();
			ca.clear();
			ca.setTimeInMillis(later);
			Date arrival = ca.getTime();
			SimpleDateFormat dfs = new SimpleDateFormat("hh:mm");

			timeText.setText(dfs.format(arrival));

			// The marquee is rebuilt only if at least one name is non-empty. A missing name is
			// replaced by the no-name string, so road "A" with no next name gives car icon, "A",
			// arrow icon, no-name text.
			boolean isHaveName = false;
			// 道路名称
			if ((drawInfo.szRoadName != null && !drawInfo.szRoadName.equalsIgnoreCase(""))
					|| (drawInfo.szNextName != null && !drawInfo.szNextName.equalsIgnoreCase(""))){
				isHaveName = true;
			}

			// The old text is captured before clearing, so the comparison below can skip
			// restarting the scroll when nothing changed. The "face" placeholders are part of both
			// strings. When no name is present, the builder stays empty but the marquee keeps its
			// old text.
			lastText = textBuilder.toString();
			textBuilder.clear();

			if (isHaveName) {
				if (drawInfo.szRoadName != null && !drawInfo.szRoadName.equalsIgnoreCase("")) {
					appendFace("lt_scroll_car");
					textBuilder.append(drawInfo.szRoadName);
				} else {
					appendFace("lt_scroll_car");
					textBuilder.append(activity.getResources().getString(R.string.map_view_no_name_road));
				}

				if (drawInfo.szNextName != null && !drawInfo.szNextName.equalsIgnoreCase("")) {
					appendFace("lt_scroll_arrow");
					textBuilder.append(drawInfo.szNextName);
				} else {
					appendFace("lt_scroll_arrow");
					textBuilder.append(activity.getResources().getString(R.string.map_view_no_name_road));
				}
				if (lastText.equals(textBuilder.toString()) == false) {
					scrollText.setMarqueeText(textBuilder);
                    scrollText.startScroll();
				}
			}

            // Type 0..30 selects a square frame from the strip: the frame side is the strip height
            // and the x offset is type × side. With a 48 px high strip, type 3 crops x 144..192.
            // The strip must hold at least 31 frames for createBitmap to succeed. Out-of-range
            // types leave the previous icon.
            if (drawInfo.nCrossType >= 0 && drawInfo.nCrossType <= 30) {
                if (null == directionBitmap) {
                    directionBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lt_nav_direction);
                }
                int frameSize = directionBitmap.getHeight();
                Bitmap directionFrame = Bitmap.createBitmap(directionBitmap, drawInfo.nCrossType * frameSize, 0, frameSize, frameSize);
                directionView.setBackgroundDrawable(new BitmapDrawable(directionFrame));
			}
		}
	}

	final void updateVehiclePosition() {
		// 更新位置点
		JniSmgVPCandidate candPoint = scModule.getCurrVehiclePosition();
		if (candPoint != null && candPoint.mPosition != null) {
			if (!northUp) {
				// The heading is divided by 1000 before use, so 90000 gives a rotation of 360 - 90
				// = 270; integer division drops any fraction.
				mapView.mRotate = 360 - candPoint.mHeading / 1000;

			} else {
				mapView.mRotate = 0;

			}

			// The rectangle spans the full constant bounds, so the draw lines fetched cover the
			// whole route rather than only the visible area. Every call builds fresh route-line
			// and point overlays.
			JniSmgRect rect = new JniSmgRect(Constant.MIN_LONGITUDE, Constant.MAX_LATITUDE,
					Constant.MAX_LONGITUDE, Constant.MIN_LATITUDE);
			ScRouteDrawLines drawLines = ScModule.getSingleton().getDrawLines(rect);
			showRouteLines(drawLines);

			showPoint(candPoint.mPosition, candPoint.mHeading);
		}
	}
	
	private void showRouteSelector() {
		// Without a route or navi info, it returns and routeSelector stays null, because
		// refreshRouteSelector has already cleared it.
		if (app.getRoute() == null || app.getNaviInfo() == null) {
			return;
		}
		// 路线弹窗
		routeSelector = new RouteSelectPopup(activity, app.getRoute(), app.getNaviInfo());
		if (routeSelector != null) {
			ArrayList<Map<String, Object>> listNavs = new ArrayList<Map<String, Object>>();
			listNavs = (ArrayList<Map<String, Object>>) getNavData();
			// If getNavData returns null, the popup object is kept but never added to the map, and
			// hasRouteSelector still reports true.
			if (listNavs != null) {

				// 路线弹窗ListView适配器
				com.veltebex.lthandmap.bussearch.RoutePopupAdapter listAdapter = new com.veltebex.lthandmap.bussearch.RoutePopupAdapter(activity, listNavs, R.layout.lt_navpopup, new String[]{"routeInfo"}, new int[]{R.id.routeInfo}, "geopoint");
				listAdapter.setPopupClickListener(popupListener);
				routeSelector.setAdapter(listAdapter);
				// 将弹窗同步到地图View中
				routeSelector.addToMap(mapView);
				// 重新从List的第一项设置为开始
				selectedIndex = 0;
				// Shows the first item, which is the first selected point, or the destination when
				// none are selected.
				routeSelector.showItem(mapView, selectedIndex);
			}
		}
	}

	final void refreshNavRoute() {
		route = app.getRoute();
		refreshRouteSelector(route);
		zoomToNavPath();
		mapView.invalidate();
	}

	final void resetRouteLines() {
		// 初始化路线
		refreshRouteSelector(route);

		// Only the route-line overlay is removed here; the vehicle point overlay stays on the map.
		if (routeLineOverlay != null) {
			overlays.remove(routeLineOverlay);
			routeLineOverlay = null;
		}
	}


	public void zoomToNavPath() {
		NaviInfo info = app.getNaviInfo();
		if (info != null) {
			// Computes the bounding box of the NaviInfo points in E5 units, starting from the
			// first point, so the list must hold at least one point. The else-if is enough because
			// min never exceeds max.
			int maxlo = info.getPointInfo().get(0).getLongitudeE5();
			int maxla = info.getPointInfo().get(0).getLatitudeE5();
			int minlo = info.getPointInfo().get(0).getLongitudeE5();
			int minla = info.getPointInfo().get(0).getLatitudeE5();
			for (int i = 1; i < info.getPointInfo().size(); i++) {
				if (info.getPointInfo().get(i).getLongitudeE5() > maxlo) {
					maxlo = info.getPointInfo().get(i).getLongitudeE5();
				} else if (info.getPointInfo().get(i).getLongitudeE5() < minlo) {
					minlo = info.getPointInfo().get(i).getLongitudeE5();
				}
				if (info.getPointInfo().get(i).getLatitudeE5() > maxla) {
					maxla = info.getPointInfo().get(i).getLatitudeE5();
				} else if (info.getPointInfo().get(i).getLatitudeE5() < minla) {
					minla = info.getPointInfo().get(i).getLatitudeE5();
				}
			}
			mapController.zoomToSpan(maxla - minla, maxlo - minlo);

			// The centre is each span halved by >> 1 plus its minimum. For example, latitudes
			// 3000000 and 3000400 give a span of 400 and a centre latitude of 3000200.
			GeoPoint center = new GeoPoint(((maxla - minla) >> 1) + minla,
					((maxlo - minlo) >> 1) + minlo);
			// the route popup's animation to its first point would end off this centre
			mapController.stopAnimation(false);
			mapController.setCenter(center);
		}
	}

	public void initView(MapView mapView, NavModeListener modeListener, LoadingDialog progressDialog) {
		// Must run before any other method here uses the map, the controller, the overlays, the
		// dialog or the child views.
		this.mapView = mapView;

		mapController = this.mapView.getController();

		overlays = this.mapView.getOverlays();

		this.modeListener = modeListener;

		this.progressDialog = progressDialog;

		scModule = ScModule.getSingleton();

		zoomInButton = (ImageButton) findViewById(R.id.zoomin);
		zoomOutButton = (ImageButton) findViewById(R.id.zoomout);
		mapScale = (MapScale) findViewById(R.id.mapscale);
		navButtons = (RelativeLayout) findViewById(R.id.rl_main_navbtns);
		rightButtons = (LinearLayout) findViewById(R.id.ll_main_rightbtns);
		navBackground = (RelativeLayout)findViewById(R.id.rl_main_navbackground);
		recommendRadio = (RadioButton) findViewById(R.id.rgroup_nav_top_recommend);
		shortestRadio = (RadioButton) findViewById(R.id.rgroup_nav_top_shortest);
		fastestRadio = (RadioButton) findViewById(R.id.rgroup_nav_top_fastest);
		cheapRadio = (RadioButton)findViewById(R.id.rgroup_nav_top_cheap);
		topGroup = (RadioGroup)findViewById(R.id.rgroup_nav_top);

		highSpeedRadio = (RadioButton)findViewById(R.id.rgroup_nav_speed_high);
		midSpeedRadio = (RadioButton)findViewById(R.id.rgroup_nav_speed_mid);
		lowSpeedRadio = (RadioButton)findViewById(R.id.rgroup_nav_speed_low);
		navButton = (ImageButton)findViewById(R.id.ibtn_main_nav);
		// Setting the background drawable's alpha to 0 hides the button background while the
		// button's image still draws; the same is done for the other buttons below.
		navButton.getBackground().setAlpha(0);
		navSimulationButton = (ImageButton)findViewById(R.id.ibtn_main_navsimulation);
		navSimulationButton.getBackground().setAlpha(0);
		speedGroup = (RadioGroup)findViewById(R.id.rgroup_nav_speed_bottom);
		speedGroup.getBackground().setAlpha(0);
		speedButton = (Button) findViewById(R.id.lt_nav_speed_btn);
		shareButton = (ImageButton)findViewById(R.id.ibtn_main_share);
		shareButton.getBackground().setAlpha(0);
		backButton = (ImageButton)findViewById(R.id.ibtn_main_back);
		backButton.getBackground().setAlpha(0);
		realCarButton = (ImageButton)findViewById(R.id.ibtn_navreal_car);
		realCarButton.getBackground().setAlpha(0);
		pauseButton = (ImageButton) findViewById(R.id.ibtn_nav_pause);
		pauseButton.getBackground().setAlpha(0);

		//距离，单位，方向，时间
		cornerDistanceText = (TextView)findViewById(R.id.txcornerdis);
		cornerUnitText = (TextView)findViewById(R.id.txcornerunit);
		distanceText = (TextView)findViewById(R.id.tvdistance);
		distanceUnitText = (TextView)findViewById(R.id.tvdistanceunit);
		timeText = (TextView)findViewById(R.id.tvtime);
		directionView = (ImageView)findViewById(R.id.iv_nav_direction);

		listLayout = (LinearLayout) findViewById(R.id.ll_nav_listlayout);

		listButton = (ImageButton) findViewById(R.id.ibtn_nav_list);
		compassButton = (ImageButton)findViewById(R.id.ibtn_nav_compass);
		compassButton.getBackground().setAlpha(0);
        prevButton =  (ImageButton) findViewById(R.id.ibtn_nav_pre);
		nextButton = (ImageButton) findViewById(R.id.ibtn_nav_next);
        limitRateLayout = (LinearLayout)findViewById(R.id.ll_LimitRate);

		 //导航模式下的按钮监听
		pauseButton.setOnClickListener(new PauseClickListener(this));
        shareButton.setOnClickListener(new ShareClickListener(this));
     	compassButton.setOnClickListener(new CompassClickListener(this));
		realCarButton.setOnClickListener(new CarClickListener(this));
		listButton.setOnClickListener(new NavListClickListener(this));
		prevButton.setOnClickListener(new PrevClickListener(this));
		nextButton.setOnClickListener(new NextClickListener(this));
		navButton.setOnClickListener(new NavClickListener(this));
		navSimulationButton.setOnClickListener(new SimClickListener(this));
		//滚动条
		scrollText = (MarqueeText) findViewById(R.id.tv_scroll);
		scrollText.setText("");
		scrollText.stopScroll();
		textBuilder.clear();
		speedButton.setOnClickListener(new SpeedClickListener(this));
		speedGroup.setOnCheckedChangeListener(new SpeedCheckedListener(this));

		// Created here so that every route popup adapter built later gets the same listener.
		popupListener = new PopupListener(this);
	}

	/**
	 * The route argument is not read; showRouteSelector takes the route from app.
	 */
	public void refreshRouteSelector(JniSmgRoute route) {
		if (routeSelector != null) {
			routeSelector.removeFromMap(mapView);
			routeSelector = null;
		}

		showRouteSelector();
	}

	public void showMapMode() {
		if (routeSelector != null) {
			routeSelector.removeFromMap(mapView);
			routeSelector = null;
		}

		textBuilder.clear();
		// Clearing the builder and the marquee together keeps lastText comparisons from matching
		// stale text.
		scrollText.setMarqueeText("");
		scrollText.startScroll();
		navButtons.setVisibility(View.GONE);
		zoomInButton.setBackgroundColor(Color.TRANSPARENT);
		zoomOutButton.setBackgroundColor(Color.TRANSPARENT);
		topGroup.setVisibility(View.GONE);
		navBackground.setVisibility(View.VISIBLE);
		speedButton.setVisibility(View.VISIBLE);
		realCarButton.setVisibility(View.GONE);
		pauseButton.setVisibility(View.VISIBLE);
		listButton.setVisibility(View.VISIBLE);
		prevButton.setVisibility(View.GONE);
		nextButton.setVisibility(View.GONE);
		compassButton.setVisibility(View.VISIBLE);
		limitRateLayout.setVisibility(View.GONE);
		// Tells the activity to rotate by compass; showPreNavMode sets routeRotateMode instead.
		activity.compassRotateMode = true;
	}

	public void showPreNavMode() {
		if (routeSelector != null) {
			routeSelector.removeFromMap(mapView);
			routeSelector = null;
		}
		if (null != modeListener) {
			modeListener.setMainMode(false);
		}
		textBuilder.clear();
		scrollText.setMarqueeText("");
		scrollText.startScroll();
		navButtons.setVisibility(View.GONE);
		topGroup.setVisibility(View.INVISIBLE);
		navBackground.setVisibility(View.VISIBLE);
		speedGroup.setVisibility(View.GONE);
		speedButton.setVisibility(View.GONE);
		realCarButton.setVisibility(View.GONE);

		pauseButton.setVisibility(View.INVISIBLE);
		listButton.setVisibility(View.VISIBLE);
		prevButton.setVisibility(View.GONE);
		nextButton.setVisibility(View.GONE);
		compassButton.setVisibility(View.VISIBLE);
		activity.routeRotateMode = true;
	}

	public void showNavMode() {
		if (null != modeListener) {
			modeListener.setMainMode(false);
		}
		// Sensor orientation is restored here, undoing the NOSENSOR setting made by prepareRealNav
		// and prepareSimNav.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		rightButtons.setVisibility(View.GONE);
		navButtons.setVisibility(View.VISIBLE);
		shareButton.setVisibility(View.GONE);
		backButton.setVisibility(View.GONE);
		topGroup.setVisibility(View.VISIBLE);
		// The saved plan is checked before the listener is attached, so this programmatic check
		// does not fire TopCheckedListener.
		checkRoutePlan(routePlanIndex);
		topGroup.setOnCheckedChangeListener(new TopCheckedListener(this));
		realCarButton.setVisibility(View.GONE);
		pauseButton.setVisibility(View.GONE);
		navBackground.setVisibility(View.GONE);
		speedGroup.setVisibility(View.GONE);
		speedButton.setVisibility(View.GONE);
		listLayout.setVisibility(View.VISIBLE);
		zoomInButton.setBackgroundColor(Color.TRANSPARENT);
		zoomOutButton.setBackgroundColor(Color.TRANSPARENT);
		listButton.setVisibility(View.VISIBLE);
		prevButton.setVisibility(View.VISIBLE);
		nextButton.setVisibility(View.VISIBLE);
		compassButton.setVisibility(View.GONE);
		limitRateLayout.setVisibility(View.GONE);
	}

	public void showMainMode() {
		rightButtons.setVisibility(View.VISIBLE);
		if (null != modeListener) {
			modeListener.setMainMode(true);
		}
		navButtons.setVisibility(View.GONE);
		topGroup.setVisibility(View.GONE);
		// The listener is detached while the group is hidden, so later checks do not trigger plan
		// changes.
		topGroup.setOnCheckedChangeListener(null);
		realCarButton.setVisibility(View.GONE);
		pauseButton.setVisibility(View.GONE);
		navBackground.setVisibility(View.GONE);
		speedGroup.setVisibility(View.GONE);
		speedButton.setVisibility(View.GONE);
		listLayout.setVisibility(View.GONE);
		listButton.setVisibility(View.GONE);
		prevButton.setVisibility(View.GONE);
		nextButton.setVisibility(View.GONE);
		compassButton.setVisibility(View.GONE);
		limitRateLayout.setVisibility(View.GONE);
	}


	/** 线路详细信息弹窗 */
	public void showNavDetailList() {
		// Full-screen list with one row per selected point plus the destination.
		// RouteItemClickListener receives the dialog along with this view.
		Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
		dialog.setContentView(R.layout.lt_navdetail_list);
		ListView listView = (ListView) dialog.findViewById(R.id.lv_nav_list);
		SimpleAdapter listAdapter = new SimpleAdapter(activity, getNavDetailData(), R.layout.lt_navdetail_list_item, new String[]{"cmValue"}, new int[]{R.id.tv_listitem});
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new RouteItemClickListener(this, dialog));
		dialog.show();
	}

	public void stopSimNav() {
		// The route popup and zoom are restored before the overlays are dropped and ScModule stops
		// the simulation. Clearing directionBitmap forces a fresh decode next time.
		simNavRunning = false;
		refreshRouteSelector(app.getRoute());
		zoomToNavPath();
		showNavMode();
		if (pointOverlay != null) {
			overlays.remove(pointOverlay);
			pointOverlay = null;
		}
		if (routeLineOverlay != null) {
			overlays.remove(routeLineOverlay);
			routeLineOverlay = null;
		}
		scModule.StopSimNav();
		directionBitmap = null;
	}

	public void stopRealNav() {
		simNavRunning = false;
		refreshRouteSelector(app.getRoute());
		zoomToNavPath();
		// Only the real-navigation stop forces the map data to reload.
		MapView.load.forceReload();
		showNavMode();
		if (pointOverlay != null) {
			overlays.remove(pointOverlay);
			pointOverlay = null;
		}
		if (routeLineOverlay != null) {
			overlays.remove(routeLineOverlay);
			routeLineOverlay = null;
		}
		// A failing StopRealNav is printed, and directionBitmap then keeps its bitmap.
		try {
			scModule.StopRealNav();
			directionBitmap = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	synchronized void startYawCount() {
		// A new thread is created only when none exists or the last one has terminated; otherwise
		// the call does nothing and no dialog is shown.
		if (yawThread == null || yawThread.getState() == Thread.State.TERMINATED) {
			yawThread = new Thread(new YawRunnable(this));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.setMessage(activity.getResources().getString(R.string.map_view_count_yaw));
			progressDialog.show();
			yawThread.start();
		}

	}

	public boolean hasRouteSelector() {
		return routeSelector != null;
	}

	/** 添加选点状态的图标 */
	public void addCursorOverlay() {
		// Each call adds a new cursor overlay without removing the earlier one; the field keeps
		// only the latest.
		cursorOverlay = new CursorOverlay(activity);
		overlays.add(cursorOverlay);
	}
	
	


}
