package net.telsavan.xpressconnect.android.JniBindings.general;

import android.app.Activity;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.telsavan.sharedmodules.android.Logging.Logger;
import net.telsavan.xpressconnect.android.JniBindings.GetJavaObjects;
import net.telsavan.xpressconnect.android.LibXpcWorkerActivity;

/**
 * Copies a file into a document the user creates: startFileCopy asks for the document and names
 * its pending event "FileWrite"; the activity's result for that event calls completeFileCopy.
 */
public class CopyToContentHandler
{
	private static CopyToContentHandler mSingletonInstance = null;

	//  The file that the pending copy reads from
	private String mSourceFile = null;

	public static CopyToContentHandler getInstance()
	{
		if (mSingletonInstance == null)
			mSingletonInstance = new CopyToContentHandler();

		return mSingletonInstance;
	}

	/**
	 * @return The id of the "FileWrite" event, or -1 if the document request couldn't be made.
	 */
	public int startFileCopy(LibXpcWorkerActivity activity, String sourceFile, String mimeType,
			String filename)
	{
		mSourceFile = sourceFile;

		int eventId = new IntentHandler(activity).createFile(mimeType, filename);
		if (eventId < 0)
		{
			Logger.log_error("Unable to ask for a document to copy '" + sourceFile + "' into!");
			return -1;
		}

		if (!GetJavaObjects.getEventManager().setEventName(eventId, "FileWrite"))
			Logger.log_error("Unable to name the file copy event!");

		return eventId;
	}

	/**
	 * Copies the source file into the document at uri.
	 * @return True if every byte was written.
	 */
	public boolean completeFileCopy(Activity activity, Uri uri)
	{
		if ((uri == null) || (mSourceFile == null))
		{
			Logger.log_error("No document or source file to complete the file copy with!");
			return false;
		}

		try (InputStream in = new FileInputStream(mSourceFile);
				OutputStream out = activity.getContentResolver().openOutputStream(uri))
		{
			if (out == null)
			{
				Logger.log_error("Unable to open the document '" + uri + "' for writing!");
				return false;
			}

			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0)
				out.write(buffer, 0, count);
		}
		catch (IOException e)
		{
			Logger.log_error("Copying '" + mSourceFile + "' to '" + uri + "' failed : " + e.getMessage());
			return false;
		}

		return true;
	}
}
