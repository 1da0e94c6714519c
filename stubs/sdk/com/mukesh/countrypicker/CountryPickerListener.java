// Stand-in for the country-picker library: told which country was picked.
package com.mukesh.countrypicker;

/**
 * Receives the country picked in a {@link CountryPicker}.
 */
public interface CountryPickerListener {

    /**
     * @param name      the country's name in the device language
     * @param code      its ISO 3166 two-letter code
     * @param dialCode  its dialling code, e.g. "+234"
     * @param flagResId its flag image; always 0, the stand-in has no flags
     */
    void onSelectCountry(String name, String code, String dialCode, int flagResId);
}
