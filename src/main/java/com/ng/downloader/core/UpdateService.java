/*
 * Downloads the file named by the start intent's "url" extra into a "Yuetv_download" folder on
 * external storage, showing progress in a notification and offering to install it as an APK when
 * done. onStartCommand fills the shared fields (URL, title, target files, notification) and starts
 * a worker thread running updateRunnable. That thread calls downloadUpdateFile, which writes the
 * stream and updates the notification's progress bar, then posts one result message to
 * updateHandler. The handler runs on the thread that constructed the service, rewrites the
 * notification for the result and calls stopService; onDestroy cancels the notification.
 */
package com.ng.downloader.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import smc.ng.ydtv.a.R;

public class UpdateService extends Service {
    /* 下载中 */
    private static final int DOWNLOAD_PRECENT = 3;
    /* 下载已存在 */
    private static final int DOWNLOAD_EXIST = 2;
    /* 下载失败 */
    private static final int DOWNLOAD_FAIL = 1;
    /* 下载结束 */
    private static final int DOWNLOAD_COMPLETE = 0;
    /* 应用程序URL */
    private String url;
    /**
     * Last path segment of the URL, used both as the saved file name and as the notification
     * title.
     */
    private String title;
    private int titleId = 0;
    // notification id
    private int notification_id;
    /*
     * 下载文件存放的目录
	 */
    private File updateDir = null;
    /*
     * 新下载的应用程序存放的位置
	 */
    private File updateFile = null;
    // 状态通知管理
    private NotificationManager updateNotificationManager = null;
    /* 通知Notification的实例 */
    private Notification updateNotification = null;
    /* 通知栏跳转Intent */
    private Intent updateIntent = null;
    private PendingIntent updatePendingIntent = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The intent may be null on a restart, so a missing intent or URL returns 0 and starts no
        // download.
        this.url = intent == null ? null : intent.getStringExtra("url");
        if (null == this.url)
            return 0;
        this.title = url.substring(url.lastIndexOf("/") + 1);
        this.titleId = intent.getIntExtra("titleId", 0);
        // -1 is the fallback id when the caller sends none; every notify and cancel in this
        // service uses this id.
        this.notification_id = intent.getIntExtra("notification_id", -1);

