package net.telsavan.xpressconnect.android.JniBindings;

import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;

import net.telsavan.sharedmodules.android.Logging.Logger;
import net.telsavan.xpressconnect.android.DeviceManagement.DeviceAdminReceiverChild;
import net.telsavan.xpressconnect.android.JniBindings.ApiCompatibility.ApiSupported;
import net.telsavan.xpressconnect.android.JniBindings.checks.XpcChecks;
import net.telsavan.xpressconnect.android.JniBindings.general.CertificateHelper;
import net.telsavan.xpressconnect.android.JniBindings.general.EventManager;
import net.telsavan.xpressconnect.android.JniBindings.general.FileHandler;
import net.telsavan.xpressconnect.android.JniBindings.general.GetFilePaths;
import net.telsavan.xpressconnect.android.JniBindings.general.IntentHandler;
import net.telsavan.xpressconnect.android.JniBindings.general.ManagedProfileHelper;
import net.telsavan.xpressconnect.android.JniBindings.general.MyConnectionManagerNetworkCallback;
import net.telsavan.xpressconnect.android.JniBindings.general.PKCS12CertFactory;
import net.telsavan.xpressconnect.android.JniBindings.general.WifiSuggestionHelper;
import net.telsavan.xpressconnect.android.JniBindings.wireless.XpcWireless;
import net.telsavan.xpressconnect.android.LibXpcWorkerActivity;
import net.telsavan.xpressconnect.android.SendReport.SendReport;

/*
--------------------------------------------------------
GetJavaObjects
--------------------------------------------------------
This is for functions which the JNI layer cannot directly
access.   This function exists so the C++ layer has a 
indirect way of accessing things like the WifiManager, 
Wireless..  etc...
 */

public class GetJavaObjects {
    /**
     * All fields are static, so one set of objects serves the whole process; the objects the
     * getters cache are created once and never cleared.
     */
    private static WifiManager mWifiManager = null;   //!< Instance of the WifiManager.

    private static XpcWireless mWireless = null;   //!< Instance of XpcWireless.

    private static ApiSupported mApiSupported = null;   //!< Instance of ApiSupported.

    private static XpcChecks mXpcChecks = null;   //!< Instance of XpcChecks.

    private static EventManager mEventManager = null; //!< Instance of EventManager.

    private static IntentHandler mIntentHandler = null;   //!< Instance of IntentHandler.

    private static SendReport mSendReport = null;

    private static LibXpcWorkerActivity mJavaActivity = null;  //!< Java Activity referenced.

    /**
     * 
     --------------------------------------------------------
     setLiveData
     --------------------------------------------------------
     *
     * Sets the Java activity and the WifiManager used to
     * create the other objects on request.
     * @param act   Android Activity context.
     * @param wifiManager   The WifiManager instance.
     *
     */
    public static void setLiveData(LibXpcWorkerActivity act, WifiManager wifiManager) {
        // Only these two references are replaced here; objects the getters have already cached
        // keep the activity and WifiManager they were built with.
        mJavaActivity = act;
        mWifiManager = wifiManager;
    }

    /**
     * Returns teh package name.
     *
     * @return packagename.
     */
    public static String getPackageName() {
        // Precondition: setLiveData must have run with a non-null activity, or this call throws
        // NullPointerException.
        return mJavaActivity.getApplicationContext().getPackageName();
    }

    /**
     * Returns the UID the system assigned to this app's package, or -1 if the package manager
     * cannot find our own package name.
     */
    public static int getAppUserId() {
        int ret = -1;

        try {
            android.content.Context context = mJavaActivity.getApplicationContext();
            PackageManager appPkgMgr = context.getPackageManager();
            ApplicationInfo appInfo = appPkgMgr.getApplicationInfo(getPackageName(), 0);
            ret = appInfo.uid;
        } catch (PackageManager.NameNotFoundException ex) {
            Logger.log_error("Name not found exception!  Message : " + ex.getMessage());
        }
        return ret;
    }

    /**
     --------------------------------------------------------
     getEventManager
     --------------------------------------------------------
     *
     * Returns the EventManager instance if already listed,
     * otherwise creates it from mJavaActivity hands off.
     *
     * @return
     *    EventManager instance.
     *
     */
    public static EventManager getEventManager() {
        if ( null != mEventManager )
            return mEventManager;

        // Built and cached on first use even if mJavaActivity is still null; every later call
        // returns that same instance.
        mEventManager = new EventManager(mJavaActivity);

        return mEventManager;
    }

    public static SendReport getSendReportObject() {
        if(null != mSendReport)
            return mSendReport;

        // Without an activity nothing is cached, so a call made after setLiveData can still create
        // the object.
        if ( mJavaActivity == null )
            return null;

        mSendReport = new SendReport(mJavaActivity);

        return mSendReport;
    }

