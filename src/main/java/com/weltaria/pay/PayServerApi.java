/*
 * Builds a new-order request from the product's details plus the app's package name and device id,
 * posts it through NetClient to the pay server's newOrder path, and passes the outcome on to a
 * DBTNetCallback.
 */
package com.weltaria.pay;

import android.content.Context;

import com.tallara.dbtlogin.net.NetCallback;
import com.tallara.dbtlogin.net.NetClient;
import com.weltaria.common.UserApp;
import com.weltaria.common.net.HostHelper;
import com.weltaria.common.utils.DeviceIdUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The product's pay server.
 */
public class PayServerApi {

    static final String DEFAULT_HOST = "https://pay.example";

    /** Asks the pay server for a new order of the product; the order number comes back. */
    public static void requestNewOrder(Context context, String productCode, String productName, String productId, float price,
                                       String payType, String eventId, final DBTNetCallback<DBTPayNewOrderOut> callback) {
        Map<String, Object> data = new HashMap<>();
        data.put("pkg", UserApp.curApp().getPackageName());
        data.put("devId", DeviceIdUtil.getDeviceId(UserApp.curApp()));
        data.put("productCode", productCode);
        data.put("productName", productName);
        data.put("productId", productId);
        data.put("price", price);
        data.put("payType", payType);
        data.put("eventId", eventId);
        // The host is DEFAULT_HOST as mapped by HostHelper.resolveHost, and the reply is parsed
        // into DBTPayNewOrderOut, whose getOrderNo gives the order number.
        NetClient.request(data, HostHelper.resolveHost(DEFAULT_HOST), "/PayServer/pay/newOrder.do", DBTPayNewOrderOut.class,
                new NetCallback<DBTPayNewOrderOut>() {
                    @Override
                    public void onSuccess(DBTPayNewOrderOut result) {
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onFail(String errCode, String errMsg) {
                        // A failure keeps the server's error code and message unchanged; only the
                        // method name differs, as onFail is passed on as onFailed.
                        callback.onFailed(errCode, errMsg);
                    }
                });
    }
}
