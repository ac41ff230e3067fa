/*
 * Pairs each Activity lifecycle and input event with a ResultCallback supplied by the caller. An
 * implementation such as ActivityCore stores the callback, runs its own handler for the event, and
 * calls the callback from there. That lets the caller's base behaviour run at a point the
 * implementation chooses. Methods returning boolean hand back the callback's Boolean as the
 * event's handled flag.
 */
package com.weltaria.common.act.v2.api;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.MotionEvent;

public interface ActivityCallbacks {

	void restoreState(Bundle savedInstanceState, ResultCallback<Object> callback);

	void setResumeCallback(ResultCallback<Object> callback);

	boolean dispatchKeyMultiple(int keyCode, KeyEvent event,
			ResultCallback<Boolean> callback);

	boolean dispatchHover(MotionEvent event, ResultCallback<Boolean> callback);

	void setRestartCallback(ResultCallback<Object> callback);

	void setBackPressCallback(ResultCallback<Object> callback);

	/**
	 * The request code, result code and data reach the handler, which in ActivityCore ignores them
	 * and only runs the callback.
	 */
	void setActivityResultCallback(int requestCode, int resultCode, Intent data,
			ResultCallback<Object> callback);

	void setRequestCallback(int askCode, ResultCallback<Object> callback);

	void setPermissionCallback(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults,
			ResultCallback<Object> callback);

	void setNewIntentCallback(Intent intent, ResultCallback<Object> callback);

	void setConfigCallback(@NonNull Configuration newConfig,
			ResultCallback<Object> callback);

	/**
	 * Entry point for creation: ActivityCore runs the callback and then its own initialisation
	 * from here, so this precedes any call that needs the helper built.
	 */
	void setupCreate(Bundle savedInstanceState, ResultCallback<Object> callback);

	void setStartCallback(ResultCallback<Object> callback);

	void setFocusCallback(boolean hasFocus, ResultCallback<Object> callback);

	boolean dispatchKeyUpWith(int keyCode, KeyEvent event,
			ResultCallback<Boolean> callback);

	boolean dispatchKeyEvent(KeyEvent event, ResultCallback<Boolean> callback);

	boolean dispatchTouch(MotionEvent event, ResultCallback<Boolean> callback);

	Resources getResourcesCallback(ResultCallback<Resources> callback);

	void setSaveCallback(ResultCallback<Object> callback);

	void setDestroyCallback(ResultCallback<Object> callback);

	void createWithCallback(Bundle savedInstanceState,
			ResultCallback<Object> callback);

	void setPauseCallback(ResultCallback<Object> callback);

	boolean dispatchGenericMotion(MotionEvent ev,
			ResultCallback<Boolean> callback);

	void setStopCallback(ResultCallback<Object> callback);

}
