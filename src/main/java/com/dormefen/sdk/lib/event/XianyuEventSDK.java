/*
 * Puts AppsFlyer, used for attribution and in-app events, and the Tea/AppLog libraries, used for
 * register, purchase and custom events, behind one entry point. initEventSDK must run first. It
 * creates the LocalDataSource that submitCustomData reads the device ID from, starts AppsFlyer
 * tracking and starts the crash log upload in SdkLogAPI. Every event sent through submitData or
 * submitCustomData is also turned into JSON with Gson and posted as an "aflog" event through
 * DataSource, and the outcome of that post is ignored. Conversion callbacks reach the caller's
 * XianyuConversionListener unchanged.
 */
package com.dormefen.sdk.lib.event;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.lib.EventUtils;
import com.dormefen.sdk.lib.event.parameter.XianyuEventParameter;
import com.dormefen.sdk.lib.net.IResponseListener;
import com.dormefen.sdk.lib.repository.DataSource;
import com.dormefen.sdk.lib.repository.local.LocalDataSource;
import com.dormefen.sdk.lib.repository.response.PostLogResponse;

import java.util.Map;

import org.json.JSONObject;

public class XianyuEventSDK {
    /**
     * getIntance creates this lazily with no locking, so the first access should come from a
     * single thread.
     */
    private static XianyuEventSDK sInstance = null;
    /**
     * 本地数据存储
     */
    private LocalDataSource localDataSource;

    private XianyuEventSDK() {
    }

    public static XianyuEventSDK getIntance() {
        if (sInstance == null) {
            sInstance = new XianyuEventSDK();
        }
        return sInstance;
    }

    /**
     * 设置维斯平台注册事件
     *
     * @param method     登录方式,邮箱 :”Email”,微信:”WeChat”(不能空)
     * @param is_success 状态(0:失败，1:成功)(不能空)
     */
    public void setTeaRegister(String method, boolean is_success) {
        EventUtils.setRegister(method, is_success);
    }

    /**
     * 设置维斯平台付费事件
     *
     * @param content_type     付费内容类型(不能空)
     * @param content_name     付费内容名称(可以空)
     * @param content_num      购买个数(可以空)
     * @param payment_channel  支付渠道(不能空)
     * @param currency         币种(不能空)
     * @param is_success       状态(0:失败，1:成功)(不能空)
     * @param currency_amount  数额(可以空)
     * @param content_id       付费内容ID(可以空)
     */
    public void setTeaPurchase(String content_type, String content_name, String content_id, int content_num, String payment_channel, String currency, boolean is_success, int currency_amount) {
        // content_id is passed third, between content_name and content_num, which is a different
        // order from the javadoc list above.
        EventUtils.setPurchase(content_type, content_name, content_id, content_num, payment_channel, currency, is_success, currency_amount);
    }

    /**
     * 设置维斯平台自定义事件
     * @param name 自定义事件名称(不能空)
     * @param jsonObject    自定义事件数据
     */
    public static void setTeaCustomEvent(String name, JSONObject jsonObject) {
        // This method is static, unlike the register and purchase methods, so it can be called
        // without getIntance. The name and JSON are passed to onEventV3 unchanged.
        AppLogNewUtils.onEventV3(name, jsonObject);
    }

    /**
     * 设置维斯平台userId
     * @param userId 用户id
     */
    public static void setTeaUserUniqueID(String userId) {
        TeaAgent.setUserUniqueID(userId);
    }


    /**
     * Each of the four AppsFlyer callbacks forwards its argument unchanged to listener. listener
     * is only captured here, so a null listener fails only when AppsFlyer calls back.
     */
    public void initEventSDK(Application application, String dev_key, XianyuConversionListener listener) {
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {
                listener.onInstallConversionDataLoaded(map);
            }

            @Override
            public void onInstallConversionFailure(String s) {
                listener.onInstallConversionFailure(s);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                listener.onAppOpenAttribution(map);
            }

            @Override
            public void onAttributionFailure(String s) {
                listener.onAttributionFailure(s);
            }
        };
        // This must be set before any submitCustomData call, which reads deviceID from it, and
        // only the two initEventSDK forms set it.
        localDataSource = new LocalDataSource(application.getApplicationContext());
        // init registers the dev key and the relay listener before startTracking, so the listener
        // is in place when tracking begins.
        AppsFlyerLib.getInstance().init(dev_key, conversionListener, application.getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(application, dev_key);
        // Debug logging is switched on in both initEventSDK forms, with no condition.
        AppsFlyerLib.getInstance().setDebugLog(true);
        // Starts the crash log scan, which reads the stored files on the calling thread before
        // this method returns.
        checkPart(application);
    }

