/*
 * Starts the camera, album or crop screen for a result, then turns the permission and activity
 * results handed back to the host Activity into an image path for a PathCallback. The host must
 * forward its onRequestPermissionsResult and onActivityResult calls here, and both handlers ignore
 * request codes they don't own. Capture and crop output go to fixed file names in the directory
 * from getCacheDirectory, and onActivityResult reads those same files back instead of the returned
 * Intent. Images are resized by ImageScaler on a background thread, so the callback runs off the
 * main thread. Storage permission checks and a system property reader are kept alongside.
 */
package com.weltaria.common.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.interior.R;
import com.weltaria.common.utils.MediaPathUtil;
import com.weltaria.common.utils.DebugLog;
import com.tallara.common.crop.CropImgActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * 打开摄像头工具类
 *
 */
@SuppressWarnings("ALL")
public class CameraUtil {
    /**
     * These names are reused for every capture and crop, so onActivityResult always reads the
     * result from the same path in the cache directory.
     */
    public static final String TEMP_IMG_FILE = "temp_img.jpg";
    public static final String CROPPED_IMG_FILE = "temp_img_after_crop.jpg";
    public static final String LOG_TAG = "DBT-CameraUtil";

    /**
     * With these two codes, onRequestPermissionsResult opens the camera or album itself once the
     * permission is granted.
     */
    public static final int REQUEST_CAMERA_PERMISSION = 9901;
    public static final int REQUEST_ALBUM_PERMISSION = 9902;

    /**
     * Request codes for startActivityForResult; onActivityResult reacts to capture, album, crop
     * and pick-album results and returns early for anything else.
     */
    public static final int REQUEST_CAPTURE = 9801;
    public static final int REQUEST_ALBUM = 9802;
    public static final int REQUEST_CROP = 9701;
    public static final int REQUEST_CROP_RESERVED = 9702;

    /**
     * Used by pickFromAlbum; its result path comes from MediaPathUtil, not UriPathResolver as with
     * REQUEST_ALBUM.
     */
    public static final int REQUEST_PICK_ALBUM = 9803;

    /**
     * With these codes the outcome is only reported to a PermissionCallback, with no dialog and no
     * launch.
     */
    public final static int REQUEST_CAMERA_PERMISSION_CB = 9911;
    public final static int REQUEST_STORAGE_PERMISSION_CB = 9912;

    /**
     * Any other type, including null, throws a RuntimeException.
     */
    public static void launchByType(final Activity activity, String type) {
        if ("camera".equals(type)) {
            openCamera(activity);
        } else if ("album".equals(type)) {
            openAlbum(activity);
        } else {
            throw new RuntimeException("启动的入参不对 没有对应的type ");
        }
    }

    /**
     * 从相册获取图片
     *
     * @param activity from
     */
    public static void pickFromAlbum(Activity activity, PathCallback pathCallback) {
        DebugLog.log(LOG_TAG, "pickPicFromAlbum");

        Intent pickIntent = new Intent();
        pickIntent.setAction(Intent.ACTION_PICK);
        pickIntent.setType("image/*");

        PackageManager packageManager = activity.getPackageManager();
        // If no activity can handle image ACTION_PICK, the callback gets an empty path at once
        // instead of waiting for a result that will never arrive.
        if (packageManager.resolveActivity(pickIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            activity.startActivityForResult(pickIntent, REQUEST_PICK_ALBUM);
        } else {
            if (pathCallback != null) {
                pathCallback.onResult("");
            }
        }
    }

    /**
     * resultCode here is the request code that was passed to requestPermissions, not a result
     * status.
     */
    public static void onRequestPermissionsResult(final Activity activity,
                                                  int resultCode, @NonNull String[] permissions, @NonNull int[] grantResults,
                                                  PermissionCallback callback) {
        if (resultCode == REQUEST_CAMERA_PERMISSION_CB
                || resultCode == REQUEST_STORAGE_PERMISSION_CB
                || resultCode == REQUEST_CAMERA_PERMISSION
                || resultCode == REQUEST_ALBUM_PERMISSION) {
            switch (resultCode) {
                case REQUEST_CAMERA_PERMISSION:
                    // The camera case needs two grants and checks the first two entries, so a
                    // result with only one entry counts as a denial.
                    if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        openCamera(activity);
                    } else {
                        // On denial, a dialog offers a button that opens this app's page in system
                        // settings, where the user can grant the permission by hand.
                        UserApp.showMessage2(activity, UserApp.curApp().getString(R.string.apply_permission)
                                , UserApp.curApp().getString(R.string.setting_camera_permission)
                                , UserApp.curApp().getString(R.string.to_setting)
                                , new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent settingsIntent = new Intent();
                                        settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri packageUri = Uri.fromParts("package", activity.getPackageName(), null);
                                        settingsIntent.setData(packageUri);
                                        activity.startActivity(settingsIntent);
                                    }
                                }

                                , null);
                    }
                    break;

                case REQUEST_ALBUM_PERMISSION:
                    // The album case needs only the first grant.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openAlbum(activity);
                    } else {
                        UserApp.showMessage2(activity, UserApp.curApp().getString(R.string.apply_permission)
                                , UserApp.curApp().getString(R.string.setting_album_permission)
                                , UserApp.curApp().getString(R.string.to_setting)
                                , new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent settingsIntent = new Intent();
                                        settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri packageUri = Uri.fromParts("package", activity.getPackageName(), null);
                                        settingsIntent.setData(packageUri);
                                        activity.startActivity(settingsIntent);
                                    }
                                }

