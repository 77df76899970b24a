/*
 * Mutable bean for one image ad: integer ids, name, introduction, URL and URL-target strings, a
 * closed flag and one integer display time. It has plain accessors, and fields keep Java defaults
 * (0, false, null) until set.
 */
package com.jalnefen.pms.core.pojo;

public class AdsImg {

    /**
     * Stored next to adsImgId with no check that the two match or differ.
     */
    private int id;
    private int adsImgId;
    private String adsImgName;
    private String adsImgIntroduction;
    private String adsImgUrl;
    private String adsImgUrlTarget;
    private boolean adsImgClosed;
    /**
     * This is the only timing value on this bean, with no rest time beside it as on the hang-image
     * bean. The setter stores any int, including zero or negatives, without checking.
     */
    private int adsImgDisplayTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAdsImgId() {
        return adsImgId;
    }

    public void setAdsImgId(int adsImgId) {
        this.adsImgId = adsImgId;
    }

    public String getAdsImgName() {
        return adsImgName;
    }

    public void setAdsImgName(String adsImgName) {
        this.adsImgName = adsImgName;
    }

    public String getAdsImgIntroduction() {
        return adsImgIntroduction;
    }

    public void setAdsImgIntroduction(String adsImgIntroduction) {
        this.adsImgIntroduction = adsImgIntroduction;
    }

    public String getAdsImgUrl() {
        return adsImgUrl;
    }

    public void setAdsImgUrl(String adsImgUrl) {
        this.adsImgUrl = adsImgUrl;
    }

    public String getAdsImgUrlTarget() {
        return adsImgUrlTarget;
    }

    public void setAdsImgUrlTarget(String adsImgUrlTarget) {
        this.adsImgUrlTarget = adsImgUrlTarget;
    }

    public boolean isAdsImgClosed() {
        return adsImgClosed;
    }

    public void setAdsImgClosed(boolean adsImgClosed) {
        this.adsImgClosed = adsImgClosed;
    }

    public int getAdsImgDisplayTime() {
        return adsImgDisplayTime;
    }

    public void setAdsImgDisplayTime(int adsImgDiplayTime) {
        this.adsImgDisplayTime = adsImgDiplayTime;
    }
}
