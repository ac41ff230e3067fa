package com.weltaria.common.managers;

import android.content.Context;
import android.text.TextUtils;

import com.weltaria.common.utils.LocaleHelper;

import java.util.Arrays;
import java.util.List;

/**
 * GDPR gate of the analytics: the device's country decides. Outside the EEA data may be
 * collected; inside it (or where the country is not known) the SDK asks no GDPR consent, so it
 * collects nothing.
 */
public class GDPRManagerImp implements GDPRManager, NewGDPRManager {

    /**
     * Lower-case two-letter codes compared as they are, so the country code must also be
     * lower-case to match.
     */
    private static final List<String> EEA = Arrays.asList("at", "be", "bg", "hr", "cy", "cz", "dk", "ee",
            "fi", "fr", "de", "gr", "hu", "ie", "it", "lv", "lt", "lu", "mt", "nl", "pl", "pt", "ro", "sk",
            "si", "es", "se", "is", "li", "no", "gb", "ch");

    @Override
    public boolean locationInEeaOrUnknown() {
        String country = LocaleHelper.getInstance().getCountryCode();
        // A null or empty country counts as EEA, so an unknown location collects nothing.
        return TextUtils.isEmpty(country) || EEA.contains(country);
    }

    @Override
    public boolean isAgreePrivacy() {
        return !locationInEeaOrUnknown();
    }

    @Override
    public boolean canCollectDataInEEA(Context context) {
        // The context is not used; the answer always equals isAgreePrivacy.
        return isAgreePrivacy();
    }
}
