/*
 * Holds one payment order's fields as public values, each starting as an empty string or zero.
 */
package com.weltaria.pay;

import java.util.Locale;

public class PayOrder {
    public String orderId = "";
    public String cpOrderId = "";
    public String productName = "";
    public float price = 0;
    public String payChannel = "";
    public int status = 0;
    public int serverStatus = 0;
    public String time = "";
    public String message = "";

    @Override
    public String toString() {
        // The English locale keeps %d output in ASCII digits on every device locale.
        return String.format(Locale.ENGLISH, "商品：%s,订单:%s, 状态：%d，服务器状态:%d,msg：%s,时间:%s",
                productName, orderId, status, serverStatus, message, time);
    }
}
