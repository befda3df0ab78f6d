/*
 * Robolectric test of the log upload path. Two coupon-view records are logged, then the upload
 * receiver is invoked directly. The service it asks to start is created and run by hand, and the
 * test waits for that service to stop itself. It then checks the logs the server received and the
 * local pending log.
 */
package com.renvelin.log;

import android.app.Application;
import android.content.Intent;

import com.renvelin.log.csdata.LogUploadReceiver;
import com.renvelin.log.csdata.LogUploadService;
import com.renvelin.log.database.LogQueries;
import com.renvelin.log.database.LogRecorder;
import com.welnelio.elocal.Device;
import com.welnelio.elocal.server.AdsRequests;
import com.welnelio.elocal.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The upload alarm: LogUploadReceiver starts LogUploadService, which uploads the pending log and clears it. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

	@Test
	public void alarmUploadsThePendingLogToTheStandInAndClearsIt() throws Exception {
		Device.start();
		BackendServer.start(8080).reset();
		Application app = RuntimeEnvironment.getApplication();
		LogRecorder.logCouponView(app, 3, "map", "C001", "2313250,11332700", 12);
		LogRecorder.logCouponView(app, 3, "map", "C002", "2313180,11332760", 14);

		// Calling onReceive directly takes the place of the alarm; Robolectric only records the
		// service start, so the intent is read back next.
		new LogUploadReceiver().onReceive(app, new Intent(app, LogUploadReceiver.class));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LogUploadService.class.getName(), started.getComponent().getClassName());
		ServiceController<LogUploadService> service = Robolectric.buildService(LogUploadService.class, started)
				.create().startCommand(0, 1);

		// The service stopping itself marks the end of its upload and clearing work.
		Device.settleUntil(() -> shadowOf(service.get()).isStoppedBySelf(), 10);
		assertEquals(2, AdsRequests.uploadedLogs().size());
		// The second upload ends with the second call's fields joined by '|', so uploads follow
		// the order in which the records were logged.
		assertTrue(AdsRequests.uploadedLogs().get(1).endsWith("|3|map|C002|2313180,11332760|14"));
		// A null pending log means the uploaded records were removed.
		assertNull(LogQueries.getPendingLog(app));
	}
}
