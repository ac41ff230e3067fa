/*
 * ActivityCore host that also offers the ActivityAccess and LifecycleListener views. Its lifecycle
 * hooks are empty, so subclasses override only the ones they need.
 */
package com.weltaria.common.act.v2.base;

import android.os.Bundle;

import com.weltaria.common.act.v2.api.ActivityAccess;
import com.weltaria.common.act.v2.api.LifecycleListener;

public abstract class BaseActivity extends ActivityCore implements ActivityAccess, LifecycleListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {}

	@Override
	public void onDestroy() {}

	@Override
	public void onSaveState(Bundle saveInstanceState)
	{}
}
