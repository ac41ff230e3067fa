/*
 * Minimal view of a host: its current Activity and a way to finish it.
 */
package com.weltaria.common.act.v2.api;

import android.app.Activity;

public interface ActivityAccess {
	Activity getAct();
	void finishAct();
}
