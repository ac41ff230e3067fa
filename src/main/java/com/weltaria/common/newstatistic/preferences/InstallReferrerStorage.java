/*
 * Stores a String under StorageInstallReferreString through the base class, so a missing entry
 * reads as null.
 */
package com.weltaria.common.newstatistic.preferences;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class InstallReferrerStorage extends PreferenceStorage<String> {
    public InstallReferrerStorage(Future<SharedPreferences> future) {
        super(future, "StorageInstallReferreString");
    }
}
