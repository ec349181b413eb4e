package net.telsavan.xpressconnect.android.JniBindings.ApiCompatibility;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import net.telsavan.sharedmodules.android.Logging.Logger;
import net.telsavan.xpressconnect.android.JniBindings.GetJavaObjects;
import net.telsavan.xpressconnect.android.JniBindings.general.EventManager;
import net.telsavan.xpressconnect.android.LibXpcWorkerActivity;
import net.telsavan.xpressconnect.android.Util.AndroidApiLevels;

/**
 --------------------------------------------------------
 Android Api Compatibility Interface
 --------------------------------------------------------

 This interface provides methods for features and
 permissions, etc that may not be available in previous
 versions of the Android API.

 It provides a standard interface for requesting
 permissions and checking for functionality in a way
 that is (hopefully) compatible with previous versions
 of the Android OS.
 */


public class ApiSupported {
	/**
	 * The activity used by ApiSupported.
	 */
	protected LibXpcWorkerActivity mActivity;

    /**
     * The name of the preferences file for the application.
     */
	private String PREFS_FILE_NAME = "appPrefs";
	/**
	 * 
	 --------------------------------------------------------
	 ApiSupported Constructor
	 --------------------------------------------------------
	 *
	 * Constructs the ApiSupported class and takes in the
	 * current AppActivity.
	 *
	 * @param activity
	 *    The current AppActivity.
	 *
	 */
	public ApiSupported(LibXpcWorkerActivity activity) {
		mActivity = activity;
	}
	
	/**
	 --------------------------------------------------------
	 haveFullScreenIntentPermission
	 --------------------------------------------------------
	 *
	 * whether the user has allowed us permission to do this.   
	 * 
	 * @return
	 *    always false.
	 *
	 */
	public boolean haveFullScreenIntentPermission() {
		return false;
	}

	/**
	 --------------------------------------------------------
	 shouldShowFullScreenIntentPermissionRequestDialog
	 --------------------------------------------------------
	 *
	 * whether we should show information about why this
	 * permission is needed or not.
	 * 
	 * @return
	 *    always false.
	 *
	 */
	public boolean shouldShowFullScreenIntentPermissionRequestDialog() {
		return false;
	}

	/**
	 --------------------------------------------------------
	 requestShowFullScreenIntentPermission
	 --------------------------------------------------------
	 *
	 * Functionality to get full screen intent permission.  
	 * 
	 * @return
	 *    always -1, no request is made.
	 *
	 */
	public int requestShowFullScreenIntentPermission() {
        // -1 matches the failure value of the other request methods, so callers get no pending
        // event to wait on.
        return -1;
     }

     /**
      --------------------------------------------------------
      haveWirelessScanPermission
      --------------------------------------------------------
      *
      * Checks to see if we have permission to receive the
      * wireless scan results from the Android OS.   This is
      * only checked on Android 6.0 and above; older versions
      * are assumed to have the permission.
      * 
      * @return
      *    true if we are permitted to use this feature, or  
      *    false otherwise. 
      *
      */
	public boolean haveWirelessScanPermission() {
    	// Starts true so that versions below Android 6.0, where permissions are granted at install
    	// time, report the permission as held.
    	boolean ret = true;

    	if ( android.os.Build.VERSION.SDK_INT < AndroidApiLevels.ANDROID_6_0) {
    		Logger.log_debug("Running a version of Android lower than 6.0.. Assuming we have wireless scan permissions...");
    	} else if ( PackageManager.PERMISSION_DENIED != ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
    		Logger.log_debug("User *HAS* granted us permission to read the scan data.");
    		ret = true;
    	} else {
    		Logger.log_debug("User has not granted us permission to read the scan data.");
    		ret = false;
    	}

		return ret;
	}

	/**
	 --------------------------------------------------------
	 shouldShowWirelessScanPermissionRequestDialog
	 --------------------------------------------------------
	 *
	 * whether we should show information about why it is
	 * needed.   This is only really status that can be come
	 * back from Android 6.0 and above!
	 * 
	 * @return
	 *    true if requested, or false otherwise. 
	 *
	 */
	public boolean shouldShowWirelessScanPermissionRequestDialog() {
    	boolean ret = true;
		    	
    	// shouldShowRequestPermissionRationale returns false both before the first request and
    	// after the user chose not to be asked again; the stored flag tells these cases apart so
    	// the first request is still allowed.
    	if ( true == isFirstTimeAskingPermission(Manifest.permission.ACCESS_COARSE_LOCATION) ) {
    		Logger.log_debug("Have not previously asked about a permission.   Allowing the showing of the request dialog...");
    		ret = true;
    	} else if ( ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
    		Logger.log_debug("We are allowed to show the permission request rationale for wireless scanning.");
    		ret = true;
    	} else {
    		Logger.log_debug("We are *NOT* allowed to show the permission request rationale for wireless scanning.");
    		ret = false;
    	}
		
    	return ret;
	}

