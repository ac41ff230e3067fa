/*
 * Checks the ad config sync that starts with the app: the bundled config at version 1.0 with its
 * packs unpacked, then the backend's version 2.0 and its packs replacing them. It ends by showing
 * that ZipUtil.copyFolder returns false when one nested folder cannot be copied.
 */
package com.weltaria.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weltaria.api.config.AdsConfigManager;
import com.weltaria.api.config.model.AdConfig;
import com.weltaria.api.resource.ResourceDownloader;
import com.weltaria.api.resource.ZipUtil;
import com.weltaria.common.UserApp;
import com.weltaria.stub.BackendStub;
import com.weltaria.testing.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ApiAdsConfigSyncTest {

    private static BackendStub backend;

    @BeforeClass
    public static void backend() {
        backend = Backend.start();
    }

    @Test
    public void startUnpacksThePacksAndSwapsInTheServersNewerConfig() throws Exception {
        UserApp app = UserApp.curApp();
        AdConfig bundled = AdsConfigManager.getInstance().getConfig(app);
        assertEquals(1.0, bundled.getVersion(), 0);
        // the start unpacked all eight bundled packs before the request went out
        assertEquals("8", app.getSharePrefParamValue("key_assets_zip", null));
        // Files from two of the bundled packs are on disk in their document folders.
        assertTrue(new File(ZipUtil.getDocumentPath("ban_en", false), "ban_1.png").isFile());
        assertTrue(new File(ZipUtil.getDocumentPath("feeds_zh", false), "feed_3.png").isFile());

        // version 2.0 on the stand-in: its eight packs come down and replace the bundled ones
        assertTrue(Backend.waitFor(() -> AdsConfigManager.getInstance().getConfig(app).getVersion() == 2.0, 15000));
        // The downloaded pack count is kept under a different preference key from the bundled one.
        assertEquals("8", app.getSharePrefParamValue(ResourceDownloader.KEY_LOAD_ZIP, null));
        assertTrue(new File(ZipUtil.getDocumentPath("itst_zh", false), "itst_3.png").isFile());
        // A file from the bundled pack is gone once the new packs are in place.
        assertFalse(new File(ZipUtil.getDocumentPath("ban_en", false), "ban_1.png").exists());
        // The first ad request carries apiId 21.
        assertEquals("21", backend.received("/AdApi/ads/get.do").get(0).params.get("apiId"));
        assertTrue(backend.receivedAll().stream().filter(r -> r.path.startsWith("/files/packs/")).count() >= 8);
        assertTrue(Backend.logged("API DobestAdsManager", "download copyConfigSuccess=true"));

        // a nested folder that can't be copied fails the whole copy
        File from = new File(app.getCacheDir(), "copy_from/packs");
        assertTrue(from.mkdirs());
        java.nio.file.Files.write(new File(from, "a.png").toPath(), new byte[]{1});
        File to = new File(app.getCacheDir(), "copy_to");
        // A plain file named packs already sits where the copy needs a folder, which makes
        // copyFolder fail.
        assertTrue(to.mkdirs() && new File(to, "packs").createNewFile());
        assertFalse(ZipUtil.copyFolder(from.getParent(), to.getPath()));
    }
}
