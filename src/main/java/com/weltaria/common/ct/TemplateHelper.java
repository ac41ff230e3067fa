package com.weltaria.common.ct;

import android.net.Uri;

import java.util.Map;

/**
 * Fills the placeholders of a template: open + name + close is replaced with the parameter of
 * that name (URL-encoded when asked).
 */
public class TemplateHelper {

    public static String replaceParams(String template, Map<String, String> params, String open, String close,
                                       boolean urlEncode) {
        if (template == null || params == null) {
            return template;
        }
        String result = template;
        for (Map.Entry<String, String> e : params.entrySet()) {
            String value = e.getValue() == null ? "" : e.getValue();
            // Every occurrence is replaced, and a null value becomes empty. "{id}" with id "a b"
            // and urlEncode gives "a%20b". Entries follow the map's order.
            result = result.replace(open + e.getKey() + close, urlEncode ? Uri.encode(value) : value);
        }
        return result;
    }
}
