/*
 * Create, destroy and save-state hooks, handed the relevant Bundle where the event has one.
 */
package com.weltaria.common.act.v2.api;

import android.os.Bundle;

/**
 * 生命周期监听
 */
public interface LifecycleListener {

	void onCreate(Bundle savedInstanceState);

	void onDestroy();

	void onSaveState(Bundle saveInstanceState);

}
