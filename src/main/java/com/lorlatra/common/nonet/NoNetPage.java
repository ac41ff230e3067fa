/*
 * No-network dialog with an icon, two lines of text and setting and refresh buttons. It picks a
 * portrait or landscape layout, forwards button clicks through onItemClick, and scales its views
 * by a factor taken from the screen size.
 */
package com.lorlatra.common.nonet;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlatra.common.baseview.dialog.InflateDialog;
import com.lorlatra.common.baseview.dialog.ScaledDialog;
import com.lorlatra.common.baseview.dialog.util.DialogUtils;
import com.lorlatra.common.baseview.dialog.util.ViewScaler;
import com.lorlatra.common.dbtcertification.R;

public class NoNetPage extends ScaledDialog {

    private ImageView iconView;
    private TextView titleText;
    private TextView subtitleText;
    private Button settingButton;
    private Button refreshButton;

    public NoNetPage(Context context, InflateDialog.ActionListener actionListener) {
        super(context, actionListener);
    }

    @Override
    protected int getLayoutResId() {
        return isPortrait() ? R.layout.dbtcustom_nonet_page_l : R.layout.dbtcustom_nonet_page_l_l;
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        // Views are looked up in this override, so applyScale depends on onViewCreated having run
        // first, or the fields are still null.
        iconView = view.findViewById(R.id.custom_no_net);
        titleText = view.findViewById(R.id.text1);
        subtitleText = view.findViewById(R.id.text2);
        settingButton = view.findViewById(R.id.go_setting);
        refreshButton = view.findViewById(R.id.go_refresh);
        // The setting button reports action 1 and the refresh button reports action 2, both
        // through onItemClick.
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(v,1);
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(v,2);
            }
        });
        DialogUtils.setupButtons(getActivity(), settingButton, refreshButton);

    }

    @Override
    public void applyScale(float scale, View view) {
        // The two parents are scaled along with the views so their containers grow with them. Both
        // casts require the parents to be ViewGroups.
        ViewGroup buttonParent = (ViewGroup) settingButton.getParent();
        ViewGroup iconParent = (ViewGroup) iconView.getParent();
        ViewScaler.scaleViews(scale, iconView, titleText, subtitleText, settingButton, refreshButton, buttonParent, iconParent);
    }

    @Override
    public float getScale() {
        if (isPortrait()) {
            // Scale is relative to a 393-unit width in portrait or a 377-unit height in landscape.
            // For example, a 1080-pixel portrait width gives about 2.75.
            return DialogUtils.getScreenWidth(getActivity()) / 393f;
        } else {
            return DialogUtils.getScreenHeight(getActivity()) / 377f;
        }
    }
}
