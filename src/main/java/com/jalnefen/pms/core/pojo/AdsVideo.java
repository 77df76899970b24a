/*
 * Mutable bean for one video ad: a single integer id, name, introduction, URL and URL-target
 * strings and a closed flag, each with a plain getter and setter.
 */
package com.jalnefen.pms.core.pojo;

public class AdsVideo {

    /**
     * This bean has only one identifier, unlike the other ad beans, which carry a second
     * type-specific id.
     */
    private int id;
    private String adsVideoName;
    private String adsVideoIntroduction;
    private String adsVideoUrl;
    private String adsVideoUrlTarget;
    /**
     * Defaults to false and is read through isAdsVideoClosed, following the boolean accessor
     * pattern.
     */
    private boolean adsVideoClosed;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAdsVideoName() {
        return adsVideoName;
    }

    public void setAdsVideoName(String adsVideoName) {
        this.adsVideoName = adsVideoName;
    }

    public String getAdsVideoIntroduction() {
        return adsVideoIntroduction;
    }

    public void setAdsVideoIntroduction(String adsVideoIntroduction) {
        this.adsVideoIntroduction = adsVideoIntroduction;
    }

    public String getAdsVideoUrl() {
        return adsVideoUrl;
    }

    public void setAdsVideoUrl(String adsVideoUrl) {
        this.adsVideoUrl = adsVideoUrl;
    }

    public String getAdsVideoUrlTarget() {
        return adsVideoUrlTarget;
    }

    public void setAdsVideoUrlTarget(String adsVideoUrlTarget) {
        this.adsVideoUrlTarget = adsVideoUrlTarget;
    }

    public boolean isAdsVideoClosed() {
        return adsVideoClosed;
    }

    public void setAdsVideoClosed(boolean adsVideoClosed) {
        this.adsVideoClosed = adsVideoClosed;
    }
}
