/*
 * Shows a second confirmation after an update offer has been declined. It picks one of two layouts
 * by alert_style and fills the title, brief text and two button labels from alert_style and the
 * control's force-update value. loadData reads the views stored by bindViews, so it must run after
 * it. The right button always goes to handleUpdate(true). The left button's effect depends on
 * isConstraint: 1 or 2 stores a double-check flag and closes the dialog, and 0 finishes the game
 * activity and then closes it.
 */
package com.lorlatra.common.appupdate.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorlatra.common.appupdate.R;
import com.lorlatra.common.appupdate.data.UpdateApp;
import com.lorlatra.common.appupdate.data.UpdateAppBean;
import com.lorlatra.common.appupdate.utils.AppUpdatePrefs;
import com.lorlatra.common.appupdate.utils.UpdateActionUtils;
import com.weltaria.game.MainGameAct;

public class DoubleCheckDialog  extends AbstractUpdateDialog {
    private TextView contentBrief;
    private TextView dialogTitle;
    private Button confirmButton;
    private Button cancelButton;


    private int state;

    public DoubleCheckDialog(Activity activity, UpdateApp updateApp) {
        super(activity, updateApp);

    }


    @Override
    protected int getLayoutId(UpdateApp mUpdateApp) {
        // The cast requires the UpdateApp passed in to be an UpdateAppBean. A null bean or one
        // without info gets the default layout, and only alert_style 1 selects style one, so a
        // value such as 2 also falls to the default.
        UpdateAppBean updateAppBean = (UpdateAppBean) mUpdateApp;
        if (updateAppBean == null || updateAppBean.getInfo() == null) {

            return R.layout.dbt_update_double_check_style_default;
        } else if (1 == updateAppBean.getInfo().getAlert_style()) {
            return R.layout.dbt_update_double_check_style_one;
        } else {
            return R.layout.dbt_update_double_check_style_default;
        }

    }

    @Override
    protected void bindViews(View rootView) {
        // Both layouts must provide these four ids. The left button acts as cancel and the right
        // as confirm, matching the ids that onClick compares.
        contentBrief = rootView.findViewById(R.id.tv_update_dialog_content_brief);
        dialogTitle = rootView.findViewById(R.id.tv_update_dialog_title);
        confirmButton = rootView.findViewById(R.id.bt_right);
        cancelButton = rootView.findViewById(R.id.bt_left);

    }

    @Override
    protected void loadData() {

        // With no bean or no info, the texts stay as the layout defines them.
        if (updateBean2 != null && updateBean2.getInfo() != null) {
            int styleType = updateBean2.getInfo().getAlert_style();
            int updateType = updateBean2.getControl().isForce_update();
            // Text selection pairs alert_style 0 or other with a force-update value of 0 or other,
            // giving four combinations.
            if (styleType == 0) {
                if (updateType == 0) {
                    dialogTitle.setText(R.string.update_dialog_title_text_old);
                    contentBrief.setText(R.string.update_dialog_content_brief_02);
                    // Only the style 0, value 0 combination recolours the cancel button red; every
                    // other combination keeps the layout's button look.
                    cancelButton.setBackgroundResource(R.drawable.dbt_update_app_update_bt_red);
                    cancelButton.setText(R.string.exit_game);
                    cancelButton.setTextColor(activityRef.get().getResources().getColor(R.color.dbt_update_app_update_bt_color_red));
                    confirmButton.setText(R.string.install_update);
                } else {
                    dialogTitle.setText(R.string.update_dialog_title_text_force);
                    contentBrief.setText(R.string.update_dialog_content_brief_01);
                    cancelButton.setText(R.string.not_remind_today);
                    confirmButton.setText(R.string.install_update);
                }
            } else {
                // Every nonzero alert_style lands here, and both of its branches use the force
                // title; only the brief text and the cancel label differ.
                if (updateType == 0) {
                    dialogTitle.setText(R.string.update_dialog_title_text_force);
                    contentBrief.setText(R.string.update_dialog_content_brief_02);
                    cancelButton.setText(R.string.exit_game);
                    confirmButton.setText(R.string.install_update);
                } else {
                    dialogTitle.setText(R.string.update_dialog_title_text_force);
                    contentBrief.setText(R.string.update_dialog_content_brief_01);
                    cancelButton.setText(R.string.not_remind_today);
                    confirmButton.setText(R.string.install_update);
                }


            }
        }
        // This sits outside the null check, so both buttons respond even when no texts were set.
        setClickListeners(new View[]{confirmButton, cancelButton});


    }


    @Override
    protected void onRestoreState(Bundle savedState) {

        super.onRestoreState(savedState);

    }


    /**
     * Left empty because this dialog has no progress views to switch to.
     */
    @Override
    void startDownload() {

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == R.id.bt_right) {
            handleUpdate(true);
        } else if (id == R.id.bt_left) {
            Activity act = activityRef.get();
            if(act == null)return;
            // The left action follows isConstraint, not the force-update value used for the labels
            // in loadData. A constraint outside 0 to 2 matches no branch and leaves the dialog
            // open.
            int constraint = updateBean2.isConstraint();
            if(constraint == 1 || constraint == 2){
                //设置下载二次监测标识
                AppUpdatePrefs.setDoubleCheckFlag(act);
                UpdateActionUtils.onNotRemindToday();
                cancel();
            }else if(constraint == 0){
                ((MainGameAct)act).finishAct();
                UpdateActionUtils.onExitGame();
                cancel();
            }
        }
    }


}