        // If storage is not mounted, updateDir and updateFile stay null, so run() throws on
        // updateDir.exists(), the catch sends DOWNLOAD_FAIL and the handler skips deleting the
        // null file.
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            this.updateDir = new File(Environment.getExternalStorageDirectory(),
                    "Yuetv_download");
            this.updateFile = new File(updateDir.getPath(), title);
        }

        this.updateNotificationManager = (NotificationManager) this
                .getSystemService(NOTIFICATION_SERVICE);
        this.updateNotification = new Notification();

		/* 设置下载过程中点击通知栏的跳转 */
        updateIntent = new Intent(this, unuseActivity.class);
        // While downloading, tapping the notification opens unuseActivity; the completion handler
        // swaps in an install intent instead.
        updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent,
                0);
		/* 设置通知栏显示内容 */
        updateNotification.icon = R.drawable.ic_launcher;
        updateNotification.tickerText = "开始下载";

        updateNotification.contentView = new RemoteViews(getPackageName(),
                R.layout.download_notification);
        // The bar stays indeterminate until the first chunk arrives, when downloadUpdateFile sets
        // a real percentage.
        updateNotification.contentView.setProgressBar(R.id.progressbar, 100,
                0, true);
        updateNotification.contentView.setTextViewText(
                org.ql.weibo.R.id.title, title);
        updateNotification.contentView.setImageViewResource(
                org.ql.weibo.R.id.icon, R.drawable.ic_launcher);
        updateNotification.contentIntent = updatePendingIntent;
        // 开启一个新的线程下载
        new Thread(new updateRunnable()).start();// 这个是下载的重点，是下载的过程
        Toast.makeText(this, "开始下载", Toast.LENGTH_LONG).show();
        // Each call starts a new thread but overwrites the same fields, so a second start changes
        // the URL, file and notification that an earlier running thread reads.
        return super.onStartCommand(intent, flags, startId);

    }

    class updateRunnable implements Runnable {
        /**
         * The message is obtained when the runnable is built, on the starting thread; run() only
         * sets its what field and sends it once.
         */
        Message message = updateHandler.obtainMessage();

        @Override
        public void run() {
            message.what = DOWNLOAD_COMPLETE;
            try {
                if (!updateDir.exists()) {
                    updateDir.mkdirs();
                }
                // createNewFile runs before any bytes arrive, so from here on the name exists and
                // a later start for the same URL takes the DOWNLOAD_EXIST branch even if this
                // download failed partway.
                if (!updateFile.exists()) {
                    // 目标文件不存在，必须在目标目录下生成同名的文件
                    updateFile.createNewFile();
                    // 显示进度条
                    updateNotificationManager.notify(notification_id,
                            updateNotification);
                    // The result is the byte count; with zero bytes read no message is sent, so
                    // the handler never runs and the service is not stopped from here.
                    if (downloadUpdateFile(url, updateFile) > 0) {
                        updateHandler.sendMessage(message);
                    }
                } else {
                    message.what = DOWNLOAD_EXIST;
                    updateHandler.sendMessage(message);
                }

            } catch (Exception ex) {
                // Any exception, including the 404 thrown in downloadUpdateFile, ends as
                // DOWNLOAD_FAIL, whose handler deletes the partial file.
                ex.printStackTrace();
                message.what = DOWNLOAD_FAIL;
                // 下载失败
                updateHandler.sendMessage(message);
            }

        }
    }

    /*
     * 下载文件到指定位置并更新通知栏进度，返回已下载的字节数
     */
    public double downloadUpdateFile(String _url, File _targetFile)
            throws Exception {

        // Threshold in percent for the next notification, raised by 5 each time one is posted.
        int downloadCount = 0;
        int currentSize = 0;
        double totalSize = 0;
        int updateTotalSize = 0;

        HttpURLConnection connection = null;
        InputStream is = null;
        FileOutputStream fos = null;

        try {
            connection = (HttpURLConnection) new URL(_url).openConnection();
            connection.setRequestProperty("User-Agent", "PacificHttpClient");
            if (currentSize > 0) {
                connection.setRequestProperty("RANGE", "bytes=" + currentSize
                        + "-");
            }
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            // Expected size in whole kilobytes, truncated by integer division; percentages below
            // are computed against this value.
            updateTotalSize = connection.getContentLength() / 1024;

            if (connection.getResponseCode() == 404) {
                throw new Exception("fail!");
            }
            is = connection.getInputStream();

            // Opened without append, so the empty file made by run() is overwritten from its
            // start.
            fos = new FileOutputStream(_targetFile, false);

            byte[] buffer = new byte[4 * 1024];
            int readsize = 0;
            while ((readsize = is.read(buffer)) > 0) {
                fos.write(buffer, 0, readsize);
                totalSize += readsize;
                // 为了防止频繁的通知导致应用吃紧，百分比增加5才通知一次
                int percent = (int) ((totalSize / 1024 * 100) / updateTotalSize);
                // The first chunk always notifies. After that a notification goes out only once
                // percent exceeds downloadCount + 5. For example, at 500 KB of 1000 KB the percent
                // is 50; with downloadCount at 5, 50 - 5 > 5 holds, so 50% is shown and
                // downloadCount becomes 10.
                if (downloadCount == 0 || percent - 5 > downloadCount) {
                    downloadCount += 5;
                    updateNotification.contentView.setProgressBar(
                            R.id.progressbar, 100, percent, false);
                    updateNotification.contentView.setTextViewText(
                            R.id.percent, percent + "%");

                    updateNotificationManager.notify(notification_id,
                            updateNotification);
                }

            }

        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
        // Bytes actually read, not kilobytes; the caller only checks that it is above zero.
        return totalSize;

    }

    /**
     * 处理下载结果：完成后点击通知安装，失败、已存在与进度变化的提示
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case DOWNLOAD_COMPLETE:
                    // Auto-cancel makes the notification disappear once the user taps it to
                    // install.
                    updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                    // 点击安装PendingIntent
                    Uri uri = Uri.fromFile(updateFile);
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.setDataAndType(uri,
                            "application/vnd.android.package-archive");

                    // Replaces the in-progress intent, so the notification's tap now opens the
                    // package installer for the downloaded file.
                    updatePendingIntent = PendingIntent.getActivity(
                            UpdateService.this, 0, installIntent, 0);

                    updateNotification.defaults = Notification.DEFAULT_SOUND;// 铃声提醒
                    updateNotification.setLatestEventInfo(UpdateService.this,
                            title, "下载完成,点击安装。", updatePendingIntent);

                    updateNotificationManager.notify(notification_id,
                            updateNotification);
                    Toast.makeText(UpdateService.this, "下载完成",
                            Toast.LENGTH_LONG).show();
                    stopService(updateIntent);
                    break;
                case DOWNLOAD_FAIL:
                    // 下载失败
                    updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                    updateNotification
                            .setLatestEventInfo(UpdateService.this, title,
                                    "下载失败。", updatePendingIntent);
                    updateNotificationManager.notify(notification_id,
                            updateNotification);
                    Toast.makeText(UpdateService.this, "下载失败",
                            Toast.LENGTH_LONG).show();
                    // Removes the empty or partial file so a later start does not treat it as
                    // already downloaded.
                    if (updateFile != null && updateFile.exists())
                        updateFile.delete();
                    stopService(updateIntent);
                    break;
                // 百分比变化
                case DOWNLOAD_PRECENT:
                    updateNotification.contentView.setProgressBar(
                            R.id.progressbar, 100, msg.arg1, false);
                    updateNotification.contentView.setTextViewText(
                            R.id.percent, msg.arg1 + "%");

                    updateNotificationManager.notify(notification_id,
                            updateNotification);
                    break;

                case DOWNLOAD_EXIST:
                    Toast.makeText(UpdateService.this,
                            "文件已下载在SD卡Yuetv_download目录下", Toast.LENGTH_LONG).show();
                    stopService(updateIntent);
                    break;
                default:
                    stopService(updateIntent);
            }
        }
    };

    @Override
    public void onDestroy() {
        // Runs after any of the stopService calls above, which takes down the same notification
        // that the complete and fail branches just posted.
        updateNotificationManager.cancel(notification_id);
        super.onDestroy();
    }

}
