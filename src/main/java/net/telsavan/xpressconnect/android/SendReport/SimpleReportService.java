/*
 * Uploads a saved report file, one attempt for each alarm-driven intent. It reads the file named
 * by the "filePath" extra, URL-encodes the whole text and POSTs it as the form field xmlData to
 * destinationServer. A send that succeeds, or a file that can't be read, ends the cycle: the
 * report and its attempt counter are deleted and the alarm is cancelled. A failed send raises a
 * counter stored in reportattempts.txt beside the report, and once that counter reaches
 * MAX_ATTEMPTS the cycle ends the same way. Every branch finishes by passing the intent to the
 * parent service.
 */
package net.telsavan.xpressconnect.android.SendReport;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;

import net.telsavan.sharedmodules.android.JniBindings.general.HttpHelper;
import net.telsavan.sharedmodules.android.Util.StringTools;

public class SimpleReportService extends WakefulIntentService
{
    /**
     * The counter is checked before it is raised: failure n reads n-1, so the service gives up on
     * the 97th failure, when it reads 96.
     */
    private static final int MAX_ATTEMPTS = 96;
    
    private String destinationServer = "https://bvt.telsavan.net";
    
    public SimpleReportService()
    {
        super("XPCReportService");
    }

    
    /**
     * This routine cancels the alarm that is responsible for calling our
     * intent service over to send data.
     */
    private void cancelService()
    {
        android.app.AlarmManager mgr;

        Log.i("XPCReportService", "Cancelling service.");

        // Cancel the alarm for sending the report data.
        Intent alarmIntent = new Intent(this, OnAlarmReceiver.class);
        // Same target class and request code 0 as the alarm set in SendReport, so this
        // PendingIntent matches that alarm and cancel() stops it.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);
        mgr = (android.app.AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mgr.cancel(pi);
    }
    
    
    @Override
    protected void onHandleIntent(Intent intent)
    {
        String filePath;
        boolean sentResult;
        
        Log.i("XPCReportService", "Attempting to send reporting data...");
        
        filePath = intent.getStringExtra("filePath");
        if(filePath == null)
        {
            Log.e("XPCReportService", "No file path was provided to the reporting service!  Cancelling future attempts to send report data!");
            cancelService();
            // Each exit path hands the intent to the parent before returning.
            super.onHandleIntent(intent);
            return;
        }
        
        // true also comes back when the report can't be read or encoded, so those cases end the
        // cycle just as a success does.
        sentResult = sendReportData(filePath);
        if(sentResult == true)
        {
            // We successfully sent the data.  Clean up. 
            Log.i("XPCReportService", "Reporting data sent.");
            // The delete results are ignored; a file that is already gone is not an error here.
            new File(filePath).delete();
            cleanupAttemptFile(filePath);
            cancelService();
            super.onHandleIntent(intent);
            return;
        }
        
        // If we're here, then something went wrong.  Check to see if we've tried to send
        // this too many times.
        int attempts = getAttemptCount(filePath);
        Log.i("XPCReportService", "Have made " + attempts + " attempt(s) to send report data.");
        if(attempts >= MAX_ATTEMPTS)
        {
            // We're done.  Too many tries.  Give up.
            // Clean up our mess.
            Log.i("XPCReportService", "Maximum number of reporting attempts reached.  Giving up.");
            new File(filePath).delete();
            cleanupAttemptFile(filePath);
            cancelService();
        }
        else
        {
            // Too early to give up.  Just increment our count of attempts.
            incrementAttemptCount(filePath);
        }
        
        // Let the parent handle the intent.
        super.onHandleIntent(intent);
    }

    private String getPathOnly(String filePath)
    {
        // Example: "/data/files/report.xml" gives "/data/files". With no separator, lastIndexOf
        // returns -1 and substring throws.
        return filePath.substring(0, filePath.lastIndexOf(File.separator));
    }
    
    private String getAttemptFilePath(String reportFilePath)
    {
        String result = getPathOnly(reportFilePath);
        
        // getPathOnly strips the final separator, so it is normally added back here. Example:
        // "/data/files/report.xml" gives "/data/files/reportattempts.txt", so all reports in one
        // directory share one counter file.
        if(!result.endsWith(File.separator))
            result += File.separator;
        
        result += "reportattempts.txt";
        
        return result;
    }
    
    private int getAttemptCount(String reportFilePath)
    {
        String attemptPath = getAttemptFilePath(reportFilePath);
        String attemptsString = readFile(attemptPath);
        
        // If we can't find the attempts file, the number of attempts will be zero.
        // Otherwise, read it in as an integer.
        return StringTools.stringIsEmpty(attemptsString) ? 0 : Integer.parseInt(attemptsString.trim());
    }
    
    
    private void incrementAttemptCount(String reportFilePath)
    {
        String attemptPath = getAttemptFilePath(reportFilePath);
        int attempts = getAttemptCount(reportFilePath);
        boolean result;
        
        // Append mode is false, so the file is replaced: a stored "2" becomes "3".
        result = writeFile(attemptPath, Integer.toString(attempts + 1), false);

        if(result != true)
            Log.e("XPCReportService", "Unable to write the attempts file to the file system!");
    }
    
    
    // Call this routine when all the work is done to delete the attempt count file
    // if it hasn't been removed already.
    private void cleanupAttemptFile(String reportFilePath)
    {
        String attemptPath = getAttemptFilePath(reportFilePath);
        new File(attemptPath).delete();
    }    

    
  /**
   * Reads the whole file with the platform default charset and puts "\n" after every line,
   * including the last. A missing file and any read error both give null.
   */
  public String readFile(String path)
  {
      FileInputStream fstream;
      DataInputStream dstream;
      BufferedReader br;
      StringBuilder sb;
      String result;
      String line;

      result = null;
      try
      {
          fstream = new FileInputStream(path);
          dstream = new DataInputStream(fstream);
          br = new BufferedReader(new InputStreamReader(dstream));
          
          sb = new StringBuilder();
          while( (line = br.readLine()) != null )
          {
              sb.append(line + "\n");
          }
          br.close();
          dstream.close();
          fstream.close();
          
          result = sb.toString();
      }
      catch (Exception e)
      {
      }

      return result;
  }
    

   /**
    * Writes the text as UTF-8, appending or replacing. Returns false if the file can't be opened,
    * the write fails or the close fails; the finally block closes the writer even after a failed
    * write.
    */
   public static boolean writeFile(String path, String text, boolean appendMode)
   {
       Writer out;
       
       try
       {
           out = new OutputStreamWriter(new FileOutputStream(path, appendMode), "UTF-8");
       } catch(UnsupportedEncodingException e)
       {
           e.printStackTrace();
           return false;
       } catch (FileNotFoundException e)
       {
           e.printStackTrace();
           return false;
       }


       try 
       { 
            out.write(text);
       } catch (IOException e)
       {
           e.printStackTrace();
           return false;
      } finally
      {
          try
          {
              out.close();
          } catch (IOException e)
          {
              e.printStackTrace();
              return false;
          }
      }
      
      // If we're here, we succeeded.
      return true;
   }

      
    private boolean sendReportData(String filePath)
    {
        String data;
        
        // Return 'true' if this worked, we don't want to try again later.
        boolean result = true;

        data = readFile(filePath);
        // An unreadable report keeps result true, so the caller deletes it and stops retrying.
        if(data == null)
        {
            Log.e("XPCReportService", "Unable to read the report data to be sent.  Won't try again later.");
        }
        else
        {
            Log.i("XPCReportService", "Sending report data :");
            Log.i("XPCReportService", data);
            try
            {
                // The whole body becomes a single form value. Example: "<a b>" encodes to
                // "%3Ca+b%3E".
                data = URLEncoder.encode(data, "UTF-8");
            } catch (UnsupportedEncodingException e)
            {
                Log.e("XPCReportService", "Our URL encoding type isn't supported.  Won't try to send report data anymore.");
                // Returns true, so an encoding failure also ends the cycle without retrying.
                return result;
            }
            result = uploadData(data);
        }
        
        return result;
    }
    
    
    private boolean uploadData(String data)
    {
        HttpHelper httpHelper = new HttpHelper();
        boolean result = true;
        
        httpHelper.setPostData("xmlData=" + data);
        httpHelper.getWebPage(this.destinationServer + "/pipe/storeAndroidData.php");
        
        // Any status other than 200, including a redirect, counts as a failure and leads to a
        // retry.
        if(httpHelper.getHttpResultCode() != 200)
        {
            result = false;
            Log.e("XPCReportService", "Unable to send data to https server.");
        }
        
        return result;
    }
}
