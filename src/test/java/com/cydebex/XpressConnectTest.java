package com.cydebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

		Logger.log_warning("core reached");
		assertTrue(printed().contains("[core WARNING] core reached"));
	}
}
