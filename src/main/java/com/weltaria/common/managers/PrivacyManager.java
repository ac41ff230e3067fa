package com.weltaria.common.managers;

import android.content.Context;

/**
 * The app's privacy consent: the start-up dialog and its state.
 */
public interface PrivacyManager {

    /**
     * The delegate receives the outcome as one of the PrivacyDelegate values 1, 0 or -1.
     */
    void showPrivacy(Context context, PrivacyDelegate delegate);

    boolean isAgreePrivacy();

    void emptyPermissionFrequencyControl();

    void enablePermissionAlert();

    void resetPermissionFrequencyControlStartTime();
}
