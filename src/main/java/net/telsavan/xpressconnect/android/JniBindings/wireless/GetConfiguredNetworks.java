/*
 * Refreshes the inherited list with the device's saved Wi-Fi configurations each time update() is
 * called, and leaves the list null when Android returns no list at all.
 */
package net.telsavan.xpressconnect.android.JniBindings.wireless;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

import net.telsavan.sharedmodules.android.Logging.Logger;
import net.telsavan.xpressconnect.android.LibXpcWorkerActivity;
import net.telsavan.xpressconnect.android.Util.JniListResultBase;

public class GetConfiguredNetworks extends JniListResultBase {

    public GetConfiguredNetworks(LibXpcWorkerActivity activity, WifiManager wifiManager) {
        super(activity, wifiManager);
    }

    @Override
    public void update() {
        List<WifiConfiguration> tempList = mWifiManager.getConfiguredNetworks();

        if(tempList == null) {
            Logger.log_error("No configured networks were returned!  The configuration networks list will be empty!");
            // Storing null rather than an empty list keeps a failed query distinguishable from a
            // device that simply has no saved networks.
            mListData = null;
        }
        else {
            mListData = new ArrayList<>();
            if(mListData == null) {
                Logger.log_error("Unable to allocate memory to store an array list!");
            }
            else {
                // Entries are copied one by one into a new list, so the list Android returned is
                // never stored itself; null entries are copied along with the rest.
                for(int i = 0; i < tempList.size(); i++) {
                    mListData.add(tempList.get(i));
                }

                Logger.log_debug("There are " + mListData.size() + " configured network(s) on this device...");
            }
        }
    }
}
