/*
 * Uploads one video file to an FTP server on a background thread, resuming from the size the
 * server already holds, and then reports the new video status to the server over HTTP. start() and
 * pause() flip the shared start flag and the worker thread reference, and run() keeps looping only
 * while both still point at the current thread. Inside the loop, sendType moves the task from the
 * FTP stage to the status-report stage. Every state change is pushed to UploadService through
 * updateDB(), and a successful report removes the entry through the service binder.
 */
package com.ng.upload.core;

import android.text.TextUtils;

import com.jalnefen.pms.controller.OriginalVideoController;
import com.jalnefen.pms.core.pojo.ResultInfo;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;
import it.sauronsoftware.ftp4j.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.simple.JSONObject;
import org.ql.utils.QLFileUtil;
import org.ql.utils.QLJsonUtil;
import org.ql.utils.debug.QLLog;
import org.ql.utils.network.QLHttpReply;

/**
 * 上传
 * 过程如下：
 * 1. 先通过FTP上传视频文件
 * 2. 通知服务器更新视频状态
 * 3. 成功后从上传列表中删除
 */
public class Uploads implements Runnable{
    
    private final String tag = Uploads.class.getSimpleName();
    
    /**
     * Receives every progress and status update through updateList, and provides the binder used
     * to delete a finished upload.
     */
    private UploadService context;
    /**
     * One FTP connection, created lazily on first login and reused across restarts of the worker
     * thread.
     */
    private FTPClient ftp;
    private UploadInfo info;
    
    private String host;
    private String name;
    private String pwd = "";
    
    /**
     * True while the upload is wanted; pause() and reset() clear it, which ends the run() loop on
     * its next check.
     */
    private boolean start = false;
    /**
     * True once run() has entered the video stage, cleared again by pause() and reset().
     */
    private boolean run = false;
    /**
     * The thread that currently owns the upload; an older thread that sees a different value here
     * stops looping and leaves the shared flags alone.
     */
    private volatile Thread worker;
    
    //=================FTP
    private boolean restart = false;
    /**
     * 16 KiB, passed to the FTP client as its send and receive buffer size.
     */
    private int readBuffer = 1024 * 16;
    /**
     * Set from isConnected() after login and flipped back to false by doQUIT().
     */
    private boolean hostLogin = false;
    
    public Uploads(UploadService context, UploadInfo info, String host, String name, String pwd){
        this.context = context;
        this.info = info;
        this.host = host;
        this.name = name;
        this.pwd = pwd;
        
        // An entry saved while connecting or uploading starts again as soon as it is created.
        if(info.status == UploadInfo.STATUS_START || info.status == UploadInfo.STATUS_CONNECTION){
            start();
        }
    }
    
    public boolean isStart() {
        return start;
    }
    
    public boolean isRun(){
        return run;
    }
    
    public void start(){
        // A new thread is spawned only if no live worker exists, so calling start() twice does not
        // start two uploads.
        boolean started = start && worker != null && worker.isAlive();
        start = true;
        info.status = UploadInfo.STATUS_CONNECTION;
        if(!started){
            Thread t = new Thread(this);
            worker = t;
            t.start();
        }
        updateDB();
    }
    
