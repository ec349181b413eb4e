package net.telsavan.sharedmodules.android.Util;

public class StringTools
{
    public static String stringFromBool( boolean value )
    {
        if ( value )
        {
            return "true";
        }
        return "false";
    }

    /**
     * Only null, "" and a single "\n" count as empty; " " or "\n\n" are not empty.
     */
    public static boolean stringIsEmpty( String s )
    {
        if ((s == null) || ( s.contentEquals( "" ) ) || (s.length() <=0)
               || ( s.contentEquals( "\n" ) ) )
        {
            return true;
        }
        return false;
    }

    public static boolean stringIsNotEmpty( String s )
    {
        return !stringIsEmpty( s );
    }

    /**
     * Both arguments must be non-null and the match is case-sensitive, e.g. "\"Home\"" matches
     * "Home" but not "home".
     */
    public static boolean ssidsMatch( String ssid1, String ssid2 )
    {
        String strippedSsid1;
        String strippedSsid2;

        // Wifiinfo on android ultimately wraps the ssid with quotes, but we aren't ultimately
        // retrieving that value directly from wifiinfo in all cases.  So, we need to filter out
        // quotes from our strings, as well as ignore them when doing the comparison so we don't
        // run into any false negatives.
        strippedSsid1 = ssid1.replace( "\"", "" );
        strippedSsid2 = ssid2.replace( "\"", "" );
        return( strippedSsid1.contentEquals( strippedSsid2 ) );
    }

}
