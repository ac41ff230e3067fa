package com.lorlatra.common.dbtprivacy.ui.dialog;

import android.content.Context;
import android.text.TextUtils;

import com.lorlatra.common.dbtprivacy.ui.ActionDialog;

/**
 * The start-up consent dialog: the privacy text (HTML) with its links, agree and decline.
 */
public class PrivacyAlertDialog extends ActionDialog {

    public interface UrlClickListener {
        void onLinkClick(String url);
    }

    /** Empty title, agree or decline texts take the module's own. */
    public PrivacyAlertDialog(Context context, ActionListener listener, UrlClickListener urlListener,
                              String title, String agree, String html, String decline) {
        super(context, listener);
        bind(TextUtils.isEmpty(title) ? string("dbt_privacy_title") : title, html, urlListener,
                TextUtils.isEmpty(agree) ? string("dbt_privacy_agree") : agree,
                TextUtils.isEmpty(decline) ? string("dbt_privacy_decline") : decline);
    }
}
