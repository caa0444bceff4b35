/*
 * Dialog button handler that holds the chooser it was built for and takes no action of its own on
 * click.
 */
package com.selteza.android.filechooser;

import android.content.DialogInterface;

class DismissClickListener implements android.content.DialogInterface.OnClickListener {

	final SubtitlesFileChooser chooser;
	
	DismissClickListener(SubtitlesFileChooser chooser)
	{
		this.chooser = chooser;
	}

	// Nothing to do; the dialog dismisses itself.
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
