/*
 * Checks whether a newer client build exists and, if so, shows a non-cancelable prompt that either
 * installs an already downloaded APK or starts a download service and opens ClientUpdateActivity.
 * One overload takes a ClientInfo already in hand; the other fetches the latest one through
 * ClientController.last and runs the same steps on the reply. Both store the server version code
 * and name in MapSQLiteHelper before comparing. Both report through the callback: 0 when the
 * activity is finishing or no info is present, 1 when there is no URL or nothing newer, and 2 once
 * the dialog is shown.
 */
package com.ng;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.ng.activity.more.ClientUpdateActivity;
import com.ng.data.Public;
import com.ng.downloader.core.Downloader;
import com.ng.downloader.db.DownloadHelper;
import com.ng.util.Listener;
import com.jalnefen.pms.controller.ClientController;
import com.jalnefen.pms.core.pojo.ClientInfo;
import com.jalnefen.pms.util.EncryptUtils;

import java.io.File;

import org.ql.app.alert.AlertDialog;
import org.ql.utils.QLFileUtil;
import org.ql.utils.db.MapSQLiteHelper;
import org.ql.weibo.R;

public class ClientUpdate {

    /**
     * 客户端程序更新检测
     *
     * @param activity
     * @param info
     * @param callBack
     */
    public static void checkClientUpdate(final Activity activity, final ClientInfo info, final Listener<Void, Integer> callBack) {
        // A finishing activity cannot host a dialog, so the check ends with code 0; the callback
        // is optional and a null one is skipped throughout.
        if (activity.isFinishing() || info == null) {
            if (callBack != null) {
                callBack.onCallBack(null, 0);
            }
            return;
        }
        final String updateName = activity.getResources().getString(R.string.app_name) + "更新下载";
        final String updateUrl = info.getFilePath();
        final int updateVersionCode = info.getVersion();
        final String updateMessage = TextUtils.isEmpty(info.getDescription()) ? "已有更高版本，建议更新。" : info.getDescription();
        final boolean forceUpdate = info.getForceUpdate();

        // The version code and name are stored even when no update is offered; an empty client
        // version name falls back to the numeric code, e.g. 13 is stored as "13".
        MapSQLiteHelper db = new MapSQLiteHelper(activity);
        db.putInt("updateVersionCode", updateVersionCode);
        db.putString("updateVersionName", TextUtils.isEmpty(info.getClientVersion()) ? "" + info.getVersion() : info.getClientVersion());
        db.close();

        // Worked case: installed version 12 and server version 13 go on to the dialog; installed
        // 13 or higher, or an empty URL, ends with code 1.
        if (TextUtils.isEmpty(updateUrl) || Public.getAppVersionCode(activity) >= updateVersionCode) {
            if (callBack != null) {
                callBack.onCallBack(null, 1);
            }
            return;
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle("更新提示");
        // Not cancelable, so the prompt can only be left through one of its two buttons.
        alertDialog.setCancelable(false);
        alertDialog.setMessage(updateMessage);
        alertDialog.setPositiveButton("更新", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without external storage, nothing is installed or downloaded.
                if (!Public.isSdCardExist(activity, true)) {
                    return;
                }
                // A stored task for this URL is reused only if it is marked finished and its file
                // is at least the recorded size. A partial file, say 3 MB of 5 MB, has its record
                // deleted so that a fresh download starts below.
                Downloader downloader = DownloadHelper.getInstance().getFinishedTask(updateUrl);
                File file = null;
                if (downloader != null) {
                    file = new File(downloader.getFileDirectory(), downloader.getFileName());
                    if (!downloader.isFinished() || file.length() < downloader.getSize()) {
                        DownloadHelper.getInstance().delete(downloader);
                    } else {
                        Public.installApk(activity, file.getAbsolutePath());
                        return;
                    }
                }
                // Skipped while a download of the same URL is running, so repeated taps do not
                // send a second service request.
                if (!DownloadHelper.getInstance().isDownloading(updateUrl)) {
                    String extension = QLFileUtil.getUrlDownExtension(updateUrl);
                    if (TextUtils.isEmpty(extension)) {
                        extension = "apk";
                    }
                    // The file name is the MD5 of the URL plus its extension, so the same URL
                    // always maps to the same file; a URL with no extension gets "apk".
                    String fileName = EncryptUtils.getMD5(updateUrl) + "." + extension;
                    String downloadDirectory = new File(Public.getAppSdcardPath(), "/cache/download").getAbsolutePath();
                    Downloader data = new Downloader(updateUrl, null, updateName, downloadDirectory, fileName);
                    data.setType("clientupdate");
                    // The intent is implicit but limited to this package by setPackage; the
                    // component registered for this action receives the Downloader as the "data"
                    // extra.
                    Intent download = new Intent();
                    download.setPackage(activity.getPackageName());
                    download.setAction("smc.ng.downloader.clientupdate");
                    download.putExtra("data", data);
                    activity.startService(download);
                }
                // Opened both after starting a download and when one was already running, keyed by
                // the same URL.
                Intent intent = new Intent(activity, ClientUpdateActivity.class);
                intent.putExtra("name", updateName);
                intent.putExtra("url", updateUrl);
                activity.startActivity(intent);
            }
        });
        // With forceUpdate the negative button exits the whole app, so the older version cannot
        // keep running; otherwise its listener does nothing.
        alertDialog.setNegativeButton(forceUpdate ? "退出" : "取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (forceUpdate) {
                    Public.killAPP(activity);
                }
            }
        });
        alertDialog.show();
        // Code 2 is reported right after show(), before the user chooses a button.
        if (callBack != null) {
            callBack.onCallBack(null, 2);
        }
    }

    /**
     * 客户端程序更新检测
     *
     * @param activity
     * @param callBack
     */
    public static void checkClientUpdate(final Activity activity, final Listener<Void, Integer> callBack) {
        // The latest ClientInfo arrives asynchronously and every check below runs in its callback,
        // so the activity may already be finishing when the reply comes.
        ClientController.last(activity, new Listener<Void, ClientInfo>() {

            @Override
            public void onCallBack(Void status, ClientInfo reply) {
                // A null reply ends with code 0, the same as a finishing activity.
                if (activity.isFinishing() || reply == null) {
                    if (callBack != null) {
                        callBack.onCallBack(null, 0);
                    }
                    return;
                }
                final String updateName = activity.getResources().getString(R.string.app_name) + "更新下载";
                final String updateUrl = reply.getFilePath();
                final int updateVersionCode = reply.getVersion();
                final String updateMessage = TextUtils.isEmpty(reply.getDescription()) ? "已有更高版本，建议更新。" : reply.getDescription();
                final boolean forceUpdate = reply.getForceUpdate();

                // Same persistence and version comparison as the first overload; the stored values
                // reflect the latest reply even if no dialog follows.
                MapSQLiteHelper db = new MapSQLiteHelper(activity);
                db.putInt("updateVersionCode", updateVersionCode);
                db.putString("updateVersionName", TextUtils.isEmpty(reply.getClientVersion()) ? "" + reply.getVersion() : reply.getClientVersion());
                db.close();

                if (TextUtils.isEmpty(updateUrl) || Public.getAppVersionCode(activity) >= updateVersionCode) {
                    if (callBack != null) {
                        callBack.onCallBack(null, 1);
                    }
                    return;
                }
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                alertDialog.setTitle("更新提示");
                alertDialog.setCancelable(false);
                alertDialog.setMessage(updateMessage);
                alertDialog.setPositiveButton("更新", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!Public.isSdCardExist(activity, true)) {
                            return;
                        }
                        // Same reuse rule as above: install a complete finished file, otherwise
                        // delete the stale record and go on to download.
                        Downloader downloader = DownloadHelper.getInstance().getFinishedTask(updateUrl);
                        File file = null;
                        if (downloader != null) {
                            file = new File(downloader.getFileDirectory(), downloader.getFileName());
                            if (!downloader.isFinished() || file.length() < downloader.getSize()) {
                                DownloadHelper.getInstance().delete(downloader);
                            } else {
                                Public.installApk(activity, file.getAbsolutePath());
                                return;
                            }
                        }
                        if (!DownloadHelper.getInstance().isDownloading(updateUrl)) {
                            String extension = QLFileUtil.getUrlDownExtension(updateUrl);
                            if (TextUtils.isEmpty(extension)) {
                                extension = "apk";
                            }
                            String fileName = EncryptUtils.getMD5(updateUrl) + "." + extension;
                            String downloadDirectory = new File(Public.getAppSdcardPath(), "/cache/download").getAbsolutePath();
                            Downloader data = new Downloader(updateUrl, null, updateName, downloadDirectory, fileName);
                            data.setType("clientupdate");
                            Intent download = new Intent();
                            download.setPackage(activity.getPackageName());
                            download.setAction("smc.ng.downloader.clientupdate");
                            download.putExtra("data", data);
                            activity.startService(download);
                        }
                        Intent intent = new Intent(activity, ClientUpdateActivity.class);
                        intent.putExtra("name", updateName);
                        intent.putExtra("url", updateUrl);
                        activity.startActivity(intent);
                    }
                });
                // The label and the exit behaviour both follow the reply's forceUpdate flag.
                alertDialog.setNegativeButton(forceUpdate ? "退出" : "取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (forceUpdate) {
                            Public.killAPP(activity);
                        }
                    }
                });
                alertDialog.show();
                if (callBack != null) {
                    callBack.onCallBack(null, 2);
                }
            }
        });
    }

}
