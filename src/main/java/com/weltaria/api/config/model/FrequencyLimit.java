/*
 * Holds a minimum and a maximum count as plain ints. Nothing here checks that minCount does not
 * exceed maxCount.
 */
package com.weltaria.api.config.model;

public class FrequencyLimit {
    private int maxCount;
    private int minCount;

    public void setMinCount(int minCount) {
        this.minCount = minCount;
    }

    public int getMinCount() {
        return this.minCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getMaxCount() {
        return this.maxCount;
    }

}
