package net.telsavan.xpressconnect.android.JniBindings.general;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.telsavan.sharedmodules.android.Logging.Logger;
import net.telsavan.xpressconnect.android.LibXpcWorkerActivity;
import net.telsavan.xpressconnect.android.Util.AndroidApiLevels;

/**
 * WifiSuggestionHelper manages and coalesces various Wifi Suggestion behaviors:
 * Registration of the Wifi Suggestion listeners and broadcast receiver with the Android Framework.
 * Launching the Android settings intent that adds a list of Wifi Suggest networks.
 */

public class WifiSuggestionHelper
{
	private LibXpcWorkerActivity mActivity;
	private WifiManager mWifiManager;

	// Wifi Suggestion the WifiManager provides client apps a SuggestionConnectionStatusListeners
	// which we can register to receive various events related to Wifi Suggest networks;
	//
	private WifiManager.SuggestionConnectionStatusListener mSuggestionConnectionStatusListener;
	private WifiManager.SuggestionUserApprovalStatusListener mSuggestionUserApprovalStatusListener;

	// Helpers that registered, released by unregisterAll() when the activity is destroyed
	private static final Set<WifiSuggestionHelper> sRegisteredHelpers = new HashSet<>();
	private boolean mReceiverRegistered = false;

	/**
	 * Constructs a new WifiSuggestionHelper
	 * @param activity
	 * @param wifiManager
	 */
	public WifiSuggestionHelper(LibXpcWorkerActivity activity, WifiManager wifiManager) {

		mActivity = activity;
		mWifiManager = wifiManager;

		// Create a SuggestionConnectionStatusListener instance iff the OS supports it.
		// A null instance will be treated as unsupported
		//
		mSuggestionConnectionStatusListener = createSuggestionConnectionStatusListener(this);

		// Create a SuggestionUserApprovalStatusListener instance iff the OS supports it.
		// A null instance will be treated as unsupported
		//
		mSuggestionUserApprovalStatusListener = createSuggestionUserApprovalStatusListener(this);

		// Build.VERSION.SDK is a string, so it is parsed before the comparison. The gate is
		// required because isStaConcurrencyForLocalOnlyConnectionsSupported() only exists from
		// Android 12. On older runtimes the call would fail with NoSuchMethodError.
		if (Integer.parseInt(android.os.Build.VERSION.SDK) >= AndroidApiLevels.ANDROID_12_0)
		{
			Logger.log_debug(logIdent() +
							 " WifiManager.isStaConcurrencyForLocalOnlyConnectionsSupported() = " +
							 wifiManager.isStaConcurrencyForLocalOnlyConnectionsSupported());
		}
	}

	/**
	 * The factory is static and has no `this`, so the owning helper is passed in so its callbacks
	 * can tag their log lines.
	 */
	private static WifiManager.SuggestionConnectionStatusListener createSuggestionConnectionStatusListener(WifiSuggestionHelper helperInstance)
	{
		WifiManager.SuggestionConnectionStatusListener listener = null;

		/*
		 * creation of this listener requires Android 11 or higher
		 */
		if (Integer.parseInt(Build.VERSION.SDK) >= AndroidApiLevels.ANDROID_11_0) {
			// The listener is instantiated only inside the version gate. On older releases null is
			// returned, which callers treat as unsupported.
			listener = new WifiManager.SuggestionConnectionStatusListener()
			{
				// Semantics: WifiNetworkSuggestion failureReason See:
				// https://developer.android.com/reference/android/net/wifi/WifiManager.SuggestionConnectionStatusListener
				//
				// @param wifiNetworkSuggestion The Network Suggestion that the
				// connection attempt is made on.
				// @param failureReason Numeric status code of the connection attempt.
				//
				@Override
				public void onConnectionStatus(WifiNetworkSuggestion wifiNetworkSuggestion, int failureReason) {
					Logger.log_debug(logIdent(helperInstance) +
								"[SuggestionConnectionStatusListener] --> onConnectionStatus(): wifiNetworkSuggestion=" +
								wifiNetworkSuggestion.toString() + ", failureReason=" + failureReason);
				}
			};

		}

		return listener;
	}

