/*
 * Activity that reopens the in-app browser each time it returns, unless the browser reports result
 * 1, and offers helpers to launch the browser, read a one-shot URL from shared preferences, and
 * open the Wi-Fi settings screen. launchWebBrowserActivity starts the browser with request code
 * 10, and onActivityResult checks for that same code, so the two values must stay equal.
 */
package com.cydebex;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.cydebex.browser.WebBrowserActivity;

import net.telsavan.sharedmodules.android.Logging.Logger;
import net.telsavan.xpressconnect.android.LibXpcWorkerActivity;

public class XpressConnect extends LibXpcWorkerActivity
{
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		System.out.println("In onCreate() in XpressConnect.java.");
	}

		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Logger.log_debug("onActivityResult - Request code : " + requestCode + "   Result code : " + resultCode);
		// Results for any other request code fall through to the superclass unchanged.
		if(requestCode == 10)
		{
			Logger.log_debug("The browser window returned....  Checking if we should reopen it.");
			// The browser's web client sets result 1 when it hands a configuration URL back. Any
			// other result, including a plain back-press cancel, reopens the browser.
			if(resultCode != 1)
			{
				Logger.log_debug("Reopening the browser window...");
				launchWebBrowserActivity();
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	
	public void launchWebBrowserActivity()
	{
		final Activity connect = this;
		// Posting to the UI thread lets this be called from any thread.
		runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				Intent			browserIntent = new Intent(connect, WebBrowserActivity.class);
				try
				{
					startActivityForResult(browserIntent, 10);
					// Passing zero for both animations makes the switch to the browser appear
					// instant.
					overridePendingTransition(0, 0);
				}
				catch (ActivityNotFoundException e)
				{
					Logger.log_error("Unable to launch the web browser activity!");
					Logger.log_error(e.getMessage());
				}
			}
			
		});
	}
	
	public String getReferrerUrl()
	{
		String			url = null;
		
		url = getSharedPreferences("configUrl", MODE_PRIVATE).getString("configUrl", null);
		// A missing or empty stored value gives back "" rather than null.
		if(url == null || url == "" || url.length() == 0)
		{
			url = "";
		}
		else
		{
			//Must clear to avoid reusing this value over and over again!
			getSharedPreferences("configUrl", MODE_PRIVATE).edit().clear().commit();
			// Example: a stored "a=1&amp;b=2" is returned as "a=1&b=2".
			url = url.replace("&amp;", "&");
		}
		
		return(url);
	}


	public void showWirelessSettings()
	{
		runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				Intent			settingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				try
				{
					startActivity(settingsIntent);
					// No transition animation, matching the browser launch.
					overridePendingTransition(0, 0);
				}
				catch (ActivityNotFoundException e)
				{
					Logger.log_error("Unable to launch the wireless settings screen!");
					Logger.log_error(e.getMessage());
				}
			}
			
		});
	}

}
