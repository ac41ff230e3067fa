/*
 * Builds the install prompt for an UpdateBean whose file_path names the downloaded APK. It shows
 * the stored dialog image when that file exists, otherwise a text message. A forced prompt has no
 * later button and cannot be dismissed with back.
 */
package com.tallara.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lorlatra.common.appupdate.utils.UpdateUtils;

import java.io.File;

/**
 * The update prompt: the dialog image the server named (when it was downloaded) and install; a
 * forced prompt cannot be put off.
 */
public class UpdateDialog {

    public static void show(final Context context, final UpdateBean bean, boolean force) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("发现新版本")
                .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // file_path is read when the user taps, so it must be set on the bean
                        // before the prompt can install.
                        UpdateUtils.installApk(context, new File(bean.getFile_path()));
                    }
                })
                .setCancelable(!force);
        // The image path comes from UpdateManager's preferences, not from the bean's dialog_url;
        // an empty or vanished file falls back to the text.
        String imagePath = UpdateManager.getStringPref(UpdateManager.DIALOG_PATH_KEY, "");
        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).isFile()) {
            ImageView image = new ImageView(context);
            image.setAdjustViewBounds(true);
            image.setImageBitmap(BitmapFactory.decodeFile(imagePath));
            builder.setView(image);
        } else {
            builder.setMessage("新版本已下载完成，安装即可体验。");
        }
        if (!force) {
            builder.setNegativeButton("下次再说", null);
        }
        // A finishing Activity is skipped, because adding a window to it can throw; any other
        // context shows the dialog.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            builder.show();
        }
    }
}
