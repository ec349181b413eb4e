/*
 * Starts the report upload cycle by scheduling a repeating alarm that broadcasts to
 * OnAlarmReceiver with the report file path, using the given activity as context.
 */
package net.telsavan.xpressconnect.android.SendReport;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import net.telsavan.sharedmodules.android.Logging.Logger;
import net.telsavan.xpressconnect.android.LibXpcWorkerActivity;

public class SendReport 
{
    private LibXpcWorkerActivity mActivity = null;
    
    public SendReport(LibXpcWorkerActivity activity)
    {
        mActivity = activity;
    }

    public void startSendAttempts(String filePath)
    {
        AlarmManager mgr;
        Intent intent;
        PendingIntent pendingIntent;

        Logger.log("Starting status reporting service...  (Path : " + filePath + ")");
        
        // Set up the pending intent, etc.
        mgr = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
        intent = new Intent(mActivity, OnAlarmReceiver.class);
        intent.putExtra("filePath", filePath);
        // Request code 0 and an intent for OnAlarmReceiver are what
        // SimpleReportService.cancelService rebuilds; PendingIntent matching ignores extras, so
        // the alarm can be cancelled without the path.
        pendingIntent = PendingIntent.getBroadcast(mActivity, 0, intent, 0);
        
        // Start the repeating alarm that triggers the report service.
        mgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
                AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingIntent);
    }
}
