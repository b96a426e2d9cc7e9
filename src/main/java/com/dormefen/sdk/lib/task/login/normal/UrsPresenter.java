/*
 * Validates account and password input, runs the remote login or account lookup, and turns each
 * outcome into view callbacks plus a result for the SDK caller's callback. Input checks run in a
 * fixed order (empty, account format, password format), stop at the first failure and come before
 * any network call. On a successful login the user is stored locally and the shared UserInfo
 * singleton gets the uid and verify token. The remembered name and auto-login flag are then saved
 * before the caller is notified. Requests also send tracking events through the same remote
 * source, and their results are ignored.
 */
package com.dormefen.sdk.lib.task.login.normal;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dormefen.sdk.lib.common.XianyuCode;
import com.dormefen.sdk.lib.net.IResponseListener;
import com.dormefen.sdk.lib.repository.DataSource;
import com.dormefen.sdk.lib.repository.local.LocalDataSource;
import com.dormefen.sdk.lib.repository.local.entity.UserBean;
import com.dormefen.sdk.lib.repository.response.CheckUrsResponse;
import com.dormefen.sdk.lib.repository.response.LoginResponse;
import com.dormefen.sdk.lib.repository.response.PhoneCheckResponse;
import com.dormefen.sdk.lib.repository.response.PostLogResponse;
import com.dormefen.sdk.lib.task.XianyuCallback;
import com.dormefen.sdk.lib.task.login.main.entity.UserInfo;
import com.dormefen.sdk.lib.utils.ResourceUtil;
import com.dormefen.sdk.lib.utils.ValidateUtil;

public class UrsPresenter implements UrsContract.Presenter {

    private XianyuCallback mCallback;
    private UrsContract.View mView;
    private DataSource mRemoteSource;
    private LocalDataSource mLocalDataSource;

    public UrsPresenter(DataSource remoteSource, LocalDataSource localDataSource, UrsContract.View view,
                        XianyuCallback callback) {
        mView = view;
        // Registers this presenter with the view inside the constructor, so the view's click
        // handlers have a presenter to call as soon as construction ends.
        mView.setPresenter(this);
        mRemoteSource = remoteSource;
        mLocalDataSource = localDataSource;
        // The callback may be null; every use below checks it first, so without a callback only
        // the view is updated.
        mCallback = callback;
    }

    @Override
    public void start() {

    }

    /**
     * Fire-and-forget: both listener methods are empty, so a failed tracking request is neither
     * retried nor reported and never changes the login flow.
     */
    private void trackSdkLogEvent(Context context, String eventName, String logName, String content) {
        mRemoteSource.trackSdkLogEvent(context, eventName, logName, content, new IResponseListener<PostLogResponse>() {
            @Override
            public void onSucceed(PostLogResponse response) {

            }

            @Override
            public void onFailed() {
            }
        });
    }

