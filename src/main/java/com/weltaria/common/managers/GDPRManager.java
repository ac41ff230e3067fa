package com.weltaria.common.managers;

public interface GDPRManager {

    /** In the EEA, or where the country is not known. */
    boolean locationInEeaOrUnknown();

    /**
     * In GDPRManagerImp this is true only outside the EEA.
     */
    boolean isAgreePrivacy();
}
