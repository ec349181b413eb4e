package net.telsavan.xpressconnect.android.JniBindings.general;

import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.security.KeyChain;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import net.telsavan.sharedmodules.android.Logging.Logger;
import net.telsavan.sharedmodules.android.Util.StringTools;
import net.telsavan.xpressconnect.android.LibXpcWorkerActivity;
import net.telsavan.xpressconnect.android.Util.AndroidApiLevels;

/**
 * Builds and launches the Intents this worker needs. Methods that return int pass on the
 * FireIntent result, or -1 when input is missing. Methods that return boolean start the activity
 * themselves on the UI thread.
 */
public class IntentHandler
{
	//  Declare some local variables...
	private final String TAG = "libxpcworker";
	
	//  Declare our pointer to a LibXpcWorkerActivity
	private LibXpcWorkerActivity mActivity;
	
	/**
	 * Public constructor for an IntentHandler.  Feed in the LibXpcWorkerActivity so that we can use it for
	 * context.
	 * @param activity
	 */
	public IntentHandler(LibXpcWorkerActivity activity)
	{
		// Every Intent is fired or started through this activity, so it must not be null before
		// any method here is called.
		mActivity = activity;
	}

	/**
	 * Launch an intent to view the specified URL.
	 * @param url
	 * @return The value 0 if successful; negative if not successful.
	 */
	public int callIntentActionView(String url)
	{
		//  Declare our return variable
		int result = -1;
		
		//  See if the provided data string is empty...
		if (StringTools.stringIsEmpty(url))
			Logger.log_error("Cannot call an action view Intent!  " +
					"The provided data was empty!");
		
		//  Otherwise we're not empty...
		else
		{
			//  Create an Intent of the 'action_view' type
			Intent myIntent = new Intent(Intent.ACTION_VIEW);
			
			//  See if myIntent is null...
			if (myIntent == null)
				Logger.log_error("Unable to allocate a new action view Intent!  " +
						"Out of memory?");
			
			//  Otherwise, the Intent was created...
			else
			{
				//  Set the data path for the Intent...
				myIntent.setData(Uri.parse(url));

				//  Start the Intent and return the result
				result = FireIntent.getInstance().fireIntent(mActivity, myIntent);
			}
		}
		
		//  Return the result
		return result;
	}
	
	/**
	 * Launch an intent to install an APK from the provided URI
	 * @param dataUri
	 * @return The value 0 if successful; negative if not successful.
	 */
	public int installAppFromUri(String dataUri)
	{
		//  Declare our return variable
		int result = -1;
		
		//  See if the provided data string is empty...
		if (StringTools.stringIsEmpty(dataUri))
			Logger.log_error("Cannot call an install application Intent!  " +
					"The provided data was empty!");
		
		//  Otherwise we're not empty...
		else
		{
			//  Create an Intent of the 'action_view' type
			Intent myIntent = new Intent(Intent.ACTION_VIEW);
			
			//  See if myIntent is null...
			if (myIntent == null)
				Logger.log_error("Unable to allocate a new action view Intent!  " +
						"Out of memory?");
			
			//  Otherwise, the Intent was created...
			else
			{
				//  Set the data path for the Intent...
				myIntent.setDataAndType(Uri.parse(dataUri), 
						"application/vnd.android.package-archive");

				//  Start the Intent and return the result
				result = FireIntent.getInstance().fireIntent(mActivity, myIntent);
			}
		}
		
		//  Return the result
		return result;
	}
	
