/*
 * Mutable bean for one hang-image ad: two integer identifiers, name, introduction, URL and
 * URL-target strings, two integer timing values and two boolean flags. Its accessors store and
 * return values unchanged. Fields start at Java defaults (0, false, null) until they are set.
 */
package com.jalnefen.pms.core.pojo;

public class AdsHangImg {

    /**
     * The class neither links id to hangImgId nor checks one against the other; both default to 0.
     */
    private int id;
    private int hangImgId;
    private String hangImgName;
    private String hangImgIntroduction;
    private String hangImgUrl;
    private String hangImgUrlTarget;
    /**
     * The two timing ints carry no unit here and the setters accept any value, including zero or
     * negatives, without checking.
     */
    private int hangImgDisplayTime;
    private int hangImgRestTime;
    /**
     * Both flags are independent booleans with is-prefixed getters, so nothing stops them from
     * being true at the same time.
     */
    private boolean hangImgShowEnable;
    private boolean hangImgClosed;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getHangImgId() {
        return hangImgId;
    }

    public void setHangImgId(int hangImgId) {
        this.hangImgId = hangImgId;
    }

    public String getHangImgName() {
        return hangImgName;
    }

    public void setHangImgName(String hangImgName) {
        this.hangImgName = hangImgName;
    }

    public String getHangImgIntroduction() {
        return hangImgIntroduction;
    }

    public void setHangImgIntroduction(String hangImgIntroduction) {
        this.hangImgIntroduction = hangImgIntroduction;
    }

    public String getHangImgUrl() {
        return hangImgUrl;
    }

    public void setHangImgUrl(String hangImgUrl) {
        this.hangImgUrl = hangImgUrl;
    }

    public String getHangImgUrlTarget() {
        return hangImgUrlTarget;
    }

    public void setHangImgUrlTarget(String hangImgUrlTarget) {
        this.hangImgUrlTarget = hangImgUrlTarget;
    }

    public int getHangImgDisplayTime() {
        return hangImgDisplayTime;
    }

    public void setHangImgDisplayTime(int hangImgDisplayTime) {
        this.hangImgDisplayTime = hangImgDisplayTime;
    }

    public int getHangImgRestTime() {
        return hangImgRestTime;
    }

    public void setHangImgRestTime(int hangImgRestTime) {
        this.hangImgRestTime = hangImgRestTime;
    }

    public boolean isHangImgShowEnable() {
        return hangImgShowEnable;
    }

    public void setHangImgShowEnable(boolean hangImgShowEnable) {
        this.hangImgShowEnable = hangImgShowEnable;
    }

    public boolean isHangImgClosed() {
        return hangImgClosed;
    }

    public void setHangImgClosed(boolean hangImgClosed) {
        this.hangImgClosed = hangImgClosed;
    }
}
