/*
 * Handles device-admin broadcasts for the app's managed work profile, acting mainly when
 * provisioning completes. onProfileProvisioningComplete copies setup values from the admin-extras
 * bundle into public fields and names and enables the profile. It then builds a launch URL from
 * the configuration URL plus enrollmentGuid, authorizationToken and dpsk parameters.
 * createLaunchIntent reads those fields, so it must run after they are set. Below
 * AndroidApiLevels.ANDROID_10_0 the launch intent is started directly once it resolves; otherwise
 * a high-importance notification carrying it as a full-screen intent is posted. Logging goes to a
 * file opened when provisioning starts and closed before each return.
 */
package net.telsavan.xpressconnect.android.DeviceManagement;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PersistableBundle;
import android.widget.Toast;

import net.telsavan.sharedmodules.android.Util.StringTools;
import net.telsavan.xpressconnect.R;
import net.telsavan.xpressconnect.android.Util.AndroidApiLevels;
import net.telsavan.xpressconnect.android.Util.PrivateLogger;

public class DeviceAdminReceiverChild extends DeviceAdminReceiver
{
    private final String TAG = "libxpcworker";
    /**
     * Shared by the channel and the Notification.Builder; the ids must match for the notification
     * to post on Android 8 and later.
     */
    private final String CHANNEL_ID = "libxpcworker-channel";
    private final int NOTIFICATION_ID = 20000;

    /**
     * Public fields set from the provisioning extras in onProfileProvisioningComplete;
     * createLaunchIntent later reads mReconstructedUrl, mSelectedProfile and mSelectedInterface
     * from them.
     */
    public String mConfigUrl;
    public String mEnrollmentId;
    public String mAuthToken;
    public String mReconstructedUrl;
    public String mSelectedProfile;
    public String mSelectedInterface;
    public String mDpsk;

    // Notification Manager to place notifications into the Status Bar
    private NotificationManager mManager;

    /**
     * The steps run in a fixed order: open the log, read the extras, name and enable the profile,
     * validate and build the URL, then launch or notify; each early return closes the log first.
     */
    @Override
    public void onProfileProvisioningComplete( Context context, Intent intent )
    {
        String intentAction = intent.getAction();
        PrivateLogger.getInstance().openLogFile( context, "profileprovision.log");
        logInfo( "-------------------> onProfileProvisioningComplete  PID : " + android.os.Process.myPid() );
        logInfo( "   Intent data : " + intent.toString() );

        // A key missing from the bundle yields null from getString, which the empty checks below
        // treat like an empty string.
        PersistableBundle bundle = intent.getParcelableExtra( DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE );
        mConfigUrl = bundle.getString("configUrl");
        mEnrollmentId = bundle.getString("enrollmentId");
        mAuthToken = bundle.getString("authToken");
        mSelectedProfile = bundle.getString("selectedProfile");
        mSelectedInterface = bundle.getString("selectedInterface");
        mDpsk = bundle.getString("dpsk");

        logInfo( "configUrl : "  +  mConfigUrl);
        logInfo( "enrollmentGuid : " +  mEnrollmentId);
        // Secrets are not written to the log, only whether they were provided.
        logInfo( "authorizationToken : " +  ( StringTools.stringIsEmpty( mAuthToken ) ? "<empty>" : "<hidden>" ) );
        logInfo( "selectedProfile : " +  mSelectedProfile);
        logInfo( "selectedInterface : " +  mSelectedInterface);
        logInfo( "dpsk : " +  ( StringTools.stringIsEmpty( mDpsk ) ? "<empty>" : "<hidden>" ) );

        // Assign the name that will show up for our managed profile.
        DevicePolicyManager dpm = context.getSystemService(DevicePolicyManager.class);
        // getComponentName identifies this receiver as the admin that owns the profile; the
        // profile is named and enabled even if the launch below is later abandoned.
        dpm.setProfileName(getComponentName(context), "Organization Profile");

        // Enable the organizational profile
        dpm.setProfileEnabled(getComponentName(context));

        // Without a configuration URL there is nothing to launch, so provisioning stops here with
        // the profile already enabled.
        if ( StringTools.stringIsEmpty( mConfigUrl ) )
        {
            logError( "No configuration URL was provided to the managed profile!  Cannot launch the app!" );
            PrivateLogger.getInstance().closeLogFile();
            return;
        }

        mReconstructedUrl = reconstructStartupUrl( mConfigUrl, mEnrollmentId, mAuthToken, mDpsk );
        // stringIsEmpty also covers null, so any failed reconstruction stops the launch here.
        if ( StringTools.stringIsEmpty( mReconstructedUrl ) )
        {
            logError( "Unable to reconstruct the URL needed to start the app in the managed profile." );
            PrivateLogger.getInstance().closeLogFile();
            return;
        }

        // Below this level the activity is started straight from the receiver; at and above it the
        // user is offered a notification to tap instead.
        if ( Build.VERSION.SDK_INT < AndroidApiLevels.ANDROID_10_0 )
        {
            logInfo("Launching the work profile version of the app...");
            launchAppInWorkProfile(context);
        }
        else
        {
            logInfo("Showing notification to launch the work profile version of the app...");
            showFullScreenNotificationToLaunch(context);
        }
        PrivateLogger.getInstance().closeLogFile();
    }

