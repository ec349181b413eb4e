/*
 * Runs the report upload path end to end. startSendAttempts schedules an alarm carrying the report
 * path. When it fires, OnAlarmReceiver takes the static wake lock in WakefulIntentService and
 * starts SimpleReportService, which posts the report to a local HttpServer. On success the report,
 * its attempts counter and the alarm are removed and the lock is released; each failure adds one
 * to reportattempts.txt until the service gives up.
 */
package net.telsavan.xpressconnect.android.SendReport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.cydebex.StartedAppBase;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.telsavan.xpressconnect.android.JniBindings.GetJavaObjects;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

public class SendReportTest extends StartedAppBase
{
	/**
	 * Holds characters that must be URL-encoded in the form body, such as &, < and >.
	 */
	private static final String REPORT = "<report>status & more</report>\n";

	private HttpServer peer;
	private final List<String> received = new ArrayList<>();
	/**
	 * The peer's reply status; a test sets 500 to make uploads fail.
	 */
	private int status = 200;
	private File report;
	private File attempts;
	private ShadowAlarmManager alarms;

	@Before
	public void startPeer() throws IOException
	{
		// Port 0 lets the system pick a free port, which runService reads back.
		peer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		peer.createContext("/pipe/storeAndroidData.php", exchange -> {
			// Keeps each request body so a test can compare what was posted.
			received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// A length of -1 sends the status with no response body.
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		peer.start();

		report = new File(app.getFilesDir(), "report.xml");
		attempts = new File(app.getFilesDir(), "reportattempts.txt");
		write(report, REPORT);
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	@After
	public void stopPeer()
	{
		peer.stop(0);
	}

	private static void write(File file, String text) throws IOException
	{
		try (FileWriter out = new FileWriter(file))
		{
			out.write(text);
		}
	}

	private static PowerManager.WakeLock wakeLock()
	{
		// The wake lock is static inside WakefulIntentService, so it is read by reflection.
		return ReflectionHelpers.getStaticField(WakefulIntentService.class, "mLockStatic");
	}

	/** The alarm goes off: OnAlarmReceiver starts the service, which runs against the test's peer. */
	private void alarmFires() throws Exception
	{
		// Sending the alarm's PendingIntent and idling lets the receiver run, and the lock must be
		// held before the service starts.
		alarms.peekNextScheduledAlarm().operation.send();
		idle();
		assertTrue(wakeLock().isHeld());
		Intent started = shadowOf(app.getApplication()).getNextStartedService();
		runService(started);
	}

	private void runService(Intent intent)
	{
		SimpleReportService service = Robolectric.buildService(SimpleReportService.class, intent).create().get();
		// The server address is replaced after create so the post reaches the local peer.
		ReflectionHelpers.setField(service, "destinationServer", "http://127.0.0.1:" + peer.getAddress().getPort());
		// The intent is handled directly on the test thread, so its effects can be checked right
		// after.
		service.onHandleIntent(intent);
	}

	@Test
	public void reportIsPostedThenRemovedAndItsAlarmCancelled() throws Exception
	{
		// An existing count of 3 does not stop a successful send, and success removes the counter
		// file as well.
		write(attempts, "3");
		GetJavaObjects.getSendReportObject().startSendAttempts(report.getPath());
		assertEquals(report.getPath(), shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getStringExtra("filePath"));

		alarmFires();
		// The body is "xmlData=" plus the URL-encoded report, so for example & is sent as %26.
		assertEquals("xmlData=" + URLEncoder.encode(REPORT, "UTF-8"), received.get(0));
		assertFalse(report.exists());
		assertFalse(attempts.exists());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertFalse(wakeLock().isHeld());
	}

	@Test
	public void failedUploadsAreCountedUntilTheServiceGivesUp() throws Exception
	{
		status = 500;
		GetJavaObjects.getSendReportObject().startSendAttempts(report.getPath());
		alarmFires();
		// One failed upload writes "1", keeps the report and leaves the alarm scheduled for a
		// retry.
		assertEquals("1", new String(Files.readAllBytes(attempts.toPath())));
		assertTrue(report.exists());
		assertFalse(alarms.getScheduledAlarms().isEmpty());

		// With the counter at 96, the next failed attempt still posts (2 bodies in all) and then
		// ends the retries, deleting the report and counter and cancelling the alarm.
		write(attempts, "96");
		alarmFires();
		assertEquals(2, received.size());
		assertFalse(report.exists());
		assertFalse(attempts.exists());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void nothingIsSentWithoutAReadableReport() throws Exception
	{
		// A report that cannot be read posts nothing and writes no counter.
		GetJavaObjects.getSendReportObject().startSendAttempts(new File(app.getFilesDir(), "missing.xml").getPath());
		alarmFires();
		assertTrue(received.isEmpty());
		assertFalse(attempts.exists());

		GetJavaObjects.getSendReportObject().startSendAttempts(report.getPath());
		// An intent with no filePath extra posts nothing, and the alarm scheduled just before is
		// cancelled.
		runService(new Intent());
		assertTrue(received.isEmpty());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
