/*
 * Mutable bean for one pause-image ad: integer ids, name, introduction, URL and URL-target strings
 * and a boolean closed flag. It has plain accessors, and fields keep Java defaults until set.
 */
package com.jalnefen.pms.core.pojo;

public class AdsPause {

    /**
     * Both id and pauseImgId are plain ints that default to 0, so an unset bean cannot be told
     * apart from one whose ids were set to 0.
     */
    private int id;
    private int pauseImgId;
    private String pauseImgName;
    private String pauseImgIntroduction;
    private String pauseImgUrl;
    private String pauseImgUrlTarget;
    /**
     * Defaults to false; unlike the image and hang-image beans, this one has no timing fields.
     */
    private boolean pauseImgClosed;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPauseImgId() {
        return pauseImgId;
    }

    public void setPauseImgId(int pauseImgId) {
        this.pauseImgId = pauseImgId;
    }

    public String getPauseImgName() {
        return pauseImgName;
    }

    public void setPauseImgName(String pauseImgName) {
        this.pauseImgName = pauseImgName;
    }

    public String getPauseImgIntroduction() {
        return pauseImgIntroduction;
    }

    public void setPauseImgIntroduction(String pauseImgIntroduction) {
        this.pauseImgIntroduction = pauseImgIntroduction;
    }

    public String getPauseImgUrl() {
        return pauseImgUrl;
    }

    public void setPauseImgUrl(String pauseImgUrl) {
        this.pauseImgUrl = pauseImgUrl;
    }

    public String getPauseImgUrlTarget() {
        return pauseImgUrlTarget;
    }

    public void setPauseImgUrlTarget(String pauseImgUrlTarget) {
        this.pauseImgUrlTarget = pauseImgUrlTarget;
    }

    public boolean isPauseImgClosed() {
        return pauseImgClosed;
    }

    public void setPauseImgClosed(boolean pauseImgClosed) {
        this.pauseImgClosed = pauseImgClosed;
    }
}
