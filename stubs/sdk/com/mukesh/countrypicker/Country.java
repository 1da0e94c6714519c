// Stand-in for the country-picker library: a country with its dialling code. Names come from
// java.util.Locale, dialling codes from libphonenumber.
package com.mukesh.countrypicker;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A country: name, ISO code and dialling code.
 */
public class Country {
    private final String code;
    private final String name;
    private final String dialCode;

    private Country(String code, int callingCode) {
        this.code = code;
        name = new Locale("", code).getDisplayCountry();
        dialCode = "+" + callingCode;
    }

    /** The country of the SIM card, or null when there is none or it has no dialling code. */
    public static Country getCountryFromSIM(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = telephony == null ? "" : telephony.getSimCountryIso().toUpperCase(Locale.ROOT);
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        return phoneNumberUtil.getSupportedRegions().contains(iso)
                ? new Country(iso, phoneNumberUtil.getCountryCodeForRegion(iso)) : null;
    }

    /** Every country that has a dialling code, sorted by name. */
    public static List<Country> getAllCountries() {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        List<Country> countries = new ArrayList<>();
        for (String iso : phoneNumberUtil.getSupportedRegions()) {
            countries.add(new Country(iso, phoneNumberUtil.getCountryCodeForRegion(iso)));
        }
        Collator collator = Collator.getInstance();
        Collections.sort(countries, (a, b) -> collator.compare(a.name, b.name));
        return countries;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDialCode() {
        return dialCode;
    }

    /** Always 0: the stand-in has no flag images. */
    public int getFlag() {
        return 0;
    }
}
