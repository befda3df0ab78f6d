/*
 * Robolectric tests of two widget support pieces. LBSWidget is built from a widget root written
 * into a temporary folder. Its status and config.xml fields are checked as preload.html is added,
 * as the root element is replaced and as the config file is removed. AjaxDataHandler.getData then
 * runs against the local server and an unreachable address, and each reply message's Bundle is
 * read with AjaxDataHelper's accessors.
 */
package com.renvelin.rocket;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welnelio.elocal.Device;
import com.welnelio.elocal.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A widget package's config.xml, and the page data AjaxDataHelper fetches for widgets. */
@RunWith(RobolectricTestRunner.class)
public class WidgetPackageTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes the text as UTF-8 into the temporary folder and returns the file's path, which the
	 * widget getters are compared with.
	 */
	private String put(String name, String text) throws Exception {
		File file = new File(folder.getRoot(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		return file.getPath();
	}

	@Test
	public void configXmlIsRead() throws Exception {
		// The root keeps a trailing '/' when it is passed to the LBSWidget constructor.
		String root = folder.getRoot().getPath() + "/";
		put("config.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<widget version=\"1.2\" id=\"weather\" width=\"320\" height=\"480\">\n"
				+ "  <name short=\"Wx\">Weather\n   today</name>\n"
				+ "  <author email=\"dev@widget.example\">Dev</author>\n"
				+ "  <content src=\"main.html\"/>\n  <launchMode mode=\"1\"/>\n</widget>\n");
		String start = put("main.html", "<html/>");
		String icon = put("icon.png", "");
		LBSWidget widget = new LBSWidget(root, 0, 0);
		// Without preload.html the widget reports STATE_NOPRELOADPAGE but still reads its config.
		assertEquals(LBSWidget.STATE_NOPRELOADPAGE, widget.getStatus());
		// The name's line break and indentation collapse to a single space.
		assertEquals("Weather today", widget.getName());
		assertEquals("Wx", widget.getShortName());
		assertEquals("weather", widget.getId());
		assertEquals(320, widget.getWidth());
		assertEquals(start, widget.getStartPagePath());
		// icon.png is found even though it is empty.
		assertEquals(icon, widget.getIconPath());
		assertEquals(1, widget.getLaunchMode());

		String preload = put("preload.html", "<html/>");
		// Once preload.html exists the status is STATE_OK; with 100 and 50 passed, the height
		// reads 50 rather than the config's 480.
		assertEquals(LBSWidget.STATE_OK, new LBSWidget(root, 100, 50).getStatus());
		assertEquals(preload, new LBSWidget(root, 100, 50).getPreLoadPath());
		assertEquals(50, new LBSWidget(root, 100, 50).getHeight());

		put("config.xml", "<?xml version=\"1.0\"?><app id=\"x\"/>");
		// A root element other than widget marks the config malformed.
		assertEquals(LBSWidget.STATE_CONFIG_XMLMALFORMED, new LBSWidget(root, 0, 0).getStatus());
		new File(root, "config.xml").delete();
		assertEquals(LBSWidget.STATE_NOCONFIG, new LBSWidget(root, 0, 0).getStatus());
	}

	@Test
	public void ajaxDataHelperFetchesFromTheServer() throws Exception {
		Device.start();
		Context context = RuntimeEnvironment.getApplication();
		List<Message> got = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The looper recycles a message after handleMessage returns, so a copy is kept.
				got.add(Message.obtain(msg));
			}
		};
		AjaxDataHandler.getData(context, handler, 7, "POST", context.getString(R.string.server_url) + "/service",
				"serviceName=prodBizInfoApiService&method=getBizListBySolr&longitude=113.3270&latitude=23.1325"
						+ "&radius=1&cityCode=440100&pageSize=10&pageIndex=1", null);
		// Port 1 is not expected to answer, so this request's reply carries 501 and no content.
		AjaxDataHandler.getData(context, handler, 8, "GET", "http://api.elocal.example:1/none", null, null);
		Device.settleUntil(() -> got.size() == 2, 10);
		// The two replies may arrive in either order, so each is picked by its what value.
		Bundle data = (got.get(0).what == 7 ? got.get(0) : got.get(1)).getData();
		assertEquals(200, AjaxDataHelper.getResponseCode(data));
		assertTrue(AjaxDataHelper.getResponseContentType(data).startsWith("application/json"));
		JSONObject reply = new JSONObject(AjaxDataHelper.getResponseContent(data));
		assertEquals("00", reply.getString("resultCode"));
		assertTrue(reply.getJSONArray("list").length() > 0);

		Bundle failed = (got.get(0).what == 8 ? got.get(0) : got.get(1)).getData();
		assertEquals(501, AjaxDataHelper.getResponseCode(failed));
		assertNull(AjaxDataHelper.getResponseContent(failed));
	}
}
