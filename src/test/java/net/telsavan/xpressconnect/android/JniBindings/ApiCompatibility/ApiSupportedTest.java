/*
 * Gets the ApiSupported object from GetJavaObjects on the started app. It changes the grants and
 * rationale flags through Robolectric's shadows and checks that the permission answers follow
 * them.
 */
package net.telsavan.xpressconnect.android.JniBindings.ApiCompatibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.cydebex.StartedAppBase;

import net.telsavan.xpressconnect.android.JniBindings.GetJavaObjects;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;

public class ApiSupportedTest extends StartedAppBase
{
	private static final String LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
	private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

	@Test
	public void permissionChecksFollowTheGrant()
	{
		ApiSupported api = GetJavaObjects.getApiSupportedObject();
		ShadowApplication application = shadowOf(app.getApplication());

		// Both checks follow the current grant: false after the deny and true after the grant.
		application.denyPermissions(LOCATION, WRITE);
		assertFalse(api.haveWirelessScanPermission());
		assertFalse(api.haveExternalWritePermission());

		application.grantPermissions(LOCATION, WRITE);
		assertTrue(api.haveWirelessScanPermission());
		assertTrue(api.haveExternalWritePermission());
	}

	@Test
	public void scanRationaleIsAllowedBeforeTheFirstRequestThenFollowsTheSystem()
	{
		ApiSupported api = GetJavaObjects.getApiSupportedObject();
		// Before any request is made, the rationale check returns true.
		assertTrue(api.shouldShowWirelessScanPermissionRequestDialog());

		api.requestWirelessScanResultPermission();
		// After a request, the check gives back whatever the system's rationale flag for coarse
		// location says.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION, false);
		assertFalse(api.shouldShowWirelessScanPermissionRequestDialog());
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION, true);
		assertTrue(api.shouldShowWirelessScanPermissionRequestDialog());

		// In this setup the full-screen intent permission is not held, no rationale is offered,
		// and the request returns -1.
		assertFalse(api.haveFullScreenIntentPermission());
		assertFalse(api.shouldShowFullScreenIntentPermissionRequestDialog());
		assertEquals(-1, api.requestShowFullScreenIntentPermission());
	}
}
