package net.telsavan.xpressconnect.android.JniBindings.general;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import net.telsavan.sharedmodules.android.Logging.Logger;
import net.telsavan.xpressconnect.android.JniBindings.GetJavaObjects;

/**
 * Starts an Intent for a result that the native core waits for: the pending event's id, offset by
 * 10000, is the request code that LibXpcWorkerActivity.onActivityResult turns back into the event.
 */
public class FireIntent
{
	private static FireIntent mSingletonInstance = null;

	public static FireIntent getInstance()
	{
		if (mSingletonInstance == null)
			mSingletonInstance = new FireIntent();

		return mSingletonInstance;
	}

	/**
	 * Fires the Intent on the UI thread.
	 * @param activity
	 * @param intent
	 * @return The id of the pending event for the result, or -1 when no event could be had.
	 */
	public int fireIntent(final Activity activity, final Intent intent)
	{
		final EventManager eventManager = GetJavaObjects.getEventManager();
		final int eventId = eventManager.createNewEvent();

		if (eventId < 0)
		{
			Logger.log_error("Unable to acquire a pending result event to fire an Intent!");
			return -1;
		}

		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					activity.startActivityForResult(intent, eventId + 10000);
				} catch (ActivityNotFoundException e) {
					// No result will come back, so the event is dropped.
					Logger.log_error("Attempting to start the Intent resulted " +
							"in an ActivityNotFoundException!");
					Logger.log_error(e.getMessage());
					eventManager.deleteEvent(eventId);
				}
			}
		});

		return eventId;
	}
}
