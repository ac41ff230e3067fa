/*
 * Host view exposing the Activity, finishing, and an int readiness flag.
 */
package com.weltaria.common.act.v2.api;

import android.app.Activity;

public interface ActivityState {
	int getBIsInitReady();
	Activity getAct();
	void finishAct();
	void setBIsInitReady(int b);
}
