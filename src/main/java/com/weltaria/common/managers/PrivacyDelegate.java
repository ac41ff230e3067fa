package com.weltaria.common.managers;

/**
 * The outcome of the consent flow: 1 agreed (or nothing to ask), 0 declined, -1 not asked this
 * time.
 */
public interface PrivacyDelegate {
    /**
     * type is 1, 0 or -1 as described above; message is free text.
     */
    void onComplete(int type, String message);
}
