package com.lorlatra.common.dbtprivacy.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lorlatra.common.dbtprivacy.ui.ActionDialog;

/**
 * The second consent dialog: the links to the terms (which 1) and the privacy policy (which 2),
 * and, when asked for, a check box that must be ticked before agreeing. Agree answers type 1,
 * decline type 0.
 */
public class CheckBoxDialog extends ActionDialog {

    public CheckBoxDialog(Context context, ActionListener listener, boolean showCheckBox) {
        super(context, listener);
        bind(string("dbt_privacy_title"), string("dbt_privacy_check_text"), null,
                string("dbt_privacy_agree"), string("dbt_privacy_decline"));
        TextView terms = view("privacy_terms");
        TextView policy = view("privacy_policy");
        terms.setVisibility(View.VISIBLE);
        policy.setVisibility(View.VISIBLE);
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(0, 1);
            }
        });
        policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(0, 2);
            }
        });
        if (showCheckBox) {
            final CheckBox check = view("privacy_check");
            final View agree = view("privacy_agree");
            check.setVisibility(View.VISIBLE);
            agree.setEnabled(false);
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    agree.setEnabled(checked);
                }
            });
        }
    }

    @Override
    protected int agreeType() {
        return 1;
    }

    @Override
    protected int declineWhich() {
        return 0;
    }
}
