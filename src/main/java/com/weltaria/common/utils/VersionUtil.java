package com.weltaria.common.utils;

/**
 * Version codes written as version × base + build (10203 = version 102, build 03 with base 100)
 * compare by their version part.
 */
public class VersionUtil {

    public static int normalize(int versionCode, int base) {
        // Only codes of at least base² are divided. With base 100, 10203 gives 102, but 9999 stays
        // 9999.
        return versionCode >= base * base ? versionCode / base : versionCode;
    }
}
