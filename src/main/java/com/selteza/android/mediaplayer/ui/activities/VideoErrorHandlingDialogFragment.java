package com.selteza.android.mediaplayer.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.selteza.android.mediaplayer.R;

/**
 * Dialog shown when video playback fails. It lets the user skip to the next
 * item or cancel.
 */
public class VideoErrorHandlingDialogFragment extends DialogFragment
{
	//use this interface to tell the activity which choice the user made
	public interface PlaybackErrorListener
	{
		public void onNextChosen();
		public void onCancelChosen();
	}
	
	//initialized to hold the listener and wire to the hosting activity
	PlaybackErrorListener errorListener;
	String itemName = null;
	
	/**
	 * Used by the framework when it recreates the dialog; the arguments it restores hold the name.
	 */
	public VideoErrorHandlingDialogFragment()
	{
	}

	/**
	 * The name is kept in the arguments; with null, the title has no parenthesised part.
	 */
	public VideoErrorHandlingDialogFragment(String inName)
	{
		Bundle arguments = new Bundle();
		arguments.putString("itemName", inName);
		setArguments(arguments);
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try {
		     // The host activity must implement PlaybackErrorListener; otherwise attaching fails
		     // with a ClassCastException naming the activity.
		     errorListener = (PlaybackErrorListener) activity;
		} catch (ClassCastException e) {
		    // The activity doesn't implement the interface, throw exception
		    throw new ClassCastException(activity.toString()
		            + "did not implement VideoErrorHandlingDialogFragmentListener");
		}  
	}
	
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
    	itemName = getArguments().getString("itemName");
    	String pre = MainActivity.getAppContext().
    			getString(R.string.playback_failure_title);
		String post = null;
		// E.g. title "Playback failed" and item "clip" give "Playback failed (clip)".
		if (itemName != null)
			post = pre + " (" + itemName + ")";
		else
			post = pre;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
			.setTitle(post);
		// The positive button is "next"; the negative button is "cancel".
		builder.setMessage(R.string.playback_failure_message).setPositiveButton(
				getString(R.string.next), new VideoErrorDismissListener(this));
		builder.setNegativeButton(getString(R.string.cancel), new VideoErrorRetryListener(this));
    	    	
        return builder.create();
    }
}
