package com.tallara.update;

import java.io.Serializable;

/**
 * The update config the server answers, kept on disk with the path of the downloaded APK.
 */
public class UpdateBean implements Serializable {
    /**
     * A fixed id lets beans already kept on disk still deserialize after fields are added.
     * Changing it makes them unreadable.
     */
    private static final long serialVersionUID = 20161101L;

    private int code;
    private int update;
    private int vercode;
    private String apk_url;
    private String file_md5;
    private String dialog_url;
    private int show_days;
    private int show_count;
    /**
     * Not part of the server's answer: it is set locally, once the APK is on disk.
     */
    private String file_path;

    public int getCode() {
        return code;
    }

    /** 1 when there is an update. */
    public int getUpdate() {
        return update;
    }

    public int getVercode() {
        return vercode;
    }

    public String getApk_url() {
        return apk_url;
    }

    public String getFile_md5() {
        return file_md5;
    }

    public String getDialog_url() {
        return dialog_url;
    }

    /** On how many days the prompt may show. */
    public int getShow_days() {
        return show_days;
    }

    /** How often a day the prompt may show. */
    public int getShow_count() {
        return show_count;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    @Override
    public String toString() {
        return "UpdateBean{vercode=" + vercode + ", update=" + update + ", apk_url=" + apk_url + ", file_md5=" + file_md5
                + ", show_days=" + show_days + ", show_count=" + show_count + ", file_path=" + file_path + "}";
    }
}
