/*
 * Runs on an app that StartedAppBase has started from its launch intent. Each test then drives the
 * running XpressConnect with new intents, a referrer broadcast or a direct call, and checks what
 * was printed, stored or started.
 */
package com.cydebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.io.File;
import java.net.URLEncoder;

import net.telsavan.sharedmodules.android.Logging.Logger;
import net.telsavan.xpressconnect.android.JniBindings.GetJavaObjects;

import org.junit.Test;

public class XpressConnectTest extends StartedAppBase
{
	@Test
	public void startsAsTheLauncherWithTheNativeCoreLoaded()
	{
		assertEquals("net.telsavan.xpressconnect", GetJavaObjects.getPackageName());
		assertTrue(printed().contains("In onCreate() in XpressConnect.java."));

		// The "[core WARNING]" prefix in the printed output shows that a Logger call ends up in
		// the native core's printing.
		Logger.log_warning("core reached");
		assertTrue(printed().contains("[core WARNING] core reached"));
	}

	@Test
	public void linksStartTheCoreOverOthersOnlyOpenTheApp()
	{
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://cfg.example/a.xml")));
		assertTrue(printed().contains("[core START-OVER] https://cfg.example/a.xml"));

		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://cfg.example/b.xml")).putExtra("bcIntent", "refresh"));
		assertTrue(printed().contains("Got a bcIntent of : refresh"));
		// A MAIN intent has no data, so the app only reports that no URI came with it.
		controller.newIntent(new Intent(Intent.ACTION_MAIN));
		assertTrue(printed().contains("No URI was provided."));
		assertFalse(printed().contains("START-OVER] https://cfg.example/b.xml"));
	}

	private void sendReferrer(Intent referral)
	{
		// The package makes the broadcast reach only this app's receiver, and idle() lets the
		// receiver run before anything is checked.
		app.sendBroadcast(referral.setAction("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()));
		idle();
	}

	@Test
	public void installReferrerUrlIsHandedOutOnce() throws Exception
	{
		String url = "https://cfg.example/network_config_android.xml?a=1&amp;b=2";
		sendReferrer(new Intent().putExtra("referrer", "utm_medium=link&utm_source=" + URLEncoder.encode(url, "UTF-8")));

		assertTrue(new File(app.getFilesDir(), "referrer.log").length() > 0);
		assertEquals("https://cfg.example/network_config_android.xml?a=1&b=2", app.getReferrerUrl());
		// The second read gives an empty string, so the stored URL is cleared once it has been
		// handed out.
		assertEquals("", app.getReferrerUrl());
	}

	@Test
	public void installReferrerWithoutDataStoresNothing()
	{
		sendReferrer(new Intent());
		assertTrue(new File(app.getFilesDir(), "referrer.log").length() > 0);
		// A referrer broadcast with no data is still logged, but it stores no "configUrl"
		// preference.
		assertFalse(app.getSharedPreferences("configUrl", Context.MODE_PRIVATE).contains("configUrl"));
	}

	@Test
	public void wirelessSettingsScreenOpens()
	{
		app.showWirelessSettings();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
	}
}
