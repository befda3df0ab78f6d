/*
 * Robolectric tests of the widget runtime through RocketView's JavaScript bridges. Each test opens
 * LBSWidgetActivity, finds its RocketView and the bridge objects the view registered, and calls
 * them as a page script would. Asynchronous operations go through the pending-operation manager.
 * Their results come back as a javascript: URL naming a page callback with one JSON argument,
 * which await() waits for and parses. The tests cover link handling, the single-map screen, file
 * operations and path limits, sensor reads and watches, the capture screens and the helper bridge.
 */
package com.renvelin.rocket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Button;

import com.renvelin.lbswidget.LBSSingleMapActivity;
import com.renvelin.lbswidget.LBSWidgetActivity;
import com.renvelin.lbswidget.WidgetManager;
import com.renvelin.lbswm.appdownloader.AppManager;
import com.renvelin.rocket.accelerometer.Accelerometer;
import com.renvelin.rocket.camera.PictureActivity;
import com.renvelin.rocket.camera.VideoActivity;
import com.renvelin.rocket.filesystem.FileSystemManager;
import com.renvelin.rocket.orientation.Orientation;
import com.welnelio.elocal.Device;
import com.welnelio.elocal.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The widget runtime as a page uses it: the bridge objects RocketView binds are called as the page's
 * script would, and each answer is read from the javascript: URL the view is then given.
 */
@RunWith(RobolectricTestRunner.class)
public class RocketViewTest {
	private LBSWidgetActivity activity;
	private RocketView view;
	/**
	 * The file system bridge and its absolute documents directory are shared by the file tests,
	 * which create and inspect real files under that root.
	 */
	private FileSystemManager fs;
	private String docs;

