/*
 * Static entry point of an ad SDK: init stores the context, rebuilds SDKConfig and loads or
 * creates a persisted device UUID, and createNativeAd records the current code, content and
 * activity names in shared static fields and starts RAdAgentIDA with them. The maps hold
 * per-content and per-activity objects for later lookups, and onAdClickEvent turns a JSON click
 * message into an asynchronous GET report that carries the UUID. Every member is static, so all
 * callers share one state, and init should run first since the context and UUID come from it.
 */
package com.belratix.adagent;

import android.content.Context;
import android.webkit.WebView;

import com.belratix.adagent.activitys.ContentAdActivity;
import com.belratix.adagent.bean.AdInfo;
import com.belratix.adagent.constant.ConstantAd;
import com.belratix.adagent.fragment.AdFragment;
import com.belratix.adagent.handle.SDKConfig;
import com.belratix.adagent.itf.CPlusBJsAdInterface;
import com.belratix.adagent.tools.AndroidUtils;
import com.belratix.adagent.tools.TLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AdAgent {
    /**
     * Set by createAdSDKFragment on each createNativeAd call and overwritten by the next one, so
     * it holds only the latest code id.
     */
    public static String CODE_ID = null;
    public static final int REQUEST_PHONE_STATE = 0;
    /**
     * Application context supplied to init; while it is null, createAdSDKFragment skips rebuilding
     * sdkConfig.
     */
    public static Context context = null;
    private static boolean isDebugMode = true;
    private static boolean isInited = false;
    public static String mActivityName = null;
    public static String mContentName = null;
    private static String uuid;
    /**
     * Keyed by content name, as read by getAdNativeFragment; adInfoMap and contentNameMap below
     * are keyed by activity name, as their getters read them.
     */
    public static Map<String, AdFragment> fragmentMap = new HashMap<>();
    /**
     * Content name to ContentAdActivity; loadH5Ad reads it, so an entry must exist before an H5 ad
     * is loaded for that name.
     */
    private static Map<String, ContentAdActivity> contentMap = new HashMap<>();
    public static Map<String, AdInfo> adInfoMap = new HashMap<>();
    public static Map<String, String> contentNameMap = new HashMap<>();
    /**
     * Holds only the most recently created ContentAdActivity; lookups by name go through
     * contentMap instead.
     */
    private static ContentAdActivity contentAdViewActivity = null;
    public static SDKConfig sdkConfig = null;
    public static String qequesttype = "json";
    public static String platformtype = "Mobile";
    public static String height = "600";
    public static String width = "800";
    public static String IS_OPEN = "N";
    public static String IS_CLOSE = "H";
    public static String IS_DEFAULT = "Y";
    public static Boolean IS_CLICKABLE = true;

    public static String getUuid() {
        return uuid;
    }

    public static void init(Context c) {
        try {
            // Only the first call does any work; later calls log and return, even when given a
            // different context.
            if (isInited) {
                TLog.log("AdAgent has already initialized.");
                return;
            }
            TLog.log("AdAgent initializing......");
            context = c;
            // The flag is set before the SDKConfig and UUID steps, so a later call returns at the
            // check above whatever those steps did.
            isInited = true;
            if (context != null) {
                sdkConfig = SDKConfig.getInstanceForceReNew(context);
            }
            try {
                String sysLocalUuid = AndroidUtils.readUUID(c);
                // A stored value is reused unless it is null, the text "null" in any letter case,
                // or under 10 characters; for example a stored "abc1" (4 characters) is replaced
                // by a newly generated UUID, which is saved for the next launch.
                if (sysLocalUuid == null || sysLocalUuid.equalsIgnoreCase("null") || sysLocalUuid.length() < 10) {
                    uuid = AndroidUtils.generateUUID(c);
                    AndroidUtils.saveUUID(c, uuid);
                } else {
                    uuid = sysLocalUuid;
                }
            } catch (Throwable t) {
                t.printStackTrace();
                TLog.log("error when proc uuid." + t.toString());
                // On this path uuid keeps its previous value, null on a first run, which
                // StringBuilder writes as "null" in click reports.
                return;
            }
            System.out.println("MAgent isInited=" + isInited);
        } catch (Throwable t) {
            TLog.log("init error.", t);
        }
    }

    public static void loadH5Ad(Context ctx, WebView webView, String contentName) {
        TLog.log("loadH5Ad.........................");
        // If no ContentAdActivity is registered under contentName, the map returns null and that
        // null is passed to the constructor; the created object is not kept here.
        new CPlusBJsAdInterface(ctx, webView, contentMap.get(contentName));
    }

    /**
     * The static fields are assigned before the try, so they hold the new values even if the SDK
     * start below throws.
     */
    private static void createAdSDKFragment(String codeId, String contentName, Boolean isClickable, String activityName) {
        mContentName = contentName;
        mActivityName = activityName;
        CODE_ID = codeId;
        IS_CLICKABLE = isClickable;
        try {
            if (context != null) {
                // Rebuilds sdkConfig on every call, replacing the one created in init, when a context
                // is set.
                sdkConfig = SDKConfig.getInstanceForceReNew(context);
            }
            // Any Exception from getInstance or the static init is printed and swallowed, so the
            // caller is not told that the start failed.
            RAdAgentIDA.getInstance();
            RAdAgentIDA.init(codeId, sdkConfig, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static AdFragment getAdNativeFragment(String contentName) {
        return fragmentMap.get(contentName);
    }

    public static AdInfo getAdInfo(String activityName) {
        return adInfoMap.get(activityName);
    }

    public static String getContentName(String activityName) {
        return contentNameMap.get(activityName);
    }

    public static void createContentAdViewActivity(String contentName) {
        // Replaces any entry already stored under the same content name.
        contentAdViewActivity = new ContentAdActivity(contentName);
        contentMap.put(contentName, contentAdViewActivity);
    }

    public static ContentAdActivity getContentAdViewActivity(String key) {
        return contentMap.get(key);
    }

    public static void setContentAdViewActivity(ContentAdActivity contentAdViewActivityParam, String key) {
        contentMap.put(key, contentAdViewActivityParam);
    }

    public static Map<String, ContentAdActivity> getContentMap() {
        return contentMap;
    }

    public static void createNativeAd(String codeId, String contentName, Boolean isClickable, String activityName) {
        createAdSDKFragment(codeId, contentName, isClickable, activityName);
    }

    public static boolean isDebugMode() {
        return isDebugMode;
    }

    public static void setDebugMode(boolean mode) {
        isDebugMode = mode;
    }

    public static void onAdClickEvent(Context ctx, String message) {
        if (message == null) {
            TLog.log("ERROR onAdClickEvent req=null!");
            return;
        }
        try {
            // A missing key makes getString throw JSONException, caught below, so no report is
            // sent unless all ten fields are present.
            JSONObject dataJsonObject = new JSONObject(message);
            String ad_id = dataJsonObject.getString("ad_id");
            String order_id = dataJsonObject.getString("order_id");
            String code_id = dataJsonObject.getString("code_id");
            String material_id = dataJsonObject.getString("material_id");
            String ad_type = dataJsonObject.getString("ad_type");
            String is_default = dataJsonObject.getString("is_default");
            String group_id = dataJsonObject.getString("group_id");
            String plan_id = dataJsonObject.getString("plan_id");
            String originality_id = dataJsonObject.getString("originality_id");
            String media_id = dataJsonObject.getString("media_id");
            StringBuilder sb = new StringBuilder();
            // Builds a GET query from the parsed values appended as they are, plus the fixed
            // platform type and the current time in milliseconds.
            sb.append(ConstantAd.send_pro_url).append("?uuid=").append(uuid);
            sb.append("&ad_id=").append(ad_id).append("&order_id=").append(order_id).append("&code_id=").append(code_id);
            sb.append("&material_id=").append(material_id).append("&ad_type=").append(ad_type).append("&is_default=").append(is_default);
            sb.append("&group_id=").append(group_id).append("&plan_id=").append(plan_id).append("&originality_id=").append(originality_id);
            sb.append("&media_id=").append(media_id).append("&platform_type=mobile").append("&timestamp=").append(System.currentTimeMillis());
            String url = sb.toString();
            OkHttpClient okHttpClient = new OkHttpClient();
            final Request request = new Request.Builder().url(url).build();
            TLog.log("ttt getAdJsonData request=" + request);
            // enqueue sends the request on OkHttp's own threads and returns at once; both
            // callbacks only log, so the caller never learns the outcome.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    TLog.log("ttt onAdClickEvent onFailure=" + String.valueOf(request));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    TLog.log("ttt onAdClickEvent onResponse=" + response);
                    // Closing the body hands the connection back to the pool.
                    response.close();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
