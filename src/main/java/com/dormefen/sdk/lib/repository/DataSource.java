/*
 * Gives one entry point for every remote call the SDK makes. Each public method is a one-line
 * pass-through: it looks up NetworkImpl.getInstance with the caller's context and hands on the
 * same arguments and listener. Nothing is returned directly, because results arrive through the
 * typed IResponseListener. DataSource keeps no state apart from its own singleton, so calls can
 * come in any order, and any request sequencing is left to NetworkImpl and the caller.
 */
package com.dormefen.sdk.lib.repository;

import android.app.Activity;
import android.content.Context;

import com.dormefen.sdk.lib.net.IResponseListener;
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

import java.util.Map;

public final class DataSource {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static DataSource sInstance;

    /**
     * Double-checked: the unsynchronized null test skips locking once the instance exists, and the
     * second test inside the class lock stops two racing first callers from each building one.
     */
    public static DataSource getInstance() {
        if (sInstance == null) {
            synchronized (DataSource.class) {
                if (sInstance == null) {
                    sInstance = new DataSource();
                }
            }
        }
        return sInstance;
    }

    /**
     * NetworkImpl is fetched with the same context on every call, so DataSource never holds a
     * Context and needs no setup before use.
     */
    public void getDeviceId(Context context, String users,
                            IResponseListener<InitialResponse> listener) {
        NetworkImpl.getInstance(context).getDeviceId(context, users, listener);
    }

    /**
     * packagename is forwarded unchanged, and the result is typed as InitialResponse, the same
     * type as getDeviceId.
     */
    public void getJrttInfo(Context context, String packagename,
                            IResponseListener<InitialResponse> listener) {
        NetworkImpl.getInstance(context).getJrttInfo(context, packagename, listener);
    }

    /**
     * getIDFA and getIDFALog take no arguments beyond context and listener, and both deliver an
     * InitialResponse.
     */
    public void getIDFA(Context context, IResponseListener<InitialResponse> listener) {
        NetworkImpl.getInstance(context).getIDFA(context, listener);
    }

    public void getIDFALog(Context context, IResponseListener<InitialResponse> listener) {
        NetworkImpl.getInstance(context).getIDFALog(context, listener);
    }

    /**
     * clientId comes before channel; both are Strings, so a swapped call would still compile.
     */
    public void getInitSetting(Context context, String clientId, String channel,
                               IResponseListener<GetSettingResponse> listener) {
        NetworkImpl.getInstance(context).getInitSetting(context, clientId, channel, listener);
    }

    /**
     * Needs an Activity, not a plain Context, and that Activity is used both to look up
     * NetworkImpl and as the call's context argument.
     */
    public void guestLogin(Activity context, IResponseListener<GuestResponse> listener) {
        NetworkImpl.getInstance(context).guestLogin(context, listener);
    }

    /**
     * Forwards uname, pwd and token in that order; all three are Strings, so a swapped call would
     * still compile.
     */
    public void upgradeUrs(Context context, String uname, String pwd, String token,
                           IResponseListener<LoginResponse> listener) {
        NetworkImpl.getInstance(context).upgradeUrs(context, uname, pwd, token, listener);
    }

    /**
     * uid comes before logintoken in the forwarded call.
     */
    public void autoLogin(Context context, String uid, String logintoken,
                          IResponseListener<LoginResponse> listener) {
        NetworkImpl.getInstance(context).autoLogin(context, uid, logintoken, listener);
    }

    public void ursLogin(Context context, String uname, String pwd,
                         IResponseListener<LoginResponse> listener) {
        NetworkImpl.getInstance(context).ursLogin(context, uname, pwd, listener);
    }

    public void ursRegister(Context context, String uname, String pwd,
                            IResponseListener<LoginResponse> listener) {
        NetworkImpl.getInstance(context).ursRegister(context, uname, pwd, listener);
    }

    /**
     * Only the token is sent, and the result comes back as CheckUcResponse.
     */
    public void checkUc(Context context, String token, IResponseListener<CheckUcResponse> listener) {
        NetworkImpl.getInstance(context).checkUc(context, token, listener);
    }

    public void checkUrs(Context context, String uname,
                         IResponseListener<CheckUrsResponse> listener) {
        NetworkImpl.getInstance(context).checkUrs(context, uname, listener);
    }

    public void phoneLoginByPwd(Context context, String phone, String password,
                                IResponseListener<LoginResponse> listener) {
        NetworkImpl.getInstance(context).phoneLoginByPwd(context, phone, password, listener);
    }

    /**
     * type is passed through untouched; this layer does not restrict its values.
     */
    public void getVcode(Context context, String phone, String type,
                         IResponseListener<VcodeResponse> listener) {
        NetworkImpl.getInstance(context).getVcode(context, phone, type, listener);
    }

    public void getEmailVcode(Context context, String emailAddress, IResponseListener<VcodeResponse> listener) {
        NetworkImpl.getInstance(context).getEmailVcode(context, emailAddress, listener);
    }

    /**
     * Same as getEmailVcode, with a token added after the address.
     */
    public void getChangeEmailVcode(Context context, String emailAddress, String token, IResponseListener<VcodeResponse> listener) {
        NetworkImpl.getInstance(context).getChangeEmailVcode(context, emailAddress, token, listener);
    }

