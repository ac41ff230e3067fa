package com.lorlatra.common.dbtcertification.ui.CustomPopUpWindow;

import android.view.View;

/** The certification pop-ups (the Alert_Sub*_CustomBP variants) and what their owner hears. */
public class CustomBPWindow {

    public interface ItemClickListener {
        /** The verify button was pressed. */
        void onItemClick(View view);
    }
}