	/**
	 --------------------------------------------------------
	 haveExternalWritePermission
	 --------------------------------------------------------
	 *
	 * Whether we are permitted to view and write to the SD
	 * card.
	 * 
	 * @return
	 *    true if we are permitted, or false otherwise. 
	 *
	 */
	public boolean haveExternalWritePermission() {
		boolean ret = false;
		
		// Any result other than PERMISSION_DENIED counts as granted.
		if ( PackageManager.PERMISSION_DENIED != ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			Logger.log_debug("We do have permission to write to external storage.");
			ret = true;
		} else {
			Logger.log_debug("We DO NOT have permission to write the external storage.");
			ret = false;
		}

		return ret;
	}

	/**
	 --------------------------------------------------------
	 shouldShowWritePermissionRequestDialog
	 --------------------------------------------------------
	 *
	 * whether we should show information about why we need
	 * this.  Basically writing to possible /sdcard locations.
	 * 
	 * @return
	 *    true if we are allowed to show the dialog, or false
	 *    otherwise. 
	 *
	 */
	public boolean shouldShowWritePermissionRequestDialog() {
		boolean ret = false;
		
		// No first-time flag is consulted here, so this is false before the permission has ever
		// been requested.
		if ( ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
    		Logger.log_debug("We are allowed to show the permission request rationale for writing external storage.");
    		ret = true;
    	} else {
    		Logger.log_debug("We are *NOT* allowed to show the permission request rationale for writing external storage.");
    		ret = false;
    	}
		
		return ret;
	}

	/**
	 --------------------------------------------------------
	 requestExternalWritePermission
	 --------------------------------------------------------
	 *
	 * Requests the permission to write to external storage.
	 * 
	 * @return
	 *    The ID associated with the event, or -1 if it didn't
	 *    work (IE: Event manager wouldn't make the instance.)
	 *
	 */
	public int requestExternalWritePermission() {
		// Example: event ID 7 gives request code 10007 on the UI thread, while this method returns
		// 7 to its caller.
		int ret = -1;
    	
    	EventManager eventMgr = GetJavaObjects.getEventManager();
    	ret = eventMgr.createNewEvent();  
    	
    	// Any negative ID from createNewEvent becomes -1, and no permission dialog is requested.
    	if ( ret < 0 ) {
    		Logger.log_error("Unable to acquire a pending result event while attempting to request external write permission!");
    		ret = -1;
    	} else {
    		Logger.log_debug("Got a pending result event ID of : " + ret);
    		// Copied into a final local so the anonymous Runnable can capture it.
    		final int eventId = ret;
    		// Posted to the UI thread, so this method returns before the dialog is shown; the
    		// user's answer is not known when it returns.
    		mActivity.runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				// The request code is the pending event ID offset by 10000.
    				ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, eventId + 10000);
    			}
    		});
    	}
    	return ret;
	}

	/**
	 --------------------------------------------------------
	 requestWirelessScanResultPermission
	 --------------------------------------------------------
	 *
	 * Used to request the permission to get wireless scan
	 * results.
	 * 
	 * @return
	 *    The pending event ID associated with the request, or
	 *    -1 on failure.
	 *
	 */
	public int requestWirelessScanResultPermission() {
		int ret = -1;
    	
    	EventManager eventMgr = GetJavaObjects.getEventManager();  
    	ret = eventMgr.createNewEvent();
    	
    	// On failure the first-time flag is left untouched, so the next attempt still counts as
    	// the first.
    	if ( ret < 0 ) {
    		Logger.log_error("Unable to acquire a pending result event while attempting to request wireless scan result permission!");
    		ret = -1;
    	} else {
    		Logger.log_debug("Got a pending result event ID of : " + ret);
    		
    		//Used to determine if we can shouldShowRequestPermissionRationale() to display a dialog requesting the permission
    		firstTimeAskingPermission(Manifest.permission.ACCESS_COARSE_LOCATION, false);
    		
    		final int eventId = ret;
    		
    		mActivity.runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				// The request code is the pending event ID offset by 10000.
    				ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, eventId + 10000);
    			}
    		});
    	}
    	return ret;
	}

	/**
	 --------------------------------------------------------
	 firstTimeAskingPermission
	 --------------------------------------------------------
	 *
	 * keeps track of is the first time ask permissions.
	 * This is needed because the ShouldShowRequestPermissionDialog
	 * 
	 * @returns: Nothing
	 *
	 */
    public void firstTimeAskingPermission(String permission, boolean isFirstTime){
      // Stores one boolean per permission name in the private appPrefs file; apply() writes to
      // disk in the background, but later reads in this process see the new value at once.
      SharedPreferences sharedPreference = mActivity.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
      sharedPreference.edit().putBoolean(permission, isFirstTime).apply();
    }

    /**
	 --------------------------------------------------------
	 isFirstTimeAskingPermission
	 --------------------------------------------------------
	 *
	 * Checks to see if it is the first time asking permissions. 
	 * This returns true until the permission has been
	 * requested once, and false afterwards.
	 *
	 * @returns: True if it is the first time asking for permission
	 *           of a certain permission type. Else false.
	 *
	 */
    public boolean isFirstTimeAskingPermission(String permission){
      // A permission never recorded defaults to true, so it counts as first-time until
      // requestWirelessScanResultPermission stores false.
      return mActivity.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).getBoolean(permission, true);
    }
}
