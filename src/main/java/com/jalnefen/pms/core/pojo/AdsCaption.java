/*
 * Mutable bean holding one caption ad record: two integer identifiers, a content string, image,
 * closed and target strings, two integer timing values and a display flag. Each field has a plain
 * getter and setter with no validation. Unset fields keep Java defaults, so ints read 0, the flag
 * reads false and strings read null.
 */
package com.jalnefen.pms.core.pojo;

public class AdsCaption {

    /**
     * Kept separate from adsCaptionId; the class never links the two or checks one against the
     * other.
     */
    private int id;
    private int adsCaptionId;
    private String adsLanternContent;
    private int adsCapRestTime;
    private int adsCapStartTime;
    /**
     * The boolean getter is named isAdsCapSHowEnable, so bean introspection sees the property with
     * exactly that casing.
     */
    private boolean adsCapSHowEnable;
    private String adsCapImgUrl;
    /**
     * Held as a String, unlike the boolean closed flags on the other ad beans.
     */
    private String adsCapClosed;
    private String adsCapTarget;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAdsCaptionId() {
        return adsCaptionId;
    }

    public void setAdsCaptionId(int adsCaptionId) {
        this.adsCaptionId = adsCaptionId;
    }

    public String getAdsLanternContent() {
        return adsLanternContent;
    }

    public void setAdsLanternContent(String adsLanternContent) {
        this.adsLanternContent = adsLanternContent;
    }

    public int getAdsCapRestTime() {
        return adsCapRestTime;
    }

    public void setAdsCapRestTime(int adsCapRestTime) {
        this.adsCapRestTime = adsCapRestTime;
    }

    public int getAdsCapStartTime() {
        return adsCapStartTime;
    }

    public void setAdsCapStartTime(int adsCapStartTime) {
        this.adsCapStartTime = adsCapStartTime;
    }

    public boolean isAdsCapSHowEnable() {
        return adsCapSHowEnable;
    }

    public void setAdsCapSHowEnable(boolean adsCapShowEnable) {
        this.adsCapSHowEnable = adsCapShowEnable;
    }

    public String getAdsCapImgUrl() {
        return adsCapImgUrl;
    }

    public void setAdsCapImgUrl(String adsCapImgUrl) {
        this.adsCapImgUrl = adsCapImgUrl;
    }

    public String getAdsCapClosed() {
        return adsCapClosed;
    }

    public void setAdsCapClosed(String adsCapClosed) {
        this.adsCapClosed = adsCapClosed;
    }

    public String getAdsCapTarget() {
        return adsCapTarget;
    }

    public void setAdsCapTarget(String adsCapTarget) {
        this.adsCapTarget = adsCapTarget;
    }
}
