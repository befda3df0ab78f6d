package com.welnelio.elocal;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Region;
import android.os.Looper;
import android.view.View;

import com.veltebex.lingtumap.constants.Constant;
import com.veltebex.lingtumap.map.GridMap;
import com.veltebex.lingtumap.map.GridMapNamingDirectory;
import com.veltebex.lingtumap.map.State;
import com.veltebex.mapapi.MapActivity;
import com.veltebex.mapapi.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start (not a test of it): starts the backend stand-in, launches the manifest's
 * launcher activity (or the one -Dstart names) under Robolectric, follows each activity it starts
 * and writes a screenshot of each screen to target/screens/. Run by the README's start command;
 * excluded from the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Device.DeviceGeocoder.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Device.start();
		File dir = new File("target/screens");
		dir.mkdirs();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.welnelio.elocal");
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0);
		Intent next = launch.setClassName("com.welnelio.elocal", System.getProperty("start", found.get(0).activityInfo.name));
		for (int screen = 1; next != null && screen <= 10; screen++) {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
			Activity activity = controller.get();
			Device.locate();
			Device.settle();
			if (activity instanceof MapActivity) {
				// the map asks for the tiles it lacks as it draws: drawn until those that cover it have all come
				Device.settleUntil(() -> draw(activity) != null && tilesLoaded(), 20);
			}
			write(activity, new File(dir, String.format("%02d-%s.png", screen, type.getSimpleName())));
			System.out.println("screen " + screen + ": " + type.getName());
			for (int i = 0; i < 10 && (next = shadowOf(activity).getNextStartedActivity()) == null; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				Device.settle();
			}
			while (next != null && next.getComponent() == null) {
				next = shadowOf(activity).getNextStartedActivity();
			}
		}
	}

	/** Whether the tiles that have come, placed as MapView.drawMapTile places them, cover the whole map. */
	private static boolean tilesLoaded() {
		State state = State.getSingleton();
		double[] offset = state.getOffsetM(GridMapNamingDirectory.getEachPelsNTUM(Math.min(state.getScale(), Constant.SCALE_MAX)));
		Region bare = new Region(0, 0, state.mWidth, state.mHeight);
		for (Object each : MapView.mapVector) {
			GridMap tile = (GridMap) each;
			if (tile.scale == state.getScale() && tile.pcdata != null) {
				int x = (int) (tile.xIndex + offset[0]) + state.mWidth / 2;
				int y = (int) (tile.yIndex + offset[1]) + state.mHeight / 2;
				bare.op(x, y, x + MapView.GRID_DIA_LENGTH_PELS, y + MapView.GRID_DIA_LENGTH_PELS, Region.Op.DIFFERENCE);
			}
		}
		return state.mWidth > 0 && bare.isEmpty();
	}

	private static void write(Activity activity, File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			draw(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The screen as the device shows it, 480x800. */
	static Bitmap draw(Activity activity) {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}
}
