/*
 * Drives CameraUtil through the camera, album, crop and permission paths on a fresh MainGameAct
 * for each test. The test acts as the other apps: it registers intent handlers, writes the
 * camera's file or registers a content stream for the picked image, then forwards results to
 * CameraUtil.onActivityResult as the game's Activity would. That call either starts
 * CropImgActivity or hands a file path, or an empty string, to the PathCallback. The callback
 * stores it in path, which awaitPath polls.
 */
package com.weltaria.common.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Button;

import com.tallara.common.crop.CropImgActivity;
import com.weltaria.common.UserApp;
import com.weltaria.game.GameStart;
import com.weltaria.game.MainGameAct;
import com.weltaria.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CameraUtilTest {

    private MainGameAct act;
    private final AtomicReference<String> path = new AtomicReference<>();
    /**
     * Each value handed back replaces the last one; a test sets it to null when it needs a fresh
     * result.
     */
    private final PathCallback callback = path::set;
    private byte[] picture;

    @Before
    public void start() throws Exception {
        act = Robolectric.buildActivity(MainGameAct.class).setup().get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Backend.forgetFileProviderPaths();
        picture = Files.readAllBytes(Paths.get("stubs/server/data/files/ad_image.png"));
    }

    /** An app on the device that answers the intent. */
    private void installAppFor(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.example.gallery";
        info.activityInfo.name = "Main";
        // Without such an entry the package manager resolves nothing and CameraUtil acts as if no
        // app exists, as the camera case in the last test shows.
        shadowOf(act.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** What the game's Activity started (its delegate starts on the main looper). */
    private ShadowActivity.IntentForResult started() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(act).getNextStartedActivityForResult();
    }

    private Intent startedActivity() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(act).getNextStartedActivity();
    }

    private String awaitPath() {
        // The wait's result is ignored; on timeout null is returned and the caller's assertion
        // fails on it.
        Backend.waitFor(() -> path.get() != null, 5000);
        return path.get();
    }

    @Test
    public void cameraPictureIsCroppedAndScaled() throws Exception {
        installAppFor(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        CameraUtil.launchByType(act, "camera");
        Intent capture = started().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera is told to write through the game's FileProvider authority.
        assertEquals("com.weltaria.game.fileprovider", ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
        // Launching the camera has switched interstitials off.
        assertFalse(UserApp.isAllowShowInter());
        // the camera app writes the picture, the game forwards the result
        Files.write(new File(CameraUtil.getCacheDirectory(act), CameraUtil.TEMP_IMG_FILE).toPath(), picture);
        // A true first argument sends the result on to cropping; the album test shows false going
        // straight to a scaled file.
        CameraUtil.onActivityResult(true, 3, 2, callback, act, CameraUtil.REQUEST_CAPTURE, Activity.RESULT_OK, null);

        Intent crop = started().intent;
        assertEquals(CropImgActivity.class.getName(), crop.getComponent().getClassName());
        ActivityController<CropImgActivity> cropper = Robolectric.buildActivity(CropImgActivity.class, crop).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing OK in the cropper is expected to set RESULT_OK and write CROPPED_IMG_FILE,
        // which the next lines check.
        GameStart.Screen.find(cropper.get().getWindow().getDecorView(), "OK").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper.get()).getResultCode());
        assertTrue(new File(CameraUtil.getCacheDirectory(act), CameraUtil.CROPPED_IMG_FILE).length() > 0);
        CameraUtil.onActivityResult(true, 3, 2, callback, act, CameraUtil.REQUEST_CROP, Activity.RESULT_OK, null);
        // The crop result ends in ImageScaler's scaled file, not the cropped one.
        assertEquals(new File(CameraUtil.getCacheDirectory(act), ImageScaler.SCALED_IMG_FILE).getPath(), awaitPath());
        assertTrue(new File(path.get()).length() > 0);
    }

    @Test
    public void albumImageComesBackWithOrWithoutCrop() throws Exception {
        CameraUtil.launchByType(act, "album");
        Intent pick = started().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri picked = Uri.parse("content://com.example.gallery/images/7");
        // A ByteArrayInputStream is used up by one read, so the stream is registered again before
        // each later result.
        shadowOf(act.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(picture));
        CameraUtil.onActivityResult(false, 0, 0, callback, act, CameraUtil.REQUEST_ALBUM, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(awaitPath().endsWith(ImageScaler.SCALED_IMG_FILE));

        shadowOf(act.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(picture));
        CameraUtil.onActivityResult(true, 1, 1, callback, act, CameraUtil.REQUEST_ALBUM, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = started().intent;
        // With 1 and 1 the crop request carries aspectX 700, while the 1 and 2 below are passed
        // through unchanged.
        assertEquals(700, crop.getIntExtra("aspectX", 0));
        // The cropper is given a non-empty local file as srcPath rather than the content URI.
        assertTrue(new File(crop.getStringExtra("srcPath")).length() > 0);
        shadowOf(act.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(picture));
        CameraUtil.onActivityResult(true, 1, 2, callback, act, CameraUtil.REQUEST_ALBUM, Activity.RESULT_OK, new Intent().setData(picked));
        crop = started().intent;
        assertEquals(1, crop.getIntExtra("aspectX", 0));
        assertEquals(2, crop.getIntExtra("aspectY", 0));

        // pickFromAlbum hands back the file as it is, and "" without a gallery
        path.set(null);
        CameraUtil.pickFromAlbum(act, callback);
        // With no gallery installed, the callback gets an empty string at once.
        assertEquals("", path.get());
        installAppFor(new Intent(Intent.ACTION_PICK).setType("image/*"));
        CameraUtil.pickFromAlbum(act, callback);
        assertEquals(CameraUtil.REQUEST_PICK_ALBUM, started().requestCode);
        // For REQUEST_PICK_ALBUM the file URI's path is handed back unchanged, without scaling.
        CameraUtil.onActivityResult(false, 0, 0, callback, act, CameraUtil.REQUEST_PICK_ALBUM, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("/sdcard/DCIM/cat.png"))));
        assertEquals("/sdcard/DCIM/cat.png", path.get());
    }

    @Test
    public void deniedCancelledAndStorageRequests() {
        // no camera app: the user is told, nothing is started
        CameraUtil.openCamera(act);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("没有可用的相机", ShadowToast.getTextOfLatestToast());
        // Nothing was started, and startCrop below likewise starts nothing.
        assertNull(startedActivity());
        CameraUtil.startCrop(act, 1, 1, Uri.parse("content://com.example.gallery/images/7"));
        assertNull(startedActivity());

        // A denied camera permission brings up a dialog whose positive button leads to the app's
        // details page in settings.
        CameraUtil.onRequestPermissionsResult(act, CameraUtil.REQUEST_CAMERA_PERMISSION,
                new String[]{"android.permission.CAMERA"}, new int[]{PackageManager.PERMISSION_DENIED}, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("去设置", ((Button) dialog.getButton(DialogInterface.BUTTON_POSITIVE)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", startedActivity().getAction());

        // A cancelled capture reports an empty string instead of leaving the callback uncalled.
        CameraUtil.onActivityResult(true, 1, 1, callback, act, CameraUtil.REQUEST_CAPTURE, Activity.RESULT_CANCELED, null);
        assertEquals("", path.get());

        CameraUtil.requestWritePermission(act, CameraUtil.REQUEST_STORAGE_PERMISSION_CB);
        // The storage request goes out under the code given, and a granted result for that code is
        // passed as true to the last argument.
        assertEquals(CameraUtil.REQUEST_STORAGE_PERMISSION_CB, shadowOf(act).getLastRequestedPermission().requestCode);
        AtomicReference<Boolean> granted = new AtomicReference<>();
        CameraUtil.onRequestPermissionsResult(act, CameraUtil.REQUEST_STORAGE_PERMISSION_CB,
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new int[]{PackageManager.PERMISSION_GRANTED}, granted::set);
        assertTrue(granted.get());
    }
}
