/*
 * Non-cancelable dialog fragment that asks for a URL, can show an error line, and passes a
 * non-empty entry to the host activity through AddressDialogListener. onAttach captures the host
 * as the listener, so an activity that does not implement the interface fails there with a
 * ClassCastException. The first error text arrives as the "errorText" argument from newInstance,
 * and updateError can replace it while the dialog is open. The instance is retained across
 * activity recreation, and onDestroyView works with that setting.
 */
package com.cydebex.browser;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.telsavan.xpressconnect.R;

public class AddressDialog extends DialogFragment implements View.OnClickListener
{
	private AddressDialogListener				mListener;
	private EditText							mUrlEntry;
	private Button								mOkayButton;
	private TextView							mErrorText;
	private String								mErrorMessage;
	private String								mAddressData;
	private View								mErrorLine;

	/**
	 * Helper to create a new instance of this dialog.
	 * @param errorText				The error message to use on the dialog.  Can be null.
	 * @return						An instance of the AddressDialog
	 */
	public static AddressDialog newInstance(String errorText)
	{
		AddressDialog			dialog = new AddressDialog();
		Bundle					args = new Bundle();
		
		args.putString("errorText", errorText);
		dialog.setArguments(args);
		return(dialog);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Some input data that is critical to retain
		setCancelable(false);
		// A retained fragment keeps its fields when the activity is recreated. onDestroyView
		// depends on this flag.
		setRetainInstance(true);
	}
	
	@Override
	public void onDestroyView()
	{
		if(getDialog() != null && getRetainInstance())
		{
			// Clearing the dismiss message stops tearing down the view from dismissing the
			// retained dialog during a configuration change.
			getDialog().setDismissMessage(null);
		}
		
		super.onDestroyView();
	}
	
	public interface AddressDialogListener
	{
		public void onDialogPositiveClick(DialogFragment dialog, String url);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View				result;
		
		result = inflater.inflate(R.layout.address_prompt_dialog, container, false);
		
		// Save the parameter information from the argument
		mErrorMessage = getArguments().getString("errorText");
		
		// Locate the components
		mUrlEntry = result.findViewById(R.id.urlTextEdit);
		
		mOkayButton = result.findViewById(R.id.xpc_OkayBtn);
		mOkayButton.setOnClickListener(this);
		
		mErrorText = result.findViewById(R.id.errorText);
		mErrorLine = result.findViewById(R.id.errorLine);
		

		// Set up the dialog title
		getDialog().setTitle(R.string.xpc_url_entry_title);

		// When there is no error text view, only the error line is hidden. A null or empty message
		// also hides the line.
		if(mErrorText != null)
		{
			if(mErrorMessage != null && !mErrorMessage.isEmpty())
			{
				if(mErrorText != null)
				{
					mErrorText.setText(mErrorMessage);
				}
				if(mErrorLine != null)
				{
					mErrorLine.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if(mErrorLine != null)
				{
					mErrorLine.setVisibility(View.INVISIBLE);
				}
			}
		}
		else
		{
			mErrorLine.setVisibility(View.INVISIBLE);
		}
		
		// Focus combined with SOFT_INPUT_STATE_VISIBLE opens the keyboard on the entry field as
		// soon as the dialog appears.
		mUrlEntry.requestFocus();
		
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		return(result);
	}
	
	/**
	 * The browser activity calls this when another error arrives while the dialog is already
	 * showing. Nothing changes if the views have not been created yet.
	 */
	public void updateError(String errorMessage)
	{
		if(mErrorText != null)
		{
			mErrorText.setText(errorMessage);
			if(mErrorLine != null)
			{
				mErrorLine.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		if(v == mOkayButton)
		{
			// An empty entry keeps the dialog open and shows the must-enter-URL message; the
			// listener is not called.
			if(mUrlEntry.getText().toString().isEmpty())
			{
				mErrorText.setText(R.string.must_enter_URL);
				mErrorLine.setVisibility(View.VISIBLE);
			}
			else
			{
				// Dismissing with state loss allowed avoids an IllegalStateException if the click
				// lands after the host has saved its state. The listener is called after the
				// dismiss.
				dismissAllowingStateLoss();
				
				if(mUrlEntry == null)
				{
					mListener.onDialogPositiveClick(AddressDialog.this, null);
				}
				else
				{
					mListener.onDialogPositiveClick(AddressDialog.this, mUrlEntry.getText().toString());
				}
			}
		}
		else
		{
			System.out.println("Unknown button clicked!!!");
		}
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		try
		{
			// This cast is the only check that the host implements the listener.
			mListener = (AddressDialogListener)activity;
		}
		catch(ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement AddressDialogListener");
		}
	}
	
	
}
