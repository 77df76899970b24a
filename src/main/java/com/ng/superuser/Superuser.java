/*
 * Decides whether the user may open paid content and keeps the phone number used as the paying
 * account. The number is stored per SIM in a "pay_account" key-value store keyed by IMSI. If no
 * number is stored, initPayAccount first tries a remote lookup over mobile data. The entry points
 * then call themselves again with wapGetPhone false, which falls back to the PhoneVerify screen.
 * Subscription is checked through ProductController, and when it fails PayActivity opens an order
 * page. PhoneVerify and PayActivity report back through broadcasts, each caught by a receiver
 * registered on the caller's context.
 */
package com.ng.superuser;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.ng.util.AppDialog;
import com.ng.util.Listener;
import com.jalnefen.pms.controller.ProductController;

import java.net.URI;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONObject;
import org.ql.utils.QLJsonUtil;
import org.ql.utils.QLStringUtils;
import org.ql.utils.QLSystemParams;
import org.ql.utils.db.MapSQLiteHelper;
import org.ql.utils.debug.QLLog;
import org.ql.utils.network.QLHttpReply;
import org.ql.utils.network.QLHttpResult;
import org.ql.utils.network.QLNetworkTool;

import smc.ng.network.SMCHttpGet;

/**
 * 封装用户等级判断接口Superuser
 */
public class Superuser {

    /**
     * Opens the store, reads the phone saved under the current IMSI and closes it, so each call
     * reads fresh values. The phone is whatever the store returns for a missing key when nothing
     * was saved.
     */
    public static PayAccount getLocalPayAccount(Context ctx) {
        String imei = QLSystemParams.getInstance(ctx).getImei();
        String imsi = QLSystemParams.getInstance(ctx).getImsi();
        MapSQLiteHelper db = new MapSQLiteHelper(ctx, "pay_account");
        PayAccount pa = new PayAccount();
        pa.setImei(imei);
        pa.setImsi(imsi);
        pa.setPhone(db.getString(imsi));
        db.close();
        return pa;
    }

    /**
     * The IMEI is written under the fixed key "imei" on every call. The phone is written under the
     * IMSI only when it is non-empty, so a failed lookup never erases a number already saved.
     */
    public static void updateLocalPayAccount(Context ctx, String phone) {
        String imei = QLSystemParams.getInstance(ctx).getImei();
        String imsi = QLSystemParams.getInstance(ctx).getImsi();
        MapSQLiteHelper db = new MapSQLiteHelper(ctx, "pay_account");
        db.putString("imei", imei);
        if (!TextUtils.isEmpty(phone))
            db.putString(imsi, phone);
        db.close();
    }

    /**
     * The toast depends only on whether the store reports that an entry for the current IMSI was
     * removed.
     */
    public static void logOffPayAccount(Context context) {
        MapSQLiteHelper bd = new MapSQLiteHelper(context, "pay_account");
        if (bd.remove(QLSystemParams.getInstance(context).getImsi())) {
            Toast.makeText(context, "注销付费账号成功！", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "未登记付费账号！", Toast.LENGTH_LONG).show();
        }
        bd.close();
    }

