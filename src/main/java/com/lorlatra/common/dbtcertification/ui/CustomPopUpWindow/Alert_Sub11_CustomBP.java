/*
 * Variant of Alert_Sub1_CustomBP that repositions qvYanZheng after the superclass lays out its
 * alert. When isBanhaoBag is set, it moves the subtitle text into an optional view resolved by
 * name. afterLayoutAlertContent sets texts and margins from the dialog size, and
 * afterLayoutWithScaleFactor rescales margins and text by the given factor. Both methods work on
 * views inherited from the superclass. subSubTipsTitleV is only assigned by
 * afterLayoutAlertContent, so the scaled pass touches it only after that lookup has found it.
 */
package com.lorlatra.common.dbtcertification.ui.CustomPopUpWindow;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlatra.common.dbtcertification.ConstantValue;
import com.lorlatra.common.dbtcertification.R;
import com.lorlatra.common.dbtprivacy.ResourceLookup;

public class Alert_Sub11_CustomBP extends Alert_Sub1_CustomBP {

	public TextView subSubTipsTitleV;

	public Alert_Sub11_CustomBP(Context context, CustomBPWindow.ItemClickListener itemsOnClick) {
		super(context, itemsOnClick);
	}

	@Override
	protected boolean useForAuthorized() {
		return true;
	}

	@Override
	protected void afterLayoutAlertContent(int dialogWidth, int dialogHeight) {
		super.afterLayoutAlertContent( dialogWidth, dialogHeight);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) qvYanZheng.getLayoutParams();
		// Takes half of what remains of 64.5% of dialogHeight after 50dp. With dialogHeight 1000
		// and dip2px returning 100 for 50dp, the margin is (645 - 100) / 2 = 272. Both methods
		// write this margin, so whichever one the superclass calls last wins.
		layoutParams.topMargin = ((int) (dialogHeight * 0.645) - dip2px(getContext(), 50)) / 2;
		qvYanZheng.setLayoutParams(layoutParams);

		if (isBanhaoBag) {
			String subtitle = "";
			// Looked up by name, so layouts without this id still work. When the id is absent, the
			// field is left unchanged.
			if (ResourceLookup.hasResource(getContext(), new ResourceLookup.ResourceRef(
					"subSubTipsTitleV", "id"))) {
				subSubTipsTitleV = subContentV.findViewById(ResourceLookup.getResourceId(getContext(), new ResourceLookup.ResourceRef(
						"subSubTipsTitleV", "id")));
			}
			if(subSubTipsTitleV != null) {
				// With the tips view present, the text moves there: subTitleV is cleared and
				// subSubTitleV is hidden. The text comes from CERTIFICATION_LIMIT_START, or from
				// the string resource when that value is empty.
				subTitleV.setText("");
				subSubTitleV.setVisibility(View.GONE);
				subSubTipsTitleV.setVisibility(View.VISIBLE);
				subtitle = ConstantValue.getValue(ConstantValue.CERTIFICATION_LIMIT_START);
				if(TextUtils.isEmpty(subtitle)) {
					subSubTipsTitleV.setText(R.string.dbt_certification_alert_underage_xianzhi_subtitle);
				}else {
					subSubTipsTitleV.setText(subtitle);
				}

				// Lets text longer than the view scroll within it.
				subSubTipsTitleV.setMovementMethod(ScrollingMovementMethod.getInstance());
			}else {
				// Without the tips view, the same text goes into subSubTitleV instead.
				subTitleV.setText("");
				subtitle = ConstantValue.getValue(ConstantValue.CERTIFICATION_LIMIT_START);
				if(TextUtils.isEmpty(subtitle)) {
					subSubTitleV.setText(R.string.dbt_certification_alert_underage_xianzhi_subtitle);
				}else {
					subSubTitleV.setText(subtitle);
				}
			}
		} else {
			subSubTitleV.setGravity(Gravity.CENTER);
		}
	}

	@Override
	protected void afterLayoutWithScaleFactor(float scaleFactor) {
		super.afterLayoutWithScaleFactor(scaleFactor);
		if(isBanhaoBag){
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) subSubTitleV.getLayoutParams();
			// Horizontal margins of 30dp scaled by the factor. For example, 60px at factor 0.8
			// gives 48.
			layoutParams.leftMargin = (int) (dip2px(getContext(), 30) * scaleFactor);
			layoutParams.rightMargin = (int) (dip2px(getContext(), 30) * scaleFactor);
			subSubTitleV.setLayoutParams(layoutParams);
			RelativeLayout.LayoutParams qvYanZhengLayoutParams = (RelativeLayout.LayoutParams) qvYanZheng.getLayoutParams();
			ResourceLookup.ResourceRef resourceBean = new ResourceLookup.ResourceRef("Certification_qvyanzheng_topMargin", "integer");
			// Uses 50dp unless the integer resource Certification_qvyanzheng_topMargin exists, and
			// either value is then scaled.
			int topMargin = 50;
			if (ResourceLookup.hasResource(getContext(), resourceBean)) {
				topMargin = ResourceLookup.getIntegerRes(getContext(), resourceBean);
			}
			qvYanZhengLayoutParams.topMargin = (int) (dip2px(getContext(), topMargin) * scaleFactor);
			qvYanZheng.setLayoutParams(qvYanZhengLayoutParams);
			if(subSubTipsTitleV != null){
				// Text size is read and set in pixels, so it compounds with any earlier scaling of
				// this view.
				subSubTipsTitleV.setTextSize(TypedValue.COMPLEX_UNIT_PX, subSubTipsTitleV.getTextSize() * scaleFactor);
				LinearLayout.LayoutParams subSubTipsTitleVLayoutParams = (LinearLayout.LayoutParams) subSubTipsTitleV.getLayoutParams();
				// The compound assignment multiplies in float and truncates back to int, so a
				// topMargin of 25 at 0.8 becomes 20. The height below is scaled the same way.
				subSubTipsTitleVLayoutParams.topMargin *= scaleFactor;
				subSubTipsTitleVLayoutParams.leftMargin = (int) (dip2px(getContext(), 30) * scaleFactor);
				subSubTipsTitleVLayoutParams.rightMargin = (int) (dip2px(getContext(), 30) * scaleFactor);
				subSubTipsTitleVLayoutParams.height *= scaleFactor;
				subSubTipsTitleV.setLayoutParams(subSubTipsTitleVLayoutParams);
			}

		}
	}
}
