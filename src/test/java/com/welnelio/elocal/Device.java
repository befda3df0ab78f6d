package com.welnelio.elocal;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.LocationManagerProxy;
import com.welnelio.elocal.database.CityDBHelper;
import com.welnelio.elocal.http.LoginAccessor;
import com.welnelio.elocal.model.LocationInfo;
import com.welnelio.elocal.server.BackendServer;
import com.welnelio.elocal.sql.SearchHistoryDBHelper;
import com.welnelio.elocal.util.CommTools;
import com.welnelio.elocal.util.Locate;
import com.welnelio.elocal.util.LoginUtil;
import com.welnelio.elocal.view.CustomDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device the program runs on under Robolectric: the backend stand-in on this machine, the
 * permissions granted at install (target SDK 16), a network location fix and the platform
 * geocoder's answer for it. Classes using it declare @Config(shadows = Device.DeviceGeocoder.class).
 */
public final class Device {

	/** The platform geocoder, which knows the one place the device is at. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.CHINA);
			address.setAdminArea("广东省");
			address.setLocality("广州市");
			address.setSubLocality("天河区");
			address.setFeatureName("天河路");
			address.setLatitude(latitude);
			address.setLongitude(longitude);
			return Arrays.asList(address);
		}
	}

	private Device() {
	}

	/**
	 * Starts the backend stand-in with its seed data and readies the location services; forgets
	 * what the program's singletons kept of an earlier test's Application.
	 */
	public static void start() throws Exception {
		BackendServer.start(8080).reset();
		for (Class<?> type : new Class<?>[] { Locate.class, LocationManagerProxy.class, SearchHistoryDBHelper.class,
				CityDBHelper.class }) {
			for (Field field : type.getDeclaredFields()) {
				if (field.getType() == type) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		CommTools.sAllTypeInfo = null;
		CommTools.sHotCityList = null;
		Application app = RuntimeEnvironment.getApplication();
		LoginUtil.setUserInfo(app, null);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	/** Delivers a network fix in Tianhe, Guangzhou, to whoever listens. */
	public static void locate() {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(23.1325);
		fix.setLongitude(113.3270);
		fix.setAccuracy(30);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locationManager()).simulateLocation(fix);
	}

	/** Opens the home screen, lets it locate the device and waits for its blocks from the backend. */
	public static MainActivity home() throws InterruptedException {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		locate();
		GridView guess = (GridView) home.findViewById(R.id.ViewBlockGuess).findViewById(R.id.GridBlock);
		settleUntil(() -> guess.getAdapter() != null && guess.getAdapter().getCount() > 0, 20);
		return home;
	}

	/** Searches the keyword on the search screen and opens the first merchant of the list, as its row does. */
	public static <T extends Activity> T detail(String keyword, Class<T> type) throws InterruptedException {
		SearchKeywordActivity search = Robolectric.buildActivity(SearchKeywordActivity.class).setup().get();
		EditText box = (EditText) search.findViewById(R.id.EtKeyword);
		box.setText(keyword);
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		CompanyListActivity list = next(search, CompanyListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.lv);
		settleUntil(() -> rows.getAdapter() != null, 10);
		rows.performItemClick(null, 0, 0);
		T detail = next(list, type);
		TextView comments = (TextView) detail.findViewById(R.id.tvCommentNotice);
		settleUntil(() -> detail.findViewById(R.id.layoutContent).isShown()
				&& !(comments.isShown() && comments.getText().toString().equals("加载中...")), 10);
		return detail;
	}

	/** Gives the program the Tianhe fix as the location bar does once it has located. */
	public static void located() {
		LocationInfo info = new LocationInfo();
		info.setLatitude(23.1325);
		info.setLongitude(113.3270);
		info.setCityName("广州市");
		info.setProvinceName("广东省");
		info.setAddress("广州市天河区天河路");
		((CTApplication) RuntimeEnvironment.getApplication()).setLocation(info);
	}

	/** Logs the seed user 13800000000 in, as LoginActivity does. */
	public static void login() {
		Context app = RuntimeEnvironment.getApplication();
		LoginUtil.setLoginParams(app, "13800000000", "123456");
		LoginUtil.setUserInfo(app, LoginAccessor.login(app, "13800000000", "123456"));
	}

	/** Builds the screen that from started last, its Intent copied through a Parcel as the system does. */
	public static <T extends Activity> T next(ContextWrapper from, Class<T> type) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		Parcel parcel = Parcel.obtain();
		started.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return Robolectric.buildActivity(type, copy).setup().get();
	}

	/** Hands the result a screen finished with back to the screen that opened it. */
	public static void answer(Activity opener, Activity screen) {
		shadowOf(opener).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	/** Waits for the program's dialog whose message starts with message, presses its OK button and returns the message. */
	public static String confirm(String message) throws InterruptedException {
		settleUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing()
				&& ((CustomDialog) ShadowDialog.getLatestDialog()).getMsg().startsWith(message), 10);
		CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.getMsg(), dialog.getMsg().startsWith(message));
		dialog.findViewById(R.id.btnOK).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog.getMsg();
	}

	/** The text the screen's TextView with the id shows. */
	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Lets background tasks answer and the main looper run what they post. */
	public static void settle() throws InterruptedException {
		settleUntil(() -> false, 2);
	}

	/** Like settle, until done holds or the seconds have passed. */
	public static void settleUntil(BooleanSupplier done, int seconds) throws InterruptedException {
		for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}
}
