/*
 * Handles image resources on disk under the root directory. Zip streams are saved into a zip
 * folder, and their .png and .jpg entries are extracted into a per-name document folder. One pair
 * of folders serves bundled assets and a backup pair serves downloads. It also writes raw bytes,
 * decodes images back into Bitmaps, and replaces a folder with a recursive copy of another, which
 * is how downloaded images move from the backup document folder into the live one.
 */
package com.weltaria.api.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.weltaria.api.utils.FileUtils;
import com.weltaria.api.utils.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {
    /**
     * Folder names under the root: the save pair receives zips extracted from the APK assets, and
     * the backup pair holds downloads until they are copied over the save document folder.
     */
    private static String ZIP_DIR_NAME = "api_save_zip";
    private static String BACKUP_DOC_DIR = "api_backup_document";
    private static String LOG_TAG = "ComZipUtil";
    private static String BACKUP_ZIP_DIR = "api_backup_zip";
    private static String SAVE_DOC_DIR = "api_save_document";

    /**
     * Saves the stream as <zipDir><name>.zip, then extracts its images into <documentDir><name>,
     * and returns false when the root is empty or any I/O fails; for root /r, name ban_en and
     * isDownload false, that is /r/api_save_zip/ban_en.zip and /r/api_save_document/ban_en.
     */
    public static boolean extractZipStream(String name, boolean isDownload, InputStream inputStream) {
        try {
            String path = getDirectory(isDownload);
            if (TextUtils.isEmpty(path)) {
                return false;
            }
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            File out = new File(path + name + AssetFiles.ZIP_EXT);
            out.createNewFile();
            // Closing the buffered wrapper inside writeStreamToFile also closes inputStream.
            writeStreamToFile(inputStream, out);

            String zipPath = getDocumentPath(name, isDownload);
            File dirFile = new File(zipPath);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            // The zip file is kept after extraction and is overwritten by the next stream with the
            // same name.
            extractImages(path + name + AssetFiles.ZIP_EXT, zipPath);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            Logger.log(LOG_TAG, "zipPath e: " + e.getMessage());
        }
        return false;
    }

    /**
     * Copies the whole stream into out in 5 KB chunks and closes the input stream as well.
     */
    public static void writeStreamToFile(InputStream is, File out) throws IOException {
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(is);
            fos = new FileOutputStream(out);
            bos = new BufferedOutputStream(fos);
            byte[] buf = new byte[5120];
            int length = 0;
            while ((length = bis.read(buf)) != -1) {
                bos.write(buf, 0, length);
            }
            bos.flush();
        } finally {
            if (bis != null) {
                bis.close();
            }
            if (bos != null) {
                bos.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
    }

    public static void extractImages(String zipPath, String path) throws IOException {
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipPath));
        ZipEntry zipEntry;
        String entryName = "";
        try {
            // getNextEntry positions the stream at the next entry, so the read loop below stops at
            // that entry's end rather than at the archive's end.
            while ((zipEntry = inZip.getNextEntry()) != null) {
                entryName = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    continue;
                } else {
                    String[] parts = entryName.split("/");
                    if (parts == null || parts.length < 1) {
                        continue;
                    }
                    // Only the last path segment is kept, which flattens the tree: a/x.png and
                    // b/x.png both become x.png, and the later entry overwrites the earlier one.
                    entryName = parts[parts.length - 1];

                    // The check is case-sensitive, so entries such as X.PNG or photo.jpeg are
                    // skipped.
                    if (!entryName.endsWith(".png") && !entryName.endsWith(".jpg")) {
                        continue;
                    }

                    String fileName = path + File.separator + entryName;
                    //create the file on disk
                    File file = new File(fileName);
                    file.createNewFile();
                    //and fill it with data
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        int len;
                        byte[] buffer = new byte[1024];
                        while ((len = inZip.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        out.close();
                    }
                }
            }
        } finally {
            inZip.close();
        }
    }

    /**
     * Writes to path + name with no separator added, so path must end with one; mkdir creates only
     * the last directory level.
     */
    public static void writeBytesToFile(byte[] bytes, String path, String name) throws IOException {
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        File out = new File(path + name);
        out.createNewFile();
        try {
            fos = new FileOutputStream(out);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes);
        } finally {
            if (bos != null) {
                bos.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
    }

    /**
     * Returns the zip folder with a trailing separator, or null if the root is empty; the
     * separator check keeps both /r and /r/ from producing a doubled slash.
     */
    public static String getDirectory(boolean isDownload) {
        String path = FileUtils.getRootDir();
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        String name = ZIP_DIR_NAME;
        if (isDownload) {
            name = BACKUP_ZIP_DIR;
        }

        if (path.endsWith(File.separator)) {
            return path + name + File.separator;
        }
        return path + File.separator + name + File.separator;
    }

    /**
     * Builds the document folder path with name appended; an empty name gives the folder itself
     * with a trailing separator, which is how the downloader uses it.
     */
    public static String getDocumentPath(String name, boolean isDownload) {
        String path = FileUtils.getRootDir();
        String dirName = SAVE_DOC_DIR;
        if (isDownload) {
            dirName = BACKUP_DOC_DIR;
        }

        if (path.endsWith(File.separator)) {
            return path + dirName + File.separator + name;
        }
        return path + File.separator + dirName + File.separator + name;
    }

    /**
     * Returns null when the file is missing; otherwise returns BitmapFactory.decodeFile, which
     * also returns null for data it cannot decode.
     */
    public static Bitmap loadBitmap(String fileName, String path) {
        String fullFilePath = path + File.separator + fileName;
        File file = new File(fullFilePath);
        if (!file.exists()) {
            Logger.log("getImageFromFilePath", "exists fail : ");
            return null;
        } else {
            return BitmapFactory.decodeFile(fullFilePath);
        }
    }

    /**
     * Deletes the destination tree first, so files present only in the destination do not survive
     * the copy.
     */
    public static boolean replaceWithCopy(String backupPath, String path) {
        Logger.log("CopyFilePath", " backupPath : " + backupPath);
        Logger.log("CopyFilePath", " path : " + path);
        File file = new File(path);
        deleteRecursively(file);
        return copyFolder(backupPath, path);
    }

    /**
     * Deletes depth first, because File.delete fails on a directory that still has children.
     */
    public static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            if (files == null || files.length < 1) {
                return;
            }
            for (int i = 0; i < files.length; i++) {
                deleteRecursively(files[i]);
            }
            fileOrDirectory.delete();
        } else if (fileOrDirectory.exists()) {
            fileOrDirectory.delete();
        }
    }

    /**
     * Copies oldPath into newPath recursively; a failure at any level returns false.
     */
    public static boolean copyFolder(String oldPath, String newPath) {
        try {
            File newDir = new File(newPath);
            if (!newDir.exists()) {
                boolean makeSuccess = newDir.mkdirs();
                if (!makeSuccess) {
                    Logger.log("--Method--", "copyFolder: cannot create directory.");
                    return false;
                }
            }
            File oldDir = new File(oldPath);
            // list() returns null when oldPath is not a readable directory; the resulting
            // exception is caught below and yields false.
            String[] files = oldDir.list();
            for (int i = 0; i < files.length; i++) {
                File oldFile;


                if (oldPath.endsWith(File.separator)) {
                    oldFile = new File(oldPath + files[i]);
                } else {
                    oldFile = new File(oldPath + File.separator + files[i]);
                }

                // Subdirectories recurse with a "/" join, and the first failing child stops the
                // copy with false, leaving the files copied before it in place.
                if (oldFile.isDirectory()) {
                    if (!copyFolder(oldPath + "/" + files[i], newPath + "/" + files[i])) {
                        return false;
                    }
                } else {
                    if (!oldFile.exists()) {
                        Logger.log("--Method--", "copyFolder:  oldFile not exist.");
                        return false;
                    } else if (!oldFile.isFile()) {
                        Logger.log("--Method--", "copyFolder:  oldFile not file.");
                        return false;
                    } else if (!oldFile.canRead()) {
                        Logger.log("--Method--", "copyFolder:  oldFile cannot read.");
                        return false;
                    }

                    // Each file is streamed in 1 KB chunks to newPath/<name>, overwriting any file
                    // of that name.
                    FileInputStream fileInputStream = new FileInputStream(
                            oldFile);
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(
                                newPath + "/" + oldFile.getName());
                        byte[] buffer = new byte[1024];
                        int byteCount;
                        while ((byteCount = fileInputStream.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, byteCount);
                        }
                        fileOutputStream.flush();
                    } finally {
                        fileInputStream.close();
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
