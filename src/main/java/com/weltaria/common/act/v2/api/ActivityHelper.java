/*
 * Helper operations on the current Activity: content setup, view lookup, intent and string access,
 * finishing, and the init flag plus the BaseActivityHelper built during setup.
 */
package com.weltaria.common.act.v2.api;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;

import com.weltaria.common.BaseActivityHelper;

public interface ActivityHelper {

	public void setContentViewId(int layoutResID);

	public void addView(View view);

	public void initActivityHelper();

	public boolean isFinishing2();

	public ApplicationInfo getApplicationInfo2();

	public String getString2(int id);

	public void finishAct();

	public View findView(int id);

	public void markInitialized();

	public BaseActivityHelper getActivityHelper();

	public void onInit();

	public Intent getIntent2();

}
