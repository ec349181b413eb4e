/*
 * Passes a start-over URL into native code and reports success.
 */
package net.telsavan.xpressconnect.android.AndroidToNativeEvents;

public class AndroidToNativeEvents
{
    static public native boolean sendStartOverSignal( String urlString );
}
