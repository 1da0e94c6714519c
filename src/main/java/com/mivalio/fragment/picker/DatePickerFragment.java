package com.mivalio.fragment.picker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * A date picker dialog fragment. It opens on today unless a day, month (0-based) and year are
 * set, limits the choice to the optional minimum and maximum dates, hands the picked date to the
 * listener and reports a cancel to the cancel listener.
 */
public class DatePickerFragment extends DialogFragment {

    private DatePickerDialog.OnDateSetListener listener;
    private DialogInterface.OnCancelListener cancelListener;
    private int day, month, year = -1;
    private long minDate = -1, maxDate = -1;

    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    public void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setDay(int day) {
        this.day = day;
    }

    /** @param month the month, 0 for January */
    public void setMonth(int month) {
        this.month = month;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMinDate(long minDate) {
        this.minDate = minDate;
    }

    public void setMaxDate(long maxDate) {
        this.maxDate = maxDate;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        if (year < 0) {
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }
        DatePickerDialog dialog = new DatePickerDialog(requireActivity(), listener, year, month, day);
        if (minDate >= 0) {
            dialog.getDatePicker().setMinDate(minDate);
        }
        if (maxDate >= 0) {
            dialog.getDatePicker().setMaxDate(maxDate);
        }
        return dialog;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }
}
