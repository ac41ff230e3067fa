/*
 * Manages resource files under the root directory given by FileUtils.getRootDir(). Text files are
 * read from there, are first copied out of the APK assets when absent, and are written back as
 * UTF-8. Eight bundled image zips are extracted once through ZipUtil: four kinds, each in an
 * English and a Chinese variant. The number that succeed is kept in shared preferences as a marker
 * that blocks a repeat extraction. readFileContent clears that marker when the root directory
 * differs from the one it last recorded, so the next initLocalImg extracts again.
 */
package com.weltaria.api.resource;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.weltaria.api.utils.FileUtils;
import com.weltaria.api.utils.Logger;
import com.weltaria.common.UserApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class AssetFiles {
    public static String SUFFIX_ZH = "_zh";
    private static String BANNER_NAME = "banner";

    private final static String KEY_ROOT_PATH = "key_root_path";

    private static String SPLASH_NAME = "splash";
    public static String SUFFIX_EN = "_en";

    public static String ZIP_EXT = ".zip";

    private static void setRootPath(String rootPath) {
        UserApp.curApp().setSharePrefParamValue(KEY_ROOT_PATH, rootPath);
    }

    private static String getRootPath() {
        return UserApp.curApp().getSharePrefParamValue(KEY_ROOT_PATH, null);
    }

    /**
     * Deletes the whole root directory tree, including the zip and document folders ZipUtil builds
     * beneath it; any exception is logged and swallowed.
     */
    public static void deleteOldSource() {
        try {
            String path = FileUtils.getRootDir();
            File dest = new File(path);
            ZipUtil.deleteRecursively(dest);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("ComAssetsFile", "deleteOldSource e : " + e);
        }
    }

    private static String INSERT_NAME = "insert";

    private static final String LOG_TAG = "ComAssetsFile";
    private static String FEED_NAME = "feed";

    public static String readFileContent(Context context, String fileName) throws IOException {
        String path = FileUtils.getRootDir();
        String oldRootPath = getRootPath();
        // TextUtils.equals treats two nulls as equal, so on the first call the stored null differs
        // from a non-null root; that clears the extraction state and records the root, and
        // initLocalImg will then extract again.
        if (!TextUtils.equals(path, oldRootPath)) {
            saveAssetsZipState(null);
            setRootPath(path);
        }

        File file = new File(path + File.separator + fileName);
        Logger.log(LOG_TAG, "readFileContent file: " + file);
        Logger.log(LOG_TAG, "readFileContent file.exists(): " + file.exists());
        // The copy result is not checked; when the asset cannot be opened no file is created, and
        // the FileInputStream below throws FileNotFoundException to the caller.
        if (!file.exists()) {
            copyAssetToFile(context, fileName, file);
        }

        BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        StringBuffer strBuffer = new StringBuffer();
        String line;
        try {
            // readLine strips line terminators and nothing puts them back, so a file with lines
            // "a" and "b" returns "ab".
            while ((line = br.readLine()) != null) {
                strBuffer.append(line);
            }
        } finally {
            br.close();
        }
        String content = strBuffer.toString();
        Logger.log(LOG_TAG, "readFileContent strBuffer: " + strBuffer);
        return content;
    }

    private static boolean copyAssetToFile(Context context, String fileName, File targetFile) {
        AssetManager assetManager = context.getAssets();
        InputStream in;
        OutputStream out;
        try {
            in = assetManager.open(fileName);
            out = new FileOutputStream(targetFile);

            byte[] buffer = new byte[1024];
            int byteCount;
            while ((byteCount = in.read(buffer)) != -1) {
                out.write(buffer, 0, byteCount);
            }
            in.close();
            out.flush();
            out.close();
            return true;
        } catch (IOException e) {
            Logger.log("ComAssetsFile", "copyAssets e: " + e.getMessage());
            return false;
        }
    }

    public static boolean writeFileContent(String fileName, String result) throws IOException {
        String path = FileUtils.getRootDir();
        File file = new File(path + File.separator + fileName);
        Logger.log(LOG_TAG, "writeFileContent file.exists(): " + file.exists());
        if (!file.exists()) {
            file.createNewFile();
        }

        FileOutputStream outputStream = new FileOutputStream(file);
        OutputStreamWriter outputSR = new OutputStreamWriter(outputStream, "UTF-8");
        outputSR.write(result);
        outputSR.flush();

        outputSR.close();
        outputStream.close();
        return true;
    }

    private static int zipLoadCount = 0;
    private static final String KEY_ASSETS_ZIP = "key_assets_zip";

    /**
     * Extracts the eight bundled image zips in a fixed order (banner, insert, splash, feed), each
     * English then Chinese, into folders named by the second argument.
     */
    public static void initLocalImg(Context context) {
        String loadNum = UserApp.curApp().getSharePrefParamValue(KEY_ASSETS_ZIP, null);
        Logger.log(LOG_TAG, "initLocalImg loadNum : " + loadNum);
        // Any non-empty stored count, even "0", means extraction already ran, so nothing happens
        // until the state is cleared.
        if (!TextUtils.isEmpty(loadNum)) {
            return;
        }

        // Asset names and output folders differ: banner_en.zip goes into ban_en, insert_en.zip
        // into itst_en, and feed_en.zip into feeds_en.
        loadLocalImg(context, BANNER_NAME + SUFFIX_EN + ZIP_EXT, "ban" + SUFFIX_EN);
        loadLocalImg(context, BANNER_NAME + SUFFIX_ZH + ZIP_EXT, "ban" + SUFFIX_ZH);

        loadLocalImg(context, INSERT_NAME + SUFFIX_EN + ZIP_EXT, "itst" + SUFFIX_EN);
        loadLocalImg(context, INSERT_NAME + SUFFIX_ZH + ZIP_EXT, "itst" + SUFFIX_ZH);

        loadLocalImg(context, SPLASH_NAME + SUFFIX_EN + ZIP_EXT, "splash" + SUFFIX_EN);
        loadLocalImg(context, SPLASH_NAME + SUFFIX_ZH + ZIP_EXT, "splash" + SUFFIX_ZH);

        loadLocalImg(context, FEED_NAME + SUFFIX_EN + ZIP_EXT, "feeds" + SUFFIX_EN);
        loadLocalImg(context, FEED_NAME + SUFFIX_ZH + ZIP_EXT, "feeds" + SUFFIX_ZH);

        Logger.log(LOG_TAG, "initLocalImg loadZipCount : " + zipLoadCount);
        saveAssetsZipState(String.valueOf(zipLoadCount));
    }

    public static void saveAssetsZipState(String state) {
        UserApp.curApp().setSharePrefParamValue(KEY_ASSETS_ZIP, state);
    }

    /**
     * Opens the named zip from assets and extracts it through ZipUtil into the non-download
     * folders under outName, counting each success in zipLoadCount.
     */
    private static void loadLocalImg(Context context, String name, String outName) {
        InputStream input = null;
        try {
            input = context.getAssets().open(name);
        } catch (IOException e) {
            Logger.log(LOG_TAG, "loadLocalImg error 1 : " + e.getMessage());
        }

        // When the requested language is missing, the other language's zip is tried, but its
        // images still land in outName; for example, a missing splash_zh.zip is replaced by
        // splash_en.zip, which is extracted into splash_zh.
        if (input == null) {
            if (name.contains(SUFFIX_EN)) {
                name = name.replaceAll(SUFFIX_EN, SUFFIX_ZH);
            } else if (name.contains(SUFFIX_ZH)) {
                name = name.replaceAll(SUFFIX_ZH, SUFFIX_EN);
            }

            try {
                input = context.getAssets().open(name);
            } catch (Exception e) {
                Logger.log(LOG_TAG, "loadLocalImg error 2 : " + e.getMessage());
            }
        }

        if (input == null) {
            return;
        }
        if (ZipUtil.extractZipStream(outName, false, input)) {
            zipLoadCount++;
        }
    }
}
