/*
 * Exercises the home screen's ways of finding merchants and the screens they open: keyword and
 * voice search with their shared history, the merchant list with its category filter and paging,
 * the category picker, and the map with its page buttons. A new home screen is built before each
 * test. map() sets the search radius on the home screen's seek bar before opening the map, so the
 * radius decides how many merchants a map test sees. Lists and texts fill asynchronously, so each
 * test waits on an adapter or on shown text before checking it.
 */
package com.welnelio.elocal;

import android.app.AlertDialog;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.welnelio.elocal.model.LbsItem;
import com.welnelio.elocal.model.LocationInfo;
import com.welnelio.elocal.view.TypeControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finding merchants from the home screen: keyword and voice search, the list, the category picker and the map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.DeviceGeocoder.class)
public class SearchTest {
	/**
	 * Built before each test. Every test starts from it, and map() also reads its seek bar.
	 */
	private MainActivity home;

	@Before
	public void start() throws Exception {
		Device.start();
		home = Device.home();
	}

	@Test
	public void keywordSearchListsMatchesAndKeepsTheKeywordInHistory() throws Exception {
		home.findViewById(R.id.EtKeyword).performClick();
		SearchKeywordActivity search = Device.next(home, SearchKeywordActivity.class);
		EditText keyword = (EditText) search.findViewById(R.id.EtKeyword);
		keyword.setText("影城");
		// Only an ENTER key-up event is dispatched, and that starts the search without any button
		// press.
		keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		CompanyListActivity list = Device.next(search, CompanyListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.lv);
		Device.settleUntil(() -> rows.getAdapter() != null, 10);
		assertEquals("星光影城(正佳店)", ((LbsItem) rows.getAdapter().getItem(0)).name);

		// Reopening search from home shows the history, where the keyword just searched is
		// expected as item 1.
		home.findViewById(R.id.EtKeyword).performClick();
		search = Device.next(home, SearchKeywordActivity.class);
		ListView history = (ListView) search.findViewById(R.id.lv);
		assertEquals("影城", history.getAdapter().getItem(1));
		// the border over the history leaves its rows to be seen
		FrameLayout frame = (FrameLayout) search.findViewById(R.id.ViewFrame);
		assertTrue(frame.getForeground() instanceof GradientDrawable);
	}

	@Test
	public void voiceSearchTakesThePhraseOrEndsOnCancel() throws Exception {
		home.findViewById(R.id.ImgVoice).performClick();
		// The dialog's view is an EditText. The phrase is typed into it and confirmed with OK,
		// which opens the list with the phrase as the Keyword extra.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("粤香楼");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		CompanyListActivity list = Device.next(home, CompanyListActivity.class);
		assertEquals("粤香楼", list.getIntent().getStringExtra("Keyword"));

		home.findViewById(R.id.EtKeyword).performClick();
		SearchKeywordActivity search = Device.next(home, SearchKeywordActivity.class);
		// A voice search also goes into the keyword history.
		assertEquals("粤香楼", ((ListView) search.findViewById(R.id.lv)).getAdapter().getItem(1));
		search.findViewById(R.id.ImgVoice).performClick();
		// Cancelling must start nothing; the main looper is idled first so that a delayed start
		// would already have been recorded.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void merchantListNarrowsByCategoryWidensAgainAndLoadsTheNextPage() throws Exception {
		GridView nearby = (GridView) home.findViewById(R.id.GvNearby);
		// Item 0 of the nearby grid opens the merchant list.
		nearby.performItemClick(null, 0, 0);
		CompanyListActivity list = Device.next(home, CompanyListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.lv);
		Device.settleUntil(() -> rows.getAdapter() != null, 10);
		assertEquals(3, rows.getAdapter().getCount()); // the two restaurants within 2 km and the add-merchant footer

		list.findViewById(R.id.layoutType).performClick();
		TypeControl types = (TypeControl) list.findViewById(R.id.typeFilter);
		((ListView) types.findViewById(R.id.lvFirstType)).performItemClick(null, 0, 0);
		((ListView) types.findViewById(R.id.lvSecondType)).performItemClick(null, 0, 0);
		// Row 0 of both filter lists is expected to widen the search to all categories, so the
		// list reloads with a full page of ten plus the loading footer: 11 rows.
		Device.settleUntil(() -> rows.getAdapter().getCount() == 11, 10);
		assertEquals("全部分类", ((TextView) list.findViewById(R.id.tvType)).getText().toString());
		assertEquals(11, rows.getAdapter().getCount()); // a page of ten and the loading footer

		// The list is scrolled by its own height, at most ten times, until position 10, the
		// loading footer, is visible. The activity is then told the scroll has come to rest, which
		// leads to the second page.
		for (int i = 0; i < 10 && rows.getLastVisiblePosition() < 10; i++) {
			rows.scrollListBy(rows.getHeight());
		}
		list.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Device.settleUntil(() -> rows.getAdapter().getCount() == 13, 10);
		assertEquals(13, rows.getAdapter().getCount()); // all twelve, and the add-merchant footer
	}