    public void phoneLoginByCode(Context context, String phone, String vcode,
                                 IResponseListener<LoginResponse> listener) {
        NetworkImpl.getInstance(context).phoneLoginByCode(context, phone, vcode, listener);
    }

    /**
     * Despite its name, this forwards to NetworkImpl.verifyPhoneNumber, with phone and vcode in
     * the same order.
     */
    public void oldPhoneLoginByCode(Context context, String phone, String vcode,
                                    IResponseListener<LoginResponse> listener) {
        NetworkImpl.getInstance(context).verifyPhoneNumber(context, phone, vcode, listener);
    }

    /**
     * vcode comes before password here, while changePhoneNumber puts pwd before vcode, so check
     * the order when copying calls between them.
     */
    public void phoneRegAndLogin(Context context, String phone, String vcode, String password,
                                 IResponseListener<LoginResponse> listener) {
        NetworkImpl.getInstance(context).phoneRegAndLogin(context, phone, vcode, password,
                listener);
    }

    public void phoneCheck(Context context, String phone,
                           IResponseListener<PhoneCheckResponse> listener) {
        NetworkImpl.getInstance(context).phoneCheck(context, phone, listener);
    }

    /**
     * Same phone, vcode, password order as phoneRegAndLogin, but the listener receives a plain
     * BaseResponse.
     */
    public void mobileResetPwd(Context context, String phone, String vcode, String password,
                               IResponseListener<BaseResponse> listener) {
        NetworkImpl.getInstance(context).mobileResetPwd(context, phone, vcode, password, listener);
    }

    /**
     * uid is the last String argument, after password.
     */
    public void emailResetPwd(Context context, String emailAddress, String vcode, String password, String uid,
                              IResponseListener<BaseResponse> listener) {
        NetworkImpl.getInstance(context).emailResetPwd(context, emailAddress, vcode, password, uid, listener);
    }

    public void getPayType(Context context, String uid, String token,
                           IResponseListener<PayTypeResponse> listener) {
        NetworkImpl.getInstance(context).getPayType(context, uid, token, listener);
    }

    /**
     * Forwards to NetworkImpl.bindId in the order uid, identityCard, token.
     */
    public void bindID(Context context, String uid, String identityCard, String token,
                       IResponseListener<BaseResponse> listener) {
        NetworkImpl.getInstance(context).bindId(context, uid, identityCard, token, listener);
    }

    /**
     * The caller's map reference is handed on as is, so its keys make up the whole payment request
     * as built by NetworkImpl.
     */
    public void getPayInfo(Context context, Map<String, String> params,
                           IResponseListener<PayResponse> listener) {
        NetworkImpl.getInstance(context).getPayInfo(context, params, listener);
    }

    /**
     * The listener is typed String rather than a response class, so callers get whatever String
     * NetworkImpl delivers for cpOrderNo.
     */
    public void getOrderStatus(Context context, String cpOrderNo,
                               IResponseListener<String> listener) {
        NetworkImpl.getInstance(context).getOrderStatus(context, cpOrderNo, listener);
    }

    /**
     * Unlike changePhoneNumber, this variant takes no password, only phone, vcode and token.
     */
    public void changeUserPhoneNumber(Context context, String phone, String vcode, String token,
                                      IResponseListener<LoginResponse> listener) {
        NetworkImpl.getInstance(context).changeUserPhoneNumber(context, phone, vcode, token,
                listener);
    }

    /**
     * Argument order is phone, pwd, vcode, token, with all four as Strings.
     */
    public void changePhoneNumber(Context context, String phone, String pwd, String vcode,
                                  String token, IResponseListener<LoginResponse> listener) {
        NetworkImpl.getInstance(context).changePhoneNumber(context, phone, pwd, vcode, token,
                listener);
    }

    public void bindPhoneCheck(Context context, String phone, String token,
                               IResponseListener<PhoneCheckResponse> listener) {
        NetworkImpl.getInstance(context).bindPhoneCheck(context, phone, token, listener);
    }

    /**
     * Forwards uname, vcode and token in that order and reports through a BaseResponse.
     */
    public void bindEmail(Context context, String uname, String vcode, String token,
                          IResponseListener<BaseResponse> listener) {
        NetworkImpl.getInstance(context).bindEmail(context, uname, vcode, token, listener);
    }

    /**
     * oldPwd precedes newPwd; swapping them would still compile, since both are Strings.
     */
    public void changePwd(Context context, String oldPwd, String newPwd, String token,
                          IResponseListener<BaseResponse> listener) {
        NetworkImpl.getInstance(context).changePwd(context, oldPwd, newPwd, token,
                listener);
    }

    public void getBbsUrl(Context context, IResponseListener<BbsResponse> listener) {
        NetworkImpl.getInstance(context).getBbsUrl(context, listener);
    }

    /**
     * gameId is the only input besides the context.
     */
    public void getLogSwitch(Context context, String gameId,
                             IResponseListener<LogSwitchResponse> listener) {
        NetworkImpl.getInstance(context).getLogSwitch(context, gameId, listener);
    }

    /**
     * Forwards to postSDKLog in the order ename, logName, logContent.
     */
    public void trackSdkLogEvent(Context context, String ename, String logName, String logContent,
                                 IResponseListener<PostLogResponse> listener) {
        NetworkImpl.getInstance(context).postSDKLog(context, ename, logName, logContent, listener);
    }
}
