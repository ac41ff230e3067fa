package com.weltaria.common.newstatistic.preferences;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

/**
 * The base string cast is used for this Boolean value.
 */
public class UninstallTokenFlagStorage extends PreferenceStorage<Boolean> {
    public UninstallTokenFlagStorage(Future<SharedPreferences> future) {
        super(future, "StorageUninstallTokenFlag");
    }
}
