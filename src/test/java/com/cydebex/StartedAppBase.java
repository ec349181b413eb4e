package com.cydebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import net.telsavan.xpressconnect.android.JniBindings.GetJavaObjects;
import net.telsavan.xpressconnect.android.JniBindings.general.privateClasses.EventsNatives;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts XpressConnect from the app's launch intent, as Android does, and records what is printed
 * meanwhile, the native core's lines among it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StartedAppBase
{
	protected ActivityController<XpressConnect> controller;
	protected XpressConnect app;
	private PrintStream original;
	private ByteArrayOutputStream printed;

	@Before
	public void startApp()
	{
		// A fresh process: GetJavaObjects keeps no objects of an earlier test's activity.
		for (String cached : new String[] {"mWireless", "mApiSupported", "mXpcChecks", "mEventManager", "mIntentHandler", "mSendReport"})
			ReflectionHelpers.setStaticField(GetJavaObjects.class, cached, null);
		original = System.out;
		printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) { printed.write(b); original.write(b); }
			public void write(byte[] b, int off, int len) { printed.write(b, off, len); original.write(b, off, len); }
		}, true));

		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		controller = Robolectric.buildActivity(XpressConnect.class, launch).setup();
		app = controller.get();
	}

	@After
	public void restoreOutput()
	{
		System.setOut(original);
		// ...and a native core with no pending events left over.
		for (int id = 0; id < 256; id++)
			EventsNatives.deleteEvent(id);
	}

	/** What was printed since the app started. */
	protected String printed()
	{
		return printed.toString();
	}

	/** The intent fired for the core's event, started for the result that becomes that event. */
	protected Intent fired(int eventId)
	{
		ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		assertTrue(eventId >= 0);
		assertEquals(eventId + 10000, started.requestCode);
		return started.intent;
	}

	protected static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}
}
