/*
 * Registers the Wi-Fi suggestion connection-status receiver and listener, and the user-approval
 * listener, through WifiSuggestionHelper. It checks that they appear in WifiManager's static
 * listener maps and that destroying the activity removes them all again. It also checks the
 * add-networks screen intent, and that each ConnectivityManager network callback writes its INFO
 * line.
 */
package net.telsavan.xpressconnect.android.JniBindings.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.provider.Settings;
import android.util.SparseArray;

import com.cydebex.StartedAppBase;

import java.util.Arrays;
import java.util.List;

import net.telsavan.xpressconnect.android.JniBindings.GetJavaObjects;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.util.ReflectionHelpers;

public class WifiSuggestionHelperTest extends StartedAppBase
{
	@Test
	public void suggestionsAreListenedForAndOfferedToTheUser()
	{
		// WifiManager keeps these listeners in static SparseArrays. Their sizes are taken first as
		// a baseline, so the later checks count only this test's registrations.
		SparseArray<?> connectionListeners = ReflectionHelpers.getStaticField(WifiManager.class, "sSuggestionConnectionStatusListenerMap");
		SparseArray<?> approvalListeners = ReflectionHelpers.getStaticField(WifiManager.class, "sSuggestionUserApprovalStatusListenerMap");
		int listening = connectionListeners.size() + approvalListeners.size();
		WifiSuggestionHelper helper = GetJavaObjects.getWifiSuggestionHelperObject();
		assertTrue(helper.registerSuggestionBroadcastReceiver());
		assertTrue(helper.registerSuggestionUserApprovalStatusListener());
		assertTrue(shadowOf(app.getApplication()).getRegisteredReceivers().stream().anyMatch(
				receiver -> receiver.intentFilter.hasAction(WifiManager.ACTION_WIFI_NETWORK_SUGGESTION_POST_CONNECTION)));
		// Each registration step is logged with " --> ", and none may log FAILED.
		assertTrue(printed().contains(" --> addSuggestionConnectionStatusListener()"));
		assertTrue(printed().contains(" --> registerSuggestionUserApprovalStatusListener()"));
		assertFalse(printed().contains("FAILED"));

		List<WifiNetworkSuggestion> suggestions = Arrays.asList(
				new WifiNetworkSuggestion.Builder().setSsid("Office").setWpa2Passphrase("passphrase").build());
		// The suggestion list is passed unchanged as EXTRA_WIFI_NETWORK_LIST on the
		// ACTION_WIFI_ADD_NETWORKS screen.
		Intent started = fired(helper.initiateWifiAddNetworksIntent(suggestions));
		assertEquals(Settings.ACTION_WIFI_ADD_NETWORKS, started.getAction());
		assertEquals(suggestions, started.getParcelableArrayListExtra(Settings.EXTRA_WIFI_NETWORK_LIST));

		// A null list starts nothing and returns -1.
		assertEquals(-1, helper.initiateWifiAddNetworksIntent(null));

		// Exactly two entries are added: one connection-status listener and one approval listener.
		assertEquals(listening + 2, connectionListeners.size() + approvalListeners.size());
		// Destroying the activity must undo both listeners and unregister the post-connection
		// receiver, which ties their lifetime to the activity.
		controller.destroy();
		assertEquals(listening, connectionListeners.size() + approvalListeners.size());
		assertTrue(shadowOf(app.getApplication()).getRegisteredReceivers().stream().noneMatch(
				receiver -> receiver.intentFilter.hasAction(WifiManager.ACTION_WIFI_NETWORK_SUGGESTION_POST_CONNECTION)));
	}

	@Test
	public void networkCallbacksAreLogged()
	{
		MyConnectionManagerNetworkCallback callback = GetJavaObjects.getMyConnectionManagerNetworkCallback();
		// The network gets id 7, and every line except the one from onUnavailable quotes it as
		// '7'.
		Network network = ShadowNetwork.newInstance(7);
		callback.onAvailable(network);
		callback.onCapabilitiesChanged(network, new NetworkCapabilities());
		callback.onLinkPropertiesChanged(network, new LinkProperties());
		callback.onLosing(network, 3000);
		callback.onLost(network);
		callback.onUnavailable();

		// onLosing also logs its time argument, 3000 ms, and onUnavailable has no network to name.
		for (String line : new String[] {"The network '7' is now available!", "The network '7' now has network capabilities",
				"The network '7' now has link properties", "The network '7' is losing its connection with 3000 ms.",
				"The network '7' has lost its connection!", "The network is not available!"})
			assertTrue(line, printed().contains("[core INFO] " + line));
	}
}
