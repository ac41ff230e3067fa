/*
 * Receives the result of a login: the signed-in user, or an error code and message.
 */
package com.weltaria.common.login;

public interface LoginCallback {
    void onLoginSuccess(UserInfo userInfo);

    void onLoginFail(int code, String msg);
}
