/*
 * Draws the device position on a MapView as an accuracy circle and a rotated icon, and passes GPS
 * fixes to the navigation module while real-time navigation runs. Fixes from onLocationChanged and
 * from CTLocation both go through updateLocation. It converts the point to E5 integers and stores
 * myPoint, lastFix, accuracy, bearing and speed, notifies the listener and handles the first fix.
 * draw then reads those fields together with the sensor azimuth stored by onSensorChanged.
 * enableMyLocation and disableMyLocation register and remove the GPS listeners and start or cancel
 * the 500 ms timer, and enableCompass and disableCompass do the same for the orientation sensor.
 */
package com.veltebex.mapapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.text.format.Time;

import com.veltebex.onlinenav.gpsmodule.JniGpsInfo;
import com.veltebex.onlinenav.sc.ScModule;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Timer;

public class MyLocationOverlay extends Overlay implements SensorEventListener, LocationListener, LocationProviderInterface,
		Overlay.Snappable {

	private SensorManager sensorManager;
	private LocationManager locationManager;
	private Context context;
	MapView mapView;
	private MapController mapController;
	private boolean compassEnabled = false;
	private Paint accuracyPaint, headingPaint;
	private Bitmap gpsBitmap;
	private Bitmap gpsFlashBitmap;
	private Path trackPath = new Path();
	private Path arrowPath = new Path();
	private Location lastFix = null;
	private boolean myLocationEnabled = false;
	private boolean hasCompassSensor;
	private int iconWidth = 0;
	private int iconHeight = 0;
	// true时绘制闪烁的定位图标
	boolean useFlashIcon = false;

	/**
	 * Receives myPoint after every updateLocation call. It runs before accuracy, bearing and speed
	 * are refreshed, so during the callback those fields still hold the previous fix.
	 */
	private LocationChangedListener locationChangedListener;

	public void setLoactionChangedListener(
			LocationChangedListener listener) {
		this.locationChangedListener = listener;
	}

	boolean autoCenter = true;

	private Timer updateTimer = null;

	private LocationListener locationListener = new MyLocationListener(this);

	int staleCount = 0;

	/**
	 * Starts as a one-element array so getOrientation returns 0 before any sensor event.
	 * onSensorChanged later replaces it with the event's value array.
	 */
	private float[] orientationValues = { 0 };

	private void startUpdateThread() {
		new Thread(new FirstFixRunnable(this)).run();
	}

	private boolean startTimer(long interval) {
		boolean retCode = true;
		try {
			updateTimer = new Timer();
			updateTimer.schedule(new LocationTimerTask(this), 0, interval);
		} catch (IllegalArgumentException e) {
			retCode = false;
			e.printStackTrace();
		} catch (IllegalStateException e) {
			retCode = false;
			e.printStackTrace();
		}
		return retCode;
	}

	/**
	 * Runnables handed to runOnFirstFix before a fix is available wait here.
	 */
	LinkedList pendingFirstFixTasks = new LinkedList();
	boolean gpsFixed = false;// true:这个时候GPS定位可用
	private GeoPoint myPoint = new GeoPoint(0, 0);
	// 精度
	private float accuracy = 0;
	// 角度
	private float bearing = 0;
	// 速度
	private float speed = 0;
	int pendingCount = 0;
	boolean networkProvided = false;// true:这个时候网络定位可用
	private boolean firstFixPending = true;
	private boolean centerOnFirstFix = true;
	boolean needCoordTransform = true;// 是否需要坐标转换
	private boolean locationVisible = true;
	boolean flashPending = false;

	public boolean GetIsNetWorkProvide() {
		return this.networkProvided;
	}

	public boolean IsGpsFixed() {
		return this.gpsFixed;
	}

	/**
	 * Once real-time navigation is active this clears needCoordTransform, and it is not set back
	 * here. CTLocation then ignores network positions until other code sets the flag to true
	 * again.
	 */
	public boolean getIsNeedCT() {
		// 外界获取是否需要坐标转换，如果正在实时导航，直接返回false
		if (ScModule.getSingleton().isInRealNav()) {
			needCoordTransform = false;
		}
		return needCoordTransform;
	}

	@Override
	public synchronized void CTLocation(Location location,
			boolean needConverCoord) {
		if (!ScModule.getSingleton().isInRealNav()) {
			if (this.needCoordTransform) {
				networkProvided = true;
				updateLocation(location, needConverCoord);
			}
		}
	}

	/**
	 * Both location sources pass through here. Each call resets staleCount, sets gpsFixed and, on
	 * the first fix only, may recenter the map and runs FirstFixRunnable.
	 */
	private synchronized void updateLocation(Location location,
			boolean needConverCoord) {
		int iLat;
		int iLon;
		// Degrees become integers in units of 1e-5 degree. For example, a longitude of 116.39712
		// becomes 11639712; the cast truncates toward zero.
		iLon = (int) (location.getLongitude() * 100000);
		iLat = (int) (location.getLatitude() * 100000);
		this.myPoint = new GeoPoint(iLat, iLon);
		if (needConverCoord) {
			this.myPoint = myPoint.getRawGeoPoint(myPoint);
		}
		// The caller's Location object is rewritten with myPoint's values and then kept as
		// lastFix. getLastFix therefore returns this modified object, not an untouched copy.
		location.setLongitude(myPoint.getLongitudeE5());
		location.setLatitude(myPoint.getLatitudeE5());
		this.lastFix = location;
		if (locationChangedListener != null) {
			locationChangedListener.onLocationChangedListener(myPoint);
		}
		accuracy = location.getAccuracy();
		bearing = location.getBearing();
		speed = location.getSpeed();
		synchronized (this) {
			if (ScModule.getSingleton().isInRealNav()) {
				// 如果正在导航
				JniGpsInfo gpsInfo = new JniGpsInfo();
				gpsInfo.setPosition(myPoint);
				// 设置角度
				gpsInfo.setHeading((int) (bearing * 1000));
				// 设置速度
				gpsInfo.setSpeed((int) (speed * 100));
				// 设置时间
				Time time = new Time();
				time.set(location.getTime());
				time.switchTimezone(Time.getCurrentTimezone());
				// The timestamp counts tenths of a second since local midnight. For example,
				// 13:05:07 gives 13*36000 + 5*600 + 7*10 = 471070.
				int timeStamp = time.hour * 10 * 60 * 60;
				timeStamp += time.minute * 10 * 60;
				timeStamp += time.second * 10;
				gpsInfo.setTimestamp(timeStamp);
				// 给导航引擎传递GPS点
				ScModule.getSingleton().SetHardwareGpsInfo(gpsInfo);
			}
		}
		staleCount = 0;
		gpsFixed = true;
		// firstFixPending is cleared before the centering and runnable steps. Later fixes
		// therefore skip this block even if those steps throw.
		if (firstFixPending) {
			firstFixPending = false;
			if (centerOnFirstFix)
				mapView.state.setCenter(myPoint.getLongitudeE5(),
						myPoint.getLatitudeE5());
			startUpdateThread();
		}
	}

	protected void drawCompass(Canvas canvas, float bearing) {
		Point myPointPxLoc = new Point(0, 0);
		mapView.getProjection().toPixels(myPoint, myPointPxLoc);

		// Drawing happens only when the projected point lies strictly inside the view. A position
		// exactly on the left or top edge (x or y of 0) is not drawn.
		if (myPointPxLoc.x > 0 && myPointPxLoc.x < mapView.state.mWidth
				&& myPointPxLoc.y > 0
				&& myPointPxLoc.y < mapView.state.mHeight) {
			// draw accuracy
			float radius = mapView.state.getPixelOfMeter(accuracy);
			Paint paintFill = new Paint();
			paintFill.setColor(0xFF00CCFF);
			paintFill.setAlpha(30);
			paintFill.setAntiAlias(true);
			Paint paintStroke = new Paint();
			paintStroke.setColor(0xFF00CCFF);
			paintStroke.setAntiAlias(true);
			paintStroke.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(myPointPxLoc.x, myPointPxLoc.y, radius, paintFill);
			canvas.drawCircle(myPointPxLoc.x, myPointPxLoc.y, radius, paintStroke);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			// save and restore confine the rotation to the icon, so the accuracy circle and later
			// overlays are not rotated.
			canvas.save();

			if (orientationValues != null) {
				canvas.rotate(bearing, myPointPxLoc.x, myPointPxLoc.y);
			}
			if (this.useFlashIcon) {
				if (canvas != null && gpsFlashBitmap != null) {
					// Both icons are centred using the dimensions of gpsBitmap read in the
					// constructor. The flash icon lines up correctly only if it has the same size.
					canvas.drawBitmap(gpsFlashBitmap, myPointPxLoc.x - iconWidth
							/ 2, myPointPxLoc.y - iconHeight / 2, null);
				}
			} else {
				if (canvas != null && gpsBitmap != null) {
					canvas.drawBitmap(gpsBitmap, myPointPxLoc.x - iconWidth / 2,
							myPointPxLoc.y - iconHeight / 2, null);
				}
			}
			canvas.restore();
		}
	}

	public MyLocationOverlay(Context context, MapView mapView) {
		super();
		// A null mapView is rejected at once because drawing, projection and centering all read
		// it.
		if (mapView == null) {
			throw new IllegalArgumentException("mapView = null");
		}
		this.context = context;
		this.mapView = mapView;
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is checked first, so devices without one get no registration here. Only
		// locationListener is registered; this object registers itself for updates later, in
		// enableMyLocation.
		if (locationManager.getProvider(android.location.LocationManager.GPS_PROVIDER) != null) {
			locationManager.requestLocationUpdates(
					android.location.LocationManager.GPS_PROVIDER, 0, 0, locationListener);
		}
		this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// Records whether any orientation sensor exists. enableCompass does not consult this
		// value.
		hasCompassSensor = !this.sensorManager.getSensorList(Sensor.TYPE_ORIENTATION).isEmpty();
		mapController = mapView.getController();
		try {
			gpsBitmap = MapView.decodeAsset(context, "gps_fixed.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			gpsFlashBitmap = MapView.decodeAsset(context, "gps_fixed_flash.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Icon size comes only from gpsBitmap and is reused for both icons when drawing.
		iconWidth = gpsBitmap.getWidth();
		iconHeight = gpsBitmap.getHeight();
		{
			accuracyPaint = new Paint();
			accuracyPaint.setAntiAlias(true);
			accuracyPaint.setDither(true);
			accuracyPaint.setColor(0xFF0000FF);
			accuracyPaint.setAlpha(128);
			accuracyPaint.setStyle(Paint.Style.STROKE);
			accuracyPaint.setStrokeJoin(Paint.Join.ROUND);
			accuracyPaint.setStrokeCap(Paint.Cap.ROUND);
			accuracyPaint.setStrokeWidth(8);
		}
		{
			headingPaint = new Paint();
			headingPaint.setAntiAlias(true);
			headingPaint.setColor(0xFF00FF00);
			headingPaint.setAlpha(128);
			headingPaint.setStyle(Paint.Style.STROKE);
			headingPaint.setStrokeWidth(8);
			// The dash pattern is 15 px drawn, 5 px gap, starting 2 px into the pattern.
			headingPaint.setPathEffect(new DashPathEffect(new float[] { 15, 5 }, 2));
		}

		this.firstFixPending = true;

		// The 500 ms timer starts as soon as the overlay is built, before enableMyLocation is
		// called.
		startTimer(500);

	}

	/**
	 * Returns null until the first fix stores lastFix, even though myPoint starts at (0, 0). draw
	 * and onTap rely on this null to skip drawing and hit testing.
	 */
	public GeoPoint getMyLocation() {
		if (lastFix == null) {
			return null;
		}
		return myPoint;
	}

	protected void drawMyLocation(Canvas canvas, MapView mapView, Location lastFix,
			GeoPoint myLocation, long when) {
		throw new RuntimeException("stub");
	}

	protected boolean dispatchTap() {
		return false;
	}

	public float getMyAccuracy() {
		if (lastFix == null) {
			return 0;
		}
		return lastFix.getAccuracy();
	}

	public float getOrientation() {
		return orientationValues[0];
	}

	public Location getLastFix() {
		return lastFix;
	}

	/**
	 * Registers both this object and locationListener for GPS updates. If the first request
	 * throws, myLocationEnabled stays false and the method returns false. The timer is restarted
	 * only when disableMyLocation has cleared it.
	 */
	public synchronized boolean enableMyLocation() {
		boolean retCode = true;
		try {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			locationManager.requestLocationUpdates(
					android.location.LocationManager.GPS_PROVIDER, 0, 0, this);

			this.myLocationEnabled = true;

			locationManager.requestLocationUpdates(
					android.location.LocationManager.GPS_PROVIDER, 0, 0, locationListener);
		} catch (SecurityException e) {
			e.printStackTrace();
			retCode = false;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			retCode = false;
		}
		if (updateTimer == null) {
			startTimer(500);
		}
		return retCode;
	}

	/**
	 * Only takes effect after a network position has been accepted. It then marks GPS as not fixed
	 * and re-registers this object for GPS updates.
	 */
	public void convert2GpsStatus() {
		if (networkProvided) {
			gpsFixed = false;
			locationManager.removeUpdates(this);
			locationManager.requestLocationUpdates(
					android.location.LocationManager.GPS_PROVIDER, 0, 0, this);
		}
	}

	/**
	 * lastFix and myPoint are left as they are, so getMyLocation still returns the last position
	 * after disabling.
	 */
	public synchronized void disableMyLocation() {
		locationManager.removeUpdates(this);
		locationManager.removeUpdates(this.locationListener);
		if (updateTimer != null) {
			updateTimer.cancel();
			updateTimer = null;
		}
		myLocationEnabled = false;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	/**
	 * Registers with the orientation sensor only when switching from off to on, so repeated calls
	 * do not add duplicate registrations. It returns true in every case.
	 */
	public synchronized boolean enableCompass() {
		if (!compassEnabled) {
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		}
		compassEnabled = true;
		return true;
	}

	public synchronized void disableCompass() {
		if (compassEnabled) {
			sensorManager.unregisterListener(this);
			compassEnabled = false;
		}
	}

	public boolean isCompassEnabled() {
		return compassEnabled;
	}

	/**
	 * Runs the task immediately on the calling thread only when location is enabled and a fix
	 * exists. Otherwise the task is appended to pendingFirstFixTasks and false is returned.
	 */
	public synchronized boolean runOnFirstFix(Runnable runnable) {
		if (myLocationEnabled && lastFix != null) {
			runnable.run();
			return true;
		} else {
			pendingFirstFixTasks.addLast(runnable);
			return false;
		}
	}

	public void setMapCenterAtFirshFix(boolean centerOnFirstFix) {
		this.centerOnFirstFix = centerOnFirstFix;
	}

	/**
	 * Above 2 m/s the GPS bearing is used, because it is meaningful while moving. Slower than
	 * that, the compass azimuth is used. Nothing is drawn before the first fix.
	 */
	@Override
	public synchronized boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		float bearing = 0;
		if (speed > 2) {
			bearing = this.bearing;
		} else {
			bearing = getOrientation();
		}
		if (getMyLocation() != null) {
			drawCompass(canvas, bearing);
		}
		return true;
	}

	@Override
	public synchronized void onLocationChanged(Location location) {
		// Platform GPS fixes always request coordinate conversion, unlike CTLocation, which passes
		// on the caller's choice.
		updateLocation(location, true);
	}

	@Override
	public void onProviderDisabled(String provider) {
		// Clears gpsFixed whatever the provider name is.
		gpsFixed = false;
	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Keeps the event's own array. For an orientation sensor, index 0 is the azimuth in
		// degrees that draw uses below 2 m/s.
		orientationValues = event.values;

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	public native int ltMapGpsEncryption(int[] piWGS);

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

		switch (status) {
		case LocationProvider.OUT_OF_SERVICE:// 位置提供无效!
			break;
		case LocationProvider.AVAILABLE:// 定位服务有效
			break;
		// Only this status triggers an action: GPS updates for this object are removed and
		// requested again. locationListener is left registered.
		case LocationProvider.TEMPORARILY_UNAVAILABLE:// 位置暂时不可用!
		{
			locationManager.removeUpdates(this);
			locationManager.requestLocationUpdates(
					android.location.LocationManager.GPS_PROVIDER, 0, 0, this);
		}
			break;
		default:
			break;
		}
	}

	/*
	 * 处理Tap事件，如果点中当前位置图标就返回dispatchTap()的结果
	 */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		// The hit box is the flash bitmap's size centred on the drawn position. For example, a
		// 40x40 icon at pixel (200, 300) gives the box from (180, 280) to (220, 320).
		final int halfWidth = gpsFlashBitmap.getWidth() / 2;
		final int halfHeight = gpsFlashBitmap.getHeight() / 2;

		Point locationScreenCoords = new Point();
		Point tapLocationScreenCoords = new Point();

		Rect hitRect = null;

		if (getMyLocation() != null) {
			mapView.getProjection().toPixels(getMyLocation(), locationScreenCoords);

			// Get the Projection (to obtain pixel coordinates)
			mapView.getProjection().toPixels(p, tapLocationScreenCoords);

			hitRect = new Rect(locationScreenCoords.x - halfWidth, locationScreenCoords.y - halfHeight,
					locationScreenCoords.x + halfWidth, locationScreenCoords.y + halfHeight);
		}

		if (hitRect != null && hitRect.contains(tapLocationScreenCoords.x, tapLocationScreenCoords.y)) {
			// dispatchTap here returns false, so a hit reports the tap as consumed only if a
			// subclass overrides dispatchTap.
			return dispatchTap();
		}

		return false;
	}

	@Override
	public boolean onSnapToItem(int x, int y, Point snapPoint, MapView mapView) {
		throw new RuntimeException("stub");

	}

	public interface LocationChangedListener {

		public void onLocationChangedListener(GeoPoint p);
	}
}
