/*
 * Hosts the game on one Activity whose lifecycle, result, permission, configuration and input
 * callbacks are all routed through a single GameActivityCore delegate. Each override hands the
 * delegate a ResultCallback that runs the matching Activity super method, so the framework's own
 * handling happens only when the delegate calls it. The input methods return whatever the delegate
 * returns. The Activity is also the delegate's ContentHost: onCreate registers it first, and the
 * delegate's onInit then builds the game container, starts statistics and the update helper, and
 * shows the privacy dialog, whose answer either ends the game or marks init ready. The update
 * helper is also told of resume, pause and destroy.
 */
package com.weltaria.game;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jh.debuglog.DebugLog;
import com.weltaria.api.base.BaseView;
import com.lorlatra.common.appupdate.listener.UpdateController;
import com.lorlatra.common.appupdate.managers.UpdateHelper;
import com.tallara.common.statistic.StatisticHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.act.v2.api.ContentHost;
import com.weltaria.common.act.v2.api.ResultCallback;
import com.weltaria.common.act.v2.base.GuardedActivity;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.PrivacyDelegate;
import com.weltaria.common.managers.PrivacyManager;

/**
 * The game's main screen. Every lifecycle and input call goes through the act.v2 delegate, with a
 * callback that runs this Activity's own super method. The game engine is not part of the SDK:
 * the screen holds a plain game container in its place.
 */
public class MainGameAct extends Activity implements ContentHost {

    private static final String TAG = "MainGameAct";

    /** The delegate; finishing can be blocked for good with blockFinish(). */
    public static class GameActivityCore extends GuardedActivity {
        /**
         * Starts at 0; showPrivacy sets it to 1 once the consent dialog answers with any type
         * other than 0.
         */
        private int initReady;

        @Override
        public int getBIsInitReady() {
            return initReady;
        }

        @Override
        public void setBIsInitReady(int b) {
            initReady = b;
        }

        /**
         * The content view is built first so the game container exists, then statistics, the
         * update helper and the privacy dialog start on the same Activity. getAct() must be a
         * MainGameAct, since it is cast to reach the update helper and showPrivacy.
         */
        @Override
        public void onInit() {
            createContentView();
            // The on-screen debug log view is attached only in test builds.
            if (DebugLog.IFTEST) {
                DebugLog.setLogView(getAct());
            }
            StatisticHelper.initGameAct(getAct());
            ((MainGameAct) getAct()).updateHelper.onActivityCreate(getAct());
            ((MainGameAct) getAct()).showPrivacy();
        }

        /**
         * BaseView sees every Activity result before the delegate's own handling runs.
         */
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            BaseView.dispatchActivityResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * One delegate per Activity instance, built with the Activity, so it exists before onCreate
     * forwards to it.
     */
    private final GameActivityCore core = new GameActivityCore();

    /**
     * Follows this Activity's life: create is called from onInit, and resume, pause and destroy
     * from the lifecycle overrides below.
     */
    private final UpdateController updateHelper = new UpdateHelper();

    /**
     * Null until onCreateView runs, so getGameContainer returns null before the delegate has built
     * the view.
     */
    private FrameLayout gameContainer;

    public GameActivityCore getCore() {
        return core;
    }

    /** The view group the game draws in; ads and panels are laid over it. */
    public FrameLayout getGameContainer() {
        return gameContainer;
    }

    /** Ends the game, unless the delegate's finish is blocked. */
    public void finishAct() {
        core.finishAct();
    }

    // ---- ContentHost ----

    @Override
    public void setContentViewId(int layoutResID) {
        // Lets the delegate put a layout resource on this Activity.
        setContentView(layoutResID);
    }

