/*
 * Checks XpcWireless against a shadowed WifiManager. It covers scanning for visible SSIDs, the
 * configured-networks list, finding a network by SSID to connect to or delete it, the
 * connected-and-authenticated state, and MAC lookup. Scan results and configurations are fed in
 * through the shadow or addNetwork before each call. A last test checks the checks object's
 * installed-app lookup.
 */
package net.telsavan.xpressconnect.android.JniBindings.wireless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.cydebex.StartedAppBase;

import java.util.Arrays;

import net.telsavan.xpressconnect.android.JniBindings.GetJavaObjects;
import net.telsavan.xpressconnect.android.JniBindings.checks.XpcChecks;

import org.junit.Test;
import org.robolectric.shadows.ShadowWifiInfo;

public class XpcWirelessTest extends StartedAppBase
{
	/**
	 * Only the SSID varies, so filtering and ordering can be checked on it alone.
	 */
	private static ScanResult scanned(String ssid)
	{
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		result.BSSID = "02:11:22:33:44:55";
		return result;
	}

	/**
	 * Adds the configuration directly to WifiManager and returns its network id, which the connect
	 * tests compare against the network last enabled.
	 */
	private int configure(String ssid)
	{
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = ssid;
		return GetJavaObjects.getWifiManagerObject().addNetwork(config);
	}

	@Test
	public void visibleSsidsNeedTheLocationPermissionAndSkipHiddenNetworks()
	{
		// Three results, the middle one with an empty SSID, as a hidden network reports.
		shadowOf(GetJavaObjects.getWifiManagerObject()).setScanResults(Arrays.asList(scanned("Office"), scanned(""), scanned("Guest")));
		XpcWireless wireless = GetJavaObjects.getXpcWirelessObject();
		// Without a location permission the scan gives zero SSIDs rather than an error.
		assertEquals(0, wireless.getVisibleSsids().count());

		shadowOf(app.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		// With ACCESS_COARSE_LOCATION, 2 of the 3 results remain, the empty SSID is skipped, and
		// scan order is kept.
		GetVisibleSsids ssids = wireless.getVisibleSsids();
		assertEquals(2, ssids.count());
		assertEquals("Office", ssids.getAtIndex(0));
		assertEquals("Guest", ssids.getAtIndex(1));

		// Each scanned SSID is logged at DEBUG as "-- SSID : <name>".
		wireless.logWirelessNetworkScanData();
		assertTrue(printed().contains("[core DEBUG] -- SSID : Guest"));
	}

	@Test
	public void configuredNetworksAreListedAfreshOnEachCall()
	{
		configure("\"Office\"");
		XpcWireless wireless = GetJavaObjects.getXpcWirelessObject();
		GetConfiguredNetworks networks = wireless.getConfiguredNetworks();
		assertEquals(1, networks.count());

		configure("\"Guest\"");
		// The same wrapper comes back, yet its count goes from 1 to 2, so it reads the configured
		// networks again rather than keeping the first list. Entries are WifiConfiguration objects
		// in the order they were added.
		assertSame(networks, wireless.getConfiguredNetworks());
		assertEquals(2, networks.count());
		assertEquals("\"Guest\"", ((WifiConfiguration) networks.getAtIndex(1)).SSID);
	}

	@Test
	public void networksAreFoundQuotedOrNotToConnectOrDelete()
	{
		WifiManager wifi = GetJavaObjects.getWifiManagerObject();
		XpcWireless wireless = GetJavaObjects.getXpcWirelessObject();
		// A configuration with a null SSID is present to show that the lookup passes over it.
		configure(null);
		int office = configure("\"Office\"");
		int lab = configure("Lab");

		// "Office" matches the stored quoted "\"Office\"", and "\"Lab\"" matches the unquoted
		// "Lab". The lookup therefore ignores surrounding quotes on both sides, and it enables the
		// matching network id.
		assertTrue(wireless.connectToSsid("Office"));
		assertEquals(office, (int) shadowOf(wifi).getLastEnabledNetwork().first);
		assertTrue(wireless.connectToSsid("\"Lab\""));
		assertEquals(lab, (int) shadowOf(wifi).getLastEnabledNetwork().first);
		// An unknown or empty SSID returns false.
		assertFalse(wireless.connectToSsid("Guest"));
		assertFalse(wireless.connectToSsid(""));

		// Deleting saves the configuration and leaves 2 of the 3 networks, the null one and Lab. A
		// second delete finds nothing and returns false.
		assertTrue(wireless.deleteConfigurationForSsid("Office"));
		assertTrue(shadowOf(wifi).wasConfigurationSaved());
		assertEquals(2, wifi.getConfiguredNetworks().size());
		assertFalse(wireless.deleteConfigurationForSsid("Office"));
	}

	@Test
	public void connectedOnlyOnceAuthenticationCompleted()
	{
		// The state is read from the connection info's supplicant state. FOUR_WAY_HANDSHAKE does
		// not count as connected, and COMPLETED does.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(GetJavaObjects.getWifiManagerObject()).setConnectionInfo(info);
		XpcWireless wireless = GetJavaObjects.getXpcWirelessObject();

		shadowOf(info).setSupplicantState(SupplicantState.FOUR_WAY_HANDSHAKE);
		assertFalse(wireless.areConnectedAndAuthenticated());
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		assertTrue(wireless.areConnectedAndAuthenticated());
	}

	@Test
	public void noMacAddressForAMissingInterface()
	{
		// An interface that does not exist gives null rather than an address.
		assertNull(GetJavaObjects.getXpcWirelessObject().getMacAddressFromInterface("xpcnone0"));
	}

	@Test
	public void launcherAppsAreFoundByLabelOrPackage()
	{
		XpcChecks checks = GetJavaObjects.getXpcChecksObject();
		// The lookup accepts either the launcher label or the package name.
		assertTrue(checks.isAppInstalled("XpressConnect"));
		assertTrue(checks.isAppInstalled("net.telsavan.xpressconnect"));
		assertFalse(checks.isAppInstalled("net.telsavan.absent"));
		assertTrue(checks.isAppInstalled(""));
	}
}
