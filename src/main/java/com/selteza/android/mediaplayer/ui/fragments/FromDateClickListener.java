/*
 * Opens a date picker for the "From" end of the browser fragment's date range. The start date is
 * parsed from the from-date text. If that text is still the placeholder or parses to null, the
 * picker starts on today's month and day one year back. On API 11 and later, the latest selectable
 * date is the day before the parsed to-date. The picked date goes to the fragment's
 * fromDateSetListener.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import android.app.DatePickerDialog;
import android.os.Build;
import android.view.View;

import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;

import java.util.Calendar;

class FromDateClickListener implements View.OnClickListener {
    final BrowserFragment fragment;

    FromDateClickListener(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String fromDateString = fragment.fromDateText.getText().toString();
        Calendar cal = null;

        // The placeholder string means no from-date has been chosen, so it is not parsed.
        if (!fragment.getString(R.string.date_select).equals(fromDateString)) {
            cal = fragment.parseDate(fromDateString);
        }

        int year;
        // if the "From" date was selected, default to the from date, otherwise
        // let's go to the year from a year ago.
        boolean isDefined = cal != null;
        if (!isDefined) {
            // Example: on the 15th of March of year N, the picker opens on the 15th of March of
            // year N-1.
            cal = Calendar.getInstance();
            year = cal.get(Calendar.YEAR) - 1;
        } else {
            year = cal.get(Calendar.YEAR);
        }

        // The month is zero-based, as both Calendar and DatePickerDialog expect.
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        // set the DatePickerDialog
        DatePickerDialog dpd = new DatePickerDialog(MainActivity.getInstance(),
                fragment.fromDateSetListener, year, month, day);

        dpd.setTitle(R.string.date_from);

        // setting the max date on the Date Picker widget
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            cal = fragment.parseDate(fragment.toDateText
                    .getText().toString());
            if (cal != null) {
                // Example: a to-date on the 10th gives a maximum of the 9th, so the from-date
                // stays strictly before the to-date.
                cal.add(Calendar.DAY_OF_MONTH, -1);
                dpd.getDatePicker().setMaxDate(cal.getTimeInMillis());
            }
        }
        dpd.show();
    }
}
