/*
 * Turns ConnectivityManager network events into log lines and keeps no state, so it never changes
 * the network itself; it acts only after some caller registers an instance with a
 * ConnectivityManager, and each message is built from the toString output of the objects passed
 * in.
 */
package net.telsavan.xpressconnect.android.JniBindings.general;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;

import net.telsavan.sharedmodules.android.Logging.Logger;

public class MyConnectionManagerNetworkCallback extends ConnectivityManager.NetworkCallback
{
    @Override
    public void onAvailable(Network network)
    {
        Logger.log("The network '" + network.toString()
                + "' is now available!");
    }


    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities)
    {
        Logger.log("The network '" + network.toString()
                + "' now has network capabilities of '" + 
                networkCapabilities.toString() + "'!");
    }

    @Override
    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties)
    {
        Logger.log("The network '" + network.toString()
                + "' now has link properties of '" + 
                linkProperties.toString() + "'!");
    }
    
    @Override
    public void onLosing(Network network, int maxMsToLive)
    {
        // maxMsToLive is the time in milliseconds the system expects the network to last, logged
        // as a raw number.
        Logger.log("The network '" + network.toString()
                + "' is losing its connection with " + maxMsToLive + " ms.");
    }

    @Override
    public void onLost(Network network)
    {
        Logger.log("The network '" + network.toString()
                + "' has lost its connection!");
    }
 

    @Override
    public void onUnavailable()
    {
        // No Network argument is passed here, so the message cannot name which network was
        // unavailable.
        Logger.log("The network is not available!");
    }
}
