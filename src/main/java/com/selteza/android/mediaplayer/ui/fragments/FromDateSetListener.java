/*
 * Receives the date picked in the "From" dialog and passes its year, zero-based month and day to
 * the browser fragment's setFromDate.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class FromDateSetListener implements DatePickerDialog.OnDateSetListener {
    final BrowserFragment fragment;

    FromDateSetListener(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDateSet(DatePicker view, int selectedYear,
                          int selectedMonth, int selectedDay) {
        fragment.setFromDate(selectedYear, selectedMonth, selectedDay);
    }
}
