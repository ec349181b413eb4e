package net.telsavan.xpressconnect.android.JniBindings.general;

import net.telsavan.xpressconnect.android.LibXpcWorkerActivity;

/**
 * Handed to the native core by GetJavaObjects, bound to the activity.
 */
public class GetFilePaths
{
	//  Declare our pointer to a LibXpcWorkerActivity
	private LibXpcWorkerActivity mActivity;

	public GetFilePaths(LibXpcWorkerActivity activity)
	{
		mActivity = activity;
	}
}
