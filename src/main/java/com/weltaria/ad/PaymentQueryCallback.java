package com.weltaria.ad;

/**
 * All three methods run on the main thread, from PaymentQueryTask.onPostExecute.
 */
public interface PaymentQueryCallback {
    /** The order was paid: order number and trade id. */
    void onResultSuccess(String orderNo, String tradeId);

    /** The order was not paid. */
    void onResultFail(String orderNo, String msg);

    /** The query itself failed. */
    void onResultError(String msg);
}
