/*
 * Turns a view capture, or a given bitmap, into a share image and hands it to the system share
 * sheet. shareScreenshot first scrolls a RecyclerView or ScrollView to the top and waits 500 ms.
 * It then calls shareViewAsync, which draws the view on the UI thread before the task's background
 * step runs. The background step calls composeAndSaveImage, which adds a white card below the
 * image with a QR code of the share link, the app logo, a title and a hint. The result is scaled
 * to at most 720 px wide and saved as a timestamped PNG. The result step opens the share sheet and
 * reports to an optional ShareCallback. The public static fields hold settings shared by every
 * call.
 */
package com.weltaria.common.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ScrollView;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.interior.R;
import com.weltaria.common.utils.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 分享截图/截屏 页面图片
 */

public class ScreenshotShare {
    /**
     * Prefix for the saved file name; generateFileName adds a timestamp and imageSuffix. These
     * fields are public and mutable, so a change applies to every later share.
     */
    public static String screenshotName = "Screenshot";
    public static String logTag = "screenshotBug";
    public static String imageSuffix = ".png";
    /**
     * Pixel format of the captured view, the card and the composed image.
     */
    public static Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;


    /**
     * 分享当前activity的窗口
     */
    public static void shareScreenshot(final Activity activity,View targetView,int logoResId, int titleResId) {
        // Passing null with a String resolves to the fileName overload, so no status bar view is
        // used and the capture keeps the view's full height.
        shareScreenshot(activity, targetView, null, screenshotName, logoResId, titleResId);
    }

    /**
     * Uses the default folder and file prefix, without scanning for a scrollable child.
     */
    public static void shareScreenshot(final Activity activity,View targetView,final View statusBarView,final ShareCallback callback, int logoResId, int titleResId) {
        shareScreenshot(activity, targetView, null, false, statusBarView, ScreenshotShare.getPicturesDir(activity), screenshotName, callback, logoResId, titleResId);
    }

    public static void shareScreenshot(final Activity activity,View targetView,final View statusBarView,final String fileName, int logoResId, int titleResId) {
        shareScreenshot(activity, targetView, null, false, statusBarView, ScreenshotShare.getPicturesDir(activity), fileName, null, logoResId, titleResId);
    }

    public static void shareScreenshot(final Activity activity,View targetView,final boolean scanForScrollableView,final View statusBarView, final String fileName, int logoResId, int titleResId) {
        shareScreenshot(activity, targetView, null, scanForScrollableView, statusBarView, ScreenshotShare.getPicturesDir(activity), fileName, null, logoResId, titleResId);
    }

    /**
     * Scanning is switched on, but it only takes effect when scrollView is null.
     */
    public static void shareScreenshot(final Activity activity,View targetView,final View scrollView,final View statusBarView,final String dirPath, final String fileName, int logoResId, int titleResId) {
        shareScreenshot(activity, targetView, scrollView, true, statusBarView, dirPath, fileName, null, logoResId, titleResId);
    }

