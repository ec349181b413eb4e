/*
 * Passes a WebView's load progress, from 0 to 100, on to the parent activity's window progress,
 * scaled by 100, so 50 becomes 5000.
 */
package com.cydebex.browser;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class MyWebChromeClient extends WebChromeClient
{
	private Activity									mParentActivity;
	
	public MyWebChromeClient(Activity activity)
	{
		super();
		
		mParentActivity = activity;
	}
	
	@Override
	public void onProgressChanged(WebView view, int newProgress)
	{
		// The window's progress runs from 0 to 10000
		mParentActivity.setProgress(newProgress * 100);
	}
}
