package com.lorlatra.common.dbtprivacy.ui.dialog;

import android.content.Context;

import com.lorlatra.common.dbtprivacy.ui.ActionDialog;

/**
 * The privacy-update notice: the changes (HTML) with their links, accept and decline.
 */
public class CustomAlertDialog extends ActionDialog {

    public CustomAlertDialog(Context context, ActionListener listener, PrivacyAlertDialog.UrlClickListener urlListener,
                             String html) {
        super(context, listener);
        bind(string("dbt_privacy_update_title"), html, urlListener, string("dbt_privacy_agree"),
                string("dbt_privacy_decline"));
    }
}
