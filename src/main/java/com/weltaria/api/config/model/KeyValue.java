/*
 * Holds one string key paired with one string value, each null until its setter is called.
 */
package com.weltaria.api.config.model;

public class KeyValue {
    private String key;
    private String value;

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return this.key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

}
