/*
 * Describes one ad position: a name, a weight, two download keys and the list of its ad items.
 */
package com.weltaria.api.config.model;

import java.util.ArrayList;
import java.util.List;

public class AdPosition {
    /**
     * applyPlacementSettings uses this as the base file name and adds the language suffixes to it.
     */
    private String name;
    private double weight;
    /**
     * key feeds the ZH-suffixed download and valueKey the EN-suffixed one.
     */
    private String key;
    private String valueKey;
    private List<AdItem> items;

    /**
     * Items start as an empty list rather than null.
     */
    public AdPosition() {
        items = new ArrayList<>();
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getWeight() {
        return this.weight;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return this.key;
    }

    public void setValueKey(String valueKey) {
        this.valueKey = valueKey;
    }

    public String getValueKey() {
        return this.valueKey;
    }

    public void setItems(List<AdItem> items) {
        this.items = items;
    }

    public List<AdItem> getItems() {
        return this.items;
    }

}
