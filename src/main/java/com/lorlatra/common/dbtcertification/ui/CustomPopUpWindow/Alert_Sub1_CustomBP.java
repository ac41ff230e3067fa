package com.lorlatra.common.dbtcertification.ui.CustomPopUpWindow;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlatra.common.dbtcertification.R;
import com.weltaria.common.SwitchConfig;
import com.weltaria.common.utils.CommonUtil;

/**
 * The underage-limit pop-up: a title, the subtitle lines (subContentV) and, for the pop-ups used
 * to authorize (real-name verification), the verify button. It is laid out on show at 80% of the
 * screen's width, then scaled against its 300dp design width; subclasses adjust both steps.
 */
public class Alert_Sub1_CustomBP extends Dialog {

    private static final int DESIGN_WIDTH_DP = 300;

    /** The licensed build (the BanhaoBag setting): the limit text replaces the subtitle. */
    protected boolean isBanhaoBag = SwitchConfig.getBoolean("BanhaoBag", false);
    protected RelativeLayout rootV;
    protected TextView titleV;
    protected LinearLayout subContentV;
    protected TextView subTitleV;
    protected TextView subSubTitleV;
    protected Button qvYanZheng;

    public Alert_Sub1_CustomBP(Context context, final CustomBPWindow.ItemClickListener itemsOnClick) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootV = new RelativeLayout(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dip2px(context, 12));
        rootV.setBackground(background);

        titleV = new TextView(context);
        titleV.setId(View.generateViewId());
        titleV.setText(R.string.dbt_certification_alert_underage_title);
        titleV.setTextSize(18);
        titleV.setTextColor(Color.parseColor("#222222"));
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParams.topMargin = dip2px(context, 20);
        rootV.addView(titleV, titleParams);

        subContentV = new LinearLayout(context);
        subContentV.setOrientation(LinearLayout.VERTICAL);
        subTitleV = new TextView(context);
        subTitleV.setText(R.string.dbt_certification_alert_underage_subtitle);
        subTitleV.setTextColor(Color.parseColor("#444444"));
        subTitleV.setGravity(Gravity.CENTER);
        subContentV.addView(subTitleV, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        subSubTitleV = new TextView(context);
        subSubTitleV.setText(R.string.dbt_certification_alert_underage_xianzhi_subtitle);
        subSubTitleV.setTextColor(Color.parseColor("#777777"));
        subContentV.addView(subSubTitleV, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.addRule(RelativeLayout.BELOW, titleV.getId());
        contentParams.topMargin = dip2px(context, 12);
        rootV.addView(subContentV, contentParams);

        qvYanZheng = new Button(context);
        qvYanZheng.setText(R.string.dbt_certification_alert_verify);
        qvYanZheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemsOnClick != null) {
                    itemsOnClick.onItemClick(v);
                }
            }
        });
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(dip2px(context, 160), dip2px(context, 44));
        buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        buttonParams.addRule(RelativeLayout.BELOW, titleV.getId());
        rootV.addView(qvYanZheng, buttonParams);
        setContentView(rootV);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** Whether the pop-up leads to the real-name verification (shows the verify button). */
    protected boolean useForAuthorized() {
        return false;
    }

    @Override
    public void show() {
        int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8f);
        int height = (int) (width * 0.9f);
        rootV.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        getWindow().setLayout(width, height);
        afterLayoutAlertContent(width, height);
        afterLayoutWithScaleFactor(width / (float) dip2px(getContext(), DESIGN_WIDTH_DP));
        super.show();
    }

    /** The pop-up's size is known: the subtitle lines take their margins, the button its place. */
    protected void afterLayoutAlertContent(int dialogWidth, int dialogHeight) {
        qvYanZheng.setVisibility(useForAuthorized() ? View.VISIBLE : View.GONE);
        int margin = dip2px(getContext(), 20);
        ((LinearLayout.LayoutParams) subSubTitleV.getLayoutParams()).setMargins(margin, margin / 2, margin, 0);
    }

    /** Scales the texts by the pop-up's width against its design width. */
    protected void afterLayoutWithScaleFactor(float scaleFactor) {
        for (TextView text : new TextView[]{titleV, subTitleV, subSubTitleV, qvYanZheng}) {
            text.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, text.getTextSize() * scaleFactor);
        }
    }

    protected int dip2px(Context context, float dp) {
        return CommonUtil.dip2px(context, dp);
    }
}
