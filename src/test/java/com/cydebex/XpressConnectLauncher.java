package com.cydebex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app on Robolectric, the Android host here, as the launcher would:
 * mvn test -Dtest=XpressConnectLauncher [-Dxpc.url=URL]
 * With xpc.url, the URL then reaches the running app as a tapped link would.
 */
@RunWith(RobolectricTestRunner.class)
public class XpressConnectLauncher
{
	@Test
	public void launch()
	{
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<XpressConnect> app = Robolectric.buildActivity(XpressConnect.class, launch)
				.create().start().resume().visible();

		String url = System.getProperty("xpc.url");
		if (url != null && !url.isEmpty())
		{
			app.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