    /**
     * Fetches the NotificationManager on first use and caches it in mManager, so both calls in
     * showFullScreenNotificationToLaunch use one instance.
     */
    private NotificationManager getNotificationManager( Context ctx )
    {
        if ( mManager == null )
        {
            mManager = (NotificationManager) ctx.getSystemService( Context.NOTIFICATION_SERVICE );
        }
        return mManager;
    }

    private void showFullScreenNotificationToLaunch( Context ctx )
    {
        // Pass this as a full screen intent, or an intent sent from a notification.
        Intent                   fullScreenIntent;

        // Utility used to create a pending intent to start the new activity (via the intent)
        PendingIntent            fullScreenPendingIntent;
        Notification.Builder notificationBuilder;

        fullScreenIntent = createLaunchIntent( ctx );
        // With FLAG_UPDATE_CURRENT, a matching existing PendingIntent keeps its identity but takes
        // this intent's extras, so the selected profile and interface stay current.
        fullScreenPendingIntent = PendingIntent.getActivity( ctx, 0, fullScreenIntent,
            PendingIntent.FLAG_UPDATE_CURRENT );

        int    importance;
        importance = NotificationManager.IMPORTANCE_HIGH;
        // Creating a channel whose id already exists does not duplicate it, so doing this on every
        // provisioning is harmless; the channel must exist before notify below.
        NotificationChannel chan = new NotificationChannel( CHANNEL_ID, "Primary Channel", importance);
        getNotificationManager( ctx ).createNotificationChannel(chan);


        notificationBuilder = new Notification.Builder( ctx, CHANNEL_ID );
        // Auto-cancel removes the notification once tapped; the full-screen intent with high
        // priority lets the system open the launch activity or show a heads-up alert.
        notificationBuilder.setContentTitle( "Device Configuration" )
                .setContentText( "Tap here to continue your network configuration." )
                .setPriority( Notification.PRIORITY_HIGH )
                .setCategory( Notification.CATEGORY_PROGRESS )
                .setSmallIcon( R.drawable.notificationicon )
                .setAutoCancel( true )
                .setFullScreenIntent( fullScreenPendingIntent, true );
        getNotificationManager( ctx ).notify( NOTIFICATION_ID, notificationBuilder.build() );
    }

    /**
     * Builds an explicit MAIN intent for a fixed activity class in this package, with
     * mReconstructedUrl as data and the selected profile and interface added as extras only when
     * non-empty.
     */
    private Intent      createLaunchIntent( Context ctx )
    {
        Intent intent = new Intent( Intent.ACTION_MAIN );
        intent.setClassName(ctx.getPackageName(), "com.cydebex.XpressConnect");
        intent.setData(Uri.parse(mReconstructedUrl));
        if (StringTools.stringIsNotEmpty( mSelectedProfile )){
            intent.putExtra("selectedProfile", mSelectedProfile);
        }
        if (StringTools.stringIsNotEmpty( mSelectedInterface )){
            intent.putExtra("selectedInterface", mSelectedInterface);
        }
        // NEW_TASK is needed because the intent is started from a receiver or a notification, not
        // from an activity context.
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        return intent;
    }

    /**
     * Starts the activity only if something resolves the intent; on a first miss it blocks the
     * calling thread for five seconds and checks once more, logging an error and returning on a
     * second miss.
     */
    private void launchAppInWorkProfile( Context ctx )
    {
        Intent intent;

        intent = createLaunchIntent( ctx );
        if ( !canHandleIntent( ctx, intent ) )
        {
            logDebug( "No intent handler is currently available.  Waiting 5 seconds, and looking again..." );
            try
            {
                Thread.sleep( 5000 );
            }
            catch ( InterruptedException ie )
            {
                logError( "The 5 second sleep was interrupted.  Our launch check may be invalid!" );
            }
            if ( !canHandleIntent( ctx, intent ) )
            {
                logError( "Unable to launch the app using the managed profile!" );
                return;
            }
        }
        ctx.startActivity( intent );
        return;
    }

