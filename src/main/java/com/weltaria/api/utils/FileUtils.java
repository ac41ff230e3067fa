package com.weltaria.api.utils;

import com.weltaria.common.UserApp;

import java.io.File;

/**
 * Where the API ads keep their files.
 */
public class FileUtils {

    /** The API ads' folder: configs, image packs. */
    public static String getRootDir() {
        File dir = new File(UserApp.curApp().getFilesDir(), "dbtapi");
        // The mkdirs result is ignored. An existing folder returns false, and the path is still
        // returned.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Where videos and their end-card images are downloaded to. */
    public static String getDirPath() {
        File dir = new File(getRootDir(), "video");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
