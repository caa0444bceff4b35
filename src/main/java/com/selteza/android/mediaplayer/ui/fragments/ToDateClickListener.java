/*
 * Opens a date picker for the "To" end of the browser fragment's date range. It starts on the
 * parsed to-date, or on today when the text is still the placeholder or parses to null. On API 11
 * and later, the earliest selectable date is the day after the parsed from-date. The picked date
 * goes to the fragment's toDateSetListener.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.app.DatePickerDialog;
import android.os.Build;
import android.view.View;

import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;

import java.util.Calendar;

class ToDateClickListener implements View.OnClickListener {
    final BrowserFragment fragment;
    ToDateClickListener(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String toDateString = fragment.toDateText.getText().toString();
        Calendar cal = null;

        // The placeholder string means no to-date has been chosen, so it is not parsed.
        if (!fragment.getString(R.string.date_select).equals(toDateString)) {
            cal = fragment.parseDate(toDateString);
        }

        // if the "To" date was selected, default to the to date, otherwise
        // use todays date.
        if (cal == null) {
            cal = Calendar.getInstance();
        }
        int year = cal.get(Calendar.YEAR);
        // The month is zero-based, as both Calendar and DatePickerDialog expect.
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        // set the DatePickerDialog
        DatePickerDialog dpd = new DatePickerDialog(MainActivity.getInstance(),
                fragment.toDateSetListener, year, month, day);
        dpd.setTitle(R.string.date_to);
        // setting the min date on the Date Picker widget
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            cal = fragment.parseDate(fragment.fromDateText
                    .getText().toString());
            if (cal != null) {
                // Example: a from-date on the 31st of a month gives a minimum on the 1st of the
                // next, since Calendar.add rolls the month over.
                cal.add(Calendar.DAY_OF_MONTH, 1);
                dpd.getDatePicker().setMinDate(cal.getTimeInMillis());
            }
        }
        dpd.show();
    }
}