    /**
     * Returns true only when ctx and intent are both non-null and the PackageManager resolves the
     * intent to an activity; a null input is logged and gives false.
     */
    private boolean canHandleIntent( Context ctx, Intent intent )
    {
        boolean      returnValue = false;
        PackageManager      packMgr;

        if ( ctx == null )
        {
            logError( "No context available while checking if an intent can be handled!" );
            return returnValue;
        }

        if ( intent == null )
        {
            logError( "No intent available while checking if an intent can be handled!" );
            return returnValue;
        }

        packMgr = ctx.getPackageManager();
        if ( intent.resolveActivity( packMgr ) != null )
        {
            returnValue = true;
        }

        return returnValue;
    }

    /**
     * Appends network_config_android.xml to the path unless already present, then appends the
     * non-empty enrollmentGuid, authorizationToken and dpsk parameters in that order. Example:
     * "base/cfg" with enrollmentId "e1", an empty token and dpsk "k" becomes
     * "base/cfg/network_config_android.xml?enrollmentGuid=e1&dpsk=k".
     */
    private String reconstructStartupUrl( String configUrl, String enrollmentId, String authToken, String dpsk )
    {
        String      returnValue = "";

        if ( StringTools.stringIsEmpty( configUrl ) )
        {
            logError( "No configuration URL was available while attempting to reconstruct the launch URL!" );
            return returnValue;
        }

        returnValue = configUrl;
        // A URL already ending in the file name is kept as is; "base/" gains only the file name
        // and "base" gains a slash plus the name.
        if ( !returnValue.endsWith( "/network_config_android.xml" ) )
        {
            if ( returnValue.endsWith( "/" ) )
            {
                returnValue += "network_config_android.xml";
            }
            else
            {
                returnValue += "/network_config_android.xml";
            }
        }

        if ( !StringTools.stringIsEmpty( enrollmentId ) )
        {
            returnValue = appendUrlParam( returnValue, "enrollmentGuid=" + enrollmentId );
        }

        if ( !StringTools.stringIsEmpty( authToken ) )
        {
            returnValue = appendUrlParam( returnValue, "authorizationToken=" + authToken );
        }

        if ( !StringTools.stringIsEmpty( dpsk ) )
        {
            returnValue = appendUrlParam( returnValue, "dpsk=" + dpsk );
        }

        return returnValue;
    }

    /**
     * Opens the query with '?' when the URL has no '?' yet and joins later parameters with '&'; an
     * empty or null currentUrl gives null.
     */
    private String appendUrlParam( String currentUrl, String newparam )
    {
        String   returnValue;

        if ( StringTools.stringIsEmpty(currentUrl ) )
        {
            return null;
        }

        returnValue = currentUrl;
        if ( returnValue.indexOf('?') >= 0 )
        {
            // The first URL parameter has already been used!
            returnValue += "&";
        }
        else
        {
            returnValue += "?";
        }
        returnValue += newparam;

        return returnValue;
    }

    @Override
    public void onDisabled( Context context, Intent intent )
    {
        super.onDisabled( context, intent );
    }

    /**
     * The returned text is shown to the user as a warning when deactivation of this admin is
     * requested.
     */
    @Override
    public CharSequence onDisableRequested( Context context, Intent intent )
    {
        return "Disabling this application may prevent you from accessing some of your wifi networks.";
    }

    @Override
    public void onEnabled( Context context, Intent intent )
    {
        super.onEnabled( context, intent );
    }

    @Override
    public void onPasswordChanged( Context context, Intent intent )
    {
        super.onPasswordChanged( context, intent );
    }

    @Override
    public void onPasswordFailed( Context context, Intent intent )
    {
        super.onPasswordFailed( context, intent );
    }

    @Override
    public void onPasswordSucceeded( Context context, Intent intent )
    {
        super.onPasswordSucceeded( context, intent );
    }

    void showToast( Context context, CharSequence msg )
    {
        Toast.makeText( context, msg, Toast.LENGTH_LONG ).show();
    }

    @Override
    public void onPasswordExpiring( Context context, Intent intent )
    {
        super.onPasswordExpiring( context, intent );
    }

    /**
     * Return the component of the receiver that handles device admin updates.
     */
    public static ComponentName getComponentName( Context context )
    {
        return new ComponentName( context.getApplicationContext(), DeviceAdminReceiverChild.class );
    }

    /**
     * These wrappers send all receiver logging to the PrivateLogger singleton, whose log file is
     * opened and closed in onProfileProvisioningComplete.
     */
    private void logInfo( String logline )
    {
        PrivateLogger.getInstance().log( logline );
    }

    private void logDebug( String logline )
    {
        PrivateLogger.getInstance().logDebug( logline );
    }

    private void logError( String logline )
    {
        PrivateLogger.getInstance().logError( logline );
    }

    private void logWarning( String logline )
    {
        PrivateLogger.getInstance().logWarning( logline );
    }
}
