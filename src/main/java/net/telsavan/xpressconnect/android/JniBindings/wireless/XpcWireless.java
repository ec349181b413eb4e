/*
 * Wraps one WifiManager and the worker activity to answer wireless questions for the native layer.
 * It hands out cached list holders for configured networks and visible SSIDs, logs scan results,
 * removes or connects to a saved network by SSID, and reports whether the supplicant has finished
 * authenticating. Scan-based work first checks scan permission through ApiSupported. The MAC
 * lookup reads an interface's IPv6 link-local address, extracts the EUI-64 interface identifier,
 * turns it back into six bytes, and formats them as colon-separated hex through bytesToHex and
 * then fixMac.
 */
package net.telsavan.xpressconnect.android.JniBindings.wireless;

import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

import net.telsavan.sharedmodules.android.Logging.Logger;
import net.telsavan.sharedmodules.android.Util.StringTools;
import net.telsavan.xpressconnect.android.JniBindings.ApiCompatibility.ApiSupported;
import net.telsavan.xpressconnect.android.LibXpcWorkerActivity;
import net.telsavan.xpressconnect.android.Util.AndroidApiLevels;

public class XpcWireless {

    /**
     * Every WifiManager call in this class goes through this field without a null check.
     */
    private WifiManager mWifiManager                        = null;
    /**
     * The two holders are created lazily on first request and then reused, so all callers share
     * one instance and see each other's refreshes.
     */
    private GetVisibleSsids mVisibleSsids                   = null;
    private GetConfiguredNetworks mConfiguredNetworks       = null;
    private WifiConfiguration mActiveWifiConfiguration      = null;
    private LibXpcWorkerActivity mActivity                  = null;

    public XpcWireless(LibXpcWorkerActivity activity, WifiManager wifiManager) {
        mActivity = activity;
        mWifiManager = wifiManager;
    }

    /**
     * On the first call the holder is only constructed, with no update() issued from here; each
     * later call refreshes that same instance through update() before returning it.
     */
    public GetConfiguredNetworks getConfiguredNetworks() {
        if(mConfiguredNetworks != null) {
            mConfiguredNetworks.update();
            return mConfiguredNetworks;
        }
        else {
            mConfiguredNetworks = new GetConfiguredNetworks(mActivity, mWifiManager);
            return mConfiguredNetworks;
        }
    }

    /**
     * Same lazy caching as getConfiguredNetworks, applied to the visible-SSID holder.
     */
    public GetVisibleSsids getVisibleSsids() {
        if(mVisibleSsids != null) {
            mVisibleSsids.update();
            return mVisibleSsids;
        }
        else {
            mVisibleSsids = new GetVisibleSsids(mActivity, mWifiManager);
            return mVisibleSsids;
        }
    }

    /**
     * Writes one debug block per scan result; when scan permission is missing, only a single log
     * line is written.
     */
    public void logWirelessNetworkScanData() {
        ApiSupported apiChecks = new ApiSupported(mActivity);
        if(apiChecks == null) {
            Logger.log_error("Unable to allocate memory for the 'API supported' object!  Assuming we can't scan!");
        }
        else if(!apiChecks.haveWirelessScanPermission()) {
            Logger.log_debug("We don't have wireless scan permissions.  Will skip scanning...");
        }
        else {
            List<ScanResult> networks = mWifiManager.getScanResults();

            ScanResult result;
            Logger.log_debug("---- Wireless Networks Visible ----");
            // The header is already written, so a null list from Android leaves just the header in
            // the log.
            if(networks == null) {
                return;
            }
            for(int i = 0; i < networks.size(); i++) {
                result = networks.get(i);
                // A null entry is reported with its index and skipped instead of ending the loop.
                if(result == null) {
                    Logger.log_debug("*** The network at index " + i + " was null!");
                }
                else {
                    Logger.log_debug("-- SSID : " + result.SSID);
                    Logger.log_debug("        BSSID                  : " + result.BSSID);
                    Logger.log_debug("        Capabilities           : " + result.capabilities);

                    // isPasspointNetwork and the operator and venue fields are read only on
                    // Android 6.0 or later, the level at which those members were added.
                    if (Build.VERSION.SDK_INT >= AndroidApiLevels.ANDROID_6_0) {
                        Logger.log_debug("        Is Passpoint           : " + result.isPasspointNetwork());
                        if(result.isPasspointNetwork()) {
                            Logger.log_debug("        Operator Friendly Name : " + result.operatorFriendlyName);
                            Logger.log_debug("        Venue Name             : " + result.venueName);
                        }
                    }

                    Logger.log_debug("        Frequency              : " + result.frequency);
                }
            }
        }
    }