	@Test
	public void categoryPickerOpensTheListOfThePickedCategory() throws Exception {
		GridView nearby = (GridView) home.findViewById(R.id.GvNearby);
		// The grid's last item opens the category picker instead of a list.
		nearby.performItemClick(null, nearby.getCount() - 1, 0);
		TypeActivity picker = Device.next(home, TypeActivity.class);
		ListView first = (ListView) picker.findViewById(R.id.lvFirstType);
		Device.settleUntil(() -> first.getAdapter() != null, 10);
		first.performItemClick(null, 1, 0);
		((ListView) picker.findViewById(R.id.lvSecondType)).performItemClick(null, 2, 0);
		// The picker's result goes to home through Device.answer, and home then opens the list
		// with the picked type code and name.
		Device.answer(home, picker);
		CompanyListActivity list = Device.next(home, CompanyListActivity.class);
		assertEquals("8802", list.getIntent().getStringExtra("TypeCode"));
		assertEquals("粤菜", ((TextView) list.findViewById(R.id.tvType)).getText().toString());
	}

	@Test
	public void merchantMapPagesByTen() throws Exception {
		// ten merchants within 1 km make one page
		MapPoisActivity map = map(20);
		// With a single page the next button is hidden but not gone, so it keeps its space in the
		// layout.
		assertEquals(View.INVISIBLE, map.findViewById(R.id.btnPageNext).getVisibility());

		// twelve within 2 km make two
		map = map(40);
		View next = map.findViewById(R.id.btnPageNext);
		assertEquals(View.VISIBLE, next.getVisibility());
		TextView name = (TextView) map.findViewById(R.id.tv_name);
		next.performClick();
		// The second page numbers its merchants from 1 again. It is also the last page, so next
		// hides and previous shows.
		Device.settleUntil(() -> name.getText().toString().equals("1.珠江新城便利店"), 10);
		assertEquals("1.珠江新城便利店", name.getText().toString());
		assertEquals(View.INVISIBLE, next.getVisibility());
		assertEquals(View.VISIBLE, map.findViewById(R.id.btnPagePre).getVisibility());
	}

	@Test
	public void merchantMapIgnoresATapOnTheOwnPosition() throws Exception {
		MapPoisActivity map = map(20);
		String shown = Device.text(map, R.id.tv_name);
		MapView view = (MapView) map.findViewById(R.id.map);
		LocationInfo gps = ((CTApplication) map.getApplication()).getLocation();
		// Centring the camera on the app's own GPS position at zoom 20 puts that position under
		// the middle of the map view.
		view.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(gps.getLatitude(), gps.getLongitude()), 20));
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		// A down and an up at the centre make a tap on the own position, which must leave the
		// shown merchant unchanged.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals(shown, Device.text(map, R.id.tv_name));
	}

	/** Sets the home screen's radius bar to progress and opens the map from it. */
	private MapPoisActivity map(int progress) throws Exception {
		SeekBar seek = (SeekBar) home.findViewById(R.id.seek);
		// setProgress on its own only reports onProgressChanged, so onStopTrackingTouch is called
		// on the listener as a finished drag would call it.
		seek.setProgress(progress);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		home.findViewById(R.id.ImgMapList).performClick();
		MapPoisActivity map = Device.next(home, MapPoisActivity.class);
		TextView name = (TextView) map.findViewById(R.id.tv_name);
		// The map counts as ready once the first merchant's name is shown.
		Device.settleUntil(() -> name.getText().length() > 0, 10);
		return map;
	}
}