                                , null);
                    }
                    break;

                // Only the first grant result is reported, and an empty grant array reports false.
                case REQUEST_CAMERA_PERMISSION_CB:
                    if (callback != null) {
                        callback.onResult(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                    }
                    break;
                case REQUEST_STORAGE_PERMISSION_CB:
                    if (callback != null) {
                        callback.onResult(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The needCrop and aspect values are supplied by the caller on each result, so they must match
     * what the flow started with; any non-OK result for an owned code reports "" to the callback,
     * which callers can treat as a cancel.
     */
    public static void onActivityResult(final boolean needCrop, final int aspectX, final int aspectY, final PathCallback callback,
                                        final Activity activity, int requestCode, int resultCode, final Intent data) {
        DebugLog.log(LOG_TAG, "onActivityResult---requestCode:" + requestCode + ", resultCode:" + resultCode + ", data:" + data);
        if (requestCode != REQUEST_CAPTURE && requestCode != REQUEST_ALBUM
                && requestCode != REQUEST_CROP && requestCode != REQUEST_PICK_ALBUM) {
            return;
        }
        if (Activity.RESULT_OK != resultCode) {
            UserApp.LogD("devlog", "取消：" + requestCode);
            if (callback != null) {
                callback.onResult("");
            }
            return;
        }

        switch (requestCode) {
            case REQUEST_CAPTURE: {
                // The capture Intent is not read; the image comes from the temp file whose Uri
                // openCamera passed as EXTRA_OUTPUT.
                File temp = new File(getCacheDirectory(activity), TEMP_IMG_FILE);
                if (needCrop) {
                    cropFile(activity, aspectX, aspectY, temp);
                } else {
                    Uri imageUri = Uri.fromFile(temp);
                    scaleImage(activity, imageUri, callback);
                }
            }
            break;
            case REQUEST_ALBUM: {
                if (needCrop) {
                    // The chosen Uri is turned into a file path, through getPathFromUri from
                    // KitKat on and through the Intent on older releases.
                    cropFile(activity, aspectX, aspectY, Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                            ? new File(UriPathResolver.getPathFromUri(activity, data.getData()))
                            : new File(UriPathResolver.getPathFromIntent(activity, data)));
                } else {
                    // Here the resolved path is wrapped with Uri.parse, whereas the capture and
                    // crop cases use Uri.fromFile.
                    Uri imageUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                            ? Uri.parse(UriPathResolver.getPathFromUri(activity, data.getData()))
                            : Uri.parse(UriPathResolver.getPathFromIntent(activity, data));
                    scaleImage(activity, imageUri, callback);
                }
            }
            break;
            case REQUEST_CROP: {

                // Crop output is read from the fixed cropped file, which both cropFile and
                // startCrop write to.
                File temp = new File(getCacheDirectory(activity), CROPPED_IMG_FILE);
                Uri imageUri = Uri.fromFile(temp);
                scaleImage(activity, imageUri, callback);
            }
            break;
            case REQUEST_PICK_ALBUM: {
                // A null Intent gives an empty path instead of an error.
                String imgPath = "";
                if (data != null) {
                    imgPath = MediaPathUtil.getPath(activity, data.getData());
                }
                DebugLog.log(LOG_TAG, "PICK_PIC_FROM_ALBUM---path:" + imgPath);

                if (callback != null) {
                    callback.onResult(imgPath);
                }
            }
            break;

            default:
                break;

        }
    }

    /**
     * 是否具备读写SD卡的权限
     *
     * @return true 有权限
     */
    public static boolean hasWriteStoragePermission(Activity activity, int resultCode) {
        // Apps that target 6.0 or later use ContextCompat; older targets use PermissionChecker.
        // Any exception, such as the package not being found, falls through and returns false.
        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(activity.getPackageName(), 0);
            //目标版本为Android 6.0 及以上时使用ContextCompat
            if (packageInfo.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.M) {// 6.0或更新
                return (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) == PackageManager.PERMISSION_GRANTED;
            } else {
                return PermissionChecker.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 根据系统属性"ro.vivo.os.version"判断是否是vivo手机
     */
    public static boolean isVivoOs() {
        // Any non-empty value of the property returns true; null from a failed read returns false.
        String property = getSystemProperty("ro.vivo.os.version");
        return !TextUtils.isEmpty(property);
    }

    /**
     * 获取系统属性
     */
    public static String getSystemProperty(String name) {
        String value = null;
        BufferedReader input = null;
        Process process = null;
        try {
            // Runs the getprop command and returns its first output line, or null if the command
            // can't start or prints nothing.
            process = Runtime.getRuntime().exec("getprop " + name);
            input = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            value = input.readLine();
            input.close();
        } catch (IOException e) {
            return null;
        } finally {
            // The reader and the process are released on every path, including the early null
            // return on IOException.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return value;
    }

    /**
     * Performs the same check as hasWriteStoragePermission, with the same false result on any
     * exception.
     */
    public static boolean checkWriteStoragePermission(final Activity activity, int resultCode) {
        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(activity.getPackageName(), 0);
            //目标版本为Android 6.0 及以上时使用ContextCompat
            if (packageInfo.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.M) {// 6.0或更新
                return (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) == PackageManager.PERMISSION_GRANTED;
            } else {
                return PermissionChecker.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void requestWritePermission(final Activity activity, final int resultCode) {
        // The outcome arrives in the Activity's onRequestPermissionsResult under resultCode; it
        // reaches the callback here only if that is one of the _CB codes.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, resultCode);
    }

    public static void requestWriteStoragePermission(Activity activity, int resultCode) {
        // Same request as requestWritePermission.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, resultCode);
    }

    public static void openCamera(Activity activity) {
        // Without mounted external storage, a toast is shown and nothing starts.
        if (!isSdCardMounted()) {
            UserApp.showToast(activity, UserApp.curApp().getString(R.string.SD_not_exist));
            return;
        }

        UserApp.setAllowShowInter(false); // 不弹插屏广告
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file is created first so that a Uri for it can be shared with the camera app.
        File tempFile = getTempFile(activity, TEMP_IMG_FILE);
        attachOutputUri(activity, tempFile, imageCaptureIntent);
        if (!imageCaptureIntent.hasExtra(MediaStore.EXTRA_OUTPUT)) {
            return;   // no camera app: attachOutputUri told the user
        }
        // The result is taken from the output file, so no image data is asked for in the returned
        // Intent.
        imageCaptureIntent.putExtra("return-data", false);
        activity.startActivityForResult(imageCaptureIntent, REQUEST_CAPTURE);

    }

    public static boolean isSdCardMounted() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    public static void openAlbum(Activity activity) {
        if (!isSdCardMounted()) {
            UserApp.showToast(activity, UserApp.curApp().getString(R.string.SD_not_exist));
            return;
        }

        UserApp.setAllowShowInter(false); // 不弹插屏广告

        // GET_CONTENT with CATEGORY_OPENABLE lets the user pick from any image provider;
        // onActivityResult turns the returned Uri into a path with UriPathResolver.
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
        pickIntent.setType("image/*");
        // This asks for data to be returned, whereas capture and crop set it to false.
        pickIntent.putExtra("return-data", true);
        activity.startActivityForResult(pickIntent, REQUEST_ALBUM);
    }

    /**
     * Returns a File object for the given fileName.
     *
     * <p>The file is created in the directory returned by {@link #getCacheDirectory(Context)}.
     */
    public static File getTempFile(Activity activity, String fileName) {
        File file = new File(getCacheDirectory(activity), fileName);
        try {
            if (!file.exists()) {
                // A failure to create the file is only printed, so the returned File may not exist
                // on disk.
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Returns the external cache directory, or the internal cache directory if it is unavailable.
     */
    public static File getCacheDirectory(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir;
    }

    /**
     * Attaches an Uri to an {@link Intent} for some output file.
     *
     * @param out       The file to implicate as an output for an {@code Intent}.
     * @param cameraIntent The {@code Intent} to attach to.
     */
    public static void attachOutputUri(Activity host, File out, Intent cameraIntent) {
        // From N onward, each package that can handle the Intent is granted read and write access
        // to the output Uri, and the Intent carries the same flags. If no package can handle it, a
        // toast is shown and EXTRA_OUTPUT is left unset, which callers check before starting.
        Uri outputUri = BaseActivityHelper.getFileUri(host, out);
        if (CameraUtil.isAndroidNOrLater()) {
            PackageManager packageManager = host.getPackageManager();
            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
            // 没有相机
            if (resolveInfos.size() == 0) {
                UserApp.showToast(host, UserApp.curApp().getString(R.string.no_camera_exist));
                return;
            }

            for (ResolveInfo resolveInfo : resolveInfos) {
                String packageName = resolveInfo.activityInfo.packageName;
                host.grantUriPermission(packageName, outputUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                host.grantUriPermission(packageName, outputUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        }
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
    }

    public static boolean isAndroidNOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static void startCrop(Activity activity, int aspectX, int aspectY, Uri uri) {
        // Uses the crop action with the image Uri as data and the fixed cropped file as output, so
        // the result is handled under REQUEST_CROP like cropFile's.
        final Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(uri, "image/*");
        File file = getTempFile(activity, CROPPED_IMG_FILE);
        attachOutputUri(activity, file, cropIntent);
        if (!cropIntent.hasExtra(MediaStore.EXTRA_OUTPUT)) {
            return;   // no crop app: attachOutputUri told the user
        }

        cropIntent.putExtra("crop", "true");
        // Aspect extras are set only when both values are nonzero; a 0 in either leaves the ratio
        // unset.
        if (aspectX != 0 && aspectY != 0) {
            cropIntent.putExtra("aspectX", aspectX);
            cropIntent.putExtra("aspectY", aspectY);
        }
        cropIntent.putExtra("return-data", false);
        // The output format is sent as the enum name, JPEG.
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(cropIntent, REQUEST_CROP);
    }

    public static void cropFile(Activity activity, int aspectX, int aspectY, File file) {
        // Cropping goes through CropImgActivity, which writes to the fixed cropped file that
        // onActivityResult reads back under REQUEST_CROP.
        String sourceFilePath = file.getAbsolutePath();
        String outFilePath = getTempFile(activity, CROPPED_IMG_FILE).getAbsolutePath();

        // A one by one ratio is passed as a fixed 700 by 700 ratio; otherwise the given pair is
        // passed through.
        if (aspectX == 1 && aspectY == 1) {
            CropImgActivity.startForFile(activity, sourceFilePath, 700, 700, outFilePath, REQUEST_CROP);
        } else {
            CropImgActivity.startForFile(activity, sourceFilePath, aspectX, aspectY, outFilePath, REQUEST_CROP);
        }
    }

    /**
     * Each call starts a new thread. The callback gets "" if ImageScaler throws, and it runs on
     * that worker thread, so any UI work must be posted back to the main thread.
     */
    public static void scaleImage(final Activity activity, final Uri uri, final PathCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = "";
                try {
                    path = ImageScaler.scale(uri, activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (null != callback) {
                    callback.onResult(path);
                }
            }
        }, "scaleImgThread").start();
    }
}
