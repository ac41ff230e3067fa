/*
 * Holds a parsed ad configuration, filled by Gson from the config JSON: response code, message,
 * status, a numeric version and the list of ad positions. Only status, version and positions are
 * read in AdsConfigManager.
 */
package com.weltaria.api.config.model;

import java.util.ArrayList;
import java.util.List;

public class AdConfig {
    private int code;
    private String message;
    private String status;
    /**
     * Compared numerically in checkBackupConfig, where a higher backup version starts downloads.
     */
    private double version;
    private List<AdPosition> positions;

    /**
     * Positions start as an empty list, so a JSON without that field yields an empty list rather
     * than null.
     */
    public AdConfig() {
        positions = new ArrayList<>();
    }


    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return this.status;
    }

    public void setVersion(double version) {
        this.version = version;
    }

    public double getVersion() {
        return this.version;
    }

    public void setPositions(List<AdPosition> positions) {
        this.positions = positions;
    }

    public List<AdPosition> getPositions() {
        return this.positions;
    }

}
