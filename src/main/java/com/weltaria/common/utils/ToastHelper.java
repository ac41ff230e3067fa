/*
 * Shows a toast message by passing it to UserApp.showToast, through one shared stateless instance.
 */
package com.weltaria.common.utils;

import com.weltaria.common.UserApp;

public class ToastHelper {

    private static final ToastHelper instance = new ToastHelper();

    public static ToastHelper getInstance() {
        return instance;
    }

    public void showToast(String msg) {
        UserApp.showToast(msg);
    }
}
