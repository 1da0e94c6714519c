// Stand-in for the country-picker library: a dialog listing the countries with their dialling
// codes; the one tapped goes to the listener.
package com.mukesh.countrypicker;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.List;

/**
 * Country list dialog. Rows read "Name (+code)"; tapping one tells the listener and closes the
 * dialog.
 */
public class CountryPicker extends DialogFragment {
    private static final String TITLE = "dialogTitle";
    private CountryPickerListener listener;

    public static CountryPicker newInstance(String dialogTitle) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString(TITLE, dialogTitle);
        picker.setArguments(args);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<Country> countries = Country.getAllCountries();
        String[] rows = new String[countries.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = countries.get(i).getName() + " (" + countries.get(i).getDialCode() + ")";
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString(TITLE))
                .setItems(rows, (dialog, which) -> {
                    Country country = countries.get(which);
                    listener.onSelectCountry(country.getName(), country.getCode(), country.getDialCode(), country.getFlag());
                })
                .create();
    }
}