    @Override
    public void onCreateView() {
        // Builds the game's container as a full-size FrameLayout with the app's label centred in
        // it, keeps it for getGameContainer and hands it to the delegate to add to the screen.
        gameContainer = new FrameLayout(this);
        TextView title = new TextView(this);
        title.setText(getApplicationInfo().loadLabel(getPackageManager()));
        title.setGravity(Gravity.CENTER);
        gameContainer.addView(title, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        core.addView(gameContainer);
    }

    /** The privacy consent comes before the game goes on; declining it ends the game. */
    private void showPrivacy() {
        DBTClient.getManager(PrivacyManager.class).showPrivacy(this, new PrivacyDelegate() {
            @Override
            public void onComplete(int type, String message) {
                UserApp.LogD(TAG, "privacy consent: " + type);
                // Type 0 is the declined answer and ends the game through finishAct; any other
                // type, for example 1, marks init as ready.
                if (type == 0) {
                    finishAct();
                } else {
                    core.setBIsInitReady(1);
                }
            }
        });
    }

    // ---- lifecycle ----

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The host must be set before setupCreate so the delegate can reach this Activity's
        // ContentHost methods while it creates.
        core.setViewHost(this);
        core.setupCreate(savedInstanceState, new ResultCallback<Object>() {
            @Override
            public Object call() {
                // Android requires Activity.onCreate to be called, and here it runs only through
                // this callback, so the delegate must invoke it.
                MainGameAct.super.onCreate(savedInstanceState);
                return null;
            }
        });
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        // Same pattern as onCreate: the delegate gets the saved state and the framework's
        // onPostCreate runs only through the callback.
        core.createWithCallback(savedInstanceState, new ResultCallback<Object>() {
            @Override
            public Object call() {
                MainGameAct.super.onPostCreate(savedInstanceState);
                return null;
            }
        });
    }

    @Override
    protected void onStart() {
        // Start, restart, stop and the other callbacks that return nothing only hand the delegate
        // a callback; any work beyond Activity's own happens inside the delegate.
        core.setStartCallback(new ResultCallback<Object>() {
            @Override
            public Object call() {
                MainGameAct.super.onStart();
                return null;
            }
        });
    }

    @Override
    protected void onRestart() {
        core.setRestartCallback(new ResultCallback<Object>() {
            @Override
            public Object call() {
                MainGameAct.super.onRestart();
                return null;
            }
        });
    }

    @Override
    protected void onResume() {
        core.setResumeCallback(new ResultCallback<Object>() {
            @Override
            public Object call() {
                MainGameAct.super.onResume();
                return null;
            }
        });
        // The update helper is told right after the delegate is handed its callback, independent
        // of what the delegate does with it.
        updateHelper.onActivityResume();
    }

    @Override
    protected void onPause() {
        core.setPauseCallback(new ResultCallback<Object>() {
            @Override
            public Object call() {
                MainGameAct.super.onPause();
                return null;
            }
        });
        // Pause mirrors resume: delegate first, then the update helper.
        updateHelper.onActivityPause();
    }

