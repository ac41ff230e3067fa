/*
 * Stand-in for the UC game SDK (a billing and sign-in service not served by any registry). It
 * answers on the main thread through the receivers' @Subscribe methods: init succeeds, login signs
 * in a guest (a new session id each time), exit asks the player and answers, and pay answers
 * unpaid (event 8) unless a test's own call answerPaid(true) was made.
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class UCGameSdk {

    private static final UCGameSdk sdk = new UCGameSdk();

    private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean initialised;
    private boolean paid;

    public static UCGameSdk defaultSdk() {
        return sdk;
    }

    /** A test's own call: the next payments succeed. */
    public void answerPaid(boolean paid) {
        this.paid = paid;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        initialised = true;
        post(1);
    }

    public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        if (!initialised) {
            throw new AliNotInitException();
        }
        post(4, "sid_" + UUID.randomUUID().toString().replace("-", ""));
    }

    public void pay(Activity activity, SDKParams params) {
        Log.d("UCGameSdk", "pay " + params);
        if (paid) {
            Bundle bundle = new Bundle();
            bundle.putString("response", "{\"TRADE_ID\":\"uc" + System.currentTimeMillis() + "\",\"ORDER_ID\":\""
                    + params.get("cp_order_id") + "\"}");
            post(7, bundle);
        } else {
            post(8, "支付未完成");
        }
    }

    public void exit(Activity activity, SDKParams params) {
        new AlertDialog.Builder(activity).setMessage("确定退出游戏吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int w) {
                        post(15, "exit");
                    }
                })
                .setNegativeButton("继续游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int w) {
                        post(16, "cancel");
                    }
                })
                .show();
    }

    private void post(final int event, final Object... args) {
        main.post(new Runnable() {
            @Override
            public void run() {
                for (SDKEventReceiver receiver : receivers) {
                    for (Method m : receiver.getClass().getDeclaredMethods()) {
                        Subscribe s = m.getAnnotation(Subscribe.class);
                        if (s != null && s.event() == event) {
                            try {
                                m.setAccessible(true);
                                m.invoke(receiver, m.getParameterCount() == 0 ? new Object[0] : args);
                            } catch (Exception e) {
                                Log.e("UCGameSdk", "event " + event + ": " + e);
                            }
                        }
                    }
                }
            }
        });
    }
}
