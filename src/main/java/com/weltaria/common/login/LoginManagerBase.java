package com.weltaria.common.login;

import android.app.Activity;
import android.content.Intent;

import com.weltaria.common.UserApp;
import com.weltaria.common.utils.DeviceIdUtil;

/**
 * A login plug-in, as the host's login facade loads it: init, then login or switch account.
 */
public abstract class LoginManagerBase {

    /** The app's id at the login server. */
    protected String appInfo;

    /**
     * Must run before login, because appInfo stays null until then. A subclass overriding it
     * should call super.
     */
    public void init() {
        appInfo = DeviceIdUtil.getAppId(UserApp.curApp());
    }

    public abstract UserInfo getUserInfo(Activity activity);

    public abstract void login(Activity activity, LoginListener listener, LoginCallback callback);

    public abstract void switchLogin(Activity activity, LoginListener listener, LoginCallback callback);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void overrideUserInfo(Activity activity, String openID);

    public abstract UserInfo getCurrentUserInfo(Activity activity);
}
