/* Stand-in for the NGA ad SDK's native request (appId, posId, key_ad_count). */
package cn.sirius.nga.properties;

import android.app.Activity;

import java.util.Map;

public class NGANativeProperties extends NGAProperties {
    public NGANativeProperties(Activity activity, Map<String, Object> config) {
        super(activity, String.valueOf(config.get("appId")), String.valueOf(config.get("posId")), null);
    }
}