    @Override
    public void login(final String name, String pwd) {
        // Logged before validation, so the start event is sent even when the input is rejected
        // locally.
        trackSdkLogEvent(mView.getViewContext(), "sdklog", "ursLogin", "start");
        if (TextUtils.isEmpty(name)) {
            mView.nameEmpty();
        } else if (!ValidateUtil.isAccountEnable(name)) {
            mView.nameError();
        } else if (!ValidateUtil.isPwdEnable(pwd)) {
            mView.pwdError();
        } else {
            // The progress bar is shown only once every local check has passed; the three error
            // branches above never show it.
            mView.onLoading();
            IResponseListener<LoginResponse> listener = new IResponseListener<LoginResponse>() {
                @Override
                public void onSucceed(LoginResponse response) {
                    // Only the result code is logged; the response carries the session token
                    String message = String.valueOf(response.getC());
                    trackSdkLogEvent(mView.getViewContext(), "sdklog", "ursLoginonSucceed", message);
                    // Any negative code is a failure and zero or positive is a success; for
                    // example c = -1 shows the server message m, while c = 0 stores the user.
                    if (response.getC() < 0) {
                        mView.loginFailed(response.getM());
                        if (mCallback != null) {
                            mCallback.onFail(mView.getViewContext().getString(
                                    ResourceUtil.getStringId(mView.getViewContext(),
                                            "dormefen_login_fetch_config_network_error")));
                        }
                    } else {
                        // Saving the user, filling UserInfo and storing the name and auto-login
                        // flag all happen before the caller's onSuccess, so the caller sees the
                        // new session state already in place.
                        UserBean user = response.toUserBean();
                        mLocalDataSource.saveUser(user);
                        UserInfo.getInstance().setUid(response.getD().getCpuid());
                        UserInfo.getInstance().setVerifytoken(response.getD().getVerifytoken());
                        mLocalDataSource.put("remember_name", response.getD().getUname());
                        mLocalDataSource.put("autologin", true);
                        if (mCallback != null) {
                            mCallback.onSuccess();
                        }
                        // The view is told last; on the fragment this finishes the activity.
                        mView.loginSucceed();
                    }
                }

                @Override
                public void onFailed() {
                    trackSdkLogEvent(mView.getViewContext(), "sdklog", "ursLogin", "onFailed");
                    mView.networkError();
                    if (mCallback != null) {
                        mCallback.onFail(mView.getViewContext().getString(
                                ResourceUtil.getStringId(mView.getViewContext(),
                                        "dormefen_login_fetch_config_network_error")));
                    }
                }
            };
            // The result arrives later through the listener above, not as a return value.
            mRemoteSource.ursLogin(mView.getViewContext(), name, pwd, listener);
        }
    }

    private void phoneCheck(final String number) {
        mView.onLoading();
        IResponseListener<PhoneCheckResponse> listener = new IResponseListener<PhoneCheckResponse>() {
            @Override
            public void onSucceed(PhoneCheckResponse response) {
                if (response.getC() == XianyuCode.SUCCESS) {
                    if (response.getD().getIsexist() == 2) {
                        mView.openOld(number);
                    } else if (response.getD().getIsexist() == 0) {
                        mView.openMobileLogin(number, false);
                    } else if (response.getD().getIsexist() == 1) {
                        mView.openMobileLogin(number, true);
                    }
                } else {
                    mView.loginFailed(response.getM());
                }
            }

            @Override
            public void onFailed() {
                mView.networkError();
            }
        };
        mRemoteSource.phoneCheck(mView.getViewContext(), number, listener);
    }

    @Override
    public void close() {
        // UserInfo is cleared and onCancel sent only when a callback exists; with no callback,
        // closing changes no shared state.
        if (mCallback != null) {
            UserInfo.getInstance().setUid("");
            UserInfo.getInstance().setVerifytoken("");
            mCallback.onCancel();
        }
    }

    @Override
    public void checkUrs(final String uname) {
        trackSdkLogEvent(mView.getViewContext(), "sdklog", "checkUrs", "start");
        if (TextUtils.isEmpty(uname)) {
            mView.nameEmpty();
        } else if (!ValidateUtil.isAccountEnable(uname)) {
            mView.nameError();
        } else {
            mView.onLoading();
            IResponseListener<CheckUrsResponse> listener = new IResponseListener<CheckUrsResponse>() {
                @Override
                public void onSucceed(CheckUrsResponse response) {
                    String message = new Gson().toJson(response);
                    trackSdkLogEvent(mView.getViewContext(), "sdklog", "checkUrsonSucceed", message);
                    // Only an exact SUCCESS code opens password recovery; any other code shows the
                    // server's message through checkFailed.
                    if (response.getC() == XianyuCode.SUCCESS) {
                        String uid = response.getD().getUid();
                        String mobile = response.getD().getPhone();
                        String email = response.getD().getEmail();
                        mView.openFindPwd(uid, mobile, email);
                    } else {
                        mView.checkFailed(response.getM());
                    }
                }

                @Override
                public void onFailed() {
                    trackSdkLogEvent(mView.getViewContext(), "sdklog", "checkUrs", "onFailed");
                    mView.networkError();
                }
            };
            mRemoteSource.checkUrs(mView.getViewContext(), uname, listener);
        }
    }
}
