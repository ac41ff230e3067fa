/*
 * Stand-in for the app's Firebase Remote Config wrapper: Firebase is not part of this build, so
 * Remote Config holds no values and every key answers "".
 */
package com.weltaria.common.utils;

public class FirebaseConfigHelper {

    public static String getString(String key) {
        return "";
    }
}
