package com.cydebex.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cydebex.XpressConnect;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import net.telsavan.sharedmodules.android.Logging.Logger;

public class MyWebViewClient extends WebViewClient
{
	private Activity									mParentActivity;
	private MyWebViewClientListener						mListener;
	
	public interface MyWebViewClientListener
	{
		public void onPageFinished(String url);
		public void onShowUrlDialog(String errorMessage);
		public void onViewSource(String source);
	}
	
	public MyWebViewClient(Activity activity)
	{
		super();
		
		mParentActivity = activity;
		mListener = null;
	}
	
	public void setListener(MyWebViewClientListener listener)
	{
		mListener = listener;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		boolean 			returnValue;
		
		returnValue = true;
		
		Logger.log_error("shouldOverrideUrlLoading : " + url);
		System.out.println("shouldOverrideUrlLoading : " + url);
		if(url.startsWith("source://"))
		{
			try
			{
				String				html;
				
				html = URLDecoder.decode(url, "UTF-8").substring("source://".length());
				mListener.onViewSource(html);
			}
			catch (UnsupportedEncodingException e)
			{
				Logger.log_error("Failed to decode HTML source!");
				Log.e("MyWebViewClient", "failed to decode HTML source!", e);
			}
		}
		else if(urlTargetsClient(url))
		{
			Logger.log_debug("!!!!!! Loading the configuration !!!!!!");
			Logger.log_debug("Full URL : " + url);
			
			// Result 1 tells XpressConnect.onActivityResult not to reopen the browser.
			mParentActivity.setResult(1);
			mParentActivity.finish();
			mParentActivity.overridePendingTransition(0, 0);
			Logger.log_debug("Requested finish on browser activity..");
			
			final Activity					me = mParentActivity;
			final String					fUrl = url;
			// Hand the configuration URL over to the main activity
			mParentActivity.runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					Intent intent = new Intent(me, XpressConnect.class);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					// The configuration link reaches the main activity as this intent's data URI.
					intent.setData(Uri.parse(fUrl));
					
					try
					{
						mParentActivity.startActivity(intent);
						Logger.log_debug("Sent update intent...");
					}
					catch(ActivityNotFoundException e)
					{
						Logger.log_error("Unable to send the update intent!!!");
					}
				}
				
			});
			
			Logger.log_debug("Requested finish on browser activity..");
			// Returning true keeps the WebView from loading the configuration URL itself.
			returnValue = true;
		}
		else
		{
			returnValue = super.shouldOverrideUrlLoading(view, url);
		}
		
		return(returnValue);
	}
	
	
	public boolean urlTargetsClient(String url)
	{
		return(url.contains("android.netconfig?") || url.contains("network_config_android.xml"));
	}
	
	@Override
	public void onPageFinished(WebView view, String url)
	{
		mListener.onPageFinished(url);
		
		super.onPageFinished(view, url);
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{

		Log.e("XpressConnect", "ReceivedError (1) : " + description);
		// The description is forwarded as is; the activity may substitute its own text before
		// showing it.
		mListener.onShowUrlDialog(description);
		super.onReceivedError(view, errorCode, description, failingUrl);
	}
	
	
	@SuppressLint("NewApi")
	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
	{
		Log.e("XpressConnect", "ReceivedError : " + error.toString());
		// A failed image or other subresource leaves the loaded page usable.
		if(request.isForMainFrame())
		{
			// error.toString() is the object's default string. The activity's replaceErrorString
			// swaps that prefix for an invalid-URL message.
			mListener.onShowUrlDialog(error.toString());
		}
		super.onReceivedError(view, request, error);
	}

	@SuppressLint("NewApi")
	@Override
	public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
	{
		String			errorString;
		
		// Used only for the log line below; the listener is not told.
		errorString = "HTTP Error : " + errorResponse.getStatusCode() + " - " + errorResponse.getReasonPhrase() + " from " + request.getUrl().toString();
		Log.e("XpressConnect", "ReceivedHttpError : " + errorString);
		super.onReceivedHttpError(view, request, errorResponse);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
	{
		Log.e("XpressConnect", "ReceivedSslError : " + error.toString());
		mListener.onShowUrlDialog(error.toString());
		// The default WebViewClient implementation cancels the load, so the page stops after the
		// dialog is requested.
		super.onReceivedSslError(view, handler, error);
	}
}
