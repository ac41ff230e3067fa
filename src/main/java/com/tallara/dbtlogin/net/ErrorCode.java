/*
 * Pairs each negative string code with its user-facing message.
 */
package com.tallara.dbtlogin.net;

public enum ErrorCode {
    NET_ERR("-1", "网络连接失败"),
    SERVER_ERR("-2", "服务器返回异常");

    public final String code;
    public final String msg;

    ErrorCode(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
