/*
 * Carries one file's name, local path and destination server directory, which UploadInfo fills in
 * for a video send; it is serializable and can dump its fields to the log.
 */
package com.ng.upload.core;

import java.io.Serializable;

import org.ql.utils.debug.QLLog;

public class UploadFileMsg implements Serializable {
    
    private static final long serialVersionUID = -4452374294100821743L;
    
    private final String tag = UploadFileMsg.class.getSimpleName();
    
    public String fileName = "";
    
    public String uploadDirectoyPath = ""; //服务器上保存文件的目录路径
    
    public String localFilePath = ""; //本地文件路径
    
    /**
     * Package-private, so instances come from code in this package, such as
     * UploadInfo.getUploadFileMsg, rather than from callers elsewhere.
     */
    UploadFileMsg(){
        
    }
    
    /**
     * Writes each field to the debug log between error-level start and end markers, so the block
     * stands out in the log output.
     */
    public void log(){
        QLLog.e(tag, "============start==============");
        QLLog.v(tag, "fileName=" + fileName);
        QLLog.v(tag, "uploadDirectoyPath=" + uploadDirectoyPath);
        QLLog.v(tag, "localFilePath=" + localFilePath);
        QLLog.e(tag, "==============end===============");
    }
}
