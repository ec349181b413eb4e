/*
 * Drives the shared IntentHandler. Methods that open a system screen return an int, which the base
 * class's fired maps to the Intent started, so each test reads back the action, type, data and
 * extras. It also checks the failure values for empty input, and the log mail that joins the
 * current log file with its ".old" file.
 */
package net.telsavan.xpressconnect.android.JniBindings.general;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.provider.Settings;
import android.security.KeyChain;

import com.cydebex.StartedAppBase;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import net.telsavan.xpressconnect.android.JniBindings.GetJavaObjects;

import org.junit.Test;

public class IntentHandlerTest extends StartedAppBase
{
	@Test
	public void systemScreensAreFiredForAnEvent()
	{
		IntentHandler handler = GetJavaObjects.getIntentHandlerObject();

		// The URI string is passed through unchanged as the data, with the package-archive MIME
		// type so the system installer handles it.
		Intent install = fired(handler.installAppFromUri("file:///sdcard/xpc.apk"));
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file:///sdcard/xpc.apk", install.getDataString());

		assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, fired(handler.setNewDevicePassword()).getAction());
		// Unlocking and resetting the keystore use the credentials action strings, not a framework
		// constant.
		assertEquals("com.android.credentials.UNLOCK", fired(handler.setKeystorePassword()).getAction());
		assertEquals("com.android.credentials.RESET", fired(handler.clearKeystore()).getAction());
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, fired(handler.enableLocationService()).getAction());
	}

	@Test
	public void certificatesAreHandedToTheKeyChainInstaller()
	{
		IntentHandler handler = GetJavaObjects.getIntentHandlerObject();

		// The certificate text goes in as bytes under the CERT extra, and the display name goes
		// under "name".
		Intent ca = fired(handler.installCaCertificate("-----BEGIN CERTIFICATE-----", "Corp CA"));
		assertEquals(KeyChain.createInstallIntent().getComponent(), ca.getComponent());
		assertArrayEquals("-----BEGIN CERTIFICATE-----".getBytes(), ca.getByteArrayExtra("CERT"));
		assertEquals("Corp CA", ca.getStringExtra("name"));

		byte[] bundle = {0x30, (byte) 0x82, 0x01};
		// An empty name leaves the "name" extra out entirely, while the bundle bytes are still
		// passed under PKCS12.
		Intent pkcs12 = fired(handler.installPkcs12CertificateBundle(bundle, ""));
		assertArrayEquals(bundle, pkcs12.getByteArrayExtra("PKCS12"));
		assertFalse(pkcs12.hasExtra("name"));
	}

	@Test
	public void emptyInputFiresNothing()
	{
		IntentHandler handler = GetJavaObjects.getIntentHandlerObject();

		// Empty or null input gives -1 from the int-returning methods and false from
		// launchWebBrowser. The two null reads below show that neither kind starts anything.
		assertEquals(-1, handler.callIntentActionView(""));
		assertEquals(-1, handler.installAppFromUri(null));
		assertFalse(handler.launchWebBrowser(""));
		assertNull(shadowOf(app).getNextStartedActivityForResult());
		assertNull(shadowOf(app).getNextStartedActivity());

		// A non-empty URL opens the browser with the URL as its data.
		assertTrue(handler.launchWebBrowser("https://cfg.example/help"));
		assertEquals("https://cfg.example/help", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void logFileIsMailedWithItsOldPart() throws IOException
	{
		// emailLogFile reads the given path and also path + ".old", which is written next.
		File log = new File(app.getFilesDir(), "xpc.log");
		Files.write(log.toPath(), "current run\n".getBytes());
		Files.write(new File(log.getPath() + ".old").toPath(), "earlier run\n".getBytes());
		IntentHandler handler = GetJavaObjects.getIntentHandlerObject();

		assertTrue(handler.emailLogFile(log.getPath(), "help@cfg.example", "XpressConnect log"));
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"help@cfg.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("XpressConnect log", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body is the current text, then five more newlines, the "Previous Log File" header,
		// two newlines and the old text. That is why six newlines follow "current run".
		assertEquals("current run\n\n\n\n\n\n----------  Previous Log File ----------\n\nearlier run\n",
				mail.getStringExtra(Intent.EXTRA_TEXT));

		// An empty recipient or an unreadable log returns false and sends no mail.
		assertFalse(handler.emailLogFile(log.getPath(), "", "XpressConnect log"));
		assertFalse(handler.emailLogFile(log.getPath() + ".missing", "help@cfg.example", "XpressConnect log"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
