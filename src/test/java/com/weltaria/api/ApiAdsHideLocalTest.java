/*
 * With the HideLocalApi property on, checks that no ad config is loaded and that starting the game
 * Activity deletes pack files and the DbtAdsCfg.json file already on disk.
 */
package com.weltaria.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.weltaria.api.config.AdsConfigManager;
import com.weltaria.api.resource.ZipUtil;
import com.weltaria.api.utils.FileUtils;
import com.weltaria.common.UserApp;
import com.weltaria.game.MainGameAct;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ApiAdsHideLocalTest {

    @BeforeClass
    public static void hideLocalApi() {
        // Set before the test body builds its Activity, so the switch is in force when the app
        // starts.
        System.setProperty("HideLocalApi", "true");
    }

    @Test
    public void switchOnDeletesTheLocalFilesOnEachResumeAndStartsNoConfig() throws Exception {
        assertNull(AdsConfigManager.getInstance().getConfig(UserApp.curApp()));
        assertFalse(new File(ZipUtil.getDocumentPath("ban_en", false)).exists());
        // files of an earlier version of the app
        File pack = new File(ZipUtil.getDocumentPath("ban_en", false), "ban_1.png");
        pack.getParentFile().mkdirs();
        assertTrue(pack.createNewFile());
        assertTrue(new File(FileUtils.getRootDir(), "DbtAdsCfg.json").createNewFile());
        // setup() runs create, start and resume; afterwards the files made above must be gone and
        // no config may appear.
        Robolectric.buildActivity(MainGameAct.class).setup();
        assertFalse(pack.exists());
        assertFalse(new File(FileUtils.getRootDir(), "DbtAdsCfg.json").exists());
        assertNull(AdsConfigManager.getInstance().getConfig(UserApp.curApp()));
    }
}
