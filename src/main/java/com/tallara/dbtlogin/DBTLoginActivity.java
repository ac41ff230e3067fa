/*
 * Runs a channel login flow behind a blank screen. On a fresh start it reads a JSON login request
 * from the launching intent and parses it with Gson into LoginListener.LoginInfo. It then hands
 * that channel and its params to the LoginHandler that DbtLoginManager picks for currentChannel,
 * with this activity as the callback. Activity results and new intents are passed on to that
 * handler. A tap that comes two seconds or more after returning from a pause counts as the user
 * cancelling. Every outcome ends in doFinish, which reports to DbtLoginManager and closes the
 * activity.
 */
package com.tallara.dbtlogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.weltaria.common.login.LoginListener;

/**
 * 登录界面<br>
 * 捕获界面的onResume事件，判断用户是否有点过界面<br>
 * 检测方法：onResume事件触发后，<br>
 * 检测到用户过了一段时间点击了界面，则认为用户取消登录
 * @see LoginCallback
 * @see LoginHandler
 * @see DbtLoginManager
 * @see Activity
 */
public class DBTLoginActivity extends Activity implements LoginCallback {
	/**
	 * Set by onPause so that onResume arms the cancel tap only after the user has left and come
	 * back, not on the first resume after creation.
	 */
	private boolean paused = false;

	private LoginHandler loginHandler;

	/**
	 * Makes doFinish report onLoginFinished at most once, even if the handler, a cancel tap and a
	 * restore all try to finish.
	 */
	private boolean finished;

	/**
	 * Zero means there has been no resume after a pause yet, and the click handler ignores taps
	 * while it stays zero.
	 */
	private long resumeTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DbtLoginManager.logDebug("DBTLoginActivity---onCreate");

		paused = false;

		finished = false;

		// A non-null state means the system rebuilt the activity; no handler is set up again, so
		// the flow ends with RESULT_UNKNOWN.
		if(savedInstanceState != null) {
			doFinish(RESULT_UNKNOWN, "");
		}else {
			Intent intent = getIntent();
			String data = intent.getStringExtra("com.tallara.dbtlogin.DBTLoginActivity.LOGIN");
			DbtLoginManager.logDebug("DBTLoginActivity---onCreate---data:" + data);

			if(!TextUtils.isEmpty(data)){
				loginHandler = DbtLoginManager.getChannelImpl(DbtLoginManager.currentChannel);
				LoginListener.LoginInfo loginInfo = new Gson().fromJson(data, LoginListener.LoginInfo.class);
				loginHandler.login(this, loginInfo.getChannel(), loginInfo.getParams(), this);
			}else {
				DbtLoginManager.logError("跳转登录页面数据为空");
				doFinish(RESULT_FAIL, "intent login is empty");
			}
		}

		View view = new View(this);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				long now = System.currentTimeMillis();
				DbtLoginManager.logDebug("onClick---resumeTime:" + resumeTime + ",currentTime:" + now);

				// For example, resumed at 10000 ms: a tap at 11500 is ignored, while a tap at
				// 12000 finishes with RESULT_CANCEL.
				if(resumeTime != 0) {
					if ((System.currentTimeMillis() - resumeTime) >= 2 * 1000) {
						doFinish(RESULT_CANCEL, "用户取消登录");
					}
				}
			}
		});

		setContentView(view);
	}

	@Override
	protected void onPause() {
		super.onPause();
		DbtLoginManager.logDebug("DBTLoginActivity---onPause");
		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		DbtLoginManager.logDebug("DBTLoginActivity---onResume");
		if(paused) {
			resumeTime = System.currentTimeMillis();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		DbtLoginManager.logDebug("DBTLoginActivity---onNewIntent");
		// loginHandler stays null after a restore or empty intent data, so there is nothing to
		// forward to.
		if(loginHandler != null){
			loginHandler.handleNewIntent(this, intent);
		}
	}

	@Override
	public void doFinish(String result, String errMsg) {
		if(finished){
			return;
		}
		finished = true;
		DbtLoginManager.logDebug("DBTLoginActivity---doFinish---result:" + result + ",errMsg:" + errMsg);
		DbtLoginManager.getInstance().onLoginFinished(result, errMsg);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DbtLoginManager.logDebug("DBTLoginActivity---onActivityResult---requestCode:" + requestCode + ",resultCode:" + resultCode);
		if(loginHandler != null){
			loginHandler.handleActivityResult(requestCode, resultCode, data);
		}
	}
}
