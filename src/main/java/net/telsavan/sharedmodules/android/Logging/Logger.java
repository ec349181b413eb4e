/*
 * Static native logging calls per severity, plus an encoded debug variant, all implemented in
 * native code.
 */
package net.telsavan.sharedmodules.android.Logging;

public class Logger
{
    public static native void log( String msg );
    public static native void log_warning( String msg );
    public static native void log_debug( String msg );
    public static native void log_debug_encoded( String msg );
    public static native void log_error( String msg );
}
