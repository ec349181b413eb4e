/*
 * Covers device-admin and managed-profile work on the started app. Admin and profile requests go
 * out as intents fired for results, and fired() checks that each one's request code is its event
 * id plus 10000. The waiting helper runs on its own thread while the test sends the broadcast it
 * waits for. The last tests send a provisioning-complete broadcast with admin extras and check the
 * notification, launched activity and log that result.
 */
package net.telsavan.xpressconnect.android.DeviceManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PersistableBundle;

import com.cydebex.StartedAppBase;
import com.cydebex.XpressConnect;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import net.telsavan.xpressconnect.android.JniBindings.GetJavaObjects;
import net.telsavan.xpressconnect.android.JniBindings.general.ManagedProfileHelper;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class DeviceManagementTest extends StartedAppBase
{
	@Test
	public void adminModeIsRequestedForTheManifestsAdminReceiver() throws Exception
	{
		ComponentName admin = GetJavaObjects.getComponentNameObject();
		// The explanation text passes through unchanged into the ADD_DEVICE_ADMIN intent, next to
		// the admin component.
		Intent request = fired(GetJavaObjects.getIntentHandlerObject().activateAdminMode(admin, "Keeps your Wi-Fi set up"));
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
		assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		assertEquals("Keeps your Wi-Fi set up", request.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));
		// A null admin or an empty explanation makes activateAdminMode return -1.
		assertEquals(-1, GetJavaObjects.getIntentHandlerObject().activateAdminMode(null, "Keeps your Wi-Fi set up"));
		assertEquals(-1, GetJavaObjects.getIntentHandlerObject().activateAdminMode(admin, ""));

		Intent enabled = new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setPackage(app.getPackageName());
		// Builds DeviceAdminInfo from the receiver that the manifest registers for
		// ACTION_DEVICE_ADMIN_ENABLED, showing that it is the same component the app asks to
		// activate.
		DeviceAdminInfo info = new DeviceAdminInfo(app, app.getPackageManager().queryBroadcastReceivers(enabled, PackageManager.GET_META_DATA).get(0));
		assertEquals(admin, info.getComponent());
		// Turning the admin off returns a warning text that starts with "Disabling this
		// application".
		assertTrue(new DeviceAdminReceiverChild().onDisableRequested(app, enabled).toString().startsWith("Disabling this application"));
	}

	@Test
	public void managedProfileIsRequestedWithTheGivenValues()
	{
		ManagedProfileHelper helper = GetJavaObjects.getManagedProfileHelperObject();
		// managedUsersSupported follows the FEATURE_MANAGED_USERS system feature both ways.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MANAGED_USERS, false);
		assertFalse(helper.managedUsersSupported());
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MANAGED_USERS, true);
		assertTrue(helper.managedUsersSupported());

		ComponentName admin = GetJavaObjects.getComponentNameObject();
		// Six string values are passed, one empty and one null, and the admin extras bundle holds
		// four entries; "guid-7" is stored under "enrollmentId".
		Intent request = fired(helper.activateManagedProfileMode(admin, true, "https://cfg.example/", "guid-7", "", "Staff", null, "psk"));
		assertEquals(DevicePolicyManager.ACTION_PROVISION_MANAGED_PROFILE, request.getAction());
		assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME));
		assertTrue(request.getBooleanExtra(DevicePolicyManager.EXTRA_PROVISIONING_SKIP_ENCRYPTION, false));
		PersistableBundle extras = request.getParcelableExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE);
		assertEquals(4, extras.size());
		assertEquals("guid-7", extras.getString("enrollmentId"));
		// A null admin makes the request fail with -1.
		assertEquals(-1, helper.activateManagedProfileMode(null, true, "https://cfg.example/", "", "", "", "", ""));
	}

	@Test
	public void waitEndsWhenTheProfileIsProvisioned() throws Exception
	{
		// waitForManagedProfileBroadcast blocks until the broadcast comes, so it runs on another
		// thread while this thread sends the broadcast.
		FutureTask<Boolean> waiting = new FutureTask<>(GetJavaObjects.getManagedProfileHelperObject()::waitForManagedProfileBroadcast);
		new Thread(waiting).start();
		// Polls until the receiver is registered, because a broadcast sent before that would not
		// be seen.
		while (shadowOf(app.getApplication()).getRegisteredReceivers().stream().noneMatch(
				receiver -> receiver.intentFilter.hasAction("android.app.action.MANAGED_PROFILE_PROVISIONED")))
			Thread.sleep(10);

		app.sendBroadcast(new Intent("android.app.action.MANAGED_PROFILE_PROVISIONED"));
		idle();
		assertTrue(waiting.get(10, TimeUnit.SECONDS));
		assertTrue(shadowOf(app.getApplication()).getRegisteredReceivers().stream().noneMatch(
				receiver -> receiver.intentFilter.hasAction("android.app.action.MANAGED_PROFILE_PROVISIONED")));
	}

	private void provisioningCompletes(String configUrl)
	{
		// Makes the app the profile owner before the provisioning-complete broadcast is sent.
		shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setProfileOwner(GetJavaObjects.getComponentNameObject());
		PersistableBundle extras = new PersistableBundle();
		extras.putString("configUrl", configUrl);
		extras.putString("enrollmentId", "guid-7");
		extras.putString("authToken", "secret-token");
		extras.putString("dpsk", "secret-psk");
		extras.putString("selectedProfile", "Staff");
		extras.putString("selectedInterface", "wlan0");
		app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_PROFILE_PROVISIONING_COMPLETE).setPackage(app.getPackageName())
				.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, extras));
		idle();
	}

	/**
	 * The launch URL built from configUrl: "network_config_android.xml" is added to the path, with
	 * the enrollment id, token and psk as enrollmentGuid, authorizationToken and dpsk.
	 */
	private static final String STARTUP_URL =
			"https://cfg.example/enroll/network_config_android.xml?enrollmentGuid=guid-7&authorizationToken=secret-token&dpsk=secret-psk";

	@Test
	public void provisionedProfileOffersTheAppInAFullScreenNotification() throws Exception
	{
		// With Android left at 35, the app is offered through a full-screen notification whose
		// intent carries STARTUP_URL and the profile and interface extras.
		provisioningCompletes("https://cfg.example/enroll/");
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		Intent launch = shadowOf(shown.fullScreenIntent).getSavedIntent();
		assertEquals(XpressConnect.class.getName(), launch.getComponent().getClassName());
		assertEquals(STARTUP_URL, launch.getDataString());
		assertEquals("Staff", launch.getStringExtra("selectedProfile"));
		assertEquals("wlan0", launch.getStringExtra("selectedInterface"));

		// The provisioning log shows the token as "<hidden>" and contains no "secret-" value.
		String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "profileprovision.log").toPath()));
		assertTrue(log.contains("authorizationToken : <hidden>"));
		assertFalse(log.contains("secret-"));
	}

	@Test
	public void belowAndroid10TheAppIsLaunchedInTheProfile()
	{
		// At SDK 28 the app is started directly. configUrl has no trailing slash here, yet the
		// result is the same STARTUP_URL, so a "/" is added before the file name.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
		try
		{
			provisioningCompletes("https://cfg.example/enroll");
			assertEquals(STARTUP_URL, shadowOf(app.getApplication()).getNextStartedActivity().getDataString());
		}
		finally
		{
			// Sets SDK_INT back to 35 even when the test fails, so later tests see the usual
			// level.
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
		}
	}

	@Test
	public void withoutAConfigurationUrlNothingIsLaunched()
	{
		// With no configUrl, the app posts no notification and starts no activity.
		provisioningCompletes(null);
		assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
		assertNull(shadowOf(app.getApplication()).getNextStartedActivity());
	}
}
