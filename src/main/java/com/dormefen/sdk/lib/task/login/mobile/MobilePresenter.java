/*
 * Drives the phone-login screen. Each action validates input locally, shows loading, calls the
 * remote data source and maps the reply onto view callbacks. Successful logins and registrations
 * save the user locally, copy uid and verify token into the UserInfo singleton, remember the name
 * and enable auto-login, then notify the host callback before the view. Most steps also send
 * tracking events through the same remote source, and their results are ignored. The host callback
 * may be null, and every use of it is guarded.
 */
package com.dormefen.sdk.lib.task.login.mobile;

import android.content.Context;

import com.ss.android.common.lib.EventUtils;
import com.dormefen.sdk.lib.common.XianyuCode;
import com.dormefen.sdk.lib.net.IResponseListener;
import com.dormefen.sdk.lib.repository.DataSource;
import com.dormefen.sdk.lib.repository.local.LocalDataSource;
import com.dormefen.sdk.lib.repository.local.entity.UserBean;
import com.dormefen.sdk.lib.repository.response.CheckUrsResponse;
import com.dormefen.sdk.lib.repository.response.LoginResponse;
import com.dormefen.sdk.lib.repository.response.PhoneCheckResponse;
import com.dormefen.sdk.lib.repository.response.PostLogResponse;
import com.dormefen.sdk.lib.repository.response.VcodeResponse;
import com.dormefen.sdk.lib.task.XianyuCallback;
import com.dormefen.sdk.lib.task.login.main.entity.UserInfo;
import com.dormefen.sdk.lib.utils.LogUtils;
import com.dormefen.sdk.lib.utils.ResourceUtil;
import com.dormefen.sdk.lib.utils.ValidateUtil;

public class MobilePresenter implements MobileContract.Presenter {
    private MobileContract.View mView;
    private DataSource mRemoteSource;
    private LocalDataSource mLocalDataSource;
    /**
     * May be null; when it is, results reach only the view.
     */
    private XianyuCallback mCallback;

    public MobilePresenter(DataSource remoteSource, LocalDataSource localDataSource, MobileContract.View view, XianyuCallback callback) {
        mView = view;
        // Hands this presenter to the view so the view can call its actions.
        mView.setPresenter(this);
        mRemoteSource = remoteSource;
        mLocalDataSource = localDataSource;
        mCallback = callback;
    }

    @Override
    public void start() {
    }

    /**
     * Sends a tracking event and ignores both outcomes, so a failed log does not change the login
     * flow.
     */
    private void trackSdkLogEvent(Context context, String eventName, String logName, String content) {
        mRemoteSource.trackSdkLogEvent(context, eventName, logName, content, new IResponseListener<PostLogResponse>() {
            @Override
            public void onSucceed(PostLogResponse content) {

            }

            @Override
            public void onFailed() {
            }
        });
    }


    @Override
    public void login(String phone, String pwd) {
        // Tracking and onLoading run before validation, so an invalid phone still logs a start
        // event and shows loading before nameError.
        trackSdkLogEvent(mView.getViewContext(), "sdklog", "phoneLoginByPwd", "phoneLoginByPwdStart");
        mView.onLoading();
        // The phone is checked before the password, so when both are invalid only nameError is
        // reported.
        if (!ValidateUtil.checkPhoneNum(phone)) {
            mView.nameError();
            return;
        }
        if (!ValidateUtil.isPwdEnable(pwd)) { //密码
            mView.pwdError();
            return;
        }
        mRemoteSource.phoneLoginByPwd(mView.getViewContext(), phone, pwd, new IResponseListener<LoginResponse>() {
            @Override
            public void onSucceed(LoginResponse content) {
                // Only the result code is logged; the response carries the session token
                String s = String.valueOf(content.getC());
                trackSdkLogEvent(mView.getViewContext(), "sdklog", "phoneLoginByPwdOnSucceed", s);
                // A negative result code means the server rejected the login; zero or positive is
                // treated as success. Here the host callback gets the same network-error string as
                // for a transport failure.
                if (content.getC() < 0) {
                    mView.loginFailed(content.getM());
                    if (mCallback != null) {
                        mCallback.onFail(mView.getViewContext().getString(ResourceUtil.getStringId(mView.getViewContext(), "dormefen_login_fetch_config_network_error")));
                    }
                } else {
                    // Persists the user, then copies cpuid as the uid, along with the verify
                    // token, into the shared UserInfo.
                    UserBean userBean = content.toUserBean();
                    mLocalDataSource.saveUser(userBean);
                    UserInfo.getInstance().setUid(content.getD().getCpuid());
                    UserInfo.getInstance().setVerifytoken(content.getD().getVerifytoken());
                    // Stores the account name under remember_name and sets autologin to true in
                    // local storage.
                    mLocalDataSource.put("remember_name", content.getD().getUname());
                    mLocalDataSource.put("autologin", true);
                    // The host callback fires before the view's loginSucceed.
                    if (mCallback != null) {
                        mCallback.onSuccess();
                    }
                    mView.loginSucceed();
                }
            }

            @Override
            public void onFailed() {
                // On a transport failure the view shows a network error, and the host receives the
                // same localized message used for rejected logins.
                trackSdkLogEvent(mView.getViewContext(), "sdklog", "phoneLoginByPwd", "pwd log onFailed");
                mView.networkError();
                if (mCallback != null) {
                    mCallback.onFail(mView.getViewContext().getString(ResourceUtil.getStringId(mView.getViewContext(), "dormefen_login_fetch_config_network_error")));
                }
            }
        });
    }

