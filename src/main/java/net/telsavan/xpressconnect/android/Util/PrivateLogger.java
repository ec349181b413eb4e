/*
 * Process-wide logger: getInstance lazily creates one shared object that keeps a single optional
 * PrintWriter. Callers open a file in the app's files directory, log through it, and then close
 * it. Each log method writes to logcat with the tag "libxpcworker" and, while a file is open, also
 * appends a line stamped with Unix seconds and a severity prefix. If no context is given or the
 * file can't be opened, logging continues to logcat only.
 */
package net.telsavan.xpressconnect.android.Util;

import android.content.Context;
import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class PrivateLogger
{
    private static final String TAG = "libxpcworker";
    private static PrivateLogger mSingletonInstance = null;
    private PrintWriter mLogger = null;
    

    private PrivateLogger()
    {
    }
    
    
    /**
     * Lazy creation with no locking; the first call builds the instance, and later calls return
     * the same one.
     */
    public static PrivateLogger getInstance()
    {
        if(mSingletonInstance == null)
            mSingletonInstance = new PrivateLogger();
        
        return mSingletonInstance;
    }
    
    
    public void openLogFile(Context ctx, String filename)
    {
        String absPath;
        FileWriter fw;
        
        if(ctx == null)
        {
            Log.e(TAG, "No context available.  Won't write private log file to '" + filename + "'!");
            return;
        }
        
        absPath = ctx.getFilesDir().getAbsolutePath();
        absPath += "/";
        absPath += filename;
        
        try
        {
            // The second argument true means append, so each open adds to the same file rather
            // than replacing it.
            fw = new FileWriter(absPath, true);
            mLogger = new PrintWriter(fw);
        } catch (IOException e)
        {
            Log.e(TAG, "Failed to create or append the referrer.log file!  Exception : " + e.getMessage());
            mLogger = null;
        }        
    }

    
    
    public void closeLogFile()
    {
        if(mLogger != null)
        {
            // Flushes buffered lines before closing. The writer reference stays set after the
            // close.
            mLogger.flush();
            mLogger.close();
        }
    }
    
    
    public void log(String logline)
    {
        Log.i(PrivateLogger.TAG, logline);
        logToFile("", logline);
    }
    
    
    public void logDebug(String logline)
    {
        Log.d(PrivateLogger.TAG, logline);
        logToFile("*DEBUG*", logline);
    }

    
    
    public void logError(String logline)
    {
        Log.e(PrivateLogger.TAG, logline);
        logToFile("!!ERROR!!", logline);
    }
    
    
    public void logWarning(String logline)
    {
        Log.w(PrivateLogger.TAG, logline);
        logToFile("<WARNING>", logline);
    }

    public void logToFile(String prefix, String logline)
    {
        String decoratedLogLine;

        if(mLogger != null)
        {            
            // log() passes the literal "", and Java interns string literals, so this identity test
            // matches it. Example: at 1234567 ms a warning "disk full" is written as "1234 -
            // <WARNING> - disk full".
            if(prefix == "")
                decoratedLogLine = Long.toString(System.currentTimeMillis() / 1000) + " - " + logline;
            else
                decoratedLogLine = Long.toString(System.currentTimeMillis() / 1000) + " - " + prefix + " - " + logline;
            
            mLogger.println(decoratedLogLine);
        }
    }
}
