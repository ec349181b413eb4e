package com.cydebex.browser;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.webkit.WebView;

import net.telsavan.sharedmodules.android.Logging.Logger;
import net.telsavan.xpressconnect.R;

public class WebBrowserActivity extends FragmentActivity implements AddressDialog.AddressDialogListener,
										MyWebViewClient.MyWebViewClientListener
{
	private static final String						LOGID = "XpressConnect";
	private static final String						mPortalCheckUrl = "http://portalcheck.example/portalcheck.html";
	
	private WebView 								mWebView;
	private ProgressDialog							mProgressDialog;
	private AddressDialog							mAddressDialog;
	private MyWebViewClient							mWebViewClient;
	private MyWebChromeClient						mWebChromeClient;
	private String 									mCurrentUrl;
	private boolean									mCheckingPortal; 
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		
		mCurrentUrl = null;
		mAddressDialog = null;
		
		setContentView(R.layout.activity_web_browser);
		
		mCheckingPortal = true;
		
		mWebView = findViewById(R.id.webView);
		if(mWebView == null)
		{
			Logger.log_error("Unable to locate a webview to work with!");
		}
		else
		{
			mWebViewClient = new MyWebViewClient(this);
			mWebViewClient.setListener(this);
			mWebChromeClient = new MyWebChromeClient(this);
			
			configureWebView();

			if (savedInstanceState != null)
			{
				Logger.log_debug("Have saved instance state data... Loading it...");
				mCurrentUrl = savedInstanceState.getString("currentUrl");
			}
			
			if(getFragmentManager().findFragmentByTag("AddressDialog") == null)
			{
				showPleaseWaitDialog();
				if(mCurrentUrl != null && !mCurrentUrl.isEmpty())
				{
					mWebView.loadUrl(mCurrentUrl);
				}
				else
				{
					mWebView.loadUrl(mPortalCheckUrl);
				}
			}
		}
	}

	private void showPleaseWaitDialog()
	{
		mProgressDialog = ProgressDialog.show(this, "Please Wait", "Please Wait . . .", true);
	}

	private void dismissPleaseWaitDialog()
	{
		if(mProgressDialog != null)
		{
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy()
	{
		// A configuration link can end the activity before the page finishes loading.
		dismissPleaseWaitDialog();
		super.onDestroy();
	}

	private void getPageSource()
	{
		mWebView.loadUrl("javascript:this.document.location.href = 'source://' + encodeURI(document.documentElement.outerHTML);");
	}
	
	
	private void configureWebView()
	{
		// Use JavaScript
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		// Setup the webview to use our own client operations
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(mWebChromeClient);
	}



	
	private synchronized void showUrlDialog(String errorMessage)
	{
		if(mAddressDialog == null)
		{
			mAddressDialog = AddressDialog.newInstance(errorMessage);
			mAddressDialog.show(getFragmentManager(), "AddressDialog");
		}
		else
		{
			Logger.log_debug("Got a 2nd attempt to open a URL dialog..");
			if(errorMessage != null && !errorMessage.isEmpty())
			{
				Logger.log_debug("     Error message from 2nd dialog : " + errorMessage);
				mAddressDialog.updateError(errorMessage);
			}
		}
	}


	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		outState.putString("currentUrl", mCurrentUrl);
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog, String url)
	{
		String myUrl = url;
		
		showPleaseWaitDialog();
		mAddressDialog = null;
		
		if(!myUrl.startsWith("http"))
		{
			myUrl = "http://" + url;
		}
		
		Logger.log_debug("User clicked the Okay button.  Going to URL : " + myUrl + " ...");
		mCurrentUrl = myUrl;
		mWebView.loadUrl(myUrl);
	}
	

	@Override
	public void onShowUrlDialog(String errorMessage)
	{
		showUrlDialog(replaceErrorString(errorMessage));
	}

	@Override
	public void onPageFinished(String url)
	{
		Logger.log_debug("Web page for URL '" + url + "' finished loading!");
		if(mCheckingPortal)
		{
			// This will cause a string message to get sent asynchronously where we will have to detect the page as correct or not!
			getPageSource();
		}
		
		dismissPleaseWaitDialog();
	}


	@Override
	public void onViewSource(String source)
	{
		Logger.log_debug("Web page source : " + source);
		
		mCheckingPortal = false;
		
		if(source.contains("pageok"))
		{
			Logger.log_debug("We found our portal check page.  We aren't behind a captive portal!  Will prompt the user for a URL.");
			mWebView.loadData("", "text/html", null);
			showUrlDialog("");
		}
		else
		{
			Logger.log_debug("We got something other than our portal page.  Will let the user navigate using the page.");
		}
	}

	/**
	 * Substitutes one string for another.  Used when specific error conditions on the web browser need to have the associated
	 * strings replaced with something more useful for the user.
	 * @param errorString	The error string reported by the web view
	 * @return		The string supplied to the method if no replacements needed, or the newly substituted string if it is needed
	 */
	private String replaceErrorString(String errorString)
	{
		String			returnString;

		returnString = errorString;
		if(errorString.startsWith("com.android.webview.chromium.WebViewContentsClientAdapter$WebResourceErrorImpl"))
		{
			returnString = getResources().getString(R.string.invalid_URL_provided);
		}
		
		return(returnString);
	}
}
