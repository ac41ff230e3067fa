/*
 * Keeps one process-wide gate around starting the NGA ad SDK: getInstance builds a lazily created
 * singleton with double-checked locking, and init passes the app id to NGASDK.init, setting isInit
 * when the SDK reports success. While a start-up runs, isRequesting is set and each new listener
 * is queued in listenerList. The SDK callback drains and clears that list, as do the immediate
 * answers for bad input or an SDK that is already up. closeBannerTime is shared state that
 * BannerAd writes on close and reads to hold off new banner requests.
 */
package com.jh.ali;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.sirius.nga.NGASDK;
import cn.sirius.nga.NGASDKFactory;

import com.jh.debuglog.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AliSdkManager {

    /**
     * Wall-clock millis of the last banner close, 0 until one happens; BannerAd compares the time
     * since then with its close window before each request.
     */
    static long closeBannerTime;
    private static final String TAG = "AliSdkManager";
    /**
     * volatile so the unlocked first check in getInstance sees a fully built instance.
     */
    private static volatile AliSdkManager mSdkManager;
    interface InitListener {
        public void onInitSucceed();
        public void onInitFail();
    }
    /**
     * Set by the first init call and cleared by every way that call ends (bad input, SDK success
     * or failure, already started), so callers in between only queue their listeners.
     */
    private volatile boolean isRequesting = false;//是否正在初始化

    /**
     * Listeners waiting on the current start-up; each is answered and the list is cleared
     * afterwards, so a listener is not called again by a later start-up.
     */
    private List<InitListener> listenerList = new ArrayList<>();
    public static AliSdkManager getInstance() {
        if (mSdkManager == null) {
            synchronized (AliSdkManager.class) {
                if (mSdkManager == null) {
                    mSdkManager = new AliSdkManager();
                }
            }
        }
        return mSdkManager;
    }

    /**
     * Set by the SDK success callback or by setInit; once true, init answers listeners at once
     * without calling the SDK again.
     */
    private volatile boolean isInit = false;

    public void init(Context context, String appId) {
        log("thread:" + Thread.currentThread());
        // Only API levels above 23 start the SDK; on 23 or lower nothing runs and isInit stays
        // false. This overload passes no listener, so the result is seen only through isInit().
        if (Build.VERSION.SDK_INT > 23) {
            init(context, appId, null);
        } else {
            log("android版本低于23,bugly 阿里广告报错过高,不进行sdk初始化");
        }
    }

    /**
     * Collects every listener that arrives while a start-up is in flight, so one SDK init callback
     * answers all of them. A null context or empty appId ends the request and fails the waiting
     * listeners, so a later call can start the SDK.
     */
    public void init(Context context, String appId, InitListener listener) {
        // A call made before the first one finishes only joins the queue and never starts a second
        // SDK init.
        if (isRequesting) {
            if (listener != null) {
                listenerList.add(listener);
            }
            return;
        } else {
            isRequesting = true;
        }
        if (listener != null) {
            listenerList.add(listener);
        }
        if (context == null || TextUtils.isEmpty(appId)) {
            isRequesting = false;
            for (InitListener initListener : listenerList) {
                if (initListener != null) {
                    initListener.onInitFail();
                }
            }
            listenerList.clear();
            return;
        }
        if (!isInit) {
            NGASDK ngasdk = NGASDKFactory.getNGASDK();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("appId", appId);
            map.put("debugMode", false);
            log(" appid : " + appId);
            // The cast requires context to be an Activity for the SDK call.
            ngasdk.init((Activity) context, map, new NGASDK.InitCallback() {
                @Override
                public void success() {
                    log("初始化成功");
                    // isInit is set before notifying, so listeners that check isInit() already see
                    // true.
                    isInit = true;
                    isRequesting = false;
                    for (InitListener initListener : listenerList){
                        if (initListener != null){
                            initListener.onInitSucceed();
                        }
                    }
                    listenerList.clear();
                }
                @Override
                public void fail(Throwable e) {
                    log("初始化失败");
                    // Failure leaves isInit false, so the next init call tries the SDK again.
                    isInit = false;
                    isRequesting = false;
                    for (InitListener initListener : listenerList) {
                        if (initListener != null) {
                            initListener.onInitFail();
                        }
                    }
                    listenerList.clear();
                }
            });
        } else {
            // Already started: every queued listener is answered with success at once.
            isRequesting = false;
            for (InitListener initListener : listenerList){
                if (initListener != null){
                    initListener.onInitSucceed();
                }
            }
            listenerList.clear();
        }
    }


    /**
     * Lets outside code override the flag; setting false makes the next init call the SDK again.
     */
    public void setInit(boolean isInit) {
        this.isInit = isInit;
    }

    public boolean isInit() {
        return isInit;
    }

    private void log(String msg) {
        DebugLog.LogDByDebug(TAG + msg);
    }

}
