package com.weltaria.common.utils;

import java.util.Locale;

/**
 * The device's country, in lower case ("cn", "us").
 */
public class LocaleHelper {

    private static final LocaleHelper instance = new LocaleHelper();

    public static LocaleHelper getInstance() {
        return instance;
    }

    public String getCountryCode() {
        // Locale.ENGLISH keeps lower-casing independent of the device language. A locale with no
        // country gives "".
        return Locale.getDefault().getCountry().toLowerCase(Locale.ENGLISH);
    }
}