	/**
	 * Launch an intent to activate device admin mode.
	 * @param componentName
	 * @param description
	 * @return The value 0 if successful; negative if not successful.
	 */
	public int activateAdminMode(ComponentName componentName, String description)
	{
		//  Declare our return variable
		int result = -1;

		//  See if the component name provided is null...
		if (componentName == null)
			Logger.log_error("No component name provided to " +
					"activateAdminMode()!");

		//  See if the description is empty...
		else if (StringTools.stringIsEmpty(description))
			Logger.log_error("No explanation string provided " +
					"to activateAdminMode()!");
		
		//  Otherwise, we have parameters...
		else
		{
			//  Create an instance of an Intent to start
			Intent myIntent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			
			//  See if the Intent is null...
			if (myIntent == null)
				Logger.log_error("Unable to allocate a new 'activate admin " +
						"mode' Intent!  Out of memory?");
			else
			{
				//  Add the extra data to the Intent...
				myIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, 
						componentName);
				// This is the text shown to the user on the admin activation screen. An empty
				// description is rejected above, so the screen never shows a blank reason.
				myIntent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, 
						description);

				//  Fire the Intent off and save the result
				result = FireIntent.getInstance().fireIntent(mActivity, myIntent);
			}
		}
		
		//  Return the result
		return result;
	}

	
	/**
	 * Launch an intent that lets the user create a document of the given type.
	 * @param mime_type
	 * @param filename
	 * @return The status of the Intent
	 */
	public int createFile(String mime_type, String filename)
	{
		//  Create an Intent for our copy to content handler
		Intent myIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
		
		//  Configure the Intent
		myIntent.addCategory(Intent.CATEGORY_OPENABLE);
		// mime_type and filename go into the Intent exactly as given. Nothing is checked here, so
		// the result is whatever FireIntent returns.
		myIntent.setType(mime_type);
		// EXTRA_TITLE is only the suggested name. The user can change it in the document picker.
		myIntent.putExtra(Intent.EXTRA_TITLE, filename);

		//  Fire the Intent off and return the result...
		return FireIntent.getInstance().fireIntent(mActivity, myIntent);
	}

	
	/**
	 * This method starts copying a file to a content handler.
	 * @param source_file
	 * @param mime_type
	 * @param filename
	 */
	public int copyToContentHandler(String source_file, String mime_type, String filename)
	{
		//  Get an instance of our handler
		CopyToContentHandler contentHandler = 
				CopyToContentHandler.getInstance();
		
		//  Start the file copy and return the result...
		return contentHandler.startFileCopy(mActivity, source_file, mime_type, 
				filename);
	}
	
	
	/**
	 * This method launches the screen for setting a new device password.
	 * @return The status of the Intent; negative if there was a problem; 0 if success
	 */
	public int setNewDevicePassword()
	{
		//  Declare our return variable
		int result = -1;
		
		//  Create our new password intent
		Intent myIntent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
		
		//  See if the Intent was created...
		if (myIntent == null)
		{
			Logger.log_error("Unable to allocate a new password change " +
					"Intent!  Out of memory?");
		}
		
		//  Otherwise, start the Intent...
		else
			result = FireIntent.getInstance().fireIntent(mActivity, myIntent);
		
		//  Return the result of our processing...
		return result;
	}


	/**
	 * This method is used to install a certificate authority into the
	 * credential storage
	 * @param certificate
	 * @param displayName
	 * @return The status of the Intent; negative if there was a problem; 0 if success
	 */
	public int installCaCertificate(String certificate, String displayName)
	{
		//  Declare our return variable
		int result = -1;
		
		//  Create our keychain install intent
		Intent myIntent = KeyChain.createInstallIntent();
		
		//  If the Intent wasn't created...
		if (myIntent == null)
			Logger.log_error("Unable to create a keychain install intent!");
			
		//  Otherwise, the Intent was created...
		else
		{
			//  Add the certificate to the Intent
			myIntent.putExtra("CERT", certificate.getBytes());
			
			//  If the display name is not empty...
			if (StringTools.stringIsNotEmpty(displayName))
				myIntent.putExtra("name", displayName);
			
			//  Fire the Intent and save the result...
			result = FireIntent.getInstance().fireIntent(mActivity, myIntent);
		}
		
		//  Return the result of our processing...
		return result;
	}
	
	
	/**
	 * This method is used to install a PKCS#12 certificate bundle into the
	 * KeyStore.
	 * @param certificateBundle
	 * @param displayName
	 * @return The status of the Intent; negative if there was a problem
	 */
	public int installPkcs12CertificateBundle(byte[] certificateBundle, String displayName)
	{
		//  Declare our return variable
		int result = -1;
		
		//  Create our keychain install intent
		Intent myIntent = KeyChain.createInstallIntent();
		
		//  If the Intent wasn't created...
		if (myIntent == null)
			Logger.log_error("Unable to create a PKCS#12 keychain install intent!");
			
		//  Otherwise, the Intent was created...
		else
		{
			//  Add the certificate to the Intent
			myIntent.putExtra("PKCS12", certificateBundle);
			
			//  If the display name is not empty...
			if (StringTools.stringIsNotEmpty(displayName))
				myIntent.putExtra("name", displayName);
			
			//  Fire the Intent and save the result...
			result = FireIntent.getInstance().fireIntent(mActivity, myIntent);
		}
		
		//  Return the result of our processing...
		return result;
	}
	

	/**
	 * This method is used to launch the Android web browser to a specified URL
	 * @param url
	 */
	public boolean launchWebBrowser(String url)
	{
		// True means only that the URL was not empty and the launch was queued. Whether a browser
		// exists is found out later, on the UI thread.
		boolean result = true;
		
		// We need to attempt to start an ACTION_VIEW Intent to the requested URL
		final Intent browserIntent = new Intent(Intent.ACTION_VIEW);

		//  If the URL is bogus...
		if (StringTools.stringIsEmpty(url))
		{
			Logger.log_error("The URL provided to open a web browser to was empty!");
			// This is the only path that returns false.
			result = false;
		}

		//  Otherwise, we can start the Intent...
		else
		{
			//  Create a new URI object for the URL
			Uri u = Uri.parse(url);

			//  Set the data for the Intent
			browserIntent.setData(u);

			//  Start the Intent on the UI thread
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					// This runs after launchWebBrowser has returned, so nothing here can change
					// its result.
					try {
						// startActivity throws ActivityNotFoundException when no installed app
						// handles the URL. That failure is logged and goes no further.
						mActivity.startActivity(browserIntent);
					} catch (ActivityNotFoundException e) {
						Logger.log_error("Attempting to start the Intent resulted " +
								"in an ActivityNotFoundException!");
						Logger.log_error(e.getMessage());
					}
				}
			});
		}
		
		return result;
	}


	/**
	 * This method is used to e-mail the log file (and its .old companion, if
	 * present) to the specified e-mail recipient.
	 * 
	 * @param logFilePath
	 * @param toAddress
	 * @param subject
	 */
	public boolean emailLogFile(String logFilePath, String toAddress, String subject)
	{
		//  Declare our return variable
		boolean success = false;
		
		//  Allocate a stringbuilder to hold our data parts
		StringBuilder allLogs = new StringBuilder();
		
		//  If we couldn't allocate the stringbuilder...
		if (allLogs == null)
			Logger.log_error("Unable to allocate memory to send our " +
					"log data!");
		
		//  Otherwise, lets read the log file...
		else
		{
			// The current log must be readable, or no e-mail is sent. The .old file is optional.
			Logger.log_debug("Attempting to read the log data...");
			
			//  Read the log file into memory
			String logData = readFile(logFilePath);
			
			//  If we couldn't read the log file...
			if (logData == null)
				Logger.log_error("Unable to e-mail the log data!  The log data file " +
						"couldn't be read!");
			
			//  Otherwise, we can send the e-mail...
			else
			{
				//  Append the log data to our text buffer
				allLogs.append(logData);
				
				//  Now we need to add in .old if it exists
				logData = readFile(logFilePath + ".old");
				
				//  If the .old file could be read...
				if (logData != null)
				{
					// The .old file is added only after the current log, so the newest data comes
					// first in the body.
					Logger.log_debug("Read a .old log file.  Adding it to " +
							"the data to be returned.");
					
					//  Append some newlines and our delimiter
					allLogs.append("\n\n\n\n\n");
					// Example body: current log + "\n\n\n\n\n" + this banner + "\n\n" + old log.
					allLogs.append("----------  Previous Log File ----------\n\n");
					
					//  Now append the log data
					allLogs.append(logData);
				}
			
				//  Create a new e-mail Intent
				final Intent intent = sendEmailTo(toAddress, 
						subject, allLogs.toString(), 
						null);

				//  No Intent means the request was rejected
				if (intent != null)
				{
					//  Start the Intent on the UI thread
					mActivity.runOnUiThread(new Runnable() {
						// This is queued for the UI thread. success is set to true right after
						// posting, so a missing mail app is only logged and the caller still sees
						// true.
						public void run() {
							try 
							{
								//  Start the Intent
								mActivity.startActivity(intent);
								
							} catch (ActivityNotFoundException e) {
								Logger.log_error("Attempting to start the Intent resulted " +
										"in an ActivityNotFoundException!");
								Logger.log_error(e.getMessage());
							}
						}
					});
					
					//  Since we apparently have succeeded, lets set our status variable
					success = true;
				}
			}
		}
		
		//  Return our result
		return success;
	}
	

	/**
	 * This method will read the contents of the specified file into a string.
	 * 
	 * @param filename
	 */
	private String readFile(String filename)
	{
		//  See if we can read the file in easily
		try
		{
			//  Try and open the file
			FileInputStream fstream = new FileInputStream(filename);
			// InputStreamReader decodes with the platform default charset.
			DataInputStream dstream = new DataInputStream(fstream);
			// readLine drops line terminators and each line gets "\n" back. So "a\r\nb" is
			// returned as "a\nb\n": CRLF becomes LF, and a file without a final newline gains one.
			BufferedReader br = new BufferedReader(new InputStreamReader(dstream));

			//  Allocate the string builder for the input file
			StringBuilder sb = new StringBuilder();
			
			//  Temporary string for each line read
			String line;

			//  Read the file line by line
			while ((line = br.readLine()) != null)
			{
				//  Append the line to the string builder
				sb.append(line + "\n");
			}

			//  Close the streams
			br.close();
			// Closing br also closes the streams it wraps. These calls find them already closed.
			dstream.close();
			fstream.close();
			
			//  Return the result
			return sb.toString();
		}

		//  Catch any exceptions
		catch (Exception e)
		{
			// Any failure ends up here, including a missing file. For the .old companion a missing
			// file is expected, but it is still logged as an error.
			Logger.log_error("Exception reading the file '" + filename + 
					"'!  The exception was : " + e.getMessage());
		}

		// Null means the read failed. An empty file returns "", not null.
		return null;
	}
	

	/**
	 * This method is used to create the e-mail intent with data that we
	 * want to e-mail.
	 * 
	 * @param to
	 * @param subj
	 * @return The e-mail Intent, or null if no recipient was given
	 */
	private Intent sendEmailTo(String to, String subj, String text, Uri stream)
	{
		// Call the android e-mail intent
		Intent emailIntent;

		//  Create the Intent
		emailIntent = new Intent(Intent.ACTION_SEND);
		
		//  If the e-mail address isn't valid, then we can't send an e-mail...
		if (StringTools.stringIsEmpty(to))
		{
			// An empty recipient rejects the whole request. emailLogFile then returns false
			// without starting anything.
			Logger.log_error("Requested that we send the log e-mail to " +
					"nobody.  Rejecting the request.");
			emailIntent = null;
		}
		
		//  Otherwise, lets prepare our mail Intent...
		else
		{
			//  Configure the Intent
			emailIntent.setType("message/rfc822");
			// EXTRA_EMAIL takes a String array, even for one recipient.
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subj);
			// The log text is sent inline as the message body. An attachment is added only when a
			// stream is passed, and emailLogFile always passes null.
			emailIntent.putExtra(Intent.EXTRA_TEXT, text);
			
			//  If the stream URI wasn't null, then we have a stream...
			if (stream != null)
				emailIntent.putExtra(Intent.EXTRA_STREAM, stream);
		}

		//  Return the intent to our caller
		return emailIntent;
	}

	
	/**
	 * This method launches the screen for unlocking the credential storage.
	 * @return The status of the Intent; negative if there was a problem; 0 if success
	 */
	public int setKeystorePassword()
	{
		//  Declare our return variable
		int result = -1;
		
		//  Create our keystore unlock intent; the action name differs
		//	starting with SDK 14
		Intent myIntent;
		
		//  For SDK prior to Ice Cream Sandwich...
		if (Build.VERSION.SDK_INT < AndroidApiLevels.ANDROID_4_0_TO_4_0_2)
			myIntent = new Intent("android.credentials.UNLOCK");
		
		//  For Ice Cream Sandwich and later...
		else
			myIntent = new Intent("com.android.credentials.UNLOCK");
		
		//  See if the Intent was created...
		if (myIntent == null)
		{
			Logger.log_error("Unable to allocate a new keystore unlock " +
					"Intent!  Out of memory?");
		}
		
		//  Otherwise, start the Intent...
		else
			result = FireIntent.getInstance().fireIntent(mActivity, myIntent);
		
		//  Return the result of our processing...
		return result;
	}


	/**
	 * This method will clear all credentials from the KeyStore.
	 * @return The status of the Intent; negative if there was a problem
	 */
	public int clearKeystore()
	{
		//  Declare our return variable
		int result = -1;
		
		//  Create our credential reset intent
		Intent myIntent = new Intent("com.android.credentials.RESET");
		
		//  See if the Intent was created...
		if (myIntent == null)
		{
			Logger.log_error("Unable to allocate a new credential reset " +
					"Intent!  Out of memory?");
		}
		
		//  Otherwise, start the Intent...
		else
			result = FireIntent.getInstance().fireIntent(mActivity, myIntent);
		
		//  Return the result of our processing...
		return result;
	}
	

	/**
	 * This method will open the Android Location Settings where the user can
	 * enable location services.
	 * @return The status of the Intent; negative if there was a problem
	 */
	public int enableLocationService()
	{
		//  Declare our return variable
		int result = -1;
		
		//  Create our location settings intent
		Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		
		//  See if the Intent was created...
		if (myIntent == null)
		{
			Logger.log_error("Unable to allocate a new location service " +
					"settings Intent!  Out of memory?");
		}
		
		//  Otherwise, start the Intent...
		else
			result = FireIntent.getInstance().fireIntent(mActivity, myIntent);
		
		//  Return the result of our processing...
		return result;
	}
}
