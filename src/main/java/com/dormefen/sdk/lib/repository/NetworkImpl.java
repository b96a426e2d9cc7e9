/*
 * Turns the SDK's account, payment, device and logging calls into HTTP requests on one shared
 * Volley-style request queue. Most methods read device identifiers through DeviceUtil and fill a
 * request builder. They then map that request's success and error callbacks onto a caller-supplied
 * IResponseListener, so callers see only onSucceed or onFailed. Two methods build GET requests
 * from string URLs, and one of them parses its JSON body by hand. postSDKLog uploads a log only
 * when a switch stored locally as a serialized LogSwitchResponse allows it, and sendLogRequest
 * assembles that upload.
 */
package com.dormefen.sdk.lib.repository;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.dormefen.sdk.lib.XianyuSDK;
import com.dormefen.sdk.lib.event.SdkLogAPI;
import com.dormefen.sdk.lib.net.IResponseListener;
import com.dormefen.sdk.lib.net.core.Request;
import com.dormefen.sdk.lib.net.core.RequestQueue;
import com.dormefen.sdk.lib.net.core.Response;
import com.dormefen.sdk.lib.net.core.VolleyError;
import com.dormefen.sdk.lib.net.ext.AutoLoginRequest;
import com.dormefen.sdk.lib.net.ext.BbsRequest;
import com.dormefen.sdk.lib.net.ext.BindEmailRequest;
import com.dormefen.sdk.lib.net.ext.BindIDRequest;
import com.dormefen.sdk.lib.net.ext.BindPhoneCheckRequest;
import com.dormefen.sdk.lib.net.ext.BindPhoneRequest;
import com.dormefen.sdk.lib.net.ext.ChangeEmailVcodeRequest;
import com.dormefen.sdk.lib.net.ext.ChangePwdRequest;
import com.dormefen.sdk.lib.net.ext.CheckUcRequest;
import com.dormefen.sdk.lib.net.ext.CheckUrsRequest;
import com.dormefen.sdk.lib.net.ext.EmailResetPwdRequest;
import com.dormefen.sdk.lib.net.ext.EmailVcodeRequest;
import com.dormefen.sdk.lib.net.ext.GuestRequest;
import com.dormefen.sdk.lib.net.ext.IDFARequest;
import com.dormefen.sdk.lib.net.ext.IDFARequestLog;
import com.dormefen.sdk.lib.net.ext.InitialRequest;
import com.dormefen.sdk.lib.net.ext.MobileResetPwdRequest;
import com.dormefen.sdk.lib.net.ext.PayRequest;
import com.dormefen.sdk.lib.net.ext.PayTypeRequest;
import com.dormefen.sdk.lib.net.ext.PhoneCheckRequest;
import com.dormefen.sdk.lib.net.ext.PhoneLoginCodeRequest;
import com.dormefen.sdk.lib.net.ext.PhoneLoginPwdRequest;
import com.dormefen.sdk.lib.net.ext.PhoneLoginVerifyRequest;
import com.dormefen.sdk.lib.net.ext.PhoneRegRequest;
import com.dormefen.sdk.lib.net.ext.SDKLogRequest;
import com.dormefen.sdk.lib.net.ext.SDKSwitchRequest;
import com.dormefen.sdk.lib.net.ext.TouTiaoRequest;
import com.dormefen.sdk.lib.net.ext.UpgradePhoneLoginRequest;
import com.dormefen.sdk.lib.net.ext.UpgradeUrsRequest;
import com.dormefen.sdk.lib.net.ext.UrsLoginRequest;
import com.dormefen.sdk.lib.net.ext.UrsRegisterRequest;
import com.dormefen.sdk.lib.net.ext.VcodeRequest;
import com.dormefen.sdk.lib.net.toolbox.StringRequest;
import com.dormefen.sdk.lib.net.toolbox.Volley;
import com.dormefen.sdk.lib.repository.local.LocalDataSource;
import com.dormefen.sdk.lib.repository.response.BaseResponse;
import com.dormefen.sdk.lib.repository.response.BbsResponse;
import com.dormefen.sdk.lib.repository.response.CheckUcResponse;
import com.dormefen.sdk.lib.repository.response.CheckUrsResponse;
import com.dormefen.sdk.lib.repository.response.GetSettingResponse;
import com.dormefen.sdk.lib.repository.response.GuestResponse;
import com.dormefen.sdk.lib.repository.response.InitialResponse;
import com.dormefen.sdk.lib.repository.response.LogSwitchResponse;
import com.dormefen.sdk.lib.repository.response.LoginResponse;
import com.dormefen.sdk.lib.repository.response.PayResponse;
import com.dormefen.sdk.lib.repository.response.PayTypeResponse;
import com.dormefen.sdk.lib.repository.response.PhoneCheckResponse;
import com.dormefen.sdk.lib.repository.response.PostLogResponse;
import com.dormefen.sdk.lib.repository.response.VcodeResponse;
import com.dormefen.sdk.lib.utils.DeviceUtil;
import com.dormefen.sdk.lib.utils.FileUtil;
import com.dormefen.sdk.lib.utils.LogUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton: the constructor is private, and callers reach the single instance
 * through getInstance.
 */
public final class NetworkImpl {
    /**
     * Set on the first getInstance call and not reassigned or cleared anywhere in this class.
     */
    private static NetworkImpl sInstance;
    /**
     * Every request built here is added to this queue, and the public methods return as soon as it
     * is queued. Results arrive later through the listener callbacks, never as a return value.
     */
    private RequestQueue mRequestQueue;

