/*
 * Update dialog with a banner image at the top. The layout is chosen from the bean's alert style,
 * and loadData fetches the banner from the bean's background URL with Volley, falling back to a
 * bundled picture when the request fails.
 */
package com.lorlatra.common.appupdate.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.VolleySingleton;
import com.lorlatra.common.appupdate.R;
import com.lorlatra.common.appupdate.data.UpdateApp;
import com.lorlatra.common.appupdate.data.UpdateAppBean;
import com.lorlatra.common.appupdate.utils.UpdateUtils;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.utils.DebugLog;

public class BannerUpdateDialog extends UpdateDialog2 {

    private ImageView headImage;

    public BannerUpdateDialog(Activity activity, UpdateApp app) {
        super(activity, app);
    }

    @Override
    protected int getLayoutId(UpdateApp app) {
        // Receives the bean passed to the constructor, and sets defaultStyle here so it matches
        // the layout actually inflated. An alert_style of 1 picks the style-one layout and sets it
        // to false; any other value, such as 0 or 2, keeps the default layout and true.
        defaultStyle = true;
        UpdateAppBean updateAppBean = (UpdateAppBean) app;
        if (updateAppBean != null && updateAppBean.getInfo()!=null){
            int alert_style = updateAppBean.getInfo().getAlert_style();
            if (1 == alert_style){
                defaultStyle = false;
                return R.layout.dbt_update_with_banner_style_one;
            }else {
                return R.layout.dbt_update_with_banner_style_default;
            }
        }else {
            // A missing bean or info block is only logged; the default layout is still returned so
            // the dialog can be built.
            DebugLog.e("DBTAppUpdate","mUpdateApp == null || mUpdateApp.getInfo()==null");
            return R.layout.dbt_update_with_banner_style_default;
        }
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);

        headImage = view.findViewById(R.id.iv_update_dialog_head);
    }

    @Override
    protected void loadData() {
        super.loadData();
        if (updateBean2 != null && updateBean2.getInfo() != null) {
            // loadData runs from the AbstractUpdateDialog constructor after bindViews, so
            // headImage is already bound at this point.
            String app_update_bg_url = updateBean2.getInfo().getApp_update_bg_url();
            // A null or empty URL skips the request entirely, so the head image keeps whatever the
            // layout gives it.
            if (!TextUtils.isEmpty(app_update_bg_url)) {
                this.loadBackgroundImage(app_update_bg_url,headImage);
            }
        }
    }

    @Override
    protected void onRestoreState(Bundle savedState) {
        super.onRestoreState(savedState);
    }

    public void loadBackgroundImage(String url , ImageView imageView){
        // getDimension returns the resource already converted to pixels. It is turned into the
        // request's maximum height by UpdateUtils.getScaledHeight, while the screen width caps the
        // decoded width.
        float dimension = activityRef.get().getResources().getDimension(R.dimen.dp_255);
        // Volley decodes the image to fit those bounds with CENTER_CROP and ARGB_8888. It delivers
        // both callbacks on the main thread, so the image view can be updated directly.
        ImageRequest request = new ImageRequest(
                url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        showBitmap(bitmap);
                    }

                    public void showBitmap(Bitmap bitmap){
                        imageView.setImageBitmap(bitmap);
                    }

                },
                BaseActivityHelper.getScreenWidth(activityRef.get()),
                UpdateUtils.getScaledHeight(dimension,activityRef.get()),
                ImageView.ScaleType.CENTER_CROP,
                Bitmap.Config.ARGB_8888,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any load error shows the bundled update picture instead of the banner.
                        imageView.setImageResource(R.drawable.dbt_update_app_update_picture);
                    }
                });
        VolleySingleton.getInstance(activityRef.get()).getRequestQueue().add(request);
    }
}