    /**
     * Same as the three-argument form, except that senderId is passed to enableUninstallTracking.
     */
    public void initEventSDK(Application application, String dev_key,String senderId, XianyuConversionListener listener) {
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {
                listener.onInstallConversionDataLoaded(map);
            }

            @Override
            public void onInstallConversionFailure(String s) {
                listener.onInstallConversionFailure(s);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                listener.onAppOpenAttribution(map);
            }

            @Override
            public void onAttributionFailure(String s) {
                listener.onAttributionFailure(s);
            }
        };
        localDataSource = new LocalDataSource(application.getApplicationContext());
        AppsFlyerLib.getInstance().init(dev_key, conversionListener, application.getApplicationContext());
        // Uninstall tracking is enabled after init and before startTracking. This is the only step
        // this form adds.
        AppsFlyerLib.getInstance().enableUninstallTracking(senderId);
        AppsFlyerLib.getInstance().startTracking(application, dev_key);
        AppsFlyerLib.getInstance().setDebugLog(true);
        checkPart(application);
    }

    private void checkPart(Context context){
        SdkLogAPI.getInstance().checkPart(context);
    }

    /**
     * Passes the activity to sendDeepLinkData, then registers a relay that forwards the four
     * conversion callbacks unchanged to listener.
     */
    public void deepLink(Activity activity, XianyuConversionListener listener) {
        AppsFlyerLib.getInstance().sendDeepLinkData(activity);
        AppsFlyerLib.getInstance().registerConversionListener(activity, new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {
                listener.onInstallConversionDataLoaded(map);
            }

            @Override
            public void onInstallConversionFailure(String s) {
                listener.onInstallConversionFailure(s);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                listener.onAppOpenAttribution(map);
            }

            @Override
            public void onAttributionFailure(String s) {
                listener.onAttributionFailure(s);
            }
        });
    }

    /**
     * The caller's map is changed in place: a deviceID entry from local storage is added or
     * overwritten. The map must therefore be mutable, and initEventSDK must already have set
     * localDataSource.
     */
    public void submitCustomData(Context context, String eventName, Map<String, Object> eventValues) {
        eventValues.put("deviceID", localDataSource.get("deviceID"));
        // The same map, now holding deviceID, goes to AppsFlyer and, as Gson JSON, to the aflog
        // upload, with eventName as the log name.
        AppsFlyerLib.getInstance().trackEvent(context, eventName, eventValues);
        String content = new Gson().toJson(eventValues);
        trackSdkLogEvent(context, "aflog", eventName, content);
    }

    /**
     * Both callbacks are empty, so a failed upload is neither retried nor reported to the caller.
     */
    private void trackSdkLogEvent(Context context, String ename, String logName, String logContent) {
        DataSource.getInstance().trackSdkLogEvent(context, ename, logName, logContent, new IResponseListener<PostLogResponse>() {
            @Override
            public void onSucceed(PostLogResponse data) {

            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * Maps each EventName to a fixed AppsFlyer event string, tracks it, then logs the same values
     * as an aflog event named by that string. For example, PURCHASE with {revenue=5} tracks
     * af_purchase and uploads {"revenue":5} under the log name af_purchase. Unlike
     * submitCustomData, this method adds no deviceID.
     */
    public void submitData(Context context, XianyuEventParameter.EventName eventName, Map<String, Object> eventValues) {
        // If eventName matches no case, this stays null: nothing is tracked, but the aflog upload
        // still runs with a null log name. A null eventName throws NullPointerException at the
        // switch.
        String realEvent = null;
        switch (eventName) {
            case LEVEL:
                realEvent = "af_level_achieved";
                AppsFlyerLib.getInstance().trackEvent(context, realEvent, eventValues);
                break;
            case PAYMENT_INFO:
                realEvent = "af_add_payment_info";
                AppsFlyerLib.getInstance().trackEvent(context, realEvent, eventValues);
                break;
            case CART:
                realEvent = "af_add_to_cart";
                AppsFlyerLib.getInstance().trackEvent(context, realEvent, eventValues);
                break;
            case WISHLIST:
                realEvent = "af_add_to_wishlist";
                AppsFlyerLib.getInstance().trackEvent(context, realEvent, eventValues);
                break;
            case COMPLETE_REGISTRATION:
                realEvent = "af_complete_registration";
                AppsFlyerLib.getInstance().trackEvent(context, realEvent, eventValues);
                break;
            case TUTORIAL_COMPELE:
                realEvent = "af_tutorial_completion";
                AppsFlyerLib.getInstance().trackEvent(context, realEvent, eventValues);
                break;
            case CHECKOUT:
                realEvent = "af_initiated_checkout";
                AppsFlyerLib.getInstance().trackEvent(context, realEvent, eventValues);
                break;
            case PURCHASE:
                realEvent = "af_purchase";
                AppsFlyerLib.getInstance().trackEvent(context, realEvent, eventValues);
                break;
            case RATE:
                realEvent = "af_rate";
                AppsFlyerLib.getInstance().trackEvent(context, realEvent, eventValues);
                break;
            case SEARCH:
                realEvent = "af_search";
                AppsFlyerLib.getInstance().trackEvent(context, realEvent, eventValues);
                break;
            case SPENT_CREDITS:
                realEvent = "af_spent_credits";
                AppsFlyerLib.getInstance().trackEvent(context, realEvent, eventValues);
                break;
            case ACHIEVEMENT_UNLOCKED:
                realEvent = "af_achievement_unlocked";
                AppsFlyerLib.getInstance().trackEvent(context, realEvent, eventValues);
                break;
            case CONTENT_VIEW:
                realEvent = "af_content_view";
                AppsFlyerLib.getInstance().trackEvent(context, realEvent, eventValues);
                break;
            case TRAVEL_BOOKING:
                realEvent = "af_travel_booking";
                AppsFlyerLib.getInstance().trackEvent(context, realEvent, eventValues);
                break;
            case SHARE:
                realEvent = "af_share";
                AppsFlyerLib.getInstance().trackEvent(context, realEvent, eventValues);
                break;
            case INVITE:
                realEvent = "af_invite";
                AppsFlyerLib.getInstance().trackEvent(context, realEvent, eventValues);
                break;
            case LOGIN:
                realEvent = "af_login";
                AppsFlyerLib.getInstance().trackEvent(context, realEvent, eventValues);
                break;
            case REENGAGE:
                realEvent = "af_re_engage";
                AppsFlyerLib.getInstance().trackEvent(context, realEvent, eventValues);
                break;
            case NOTIFICATION:
                realEvent = "af_opened_from_push_notification";
                AppsFlyerLib.getInstance().trackEvent(context, realEvent, eventValues);
                break;
            case UPDATE:
                realEvent = "af_update";
                AppsFlyerLib.getInstance().trackEvent(context, realEvent, eventValues);
                break;
            case SUBSCRIPTION:
                realEvent = "af_subscribe";
                AppsFlyerLib.getInstance().trackEvent(context, realEvent, eventValues);
                break;
            case START_TRIAL:
                realEvent = "af_start_trial";
                AppsFlyerLib.getInstance().trackEvent(context, realEvent, eventValues);
                break;
            case AD_CLICK:
                realEvent = "af_ad_click";
                AppsFlyerLib.getInstance().trackEvent(context, realEvent, eventValues);
                break;
            case AD_VIEW:
                realEvent = "af_ad_view";
                AppsFlyerLib.getInstance().trackEvent(context, realEvent, eventValues);
                break;
            // REENGAGE above and RE_ENGAGE here both send af_re_engage, so AppsFlyer cannot tell
            // them apart.
            case RE_ENGAGE:
                realEvent = "af_re_engage";
                AppsFlyerLib.getInstance().trackEvent(context, realEvent, eventValues);
                break;
        }
        // This runs after the switch whichever branch was taken, so each call makes exactly one
        // log upload.
        String content = new Gson().toJson(eventValues);
        trackSdkLogEvent(context, "aflog", realEvent, content);
    }

    public String getAppsFlyerUID(Context context) {
        // Delegates to AppsFlyer. This value is separate from the deviceID kept in
        // LocalDataSource.
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    }

    public void setCustomerUserId(String id) {
        AppsFlyerLib.getInstance().setCustomerUserId(id);
    }

    public void setUserEmails(String... email) {
        // The varargs arrive as an array, so a call with no arguments passes an empty array.
        AppsFlyerLib.getInstance().setUserEmails(email);
    }

    /**
     * Registers another relay for the four conversion callbacks. Unlike deepLink, it does not call
     * sendDeepLinkData first.
     */
    public void getConversionData(Activity activity, XianyuConversionListener listener) {
        AppsFlyerLib.getInstance().registerConversionListener(activity, new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {
                listener.onInstallConversionDataLoaded(map);
            }

            @Override
            public void onInstallConversionFailure(String s) {
                listener.onInstallConversionFailure(s);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                listener.onAppOpenAttribution(map);
            }

            @Override
            public void onAttributionFailure(String s) {
                listener.onAttributionFailure(s);
            }
        });
    }


}
