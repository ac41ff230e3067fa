package com.weltaria.ad;

/**
 * An order-status query: the app and its order numbers (comma separated).
 */
public class PaymentQueryIn {
    private int appId;
    /**
     * Several order numbers go in one string, and every result reports this whole string back as
     * orderNo.
     */
    private String orderNos;

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getAppId() {
        return appId;
    }

    public void setOrderNos(String orderNos) {
        this.orderNos = orderNos;
    }

    public String getOrderNos() {
        return orderNos;
    }
}