    /**
     --------------------------------------------------------
     getXpcWirelessObject
     --------------------------------------------------------
     *
     * Returns ths XpcWireless instance if already define,
     * otherwise creates it from the mJavaActivity hands off.
     *
     * @return
     *    XpcWireless instance.
     *
     */
    public static XpcWireless getXpcWirelessObject() {
        if ( null != mWireless )
            return mWireless;

        if ( mJavaActivity == null )
            return null;

        // The WifiManager is captured at first creation; a later setLiveData does not reach this
        // instance.
        mWireless = new XpcWireless(mJavaActivity, mWifiManager);

        return mWireless;
    }

    /**
     --------------------------------------------------------
     getApiSupportedObject
     --------------------------------------------------------
     *
     * Returns the ApiSupported instance if already defined,
     * otherwise creates it from the mJavaActivity hands off.
     *
     * @return
     *    ApiSupported instance.
     *
     */
    public static ApiSupported getApiSupportedObject() {
        if ( null != mApiSupported )
            return mApiSupported;

        if ( mJavaActivity == null )
            return null;

        mApiSupported  = new ApiSupported(mJavaActivity);

        return mApiSupported;
    }

    /**
     --------------------------------------------------------
     getXpcChecksObject
     --------------------------------------------------------
     *
     * Returns the XpcChecks instance if already defined,
     * otherwise creates it from the mJavaActivity hands off.
     *
     * @return
     *    XpcChecks instance.
     *
     */
    public static XpcChecks getXpcChecksObject() {
        if ( null != mXpcChecks )
           return mXpcChecks;

        if ( mJavaActivity == null )
            return null;

        mXpcChecks = new XpcChecks(mJavaActivity);

        return mXpcChecks;
    }

    /**
     --------------------------------------------------------
     getIntentHandlerObject
     --------------------------------------------------------
     *
     * Returns teh IntentHandler instance if already defined,
     * otherwise creates it from the mJavaActivity hands off.
     *
     * @return
     *    IntentHandler instance.
     *
     */
    public static IntentHandler getIntentHandlerObject() {
        if ( null != mIntentHandler )
            return mIntentHandler;

        if ( mJavaActivity == null )
            return null;

        mIntentHandler = new IntentHandler(mJavaActivity);

        return mIntentHandler;
    }

    /**
     --------------------------------------------------------
     getFilePathsObject
     --------------------------------------------------------
     *
     * Creates a new GetFilePaths instance from the
     * mJavaActivity hands off.
     *
     * @return
     *    GetFilePaths instance.
     *
     */
    public static GetFilePaths getFilePathsObject() {
        // Not cached: each call builds a fresh GetFilePaths from the current activity, with no
        // null check on it.
        return new GetFilePaths(mJavaActivity);
    }

    /**
     --------------------------------------------------------
     getComponentNameObject
     --------------------------------------------------------
     *
     * Obtains the ComponentName used by Android for
     * DeviceManagement.
     *
     * @return
     *    ComponentName of our DeviceAdminReceiverChild object.
     *
     */
    public static ComponentName getComponentNameObject() {
        // The admin component is resolved from the current activity on every call rather than
        // stored.
        return DeviceAdminReceiverChild.getComponentName(mJavaActivity);
    }

    /**
     --------------------------------------------------------
     getCertificateHelperObject
     --------------------------------------------------------
     *
     * Obtains a CertificateHelper instance.
     *
     * @return
     *    CertificateHelper instance.
     *
     */
    public static CertificateHelper getCertificateHelperObject() {
        // A new helper per call, bound to whatever activity is set at that moment.
        return new CertificateHelper(mJavaActivity);
    }

    public static WifiManager getWifiManagerObject() {
        // Null until setLiveData has been called.
        return mWifiManager;
    }


    public static PKCS12CertFactory getPKCS12CertFactory() {
        // Needs no context, so it is created fresh on each call and works before setLiveData.
        return new PKCS12CertFactory();
    }

    public static ManagedProfileHelper getManagedProfileHelperObject() {
        return new ManagedProfileHelper(mJavaActivity);
    }

    public static WifiSuggestionHelper getWifiSuggestionHelperObject() {
        return new WifiSuggestionHelper(mJavaActivity, mWifiManager);
    }

    public static FileHandler getFileHandlerObject() {
        return new FileHandler(mJavaActivity);
    }

    public static MyConnectionManagerNetworkCallback getMyConnectionManagerNetworkCallback() {
        // Also context-free and created fresh on each call; nothing keeps a reference to it here.
        return new MyConnectionManagerNetworkCallback();
    }


}
