/*
 * Groups one instance of each of the five ad beans (image, video, pause, hang image, caption) into
 * a single holder. Each slot is an independent reference that starts null and is replaced whole by
 * its setter.
 */
package com.jalnefen.pms.core.pojo;

public class AdsInfo {

    /**
     * The getters return the stored object itself, so changes made to a returned bean show through
     * this holder.
     */
    private AdsImg adsImg;
    private AdsVideo adsVideo;
    private AdsPause adsPause;
    private AdsHangImg adsHangImg;
    private AdsCaption adsCaption;

    public AdsImg getAdsImg() {
        return adsImg;
    }

    public void setAdsImg(AdsImg adsImg) {
        this.adsImg = adsImg;
    }

    public AdsVideo getAdsVideo() {
        return adsVideo;
    }

    public void setAdsVideo(AdsVideo adsVideo) {
        this.adsVideo = adsVideo;
    }

    public AdsPause getAdsPause() {
        return adsPause;
    }

    public void setAdsPause(AdsPause adsPause) {
        this.adsPause = adsPause;
    }

    public AdsHangImg getAdsHangImg() {
        return adsHangImg;
    }

    public void setAdsHangImg(AdsHangImg adsHangImg) {
        this.adsHangImg = adsHangImg;
    }

    public AdsCaption getAdsCaption() {
        return adsCaption;
    }

    public void setAdsCaption(AdsCaption adsCapition) {
        this.adsCaption = adsCapition;
    }


}
