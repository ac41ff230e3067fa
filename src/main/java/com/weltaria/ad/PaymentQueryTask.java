/*
 * Posts one PaymentQueryIn to the pay server's query endpoint on a background thread and turns the
 * reply into a three-element status array, which onPostExecute passes to the matching callback
 * method on the main thread. The body is form data: "pver=2.0" plus the JSON of appId and
 * orderNos, passed through jniCall and EncodeUtil and then URL-encoded. Exceptions inside the
 * request become an "error" result instead of escaping the task.
 */
package com.weltaria.ad;

import android.content.Context;
import android.os.AsyncTask;

import com.weltaria.common.UserAppEnv;
import com.weltaria.common.net.HostHelper;
import com.weltaria.common.utils.EncodeUtil;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * Asks the pay server whether an order was paid, off the main thread; the callback answers on it.
 */
public class PaymentQueryTask extends AsyncTask<PaymentQueryIn, Void, String[]> {

    private static final String QUERY_URL = "/PayServer/pay/query.do";

    private final PaymentQueryCallback callback;

    /**
     * The context is not kept; only the callback is.
     */
    public PaymentQueryTask(Context context, PaymentQueryCallback callback) {
        this.callback = callback;
    }

    /** {status, orderNo, tradeId or message}; status "paid", "unpaid" or "error". */
    @Override
    protected String[] doInBackground(PaymentQueryIn... queries) {
        // Only the first query is used; calling execute() with no argument throws here, before the
        // try, so the throw does not become an error result.
        PaymentQueryIn query = queries[0];
        try {
            JSONObject data = new JSONObject().put("appId", query.getAppId()).put("orderNos", query.getOrderNos());
            String form = "pver=2.0&ENCODE_DATA=" + URLEncoder.encode(
                    EncodeUtil.encode(UserAppEnv.getAppEnv().jniCall("3", data.toString())), "UTF-8");
            HttpURLConnection conn = (HttpURLConnection) new URL(HostHelper.resolveHost("https://pay.example") + QUERY_URL).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            try {
                out.write(form.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            InputStream in = conn.getInputStream();
            try {
                JSONObject reply = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                // Any code other than "0" is an error that carries the server's msg, whatever the
                // status says.
                if (!"0".equals(reply.optString("code"))) {
                    return new String[]{"error", query.getOrderNos(), reply.optString("msg")};
                }
                // Only status "paid" counts as paid; any other or missing status is unpaid, and
                // then the third element is msg rather than tradeId. For example,
                // {"code":"0","status":"paid","tradeId":"T1"} gives {"paid", orderNos, "T1"}.
                boolean paid = "paid".equals(reply.optString("status"));
                return new String[]{paid ? "paid" : "unpaid", query.getOrderNos(), reply.optString(paid ? "tradeId" : "msg")};
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // The order numbers are kept in the array, but onResultError receives only the
            // message.
            return new String[]{"error", query.getOrderNos(), String.valueOf(e)};
        }
    }

    @Override
    protected void onPostExecute(String[] result) {
        // Anything that is neither "paid" nor "unpaid" goes to onResultError with the third
        // element as its message.
        if ("paid".equals(result[0])) {
            callback.onResultSuccess(result[1], result[2]);
        } else if ("unpaid".equals(result[0])) {
            callback.onResultFail(result[1], result[2]);
        } else {
            callback.onResultError(result[2]);
        }
    }
}
