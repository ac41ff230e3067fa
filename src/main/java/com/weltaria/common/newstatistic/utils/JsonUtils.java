package com.weltaria.common.newstatistic.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class JsonUtils {

    /** Copies every key of source into dest; a null source copies nothing. */
    public static void mergeJSONObject(JSONObject source, JSONObject dest) throws JSONException {
        if (source == null) {
            return;
        }
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // An existing key in dest is overwritten. Values are stored by reference, so nested
            // objects and arrays stay shared with source.
            dest.put(key, source.get(key));
        }
    }
}
