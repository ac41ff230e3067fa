/*
 * Builds a fresh map of four game parameters (package, version name, channel, device id) on each
 * getParams call, all read for the current app.
 */
package com.weltaria.common.utils;

import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's parameters that ad and web templates fill in (${GPARAM[name]}).
 */
public class GameParams {

    private static final GameParams instance = new GameParams();

    public static GameParams getInstance() {
        return instance;
    }

    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("pkg", UserApp.curApp().getPackageName());
        params.put("appVer", UserAppHelper.getVersionName(UserApp.curApp()));
        params.put("chnl", UserAppHelper.getAppChannelStatic());
        // This call may create and store the device id when none exists yet, through DeviceIdUtil.
        params.put("devId", DeviceIdUtil.getDeviceId(UserApp.curApp()));
        return params;
    }
}
