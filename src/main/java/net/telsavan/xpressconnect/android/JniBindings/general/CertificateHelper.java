package net.telsavan.xpressconnect.android.JniBindings.general;

import net.telsavan.xpressconnect.android.LibXpcWorkerActivity;

/**
 * Handed to the native core by GetJavaObjects, bound to the activity.
 */
public class CertificateHelper
{
	//  Declare our pointer to a LibXpcWorkerActivity
	private LibXpcWorkerActivity mActivity;

	public CertificateHelper(LibXpcWorkerActivity activity)
	{
		mActivity = activity;
	}
}
