package net.telsavan.xpressconnect.android.SendReport;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * An IntentService that keeps the device awake from the alarm that starts it until its work is
 * done: OnAlarmReceiver takes the static lock, and onHandleIntent releases it.
 */
abstract public class WakefulIntentService extends IntentService
{
    private static final String LOCK_NAME = "net.telsavan.xpressconnect:WakefulIntentService";
    private static PowerManager.WakeLock mLockStatic = null;

    public static synchronized void acquireStaticLock( Context context )
    {
        if ( mLockStatic == null )
        {
            PowerManager mgr = (PowerManager) context.getSystemService( Context.POWER_SERVICE );
            mLockStatic = mgr.newWakeLock( PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME );
        }
        mLockStatic.acquire();
    }

    public WakefulIntentService( String name )
    {
        super( name );
    }

    @Override
    protected void onHandleIntent( Intent intent )
    {
        synchronized ( WakefulIntentService.class )
        {
            if ( ( mLockStatic != null ) && mLockStatic.isHeld() )
            {
                mLockStatic.release();
            }
        }
    }
}
