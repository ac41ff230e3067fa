package com.lorlatra.common.dbtprivacy.ui.dialog;

import android.content.Context;

import com.lorlatra.common.dbtprivacy.ui.ActionDialog;

/**
 * Asked after a decline: agreeing now still counts, declining again ends the game.
 */
public class QuitAlertDialog extends ActionDialog {

    public QuitAlertDialog(Context context, ActionListener listener, PrivacyAlertDialog.UrlClickListener urlListener,
                           String html) {
        super(context, listener);
        bind(string("dbt_privacy_quit_title"), html, urlListener, string("dbt_privacy_quit_agree"),
                string("dbt_privacy_quit_decline"));
    }
}
