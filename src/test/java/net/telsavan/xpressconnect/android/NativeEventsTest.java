/*
 * Each request method returns an event id. When the activity gets the matching result, it prints a
 * "[core SEND-EVENT] Event <id> '<name>' {...}" line and the event's name is cleared. A FileWrite
 * event first copies a file into the document the user picked. Request codes are the event id plus
 * 10000, and codes below 10000 are logged and not turned into events.
 */
package net.telsavan.xpressconnect.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.cydebex.StartedAppBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.telsavan.xpressconnect.android.JniBindings.ApiCompatibility.ApiSupported;
import net.telsavan.xpressconnect.android.JniBindings.GetJavaObjects;
import net.telsavan.xpressconnect.android.JniBindings.general.IntentHandler;
import net.telsavan.xpressconnect.android.JniBindings.general.privateClasses.EventsNatives;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Activity and permission results, which LibXpcWorkerActivity turns into the core's events. */
public class NativeEventsTest extends StartedAppBase
{
	@Test
	public void activityResultIsSentAsItsEventAndDeleted()
	{
		int id = GetJavaObjects.getIntentHandlerObject().callIntentActionView("https://cfg.example/");
		Intent started = fired(id);
		assertEquals(Intent.ACTION_VIEW, started.getAction());

		// RESULT_OK is -1, which is printed as resultCode=-1, followed by the returned data URI.
		// An event with no name prints as ''.
		shadowOf(app).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked/1")));
		assertTrue(printed().contains("[core SEND-EVENT] Event " + id + " '' {resultCode=-1, data=content://picked/1}"));
		// Once the event has been sent, its name can no longer be looked up.
		assertNull(EventsNatives.getEventName(id));
	}

	@Test
	public void requestCodesBelow10000AreLeftToTheParent()
	{
		// A request code of 5 is under 10000, so the result is only logged and no event is sent.
		app.startActivityForResult(new Intent("net.telsavan.OTHER"), 5);
		shadowOf(app).receiveResult(new Intent("net.telsavan.OTHER"), Activity.RESULT_OK, null);
		assertTrue(printed().contains("Request code is less than expected."));
		assertFalse(printed().contains("SEND-EVENT"));
	}

	/**
	 * Writes two known lines to a file in the app's files directory, so the copied document can be
	 * compared byte for byte.
	 */
	private File sourceFile() throws IOException
	{
		File source = new File(app.getFilesDir(), "xpc.log");
		try (FileOutputStream out = new FileOutputStream(source))
		{
			out.write("line one\nline two\n".getBytes("UTF-8"));
		}
		return source;
	}

	@Test
	public void fileWriteCopiesTheFileIntoTheChosenDocument() throws IOException
	{
		// The shadow content resolver hands out this in-memory stream for the document URI, so the
		// copied bytes can be read back.
		Uri document = Uri.parse("content://documents/xpc.log");
		ByteArrayOutputStream written = new ByteArrayOutputStream();
		shadowOf(app.getContentResolver()).registerOutputStream(document, written);

		// The copy starts ACTION_CREATE_DOCUMENT with the given title as the suggested name, under
		// a named FileWrite event.
		int id = GetJavaObjects.getIntentHandlerObject().copyToContentHandler(sourceFile().getPath(), "text/plain", "xpc.log");
		Intent started = fired(id);
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, started.getAction());
		assertEquals("xpc.log", started.getStringExtra(Intent.EXTRA_TITLE));

		// On OK with a document URI, the source file is copied into that document before the event
		// is sent.
		shadowOf(app).receiveResult(started, Activity.RESULT_OK, new Intent().setData(document));
		assertEquals("line one\nline two\n", written.toString());
		assertTrue(printed().contains("Event " + id + " 'FileWrite' {resultCode=-1, data=content://documents/xpc.log}"));
	}

	@Test
	public void fileWriteWithoutDocumentOrSourceFails() throws IOException
	{
		IntentHandler handler = GetJavaObjects.getIntentHandlerObject();
		// With no data the result is sent as resultCode=0, even though the activity returned OK.
		int id = handler.copyToContentHandler(sourceFile().getPath(), "text/plain", "xpc.log");
		shadowOf(app).receiveResult(fired(id), Activity.RESULT_OK, null);
		assertTrue(printed().contains("Event " + id + " 'FileWrite' {resultCode=0}"));

		// A missing source file also turns the result into resultCode=0, but the data URI is still
		// reported.
		id = handler.copyToContentHandler(new File(app.getFilesDir(), "missing.log").getPath(), "text/plain", "xpc.log");
		shadowOf(app).receiveResult(fired(id), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://documents/x")));
		assertTrue(printed().contains("Event " + id + " 'FileWrite' {resultCode=0, data=content://documents/x}"));
	}

	/** Answers the pending permission request as the system's dialog does. */
	private void answer(ShadowActivity.PermissionsRequest request, int grant)
	{
		// The permission request shows up as an activity started for a result under the same
		// request code. Answering it with the names and results extras delivers it as the system's
		// dialog would.
		ShadowActivity.IntentForResult asked = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(request.requestCode, asked.requestCode);
		shadowOf(app).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {grant}));
	}

	@Test
	public void permissionResultsAreSentWithEachPermissionsGrant()
	{
		ApiSupported api = GetJavaObjects.getApiSupportedObject();
		int id = api.requestWirelessScanResultPermission();
		ShadowActivity.PermissionsRequest request = shadowOf(app).getLastRequestedPermission();
		// The request code is the event id plus 10000, for example id 3 gives 10003, which keeps
		// it clear of codes the activity leaves to its parent.
		assertEquals(id + 10000, request.requestCode);
		assertArrayEquals(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, request.requestedPermissions);
		answer(request, PackageManager.PERMISSION_GRANTED);
		// Each permission is reported with its grant value: PERMISSION_GRANTED is 0 and
		// PERMISSION_DENIED is -1.
		assertTrue(printed().contains("Event " + id + " '' {android.permission.ACCESS_COARSE_LOCATION=0}"));

		id = api.requestExternalWritePermission();
		request = shadowOf(app).getLastRequestedPermission();
		assertEquals(id + 10000, request.requestCode);
		answer(request, PackageManager.PERMISSION_DENIED);
		assertTrue(printed().contains("Event " + id + " '' {android.permission.WRITE_EXTERNAL_STORAGE=-1}"));
		assertNull(EventsNatives.getEventName(id));
	}
}