    public void pause(){
        start = false;
        run = false;
        info.status = UploadInfo.STATUS_PAUSE;
        // Aborting the data transfer makes the blocking ftp.upload call in run() return, so the
        // worker can notice that start is now false.
        if(hostLogin || ftp != null){
            try {
                ftp.abortCurrentDataTransfer(false);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (FTPIllegalReplyException e) {
                e.printStackTrace();
            }
        }
        updateDB();
    }
    
    public void updateDB() {
        context.updateList(info);
    }
    
    @Override
    public synchronized void run() {
        log("==============RUN==============");
        try {
            // The worker check lets start() replace a thread without two loops running at once on
            // the same task.
            while(start && Thread.currentThread() == worker){
                if(info.sendType == UploadInfo.SEND_VIDEO){
                    
                    info.setMsg("视频上传");
                    UploadFileMsg ufm = info.getUploadFileMsg();
                    ufm.log();
                    
                    run = true;
                    
                    if(ftp != null){
                        log("ftp.isConnected()=" + ftp.isConnected());
                    }
                    
                    // Connects only when there is no live connection; if all login attempts fail,
                    // run() returns and finally resets the task to paused.
                    if(ftp == null || !ftp.isConnected()){
                        log("准备连接服务器。。。。。。。。");
                        if(!doHostLogin()){
                            return;
                        }
                    }
                    
                    //cmd pwd 取当前所在的目录，如果不是想要进入的 就需要新建并且去进入，每次进入的路径上都要判断是否存在此目录，不存在就新建
                    String pwd = doPWD();
                    // PWD returns the whole reply text, for example a quoted path followed by a
                    // remark, so a substring match is enough to tell whether the target folder is
                    // already current.
                    if(pwd.indexOf(ufm.uploadDirectoyPath) == -1){
                        cwdAndMkd(ufm.uploadDirectoyPath);
                    }
                    // Resume point: if the server already holds 1048576 bytes of the file,
                    // progress starts at 1048576; a missing remote file gives 0.
                    info.progress = doSIZE(ufm.fileName);
                    log("服务器上文件大小=" + QLFileUtil.showFileSize(info.progress) + " --> " + info.progress);
                    
                    // Checked again here because pause() may have run during the network calls
                    // above.
                    if(!start){ return; }
                    //文件传输
                    File file = new File(ufm.localFilePath);
                    if(!file.exists()){
                        log("上传文件不存在 --- " + ufm.localFilePath);
                        return;
                    }
                    // Total size used with progress to show the percentage.
                    info.sumProgree = file.length();
                    log("上传文件   size=" + QLFileUtil.showFileSize(info.sumProgree) + "  ---------  " + info.sumProgree);
                    log("restart ： " + restart);
                    if(restart){
                        info.progress = 0;
                        restart = !restart;
                    }
                    log("上传开始位置  " + QLFileUtil.showFileSize(info.progress) + " --> " + info.progress);
                    updateDB();
                    
                    // The same offset is passed as the server restart position and as the number
                    // of local bytes to skip, so both sides continue from byte progress.
                    ftp.upload(ufm.fileName, new FileInputStream(file), info.progress, info.progress, new FTPDataTransferListener() {
                        long startT = System.currentTimeMillis();
                        @Override
                        public synchronized void transferred(int length) {
                            info.progress += length;
                            long endT = System.currentTimeMillis();
                            long l = endT - startT;
                            log("time -- " + l + "     " + info.getTitle());
                            // Progress is added on every chunk, but it is pushed to the service at
                            // most once every 500 ms to limit list updates.
                            if(l >= 500){
                                startT = endT;
                                log("refresh --------------      " + info.getTitle());
                                log("已上传:" + QLFileUtil.showFileSize(info.progress) + " --> "  + QLFileUtil.showFileSize(length));
                                updateDB();
                            }
                        }
                        
                        @Override
                        public synchronized void started() {
                            log("started.................");
                            info.status = UploadInfo.STATUS_START;
                            updateDB();
                        }
                        
                        @Override
                        public synchronized void failed() {
                            log("failed.................");
                            aborted();
                        }
                        
                        @Override
                        public synchronized void completed() {
                            log("completed.................");
                            // Switching sendType makes the next loop pass take the HTTP status
                            // branch instead of uploading again.
                            info.sendType = UploadInfo.SEND_JSON_DATA;
                            updateDB();
                        }
                        
                        @Override
                        public synchronized void aborted() {
                            log("aborted.................");
                            // Only the current worker resets the flags, so an abort that a
                            // superseded thread causes cannot pause the replacement thread.
                            if(Thread.currentThread() == worker){
                                reset();
                            }
                            updateDB();
                        }
                    });
                    
                }else if(info.sendType == UploadInfo.SEND_JSON_DATA){
                    log("SEND_JSON_DATA   ----------> ");
                    info.setMsg("发送数据");
                    updateDB();
                    
                    // Reports the video with status value 1, then parses the JSON reply into a
                    // ResultInfo.
                    QLHttpReply reply = OriginalVideoController.updateStatus(context, info.getVideoId(), 1);
                    JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
                    ResultInfo resultInfo = new ResultInfo(json);
                    if(resultInfo.isSuccess()){
                        info.sendType = UploadInfo.SEND_COMPLETE;
                        info.status = UploadInfo.STATUS_COMPLETE;
                        // After deletion run() returns, and finally still disconnects and pushes
                        // the final state.
                        context.getBinder().delete(info);
                        return;
                    }
                    info.setMsg("发送数据失败");
                    // A failed report also ends the thread; finally then marks the task paused, so
                    // the next start() retries only the HTTP step because sendType stays
                    // SEND_JSON_DATA.
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            // The current worker disconnects and resets to paused; a superseded thread only
            // disconnects.
            if(Thread.currentThread() == worker){
                doException();
            }else{
                doQUIT();
            }
            updateDB();
        }
    }
    
    public void reset(){
        info.status = UploadInfo.STATUS_PAUSE;
        start = false;
        run = false;
    }
    
    private void doException() {
        doQUIT();
        reset();
    }
    
    public boolean doHostLogin() throws IllegalStateException, UnsupportedEncodingException, IOException, FTPIllegalReplyException, FTPException {
        // Up to three attempts on port 2121; an exception from connect or login leaves the loop at
        // once and reaches run()'s catch.
        for(int i = 0; i < 3; i++){
            if(ftp == null){
                ftp = new FTPClient();
            }
            ftp.connect(host, 2121);
            ftp.login(name, pwd);
            ftp.setCharset("utf-8");
            ftp.setType(FTPClient.TYPE_BINARY);
            //由于系统默认以ASCII方式上传文件,需要在ftp客户端以二进制方式设置
            ftp.sendCustomCommand("TYPE I");    //二进制上传
            //设置buffer大小
            ftp.setSEND_AND_RECEIVE_BUFFER_SIZE(readBuffer);
            hostLogin = ftp.isConnected();
            log("isConnected --> " + hostLogin);
            if(hostLogin){
                break;
            }
        }
        if(hostLogin){
            log("已连接上服务器。。。。。。。");
        }else{
            log("连接服务器失败。。。。。。。");
        }
        return hostLogin;
    }
    
    /**
     * 从根目录逐级进入目标目录，不存在的目录就新建
     */
    public boolean cwdAndMkd(String ftpParentFilePath) throws IllegalStateException, IOException, FTPIllegalReplyException {
        log("切换目录中......to:" + ftpParentFilePath);
        // For example "video/2" is visited as "/video" and then "/video/2", so parent folders
        // exist before their children are needed.
        String[] array = ftpParentFilePath.split("/");
        String str = "";
        doCWD("/");     //相对/目录建文件夹
        for(int i = 0; i < array.length; i++){
            str = str + "/" + array[i];
            // Each level tries CWD up to five times and sends MKD after every failed attempt.
            for(int j = 0; j < 5; j++){
                if(doCWD(str)){
                    break;
                }else{
                    doMKD(str);
                }
            }
        }
        // Success means the final working directory reply contains the requested path.
        return doPWD().indexOf(ftpParentFilePath) != -1;
    }
    
    /** cwd <Sp> <pathname> <CRLF> */
    public boolean doCWD(String directoryName) throws IllegalStateException, IOException, FTPIllegalReplyException {
        FTPReply fr = ftp.sendCustomCommand("CWD " + directoryName);
        log("cwd " + directoryName +  " --- " + fr.toString());
        // Reply code 250 means the directory change was accepted.
        return fr != null && fr.getCode() == 250;
    }
    
    public String doPWD() throws IllegalStateException, IOException, FTPIllegalReplyException {
        FTPReply fr = ftp.sendCustomCommand("PWD");
        log("pwd --- " + fr.toString());
        // Code 257 carries the current path; any other reply gives an empty string, which never
        // contains a non-empty target path.
        return fr != null && fr.getCode() == 257 && fr.getMessages().length > 0 ? fr.getMessages()[0] : "";
    }
    
    public boolean doMKD(String directoryName) throws IllegalStateException, IOException, FTPIllegalReplyException {
        FTPReply fr = ftp.sendCustomCommand("MKD " + directoryName);
        log("mkd " + directoryName +  " --- " + fr.toString());
        // MKD also answers 257 when the folder is created.
        return fr != null && fr.getCode() == 257;
    }
    
    public long doSIZE(String lonfile) throws IllegalStateException, IOException, FTPIllegalReplyException{
        long size = 0;
        FTPReply fr = ftp.sendCustomCommand("SIZE " + lonfile);
        // Code 213 is the size reply; when several message lines are all digits, the last of them
        // wins.
        if(fr != null && fr.getCode() == 213 && fr.getMessages().length > 0){
            String[] message = fr.getMessages();
            for(int i = 0; i < message.length; i++){
                if(TextUtils.isDigitsOnly(message[i])){
                    size = Long.parseLong(message[i]);
                }
            }
        }
        return size;
    }
    
    public void doQUIT(){
        if(ftp != null && hostLogin){
            try {
                // The false argument closes the connection without sending QUIT, and any failure
                // is ignored because the task is stopping anyway.
                ftp.disconnect(false);
            } catch (IllegalStateException | IOException | FTPIllegalReplyException | FTPException e) {
            }
            // Only reached while hostLogin is true, so this always sets it to false.
            hostLogin = !hostLogin;
        }
    }
    
    public void log(String msg){
        QLLog.v(tag, msg);
    }
    
}
