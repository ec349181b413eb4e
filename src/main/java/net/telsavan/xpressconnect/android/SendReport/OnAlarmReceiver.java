/*
 * Runs when the repeating report alarm fires: it takes the wake lock and starts
 * SimpleReportService with the report file path carried by the alarm intent.
 */
package net.telsavan.xpressconnect.android.SendReport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class OnAlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
	    String filePath;
	    Intent service;
	    
	    if(context == null)
	    {
	        Log.e("XPC Alarm Receiver", "Context was null in onReceive()!");
	        return;
	    }
	    
		// The static lock is taken before the service starts, so that the device can stay awake
		// until the service gets the intent.
		WakefulIntentService.acquireStaticLock(context);
		filePath = intent.getStringExtra("filePath");
		
		service = new Intent(context, SimpleReportService.class);
		// The path is forwarded even when it is null; the service then cancels the alarm.
		service.putExtra("filePath", filePath);
		
		context.startService(service);
	}
}
