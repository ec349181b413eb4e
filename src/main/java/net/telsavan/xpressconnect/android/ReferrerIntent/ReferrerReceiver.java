/*
 * Handles install-referrer broadcasts: when the action is the Play Store install referrer, it
 * reads the "referrer" extra, splits it into '&'-separated parameters, URL-decodes the value of
 * the first utm_source parameter and saves it under the key "configUrl" in a private
 * SharedPreferences file of the same name. Progress and failures go through the PrivateLogger
 * singleton, whose file is opened at the start of onReceive and closed before each return. The
 * three private helpers only forward to that singleton.
 */
package net.telsavan.xpressconnect.android.ReferrerIntent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import net.telsavan.xpressconnect.android.Util.PrivateLogger;

public class ReferrerReceiver extends BroadcastReceiver
{
    private static final String TAG = "libxpcworkerReferrerReceiver";
    private Context mContext = null;


	@Override
	public void onReceive(Context context, Intent intent)
	{
	    String action;
	    String referrer;
	    String[] params;
        
        action = intent.getAction();
        mContext = context;


        // Open the log before any logging so that lines reach referrer.log in the app's files
        // directory and not only logcat.
        PrivateLogger.getInstance().openLogFile(context, "referrer.log");

        logInfo("ReferrerReceiver called!" );

        // Any other action skips all parsing and goes straight to closing the log.
        if ((action != null) && TextUtils.equals(action, "com.android.vending.INSTALL_REFERRER")) 
		{
		    try
		    {
    		    referrer = intent.getStringExtra("referrer");
    		    if( (referrer == null) || (referrer == "") || (referrer.length() == 0) )
    		    {
    		        // Quit now, there's nothing we can do with null or an empty string.
    		        logError("No referrer data was provided.  Ignoring!");
    		        PrivateLogger.getInstance().closeLogFile();
    		        return;
    		    }

    		    logInfo("Referrer URL data : " + referrer);

    		    // Example: "utm_source=abc%20def&utm_medium=x" splits into two parameters; the
    		    // first yields the value "abc%20def", which decodes to "abc def".
    		    params = referrer.split("&");
    		    for (String param : params)
    		    {
    		        if (param.startsWith("utm_source=")) 
    		        {
    		            // Drops the 11-character "utm_source=" prefix and keeps the rest, which
    		            // may be empty.
    		            String value = param.substring("utm_source=".length());
    		            String url;
    		            SharedPreferences prefs;
    		            
    		            try 
    		            {
                            // URLDecoder also turns '+' into a space and throws
                            // IllegalArgumentException on a malformed %-escape, which the outer
                            // catch handles.
                            url = URLDecoder.decode(value, "UTF-8");
                        } 
    		            catch (UnsupportedEncodingException e) 
                        {
                            logWarning("Unable to URL decode the referrer data!");
                            e.printStackTrace();
                            PrivateLogger.getInstance().closeLogFile();
                            return;
                        }
    		            
    		            logInfo("utm_source = " + url);

    		            prefs = context.getSharedPreferences("configUrl", Context.MODE_PRIVATE);
    		            // commit() writes synchronously and replaces any URL stored by an earlier
    		            // broadcast.
    		            prefs.edit().putString("configUrl", url).commit();
    		            logInfo("URL stored in the shared prefs.");
    		            
    		            // Ok!  We actually have the URL that the user wanted.  We're going to break out
    		            // of the loop.
    		            break;
    		        }
    		    }
		    }
		    
		    catch (Exception e)
		    {
		        // Any runtime failure while parsing or storing is logged here, and control then
		        // falls through to close the log file.
		        logError("Unable to store the referrer data : " + e);
		        e.printStackTrace();
		    }

		}
        
        PrivateLogger.getInstance().closeLogFile();
	}


    private void logInfo(String logline)
    {
        PrivateLogger.getInstance().log(logline);
    }

    
    private void logError(String logline)
    {
        PrivateLogger.getInstance().logError(logline);
    }

    
    private void logWarning(String logline)
    {
        PrivateLogger.getInstance().logWarning(logline);
    }
}
