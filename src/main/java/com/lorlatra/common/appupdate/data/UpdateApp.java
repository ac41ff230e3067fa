package com.lorlatra.common.appupdate.data;

import com.lorlatra.common.appupdate.listener.HttpManager;

import java.io.Serializable;

/**
 * The update strategy the server sends: whether there is a new version, how it is offered
 * (constraint 0 forced, else optional; from the store or downloaded), where the APK is and where it
 * goes, and the limits of the prompt. Kept as JSON in preferences and passed in Bundles.
 */
public class UpdateApp implements Serializable {
    /**
     * Kept fixed so strategies serialized by earlier builds still read back.
     */
    private static final long serialVersionUID = 1L;

    private boolean update;
    private String strategyID;
    /**
     * 0 is forced; any other value is optional.
     */
    private int constraint;
    private String newVersion;
    private String apkUrl;
    private String apkMd5;
    private int isSilentDownload;
    private int updateStore;
    private boolean onlyWifi;
    private int showCountLimit;
    private int showFrequencyLimit;
    private int alertType;
    private int resident;
    private String targetPath;
    /** Not kept with the JSON: attached again when the strategy is loaded. */
    private transient HttpManager httpManager;

    public boolean isUpdate() {
        return update;
    }

    public String getStrategyID() {
        return strategyID;
    }

    /**
     * An int despite the "is" prefix: 0 means forced.
     */
    public int isConstraint() {
        return constraint;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public String getApkMd5() {
        return apkMd5;
    }

    public int getIsSilentDownload() {
        return isSilentDownload;
    }

    public int getUpdateStore() {
        return updateStore;
    }

    public boolean isOnlyWifi() {
        return onlyWifi;
    }

    public int getShowCountLimit() {
        return showCountLimit;
    }

    /** Minutes. */
    public int getShowFrequencyLimit() {
        // Minutes between two prompts.
        return showFrequencyLimit;
    }

    public int getAlertType() {
        return alertType;
    }

    /**
     * An int despite the "is" prefix.
     */
    public int isResident() {
        return resident;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public HttpManager getHttpManager() {
        return httpManager;
    }

    public void setHttpManager(HttpManager httpManager) {
        this.httpManager = httpManager;
    }
}
