/*
 * Stores a String under StorageFirebaseMessageToken using the base string read and write, so a
 * missing entry reads as null.
 */
package com.weltaria.common.newstatistic.preferences;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class FirebaseTokenStorage extends PreferenceStorage<String> {
    public FirebaseTokenStorage(Future<SharedPreferences> future) {
        super(future, "StorageFirebaseMessageToken");
    }
}
