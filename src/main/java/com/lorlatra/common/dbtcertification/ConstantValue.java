package com.lorlatra.common.dbtcertification;

import com.weltaria.common.BaseActivityHelper;

/**
 * The certification pop-ups' texts that the online parameters may set; empty means the built-in
 * string.
 */
public class ConstantValue {

    /** The text that the playing-time limit has begun. */
    public static final String CERTIFICATION_LIMIT_START = "certification_limit_start";

    public static String getValue(String key) {
        return BaseActivityHelper.getOnlineConfigParams(key);
    }
}