    @Override
    public void loginByCode(String phone, String code) {
        trackSdkLogEvent(mView.getViewContext(), "sdklog", "loginByCode", "phoneLoginloginByCodeStart");
        mView.onLoading();
        // Uses the same ordering as password login, with the code checked in place of the
        // password.
        if (!ValidateUtil.checkPhoneNum(phone)) {
            mView.nameError();
            return;
        }
        if (!ValidateUtil.checkCode(code)) { //验证码
            mView.codeError();
            return;
        }
        mRemoteSource.phoneLoginByCode(mView.getViewContext(), phone, code, new IResponseListener<LoginResponse>() {
            @Override
            public void onSucceed(LoginResponse content) {
                LogUtils.e("phoneLoginByCode" + content.toString());
                trackSdkLogEvent(mView.getViewContext(), "sdklog", "loginByCodeOnSucceed", String.valueOf(content.getC()));
                // Same rule as password login: a negative code fails, and anything else stores the
                // session the same way.
                if (content.getC() < 0) {
                    mView.loginFailed(content.getM());
                    if (mCallback != null) {
                        mCallback.onFail(mView.getViewContext().getString(ResourceUtil.getStringId(mView.getViewContext(), "dormefen_login_fetch_config_network_error")));
                    }
                } else {
                    UserBean userBean = content.toUserBean();
                    mLocalDataSource.saveUser(userBean);
                    UserInfo.getInstance().setUid(content.getD().getCpuid());
                    UserInfo.getInstance().setVerifytoken(content.getD().getVerifytoken());
                    mLocalDataSource.put("remember_name", content.getD().getUname());
                    mLocalDataSource.put("autologin", true);
                    if (mCallback != null) {
                        mCallback.onSuccess();
                    }
                    mView.loginSucceed();
                }
            }

            @Override
            public void onFailed() {
                trackSdkLogEvent(mView.getViewContext(), "sdklog", "loginByCode", "onFailed");
                mView.networkError();
                if (mCallback != null) {
                    mCallback.onFail(mView.getViewContext().getString(ResourceUtil.getStringId(mView.getViewContext(), "dormefen_login_fetch_config_network_error")));
                }
            }
        });
    }

    @Override
    public void getCode(String phone, String isreg) {
        // Unlike the login actions, this sends no tracking events.
        mView.onLoading();
        if (!ValidateUtil.checkPhoneNum(phone)) {
            mView.nameError();
            return;
        }
        // isreg is passed through unchanged and later routes the reply: "1", in any case, selects
        // the registration callbacks, while any other value, including null, selects the login
        // ones.
        mRemoteSource.getVcode(mView.getViewContext(), phone, isreg, new IResponseListener<VcodeResponse>() {
            @Override
            public void onSucceed(VcodeResponse content) {
                if (content.getC() == XianyuCode.SUCCESS) {
                    // Only isvcodesent values 1 and 2 count as sent. For example, isreg "1" with
                    // isvcodesent 2 calls codeRegSucceed with vcodetime, while isreg "0" with
                    // isvcodesent 0 calls codeFailed with vcodemsg.
                    if (content.getD().getIsvcodesent() == 1 || content.getD().getIsvcodesent() == 2) {
                        if (!"1".equalsIgnoreCase(isreg)) {
                            mView.codeSucceed(content.getD().getVcodetime());
                        } else {
                            mView.codeRegSucceed(content.getD().getVcodetime());
                        }
                    } else {
                        if (!"1".equalsIgnoreCase(isreg)) {
                            mView.codeFailed(content.getD().getVcodemsg());
                        } else {
                            mView.codeRegFailed(content.getD().getVcodemsg());
                        }
                    }
                } else {
                    // A non-success result code still reads the message from the reply's data
                    // section.
                    if (!"1".equalsIgnoreCase(isreg)) {
                        mView.codeFailed(content.getD().getVcodemsg());
                    } else {
                        mView.codeRegFailed(content.getD().getVcodemsg());

                    }
                }
            }

            @Override
            public void onFailed() {
                // A transport failure reaches only the view; the host callback is not notified for
                // code requests.
                mView.networkError();
            }
        });
    }

