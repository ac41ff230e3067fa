/*
 * Stand-in for the NGA ad SDK (an ad service not served by any registry): see NGASDKFactory.
 */
package cn.sirius.nga;

import android.app.Activity;

import cn.sirius.nga.properties.NGAProperties;

import java.util.Map;

public interface NGASDK {

    interface InitCallback {
        void success();

        void fail(Throwable e);
    }

    void init(Activity activity, Map<String, Object> config, InitCallback callback);

    void loadAd(NGAProperties properties);
}
