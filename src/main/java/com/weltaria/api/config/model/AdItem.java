/*
 * Plain data holder for one ad item read from JSON: title and content text, image, video, click
 * and deep-link URLs, a list of further URLs, and integer priority, type and level. It has no
 * logic of its own. Any field the JSON leaves out stays null, or 0 for the int fields.
 */
package com.weltaria.api.config.model;

import java.util.List;

public class AdItem {
    private String url;
    private String adId;
    private String title;
    private String content;
    private String videoUrl;
    private String clickUrl;
    private String dpUrl;
    /**
     * Unlike AdPosition.items, this list has no starting value, so it stays null until set.
     */
    private List<String> urls;
    /**
     * These three ints default to 0 when absent, which looks the same as an explicit 0.
     */
    private int priority;
    private int adType;
    private int level;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public int getAdType() {
        return this.adType;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getAdId() {
        return this.adId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return this.content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoUrl() {
        return this.videoUrl;
    }

    public void setDpUrl(String dpUrl) {
        this.dpUrl = dpUrl;
    }

    public String getDpUrl() {
        return this.dpUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getClickUrl() {
        return this.clickUrl;
    }

    public List<String> getUrls() {
        return urls;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

}
