package com.lorlatra.common.dbtprivacy.ui;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.lorlatra.common.baseview.dialog.BaseDialog;
import com.lorlatra.common.dbtprivacy.ResourceLookup;
import com.lorlatra.common.dbtprivacy.ResourceLookup.ResourceRef;
import com.lorlatra.common.dbtprivacy.ui.dialog.PrivacyAlertDialog;

/**
 * The privacy module's dialog: a title, HTML text whose links go to a UrlClickListener, and an
 * agree (which 0) and a decline (which 1) button. A choice that returns true closes it. The layout,
 * its views and texts are found by name (the module ships without its own R).
 */
public abstract class ActionDialog extends BaseDialog {

    public interface ActionListener {
        /**
         * @param type  1 on the agree button of a check-box dialog, else 0
         * @param which 0 agree, 1 decline (or the terms link), 2 the privacy-policy link
         * @return true to close the dialog
         */
        boolean onChoice(int type, int which);

        void onDismiss();
    }

    protected ActionListener listener;
    protected View root;

    protected ActionDialog(Context context, ActionListener listener) {
        super((Activity) context);
        this.listener = listener;
        setOnDismissListener(new DismissCallback() {
            @Override
            public void onDismiss() {
                ActionDialog.this.listener.onDismiss();
            }
        });
    }

    @Override
    public View createView(Context context) {
        root = View.inflate(context, res(context, "dbt_privacy_dialog", "layout"), null);
        return root;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected Size getSize() {
        return new Size((int) (getActivity().getResources().getDisplayMetrics().widthPixels * 0.85f), 0);
    }

    public void show() {
        showDialog();
    }

    protected static int res(Context context, String name, String type) {
        return ResourceLookup.getResourceId(context, new ResourceRef(name, type));
    }

    protected <T extends View> T view(String id) {
        return root.findViewById(res(root.getContext(), id, "id"));
    }

    protected String string(String name) {
        return ResourceLookup.getStringRes(root.getContext(), new ResourceRef(name, "string"));
    }

    /** Fills the dialog; the buttons answer listener.onChoice(type, which). */
    protected void bind(String title, String html, final PrivacyAlertDialog.UrlClickListener urlListener,
                        String agree, String decline) {
        ((TextView) view("privacy_title")).setText(title);
        TextView content = view("privacy_content");
        content.setText(linked(html == null ? "" : html, urlListener));
        content.setMovementMethod(LinkMovementMethod.getInstance());
        TextView agreeButton = view("privacy_agree");
        agreeButton.setText(agree);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(agreeType(), 0);
            }
        });
        TextView declineButton = view("privacy_decline");
        declineButton.setText(decline);
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(0, declineWhich());
            }
        });
    }

    protected int agreeType() {
        return 0;
    }

    protected int declineWhich() {
        return 1;
    }

    protected void choose(int type, int which) {
        if (listener.onChoice(type, which)) {
            dismissDialog();
        }
    }

    /** The HTML with every link handed to the listener instead of a browser. */
    private static CharSequence linked(String html, final PrivacyAlertDialog.UrlClickListener urlListener) {
        Spanned spanned = Html.fromHtml(html);
        SpannableStringBuilder text = new SpannableStringBuilder(spanned);
        for (final URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (urlListener != null) {
                        urlListener.onLinkClick(span.getURL());
                    }
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