    /**
     * Finds the first saved configuration whose SSID equals the argument either bare or wrapped in
     * double quotes, removes it, and persists the change. It returns true only if both the removal
     * and the save succeed. For example, Lab matches a stored SSID of Lab or "Lab".
     */
    public boolean deleteConfigurationForSsid(String ssidToDelete) {
        final String quotedSsidToDelete = "\"" + ssidToDelete + "\"";
        if(StringTools.stringIsEmpty(ssidToDelete)) {
            Logger.log_error("Unable to delete an SSID with a blank name!");
            return false;
        }

        List<WifiConfiguration> configuredSsids = mWifiManager.getConfiguredNetworks();
        if(configuredSsids == null) {
            Logger.log_error("Unable to locate the SSID '" + ssidToDelete + "'!  Cannot delete it!");
            return false;
        }
        Logger.log_debug("Found " + configuredSsids.size() + " configured networks.");

        WifiConfiguration foundNetwork = null;
        String tempSsid;
        for(int i = 0; i < configuredSsids.size(); i++) {
            if(configuredSsids.get(i) == null) {
                continue;
            }
            tempSsid = configuredSsids.get(i).SSID;

            // Configured SSIDs may or may not be wrapped in quotes, so check both forms.
            Logger.log_debug("Checking : " + tempSsid + " == (" + ssidToDelete + " || " + quotedSsidToDelete + ")");
            if(ssidToDelete.equals(tempSsid) || quotedSsidToDelete.equals(tempSsid)) {
                Logger.log_debug("Located the configuration for SSID : " + ssidToDelete);
                foundNetwork = configuredSsids.get(i);
                // Only the first match is removed; any further configuration with the same SSID
                // stays saved.
                break;
            }
        }

        if(foundNetwork == null) {
            Logger.log_error("Unable to locate the SSID '" + ssidToDelete + "'!  Cannot delete it!");
            return false;
        }

        // Removal goes by the network id of the located entry, not by its SSID.
        if(!mWifiManager.removeNetwork(foundNetwork.networkId)) {
            Logger.log_error("Unable to remove the network with SSID '" + ssidToDelete + "'!");
            return false;
        }

        Logger.log_debug("Remove network call was a success...");
        // A failed save makes the method return false even though removeNetwork has already
        // succeeded.
        if(!mWifiManager.saveConfiguration()) {
            Logger.log_error("Unable to save the network configurations without the deleted SSID!");
            return false;
        }

        Logger.log_debug("Saved the configuration after removing the network...");
        return true;
    }

    /**
     * Connects to the first saved configuration whose SSID matches according to
     * StringTools.ssidsMatch. An SSID without a saved configuration cannot be reached this way and
     * yields false.
     */
    public boolean connectToSsid(String ssidName) {
        if(StringTools.stringIsEmpty(ssidName)) {
            Logger.log_error("The SSID name provided to connect to is empty!  Cannot connect!");
            return false;
        }

        List<WifiConfiguration> configuredNetworks = mWifiManager.getConfiguredNetworks();
        if(configuredNetworks == null) {
            Logger.log_debug("Unable to find the SSID '" + ssidName + "' to connect to!");
            return false;
        }
        WifiConfiguration tempConfig;
        for(int i = 0; i < configuredNetworks.size(); i++) {
            tempConfig = configuredNetworks.get(i);
            if(tempConfig == null) {
                Logger.log_error("A null network configuration was found at index " + i +
                    "!  Will attempt to continue!");
                continue;
            }

            // Entries with a null SSID are skipped before matching.
            if(tempConfig.SSID != null && StringTools.ssidsMatch(tempConfig.SSID, ssidName)) {
                Logger.log("Found SSID '" + ssidName + "' at network ID " + tempConfig.networkId + ".  Attempting to connect...");

                // A failed disconnect only logs a warning; the connection attempt still goes
                // ahead.
                if(!mWifiManager.disconnect()) {
                    Logger.log_warning("Unable to disconnect from the current SSID!  We may have problems migrating to the target network!");
                }

                // Passing true tells Android to disable the other saved networks while attempting
                // this one. The result of enableNetwork is returned directly, so true means the
                // request was accepted, not that the link is already authenticated.
                return mWifiManager.enableNetwork(tempConfig.networkId, true);
            }
        }

        Logger.log_debug("Unable to find the SSID '" + ssidName + "' to connect to!");
        return false;
    }