	@Before
	public void openWidget() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, LBSWidgetActivity.class).putExtra("url", "file:///android_asset/index.html");
		activity = Robolectric.buildActivity(LBSWidgetActivity.class, intent).setup().get();
		// The RocketView is the first child of the first child of the content frame; this cast
		// depends on that layout.
		view = (RocketView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		fs = (FileSystemManager) bridge("jsFileSystem");
		docs = fs.getAbsolutePath("documents");
	}

	private Object bridge(String name) {
		return shadowOf(view).getJavascriptInterface(name);
	}

	/** What the page's function gets from the operation's callback: its argument. */
	private JSONObject await(String function, long id) throws Exception {
		// A zero ID would mean no operation was created, so the wait below could never match.
		assertTrue(id != 0);
		String prefix = "javascript:" + function + "(";
		// Both the callback name and this operation's id must appear, so an earlier callback still
		// held as the last loaded URL is not taken for this one.
		Device.settleUntil(() -> String.valueOf(shadowOf(view).getLastLoadedUrl()).startsWith(prefix)
				&& String.valueOf(shadowOf(view).getLastLoadedUrl()).contains("\"id\":" + id), 10);
		String url = shadowOf(view).getLastLoadedUrl();
		assertTrue(url, url.startsWith(prefix));
		// Stripping the prefix and the closing parenthesis leaves the JSON argument; for
		// javascript:F({"id":5}) this gives {"id":5}.
		return new JSONObject(url.substring(prefix.length(), url.length() - 1));
	}

	private JSONObject run(String operation, String function, String json) throws Exception {
		PendingOperationManager manager = (PendingOperationManager) bridge("pendingOperationManager");
		// Every operation names the file system by its ID as a string, so run() adds it to the
		// caller's JSON before creating the operation.
		JSONObject arg = new JSONObject(json).put("filesystemid", String.valueOf(fs.getID()));
		return await(function, manager.createPendingOperation(operation, 0, arg.toString()));
	}

	@Test
	public void widgetActivityShowsThePageItsUrlNames() throws Exception {
		// The start page may load after setup returns, so the test waits for a first loaded URL.
		Device.settleUntil(() -> shadowOf(view).getLastLoadedUrl() != null, 2);
		assertEquals("file:///android_asset/index.html", shadowOf(view).getLastLoadedUrl());
		// a link within the widget stays in the view; one to another site opens in the browser
		assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "file:///android_asset/map.html"));
		// Returning true for the outside site means the view does not load it; a browser VIEW
		// intent is started for it instead.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://www.shop-portal.example/join.jsp"));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.shop-portal.example/join.jsp", browser.getDataString());
		// Once the main looper runs, the in-widget link from the first check is the view's last
		// loaded URL.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("file:///android_asset/map.html", shadowOf(view).getLastLoadedUrl());
	}

	/** The single-map screen shows the shared widget view with its page and closes on the SHOWMAP broadcast. */
	@Test
	public void singleMapShowsTheSharedWidgetViewUntilShowMap() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, LBSSingleMapActivity.class).putExtra("url", "file:///android_asset/map.html");
		LBSSingleMapActivity map = Robolectric.buildActivity(LBSSingleMapActivity.class, intent).setup().get();
		RocketView shared = WidgetManager.getRocketView();
		// The shared view from WidgetManager is attached directly to the map screen's mainFrame,
		// checked by identity.
		assertTrue(shared.getParent() == map.findViewById(R.id.mainFrame));
		assertEquals("file:///android_asset/map.html", shadowOf(shared).getLastLoadedUrl());
		// the page's capture opens the camera from the screen
		backCamera();
		((PendingOperationManager) shadowOf(shared).getJavascriptInterface("pendingOperationManager"))
				.createPendingOperation("CaptureImage", 0, "{id:'0',filePath:'snap'}");
		// The camera screen is started from the map activity, not from the widget activity.
		assertEquals(PictureActivity.class.getName(), startedScreen(map).getComponent().getClassName());
		app.sendBroadcast(new Intent("renvelin.intent.action.SHOWMAP"));
		// The broadcast is delivered on the main looper, so the looper is idled before the finish
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(map.isFinishing());
	}

	@Test
	public void resolveAndListFiles() throws Exception {
		fs.createFile(docs + "/note.txt");
		// Resolving the documents location reports its path relative to the widget root, and
		// reports it as a directory.
		JSONObject resolved = run("FileSystemManagerResolve", "FileSystemCallback", "{location:'documents',mode:'rw'}");
		assertEquals("successCallback", resolved.getString("callback"));
		assertEquals("documents", resolved.getJSONObject("result").getString("fullPath"));
		assertTrue(resolved.getJSONObject("result").getBoolean("isDirectory"));

		// The filter '%.txt' matches note.txt, and the listed entry's fullPath is relative as
		// well, beginning with documents/.
		JSONObject listed = run("FileListFiles", "FileSystemListCallback", "{path:'" + docs + "',filter_name:'%.txt'}");
		JSONArray files = listed.getJSONArray("result");
		assertEquals(1, files.length());
		assertEquals("documents/note.txt", files.getJSONObject(0).getString("fullPath"));
	}

	@Test
	public void streamWrittenIsReadBackAndReadAsText() throws Exception {
		String path = docs + "/diary.txt";
		fs.createFile(path);
		int out = run("FileOpenStream", "FileOpenCallback", "{mode:'w',encoding:'UTF-8',path:'" + path + "'}")
				.getJSONObject("result").getInt("streamId");
		// The position reported after the write is 12, the length of "hello widget".
		assertEquals(12, new JSONObject(fs.fileStreamWrite(out, "hello widget")).getLong("position"));
		fs.fileStreamClose(out);

		int in = run("FileOpenStream", "FileOpenCallback", "{mode:'r',path:'" + path + "'}")
				.getJSONObject("result").getInt("streamId");
		// A read of 5 characters returns "hello"; the following read of up to 100 returns the
		// remaining 7 characters, " widget", and sets eof to 1.
		assertEquals("hello", new JSONObject(fs.fileStreamRead(in, 5)).getString("data"));
		JSONObject rest = new JSONObject(fs.fileStreamRead(in, 100));
		assertEquals(" widget", rest.getString("data"));
		assertEquals(1, rest.getInt("eof"));
		fs.fileStreamClose(in);

		assertEquals("hello widget", run("FileReadAsText", "FileReadAsTextCallback",
				"{path:'" + path + "',encoding:'UTF-8'}").getString("data"));
		// Reading a missing file ends in errorCallback with code 100 and does not create the file.
		JSONObject missing = run("FileReadAsText", "FileReadAsTextCallback", "{path:'" + docs + "/none.txt',encoding:'UTF-8'}");
		assertEquals("errorCallback", missing.getString("callback"));
		assertEquals(100, missing.getInt("code"));
		assertFalse(new File(docs, "none.txt").exists());
	}

	@Test
	public void copyThenMoveIntoDirectory() throws Exception {
		try (FileWriter w = new FileWriter(new File(docs, "a.txt"))) {
			w.write("abc");
		}
		JSONObject copied = run("FileCopyTo", "RocketFramework_Callback",
				"{originFilePath:'documents/a.txt',destinationFilePath:'documents/b.txt',currentPath:'documents/',overwrite:'false'}");
		assertEquals("successCallback", copied.getString("callback"));
		assertEquals(3, new File(docs, "b.txt").length());
		// A second copy onto the now existing b.txt with overwrite false fails with code 100.
		JSONObject again = run("FileCopyTo", "RocketFramework_Callback",
				"{originFilePath:'documents/a.txt',destinationFilePath:'documents/b.txt',currentPath:'documents/',overwrite:'false'}");
		assertEquals(100, again.getInt("code"));
		// copying a file onto itself keeps it
		run("FileCopyTo", "RocketFramework_Callback",
				"{originFilePath:'documents/a.txt',destinationFilePath:'documents/a.txt',currentPath:'documents/',overwrite:'true'}");
		// The file still holds its 3 bytes after being copied onto itself with overwrite true.
		assertEquals(3, new File(docs, "a.txt").length());

		// A destination ending in '/' moves the file into that directory under its own name, here
		// into sub, which did not exist before.
		JSONObject moved = run("FileMoveTo", "RocketFramework_Callback",
				"{originFilePath:'documents/b.txt',destinationFilePath:'documents/sub/',currentPath:'documents',overwrite:'true'}");
		assertEquals("successCallback", moved.getString("callback"));
		assertTrue(new File(docs, "sub/b.txt").isFile());
		assertFalse(new File(docs, "b.txt").exists());
	}

	@Test
	public void deleteFileAndDirectory() throws Exception {
		new File(docs, "old/deep").mkdirs();
		new File(docs, "old/deep/x.txt").createNewFile();
		new File(docs, "y.txt").createNewFile();
		assertEquals("successCallback", run("FileDeleteFile", "RocketFramework_Callback",
				"{path:'documents/y.txt',currentPath:'documents'}").getString("callback"));
		assertFalse(new File(docs, "y.txt").exists());

		// Deleting a non-empty directory with recursive false fails with code 100; with recursive
		// true the whole tree under old is removed.
		JSONObject notEmpty = run("FileDeleteDirectory", "RocketFramework_Callback",
				"{path:'documents/old',currentPath:'documents',recursive:'false'}");
		assertEquals(100, notEmpty.getInt("code"));
		assertEquals("successCallback", run("FileDeleteDirectory", "RocketFramework_Callback",
				"{path:'documents/old',currentPath:'documents',recursive:'true'}").getString("callback"));
		assertFalse(new File(docs, "old").exists());
	}

	@Test
	public void pathOutsideTheWidgetRootsIsRefused() throws Exception {
		// The path '/' lies outside the widget's roots and is refused with INVALID_VALUES_ERR; a
		// location that climbs out with '..' is refused as well.
		JSONObject listed = run("FileListFiles", "FileSystemListCallback", "{path:'/'}");
		assertEquals("errorCallback", listed.getString("callback"));
		assertEquals(RocketError.INVALID_VALUES_ERR, listed.getInt("code"));
		JSONObject resolved = run("FileSystemManagerResolve", "FileSystemCallback", "{location:'documents/../../..'}");
		assertEquals("errorCallback", resolved.getString("callback"));
	}

	/**
	 * Registers a shadow sensor of the given type with the activity's sensor manager so the
	 * bridges can find it.
	 */
	private Sensor sensor(int type) {
		Sensor sensor = ShadowSensor.newInstance(type);
		shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
		return sensor;
	}

	private ShadowSensorManager sensors() {
		return shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
	}

	private void feed(Sensor sensor, float... values) throws Exception {
		// Events reach only registered listeners, so the feed waits for the bridge to register
		// before sending one event with the given values.
		Device.settleUntil(() -> !sensors().getListeners().isEmpty(), 5);
		Thread.sleep(5);
		sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
	}

	@Test
	public void currentAccelerationAndOrientationAreRead() throws Exception {
		Sensor accel = sensor(Sensor.TYPE_ACCELEROMETER);
		PendingOperationManager manager = (PendingOperationManager) bridge("pendingOperationManager");
		long id = manager.createPendingOperation("GetCurrentAcceleration", 0, "{}");
		feed(accel, 1.5f, -2f, 9.8f);
		JSONObject a = await("GetCurrentAccelerationCallback", id).getJSONObject("acceleration");
		// x is negated, as a watch reports it
		assertEquals(-1.5, a.getDouble("xAxis"), 1e-6);
		assertEquals(9.8, a.getDouble("zAxis"), 1e-6);
		// A single current read unregisters its listener once the reading has been delivered.
		assertTrue(sensors().getListeners().isEmpty());

		// without an orientation sensor the read ends in an error, not the last angles
		JSONObject none = await("RocketFramework_OrientationCallback",
				manager.createPendingOperation("GetCurrentOrientation", 0, "{}"));
		assertEquals("errorCallback", none.getString("callback"));
		assertEquals(RocketError.NOT_SUPPORTED_ERR, none.getInt("code"));
		Sensor orient = sensor(Sensor.TYPE_ORIENTATION);
		id = manager.createPendingOperation("GetCurrentOrientation", 0, "{}");
		feed(orient, 90.7f, 10f, -5f);
		JSONObject r = await("RocketFramework_OrientationCallback", id).getJSONObject("rotation");
		// Angles are read with getLong, so the 90.7 fed in is checked as 90, and gamma as -5.
		assertEquals(90, r.getLong("alpha"));
		assertEquals(-5, r.getLong("gamma"));
	}

	@Test
	public void watchesDeliverReadingsUntilCleared() throws Exception {
		Sensor accel = sensor(Sensor.TYPE_ACCELEROMETER);
		Accelerometer accelerometer = (Accelerometer) bridge("jsAccelerometer");
		// The watch starts with a minimum notification interval of 0 and returns its ID, which
		// each callback carries as watchid.
		long watch = accelerometer.watchAcceleration("{minNotificationInterval:0}");
		feed(accel, 3f, 4f, 5f);
		Device.settleUntil(() -> String.valueOf(shadowOf(view).getLastLoadedUrl()).startsWith("javascript:AccelerationWatchCallback"), 2);
		String url = shadowOf(view).getLastLoadedUrl();
		// The callback argument runs from after the first '(' up to the last character, the
		// closing parenthesis.
		JSONObject got = new JSONObject(url.substring(url.indexOf('(') + 1, url.length() - 1));
		assertEquals(watch, got.getLong("watchid"));
		assertEquals(-3, got.getJSONObject("acceleration").getDouble("xAxis"), 1e-6);
		// Clearing the watch by its ID, passed as a string, unregisters the sensor listener.
		accelerometer.clearWatch(String.valueOf(watch));
		assertTrue(sensors().getListeners().isEmpty());

		Sensor orient = sensor(Sensor.TYPE_ORIENTATION);
		Orientation orientation = (Orientation) bridge("jsOrientation");
		long second = orientation.watchOrientation("{}");
		feed(orient, 45f, 0f, 0f);
		Device.settleUntil(() -> String.valueOf(shadowOf(view).getLastLoadedUrl()).contains("OrientationWatchCallback"), 2);
		url = shadowOf(view).getLastLoadedUrl();
		got = new JSONObject(url.substring(url.indexOf('(') + 1, url.length() - 1));
		assertEquals(second, got.getLong("watchid"));
		assertEquals(45, got.getJSONObject("rotation").getLong("alpha"));
		orientation.clearWatch(String.valueOf(second));
		// After clearWatch the orientation bridge reports no active watch and has no listener
		// left.
		assertFalse(orientation.isWatching());
		assertTrue(sensors().getListeners().isEmpty());
	}

	/**
	 * Polls the activity's started-activity queue until an intent appears and returns the first
	 * one, for screens an operation starts later.
	 */
	private static Intent startedScreen(Activity from) throws Exception {
		List<Intent> started = new ArrayList<Intent>();
		Device.settleUntil(() -> {
			Intent next = shadowOf(from).getNextStartedActivity();
			if (next != null) {
				started.add(next);
			}
			return !started.isEmpty();
		}, 5);
		return started.get(0);
	}

	/**
	 * Runs surfaceCreated and surfaceChanged at 640x480 on each registered callback. It loops over
	 * a copy of the list, so callbacks that add or remove themselves do not disturb the loop.
	 */
	private static void surfaceReady(SurfaceView surface) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 640, 480);
		}
	}

	/**
	 * Registers one back-facing camera as camera 0, which the capture screens and GetCameras then
	 * see.
	 */
	private static void backCamera() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
	}

	@Test
	public void camerasAreListedAndPictureActivityTakesTheCapture() throws Exception {
		backCamera();
		PendingOperationManager manager = (PendingOperationManager) bridge("pendingOperationManager");
		JSONArray cameras = await("RocketFramework_CameraArrayCallback", manager.createPendingOperation("GetCameras", 0, "{}"))
				.getJSONArray("Cameras");
		// With only the camera added by backCamera, the list holds one entry.
		assertEquals(1, cameras.length());

		long id = manager.createPendingOperation("CaptureImage", 0, "{id:'0',filePath:'trip/snap'}");
		PictureActivity camera = Robolectric.buildActivity(PictureActivity.class, startedScreen(activity)).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
		// The preview surface is the first child of the capture screen's root and the capture
		// button is the second; the surface is made ready before the click.
		surfaceReady((SurfaceView) root.getChildAt(0));
		((Button) root.getChildAt(1)).performClick();
		JSONObject captured = await("RocketFramework_CameraCaptureCallback", id);
		assertEquals("successCallback", captured.getString("callback"));
		String name = captured.getJSONObject("Capture").getString("fileName");
		// The filePath trip/snap becomes images/trip/snap.jpg, which the file system bridge
		// resolves to a file that now exists.
		assertEquals("images/trip/snap.jpg", name);
		assertTrue(new File(fs.getAbsolutePath(name)).isFile());
		assertTrue(camera.isFinishing());
	}

	@Test
	public void videoActivityRecordsTheCapture() throws Exception {
		backCamera();
		// A high-quality camcorder profile is added for camera 0 so the video screen has settings
		// to record with.
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
				ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_HIGH, 2, 2, 2000000, 30, 640, 480, 3, 96000, 44100, 1));
		PendingOperationManager manager = (PendingOperationManager) bridge("pendingOperationManager");
		long id = manager.createPendingOperation("StartVideoCapture", 0, "{id:'0',filePath:'clip'}");
		VideoActivity recorder = Robolectric.buildActivity(VideoActivity.class, startedScreen(activity)).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) recorder.findViewById(android.R.id.content)).getChildAt(0);
		surfaceReady((SurfaceView) root.getChildAt(0));
		// The second child starts recording and the third stops it; between the two clicks the
		// recorder must be in the recording state.
		root.getChildAt(1).performClick();
		MediaRecorder media = ((com.renvelin.rocket.camera.VideoPreview) root.getChildAt(0)).getRecorder();
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(media).getState());
		root.getChildAt(2).performClick();
		JSONObject captured = await("RocketFramework_CameraCaptureCallback", id);
		assertEquals("successCallback", captured.getString("callback"));
		String name = captured.getJSONObject("Capture").getString("fileName");
		// The file name in the callback resolves to the same path the recorder wrote to.
		assertEquals(new File(fs.getAbsolutePath(name)).getPath(), new File(shadowOf(media).getOutputPath()).getPath());
		assertTrue(recorder.isFinishing());
	}

	@Test
	public void helperLogsAndToasts() {
		RocketHelperExt helper = (RocketHelperExt) bridge("helper");
		helper.log("page says hi");
		helper.toast("已保存");
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());
		// Page log messages go to the Helper.Log tag.
		assertTrue(ShadowLog.getLogsForTag("Helper.Log").stream().anyMatch(l -> "page says hi".equals(l.msg)));
	}
}
