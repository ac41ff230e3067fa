/*
 * Runs the app-update flow against the backend. Each test edits the strategy JSON the backend
 * serves, builds the game Activity so that its check fetches that strategy, and then drives
 * UpdateHelper's dialogs, the downloads and the stored prefs. DownloadService is bound through
 * Robolectric, so downloads run the service's own code, and they are awaited by polling with
 * Backend.waitFor. Dialogs are read through ShadowDialog. The static AbstractUpdateDialog.sShowing
 * is reset before each test, because a leftover true value keeps later dialogs from showing.
 */
package com.lorlatra.common.appupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorlatra.common.appupdate.dialog.AbstractUpdateDialog;
import com.lorlatra.common.appupdate.managers.UpdateHelper;
import com.lorlatra.common.appupdate.service.DownloadService;
import com.lorlatra.common.appupdate.view.UpdateProgressBar;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    /**
     * The backend and the base strategy text are static and loaded once; update is an instance
     * field, so JUnit gives each test a fresh helper.
     */
    private static BackendStub backend;
    private static String baseStrategy;
    private final UpdateHelper update = new UpdateHelper();

    @BeforeClass
    public static void backend() throws Exception {
        backend = Backend.start();
        // Read from the stubs folder, relative to the working directory of the test run.
        baseStrategy = new String(Files.readAllBytes(Paths.get("stubs/server/data/update_strategy.json")), "UTF-8");
    }

    @Before
    public void service() throws Exception {
        AbstractUpdateDialog.sShowing = false;
        // the framework's dates (DateUtils.isToday) follow Robolectric's clock: set it to now
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Backend.forgetFileProviderPaths();
        // Maps bindService for DownloadService to the binder from a service set up by Robolectric,
        // so the update code gets a working binding.
        shadowOf(UserApp.curApp()).setComponentNameAndServiceForBindService(
                new ComponentName(UserApp.curApp(), DownloadService.class),
                Robolectric.setupService(DownloadService.class).onBind(null));
    }

    /** Starts the game with this strategy on the backend and lets its check run. */
    private MainGameAct start(String... replacements) {
        String strategy = baseStrategy;
        // Replacements come in old/new pairs, for example start("\"constraint\":1",
        // "\"constraint\":0") swaps the first string for the second; an odd count throws on the
        // missing partner.
        for (int i = 0; i < replacements.length; i += 2) {
            strategy = strategy.replace(replacements[i], replacements[i + 1]);
        }
        backend.setData("update_strategy.json", strategy);
        MainGameAct act = Robolectric.buildActivity(MainGameAct.class).setup().get();
        // The request count is taken before idling, so the wait below passes only on a new
        // strategy request.
        int before = backend.received("/RemoteConfig/appUpgrade/getStrategyInfo").size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Waits up to 10 seconds of real time for both the new request and the helper reporting
        // the update entrance.
        assertTrue(Backend.waitFor(() -> backend.received("/RemoteConfig/appUpgrade/getStrategyInfo").size() > before
                && update.checkShowUpdateEntrance(), 10000));
        return act;
    }

    private static Dialog dialog() {
        // Returns null when no dialog is showing within 3 seconds; the tests use that to assert
        // that nothing appeared.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 3000);
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private static <T extends View> T view(Dialog d, int id) {
        return d.findViewById(id);
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static File apk() {
        // File name expected for the downloaded version 2.0 in the external cache directory.
        return new File(UserApp.curApp().getExternalCacheDir(), "update_2.0.apk");
    }

    private static void wifi() {
        // Marks the active network as connected Wi-Fi, which the optional-update test needs for
        // the download to start by itself.
        ConnectivityManager cm = (ConnectivityManager) UserApp.curApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void silentDownloadThenTheInstallDialogHandsTheApkToTheInstaller() {
        // A silent-download strategy makes the app fetch the apk with no dialog first.
        MainGameAct act = start("\"isSilentDownload\":0", "\"isSilentDownload\":1");
        assertTrue(Backend.waitFor(() -> apk().isFile() && !DownloadService.isDownloading(), 10000));
        assertEquals("请求的策略", "weltaria-2.0", com.lorlatra.common.appupdate.utils.AppUpdatePrefs.getUpdateApp(act).getStrategyID());

        update.showUpdateDialog();
        Dialog d = dialog();
        assertEquals("新版本已准备好", text(d, R.id.tv_update_dialog_title));
        view(d, R.id.bt_right).performClick();
        Intent install = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent carries the apk as a content URI from the app's FileProvider, not as
        // a file path.
        assertTrue(install.getData().toString().startsWith("content://com.weltaria.game.fileprovider/"));
    }

    @Test
    public void updateDialogDownloadsWithItsProgressBar() {
        start();
        assertFalse(apk().exists());
        update.showUpdateDialog();
        Dialog d = dialog();
        assertEquals("Weltaria 2.0 来了", text(d, R.id.tv_update_dialog_title));
        RecyclerView notes = view(d, R.id.tv_update_dialog_rv);
        assertEquals(3, notes.getAdapter().getItemCount());
        view(d, R.id.bt_right).performClick();
        UpdateProgressBar bar = view(d, R.id.npb_update_progress);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Both conditions are polled together, so the test passes only once the bar reaches 100
        // and the finished text shows.
        assertTrue(Backend.waitFor(() -> bar.getProgress() == 100
                && view(d, R.id.tv_update_finish).getVisibility() == View.VISIBLE, 10000));
        assertEquals("安装更新", text(d, R.id.bt_right));
        assertTrue(apk().isFile());
    }

    @Test
    public void bannerDialogShowsTheServerImage() throws Exception {
        start("\"alertType\":1", "\"alertType\":0");
        // two taps before the screen draws: one dialog shows, and it keeps out the next ones
        update.showClickDialog();
        // The short sleeps let the second tap arrive while the first dialog is still being set up.
        Thread.sleep(300);
        update.showClickDialog();
        Thread.sleep(300);
        assertNotNull(dialog().findViewById(R.id.iv_update_dialog_head));
        assertTrue(Backend.waitFor(() -> !backend.received("/files/update_banner.png").isEmpty(), 5000));
        update.showClickDialog();
        Backend.waitFor(() -> false, 500);
        // After three taps only one dialog is showing; the third tap comes after the banner image
        // was requested.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
    }

    @Test
    public void forcedUpdateCannotBeCancelledAndItsLeftButtonEndsTheGame() {
        // This replacement gives the forced-update strategy, whose dialog cannot be cancelled.
        MainGameAct act = start("\"constraint\":1", "\"constraint\":0");
        update.showUpdateDialog();
        Dialog d = dialog();
        assertFalse(shadowOf(d).isCancelable());
        assertEquals("退出游戏", text(d, R.id.bt_left));
        view(d, R.id.bt_left).performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void optionalUpdateFollowsTheLimitsAndTheChoices() {
        start();
        update.showUpdateDialog();
        Dialog first = dialog();
        view(first, R.id.bt_left).performClick(); // next time, Wi-Fi auto download stays ticked
        assertFalse(first.isShowing());
        // The left button saves the Wi-Fi download choice to prefs.
        assertTrue(com.lorlatra.common.appupdate.utils.AppUpdatePrefs.getWifiDownloadState(UserApp.curApp()));

        update.showUpdateDialog(); // within the 30 minutes of the last one
        assertNull(dialog());
        update.showClickDialog(); // the player's own tap skips the limits
        Dialog tapped = dialog();
        assertNotNull(tapped);
        tapped.dismiss();
        // sShowing is cleared by hand after the dismiss, so the later showClickDialog can open a
        // dialog.
        AbstractUpdateDialog.sShowing = false;

        // on Wi-Fi the next check downloads by itself; then "not today" silences the install prompt
        wifi();
        update.checkUpdate();
        assertTrue(Backend.waitFor(() -> apk().isFile() && !DownloadService.isDownloading(), 10000));
        update.showClickDialog();
        Dialog ready = dialog();
        assertEquals("今日不再提醒", text(ready, R.id.bt_left));
        view(ready, R.id.bt_left).performClick();
        update.showUpdateDialog();
        assertNull(dialog());
    }

    @Test
    public void refusingAReadyUpdateIgnoresItAndAsksOnce() throws Exception {
        // Two replacements at once: constraint becomes 2 and the download becomes silent.
        start("\"constraint\":1", "\"constraint\":2", "\"isSilentDownload\":0", "\"isSilentDownload\":1");
        assertTrue(Backend.waitFor(() -> apk().isFile() && !DownloadService.isDownloading(), 10000));
        update.showClickDialog();
        Dialog ready = dialog();
        assertEquals("忽略此版本", text(ready, R.id.bt_left));
        view(ready, R.id.bt_left).performClick();
        // Refusing the ready update records 2.0 as ignored, and a second dialog then opens; its
        // left button sets the not-today flag.
        assertTrue(com.lorlatra.common.appupdate.utils.AppUpdatePrefs.isIgnoredVersion(UserApp.curApp(), "2.0"));
        Dialog second = dialog();
        assertEquals("重要更新", text(second, R.id.tv_update_dialog_title));
        view(second, R.id.bt_left).performClick();
        assertTrue(com.lorlatra.common.appupdate.utils.AppUpdatePrefs.isTodayNotNeedShow(UserApp.curApp()));
    }

    @Test
    public void failedDownloadOffMobileDataAsksToRetry() {
        // The apk URL is pointed at a missing file, so the download fails.
        start("weltaria-2.0.apk\"", "missing.apk\"");
        update.showUpdateDialog();
        Dialog d = dialog();
        view(d, R.id.bt_right).performClick();
        assertTrue(Backend.waitFor(() -> "新版本下载失败，请重试~".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // After the failure, the progress bar is hidden and the right button reads as a download
        // button again.
        assertEquals(View.GONE, view(d, R.id.npb_update_progress).getVisibility());
        assertEquals("下载更新", text(d, R.id.bt_right));
    }

    @Test
    public void entranceShowsOnlyForAResidentNewerVersion() {
        start();
        assertTrue(update.checkShowUpdateEntrance());
        MainGameAct old = Robolectric.buildActivity(MainGameAct.class).setup().get();
        // The installed versionName is set to 2.0, the same as the offered version;
        // onActivityCreate then makes the helper re-check and hide the entrance.
        shadowOf(UserApp.curApp().getPackageManager()).getInternalMutablePackageInfo("com.weltaria.game").versionName = "2.0";
        update.onActivityCreate(old);
        assertFalse(update.checkShowUpdateEntrance());
    }

    @Test
    public void theNextStartAfterTheInstallClearsTheStrategy() {
        MainGameAct act = start("\"isSilentDownload\":0", "\"isSilentDownload\":1");
        assertTrue(Backend.waitFor(() -> apk().isFile() && !DownloadService.isDownloading(), 10000));
        com.lorlatra.common.appupdate.utils.UpdateUtils.installApk(act, apk());
        // After installApk, the version is raised to 2.0 and a new Activity is started; that start
        // clears the stored strategy and logs install_success.
        shadowOf(UserApp.curApp().getPackageManager()).getInternalMutablePackageInfo("com.weltaria.game").versionName = "2.0";
        Robolectric.buildActivity(MainGameAct.class).setup();
        assertNull(com.lorlatra.common.appupdate.utils.AppUpdatePrefs.getUpdateApp(UserApp.curApp()));
        assertTrue(Backend.logged("DBT-StatisticHelper", "app_update, properties:{action=install_success}"));
    }
}
