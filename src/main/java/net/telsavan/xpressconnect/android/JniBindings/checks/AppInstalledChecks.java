package net.telsavan.xpressconnect.android.JniBindings.checks;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

import net.telsavan.sharedmodules.android.Logging.Logger;
import net.telsavan.sharedmodules.android.Util.StringTools;

/*
 --------------------------------------------------------
 AppInstalledChecks
 --------------------------------------------------------
 This class provides support to check to see if an App
 is installed on the users device.
 */

public class AppInstalledChecks {
    private Context mContext;   //!< The local value of the Android Context.

    /**
     *
     --------------------------------------------------------
     AppInstalledChecks Constructor.
     --------------------------------------------------------

     AppInstalledChecks Constructor and initializes local
     context variables.

     @param context
        The Android Context
     */
    public AppInstalledChecks(Context context) {
        mContext = context;
    }

    /**
     * --------------------------------------------------------
     * isAppInstalledByName
     * --------------------------------------------------------
     * Checks to see if an app is installed by calling it's name
     *
     * @param appName
     *    Name of the App to check.
     *
     * @return
     *    true if app is installed by the name specified,
     *    false otherwise.
     */
    private boolean isAppInstalledByName(String appName) {
        // Starts true so that empty input returns true without a lookup, the same answer XpcChecks
        // gives for empty input.
        boolean ret = true;
        List<ResolveInfo> pkgAppsList;

        if (true == StringTools.stringIsEmpty(appName))
            return ret;

        if (null == mContext) {
            Logger.log_error("No context was defined in AppInstalledChecks!");
            return false;
        }


        PackageManager pm = mContext.getPackageManager();
        if (null != pm) {
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Only activities shown in the launcher (ACTION_MAIN plus CATEGORY_LAUNCHER) are
            // listed, so apps with no launcher entry are never found.
            pkgAppsList = pm.queryIntentActivities(mainIntent, 0);

            for (int i = 0; i < pkgAppsList.size(); i++) {
                ResolveInfo r = pkgAppsList.get(i);
                // Exact, case-sensitive match against the visible app label; the first hit ends
                // the search.
                if (appName.contentEquals(r.activityInfo.applicationInfo.loadLabel(pm).toString()))
                    return ret;
            }
            // Reached only when no launcher entry matched the label.
            ret = false;
        } else {
            Logger.log_error("The package manager provided is null in AppInstalledChecks!");
            ret = false;
        }

        return ret;
    }

    /**
     * --------------------------------------------------------
     * isAppInstalledByClass
     * --------------------------------------------------------
     * Checks to see if an app is installed by calling it's class.
     * <p>
     * For example:   exampleapp is the name.	net.example.exampleapp is the class
     *
     * @param appClass Class of the App
     * @return boolean-True is app is installed by the name specified, false otherwise.
     */
    private boolean isAppInstalledByClass(String appClass) {
        // Unlike the label check, empty input returns false here.
        boolean ret = false;
        List<ResolveInfo> pkgAppsList;

        if (true == StringTools.stringIsEmpty(appClass)) {
            Logger.log_error("No app class provided in AppInstalledChecks!");
            return false;
        }

        if (null == mContext) {
            Logger.log_error("No context was defined in AppInstalledChecks!");
            return false;
        }


        PackageManager pm = mContext.getPackageManager();

        if (null != pm) {
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            pkgAppsList = pm.queryIntentActivities(mainIntent, 0);

            for (int i = 0; i < pkgAppsList.size(); i++) {
                ResolveInfo r = pkgAppsList.get(i);
                // Compared with the package name of each launcher activity, for example
                // net.example.exampleapp, not with a class name.
                if (appClass.contentEquals(r.activityInfo.packageName))
                    return true;
            }
        } else {
            Logger.log_error("The package manager provided is null in AppInstalledChecks!");
            ret = false;
        }

        return ret;
    }

    /**
     * --------------------------------------------------------
     * public isAppInstalled
     * --------------------------------------------------------
     * An umbrella method for either isAppInstalledByName or
     * isAppInstalledByClass.
     *
     * @param appNameOrClass
     *    Name or Class of the App to check.
     *
     * @return
     *    true if app is installed by the name specified,
     *    false otherwise.
     */
    public boolean isAppInstalled(String appNameOrClass) {
        boolean ret = false;

        Logger.log_debug("Checking by app name...");
        // The label match runs first and the package check only if it fails, so a string matching
        // either one counts as installed; empty input never reaches the package check.
        if (true == isAppInstalledByName(appNameOrClass))
            ret = true;
        else {
            Logger.log_debug("Checking by app class...");
            if (true == isAppInstalledByClass(appNameOrClass))
                ret = true;
        }
        return ret;
    }
}
