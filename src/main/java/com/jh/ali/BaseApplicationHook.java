package com.jh.ali;

import android.app.Application;
import android.content.Context;

/**
 * A module's part of the app's start-up and of every resume (UserApp runs the ones it holds).
 */
public abstract class BaseApplicationHook {

    /**
     * Does nothing unless a module overrides it.
     */
    public void initApp(Application app) {
    }

    /**
     * Does nothing unless a module overrides it.
     */
    public void onResume(Context context) {
    }
}