    @Override
    protected void onStop() {
        core.setStopCallback(new ResultCallback<Object>() {
            @Override
            public Object call() {
                MainGameAct.super.onStop();
                return null;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // On destroy the order flips: the update helper is released before the delegate gets its
        // callback.
        updateHelper.onActivityDestroy();
        core.setDestroyCallback(new ResultCallback<Object>() {
            @Override
            public Object call() {
                MainGameAct.super.onDestroy();
                return null;
            }
        });
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // The callback closes over outState, so whenever the delegate runs it, the framework
        // writes into the same Bundle Android passed in.
        core.setSaveCallback(new ResultCallback<Object>() {
            @Override
            public Object call() {
                MainGameAct.super.onSaveInstanceState(outState);
                return null;
            }
        });
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        core.restoreState(savedInstanceState, new ResultCallback<Object>() {
            @Override
            public Object call() {
                MainGameAct.super.onRestoreInstanceState(savedInstanceState);
                return null;
            }
        });
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        // The delegate sees the new Intent before the framework's onNewIntent runs.
        core.setNewIntentCallback(intent, new ResultCallback<Object>() {
            @Override
            public Object call() {
                MainGameAct.super.onNewIntent(intent);
                return null;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Activity's default back handling, which finishes the Activity, happens only if the
        // delegate runs this callback.
        core.setBackPressCallback(new ResultCallback<Object>() {
            @Override
            public Object call() {
                MainGameAct.super.onBackPressed();
                return null;
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The delegate gets the raw request code, result code and data before Activity's own
        // handling.
        core.setActivityResultCallback(requestCode, resultCode, data, new ResultCallback<Object>() {
            @Override
            public Object call() {
                MainGameAct.super.onActivityResult(requestCode, resultCode, data);
                return null;
            }
        });
    }

    @Override
    public void startActivityForResult(final Intent intent, final int requestCode, final Bundle options) {
        // Outgoing starts also pass through the delegate, which is given only the request code;
        // the intent and options reach the framework through the callback.
        core.setRequestCallback(requestCode, new ResultCallback<Object>() {
            @Override
            public Object call() {
                MainGameAct.super.startActivityForResult(intent, requestCode, options);
                return null;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        core.setPermissionCallback(requestCode, permissions, grantResults, new ResultCallback<Object>() {
            @Override
            public Object call() {
                MainGameAct.super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return null;
            }
        });
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        core.setConfigCallback(newConfig, new ResultCallback<Object>() {
            @Override
            public Object call() {
                MainGameAct.super.onConfigurationChanged(newConfig);
                return null;
            }
        });
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        core.setFocusCallback(hasFocus, new ResultCallback<Object>() {
            @Override
            public Object call() {
                MainGameAct.super.onWindowFocusChanged(hasFocus);
                return null;
            }
        });
    }

    // ---- input ----

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // The boolean the delegate returns is what Android gets, and true consumes the key event;
        // the super call's answer counts only if the delegate passes it on.
        return core.dispatchKeyEvent(event, new ResultCallback<Boolean>() {
            @Override
            public Boolean call() {
                return MainGameAct.super.dispatchKeyEvent(event);
            }
        });
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        return core.dispatchKeyUpWith(keyCode, event, new ResultCallback<Boolean>() {
            @Override
            public Boolean call() {
                return MainGameAct.super.onKeyUp(keyCode, event);
            }
        });
    }

    @Override
    public boolean onKeyMultiple(final int keyCode, final int repeatCount, final KeyEvent event) {
        // The delegate is not given repeatCount; the callback captures it, so the framework's
        // onKeyMultiple still gets the original count.
        return core.dispatchKeyMultiple(keyCode, event, new ResultCallback<Boolean>() {
            @Override
            public Boolean call() {
                return MainGameAct.super.onKeyMultiple(keyCode, repeatCount, event);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        return core.dispatchTouch(ev, new ResultCallback<Boolean>() {
            @Override
            public Boolean call() {
                return MainGameAct.super.dispatchTouchEvent(ev);
            }
        });
    }

    @Override
    public boolean dispatchGenericMotionEvent(final MotionEvent ev) {
        // Hover enter, move and exit go to the delegate's hover path, and every other generic
        // motion, such as a joystick or scroll event, goes to dispatchGenericMotion; both fall
        // back to the same super call.
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_HOVER_ENTER || action == MotionEvent.ACTION_HOVER_MOVE
                || action == MotionEvent.ACTION_HOVER_EXIT) {
            return core.dispatchHover(ev, new ResultCallback<Boolean>() {
                @Override
                public Boolean call() {
                    return MainGameAct.super.dispatchGenericMotionEvent(ev);
                }
            });
        }
        return core.dispatchGenericMotion(ev, new ResultCallback<Boolean>() {
            @Override
            public Boolean call() {
                return MainGameAct.super.dispatchGenericMotionEvent(ev);
            }
        });
    }
}
