/*
 * Adapts the login base class onto the DbtLoginManager singleton: init() runs the base setup, then
 * fetches the singleton, and every other override forwards its arguments unchanged to that object.
 * Any other method called before init() finds dbtLoginManager still null. The login calls also
 * pass the inherited appInfo.
 */
package com.weltaria.common.login;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Keep;

import com.tallara.dbtlogin.DbtLoginManager;

@Keep
public class DBTLoginManagerImp extends LoginManagerBase {
    /**
     * Set only in init(); every override below dereferences it.
     */
    private DbtLoginManager dbtLoginManager;

    @Override
    public void init() {
        super.init();
        dbtLoginManager = DbtLoginManager.getInstance();
    }

    @Override
    public UserInfo getUserInfo(Activity activity) {
        return dbtLoginManager.getUserInfo(activity);
    }

    @Override
    public void login(Activity activity, LoginListener listener, LoginCallback callback) {
        // login and switchLogin make the same call and differ only in the integer second argument,
        // 1 here and 0 in switchLogin.
        dbtLoginManager.login(activity, 1, appInfo, listener,callback);
    }

    @Override
    public void switchLogin(Activity activity, LoginListener listener, LoginCallback callback) {
        dbtLoginManager.login(activity, 0, appInfo, listener,callback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        dbtLoginManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void overrideUserInfo(Activity activity, String openID) {
        dbtLoginManager.refreshUserInfo(activity, openID);
    }

    @Override
    public UserInfo getCurrentUserInfo(Activity activity) {
        return dbtLoginManager.getCurrentUserInfo(activity);
    }
}