    private NetworkImpl(Context context) {
        // mRequestQueue is still null at this point, so construction always creates a fresh queue
        // from the given context.
        mRequestQueue = getRequestQueue(context);
    }

    /**
     * Creates the queue lazily on the first call. Later calls return the existing queue and ignore
     * their context argument.
     */
    private RequestQueue getRequestQueue(Context context) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context);
        }
        return mRequestQueue;
    }

    /**
     * Only the context passed on the first call builds the queue. Contexts passed afterwards are
     * ignored because sInstance already exists by then.
     */
    public static NetworkImpl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NetworkImpl(context);
        }
        return sInstance;
    }

    /**
     * Fetches start-up settings with a plain GET whose path ends in clientId, channelId and a
     * fixed 1. It parses the body into GetSettingResponse itself instead of using a typed request
     * class, and never uses context.
     */
    public void getInitSetting(Context context, String clientId, String channelId, final IResponseListener<GetSettingResponse> listener) {
        // An empty channel id becomes "1", so clientId "abc" with channelId "" yields the path
        // tail abc/1/1. A null channelId does not match "" and is concatenated as the text "null".
        if ("".equals(channelId)) {
            channelId = "1";
        }
        String url = "https://sdk2.gamesdk.example/client/common/getinitsettings/" + clientId + "/" + channelId + "/1";
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The raw body is logged at error level before any parsing, so even bodies
                        // that fail to parse appear in the log.
                        LogUtils.e(response);
                        // The entity is filled key by key from the "data" object. Because optInt
                        // and optString are used, a missing key gives 0 or an empty string rather
                        // than an exception.
                        GetSettingResponse res = new GetSettingResponse();
                        GetSettingResponse.SettingEntity entity = new GetSettingResponse.SettingEntity();
                        try {
                            JSONObject object = new JSONObject(response);
                            JSONObject object2 = object.getJSONObject("data");
                            entity.setIs_need_logo(object2.optInt("is_need_logo"));
                            entity.setTitle(object2.optString("title"));
                            entity.setUrl(object2.optString("url"));
                            entity.setIs_need_audit(object2.optInt("is_need_audit"));
                            entity.setAudit_url(object2.optString("audit_url"));
                            // The code is set after all the entity fields. If "data" is missing or
                            // not an object, getJSONObject throws first.
                            res.setC(object.optInt("code"));
                            // The code comes from the top-level object, not from "data". A missing
                            // "code" key also reads as 0 through optInt, the same as an explicit
                            // 0.
                            res.setD(entity);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not JSON, or that has no "data" object, fails like a
                            // transport or HTTP error.
                            listener.onFailed();
                            return;
                        }
                        // Reached only when parsing finished, so each response produces exactly
                        // one of onSucceed or onFailed.
                        listener.onSucceed(res);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The VolleyError is dropped, so a network failure and an HTTP error status look
                // the same to the caller. Every request in this class reports errors the same way.
                listener.onFailed();
            }
        });
        // Returns at once; the parsed settings or the failure come back later through the
        // listener.
        mRequestQueue.add(request);
    }

    /**
     * Posts the IMEI, Android id and IP together with the users string through InitialRequest, and
     * returns the typed InitialResponse.
     */
    public void getDeviceId(Context context, String users, final IResponseListener<InitialResponse> listener) {
        // The device values are read on the caller's thread each time a request is made; this
        // class caches none of them. The same IMEI, Android id and IP trio begins most methods
        // below.
        String imei = DeviceUtil.getIMEI(context);
        String andid = DeviceUtil.getAndroidID(context);
        String ip = DeviceUtil.getIP(context);
        InitialRequest request = new InitialRequest.Builder()
                .setImei(imei)
                .setAndroidId(andid)
                .setIP(ip)
                .setUsers(users)
                .setRequestMethod(Request.Method.POST)
                .setListener(new Response.Listener<InitialResponse>() {
                    @Override
                    public void onResponse(InitialResponse response) {
                        // No checks or parsing happen here: the typed response built by
                        // InitialRequest goes to the listener unchanged. The builder-based methods
                        // below use the same pass-through adapter.
                        listener.onSucceed(response);
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onFailed();
                    }
                })
                .build();
        mRequestQueue.add(request);
    }

    /**
     * Unlike the other InitialResponse calls, this sends only the package name and no device
     * identifiers. context is not used.
     */
    public void getJrttInfo(Context context, String pkgName, final IResponseListener<InitialResponse> listener) {
        TouTiaoRequest request = new TouTiaoRequest.Builder()
                .setPackage(pkgName)
                .setRequestMethod(Request.Method.POST)
                .setListener(new Response.Listener<InitialResponse>() {
                    @Override
                    public void onResponse(InitialResponse response) {
                        listener.onSucceed(response);
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onFailed();
                    }
                })
                .build();
        mRequestQueue.add(request);
    }

    /**
     * Fills the imei field from DeviceUtil.getHardDeviceID rather than getIMEI. It reads the
     * client and channel ids from the XianyuSDK singleton at call time, so later changes there do
     * not reach a request already built.
     */
    public void getIDFA(Context context, final IResponseListener<InitialResponse> listener) {
        String imei = DeviceUtil.getHardDeviceID(context);
        String clientId = XianyuSDK.getInstance().getClientId();
        IDFARequest request = new IDFARequest.Builder()
                .setIMEI(imei)
                .setClientId(clientId)
                .setChannelId(XianyuSDK.getInstance().getChannelId())
                .setOSType("android")
                .setRequestMethod(Request.Method.POST)
                .setListener(new Response.Listener<InitialResponse>() {
                    @Override
                    public void onResponse(InitialResponse response) {
                        listener.onSucceed(response);
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onFailed();
                    }
                })
                .build();
        mRequestQueue.add(request);
    }

    /**
     * Sends the IMEI and client id only. Unlike getIDFA, it sends no channel id or OS type.
     */
    public void getIDFALog(Context context, final IResponseListener<InitialResponse> listener) {
        // Uses getIMEI, whereas getIDFA uses getHardDeviceID for the same imei field, so the two
        // requests can carry different device values.
        String imei = DeviceUtil.getIMEI(context);
        String clientId = XianyuSDK.getInstance().getClientId();
        IDFARequestLog request = new IDFARequestLog.Builder()
                .setIMEI(imei)
                .setClientId(clientId)
                .setRequestMethod(Request.Method.POST)
                .setListener(new Response.Listener<InitialResponse>() {
                    @Override
                    public void onResponse(InitialResponse response) {
                        listener.onSucceed(response);
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onFailed();
                    }
                })
                .build();
        mRequestQueue.add(request);
    }

    /**
     * Logs in with a user name and password. One millisecond timestamp string is given both to
     * setPwd alongside the password and to setTime, so the value paired with the password matches
     * the one sent.
     */
    public void ursLogin(Context context, String uname, String pwd, final IResponseListener<LoginResponse> listener) {
        String imei = DeviceUtil.getIMEI(context);
        String andid = DeviceUtil.getAndroidID(context);
        String ip = DeviceUtil.getIP(context);
        // The clock is read once so both builder calls use an identical string. Two separate reads
        // could differ by a millisecond, and the value paired with the password would no longer
        // match the one sent. For example, 1234567890123 ms becomes "1234567890123".
        String time = System.currentTimeMillis() + "";
        UrsLoginRequest request = new UrsLoginRequest.Builder()
                .setImei(imei)
                .setAndroidId(andid)
                .setIP(ip)
                .setUname(uname)
                .setPwd(pwd, time)
                .setTime(time)
                .setRequestMethod(Request.Method.POST)
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onFailed();
                    }
                })
                .setListener(new Response.Listener<LoginResponse>() {
                    @Override
                    public void onResponse(LoginResponse response) {
                        listener.onSucceed(response);
                    }
                })
                .build();
        mRequestQueue.add(request);
    }

    /**
     * Carries the same fields and the same shared timestamp as ursLogin, but goes through
     * UrsRegisterRequest and returns a LoginResponse for the new account.
     */
    public void ursRegister(Context context, String uname, String pwd, final IResponseListener<LoginResponse> listener) {
        String imei = DeviceUtil.getIMEI(context);
        String andid = DeviceUtil.getAndroidID(context);
        String ip = DeviceUtil.getIP(context);
        // Shared by setPwd and setTime below, as in ursLogin.
        String time = System.currentTimeMillis() + "";
        UrsRegisterRequest request = new UrsRegisterRequest.Builder()
                .setImei(imei)
                .setAndroidId(andid)
                .setIP(ip)
                .setUname(uname)
                .setPwd(pwd, time)
                .setTime(time)
                .setRequestMethod(Request.Method.POST)
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onFailed();
                    }
                })
                .setListener(new Response.Listener<LoginResponse>() {
                    @Override
                    public void onResponse(LoginResponse response) {
                        listener.onSucceed(response);
                    }
                })
                .build();
        mRequestQueue.add(request);
    }

    /**
     * Sends only the token with the device fields through CheckUcRequest; no password or timestamp
     * is involved.
     */
    public void checkUc(Context context, String token, final IResponseListener<CheckUcResponse> listener) {
        String imei = DeviceUtil.getIMEI(context);
        String andid = DeviceUtil.getAndroidID(context);
        String ip = DeviceUtil.getIP(context);
        CheckUcRequest request = new CheckUcRequest.Builder()
                .setImei(imei)
                .setAndroidId(andid)
                .setIP(ip)
                .setToken(token)
                .setRequestMethod(Request.Method.POST)
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onFailed();
                    }
                })
                .setListener(new Response.Listener<CheckUcResponse>() {
                    @Override
                    public void onResponse(CheckUcResponse response) {
                        listener.onSucceed(response);
                    }
                })
                .build();
        mRequestQueue.add(request);
    }

    /**
     * Sends a user name with the device fields through CheckUrsRequest and passes the typed
     * CheckUrsResponse on unchanged.
     */
    public void checkUrs(Context context, String uname, final IResponseListener<CheckUrsResponse> listener) {
        String imei = DeviceUtil.getIMEI(context);
        String andid = DeviceUtil.getAndroidID(context);
        String ip = DeviceUtil.getIP(context);
        CheckUrsRequest request = new CheckUrsRequest.Builder()
                .setImei(imei)
                .setAndroidId(andid)
                .setIP(ip)
                .setUname(uname)
                .setRequestMethod(Request.Method.POST)
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onFailed();
                    }
                })
                .setListener(new Response.Listener<CheckUrsResponse>() {
                    @Override
                    public void onResponse(CheckUrsResponse response) {
                        listener.onSucceed(response);
                    }
                })
                .build();
        mRequestQueue.add(request);
    }

    /**
     * Sends the ursRegister fields plus an existing token through UpgradeUrsRequest. The timestamp
     * is shared between setPwd and setTime as in ursLogin.
     */
    public void upgradeUrs(Context context, String uname, String pwd, String token, final IResponseListener<LoginResponse> listener) {
        String imei = DeviceUtil.getIMEI(context);
        String andid = DeviceUtil.getAndroidID(context);
        String ip = DeviceUtil.getIP(context);
        // Single clock read reused below so the password pairing and the sent time agree.
        String time = System.currentTimeMillis() + "";
        UpgradeUrsRequest request = new UpgradeUrsRequest.Builder()
                .setImei(imei)
                .setAndroidId(andid)
                .setIP(ip)
                .setUname(uname)
                .setPwd(pwd, time)
                .setTime(time)
                .setToken(token)
                .setRequestMethod(Request.Method.POST)
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onFailed();
                    }
                })
                .setListener(new Response.Listener<LoginResponse>() {
                    @Override
                    public void onResponse(LoginResponse response) {
                        listener.onSucceed(response);
                    }
                })
                .build();
        mRequestQueue.add(request);
    }

    /**
     * The context goes into AutoLoginRequest through setContext as well as into the device reads.
     * Among the login calls, only this one hands its context to the request builder.
     */
    public void autoLogin(final Context context, final String uid, String logintoken, final IResponseListener<LoginResponse> listener) {
        String imei = DeviceUtil.getIMEI(context);
        String andid = DeviceUtil.getAndroidID(context);
        String ip = DeviceUtil.getIP(context);
        AutoLoginRequest request = new AutoLoginRequest.Builder()
                .setImei(imei)
                .setAndroidId(andid)
                .setIP(ip)
                .setUid(uid)
                .setLoginToken(logintoken)
                .setRequestMethod(Request.Method.POST)
                .setContext(context)
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onFailed();
                    }
                })
                .setListener(new Response.Listener<LoginResponse>() {
                    @Override
                    public void onResponse(LoginResponse response) {
                        listener.onSucceed(response);
                    }
                })
                .build();
        mRequestQueue.add(request);
    }


    /**
     * Checks a phone number through PhoneCheckRequest. The builder chain is written more compactly
     * but sets the same device fields and POST method as the other requests.
     */
    public void phoneCheck(Context context, String phone, final IResponseListener<PhoneCheckResponse> listener) {
        String imei = DeviceUtil.getIMEI(context);
        String andid = DeviceUtil.getAndroidID(context);
        String ip = DeviceUtil.getIP(context);
        PhoneCheckRequest request = new PhoneCheckRequest.PhoneCheckBuilder()
                .setImei(imei)
                .setAndroidId(andid)
                .setIP(ip)
                .setRequestMethod(Request.Method.POST)
                .setPhone(phone).setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onFailed();
                    }
                }).setListener(new Response.Listener<PhoneCheckResponse>() {
                    @Override
                    public void onResponse(PhoneCheckResponse response) {
                        listener.onSucceed(response);
                    }
                }).build();
        mRequestQueue.add(request);
    }

    /**
     * Like phoneCheck but also sends the session token, through BindPhoneCheckRequest. Both
     * methods return PhoneCheckResponse.
     */
    public void bindPhoneCheck(Context context, String phone, String token, final IResponseListener<PhoneCheckResponse> listener) {
        String imei = DeviceUtil.getIMEI(context);
        String andid = DeviceUtil.getAndroidID(context);
        String ip = DeviceUtil.getIP(context);
        BindPhoneCheckRequest request = new BindPhoneCheckRequest.PhoneCheckBuilder()
                .setImei(imei)
                .setAndroidId(andid)
                .setIP(ip)
                .setRequestMethod(Request.Method.POST)
                .setPhone(phone)
                .setToken(token).setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onFailed();
                    }
                }).setListener(new Response.Listener<PhoneCheckResponse>() {
                    @Override
                    public void onResponse(PhoneCheckResponse response) {
                        listener.onSucceed(response);
                    }
                }).build();
        mRequestQueue.add(request);
    }

    /**
     * Requests a verification code for a phone number. type is passed to setType without any check
     * in this class.
     */
    public void getVcode(Context context, String phone, String type, final IResponseListener<VcodeResponse> listener) {
        String imei = DeviceUtil.getIMEI(context);
        String andid = DeviceUtil.getAndroidID(context);
        String ip = DeviceUtil.getIP(context);
        VcodeRequest request = new VcodeRequest.VcodeBuilder()
                .setImei(imei)
                .setAndroidId(andid)
                .setIP(ip)
                .setRequestMethod(Request.Method.POST)
                .setPhone(phone).setType(type)
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onFailed();
                    }
                }).setListener(new Response.Listener<VcodeResponse>() {
                    @Override
                    public void onResponse(VcodeResponse response) {
                        listener.onSucceed(response);
                    }
                }).build();
        mRequestQueue.add(request);
    }

    /**
     * Email counterpart of getVcode, with no type field. It returns the same VcodeResponse type.
     */
    public void getEmailVcode(Context context, String emailAddress, final IResponseListener<VcodeResponse> listener) {
        String imei = DeviceUtil.getIMEI(context);
        String andid = DeviceUtil.getAndroidID(context);
        String ip = DeviceUtil.getIP(context);
        EmailVcodeRequest request = new EmailVcodeRequest.VcodeBuilder()
                .setImei(imei)
                .setAndroidId(andid)
                .setIP(ip)
                .setRequestMethod(Request.Method.POST)
                .setEmail(emailAddress)
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onFailed();
                    }
                }).setListener(new Response.Listener<VcodeResponse>() {
                    @Override
                    public void onResponse(VcodeResponse response) {
                        listener.onSucceed(response);
                    }
                }).build();
        mRequestQueue.add(request);
    }

    /**
     * Adds the session token to the getEmailVcode fields and uses ChangeEmailVcodeRequest. The
     * context is read only for the device values, before the request is built.
     */
    public void getChangeEmailVcode(final Context context, String emailAddress, String token, final IResponseListener<VcodeResponse> listener) {
        String imei = DeviceUtil.getIMEI(context);
        String andid = DeviceUtil.getAndroidID(context);
        String ip = DeviceUtil.getIP(context);
        ChangeEmailVcodeRequest request = new ChangeEmailVcodeRequest.VcodeBuilder()
                .setImei(imei)
                .setAndroidId(andid)
                .setIP(ip)
                .setRequestMethod(Request.Method.POST)
                .setEmail(emailAddress)
                .setToken(token)
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onFailed();
                    }
                }).setListener(new Response.Listener<VcodeResponse>() {
                    @Override
                    public void onResponse(VcodeResponse response) {
                        listener.onSucceed(response);
                    }
                }).build();
        mRequestQueue.add(request);
    }

    /**
     * Resets a password with a phone code. The phone is sent through setUname and the new password
     * through the one-argument setPwd, so no timestamp is sent, unlike the login and register
     * calls.
     */
    public void mobileResetPwd(Context context, String phone, String vcode, String newpw, final IResponseListener<BaseResponse> listener) {
        String imei = DeviceUtil.getIMEI(context);
        String andid = DeviceUtil.getAndroidID(context);
        String ip = DeviceUtil.getIP(context);
        MobileResetPwdRequest request = new MobileResetPwdRequest.Builder()
                .setImei(imei)
                .setAndroidId(andid)
                .setIP(ip)
                .setRequestMethod(Request.Method.POST)
                .setUname(phone)
                .setPwd(newpw)
                .setCode(vcode)
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onFailed();
                    }
                })
                .setListener(new Response.Listener<BaseResponse>() {
                    @Override
                    public void onResponse(BaseResponse response) {
                        listener.onSucceed(response);
                    }
                }).build();
        mRequestQueue.add(request);
    }

    /**
     * Email variant of mobileResetPwd that also sends uid. The address goes in as the user name,
     * and again the password takes no timestamp.
     */
    public void emailResetPwd(Context context, String emailAddress, String vcode, String newpw, String uid, final IResponseListener<BaseResponse> listener) {
        String imei = DeviceUtil.getIMEI(context);
        String andid = DeviceUtil.getAndroidID(context);
        String ip = DeviceUtil.getIP(context);
        EmailResetPwdRequest request = new EmailResetPwdRequest.Builder()
                .setImei(imei)
                .setAndroidId(andid)
                .setIP(ip)
                .setRequestMethod(Request.Method.POST)
                .setUname(emailAddress)
                .setPwd(newpw)
                .setCode(vcode)
                .setUid(uid)
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onFailed();
                    }
                })
                .setListener(new Response.Listener<BaseResponse>() {
                    @Override
                    public void onResponse(BaseResponse response) {
                        listener.onSucceed(response);
                    }
                }).build();
        mRequestQueue.add(request);
    }

    /**
     * Registers and logs in with phone, code and password in one request. The timestamp is shared
     * between setPwd and setTime as in ursLogin.
     */
    public void phoneRegAndLogin(Context context, String phone, String vcode, String pwd, final IResponseListener<LoginResponse> listener) {
        String imei = DeviceUtil.getIMEI(context);
        String andid = DeviceUtil.getAndroidID(context);
        String ip = DeviceUtil.getIP(context);
        // Read once so setPwd and setTime receive the same string.
        String time = System.currentTimeMillis() + "";
        PhoneRegRequest request = new PhoneRegRequest.PhoneRegBuilder()
                .setImei(imei)
                .setAndroidId(andid)
                .setIP(ip)
                .setRequestMethod(Request.Method.POST)
                .setPhone(phone)
                .setVcode(vcode)
                .setPwd(pwd, time)
                .setTime(time)
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onFailed();
                    }
                })
                .setListener(new Response.Listener<LoginResponse>() {
                    @Override
                    public void onResponse(LoginResponse response) {
                        listener.onSucceed(response);
                    }
                })
                .build();
        mRequestQueue.add(request);
    }

    /**
     * Logs in with phone and password, using the same timestamp pairing as phoneRegAndLogin but
     * with no code.
     */
    public void phoneLoginByPwd(Context context, String phone, String pwd, final IResponseListener<LoginResponse> listener) {
        String imei = DeviceUtil.getIMEI(context);
        String andid = DeviceUtil.getAndroidID(context);
        String ip = DeviceUtil.getIP(context);
        // One clock read shared by the two builder calls below.
        String time = System.currentTimeMillis() + "";
        PhoneLoginPwdRequest request = new PhoneLoginPwdRequest.PhoneLoginBuilder()
                .setImei(imei)
                .setAndroidId(andid)
                .setIP(ip)
                .setRequestMethod(Request.Method.POST)
                .setPhone(phone)
                .setPwd(pwd, time)
                .setTime(time)
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onFailed();
                    }
                })
                .setListener(new Response.Listener<LoginResponse>() {
                    @Override
                    public void onResponse(LoginResponse response) {
                        listener.onSucceed(response);
                    }
                })
                .build();
        mRequestQueue.add(request);
    }

    /**
     * Code-based phone login. With no password there is nothing to pair a timestamp with, so none
     * is taken.
     */
    public void phoneLoginByCode(Context context, String phone, String code, final IResponseListener<LoginResponse> listener) {
        String imei = DeviceUtil.getIMEI(context);
        String andid = DeviceUtil.getAndroidID(context);
        String ip = DeviceUtil.getIP(context);
        PhoneLoginCodeRequest request = new PhoneLoginCodeRequest.PhoneLoginBuilder()
                .setImei(imei)
                .setAndroidId(andid)
                .setIP(ip)
                .setRequestMethod(Request.Method.POST)
                .setPhone(phone)
                .setVcode(code)
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onFailed();
                    }
                })
                .setListener(new Response.Listener<LoginResponse>() {
                    @Override
                    public void onResponse(LoginResponse response) {
                        listener.onSucceed(response);
                    }
                })
                .build();
        mRequestQueue.add(request);
    }

    /**
     * Sends the same phone and code fields as phoneLoginByCode, but through
     * PhoneLoginVerifyRequest.
     */
    public void verifyPhoneNumber(Context context, String phone, String code, final IResponseListener<LoginResponse> listener) {
        String imei = DeviceUtil.getIMEI(context);
        String andid = DeviceUtil.getAndroidID(context);
        String ip = DeviceUtil.getIP(context);
        PhoneLoginVerifyRequest request = new PhoneLoginVerifyRequest.PhoneLoginBuilder()
                .setImei(imei)
                .setAndroidId(andid)
                .setIP(ip)
                .setRequestMethod(Request.Method.POST)
                .setPhone(phone)
                .setVcode(code)
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onFailed();
                    }
                })
                .setListener(new Response.Listener<LoginResponse>() {
                    @Override
                    public void onResponse(LoginResponse response) {
                        listener.onSucceed(response);
                    }
                })
                .build();
        mRequestQueue.add(request);
    }

    /**
     * This is the only call that sends a code, a token and a password together. setPassword gets
     * the same timestamp that setTime sends.
     */
    public void changePhoneNumber(Context context, String phone, String pwd, String code, String token, final IResponseListener<LoginResponse> listener) {
        String imei = DeviceUtil.getIMEI(context);
        String andid = DeviceUtil.getAndroidID(context);
        String ip = DeviceUtil.getIP(context);
        // Single read so setPassword and setTime agree.
        String time = System.currentTimeMillis() + "";
        UpgradePhoneLoginRequest request = new UpgradePhoneLoginRequest.PhoneLoginBuilder()
                .setImei(imei)
                .setAndroidId(andid)
                .setIP(ip)
                .setRequestMethod(Request.Method.POST)
                .setPhone(phone)
                .setVcode(code)
                .setToken(token)
                .setPassword(pwd, time)
                .setTime(time)
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onFailed();
                    }
                })
                .setListener(new Response.Listener<LoginResponse>() {
                    @Override
                    public void onResponse(LoginResponse response) {
                        listener.onSucceed(response);
                    }
                })
                .build();
        mRequestQueue.add(request);
    }

    /**
     * Sends phone, code and token but no password through BindPhoneRequest. It returns
     * LoginResponse rather than BaseResponse.
     */
    public void changeUserPhoneNumber(Context context, String phone, String code, String token, final IResponseListener<LoginResponse> listener) {
        String imei = DeviceUtil.getIMEI(context);
        String andid = DeviceUtil.getAndroidID(context);
        String ip = DeviceUtil.getIP(context);
        BindPhoneRequest request = new BindPhoneRequest.Builder()
                .setImei(imei)
                .setAndroidId(andid)
                .setIP(ip)
                .setRequestMethod(Request.Method.POST)
                .setPhone(phone)
                .setCode(code)
                .setToken(token)
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onFailed();
                    }
                }).setListener(new Response.Listener<LoginResponse>() {
                    @Override
                    public void onResponse(LoginResponse response) {
                        listener.onSucceed(response);
                    }
                }).build();
        mRequestQueue.add(request);
    }

    /**
     * Takes an Activity but uses it only as a Context for the device reads. No user input is sent,
     * only the device fields.
     */
    public void guestLogin(Activity context, final IResponseListener<GuestResponse> listener) {
        String imei = DeviceUtil.getIMEI(context);
        String andid = DeviceUtil.getAndroidID(context);
        String ip = DeviceUtil.getIP(context);
        GuestRequest request = new GuestRequest.Builder()
                .setImei(imei)
                .setAndroidId(andid)
                .setIP(ip)
                .setRequestMethod(Request.Method.POST)
                .setListener(new Response.Listener<GuestResponse>() {
                    @Override
                    public void onResponse(GuestResponse response) {
                        listener.onSucceed(response);
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onFailed();
                    }
                })
                .build();
        mRequestQueue.add(request);
    }

    /**
     * Sends name and idc together with the token through BindIDRequest, and the result is a
     * BaseResponse.
     */
    public void bindId(Context context, String name, String idc, String token, final IResponseListener<BaseResponse> listener) {
        String imei = DeviceUtil.getIMEI(context);
        String andid = DeviceUtil.getAndroidID(context);
        String ip = DeviceUtil.getIP(context);
        BindIDRequest request = new BindIDRequest.Builder()
                .setImei(imei)
                .setAndroidId(andid)
                .setIP(ip)
                .setName(name)
                .setIdc(idc)
                .setToken(token)
                .setRequestMethod(Request.Method.POST)
                .setListener(new Response.Listener<BaseResponse>() {
                    @Override
                    public void onResponse(BaseResponse response) {
                        listener.onSucceed(response);
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onFailed();
                    }
                })
                .build();
        mRequestQueue.add(request);
    }

    /**
     * The name parameter is sent through setEmail as the address, alongside the code and token.
     */
    public void bindEmail(Context context, String name, String vcode, String token, final IResponseListener<BaseResponse> listener) {
        String imei = DeviceUtil.getIMEI(context);
        String andid = DeviceUtil.getAndroidID(context);
        String ip = DeviceUtil.getIP(context);
        BindEmailRequest request = new BindEmailRequest.Builder()
                .setImei(imei)
                .setAndroidId(andid)
                .setIP(ip)
                .setEmail(name)
                .setCode(vcode)
                .setToken(token)
                .setRequestMethod(Request.Method.POST)
                .setListener(new Response.Listener<BaseResponse>() {
                    @Override
                    public void onResponse(BaseResponse response) {
                        listener.onSucceed(response);
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onFailed();
                    }
                })
                .build();
        mRequestQueue.add(request);
    }

    /**
     * Passes the caller's parameter map and the context straight to PayRequest. Unlike most calls
     * here, it reads no device fields.
     */
    public void getPayInfo(Context context, Map<String, String> params, final IResponseListener<PayResponse> listener) {
        PayRequest request = new PayRequest.Builder()
                .setContext(context)
                .setParamters(params)
                .setRequestMethod(Request.Method.POST)
                .setListener(new Response.Listener<PayResponse>() {
                    @Override
                    public void onResponse(PayResponse response) {
                        listener.onSucceed(response);
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onFailed();
                    }
                })
                .build();
        mRequestQueue.add(request);
    }

    /**
     * Queries an order's status with a GET whose URL appends orderId and the current client id.
     * The body goes back to the listener as a raw string and is not parsed.
     */
    public void getOrderStatus(final Context context, String orderId, final IResponseListener<String> listener) {
        String url = "https://wappay.gamesdk.example/Wappay/payCallback&cporderid=" + orderId + "&clientid=" + XianyuSDK.getInstance().getClientId();
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Each successful body is recorded through SdkLogAPI under event "sdklog"
                        // with the name "payCallback-ori" before the listener sees it.
                        SdkLogAPI.getInstance().trackSdkLogEvent(context, "sdklog", "payCallback-ori", response);
                        listener.onSucceed(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onFailed();
            }
        });
        mRequestQueue.add(request);
    }

    /**
     * Unlike the builder-based calls, PayTypeRequest is constructed directly with its listeners
     * and then filled with setters.
     */
    public void getPayType(Context context, String uname, String token, final IResponseListener<PayTypeResponse> listener) {
        PayTypeRequest request = new PayTypeRequest(context, new Response.Listener<PayTypeResponse>() {
            @Override
            public void onResponse(PayTypeResponse response) {
                listener.onSucceed(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onFailed();
            }
        });
        // The fields are set before mRequestQueue.add, so the request is complete by the time the
        // queue can start dispatching it.
        request.setUname(uname);
        // The client id is read from the XianyuSDK singleton when the request is built, not taken
        // as a parameter.
        request.setClientId(XianyuSDK.getInstance().getClientId());
        request.setToken(token);
        mRequestQueue.add(request);
    }

    /**
     * Sends the old and new passwords with the token. Neither setter takes a timestamp, unlike the
     * login calls.
     */
    public void changePwd(Context context, String oldPwd, String newPwd, String token, final IResponseListener<BaseResponse> listener) {
        String imei = DeviceUtil.getIMEI(context);
        String andid = DeviceUtil.getAndroidID(context);
        String ip = DeviceUtil.getIP(context);
        ChangePwdRequest request = new ChangePwdRequest.Builder()
                .setImei(imei)
                .setAndroidId(andid)
                .setIP(ip)
                .setOldPwd(oldPwd)
                .setNewPwd(newPwd)
                .setToken(token)
                .setRequestMethod(Request.Method.POST)
                .setListener(new Response.Listener<BaseResponse>() {
                    @Override
                    public void onResponse(BaseResponse response) {
                        listener.onSucceed(response);
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onFailed();
                    }
                })
                .build();
        mRequestQueue.add(request);
    }

    /**
     * Requests a BbsResponse with only the device fields and no user data.
     */
    public void getBbsUrl(Context context, final IResponseListener<BbsResponse> listener) {
        String imei = DeviceUtil.getIMEI(context);
        String andid = DeviceUtil.getAndroidID(context);
        String ip = DeviceUtil.getIP(context);
        BbsRequest request = new BbsRequest.BbsBuilder()
                .setImei(imei)
                .setAndroidId(andid)
                .setIP(ip)
                .setRequestMethod(Request.Method.POST)
                .setListener(new Response.Listener<BbsResponse>() {
                    @Override
                    public void onResponse(BbsResponse response) {
                        listener.onSucceed(response);
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onFailed();
                    }
                })
                .build();
        mRequestQueue.add(request);
    }

    /**
     * Fetches the log switches for a game id with the type fixed to "Android". context is not
     * used.
     */
    public void getLogSwitch(Context context, String gameid, final IResponseListener<LogSwitchResponse> listener) {
        SDKSwitchRequest request = new SDKSwitchRequest.Builder()
                .setType("Android")
                .setGameId(gameid)
                .setRequestMethod(Request.Method.POST)
                .setListener(new Response.Listener<LogSwitchResponse>() {
                    @Override
                    public void onResponse(LogSwitchResponse response) {
                        // The response is logged through its toString at error level before it is
                        // forwarded.
                        LogUtils.e("getLogSwitch " + response.toString());
                        listener.onSucceed(response);
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onFailed();
                    }
                })
                .build();
        mRequestQueue.add(request);
    }

    /**
     * Uploads one log entry only when the locally stored switch for its category reads "yes".
     * ename selects the switch: "sdklog", "aflog" or "crashlog", and any other value sends
     * nothing. Whenever nothing is sent, the listener is never called, so callers cannot rely on a
     * callback.
     */
    public void postSDKLog(Context context, String ename, String logName, String logContent, final IResponseListener<PostLogResponse> listener) {
        // A null context skips the whole upload without calling the listener.
        if (context != null) {
            // Any exception is only printed, including a failed cast, a null switch field or a
            // null ename. sendLogRequest runs inside this block, so its exceptions are caught here
            // too.
            try {
                LocalDataSource localDataSource = new LocalDataSource(context);
                // The switch state is stored as a string under "log_switch" and turned back into
                // an object by FileUtil.deSerialization.
                String value = localDataSource.get("log_switch");
                // A null result turns every category off through the response != null checks
                // below.
                LogSwitchResponse response = (LogSwitchResponse) FileUtil.deSerialization(value);
                // Called on ename itself, so a null ename throws here and falls into the catch.
                if (ename.equals("sdklog")) {
                    // The comparison is exact and case-sensitive, so "Yes" or "YES" keeps uploads
                    // off. A null getSdklog() result throws into the catch.
                    if (response != null && response.getSdklog().equals("yes")) {
                        sendLogRequest(context, ename, logName, logContent, listener);
                    }
                } else if (ename.equals("aflog")) {
                    // Same gate for "aflog", using its own switch field.
                    if (response != null && response.getAflog().equals("yes")) {
                        sendLogRequest(context, ename, logName, logContent, listener);
                    }
                } else if (ename.equals("crashlog")) {
                    // Same gate for "crashlog". Only this category is Base64-encoded later in
                    // sendLogRequest.
                    if (response != null && response.getCrashlog().equals("yes")) {
                        sendLogRequest(context, ename, logName, logContent, listener);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the upload from a seconds timestamp, ids from the XianyuSDK singleton, device info as
     * JSON and the log content. The content is Base64-encoded for crash logs only.
     */
    private void sendLogRequest(Context context, String ename, String logName, String logContent, final IResponseListener<PostLogResponse> listener) {
        //获取当前秒
        String cpfds = System.currentTimeMillis() / 1000 + "";
        // Null ids from the singleton become empty strings for gameId, uid and channelId, so the
        // builder never receives null for these three. gameId takes the client id.
        String gameId;
        if (XianyuSDK.getInstance().getClientId() == null) {
            gameId = "";
        } else {
            gameId = XianyuSDK.getInstance().getClientId();
        }
        String uid;
        // getUserInfo() itself is not null-checked. If it returns null the call throws, and
        // postSDKLog's catch absorbs the exception.
        if (XianyuSDK.getInstance().getUserInfo().getUid() == null) {
            uid = "";
        } else {
            uid = XianyuSDK.getInstance().getUserInfo().getUid();
        }
        String channelId;
        if (XianyuSDK.getInstance().getChannelId() == null) {
            channelId = "";
        } else {
            channelId = XianyuSDK.getInstance().getChannelId();
        }
        // Device details are collected fresh for each upload, and Gson serializes the map into the
        // extradata string.
        Map<String, Object> devMap = DeviceUtil.getDeviceInfo(context);
        Gson gson = new Gson();
        String extraDataStr = gson.toJson(devMap);
        String base64Str;
        // For crash logs the string's bytes in the platform default charset are Base64-encoded.
        // Base64.DEFAULT inserts line breaks into long output. For the other categories, base64Str
        // holds the raw text unchanged.
        if (ename.equals("crashlog")) {
            byte[] bytes = logContent.getBytes();
            base64Str = Base64.encodeToString(bytes, Base64.DEFAULT);
        } else {
            base64Str = logContent;
        }
        // The type is fixed to "Android" here, as in getLogSwitch, and cpfds carries whole
        // seconds. For example, 1234567890123 ms is sent as "1234567890".
        SDKLogRequest request = new SDKLogRequest.Builder()
                .setCpfds(cpfds)
                .setChannelId(channelId)
                .setUid(uid)
                .setType("Android")
                .setEname(ename)
                .setLogName(logName)
                .setLogContent(base64Str)
                .setGameId(gameId)
                .setExtradata(extraDataStr)
                .setRequestMethod(Request.Method.POST)
                .setListener(new Response.Listener<PostLogResponse>() {
                    @Override
                    public void onResponse(PostLogResponse response) {
                        // Logged at verbose level before being forwarded to the caller.
                        LogUtils.v("sendLogRequest " + response);
                        listener.onSucceed(response);
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onFailed();
                    }
                })
                .build();
        // Queued like every other request; the listener fires only for uploads that passed the
        // switch check in postSDKLog.
        mRequestQueue.add(request);
    }
}
