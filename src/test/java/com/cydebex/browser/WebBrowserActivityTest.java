/*
 * Opens WebBrowserActivity from the request that the app records, gets the WebView's client from
 * its shadow, and calls that client's callbacks as a renderer would. The tests check how the
 * browser reacts to each callback: the dialogs it shows, the URL it loads next, the result it
 * returns and the intent it starts. Every test calls openBrowser first, because that is what sets
 * the four fields.
 */
package com.cydebex.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.cydebex.StartedAppBase;
import com.cydebex.XpressConnect;

import java.util.HashMap;
import java.util.Map;

import net.telsavan.xpressconnect.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The test plays the renderer's part, calling the WebViewClient as a WebView would. */
public class WebBrowserActivityTest extends StartedAppBase
{
	/**
	 * The page the browser loads on start; portalCheckAnswers reports it as finished to get the
	 * address dialog.
	 */
	private static final String PORTAL_CHECK = "http://portalcheck.example/portalcheck.html";

	private ShadowActivity.IntentForResult browserRequest;
	private WebBrowserActivity browser;
	private WebView webView;
	private WebViewClient client;

	/**
	 * Checks that the app started the browser for a result with request code 10, then builds that
	 * browser from the same intent so the test has the real WebView and client.
	 */
	private void openBrowser()
	{
		app.launchWebBrowserActivity();
		browserRequest = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(10, browserRequest.requestCode);
		assertEquals(WebBrowserActivity.class.getName(), browserRequest.intent.getComponent().getClassName());

		browser = Robolectric.buildActivity(WebBrowserActivity.class, browserRequest.intent).setup().get();
		webView = browser.findViewById(R.id.webView);
		client = shadowOf(webView).getWebViewClient();
	}

	/** The portal check page finishes and its source comes back holding the given text. */
	private void portalCheckAnswers(String text)
	{
		client.onPageFinished(webView, PORTAL_CHECK);
		assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:"));
		client.shouldOverrideUrlLoading(webView, "source://%3Chtml%3E" + text + "%3C/html%3E");
		// Runs the main-looper work that the client posts, such as closing the wait dialog and
		// opening the address dialog.
		idle();
	}

	private AddressDialog addressDialog()
	{
		return (AddressDialog) browser.getFragmentManager().findFragmentByTag("AddressDialog");
	}

	private TextView errorText()
	{
		return addressDialog().getDialog().findViewById(R.id.errorText);
	}

	@Test
	public void portalCheckPageOpensTheAddressDialog()
	{
		openBrowser();
		Dialog pleaseWait = ShadowDialog.getLatestDialog();
		assertTrue(pleaseWait.isShowing());
		assertEquals(PORTAL_CHECK, shadowOf(webView).getLastLoadedUrl());

		portalCheckAnswers("pageok");
		assertFalse(pleaseWait.isShowing());
		assertTrue(addressDialog().getDialog().isShowing());
		assertEquals(View.INVISIBLE, addressDialog().getDialog().findViewById(R.id.errorLine).getVisibility());
	}

	@Test
	public void anotherPageLeavesTheUserOnIt()
	{
		openBrowser();
		portalCheckAnswers("captive portal login");
		assertNull(addressDialog());
	}

	@Test
	public void browserIsReopenedUnlessItReturnedOne()
	{
		openBrowser();
		shadowOf(app).receiveResult(browserRequest.intent, 0, null);
		assertEquals(10, shadowOf(app).getNextStartedActivityForResult().requestCode);

		app.launchWebBrowserActivity();
		shadowOf(app).receiveResult(shadowOf(app).getNextStartedActivityForResult().intent, 1, null);
		assertNull(shadowOf(app).getNextStartedActivityForResult());
	}

	@Test
	public void addressDialogAsksForAUrlAndLoadsIt()
	{
		openBrowser();
		portalCheckAnswers("pageok");
		Dialog dialog = addressDialog().getDialog();

		// Pressing OK with an empty field shows must_enter_URL and keeps the dialog open.
		dialog.findViewById(R.id.xpc_OkayBtn).performClick();
		assertEquals(browser.getString(R.string.must_enter_URL), errorText().getText().toString());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.errorLine).getVisibility());
		assertTrue(dialog.isShowing());

		((EditText) dialog.findViewById(R.id.urlTextEdit)).setText("cfg.example/path");
		dialog.findViewById(R.id.xpc_OkayBtn).performClick();
		idle();
		assertEquals("http://cfg.example/path", shadowOf(webView).getLastLoadedUrl());
		assertFalse(dialog.isShowing());
	}

	/**
	 * A minimal WebResourceRequest whose only varying part is the main-frame flag, which decides
	 * whether the client reports the error.
	 */
	private static WebResourceRequest request(boolean mainFrame)
	{
		return new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse("http://cfg.example/"); }
			public boolean isForMainFrame() { return mainFrame; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return false; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
		};
	}

	@Test
	public void loadErrorsAreShownInTheDialog()
	{
		openBrowser();
		WebResourceError error = new WebResourceError() {
			public int getErrorCode() { return WebViewClient.ERROR_BAD_URL; }
			public CharSequence getDescription() { return "bad url"; }
			public String toString() { return "com.android.webview.chromium.WebViewContentsClientAdapter$WebResourceErrorImpl@1f"; }
		};
		// An error in a sub-frame shows no dialog.
		client.onReceivedError(webView, request(false), error);
		idle();
		assertNull(addressDialog());

		// The older four-argument callback puts the description it is given into the dialog's
		// error text.
		client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "http://cfg.example/");
		idle();
		assertEquals("net::ERR_NAME_NOT_RESOLVED", errorText().getText().toString());

		// An error in the main frame shows invalid_URL_provided in the second dialog, not the
		// error's own text.
		client.onReceivedError(webView, request(true), error);
		assertTrue(printed().contains("Error message from 2nd dialog : " + browser.getString(R.string.invalid_URL_provided)));
	}

	@Test
	public void configurationLinkEndsTheBrowserAndStartsTheAppOver()
	{
		openBrowser();
		String link = "https://cfg.example/network_config_android.xml?enrollmentGuid=7";
		// A configuration link is taken over: the browser finishes with result 1 and starts
		// XpressConnect with the link, which the app then starts over with.
		assertTrue(client.shouldOverrideUrlLoading(webView, link));
		assertTrue(browser.isFinishing());
		assertEquals(1, shadowOf(browser).getResultCode());

		Intent handOff = shadowOf(browser).getNextStartedActivity();
		assertEquals(XpressConnect.class.getName(), handOff.getComponent().getClassName());
		controller.newIntent(handOff);
		assertTrue(printed().contains("[core START-OVER] " + link));

		assertTrue(client.shouldOverrideUrlLoading(webView, "xpc://android.netconfig?id=2"));
		assertFalse(client.shouldOverrideUrlLoading(webView, "https://cfg.example/page.html"));
	}
}
