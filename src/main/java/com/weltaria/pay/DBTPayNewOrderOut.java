package com.weltaria.pay;

import com.tallara.dbtlogin.net.DBTNetResultBean;

/**
 * The pay server's new order.
 */
public class DBTPayNewOrderOut extends DBTNetResultBean {
    /**
     * Has no setter here; it holds what the server's answer carried.
     */
    private String orderNo;

    public String getOrderNo() {
        return orderNo;
    }
}
