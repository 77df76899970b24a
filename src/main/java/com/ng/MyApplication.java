/*
 * Runs at application startup. It publishes the app Context, clears caches once per version
 * change, fills the global QLConstant client fields, refreshes the push alias for the stored
 * account and configures the game center SDK. isFirst is a separate one-time flag per version for
 * the player gesture guide.
 */
package com.ng;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.pelvovex.android.embedded.gamecenter.GameCenterApplication;
import com.pelvovex.android.embedded.gamecenter.GameCenterSdk;
import com.pelvovex.android.embedded.gamecenter.GameCenterSdkSettings;
import com.ng.data.Public;
import com.ng.data.manager.AccountManager;
import com.jalnefen.pms.core.pojo.UserInfo;

import java.io.File;

import org.QLConstant;
import org.ql.utils.QLDataCleanUtils;
import org.ql.utils.QLSystemParams;
import org.ql.utils.network.QLNetworkTool;

public class MyApplication extends GameCenterApplication {

    @Override
    public void onCreate() {
        try {
            super.onCreate();
        } catch (Exception e){
            Log.getStackTraceString(e);
        }
        // Published early so that code called later in this method can reach the Context
        // statically.
        AndroidFactory.setApplicationContext(getApplicationContext());
        if (Public.clearBuffer) {
            // Clear cached data once after the app version changes
            if (Public.getAppVersionCode(this) != Public.getSp(this).get("app-ver", 0)) {
                File networkCache = new File(Public.getAppSdcardPath(), "/cache/network");
                QLDataCleanUtils.cleanCustomCache(networkCache.getAbsolutePath());
                QLDataCleanUtils.cleanApplicationData(getApplicationContext());
            }
            // Written on every start, so the comparison above stays false until the version code
            // changes; with no stored value the default 0 makes a fresh install clear caches too.
            Public.getSp(this).put("app-ver", Public.getAppVersionCode(this));
        }
        QLConstant.portalId = 56;
        QLConstant.smc_client_model = android.os.Build.MODEL;
        QLConstant.smc_client_version = Public.getAppVersionName(this);
        QLConstant.smc_connect_mode = QLNetworkTool.getNetworkName(this);
        QLConstant.smc_imei = QLSystemParams.getInstance(this).getImei();
        QLConstant.smc_imsi = QLSystemParams.getInstance(this).getImsi();
        QLConstant.smc_rid = Public.getUmengChannel(this);
        // The account and mobile fields stay unset when no user is stored.
        UserInfo userInfo = AccountManager.getInstance().getUserInfo();
        if (userInfo != null) {
            QLConstant.smc_user_account = userInfo.getAccount();
            QLConstant.smc_user_mobile = userInfo.getMobilePhone();
        }
        AccountManager.getInstance().refreshPushAlias();
        GameCenterSdkSettings setting = new GameCenterSdkSettings();
        setting.setAppId("YOUR_APP_ID");
        setting.setChannelId("2002");
        setting.setAppKey("YOUR_APP_KEY");
        setting.setShowDownloadAgreement(true);
        setting.setVideoPlayerActivity("com.ng.activity.player.VideoPlayerActivity");
        GameCenterSdk.getInstance().setSettings(setting);
    }

    /**
     * Returns true only on the first call for each version name: a key such as
     * fill_player_gesture_guide_2.1 defaults to true, then is set to false with a synchronous
     * commit.
     */
    public static boolean isFirst(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String key = "fill_player_gesture_guide_" + Public.getAppVersionName(context);
        boolean b = sp.getBoolean(key, true);
        if (b) {
            sp.edit().putBoolean(key, false).commit();
        }
        return b;
    }

    @Override
    protected void onAfterCreateApplication() {
        super.onAfterCreateApplication();
    }

}