    /**
     * Runs off the main thread because updatePhoneNumber makes a blocking HTTP request. The result
     * is true with no network call when a number is already stored; otherwise it is whether the
     * fetched number is a valid phone number. The callback runs on the UI thread from
     * onPostExecute.
     */
    public static void initPayAccount(final Context ctx, final Listener<Boolean, Void> callBack) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean bool = true;
                PayAccount pa = getLocalPayAccount(ctx);
                if (TextUtils.isEmpty(pa.getPhone())) {
                    String phone = updatePhoneNumber(ctx);
                    bool = QLStringUtils.isPhoneNumberValid(phone);
                }
                return bool;
            }

            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // 调用者回调
                if (callBack != null && !callBack.isCancel())
                    callBack.onCallBack(result, null);
            }
        }.execute();
    }

    /**
     * 从服务器获取手机号码并保存到本地
     */
    public static String updatePhoneNumber(final Context ctx) {
        // An empty result is still passed on; updateLocalPayAccount then refreshes only the IMEI
        // key.
        String phone = getPhoneNumber(ctx);
        updateLocalPayAccount(ctx, phone);
        return phone;
    }

    /**
     * 尝试获取手机号码（仅在非WiFi网络下请求）
     */
    private static String getPhoneNumber(final Context ctx) {
        QLLog.e("Superuser", "获取手机号码(远程获取、未必能获取)");
        String phone = "";
        // Over WiFi no request is made, and the empty string is returned.
        if (!QLNetworkTool.isWifiConnected(ctx)) {
            String url = com.ng.data.Public.getMetaData(ctx, "operator_phone_url") + "/UNI_NET2/Get_PhoneNumber_JSON.jsp";
            String imei = QLSystemParams.getInstance(ctx).getImei();
            String imsi = QLSystemParams.getInstance(ctx).getImsi();
            // IMEI and IMSI are appended as raw query values without URL encoding.
            StringBuilder entity = new StringBuilder(url + "?");
            entity.append("imei=" + imei);
            entity.append("&imsi=" + imsi);
            try {
                DefaultHttpClient mHttpClinet = new DefaultHttpClient();
                HttpParams httpParams = mHttpClinet.getParams();
                // Connect and read each time out after 8000 ms; a timeout lands in the catch below
                // and leaves phone empty.
                HttpConnectionParams.setConnectionTimeout(httpParams, 8000);
                HttpConnectionParams.setSoTimeout(httpParams, 8000);
                HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
                // 设置是否自动重定向--自动重定向开启
                HttpClientParams.setRedirecting(httpParams, true);
                // 旧版本系统下使用网络代理
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && QLNetworkTool.isProxy(ctx)) {
                    String proxyHost = QLNetworkTool.getProxyHost(ctx);
                    HttpHost httpHost = new HttpHost(proxyHost, QLNetworkTool.getProxyPort(ctx));
                    ConnRouteParams.setDefaultProxy(httpParams, httpHost);
                }
                HttpGet get = new HttpGet();
                QLLog.v("Superuser", "url=" + entity.toString());
                get.setURI(URI.create(entity.toString()));
                HttpResponse httpResponse = mHttpClinet.execute(get);
                int code = httpResponse.getStatusLine().getStatusCode();
                // Accepts status codes 200 to 299. For example, 200 gives aux 0 and is read, while
                // 404 gives 204 and is skipped. Redirects are followed before this status is seen.
                int aux = code - 200;
                QLLog.e("Superuser", "aux=" + aux);
                if (aux >= 0 && aux < 100) {
                    String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                    QLLog.v("Superuser", "result=" + result);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject json = QLJsonUtil.doJSONObject(result);
                        if (json != null) {
                            // The "user_id" field is kept only if it passes the phone number
                            // check; anything else leaves phone empty.
                            String value = QLJsonUtil.doString(json.get("user_id"));
                            if (QLStringUtils.isPhoneNumberValid(value))
                                phone = value;
                        }
                    }
                }
            } catch (Exception e) {
            }
            // Any exception during the request or parsing is swallowed, so callers receive an
            // empty string instead of an error.
            QLLog.e("Superuser", "phone=" + phone);
        }
        return phone;
    }

    /**
     * Reports true with the request IP when "if-unicom-ip" is "y". A missing field defaults to
     * "n", which gives false. A reply that does not parse as JSON reports true with an empty IP.
     */
    public static void ipValid(Context context, final Listener<Boolean, String> callBack) {
        // 判断当前连接是否为联通IP段
        SMCHttpGet http = new SMCHttpGet(context);
        http.setName("联通ip段检测");
        http.setUrl(com.ng.data.Public.getMetaData(context, "operator_ip_url") + "/Json_Interface/ipCheckForUnicom_JSON.jsp");
        http.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply reply) {
                if (callBack != null && !callBack.isCancel()) {
                    String result = reply.getReplyMsgAsString();
                    JSONObject json = QLJsonUtil.doJSONObject(result);
                    if (json != null) {
                        String ip = QLJsonUtil.doString(json.get("request-ip"), "");
                        String param = QLJsonUtil.doString(json.get("if-unicom-ip"), "n");
                        callBack.onCallBack("y".equals(param), ip);
                    } else {
                        callBack.onCallBack(true, "");
                    }
                }
            }
        });
    }

    /**
     * Starts with wapGetPhone true, so the remote lookup is tried before the verification screen.
     */
    public static void serviceorder(Activity ctx) {
        serviceorder(ctx, true);
    }

    /**
     * 包月判断
     * 
     * @param wapGetPhone
     *            true：优先通过WAP自动获取手机号码，失败后，再通过手机号码验证页面获取
     */
    private static void serviceorder(final Activity ctx, boolean wapGetPhone) {
        // The dialog covers the remote lookup and is dismissed on every branch below.
        final AppDialog dialog = new AppDialog(ctx, true);
        dialog.show();
        PayAccount pa = getLocalPayAccount(ctx);
        // With a valid stored number, the method goes straight to the order-status page.
        if (QLStringUtils.isPhoneNumberValid(pa.getPhone())) {
            dialog.dismiss();
            checkServiceorder(ctx);
            return;
        }
        if (wapGetPhone) {
            initPayAccount(ctx, new Listener<Boolean, Void>() {
                @Override
                public void onCallBack(Boolean status, Void reply) {
                    dialog.dismiss();
                    // Re-enters with false. The second pass either finds the number the lookup
                    // just saved or opens the verification screen, and that branch never recurses
                    // again.
                    serviceorder(ctx, false);
                }
            });
        } else {
            dialog.dismiss();
            phoneVerify(ctx, new Listener<Boolean, String>() {
                @Override
                public void onCallBack(Boolean status, String reply) {
                    // Nothing is opened when verification returns no valid number.
                    // checkServiceorder reads the number from the local store, not from this
                    // reply.
                    if (!TextUtils.isEmpty(reply) && QLStringUtils.isPhoneNumberValid(reply)) {
                        checkServiceorder(ctx);
                    }
                }
            });
        }
    }

    /**
     * 打开URL，查看用户付费状态
     */
    private static void checkServiceorder(final Activity ctx) {
        // Validated again here because this is reached from more than one path.
        PayAccount pa = getLocalPayAccount(ctx);
        if (TextUtils.isEmpty(pa.getPhone()) || !QLStringUtils.isPhoneNumberValid(pa.getPhone()))
            return;
        Intent intent = new Intent(ctx, PayActivity.class);
        StringBuilder builder = new StringBuilder();
        builder.append(com.ng.data.Public.getMetaData(ctx, "pay_url") + "/yuetv/yuetv_order_status_client.jsp?");
        builder.append("uid=" + pa.getPhone());
        // 旧版本系统下附加获取方式参数：代理网络为1，否则为2
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            builder.append("&get_type=");
            // Only below API 14: get_type is 1 when on mobile data behind a proxy, otherwise 2.
            builder.append(!QLNetworkTool.isWifiConnected(ctx) && QLNetworkTool.isProxy(ctx) ? 1 : 2);
        }
        String url = builder.toString();
        // PayActivity receives the page through the "url" extra.
        intent.putExtra("url", url);
        ctx.startActivity(intent);
    }

    public static void isSuper(Activity ctx, int contentId, int contentType, final Listener<Boolean, Void> callBack) {
        isSuper(ctx, contentId, contentType, true, callBack);
    }

    /**
     * @param wapGetPhone
     *            true：优先通过WAP自动获取手机号码，失败后，再通过手机号码验证页面获取
     */
    public static void isSuper(final Activity ctx, final int contentId, final int contentType, boolean wapGetPhone,
            final Listener<Boolean, Void> callBack) {
        // Content type 7 is granted at once, with no dialog, lookup or subscription check.
        switch (contentType) {
        case 7:
            // notify listener
            if (callBack != null && !callBack.isCancel())
                callBack.onCallBack(true, null);
            break;
        default:
            // The dialog stays up through the lookup or the product check and is dismissed in each
            // callback.
            final AppDialog dialog = new AppDialog(ctx, false);
            dialog.show();
            PayAccount pa = getLocalPayAccount(ctx);
            if (!QLStringUtils.isPhoneNumberValid(pa.getPhone())) {
                if (wapGetPhone) {
                    initPayAccount(ctx, new Listener<Boolean, Void>() {
                        @Override
                        public void onCallBack(Boolean status, Void reply) {
                            dialog.dismiss();
                            // Re-enters with false, so a lookup that fails leads to the
                            // verification screen rather than another lookup.
                            isSuper(ctx, contentId, contentType, false, callBack);
                        }
                    });
                } else {
                    dialog.dismiss();
                    phoneVerify(ctx, new Listener<Boolean, String>() {
                        @Override
                        public void onCallBack(Boolean status, String reply) {
                            if (!TextUtils.isEmpty(reply) && QLStringUtils.isPhoneNumberValid(reply)) {
                                // 获取到手机号码后，进行用户判断
                                isSuper(ctx, contentId, contentType, callBack);
                            } else {
                                // notify listener
                                if (callBack != null && !callBack.isCancel())
                                    callBack.onCallBack(false, null);
                            }
                        }
                    });
                }
            } else {
                // 包月-1001，按次-1002（视频4）
                final String productCode = contentType == 4 ? "1002" : "1001";
                // Content type 4 is checked as per-item product "1002" and every other type as
                // monthly "1001". If the check fails, productPay opens ordering for the same code,
                // and its result becomes the caller's answer.
                ProductController.check(ctx, contentId, contentType, pa.getPhone(), productCode,
                        new Listener<Boolean, Void>() {
                            @Override
                            public void onCallBack(Boolean status, Void reply) {
                                dialog.dismiss();
                                if (status) {
                                    // notify listener
                                    if (callBack != null && !callBack.isCancel())
                                        callBack.onCallBack(true, null);
                                } else {
                                    productPay(ctx, productCode, callBack);
                                }
                            }
                        });
            }
            break;
        }
    }

    /**
     * 手机号码验证，启动验证页面获取用户手机号码，验证结果放入Callback
     */
    public static void phoneVerify(final Context ctx, final Listener<Boolean, String> callBack) {
        // Without an IMSI no account can be keyed, so the caller gets false after a toast.
        String imsi = QLSystemParams.getInstance(ctx).getImsi();
        if (TextUtils.isEmpty(imsi)) {
            Toast.makeText(ctx, "请插上手机SIM卡再操作", Toast.LENGTH_LONG).show();
            if (callBack != null && !callBack.isCancel())
                callBack.onCallBack(false, null);
        } else {
            // The receiver unregisters itself on its first broadcast, so each call delivers at
            // most one result.
            final BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    // 收到结果后注销接收器
                    ctx.unregisterReceiver(this);
                    String action = intent.getAction();
                    if ("action.phone.verify".equals(action) && callBack != null) {
                        String phone = intent.getStringExtra("result");
                        // Reports true for any non-empty "result"; whether it is a valid phone
                        // number is left to the callers.
                        callBack.onCallBack(!TextUtils.isEmpty(phone) ? true : false, phone);
                    } else {
                        if (callBack != null && !callBack.isCancel())
                            callBack.onCallBack(false, null);
                    }
                }
            };
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction("action.phone.verify");
            // Registered before the activity starts, so a result broadcast sent right away is
            // still caught.
            ctx.registerReceiver(receiver, mIntentFilter);
            Intent intent = new Intent(ctx, PhoneVerify.class);
            ctx.startActivity(intent);
        }
    }

    /**
     * 产品订购
     * 
     * @param productCode
     *            1001：包月订购，1002：单集订购（视频4）
     */
    public static void productPay(final Context ctx, final String productCode, final Listener<Boolean, Void> callBack) {
        // Uses the same one-shot receiver pattern as phoneVerify, listening for "action.pay".
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // 收到结果后注销接收器
                ctx.unregisterReceiver(this);
                String action = intent.getAction();
                if ("action.pay".equals(action) && callBack != null) {
                    // A broadcast without the "result" extra counts as not paid.
                    boolean bool = intent.getBooleanExtra("result", false);
                    callBack.onCallBack(bool, null);
                } else {
                    if (callBack != null && !callBack.isCancel())
                        callBack.onCallBack(false, null);
                }
            }
        };
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("action.pay");
        ctx.registerReceiver(receiver, mIntentFilter);
        Intent intent = new Intent(ctx, PayActivity.class);
        // The product code chooses which order page the server shows.
        String url = com.ng.data.Public.getMetaData(ctx, "pay_url") + "/yuetv/yuetv_order_client.jsp?PRODUCT_CODE=" + productCode;
        intent.putExtra("url", url);
        ctx.startActivity(intent);
    }
}