	private static WifiManager.SuggestionUserApprovalStatusListener createSuggestionUserApprovalStatusListener(WifiSuggestionHelper helperInstance)
	{
		WifiManager.SuggestionUserApprovalStatusListener listener = null;

		/*
		 * creation of this listener requires Android 12 or higher
		 */
		if (Integer.parseInt(Build.VERSION.SDK) >= AndroidApiLevels.ANDROID_12_0)
		{
            // These local constants are compile-time constants, which lets them serve as case
            // labels below. Their values must match the framework's WifiManager status codes, or
            // statuses will be logged under the wrong name.
            listener = new WifiManager.SuggestionUserApprovalStatusListener()
            {
                /**
                 * The network provider has called WifiManager#addNetworkSuggestions.
                 */
                final int STATUS_SUGGESTION_APPROVAL_PENDING = 1;

                /**
                 * The network provider can connect to one of the networks in the suggestion list.
                 */
                final int STATUS_SUGGESTION_APPROVAL_APPROVED_BY_USER = 2;

                /**
                 * The user rejects all the networks in the suggestion list.
                 */
                final int STATUS_SUGGESTION_APPROVAL_REJECTED_BY_USER = 3;

                /**
                 * The network provider is approved by a carrier privileged app to manage networks on
                 * the device.
                 */
                final int STATUS_SUGGESTION_APPROVAL_APPROVED_BY_CARRIER_PRIVILEGE = 4;

                /**
                 * The approval status is unknown.
                 */
                final int STATUS_SUGGESTION_APPROVAL_UNKNOWN = 0;

                @Override
                public void onUserApprovalStatusChange(final int status) {

                    // This string is kept for any status code not listed below. The raw number is
                    // also logged, so new framework codes still show up.
                    String statusString = "NOT_IMPLEMENTED_STATUS";
                    switch(status)
                    {
                        case STATUS_SUGGESTION_APPROVAL_PENDING:
                        {
                            statusString = "STATUS_SUGGESTION_APPROVAL_PENDING";
                            break;
                        }
                        case STATUS_SUGGESTION_APPROVAL_APPROVED_BY_USER:
                        {
                            statusString = "STATUS_SUGGESTION_APPROVAL_APPROVED_BY_USER";
                            break;
                        }
                        case STATUS_SUGGESTION_APPROVAL_REJECTED_BY_USER:
                        {
                            statusString = "STATUS_SUGGESTION_APPROVAL_REJECTED_BY_USER";
                            break;
                        }
                        case STATUS_SUGGESTION_APPROVAL_APPROVED_BY_CARRIER_PRIVILEGE:
                        {
                            statusString = "STATUS_SUGGESTION_APPROVAL_APPROVED_BY_CARRIER_PRIVILEGE";
                            break;
                        }
                        case STATUS_SUGGESTION_APPROVAL_UNKNOWN:
                        {
                            statusString = "STATUS_SUGGESTION_APPROVAL_UNKNOWN";
                            break;
                        }
                        default:
                        {
                            break;
                        }
                    }

                    Logger.log_debug(logIdent(helperInstance) + "[SuggestionUserApprovalStatusListener] --> onUserApprovalStatusChange(): status=" + status + ", statusString=" + statusString);
                }
            };
		}

		return listener;
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			Logger.log_debug(logIdent() + "[BroadcastReceiver] --> onReceive(): " + intent.toString());
		}
	};

	public boolean registerSuggestionBroadcastReceiver()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(android.net.wifi.WifiManager.ACTION_WIFI_NETWORK_SUGGESTION_POST_CONNECTION);

		// The receiver is registered on every call, before and independent of the listener
		// registration below.
		mActivity.registerReceiver(mMessageReceiver, intentFilter);
		mReceiverRegistered = true;
		sRegisteredHelpers.add(this);

		Logger.log_debug(logIdent() + " --> registerSuggestionBroadcastReceiver()");

		if (mSuggestionConnectionStatusListener != null)
		{
			try
			{
				// Callbacks are delivered through the application's main executor, so they run on
				// the main thread. This is reached only when the listener was created, which is
				// only on Android 11 or later.
				mWifiManager.addSuggestionConnectionStatusListener(mActivity.getApplicationContext().getMainExecutor(),
																   mSuggestionConnectionStatusListener);
				Logger.log_debug(logIdent() + " --> addSuggestionConnectionStatusListener()");
			}
			catch (Throwable er)
			{
				Logger.log_error(logIdent() + " --> addSuggestionConnectionStatusListener() **FAILED**" + er.toString());
			}
		}
		else
		{
			Logger.log_warning(logIdent() + " --> addSuggestionConnectionStatusListener() SKIPPED -- instance was null, not supported by this Android version?");
		}

		// This always returns true, even when listener registration was skipped or failed. Callers
		// cannot detect failure from the result.
		return true;
	}

	public boolean registerSuggestionUserApprovalStatusListener() {

		sRegisteredHelpers.add(this);

		// The listener is null below Android 12; in that case registration is skipped and only a
		// warning is logged.
		if(mSuggestionUserApprovalStatusListener != null) {

			try {

				mWifiManager.addSuggestionUserApprovalStatusListener(
						mActivity.getApplicationContext().getMainExecutor(),
						mSuggestionUserApprovalStatusListener);
				Logger.log_debug(logIdent() + " --> registerSuggestionUserApprovalStatusListener()");

			} catch (Throwable er) {

				Logger.log_error(logIdent() + " --> registerSuggestionUserApprovalStatusListener() **FAILED**" + er.toString());
			}
		} else {

			Logger.log_warning(logIdent() + " --> registerSuggestionUserApprovalStatusListener() SKIPPED -- instance was null, not supported by this Android version?");
		}

		// This always returns true, whatever happened above.
		return true;
	}

	/**
	 * Unregisters the receiver and removes the listeners of every helper that registered them, so
	 * that neither the helpers nor the activity they hold stay referenced. LibXpcWorkerActivity
	 * calls this when it is destroyed.
	 */
	public static void unregisterAll()
	{
		for (WifiSuggestionHelper helper : sRegisteredHelpers)
		{
			if (helper.mReceiverRegistered)
			{
				helper.mActivity.unregisterReceiver(helper.mMessageReceiver);
				helper.mReceiverRegistered = false;
			}
			if (helper.mSuggestionConnectionStatusListener != null)
			{
				helper.mWifiManager.removeSuggestionConnectionStatusListener(helper.mSuggestionConnectionStatusListener);
			}
			if (helper.mSuggestionUserApprovalStatusListener != null)
			{
				helper.mWifiManager.removeSuggestionUserApprovalStatusListener(helper.mSuggestionUserApprovalStatusListener);
			}
		}
		sRegisteredHelpers.clear();
	}

	public int initiateWifiAddNetworksIntent(List<WifiNetworkSuggestion> wifiNetworkSuggestions) {

		// -1 is returned only when the suggestion list is null. Otherwise the value comes from
		// FireIntent.
		int eventId = -1;

		if(wifiNetworkSuggestions != null) {

			// putParcelableArrayList accepts only an ArrayList, so the caller's List is copied
			// into one.
			ArrayList<WifiNetworkSuggestion> enterpriseSuggestions = new ArrayList<>();

			for (WifiNetworkSuggestion wifiNetworkSuggestion: wifiNetworkSuggestions) {

				Logger.log_debug(logIdent() + " --> initiateWifiAddNetworksIntent() suggestion:" + wifiNetworkSuggestion);
				// Every suggestion is copied, whether or not it has an enterprise config. The
				// enterprise check below only adds a log line.
				enterpriseSuggestions.add(wifiNetworkSuggestion);

				if(wifiNetworkSuggestion.getEnterpriseConfig() != null){
					Logger.log_debug(logIdent() + " --> initiateWifiAddNetworksIntent() suggestion.enterprise:" + wifiNetworkSuggestion.getEnterpriseConfig());
				}
			}

			// An empty list is not rejected. The add-networks intent is still fired, with an empty
			// network list.
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList(Settings.EXTRA_WIFI_NETWORK_LIST, enterpriseSuggestions);
			Intent intent = new Intent(Settings.ACTION_WIFI_ADD_NETWORKS);
			intent.putExtras(bundle);

			eventId = FireIntent.getInstance().fireIntent(mActivity, intent);
			Logger.log_debug(logIdent() + " --> initiateWifiAddNetworksIntent() eventId=" + eventId);
		} else {

			Logger.log_debug(logIdent() + " --> initiateWifiAddNetworksIntent() ERROR, suggestion list was null!");
		}

		return eventId;
	}

	private String logIdent() {

		return logIdent(this);
	}

	/**
	 * The timestamp plus identityHashCode tell apart log lines from different helper instances.
	 * The static form lets the static listener factories use it too.
	 */
	private static String logIdent(WifiSuggestionHelper helperInstance) {

		return "[" + new Timestamp( System.currentTimeMillis()) + "]" +
					 "{HELPER}(" + System.identityHashCode(helperInstance) + ") " +
					 "[SUGGESTION]";
	}
}
