/*
 * Checks what GetJavaObjects hands out for the started activity: its uid, the same Wi-Fi service
 * object the activity returns, and a ComponentName for DeviceAdminReceiverChild. Six getters must
 * return the same instance on every call. The helpers must be bound to that activity, most through
 * an mActivity field and the checks object through mContext.
 */
package net.telsavan.xpressconnect.android.JniBindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.ComponentName;
import android.content.Context;

import com.cydebex.StartedAppBase;

import net.telsavan.xpressconnect.android.DeviceManagement.DeviceAdminReceiverChild;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class GetJavaObjectsTest extends StartedAppBase
{
	@Test
	public void handsTheCoreObjectsBoundToTheActivity()
	{
		assertEquals(app.getApplicationInfo().uid, GetJavaObjects.getAppUserId());
		assertSame(app.getSystemService(Context.WIFI_SERVICE), GetJavaObjects.getWifiManagerObject());
		assertEquals(new ComponentName(app, DeviceAdminReceiverChild.class), GetJavaObjects.getComponentNameObject());

		// Each getter is read twice, and the two arrays are compared by reference, so a getter
		// that built a new object per call would fail here.
		Object[] cached = {GetJavaObjects.getXpcWirelessObject(), GetJavaObjects.getApiSupportedObject(),
				GetJavaObjects.getXpcChecksObject(), GetJavaObjects.getIntentHandlerObject(),
				GetJavaObjects.getSendReportObject(), GetJavaObjects.getEventManager()};
		Object[] again = {GetJavaObjects.getXpcWirelessObject(), GetJavaObjects.getApiSupportedObject(),
				GetJavaObjects.getXpcChecksObject(), GetJavaObjects.getIntentHandlerObject(),
				GetJavaObjects.getSendReportObject(), GetJavaObjects.getEventManager()};
		for (int i = 0; i < cached.length; i++)
			assertSame(cached[i], again[i]);

		// Index 2, the checks object, is left out because it keeps the activity in mContext rather
		// than mActivity; it is checked on its own below.
		Object[] bound = {cached[0], cached[1], cached[3], cached[4], cached[5],
				GetJavaObjects.getFilePathsObject(), GetJavaObjects.getCertificateHelperObject(),
				GetJavaObjects.getManagedProfileHelperObject(), GetJavaObjects.getFileHandlerObject()};
		for (Object helper : bound)
			assertSame(app, ReflectionHelpers.getField(helper, "mActivity"));
		assertSame(app, ReflectionHelpers.getField(cached[2], "mContext"));
	}
}
