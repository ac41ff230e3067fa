/*
 * Handler side of the event pairs declared in ActivityCallbacks, plus thin wrappers over Activity
 * services such as files, assets, window, system services and results. In ActivityCore each
 * handler runs the callback stored by its paired set or dispatch method, so calling a handler
 * before its pair leaves that callback null.
 */
package com.weltaria.common.act.v2.api;

import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public interface ActivityOps {

	void destroy();

	boolean keyMultiple(int keyCode, KeyEvent event);

	boolean hoverEvent(MotionEvent event);

	boolean isTaskRoot2();

	File getFilesDir2();

	/**
	 * Throws FileNotFoundException when the file cannot be opened for writing, as
	 * Activity.openFileOutput does.
	 */
	FileOutputStream openFileOutput2(String name, int mode)
			throws FileNotFoundException;

	Object getSystemService2(String servicename);

	void start();

	void request(int requestCode);

	void setResult2(int resultCode, Intent data);

	void onRequestPermissions(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults);

	void onConfigurationChanged(@NonNull Configuration newConfig);

	void setup(Bundle savedInstanceState);

	void addContentView2(View view, ViewGroup.LayoutParams params);

	void onWindowFocus(boolean hasFocus);

	boolean keyUp(int keyCode, KeyEvent event);

	boolean handleKeyEvent(KeyEvent event);

	boolean genericMotion(MotionEvent event);

	Window getWindow2();

	void finish2();

	AssetManager getAssets2();

	void stop();

	boolean touchEvent(MotionEvent event);

}
