package com.weltaria.common.privacy;

import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.PrivacyManager;

/**
 * Whether the player agreed to the app's privacy policy.
 */
public class PrivacyHelper {

    public static boolean isAgreed() {
        // Asks PrivacyManager on every call; nothing is cached here.
        return DBTClient.getManager(PrivacyManager.class).isAgreePrivacy();
    }
}
