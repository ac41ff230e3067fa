/*
 * String result codes that a login flow passes to doFinish, together with an error message.
 */
package com.tallara.dbtlogin;

public interface LoginCallback {
	String RESULT_UNKNOWN = "unknown";
	String RESULT_FAIL = "fail";
	String RESULT_SUCCESS = "success";
	String RESULT_INVALID = "invalid";
	String RESULT_CANCEL = "cancel";


	void doFinish(String result, String errMsg);
}
