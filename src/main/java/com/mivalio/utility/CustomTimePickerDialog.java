package com.mivalio.utility;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * The app's time picker: the platform time picker dialog, opened on the given hour and minute.
 */
public class CustomTimePickerDialog extends TimePickerDialog {

    public CustomTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
    }
}