    @Override
    public void phoneRegister(String phone, String pwd, String code) {
        trackSdkLogEvent(mView.getViewContext(), "sdklog", "phoneRegAndLogin", "phoneRegisterStart");
        mView.onLoading();
        // Checks run phone, then code, then password, so the first failing field decides which
        // error the view shows.
        if (!ValidateUtil.checkPhoneNum(phone)) {
            mView.nameError();
            return;
        }
        if (!ValidateUtil.checkCode(code)) {
            mView.codeError();
            return;
        }
        if (!ValidateUtil.isPwdEnable(pwd)) { //密码
            mView.pwdError();
            return;
        }
        // The data source takes the code before the password, the reverse of this method's
        // parameter order.
        mRemoteSource.phoneRegAndLogin(mView.getViewContext(), phone, code, pwd, new IResponseListener<LoginResponse>() {
            @Override
            public void onSucceed(LoginResponse content) {
                trackSdkLogEvent(mView.getViewContext(), "sdklog", "phoneRegAndLogin", String.valueOf(content.getC()));

                if (content.getC() < 0) {
                    mView.loginFailed(content.getM());
                    if (mCallback != null) {
                        mCallback.onFail(mView.getViewContext().getString(ResourceUtil.getStringId(mView.getViewContext(), "dormefen_login_fetch_config_network_error")));
                    }
                } else {
                    UserBean userBean = content.toUserBean();
                    mLocalDataSource.saveUser(userBean);
                    UserInfo.getInstance().setUid(content.getD().getCpuid());
                    UserInfo.getInstance().setVerifytoken(content.getD().getVerifytoken());
                    mLocalDataSource.put("remember_name", content.getD().getUname());
                    mLocalDataSource.put("autologin", true);
                    // Unlike login, a successful registration also records a mobile_register event
                    // through EventUtils before the host and view are told.
                    EventUtils.setRegister("mobile_register", true);
                    LogUtils.e("initTouTiaoSDK", "mobile_register");
                    if (mCallback != null) {
                        mCallback.onSuccess();
                    }
                    mView.loginSucceed();
                }
            }

            @Override
            public void onFailed() {
                trackSdkLogEvent(mView.getViewContext(), "sdklog", "phoneRegAndLogin", "onFailed");

                mView.networkError();
                if (mCallback != null) {
                    mCallback.onFail(mView.getViewContext().getString(ResourceUtil.getStringId(mView.getViewContext(), "dormefen_login_fetch_config_network_error")));
                }
            }
        });
    }

    @Override
    public void phoneCheck(String phone) {
        trackSdkLogEvent(mView.getViewContext(), "sdklog", "phoneCheck", "phoneCheckStart");
        mView.onLoading();
        if (!ValidateUtil.checkPhoneNum(phone)) {
            mView.nameError();
            return;
        }
        mRemoteSource.phoneCheck(mView.getViewContext(), phone, new IResponseListener<PhoneCheckResponse>() {
            @Override
            public void onSucceed(PhoneCheckResponse content) {
                trackSdkLogEvent(mView.getViewContext(), "sdklog", "phoneOnSucceed", content.toString());

                // A non-success code is shown as a network error, the same as a transport failure.
                if (content.getC() == XianyuCode.SUCCESS) {
                    if (content.getD().getIsexist() == 0) {
                        //去注册
                        mView.phoneNotExists();
                        // The same reply reports whether a registration code was sent; as in
                        // getCode, only 1 and 2 count as sent.
                        if (content.getD().getIsvcodesent() == 1 || content.getD().getIsvcodesent() == 2) {
                            mView.codeRegSucceed(content.getD().getVcodetime());
                        } else {
                            mView.codeRegFailed(content.getD().getVcodemsg());
                        }
                    } else if (content.getD().getIsexist() == 1) {
                        //存在
                        mView.phoneExists();
                    } else if (content.getD().getIsexist() == 2) {
                        //老系统存在
                        mView.openOld(phone);
                    }
                } else {
                    mView.networkError();
                }

            }

            @Override
            public void onFailed() {
                trackSdkLogEvent(mView.getViewContext(), "sdklog", "phoneOnSucceed", "onFailed");
                mView.networkError();
            }
        });
    }

    @Override
    public void checkUrs(String message) {
        // The input is validated as a phone number before onLoading. Unlike the other actions,
        // invalid input reports nameError without showing loading.
        if (!ValidateUtil.checkPhoneNum(message)) {
            mView.nameError();
            return;
        }
        mView.onLoading();
        mRemoteSource.checkUrs(mView.getViewContext(), message, new IResponseListener<CheckUrsResponse>() {
            @Override
            public void onSucceed(CheckUrsResponse content) {
                // On success, the account's uid, phone and email go to openFindPwd; otherwise the
                // server message goes to checkFailed.
                if (content.getC() == XianyuCode.SUCCESS) {
                    String uid = content.getD().getUid();
                    String phone = content.getD().getPhone();
                    String email = content.getD().getEmail();
                    mView.openFindPwd(uid, phone, email);
                } else {
                    mView.checkFailed(content.getM());
                }
            }

            @Override
            public void onFailed() {
                mView.networkError();

            }
        });
    }

    @Override
    public void close() {
        // Only when a host callback exists are the uid and verify token blanked in UserInfo and
        // the host told of cancellation; with no callback, close does nothing.
        if (mCallback != null) {
            UserInfo.getInstance().setUid("");
            UserInfo.getInstance().setVerifytoken("");
            mCallback.onCancel();
        }
    }
}
