/*
 * ActivityCore whose finishing can be switched off: after blockFinish, finish2 and finishAct no
 * longer close the Activity.
 */
package com.weltaria.common.act.v2.base;

import com.weltaria.common.act.v2.api.ActivityState;

public abstract class GuardedActivity extends ActivityCore implements
		ActivityState {

	/**
	 * Set once by blockFinish and never cleared in this class.
	 */
	private boolean finishBlocked = false;

	@Override
	public void finish2() {
		if (!finishBlocked) {
			super.finish2();
		}
	}

	public void blockFinish() {
		finishBlocked = true;
	}

}