    /**
     * 滚动到顶部，分享滚动区域的view
     */
    public static void shareScreenshot(final Activity activity,final View targetView,final View scrollView,final boolean scanForScrollableView,final View statusBarView,final String dirPath, final String fileName, final ShareCallback callback, final int logoResId, final int titleResId) {
        View scrollableView = null;
        // An explicit scrollView wins; scanning is used only when none is given, and it checks
        // direct children of targetView only.
        if(scrollView == null && scanForScrollableView){
            scrollableView = findScrollableChild(targetView);
        } else if(scrollView != null){
            scrollableView = scrollView;
        } else {
            scrollableView = null;
        }
        if(scrollableView != null){
            if(scrollableView instanceof RecyclerView){
                RecyclerView recyclerView = (RecyclerView)scrollableView;
                // canScrollVertically(-1) is true only when the list is not already at its top, so
                // a list at the top is not scrolled.
                if(recyclerView.canScrollVertically(-1)){
                    recyclerView.smoothScrollToPosition(0);
                }
            }
            else if(scrollableView instanceof ScrollView){
                ScrollView scroll = (ScrollView)scrollableView;
                if(scroll.canScrollVertically(-1)){
                    scroll.smoothScrollTo(0, 0);
                }
            }
        }
        // The Handler binds to the calling thread's Looper, so this must be called on a thread
        // that has one. Normally that is the UI thread, where the capture must also run.
        Handler handler = new Handler();
        //500ms后截屏,等待滚动到顶部

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The file name is generated when the delay fires, so the timestamp matches the
                // moment of capture.
                shareViewAsync(activity, targetView, statusBarView, dirPath, generateFileName(fileName), callback, logoResId, titleResId);
            }
        }, 500L);
    }

    public static void shareBitmap(final Activity activity,final Bitmap bitmap,int logoResId, int titleResId){
        shareBitmap(activity, bitmap, ScreenshotShare.getPicturesDir(activity), screenshotName, logoResId, titleResId);
    }

    /**
     * Applies the same 500 ms delay as the view path, though nothing is scrolled here.
     */
    public static void shareBitmap(final Activity activity,final Bitmap bitmap,final String dirPath, final String fileName, final int logoResId, final int titleResId){
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                shareBitmapAsync(activity, bitmap, dirPath, generateFileName(fileName), logoResId, titleResId);
            }
        }, 500L);
    }


    public static void shareBitmapAsync(final Activity activity,final Bitmap bitmap,final String dirPath, final String fileName, final int logoResId, final int titleResId){
        AsyncTask<String,Void,String> shareTask = new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String ... params) {
                return buildImage(params);
            }

            @Override
            protected void onPostExecute(String path) {
                handleResult(path);
            }

            protected String buildImage(String... params){
                int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
                // Scales the bitmap to the screen width and keeps its aspect ratio. Example:
                // 1080×1920 on a 720-wide screen gives 720×(1920·720/1080) = 720×1280. The
                // multiplication comes before the division, which keeps the integer result exact.
                Bitmap bkg = Bitmap.createScaledBitmap(bitmap, screenWidth, bitmap.getHeight() * screenWidth / bitmap.getWidth(), false);
                return composeAndSaveImage(activity, dirPath, fileName, bkg, logoResId, titleResId);
            }

            protected void handleResult(String path){
                super.onPostExecute(path);
                UserApp.LogD(logTag, "开始分享,路径："+path);
                // An empty or null path means composing or saving failed, so nothing is shared.
                if(!TextUtils.isEmpty(path)) {
                    ScreenshotShare.shareImage(activity, path);
                }
            }
        };
        shareTask.execute();
    }


    public static void shareViewAsync(final Activity activity,final View targetView, final View statusBarView, final String dirPath, final String fileName, final ShareCallback callback, final int logoResId, final int titleResId) {
        AsyncTask<String,Void,String> shareTask = new AsyncTask<String, Void, String>() {
            private Bitmap bkg;

            @Override
            protected void onPreExecute() {
                // The view is measured and drawn here, on the UI thread. The canvas is only as
                // tall as captureView decides, so drawing targetView crops everything below that
                // height.
                bkg = captureView(activity, targetView, statusBarView);
                // 画出屏幕
                Canvas canvas = new Canvas(bkg);
                targetView.draw(canvas);
            }

            @Override
            protected String doInBackground(String ... params) {
                // Runs off the UI thread and only handles bitmaps; the view itself was drawn in
                // onPreExecute.
                return buildImage(params);
            }

            @Override
            protected void onPostExecute(String path) {
                handleResult(path);
            }

            protected String buildImage(String... params){
                return composeAndSaveImage(activity, dirPath, fileName, bkg, logoResId, titleResId);
            }

            protected void handleResult(String path){
                super.onPostExecute(path);
                UserApp.LogD(logTag, "开始分享,路径："+path);
                // The callback is called on the UI thread. Success is reported after the share
                // sheet has been started, and failure is reported when no path came back.
                if(!TextUtils.isEmpty(path)) {
                    ScreenshotShare.shareImage(activity, path);
                    if(callback != null) {
                        callback.onShareSucceeded(path);
                    }
                }
                else if(callback != null){
                    callback.onShareFailed();
                }
            }
        };
        shareTask.execute();
    }

    /**
     * Takes ownership of bkg, which drawShareCard recycles, and of the logo and the composed card,
     * which are freed here. Only the scaled copy is written and then recycled. Returns the full
     * file path on success, or null when writing fails.
     */
    private static String composeAndSaveImage(final Activity activity, final String dirPath, final String fileName, Bitmap bkg, int logoResId, int titleResId){
        Bitmap logoBit = BitmapFactory.decodeResource(activity.getResources(), logoResId);
        Bitmap result = ScreenshotShare.drawShareCard(bkg, logoBit, activity, true, titleResId);
        Bitmap scaledResult = ScreenshotShare.scaleToMaxWidth(result);

        // drawShareCard has already recycled the logo, so this check only guards against recycling
        // it twice.
        if(!logoBit.isRecycled()){
            logoBit.recycle();
        }
        if(!result.isRecycled()){
            result.recycle();
        }
        //保存图片
        String startPath = "";
        try {
            UserApp.LogD(logTag, "合成图片成功开始写存储卡");
            saveBitmap(scaledResult, dirPath, fileName);
            UserApp.LogD(logTag, "写存储卡成功");
            startPath = joinPath(dirPath, fileName);
        } catch (IOException e) {
            e.printStackTrace();
            UserApp.LogD(logTag, "写存储卡失败");
            e.printStackTrace();
            return null;
        } finally {
            if(!scaledResult.isRecycled()){
                scaledResult.recycle();
            }
        }
        return startPath;
    }

    /**
     * Makes an empty bitmap as wide as targetView. Its height is the offset from
     * getStatusBarOffset when a status bar view is given and that offset is non-zero; otherwise it
     * is the view's full height.
     */
    private static Bitmap captureView(Activity activity, View targetView, View statusBarView){
        int startHeight = 0;
        int h = targetView.getHeight();// 获取大小
        int w = targetView.getWidth();// 获取大小
        if(statusBarView != null){
            int[] pos = new int[2];
            statusBarView.getLocationOnScreen(pos);
            int concatHeight = pos[1];
            startHeight = getStatusBarOffset(activity, concatHeight);
        }
        // Example: a status bar view at screen y 210 with a 60-pixel opaque status bar gives a
        // bitmap 150 pixels tall.
        return Bitmap.createBitmap(w, startHeight == 0 ? h : startHeight, bitmapConfig);
    }

    /**
     * 获取状态栏 + ActionBar 高度。
     */
    private static int getStatusBarOffset(Activity activity, int concatHeight) {
        int startHeight = 0;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                || (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) {
            Rect frame = new Rect();
            activity.getWindow().getDecorView()
                    .getWindowVisibleDisplayFrame(frame);
            startHeight = frame.top;// 状态栏高度
            startHeight = concatHeight - startHeight;
        } else {
            startHeight = concatHeight;
        }
        return startHeight;
    }

    /**
     * Returns the first direct child that is a RecyclerView or ScrollView, in child order. Deeper
     * descendants are not searched, and null is returned when there is none or when rootView is
     * not a ViewGroup.
     */
    private static View findScrollableChild(View rootView){
        View result = null;
        if(rootView instanceof ViewGroup){
            ViewGroup group = (ViewGroup)rootView;
            for(int i = 0, count = group.getChildCount(); i < count; i++){
                View child = group.getChildAt(i);
                if(child instanceof RecyclerView){
                    return child;
                }
                else if(child instanceof ScrollView){
                    return child;
                }
            }
        }
        return result;
    }

    /**
     * Creates the folder if needed and overwrites any file with the same name. PNG is lossless, so
     * the quality argument has no effect on the output.
     */
    private static void saveBitmap(Bitmap bitmap,final String dirPath,final String fileName)
            throws IOException {
        File dir = new File(dirPath);
        if(!dir.exists()){
            dir.mkdirs();
        }
        FileOutputStream out = new FileOutputStream(joinPath(dirPath, fileName));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * Builds a new bitmap as wide as target and 180 dp taller, and draws target at the top. A
     * white card filling the band below is split by a vertical line. The left half holds the QR
     * code of the share link; the right half holds the logo, the title and the hint. Both target
     * and logoBit are recycled before the method returns.
     */
    private static Bitmap drawShareCard(Bitmap target, Bitmap logoBit, Context context, boolean recycleSrc, int titleResId){
        int srcWidth = target.getWidth();
        int srcHeight = target.getHeight();
        int cardHeight = CommonUtil.dip2px(context, 180);
        int destHeight = srcHeight + cardHeight;
        Bitmap result = Bitmap.createBitmap(srcWidth, destHeight, bitmapConfig);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(target, 0, 0, null);

        Bitmap cardBitmap = Bitmap.createBitmap(srcWidth, cardHeight, bitmapConfig);
        Canvas cardCanvas = new Canvas(cardBitmap);
        cardCanvas.drawColor(Color.WHITE);
        canvas.drawBitmap(cardBitmap, 0, srcHeight, null);

        String shortcutUrl = "http://sj.qq.com/myapp/detail.htm?apkName="+UserApp.getAppPkgName(context);
        // The link comes from the online "ShareUrl" setting; when that is missing or empty, a
        // store-page address built from the app's package name is used.
        String shareUrl = BaseActivityHelper.getOnlineConfigParams("ShareUrl");
        if(shareUrl == null || shareUrl.isEmpty())
            shareUrl = shortcutUrl;
        int hCentreLine = srcHeight + cardHeight / 2;
        int vCentreLine = srcWidth / 2;
        int realSize = CommonUtil.dip2px(context, 150);
        Bitmap qrBitmap = QrCodeHelper.createQrBitmap(shareUrl, realSize, realSize, null, Color.BLACK, Color.parseColor("#eeeeee"));
        RectF dst = new RectF();
        // Centres the 150 dp code in the left half of the card. Example: width 1080 at density 3
        // gives a 540-pixel card and a 450-pixel code. The left edge is at (540 − 450) / 2 = 45
        // and the top at srcHeight + 270 − 225.
        dst.set((vCentreLine - realSize) / 2, (hCentreLine - realSize / 2), (vCentreLine - realSize) / 2 + realSize, hCentreLine + realSize / 2);
        canvas.drawBitmap(qrBitmap, null, dst, null);

        // Draw other text and pic
        Paint paint = new Paint();
        paint.setStrokeWidth(1);
        paint.setColor(Color.parseColor("#dedede"));
        // The divider runs down the card's middle with raw 50-pixel insets at top and bottom;
        // these insets are not converted from dp.
        canvas.drawLine(vCentreLine, srcHeight + 50, vCentreLine, destHeight - 50, paint);

        int picLength = CommonUtil.dip2px(context, 50);
        int margin = CommonUtil.dip2px(context, 20);
        RectF iconRect = new RectF();
        // A 50 dp square icon, 20 dp right of the divider and centred vertically in the card.
        iconRect.set(vCentreLine + margin, (hCentreLine - picLength / 2), vCentreLine + margin + picLength, (hCentreLine - picLength / 2) + picLength);
        canvas.drawBitmap(logoBit, null, iconRect, null);

        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextSize(40);
        // Title at 40 px, placed 10 dp right of the icon. Its baseline sits 18 px below the icon's
        // middle, which lowers the text so that it looks roughly centred.
        canvas.drawText(context.getResources().getString(titleResId), iconRect.right + margin/2, iconRect.top + (picLength / 2) + 18, textPaint);

        textPaint.setTextSize(32);
        textPaint.setColor(Color.parseColor("#7a7a7a"));
        // The hint starts under the icon's left edge, 20 dp below it, and its text is read through
        // the application instance.
        canvas.drawText(UserApp.curApp().getString(R.string.screenshot_hint), iconRect.left, iconRect.bottom + margin, textPaint);
        canvas.save();
        canvas.restore();

        if(recycleSrc){
            target.recycle();
        }
        // The logo is always recycled here, whatever recycleSrc says.
        logoBit.recycle();
        qrBitmap.recycle();
        return result;
    }

    /**
     * Shrinks only images wider than 720 pixels and keeps their aspect ratio. Example: 1080×2460
     * becomes 720×1640. Narrower images keep their size.
     */
    private static Bitmap scaleToMaxWidth(Bitmap bitmap){
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int tmpHeight = height;
        if(width > 720){
            float tmpHeightFloat = (0.0f + height) * (720f / (width * 1.0f));
            tmpHeight = (int)tmpHeightFloat;
            width = 720;
            height = tmpHeight;
        }

        return Bitmap.createScaledBitmap(bitmap, width, height, false);
    }

    /**
     * Example: prefix "Screenshot" gives "Screenshot" followed by a 14-digit date-time and ".png".
     * The time is kept to the second, so two shares within the same second get the same name, and
     * the second file overwrites the first.
     */
    private static String generateFileName(final String prefix){
        // 截图名，前缀加时间戳
        long currentTimeMillis = System.currentTimeMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String timeStr = simpleDateFormat.format(new Date(currentTimeMillis));
        StringBuffer sb = new StringBuffer();
        sb.append(prefix).append(timeStr).append(imageSuffix);
        return sb.toString();
    }

    private static String joinPath(String filePath, String fileName){
        return new StringBuffer().append(filePath)
                .append("/").append(fileName).toString();
    }

    /**
     * Prefers the app's external cache folder when external storage is mounted or built in and the
     * folder exists. Otherwise it uses a Pictures folder beside the app's private files directory.
     */
    public static String getPicturesDir(Context context) {
        String cachePath;
        if (((Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState()))
                || (!Environment.isExternalStorageRemovable())) && context.getExternalCacheDir() != null) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getFilesDir().getParent() + "/" + Environment.DIRECTORY_PICTURES;
        }
        return cachePath;
    }

    /** Offers the saved image to the apps that share images, through the system's share sheet. */
    public static void shareImage(final Activity activity, final String path){
        Uri uri;
        try {
            uri = BaseActivityHelper.getFileUri(activity, new File(path));
        } catch (IllegalArgumentException e) {
            uri = Uri.fromFile(new File(path));   // a folder the FileProvider does not serve
        }
        // The MIME type matches the PNG written by saveBitmap. The read grant lets the receiving
        // app open a content URI.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(send, null));
    }
}
