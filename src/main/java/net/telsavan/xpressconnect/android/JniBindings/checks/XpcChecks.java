package net.telsavan.xpressconnect.android.JniBindings.checks;

import android.content.Context;

import net.telsavan.sharedmodules.android.Logging.Logger;
import net.telsavan.sharedmodules.android.Util.StringTools;

/**
 * 
 --------------------------------------------------------
 XpcChecks
 --------------------------------------------------------
 *
 * A simple class serving to test various functions for
 * things like whether or not an app is installed.
 *
 */

public class XpcChecks {
    private Context mContext;   //!< The local value of the Android context.

    /**
     * 
     --------------------------------------------------------
     XpcChecks Constructor
     --------------------------------------------------------
     *
     * Constructs the XpcChecks object.
     *
     * @param context
     *    The Android Context value.
     *
     */
    public XpcChecks(Context context) {
        mContext = context;
    }

    /**
     * 
     --------------------------------------------------------
     isAppInstalled
     --------------------------------------------------------
     *
     * Checks to see if the provided class is installed on
     * the users device.
     *
     * @param appNameOrClass
     *    The string to be tested against.
     *
     * @return
     *    Whether it is installed or not.
     *
     */
    public boolean isAppInstalled(String appNameOrClass) {
        boolean ret = true;

        // Empty input returns true without any lookup, so a true result does not by itself show
        // that some app exists.
        if (true == StringTools.stringIsEmpty(appNameOrClass)) {
            Logger.log_warning("Requested if an empty app name or class is installed!  Returning true!");
            return ret;
        }

        // A fresh AppInstalledChecks is created on every call and holds this object's context;
        // with a null context both lookups return false.
        AppInstalledChecks checks = new AppInstalledChecks(mContext);
        if (null == checks) {
            Logger.log_error("Attempt to create a new AppInstalledChecks object failed!  Insufficient memory?");
            ret = false;
        } else {
            Logger.log_debug("Calling checks.isAppInstalled");
            ret = checks.isAppInstalled(appNameOrClass);
        }
        return ret;
    }
}
