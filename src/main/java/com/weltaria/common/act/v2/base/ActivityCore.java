/*
 * Adapts an Android Activity's lifecycle and input events to the callback pairs of
 * ActivityCallbacks, and implements the wrappers of ActivityOps and ActivityHelper. Every Activity
 * access goes through getAct, which asks ActivityTracker for its current Activity rather than
 * holding one. Creation flows through setupCreate into setup, which runs the caller's callback and
 * then initialize, where a fresh BaseActivityHelper is built. Resume is where the initialized flag
 * gets set. Content calls depend on setViewHost having run first, since viewHost starts null.
 */
package com.weltaria.common.act.v2.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.act.v2.ActivityTracker;
import com.weltaria.common.act.v2.api.ActivityCallbacks;
import com.weltaria.common.act.v2.api.ActivityHelper;
import com.weltaria.common.act.v2.api.ActivityOps;
import com.weltaria.common.act.v2.api.ContentHost;
import com.weltaria.common.act.v2.api.ResultCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * 每个 setXxxCallback / dispatchXxx 方法先保存回调，再转到对应的处理方法，
 * 处理方法中调用保存的回调。
 */
public abstract class ActivityCore implements ActivityOps, ActivityCallbacks,
		ActivityHelper {
	/**
	 * Hook run first by initialize, before the BaseActivityHelper is created; empty here so
	 * subclasses can add setup that does not need the helper.
	 */
	@Override
	public void onInit() {
	}

	/**
	 * Callback slots, each filled by its set or dispatch method just before its handler reads it;
	 * a handler called on its own before its pair dereferences null.
	 */
	private ResultCallback<Object> startCallback;
	private ResultCallback<Object> setupCallback;

	private ResultCallback<Object> initCallback;

	private ResultCallback<Boolean> keyEventCallback;
	private ResultCallback<Boolean> touchEventCallback;

	private ResultCallback<Object> focusCallback;
	private ResultCallback<Object> resumeCallback;

	private ResultCallback<Object> restoreCallback;

	private ResultCallback<Object> backPressCallback;
	private ResultCallback<Object> newIntentCallback;

	private ResultCallback<Object> pauseCallback;

	private ResultCallback<Object> saveCallback;
	private ResultCallback<Object> restartCallback;

	private ResultCallback<Boolean> userLeaveCallback;
	private ResultCallback<Object> permissionCallback;
	private ResultCallback<Object> activityResultCallback;

	private ResultCallback<Boolean> keyUpCallback;
	private ResultCallback<Boolean> keyMultipleCallback;
	private ResultCallback<Object> configCallback;
	private ResultCallback<Object> createCallback;
	private ResultCallback<Object> destroyCallback;

	private ResultCallback<Object> requestCallback;
	private ResultCallback<Object> stopCallback;
	private ResultCallback<Boolean> hoverCallback;


	/**
	 * Target of content-view calls; null until setViewHost, so addView, setContentViewId and
	 * createContentView all need that call first.
	 */
	private ContentHost viewHost;

	public void setViewHost(ContentHost viewHost) {
		this.viewHost = viewHost;
	}

	/**
	 * Stores the create callback, then setup runs it and the rest of initialisation in one pass.
	 */
	@Override
	public void setupCreate(Bundle savedInstanceState,
			ResultCallback<Object> callback) {
		setupCallback = callback;
		setup(savedInstanceState);
	}

	/**
	 * Forwards to the view host rather than the Activity, so the host decides how the view is
	 * installed.
	 */
	@Override
	public void addView(View view) {
		viewHost.setContentView(view);
	}

	@Override
	public void setContentViewId(int layoutResID) {
		viewHost.setContentViewId(layoutResID);
	}

	@Override
	public void setup(Bundle savedInstanceState) {
		// A non-null bundle means the Activity is being recreated, so app info is restored before
		// the callback and initialisation run.
		if (savedInstanceState != null) {
			UserAppHelper.getInstance().restoreAppInfo();
		}

		// The caller's create work runs before initialize, so it is done before onInit and the
		// BaseActivityHelper creation.
		setupCallback.call();

		initialize();
	}

	@Override
	public void restoreState(Bundle savedInstanceState,
			ResultCallback<Object> callback) {
		this.restoreCallback = callback;
		onRestoreState(savedInstanceState);
	}

	/**
	 * The reverse of the order in save: the callback runs first, then UserAppHelper restores app
	 * info.
	 */
	protected void onRestoreState(Bundle savedInstanceState) {
		restoreCallback.call();

		UserAppHelper.getInstance().restoreAppInfo();
	}

	@Override
	public void setStartCallback(ResultCallback<Object> callback) {
		this.startCallback = callback;
		start();
	}

	@Override
	public void start() {
		startCallback.call();
	}

	@Override
	public void setResumeCallback(ResultCallback<Object> callback) {
		this.resumeCallback = callback;
		resume();
	}

	/**
	 * Runs the callback, notifies UserAppHelper and BaseActivityHelper with the current Activity,
	 * then marks initialisation. On the first resume initialized is false and markInitialized sets
	 * it true; on the second the check fails and nothing more happens.
	 */
	protected void resume() {
		resumeCallback.call();

		UserAppHelper.getInstance().onResume(getAct());

		BaseActivityHelper.onResume(getAct());

		if (!initialized) {
			markInitialized();
		}
	}

	@Override
	public void setPauseCallback(ResultCallback<Object> callback) {
		this.pauseCallback = callback;
		pause();
	}

	@Override
	public void setBackPressCallback(ResultCallback<Object> callback) {
		this.backPressCallback = callback;
		onBackPressed();
	}

	protected void onBackPressed() {
		backPressCallback.call();
	}

	@Override
	public void setNewIntentCallback(Intent intent,
			ResultCallback<Object> callback) {
		this.newIntentCallback = callback;
		onNewIntent(intent);
	}

	protected void onNewIntent(Intent intent) {
		newIntentCallback.call();
	}

	/**
	 * Callback first, then BaseActivityHelper.onPause, the same order resume uses.
	 */
	protected void pause() {
		pauseCallback.call();

		BaseActivityHelper.onPause(getAct());
	}

	@Override
	public void setSaveCallback(ResultCallback<Object> callback) {
		this.saveCallback = callback;
		save();
	}

	/**
	 * App info is saved before the callback runs, so it is stored before the caller's save work.
	 */
	protected void save() {
		UserAppHelper.getInstance().saveAppInfo();
		saveCallback.call();
	}

	@Override
	public void setRestartCallback(ResultCallback<Object> callback) {
		this.restartCallback = callback;
		restart();
	}

	protected void restart() {
		restartCallback.call();
	}

	/**
	 * Routed through finish2 so a subclass override of finish2, such as the one in
	 * GuardedActivity, also governs finishAct.
	 */
	@Override
	public void finishAct() {
		finish2();
	}

	/**
	 * Finishes whatever Activity getAct reports at the moment of the call.
	 */
	@Override
	public void finish2() {
		getAct().finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event,
			ResultCallback<Boolean> callback) {
		this.keyEventCallback = callback;
		return handleKeyEvent(event);
	}

	/**
	 * Unboxes the callback's Boolean, so a null result throws NullPointerException.
	 */
	@Override
	public boolean handleKeyEvent(KeyEvent event) {
		return keyEventCallback.call();
	}

	@Override
	public boolean dispatchKeyUpWith(int keyCode, KeyEvent event,
			ResultCallback<Boolean> callback) {
		this.keyUpCallback = callback;
		return keyUp(keyCode, event);
	}

	@Override
	public boolean keyUp(int keyCode, KeyEvent event) {
		return keyUpCallback.call();
	}

	@Override
	public boolean dispatchKeyMultiple(int keyCode, KeyEvent event,
			ResultCallback<Boolean> callback) {
		this.keyMultipleCallback = callback;
		return keyMultiple(keyCode, event);
	}

	@Override
	public boolean keyMultiple(int keyCode, KeyEvent event) {
		return keyMultipleCallback.call();
	}

	@Override
	public boolean dispatchTouch(MotionEvent event,
			ResultCallback<Boolean> callback) {
		this.keyEventCallback = callback;
		return touchEvent(event);
	}

	@Override
	public boolean touchEvent(MotionEvent event) {
		return keyEventCallback.call();
	}

	@Override
	public void setFocusCallback(boolean hasFocus,
			ResultCallback<Object> callback) {
		this.focusCallback = callback;
		onWindowFocus(hasFocus);
	}

	@Override
	public void onWindowFocus(boolean hasFocus) {
		focusCallback.call();
	}

	@Override
	public void setPermissionCallback(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults,
			ResultCallback<Object> callback) {
		this.permissionCallback = callback;
		onRequestPermissions(requestCode, permissions, grantResults);
	}

	@Override
	public void onRequestPermissions(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		permissionCallback.call();
	}

	@Override
	public void setActivityResultCallback(int requestCode, int resultCode,
			Intent data, ResultCallback<Object> callback) {
		this.activityResultCallback = callback;
		onActivityResult(requestCode, resultCode, data);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		activityResultCallback.call();
	}

	/**
	 * Looked up on every call from ActivityTracker, so all wrappers act on whichever Activity the
	 * tracker reports at that moment.
	 */
	public Activity getAct() {
		return ActivityTracker.getInstance().getActivity();
	}

	public Resources getResources2() {
		return getAct().getResources();
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		configCallback.call();
	}

	@Override
	public void setConfigCallback(@NonNull Configuration newConfig,
			ResultCallback<Object> callback) {
		this.configCallback = callback;
		onConfigurationChanged(newConfig);
	}

	@Override
	public void createWithCallback(Bundle savedInstanceState,
			ResultCallback<Object> callback) {
		this.createCallback = callback;
		onCreate2(savedInstanceState);
	}

	protected void onCreate2(Bundle savedInstanceState) {
		createCallback.call();
	}

	@Override
	public void setDestroyCallback(ResultCallback<Object> callback) {
		this.destroyCallback = callback;
		destroy();
	}

	@Override
	public void destroy() {
		destroyCallback.call();
	}

	@Override
	public void setRequestCallback(int askCode, ResultCallback<Object> callback) {
		this.requestCallback = callback;
		request(askCode);
	}

	@Override
	public void request(int requestCode) {
		requestCallback.call();
	}

	@Override
	public void setStopCallback(ResultCallback<Object> callback) {
		this.stopCallback = callback;
		stop();
	}

	@Override
	public void stop() {
		stopCallback.call();
	}

	@Override
	public boolean dispatchGenericMotion(MotionEvent ev,
			ResultCallback<Boolean> callback) {
		this.touchEventCallback = callback;
		return genericMotion(ev);
	}

	@Override
	public boolean genericMotion(MotionEvent event) {
		return touchEventCallback.call();
	}

	@Override
	public boolean dispatchHover(MotionEvent event,
			ResultCallback<Boolean> callback) {
		this.hoverCallback = callback;
		return hoverEvent(event);
	}

	@Override
	public boolean hoverEvent(MotionEvent event) {
		return hoverCallback.call();
	}

	/**
	 * Set only through markInitialized and never reset in this class; resume checks it before
	 * calling markInitialized.
	 */
	protected boolean initialized = false;

	@Override
	public void markInitialized() {
		initialized = true;
	}

	/**
	 * Null until initialize runs; each initActivityHelper call replaces it with a new helper bound
	 * to the current Activity.
	 */
	protected BaseActivityHelper activityHelper = null;

	@Override
	public BaseActivityHelper getActivityHelper() {
		return this.activityHelper;
	}

	/**
	 * Creates and initialises a new BaseActivityHelper each time, replacing any earlier one held
	 * in activityHelper.
	 */
	@Override
	public void initActivityHelper() {
		activityHelper = new BaseActivityHelper();
		activityHelper.init(getAct());
	}

	@Override
	public View findView(int id) {
		return getAct().findViewById(id);
	}

	@Override
	public Intent getIntent2() {
		return getAct().getIntent();
	}

	@Override
	public String getString2(int id) {
		return getAct().getString(id);
	}

	@Override
	public boolean isFinishing2() {
		return getAct().isFinishing();
	}

	@Override
	public ApplicationInfo getApplicationInfo2() {
		return getAct().getApplicationInfo();
	}

	/**
	 * onInit runs before initActivityHelper, so on the first setup getActivityHelper still returns
	 * null inside onInit.
	 */
	protected void initialize() {
		onInit();
		initActivityHelper();
	}

	@Override
	public boolean isTaskRoot2() {
		return getAct().isTaskRoot();
	}

	@Override
	public Window getWindow2() {
		return getAct().getWindow();
	}

	@Override
	public Object getSystemService2(String servicename) {
		return getAct().getSystemService(servicename);
	}

	@Override
	public void addContentView2(View view, ViewGroup.LayoutParams params) {
		getAct().addContentView(view, params);
	}

	@Override
	public File getFilesDir2() {
		return getAct().getFilesDir();
	}

	@Override
	public FileOutputStream openFileOutput2(String name, int mode)
			throws FileNotFoundException {
		return getAct().openFileOutput(name, mode);
	}

	@Override
	public AssetManager getAssets2() {
		return getAct().getAssets();
	}

	@Override
	public void setResult2(int resultCode, Intent data) {
		getAct().setResult(resultCode, data);
	}

	public void sendBroadcast2(Intent i) {
		getAct().sendBroadcast(i);
	}

	/**
	 * Asks the view host to build its view; needs setViewHost to have been called first.
	 */
	protected void createContentView() {
		viewHost.onCreateView();
	}

	/**
	 * The int goes to setVolumeControlStream, which takes an AudioManager stream type.
	 */
	public void setVolumeControl(int volume) {
		getAct().setVolumeControlStream(volume);
	}

	@Override
	public Resources getResourcesCallback(ResultCallback<Resources> callback) {
		return null;
	}

}
