/*
 * Receives the date picked in the "To" dialog and passes its year, zero-based month and day to the
 * browser fragment's setToDate.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class ToDateSetListener implements DatePickerDialog.OnDateSetListener {
    final BrowserFragment fragment;

    ToDateSetListener(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDateSet(DatePicker view, int selectedYear,
                          int selectedMonth, int selectedDay) {
        fragment.setToDate(selectedYear, selectedMonth, selectedDay);
    }
}
