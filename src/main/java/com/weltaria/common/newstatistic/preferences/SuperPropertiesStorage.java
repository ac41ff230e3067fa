/*
 * Persists a JSONObject as its string form under "superProperties". A missing key reads as an
 * empty object, which is written back and cached.
 */
package com.weltaria.common.newstatistic.preferences;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

public class SuperPropertiesStorage extends PreferenceStorage<JSONObject> {
    @Override
    JSONObject defaultValue() {
        return createEmpty();
    }

    @Override
    void writeValue(SharedPreferences.Editor editor, JSONObject value) {
        writeJson(editor, value);
    }

    public SuperPropertiesStorage(Future<SharedPreferences> future) {
        super(future, "superProperties");
    }

    JSONObject createEmpty() {
        return new JSONObject();
    }

    void writeJson(SharedPreferences.Editor editor, JSONObject superProperties) {
        // A null object is stored as a null string, which the next read treats as missing and
        // replaces with an empty object.
        String props = superProperties == null ? null : superProperties.toString();
        editor.putString(key, props);
        editor.apply();
    }

    @Override
    void readValue(SharedPreferences sharedPreferences) {
        String props = sharedPreferences.getString(key, null);
        // If the stored text is not valid JSON, value stays null, so each later get() tries the
        // parse again.
        if (props == null) {
            set(createEmpty());
        } else {
            try {
                value = new JSONObject(props);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
