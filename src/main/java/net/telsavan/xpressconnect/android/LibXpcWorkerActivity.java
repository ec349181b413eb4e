/*
 * Qt-hosted activity that carries Android callbacks into native code. onCreate registers the
 * activity and its WifiManager through GetJavaObjects before the Qt parent starts, and onNewIntent
 * forwards a new session's URI to native code as a start-over signal. The result callbacks
 * subtract 10000 from the request code to get an EventManager index, store result values in that
 * event's map, send it, then delete it; a FileWrite result first completes a pending copy through
 * CopyToContentHandler. A failure while storing or sending hands the callback to the parent
 * activity instead.
 */
package net.telsavan.xpressconnect.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import net.telsavan.sharedmodules.android.Logging.Logger;
import net.telsavan.xpressconnect.android.AndroidToNativeEvents.AndroidToNativeEvents;
import net.telsavan.xpressconnect.android.JniBindings.GetJavaObjects;
import net.telsavan.xpressconnect.android.JniBindings.general.CopyToContentHandler;
import net.telsavan.xpressconnect.android.JniBindings.general.EventManager;
import net.telsavan.xpressconnect.android.JniBindings.general.WifiSuggestionHelper;

import org.qtproject.qt5.android.bindings.QtActivity;

public class LibXpcWorkerActivity extends QtActivity
{
    private WifiManager mWifiManager;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        System.out.println( "In onCreate() in LibXpcWorkerActivity." );
        mWifiManager = (WifiManager) getSystemService( Context.WIFI_SERVICE );
        // Registered before super.onCreate, so the objects are already set while the Qt parent's
        // startup runs.
        GetJavaObjects.setLiveData( this, mWifiManager );
        super.onCreate( savedInstanceState );
    }

    @Override
    protected void onDestroy()
    {
        // The Wi-Fi suggestion helpers hold this activity, so their registrations end with it.
        WifiSuggestionHelper.unregisterAll();
        super.onDestroy();
    }

    /**
     * An intent without a bcIntent extra starts a new session: its data URI goes to native code as
     * a start-over signal, or with no URI the app is just opened; intents with bcIntent are only
     * logged. Each path calls super.onNewIntent exactly once.
     */
    @Override
    public void onNewIntent( Intent i )
    {
        String extra = i.getStringExtra( "bcIntent" );
        // A null and an empty bcIntent both count as absent.
        if ( ( extra == null ) || ( extra.isEmpty() ) )
        {
            Logger.log_debug( "Got an intent that indicates a new session.. Restarting the app flow!" );
            Uri               newData       = i.getData();
            if ( newData == null )
            {
                Logger.log_debug( "No URI was provided.  Just opening the app." );
                super.onNewIntent( i );       // Call the parent implemenation explicitly.
                return;
            }
            Logger.log_debug( "Intent appears to contain URL data.  Will pass it down to the library..." );
            Logger.log_debug( "Intent data : " + newData );
            AndroidToNativeEvents nativeEvents = new AndroidToNativeEvents();
            if ( nativeEvents == null )
            {
                Logger.log_error( "Unable to send the 'start over signal' to the currently running app!" );
                super.onNewIntent( i );       // Call the parent implemenation explicitly.
                return;
            }
            // A false return is only logged; the intent still reaches the parent below.
            if ( !AndroidToNativeEvents.sendStartOverSignal( newData.toString() ) )
            {
                Logger.log_error( "Unable to send the 'start over signal' to the currently running app! (2)" );
            }
        }
        else
        {
            Logger.log_debug( "Got a bcIntent of : " + extra );
        }
        super.onNewIntent( i );           // Call the parent implemenation explicitly.
    }

    /**
     * Request codes below 10000 belong to the parent; others map to an event index by subtracting
     * 10000, so 10003 becomes event 3. The result code and any data URI are stored under
     * "resultCode" and "data", then the event is sent and deleted.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        int requestIdCode;

        Logger.log_debug( "onActivityResult - Request code : " + requestCode + "   Result code : " + resultCode );
        if ( requestCode < 10000 )
        {
            Logger.log_debug( "Request code is less than expected.  Allowing parent class to handle it." );
            super.onActivityResult( requestCode, resultCode, data );
            return;
        }
        requestIdCode = requestCode - 10000;

        EventManager eventManager = new EventManager( this );
        if ( eventManager == null )
        {
            Logger.log_error( "Unable to create a new EventManager object!  Discarding the activity result!" );
            super.onActivityResult( requestCode, resultCode, data );
            return;
        }
        // Stored as a decimal string, so RESULT_OK arrives as "-1".
        if ( !eventManager.setMapValue( requestIdCode, "resultCode", String.valueOf( resultCode ) ) )
        {
            Logger.log_error( "Unable to store the result code to our result event!" );
            super.onActivityResult( requestCode, resultCode, data );
            return;
        }

        if ( data != null )
        {
            Uri uriData = data.getData();
            if ( uriData != null )
            {
                if ( !eventManager.setMapValue( requestIdCode, "data", uriData.toString() ) )
                {
                    Logger.log_error( "Unable to store the result data to our result event!" );
                    super.onActivityResult( requestCode, resultCode, data );
                    return;
                }
            }
        }

        // For a FileWrite event the returned URI is the copy destination; if completing the copy
        // fails or no data came back, resultCode is overwritten with "0", the value of
        // RESULT_CANCELED, so native code sees a failure.
        if ( eventManager.getEventName( requestIdCode ).contentEquals( "FileWrite" ) )
        {
            if ( data != null )
            {
                CopyToContentHandler cth = CopyToContentHandler.getInstance();
                if ( !cth.completeFileCopy( this, data.getData() ) )
                {
                    Logger.log_error( "Failed to complete the file copy!  Changing the event result to a failure." );
                    if ( !eventManager.setMapValue( requestIdCode, "resultCode", "0" ) )
                    {
                        Logger.log_error( "Couldn't change the event result to a failure!  The user will now be confused." );
                    }
                }
            }
            else
            {
                    Logger.log_error( "The intent data was null while trying to use FileWrite!" );
                    if ( !eventManager.setMapValue( requestIdCode, "resultCode", "0" ) )
                    {
                        Logger.log_error( "Couldn't change the event result to a failure!  The user will now be confused." );
                    }
            }
        }

        // Deletion follows sending so the map is intact when sent; a failed delete only warns
        // because the event has already gone out.
        if ( !eventManager.sendEvent( requestIdCode ) )
        {
            Logger.log_error( "Unable to send the event for event index '" + requestCode + "'!" );
            super.onActivityResult( requestCode, resultCode, data );
            return;
        }
        Logger.log_debug( "Java code sent an event for request code '" + requestIdCode + "'!" );
        if ( !eventManager.deleteEvent( requestIdCode ) )
        {
            Logger.log_warning( "Unable to clear the event at index '" + requestIdCode + "'!  Will continue anyway.." );
        }
    }
    /**
     * The event index is requestCode minus 10000, as in onActivityResult; each grant result is
     * stored under its permission's name as a string, so PERMISSION_GRANTED becomes "0" and
     * PERMISSION_DENIED "-1".
     */
    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
    {
        int requestIdCode = requestCode - 10000;

        Logger.log_debug( "onRequestPermissionsResult - Request code : " + requestCode );
        for ( int nSubParm = 0; nSubParm < permissions.length; nSubParm++ )
        {
            Logger.log_debug( "     Permissions   : " + permissions[ nSubParm ] );
        }
        for ( int nSubParm = 0; nSubParm < grantResults.length; nSubParm++ )
        {
            Logger.log_debug( "     Grant Results : " + grantResults[ nSubParm ] );
        }

        EventManager eventManager = new EventManager( this );
        if ( eventManager != null )
        {
            for ( int nSubParm = 0; nSubParm < permissions.length; nSubParm++ )
            {
                // grantResults[n] is paired with permissions[n] by index.
                if ( !eventManager.setMapValue( requestIdCode, permissions[ nSubParm ], String.valueOf( grantResults[ nSubParm ] ) ) )
                {
                    Logger.log_error( "Unable to store the result code to our result event!" );
                    super.onRequestPermissionsResult( requestCode, permissions, grantResults );
                    return;
                }
            }

            if ( !eventManager.sendEvent( requestIdCode ) )
            {
                Logger.log_error( "Unable to send the event for event index '" + requestCode + "'!" );
                super.onRequestPermissionsResult( requestCode, permissions, grantResults );
                return;
            }
            Logger.log_debug( "Java code sent an event for request code '" + requestIdCode + "'!" );
            if ( !eventManager.deleteEvent( requestIdCode ) )
            {
                Logger.log_warning( "Unable to clear the event at index '" + requestIdCode + "'!  Will continue anyway.." );
            }
            // On success the parent handler is not called; it runs only when storing or sending
            // fails.
            return;
        }
        Logger.log_error( "Unable to create a new EventManager object!  Discarding the permission request result!" );
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );
    }
}
