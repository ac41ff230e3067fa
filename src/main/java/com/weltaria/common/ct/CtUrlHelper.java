package com.weltaria.common.ct;

import android.net.Uri;

import com.lorlatra.common.dbtprivacy.ResourceLookup;
import com.weltaria.common.UserApp;

/**
 * URL and resource helpers of the in-app links.
 */
public class CtUrlHelper {

    /** A query parameter of the URL, decoded; null without it. */
    public static String getUrlParamValue(String url, String name) {
        try {
            // A null or opaque URL (such as mailto:) makes this throw; that case also gives null.
            return Uri.parse(url).getQueryParameter(name);
        } catch (Exception e) {
            return null;
        }
    }

    /** A resource of the app by type and name ("drawable", "btn_action"); 0 without it. */
    public static int getIdByName(String type, String name) {
        return ResourceLookup.getResourceId(UserApp.curApp(), new ResourceLookup.ResourceRef(name, type));
    }
}
