/*
 * Callbacks from the folder view: unreadable folder, chosen option, chosen file.
 */
package com.selteza.android.filechooser;

import java.io.File;

public interface FileChooserListener {
	void onFileError(File file);
	void onOptionSelected(String option);
	void onFileSelected(File file);
}
