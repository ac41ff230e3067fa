/*
 * Runs a two-stage sign-in. First, login() stores the caller's callback, app info and mode, then
 * opens DBTLoginActivity carrying the channel and a JSON of mode and appId. Second, the channel's
 * answer comes back through onLoginFinished, which on success posts the channel's player id to the
 * login server. askServer() serves both the login and the refreshUserInfo requests, and a good
 * reply keeps the user in memory and in shared preferences before any callback runs. Only one
 * login can be pending, because a second login() overwrites the pending fields before the first
 * channel answers.
 */
package com.tallara.dbtlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.tallara.dbtlogin.net.DBTNetResultBean;
import com.tallara.dbtlogin.net.NetCallback;
import com.tallara.dbtlogin.net.NetClient;
import com.weltaria.common.SwitchConfig;
import com.weltaria.common.UserApp;
import com.weltaria.common.login.LoginCallback;
import com.weltaria.common.login.LoginListener;
import com.weltaria.common.login.UserInfo;
import com.weltaria.common.net.HostHelper;
import com.weltaria.common.utils.DebugLog;
import com.weltaria.common.utils.DeviceIdUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The login: a channel signs the player in (in DBTLoginActivity, through the channel's
 * LoginHandler), then the login server creates or finds the player's user, which is kept.
 */
public class DbtLoginManager {
    private static final String TAG = "DBTLogin";
    private static final String DEFAULT_HOST = "https://login.example";
    private static final String LOGIN_API = "/LoginServer/user/login.do";
    private static final String INFO_API = "/LoginServer/user/info.do";
    private static final String PREFS = "DbtLogin";
    private static final String KEY_USER = "user";
    /**
     * The Intent extra under which login() hands DBTLoginActivity the JSON of its LoginInfo.
     */
    static final String EXTRA_LOGIN = "com.tallara.dbtlogin.DBTLoginActivity.LOGIN";

    /** The channel handlers by channel name (their classes are the channels' own). */
    private static final Map<String, String> CHANNELS = new HashMap<>();

    static {
        // Guest is the only channel registered here; any other LoginChannel value has no handler
        // and makes login() fail at once.
        CHANNELS.put("guest", "com.tallara.dbtlogin.GuestLoginHandler");
    }

    /** The channel logins run on (setting LoginChannel). */
    public static String currentChannel = SwitchConfig.getConfigValue("LoginChannel", null, "guest");

    private static DbtLoginManager instance;
    /**
     * Handlers built so far, by channel name; getChannelImpl, being static synchronized, is the
     * only method here that reads or fills it.
     */
    private static final Map<String, LoginHandler> handlers = new HashMap<>();

    /**
     * Set only by keep(), so it stays null until a login-server reply arrives in this process.
     */
    private UserInfo currentUser;
    /**
     * The callback, app info and mode of the login in progress; onLoginFinished reads them once
     * the channel answers.
     */
    private LoginCallback pending;
    private String pendingAppInfo;
    private int pendingMode;

    public static synchronized DbtLoginManager getInstance() {
        if (instance == null) {
            instance = new DbtLoginManager();
        }
        return instance;
    }

    public static void logDebug(String msg) {
        DebugLog.log(TAG, msg);
    }

    public static void logError(String msg) {
        DebugLog.logError(TAG, msg);
    }

    /**
     * Returns the cached handler, or builds one from CHANNELS by its no-argument constructor and
     * caches it; a channel missing from CHANNELS gives null, and a class that fails to load also
     * gives null but is tried again on the next call because nothing is cached.
     */
    public static synchronized LoginHandler getChannelImpl(String channel) {
        LoginHandler handler = handlers.get(channel);
        String name = CHANNELS.get(channel);
        if (handler == null && name != null) {
            try {
                handler = (LoginHandler) Class.forName(name).getDeclaredConstructor().newInstance();
                handlers.put(channel, handler);
            } catch (Exception e) {
                logError("no login for channel " + channel + ": " + e);
            }
        }
        return handler;
    }

