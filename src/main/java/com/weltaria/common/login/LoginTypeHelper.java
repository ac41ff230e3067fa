/*
 * Works out the login type from the configured AppLoginType value, with 30 passed as the fallback,
 * and lowers it to 0 for app version types that hide the login button.
 */
package com.weltaria.common.login;

import android.content.Context;

import com.weltaria.ad.AdsContantReader;
import com.weltaria.common.UserAppHelper;

public class LoginTypeHelper {
    public static final String LOGIN_TAG = "DBT-Login";

    private static LoginTypeHelper instance = null;
    private UserInfo userInfo = null;

    private LoginTypeHelper() {
    }

    public static int getLoginType(Context context) {
        String channel = UserAppHelper.getAppVerType();
        int applyLogin = AdsContantReader.getAdsContantValueInt("AppLoginType", 30);
        //隐藏登录按钮时，类型大于2改为无登入
        if (channel.contains("HIDDEN_LOGIN_BTN") && applyLogin > 2) {
            applyLogin = 0;
        }
        return applyLogin;
    }
}
