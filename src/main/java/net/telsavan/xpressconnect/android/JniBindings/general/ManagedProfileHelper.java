package net.telsavan.xpressconnect.android.JniBindings.general;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.PersistableBundle;
import android.util.Log;

import net.telsavan.sharedmodules.android.Logging.Logger;
import net.telsavan.sharedmodules.android.Util.StringTools;
import net.telsavan.xpressconnect.android.LibXpcWorkerActivity;

/**
 * Wraps managed-profile provisioning and waits for its completion broadcast.
 * mManagedProfileComplete is only ever set, never cleared. After one broadcast, every later wait
 * on the same instance returns true at once.
 */
public class ManagedProfileHelper {

	// Declare local variables
	private final String TAG = "libxpcworker";

	// Declare our pointer to a LibXpcWorkerActivity
	private LibXpcWorkerActivity mActivity;

	// This value is used to indicate that we received a broadcast indicating a
	// complete intent for managed profiles
	private volatile boolean mManagedProfileComplete = false;

	/**
	 * Construct an instance of a ManagedProfileHelper
	 * @param callerActivity
	 */
	public ManagedProfileHelper(LibXpcWorkerActivity callerActivity) {
		// Save the activity reference
		mActivity = callerActivity;
	}

	/**
	 * This method is used to determine if the local device has support for the
	 * concept of an Android managed profile
	 * @return True of operating mode is supported; false if not supported.
	 */
	public boolean managedUsersSupported()
	{
		//  Return the supported status
		return mActivity.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_MANAGED_USERS);
	}
	
	
	/**
	 * This method is used to activate 'managed profile' mode within Android
	 * @param componentName
	 *            The component name for the application providing the device
	 *            admin interface.
	 * @return The value 0 if successful; negative if not successful.
	 */
	public int activateManagedProfileMode(ComponentName componentName, boolean skipEncryption,
			String configUrl,
			String enrollmentId, String authToken,
			String selectedProfile, String selectedInterface,
			String dpsk) {
		//  Define our return variable
		//  -1:  Failed to fire our Intent, or a configuration issue
		int result = -1;

		// See if the component name provided is null...
		if (componentName == null)
			Logger.log_error("No component name provided to " + 
							 "activateManagedProfileMode()!");

		// Otherwise, we have parameters...
		else {
			// Create an instance of an Intent to start
			Intent myIntent = new Intent(
					DevicePolicyManager.ACTION_PROVISION_MANAGED_PROFILE);

			// See if the Intent is null...
			if (myIntent == null)
				Logger.log_error(
						"Unable to allocate a new 'activate managed " + 
						"profile mode' Intent!  Out of memory!");
			else {
				//  Create a bundle to hold our various data parts
				PersistableBundle bundle = new PersistableBundle();
					
				//  If the config URL was NOT empty...
				if (StringTools.stringIsNotEmpty(configUrl))
					bundle.putString("configUrl", configUrl);
				
				//  If the enrollment ID was NOT empty...
				if (StringTools.stringIsNotEmpty(enrollmentId))
					bundle.putString("enrollmentId", enrollmentId);
			
				//  If the authentication token was NOT empty...
				if (StringTools.stringIsNotEmpty(authToken))
					bundle.putString("authToken", authToken);
				
				//  If the profile name was NOT empty...
				if (StringTools.stringIsNotEmpty(selectedProfile))
					bundle.putString("selectedProfile", selectedProfile);
				
				//  If the interface was NOT empty...
				if (StringTools.stringIsNotEmpty(selectedInterface))
					bundle.putString("selectedInterface", selectedInterface);
				
				//  If the DPSK was NOT empty...
				if (StringTools.stringIsNotEmpty(dpsk))
					bundle.putString("dpsk", dpsk);
					
				//  Now start configuring the Intent
				myIntent.putExtra(
						DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE,
						bundle);
				// This admin component will own the new profile; null was rejected above. The
				// bundle above is handed to that admin. Only non-empty values were put in it, so a
				// missing key means "not supplied", not "empty".
				myIntent.putExtra(
						DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME,
						componentName);
				// This passes the caller's choice on whether provisioning may skip device
				// encryption.
				myIntent.putExtra(
						DevicePolicyManager.EXTRA_PROVISIONING_SKIP_ENCRYPTION,
						skipEncryption);

				// Fire the Intent off and save the result
				result = FireIntent.getInstance().fireIntent(mActivity, myIntent);
			}
		}
		
		//  Return the result
		return result;
	}
	
	
	/**
	 * This method will listen for the 'provision' broadcast to be received.
	 * This will be used to know when the managed profile creation intent
	 * is complete.
	 * 
	 * @return True if the broadcast was received within the wait period
	 */
	public boolean waitForManagedProfileBroadcast() {

		//  Register the broadcast receiver for the managed profile
		//  intent complete broadcast
		mActivity.registerReceiver(mMessageReceiver, new IntentFilter(
				"android.app.action.MANAGED_PROFILE_PROVISIONED"));

		//  Allocate a counter
		int count = 0;
		
		//  We now impose a wait loop waiting for the intent to be complete.  We
		//  assume that something is wrong if we have to wait for more than 60 seconds.
		while ((mManagedProfileComplete == false) && (count < 60)) {
			// There are at most 60 passes of about 1000 ms, so the wait is roughly 60 seconds. The
			// receiver was registered without a Handler, so onReceive runs on the main thread.
			// Call this from another thread, or the flag cannot change until the loop ends.
			try {
				Thread.sleep(1000);

			} catch (Exception e) {
				// Since we swallowed an exception file a debugging note
				Log.e(TAG, "Failed to sleep!");
			}
			
			// count still goes up when sleep throws, so an interrupt shortens the total wait.
			count += 1;
		}
		mActivity.unregisterReceiver(mMessageReceiver);
		
		// False here means the 60-second limit ran out before the broadcast arrived.
		Logger.log_debug("Managed profile intent complete : "
				+ mManagedProfileComplete);

		//  Return the completion status...
		return mManagedProfileComplete;
	}

	
    
	/**
	 * Broadcast receiver that flags the managed profile provisioning as
	 * complete.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		// This runs on the main thread. The flag it sets is polled by
		// waitForManagedProfileBroadcast on the caller's thread.
		@Override
		public void onReceive(Context context, Intent intent) 
		{

			// Log the Intent
			Log.i(TAG, "Got intent (inner) : " + intent.getAction());

			// We have finished the intent
			mManagedProfileComplete = true;
		}
	};
}
