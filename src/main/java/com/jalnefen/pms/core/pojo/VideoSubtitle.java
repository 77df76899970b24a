/*
 * Mutable bean for one subtitle file linked to a video by videoId. It holds an integer id, file
 * id, name, path and size strings, an integer file type, language code and description strings,
 * and a flag string. Each field has a plain accessor with no validation.
 */
package com.jalnefen.pms.core.pojo;

public class VideoSubtitle {

    private int id;
    /**
     * videoId is a plain int that defaults to 0, and nothing here checks it against any video
     * record.
     */
    private int videoId;
    private String stFileId;
    private String stFileName;
    private String visitPath;
    /**
     * The size is a String, so no numeric check or unit is applied; stFileType below, by contrast,
     * is an int.
     */
    private String stFileSize;
    private int stFileType;
    private String stLanguageCode;
    private String stLanguageDesc;
    /**
     * Held as a String rather than a boolean, so callers must agree on its values; nothing here
     * restricts them.
     */
    private String stDefFlag;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public String getStFileId() {
        return stFileId;
    }

    public void setStFileId(String stFileId) {
        this.stFileId = stFileId;
    }

    public String getStFileName() {
        return stFileName;
    }

    public void setStFileName(String stFileName) {
        this.stFileName = stFileName;
    }

    public String getVisitPath() {
        return visitPath;
    }

    public void setVisitPath(String visitPath) {
        this.visitPath = visitPath;
    }

    public String getStFileSize() {
        return stFileSize;
    }

    public void setStFileSize(String stFileSize) {
        this.stFileSize = stFileSize;
    }

    public int getStFileType() {
        return stFileType;
    }

    public void setStFileType(int stFileType) {
        this.stFileType = stFileType;
    }

    public String getStLanguageCode() {
        return stLanguageCode;
    }

    public void setStLanguageCode(String stLanguageCode) {
        this.stLanguageCode = stLanguageCode;
    }

    public String getStLanguageDesc() {
        return stLanguageDesc;
    }

    public void setStLanguageDesc(String stLanguageDesc) {
        this.stLanguageDesc = stLanguageDesc;
    }

    public String getStDefFlag() {
        return stDefFlag;
    }

    public void setStDefFlag(String stDefFlag) {
        this.stDefFlag = stDefFlag;
    }
}
