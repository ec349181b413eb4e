package net.telsavan.sharedmodules.android.JniBindings.general;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a web page with HttpURLConnection: a form POST of the post data when it is set, else a
 * GET. Logs with android.util.Log, since it runs where the native core may not be loaded.
 */
public class HttpHelper
{
    private static final String TAG = "HttpHelper";

    private String mPostData = null;
    private int mHttpResultCode = -1;

    public void setPostData( String data )
    {
        mPostData = data;
    }

    /**
     * The response code of the last request, or -1 when no response came.
     */
    public int getHttpResultCode()
    {
        return mHttpResultCode;
    }

    /**
     * Requests the URL and records the response code.
     * @return The response body, or null when there was none.
     */
    public String getWebPage( String url )
    {
        HttpURLConnection connection = null;

        mHttpResultCode = -1;
        try
        {
            connection = (HttpURLConnection) new URL( url ).openConnection();
            if ( mPostData != null )
            {
                connection.setRequestMethod( "POST" );
                connection.setDoOutput( true );
                connection.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded" );
                OutputStream out = connection.getOutputStream();
                out.write( mPostData.getBytes( "UTF-8" ) );
                out.close();
            }

            mHttpResultCode = connection.getResponseCode();
            InputStream in = ( mHttpResultCode < 400 ) ? connection.getInputStream() : connection.getErrorStream();
            if ( in == null )
            {
                return null;
            }

            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ( ( count = in.read( buffer ) ) > 0 )
            {
                body.write( buffer, 0, count );
            }
            in.close();
            return body.toString( "UTF-8" );
        }
        catch ( IOException e )
        {
            Log.e( TAG, "Request to '" + url + "' failed : " + e.getMessage() );
            return null;
        }
        finally
        {
            if ( connection != null )
            {
                connection.disconnect();
            }
        }
    }
}
