package com.tallara.dbtlogin.net;

/**
 * The envelope of every server reply: code "0" is success.
 */
public class DBTNetResultBean {
    /**
     * The code stays a string, and the login callbacks parse it to an int.
     */
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