    /**
     * Returns true only for the COMPLETED supplicant state; intermediate states such as
     * ASSOCIATING or FOUR_WAY_HANDSHAKE, and a missing WifiInfo or state, all give false.
     */
    public boolean areConnectedAndAuthenticated() {
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        if(wifiInfo == null) {
            Logger.log_error("No WifiInfo was returned from the WifiManager!");
            return false;
        }

        SupplicantState authState = wifiInfo.getSupplicantState();
        if(authState == null) {
            Logger.log_error("Didn't get a current supplicant state value!");
            return false;
        }

        if(authState != SupplicantState.COMPLETED) {
            Logger.log_debug("The authentication attempt has not completed yet..  (Current state : "+ authState.toString() + ")");
            return false;
        }

        return true;
    }

    /**
     * Returns null when the interface is not found, when it has no qualifying IPv6 address, or
     * when getByName throws a SocketException. Every IPv6 address on the interface is examined,
     * and a later qualifying address overwrites an earlier result, so the last match wins.
     */
    public String getMacAddressFromInterface(String intName)
    {
        Logger.log_debug("Looking for MAC address for interface : " + intName);
        String result = null;

        try {
            NetworkInterface wlan = NetworkInterface.getByName(intName);
            if (wlan != null) {
                Enumeration<InetAddress> enumIpAddr =
                        wlan.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress instanceof Inet6Address) {
                        Inet6Address inet6Addr = (Inet6Address)inetAddress;
                        byte[] macResult = getMacAddressFromIpv6(inet6Addr);
                        if(macResult != null) {
                            result = bytesToHex(macResult);

                            if(!StringTools.stringIsEmpty(result)) {
                                result = fixMac(result);
                            }
                        }
                    }
                }
            }
        }
        catch(SocketException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Inserts a colon after every second character except the last, so twelve hex digits such as
     * 001A2B3C4D5E become 00:1A:2B:3C:4D:5E, which is 17 characters and fits the builder's initial
     * capacity of 18.
     */
    private String fixMac(String inMac) {
        StringBuilder b = new StringBuilder(18);
        for(int i = 0; i < inMac.length(); i++) {
            b.append(inMac.charAt(i));
            // An odd index marks the second digit of each byte, and the length check keeps a colon
            // off the end.
            if (i % 2 == 1 && i != inMac.length()-1) {
                b.append(':');
            }
        }

        return b.toString();
    }

    /**
     * Upper-case digits, so the formatted MAC comes out in upper-case hex.
     */
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    private String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking with 0xFF turns a negative byte into the range 0..255, which keeps both
            // table indexes within 0..15. For example, byte -2 becomes 254, giving F from 254 >>>
            // 4 = 15 and E from 254 & 0x0F = 14.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }

        return new String(hexChars);
    }

    /**
     * Recovers a 48-bit MAC from a link-local IPv6 address whose interface identifier was built by
     * EUI-64, and returns null for any other address.
     */
    private byte[] getMacAddressFromIpv6(Inet6Address ipv6) {
        byte[] eui48mac = null;
        if(ipv6 == null) {
            return eui48mac;
        }

        byte[] ipv6Bytes = ipv6.getAddress();
        // Only 16-byte addresses qualify, and only when their first two bytes are fe 80 and bytes
        // 11 and 12 hold ff fe, the marker that EUI-64 inserts into the middle of the MAC.
        if (ipv6Bytes != null && ipv6Bytes.length == 16) {
            //EUI64
            if (ipv6Bytes[0] == (byte)0xfe
                    && ipv6Bytes[1] == (byte)0x80
                    && ipv6Bytes[11] == (byte)0xff
                    && ipv6Bytes[12] == (byte)0xfe) {
                // The MAC is made of bytes 8-10 and 13-15, with the ff fe marker dropped, and XOR
                // 2 flips back the universal/local bit that EUI-64 inverts in the first byte. For
                // identifier bytes 02 1A 2B FF FE 3C 4D 5E, the result is 00 1A 2B 3C 4D 5E.
                eui48mac = new byte[]{(byte)(ipv6Bytes[8]^2),
                        ipv6Bytes[9], ipv6Bytes[10],
                        ipv6Bytes[13], ipv6Bytes[14], ipv6Bytes[15]
                };
            }
        }

        return eui48mac;
    }
}
