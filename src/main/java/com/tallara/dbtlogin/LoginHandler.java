/*
 * Channel login implementation driven by DBTLoginActivity: it starts the login, reports through
 * the callback, and receives forwarded results and intents.
 */
package com.tallara.dbtlogin;

import android.app.Activity;
import android.content.Intent;

/**
 * 各渠道登录接口
 * @see DbtLoginManager
 */
public interface LoginHandler {
	void login(Activity activity, String channel, String params, LoginCallback callback);

	void handleActivityResult(int requestCode, int resultCode, Intent data);

	void release(Activity activity);

	void handleNewIntent(Activity activity, Intent intent);
}