    /**
     * Signs the player in on the current channel.
     *
     * @param mode 1 a login, 0 a switch of account
     */
    public void login(Activity activity, int mode, String appInfo, LoginListener listener, LoginCallback callback) {
        // A channel without a handler fails with code 3 before any pending field is touched, so an
        // earlier pending login keeps its callback.
        if (getChannelImpl(currentChannel) == null) {
            if (callback != null) {
                callback.onLoginFail(3, "no login for channel " + currentChannel);
            }
            return;
        }
        // These three must be stored before the Activity starts, since the channel's result is
        // matched to them in onLoginFinished.
        pending = callback;
        pendingAppInfo = appInfo;
        pendingMode = mode;
        Map<String, Object> params = new HashMap<>();
        params.put("mode", mode);
        params.put("appId", appInfo);
        // For example, mode 1 and appId "a1" give params {"mode":1,"appId":"a1"} (in HashMap
        // order), wrapped with the current channel's name.
        LoginListener.LoginInfo info = new LoginListener.LoginInfo(currentChannel, new Gson().toJson(params));
        if (listener != null) {
            listener.onLoginStart(info);
        }
        activity.startActivity(new Intent(activity, DBTLoginActivity.class).putExtra(EXTRA_LOGIN, new Gson().toJson(info)));
    }

    /** Signs in unless a player is signed in already. */
    public void forceLogin(Activity activity) {
        // Only the in-memory user counts, so after the process restarts this signs in again even
        // when getUserInfo would find a stored user.
        if (currentUser == null) {
            login(activity, 1, DeviceIdUtil.getAppId(activity), null, null);
        }
    }

    /** The channel's result: on success errMsg holds the channel's id of the player. */
    public void onLoginFinished(String result, String errMsg) {
        // Taking and clearing the pending callback first means a repeated result for the same
        // login reaches no callback.
        final LoginCallback callback = pending;
        pending = null;
        if (!com.tallara.dbtlogin.LoginCallback.RESULT_SUCCESS.equals(result)) {
            logError("login " + result + ": " + errMsg);
            if (callback != null) {
                // The fail code is 1 for the channel's RESULT_FAIL and 2 for any other result that
                // is not success.
                callback.onLoginFail(com.tallara.dbtlogin.LoginCallback.RESULT_FAIL.equals(result) ? 1 : 2, errMsg);
            }
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("channel", currentChannel);
        // On success the channel's player id arrives in errMsg, so it is forwarded as openId.
        data.put("openId", errMsg);
        data.put("appId", pendingAppInfo);
        data.put("mode", pendingMode);
        data.put("devId", DeviceIdUtil.getDeviceId(UserApp.curApp()));
        askServer(LOGIN_API, data, callback);
    }

    /** Fetches the user of that open id from the login server again. */
    public void refreshUserInfo(Activity activity, String openId) {
        Map<String, Object> data = new HashMap<>();
        data.put("channel", currentChannel);
        data.put("openId", openId);
        // No callback is passed, so the reply only refreshes the kept user.
        askServer(INFO_API, data, null);
    }

    private void askServer(String api, Map<String, Object> data, final LoginCallback callback) {
        NetClient.request(data, HostHelper.resolveHost(DEFAULT_HOST), api, UserResult.class, new NetCallback<UserResult>() {
            @Override
            public void onSuccess(UserResult result) {
                // keep runs before the callback, so getCurrentUserInfo already returns the new
                // user inside onLoginSuccess.
                keep(result.user);
                if (callback != null) {
                    callback.onLoginSuccess(result.user);
                }
            }

            @Override
            public void onFail(String errCode, String errMsg) {
                logError("login server " + errCode + ": " + errMsg);
                if (callback != null) {
                    int code;
                    try {
                        // Server codes are strings; a non-numeric one such as "abc" is reported as
                        // -2.
                        code = Integer.parseInt(errCode);
                    } catch (NumberFormatException e) {
                        code = -2;
                    }
                    callback.onLoginFail(code, errMsg);
                }
            }
        });
    }

    private void keep(UserInfo user) {
        currentUser = user;
        // apply() writes in the background; getUserInfo reads this same key back as JSON.
        UserApp.curApp().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_USER, new Gson().toJson(user)).apply();
    }

    /** The last player signed in on this device. */
    public UserInfo getUserInfo(Activity activity) {
        // Read from preferences, so it survives process restarts, unlike getCurrentUserInfo.
        String json = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_USER, null);
        return json == null ? null : new Gson().fromJson(json, UserInfo.class);
    }

    /** The player signed in since the app started; null before. */
    public UserInfo getCurrentUserInfo(Activity activity) {
        return currentUser;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to the current channel's handler, creating the handler if it has not
        // been created yet.
        LoginHandler handler = getChannelImpl(currentChannel);
        if (handler != null) {
            handler.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The reply shape of both APIs: the common code and msg envelope plus the user.
     */
    static class UserResult extends DBTNetResultBean {
        UserInfo user;
    }
}
