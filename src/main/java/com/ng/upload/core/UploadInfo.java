/*
 * Holds one upload task: its database id, title, local and server file locations, the current
 * status and send type, and progress counters. UploadService loads these from the database, stores
 * new ones there, keys its per-task uploaders by the id, and broadcasts status, type and progress
 * whenever it saves a task. getUploadFileMsg turns the task into the single-file message used for
 * sending.
 */
package com.ng.upload.core;

import java.io.Serializable;

import org.ql.utils.debug.QLLog;

public class UploadInfo implements Serializable {
    
    private static final long serialVersionUID = -2106884650332592996L;
    
    private final String tag = UploadInfo.class.getSimpleName();
    
    //-------------------------上传状态----------------------------
    /**开始上传*/
    public final static int STATUS_START = 10;
    /**暂停上传*/
    public final static int STATUS_PAUSE = 20;
    /**上传完成*/
    public final static int STATUS_COMPLETE = 30;
    /**连接服务器中*/
    public final static int STATUS_CONNECTION = 40;
    //-------------------------发送类型值----------------------------
    public final static int SEND_VIDEO = 1;
    public final static int SEND_JSON_DATA = 3;
    public final static int SEND_COMPLETE = 4;
    
    public int status = STATUS_START;
    public int sendType = SEND_VIDEO;
    
    /**
     * Progress and its total are broadcast by UploadService as EXTRA_PROGRESS and
     * EXTRA_SUM_PROGRESS alongside the task's list index.
     */
    public long progress = 0;
    
    public long sumProgree = 0;
    
    /**
     * Stays -1 until UploadService stores the task and sets this to the value DBBusiness.insert
     * returns; UploadService uses it as the key of its uploader map and for database deletes.
     */
    private long id = -1;
    private String title = ""; //视频名称
    
    private String uploadDirectoyPath = "";    //服务器上保存文件的目录路径
    private String videoFileName = "";
    private String imageFileName = "";
    
    private String localVideoFilePath = ""; //本地视频文件路径
    private String localImageFilePath = ""; //本地图片文件路径
    
    private String msg = "";
    
    private int videoId;
    private boolean select = false;
    
    /**
     * Builds a new message from the video name, local video path and server directory only when
     * sendType is SEND_VIDEO; for any other send type, such as SEND_JSON_DATA, it returns null, so
     * callers must check the result.
     */
    public UploadFileMsg getUploadFileMsg(){
        UploadFileMsg fsm = null;
        if(sendType == SEND_VIDEO){
            fsm = new UploadFileMsg();
            fsm.fileName = videoFileName;
            fsm.localFilePath = localVideoFilePath;
            fsm.uploadDirectoyPath = uploadDirectoyPath;
        }
        return fsm;
    }
    
    public String getUploadDirectoyPath() {
        return uploadDirectoyPath;
    }
    
    public void setUploadDirectoyPath(String uploadDirectoyPath) {
        this.uploadDirectoyPath = uploadDirectoyPath;
    }
    
    public String getVideoFileName() {
        return videoFileName;
    }
    
    public void setVideoFileName(String videoFileName) {
        this.videoFileName = videoFileName;
    }
    
    public String getImageFileName() {
        return imageFileName;
    }
    
    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }
    
    public String getLocalVideoFilePath() {
        return localVideoFilePath;
    }
    
    public void setLocalVideoFilePath(String localVideoFilePath) {
        this.localVideoFilePath = localVideoFilePath;
    }
    
    public String getLocalImageFilePath() {
        return localImageFilePath;
    }
    
    public void setLocalImageFilePath(String localImageFilePath) {
        this.localImageFilePath = localImageFilePath;
    }
    
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    
    public long getId() {
        return id;
    }
    
    public void setId(long id) {
        this.id = id;
    }
    
    public String getMsg() {
        return msg;
    }
    
    public void setMsg(String msg) {
        this.msg = msg;
    }
    
    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }
    
    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * Logs the title under the label videoName, together with the local video path, server
     * directory and video id; the image fields and progress are not logged.
     */
    public void log(){
        QLLog.e(tag, "---------start----------");
        QLLog.v(tag, "videoName=" + title);
        QLLog.v(tag, "localFilePath=" + localVideoFilePath);
        QLLog.v(tag, "uploadDirectoyPath=" + uploadDirectoyPath);
        QLLog.v(tag, "videoId=" + videoId);
        QLLog.e(tag, "------------end-----------");
    }
}
