/*
 * Exposes two methods that page JavaScript in a WebView can call: one copies a gift code to the
 * system clipboard and shows a short toast, the other stores a package id and code pair through
 * the shared PackageCodeInfoDao instance.
 */
package com.pelvovex.android.embedded.gamecenter.web;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.pelvovex.android.embedded.gamecenter.db.PackageCodeInfoDao;
import com.pelvovex.android.embedded.gamecenter.entity.PackageCodeInfo;

public class GiftPackage {
    Context ctx;
    WebView webView;

    public GiftPackage(Activity activity, WebView webView) {
        ctx = activity;
        this.webView = webView;
    }

    /**
     * Page script can call this only after the object is registered with addJavascriptInterface.
     */
    @JavascriptInterface
    public void copyCode(String code) {
        ClipboardManager cmb = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        android.content.ClipData clip = android.content.ClipData.newPlainText("code", code);
        // Replaces any clip already on the clipboard.
        cmb.setPrimaryClip(clip);
        Toast.makeText(ctx, "卡号已经复制，请尽快使用！", Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void saveCode(String packageid, String code) {
        PackageCodeInfo packageCodeInfo = new PackageCodeInfo();
        packageCodeInfo.setPackageid(packageid);
        packageCodeInfo.setCode(code);
        PackageCodeInfoDao.getInstance().insertPackageCodeInfo(packageCodeInfo);
    }
}
