package com.selteza.android.filechooser;

import android.content.DialogInterface;

/**
 * Click handler for the OK button of the file error dialog in SubtitlesFileChooser.
 */
class DismissClickListener implements android.content.DialogInterface.OnClickListener {

	final SubtitlesFileChooser chooser;
	
	DismissClickListener(SubtitlesFileChooser _chooser)
	{
		chooser = _chooser;
	}

	// Nothing to do; the dialog dismisses itself.
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
	}

}
