/*
 * An update strategy that also carries what the dialogs show (info) and the silent-download and
 * force controls (control). Both are nested Serializable types, so the whole strategy can go into
 * a Bundle.
 */
package com.lorlatra.common.appupdate.data;

import java.io.Serializable;

/**
 * The strategy with what the dialogs show (info) and the silent-download and force controls.
 */
public class UpdateAppBean extends UpdateApp {
    private static final long serialVersionUID = 1L;

    private boolean showIgnoreVersion;
    private UpdateInfo info;
    private UpdateConfig control;

    public boolean isShowIgnoreVersion() {
        return showIgnoreVersion;
    }

    public UpdateInfo getInfo() {
        return info;
    }

    public UpdateConfig getControl() {
        return control;
    }

    /**
     * Texts and style of the update dialog.
     */
    public static class UpdateInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        private int alert_style;
        private String app_update_title;
        /**
         * Starts empty rather than null when built by its constructor, so the notes read as no
         * lines.
         */
        private String app_update_info = "";
        private String app_update_time;
        private String app_version;
        private String file_size;
        private String app_update_bg_url;

        /** 0 the default layout, 1 style one. */
        public int getAlert_style() {
            return alert_style;
        }

        public String getApp_update_title() {
            return app_update_title;
        }

        /** The notes, one per line. */
        public String getApp_update_info() {
            return app_update_info;
        }

        public String getApp_update_time() {
            return app_update_time;
        }

        public String getApp_version() {
            return app_version;
        }

        public String getFile_size() {
            return file_size;
        }

        public String getApp_update_bg_url() {
            return app_update_bg_url;
        }
    }

    /**
     * The counts and switches that decide between silent download, dialog and forced texts.
     */
    public static class UpdateConfig implements Serializable {
        private static final long serialVersionUID = 1L;

        private int silent_download;
        private int force_update;

        /** How many non-Wi-Fi checks are counted before the dialog shows instead. */
        public int isSilent_download() {
            return silent_download;
        }

        /** 0 uses the forced texts. */
        public int isForce_update() {
            return force_update;
        }
    }
}
