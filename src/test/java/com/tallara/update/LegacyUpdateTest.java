/*
 * Drives the legacy update flow on a game activity against the stub: fetching the update config on
 * Wi-Fi, the download service it starts, where the APK lands, and when the update prompt may show.
 * fetch is the shared setup: it sets Wi-Fi, requests the config, runs the recorded
 * DownloadService, and waits for both the APK file and the saved dialog image path. The prompt
 * tests then call tryShowUpdateDialog or promptUpdateIfAllowed repeatedly and check how often each
 * still allows a prompt.
 */
package com.tallara.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.weltaria.common.UserApp;
import com.weltaria.game.MainGameAct;
import com.weltaria.stub.BackendStub;
import com.weltaria.testing.Backend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LegacyUpdateTest {

    private static BackendStub backend;
    private MainGameAct act;

    @BeforeClass
    public static void backend() {
        backend = Backend.start();
    }

    @Before
    public void game() {
        act = Robolectric.buildActivity(MainGameAct.class).setup().get();
    }

    private static void wifi() {
        ConnectivityManager cm = (ConnectivityManager) UserApp.curApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network; the offWifi test skips this, and no config request is sent.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Asks for the config on Wi-Fi and runs the download service it starts. */
    private File fetch() {
        wifi();
        new UpdateManager(act).requestUpdateConfig(backend.url() + "/UpdateServer/update/config.do");
        // Robolectric records started services instead of running them, so the test builds
        // DownloadService from that intent and calls startCommand itself.
        assertTrue(Backend.waitFor(() -> shadowOf(act).peekNextStartedService() != null, 5000));
        Intent download = shadowOf(act).getNextStartedService();
        // Flags 0 and start id 1 for a single start.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        File apk = new File(download.getStringExtra("localPath"));
        // The empty-string default for DIALOG_PATH_KEY means the image path has not been saved
        // yet.
        assertTrue(Backend.waitFor(() -> apk.isFile() && !UpdateManager.getStringPref(UpdateManager.DIALOG_PATH_KEY, "").isEmpty(), 10000));
        return apk;
    }

    @Test
    public void configOnWifiDownloadsTheApkAndTheDialogImage() throws Exception {
        File apk = fetch();
        // The config request carries the package name, version code and pver values checked here.
        BackendStub.Received ask = backend.received("/UpdateServer/update/config.do").get(0);
        assertEquals("com.weltaria.game", ask.params.get("pkg"));
        assertEquals("1", ask.params.get("vercode"));
        assertEquals("2.0", ask.params.get("pver"));
        // The manager stores the update bean as a serialized object in this file; its file path
        // must match the downloaded APK.
        try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.FileInputStream(
                new File(act.getFilesDir(), "dobest_update_bean1.config")))) {
            assertEquals(apk.getPath(), ((UpdateBean) in.readObject()).getFile_path());
        }
        assertTrue(new File(UpdateManager.getStringPref(UpdateManager.DIALOG_PATH_KEY, "")).isFile());
    }

    @Test
    public void withoutExternalStorageTheApkGoesToTheCache() {
        // With external storage removable and unmounted, the APK is expected in the cache
        // directory.
        ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertTrue(fetch().getPath().startsWith(act.getCacheDir().getPath()));
    }

    @Test
    public void offWifiNothingIsAsked() {
        // No wifi() call here, so the config request is not sent; a 500 ms pause with an unchanged
        // count shows that.
        int before = backend.received("/UpdateServer/update/config.do").size();
        new UpdateManager(act).requestUpdateConfig(backend.url() + "/UpdateServer/update/config.do");
        Backend.waitFor(() -> false, 500);
        assertEquals(before, backend.received("/UpdateServer/update/config.do").size());
    }

    @Test
    public void promptShowsWhileTheApkMatchesAndTheDayAllows() {
        fetch();
        UpdateManager manager = new UpdateManager(act);
        // The first two calls show the dialog and the third does not, matching the show_count of 2
        // in the config reply.
        manager.tryShowUpdateDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
        dialog.dismiss();
        manager.tryShowUpdateDialog();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        manager.tryShowUpdateDialog(); // show_count 2 a day
        assertTrue(!ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aWrongMd5ShowsNothing() {
        // The reply's md5 does not match the downloaded file, so no dialog is shown; the finally
        // block restores the reply with the real file's md5 placeholder for the other tests.
        backend.setData("legacy_update.json", "{\"code\":0,\"update\":1,\"vercode\":2,\"apk_url\":\"{HOST}/files/weltaria-2.0.apk\","
                + "\"file_md5\":\"0123456789abcdef0123456789abcdef\",\"dialog_url\":\"{HOST}/files/update_banner.png\","
                + "\"show_days\":2,\"show_count\":2}");
        try {
            fetch();
            new UpdateManager(act).tryShowUpdateDialog();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            backend.setData("legacy_update.json", "{\"code\":0,\"update\":1,\"vercode\":2,\"apk_url\":\"{HOST}/files/weltaria-2.0.apk\","
                    + "\"file_md5\":\"{MD5:files/weltaria-2.0.apk}\",\"dialog_url\":\"{HOST}/files/update_banner.png\","
                    + "\"show_days\":2,\"show_count\":2}");
        }
    }

    @Test
    public void gamePromptIsAllowedUntilTheDaysLimit() {
        fetch();
        UpdateManager manager = new UpdateManager(act);
        // promptUpdateIfAllowed returns 2 on the first two calls and 0 on the third, once the
        // allowance is used up.
        assertEquals(2, manager.promptUpdateIfAllowed());
        assertEquals(2, manager.promptUpdateIfAllowed());
        assertEquals(0, manager.promptUpdateIfAllowed());
    }
}
