/*
 * Base for pay plug-ins. Subclasses supply login, product lookup, buying and exit, and report the
 * end of each order through platSucceed or payFailed. Both of these leave the pay status at 4,
 * update the device's order record through PaySqliteHelper, and tell the PayResultListener if one
 * is set. exitGame ends a MainGameAct through its finish guard and any other Activity directly.
 */
package com.weltaria.pay;

import android.app.Activity;
import android.content.Context;

import com.weltaria.common.UserApp;
import com.weltaria.common.login.LoginCallback;
import com.weltaria.game.MainGameAct;

/**
 * A pay plug-in, as the host's pay framework drives it: init, the player's login, orders and their
 * outcome (told to the host's PayResultListener and kept in the order record), and the exit.
 */
public abstract class PayManagerCom {

    /** What the host hears of each order. */
    public interface PayResultListener {
        void onPaySucceed(String orderId, String tradeId);

        void onPayFailed(String orderId, String msg);
    }

    protected Context mContext;
    protected boolean isDebug;
    /**
     * Stays 0 until the first setPayStatus call.
     */
    private int payStatus;
    private PayResultListener payResultListener;

    public void setPayResultListener(PayResultListener listener) {
        payResultListener = listener;
    }

    public void init(Context context) {
        mContext = context;
    }

    public void init(Context context, boolean isDebug) {
        mContext = context;
        this.isDebug = isDebug;
    }

    public void initInGameFirstSceneLoadEnd(Context context) {
        mContext = context;
    }

    public abstract void thirdUserLogin(LoginCallback callback);

    public abstract String buyProduct(String productCode);

    /**
     * Takes this package's ResultCallback, which hands back a value through result(), not the
     * act.v2 one; this version only logs the request.
     */
    public void newOrderInfo(String productCode, String eventId, ResultCallback<String> callback) {
        log("newOrderInfo " + productCode + " event " + eventId);
    }

    public void buyProduct(String productCode, String orderId) {
        log("buyProduct " + productCode + " order " + orderId);
    }

    public abstract void exit(Context context);

    public abstract String getProductName(String productCode);

    public abstract String getPlatKey();

    public abstract int getMarketType();

    public abstract boolean supportExit();

    /** 1 ordering, 2 the pay screen is up, 4 the call is over. */
    protected void setPayStatus(int status) {
        payStatus = status;
        log("pay status " + status);
    }

    public int getPayStatus() {
        return payStatus;
    }

    protected void platSucceed(String orderId, String tradeId) {
        log("pay succeeded: order " + orderId + " trade " + tradeId);
        setPayStatus(4);
        // The trade id is written into the record's message column along with status 1; an order
        // id that is not in the table updates no row.
        PaySqliteHelper.getInstance(UserApp.curApp()).updatePayStatus(orderId, 1, tradeId);
        if (payResultListener != null) {
            payResultListener.onPaySucceed(orderId, tradeId);
        }
    }

    protected void payFailed(String orderId, String msg, boolean recorded) {
        log("pay failed: order " + orderId + " " + msg);
        setPayStatus(4);
        // Status 2 and the message are written only for an order that is already recorded; the
        // listener is told either way.
        if (recorded) {
            PaySqliteHelper.getInstance(UserApp.curApp()).updatePayStatus(orderId, 2, msg);
        }
        if (payResultListener != null) {
            payResultListener.onPayFailed(orderId, msg);
        }
    }

    /** Ends the game. */
    protected void exitGame(Context context) {
        log("exit game");
        // A MainGameAct ends through finishAct, so its finish guard applies; any other Activity
        // finishes at once, and a context that is not an Activity is left alone.
        if (context instanceof MainGameAct) {
            ((MainGameAct) context).finishAct();
        } else if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    protected void log(String msg) {
        UserApp.LogD("DBT-PayManagerCom", msg);
    }
}
