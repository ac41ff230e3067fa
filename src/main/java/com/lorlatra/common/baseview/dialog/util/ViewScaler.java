/*
 * Multiplies one view's own dimensions by a factor: text size, padding, explicit width and height,
 * and the margins of LinearLayout or RelativeLayout params. Children are not visited. Each call
 * compounds, so scaling twice by 1.5 gives 2.25 overall.
 */
package com.lorlatra.common.baseview.dialog.util;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ViewScaler {

    public static void scaleViews(float scale, View... views) {
        for (View view : views) {
            scaleView(scale, view);
        }
    }

    /**
     * The view must already have layout params, because they are dereferenced directly. Results
     * are truncated toward zero: padding 7 at scale 1.5 becomes 10, not 11.
     */
    public static void scaleView(float scale, View view) {
        if (view instanceof TextView) {
            TextView textV = (TextView) view;
            // The size is read back in pixels and set in pixels, so a 20px text at 0.8 becomes
            // 16px regardless of sp.
            textV.setTextSize(TypedValue.COMPLEX_UNIT_PX, textV.getTextSize() * scale);
        }
        view.setPadding((int) (view.getPaddingLeft() * scale), (int) (view.getPaddingTop() * scale), (int) (view.getPaddingRight() * scale), (int) (view.getPaddingBottom() * scale));
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // MATCH_PARENT and WRAP_CONTENT are flag values, not sizes, so they are left alone. Only
        // explicit pixel sizes change: a width of 100 at 0.8 becomes 80.
        if (layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT && layoutParams.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
            layoutParams.width = (int) (layoutParams.width * scale);
        }
        if (layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT && layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            layoutParams.height = (int) (layoutParams.height * scale);
        }
        // Margins of any other param type, such as FrameLayout's, are left unscaled.
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams  lp = (LinearLayout.LayoutParams)layoutParams;
            lp.topMargin = (int)(lp.topMargin * scale );
            lp.bottomMargin = (int)(lp.bottomMargin * scale );
            lp.leftMargin = (int)(lp.leftMargin * scale );
            lp.rightMargin = (int)(lp.rightMargin * scale );
        }
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams  lp = (RelativeLayout.LayoutParams)layoutParams;
            lp.topMargin = (int)(lp.topMargin * scale );
            lp.bottomMargin = (int)(lp.bottomMargin * scale );
            lp.leftMargin = (int)(lp.leftMargin * scale );
            lp.rightMargin = (int)(lp.rightMargin * scale );
        }

        // Setting the params again makes the view request a layout with the changed values.
        view.setLayoutParams(layoutParams);
    }

}
