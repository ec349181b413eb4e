/*
 * Refreshes the inherited list with the SSID strings from the WifiManager's latest scan results,
 * skipping null entries and empty SSIDs. Nothing is collected unless ApiSupported reports that the
 * app holds scan permission.
 */
package net.telsavan.xpressconnect.android.JniBindings.wireless;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

import net.telsavan.sharedmodules.android.Logging.Logger;
import net.telsavan.sharedmodules.android.Util.StringTools;
import net.telsavan.xpressconnect.android.JniBindings.ApiCompatibility.ApiSupported;
import net.telsavan.xpressconnect.android.LibXpcWorkerActivity;
import net.telsavan.xpressconnect.android.Util.JniListResultBase;

public class GetVisibleSsids extends JniListResultBase {

    public GetVisibleSsids(LibXpcWorkerActivity activity, WifiManager wifiManager) {
        super(activity, wifiManager);
    }

    @Override
    public void update() {
        ApiSupported supported = new ApiSupported(mActivity);
        // Without permission, and likewise when Android returns null results, update() returns
        // without touching mListData, so whatever an earlier update stored stays in place.
        if(!supported.haveWirelessScanPermission()) {
            Logger.log_debug("This app currently lacks permission to gather scan information!  No scan data will be returned!");
            return;
        }

        List<ScanResult> scanResults = mWifiManager.getScanResults();

        if(scanResults == null) {
            Logger.log_warning("No scan results were returned from Android!");
            return;
        }

        mListData = new ArrayList<>();
        if(mListData == null) {
            Logger.log_error("Unable to allocate a string list while getting visible SSIDs!  Out of memory?");
            return;
        }

        for(int i = 0; i < scanResults.size(); i++) {
            ScanResult tempResult = scanResults.get(i);
            if(tempResult == null) {
                Logger.log_warning("Found a null scan result while getting visible SSIDs!");
                continue;
            }

            // Empty SSIDs are dropped, so hidden networks never appear in the list.
            if(StringTools.stringIsEmpty(tempResult.SSID)) {
                Logger.log_warning("Got an empty SSID.  At least one network is probably hidden!");
                continue;
            }

            // No duplicate check is made: if three access points broadcast the same SSID, that
            // name is added three times.
            mListData.add(tempResult.SSID);
        }

        Logger.log_debug("Found " + mListData.size() + " SSIDs in a scan...");
    }
}
