/*
 * Drives the mobile upgrade flow in three remote steps: checking a phone number for binding,
 * sending a verification code, and changing the account's phone number. Phone check and upgrade
 * look up the stored UserBean by user name and send its logintoken, and each path ends in one
 * result callback on the view. A successful upgrade updates the UserInfo singleton and saves the
 * returned user locally, also recording its name under "remember_name". Progress of phone check
 * and upgrade is sent through trackSdkLogEvent, whose results are ignored.
 */
package com.dormefen.sdk.lib.task.uc.upgrade.mobile;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dormefen.sdk.lib.common.XianyuCode;
import com.dormefen.sdk.lib.net.IResponseListener;
import com.dormefen.sdk.lib.repository.DataSource;
import com.dormefen.sdk.lib.repository.local.LocalDataSource;
import com.dormefen.sdk.lib.repository.local.entity.UserBean;
import com.dormefen.sdk.lib.repository.response.LoginResponse;
import com.dormefen.sdk.lib.repository.response.PhoneCheckResponse;
import com.dormefen.sdk.lib.repository.response.PostLogResponse;
import com.dormefen.sdk.lib.repository.response.VcodeResponse;
import com.dormefen.sdk.lib.task.login.main.entity.UserInfo;
import com.dormefen.sdk.lib.utils.ResourceUtil;
import com.dormefen.sdk.lib.utils.ValidateUtil;

public class UserCenterUpgradeMobilePresenter implements UserCenterUpgradeMobileContract.Presenter {
    private UserCenterUpgradeMobileContract.View mView;
    private DataSource mRemoteSource;
    private LocalDataSource mLocalDataSource;

    public UserCenterUpgradeMobilePresenter(DataSource remoteSource, LocalDataSource localDataSource, UserCenterUpgradeMobileContract.View view) {
        mView = view;
        mView.setPresenter(this);
        mRemoteSource = remoteSource;
        mLocalDataSource = localDataSource;
    }

    /**
     * Sends a log event through the remote source; both listener callbacks are empty, so logging
     * neither changes the flow nor reports its own errors.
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
    public void start() {

    }

    @Override
    public void phoneCheck(String userName, String number) {
        trackSdkLogEvent(mView.getViewContext(), "sdklog", "phoneCheck", "start");
        // onLoading is shown before validation, so mobileError and every later result callback
        // must hide the progress bar again.
        mView.onLoading();
        // Only the number is validated locally; userName is used just to find the stored user.
        boolean isPhoneNum = ValidateUtil.checkPhoneNum(number);
        if (!isPhoneNum) {
            mView.mobileError();
        } else {
            // The stored user's logintoken goes with the request; if no user is stored under
            // userName, no request is sent and the login has expired.
            UserBean user = mLocalDataSource.getUser(userName);
            if (user != null) {
                mRemoteSource.bindPhoneCheck(mView.getViewContext(), number, user.logintoken, new IResponseListener<PhoneCheckResponse>() {
                    @Override
                    public void onSucceed(PhoneCheckResponse response) {
                        String json = new Gson().toJson(response);
                        // The whole response is serialised to JSON with Gson as the log content.
                        trackSdkLogEvent(mView.getViewContext(), "sdklog", "phoneCheckOnSuccess", json);
                        if (response.getC() == XianyuCode.SUCCESS) {
                            // For example a success code with isexist 1 or 2 moves the view on,
                            // while success with isexist 0 or any other value fails with the
                            // server message m.
                            if (response.getD().getIsexist() == 1 || response.getD().getIsexist() == 2) {
                                mView.phoneCheckSucceed();
                            } else {
                                mView.phoneCheckFailed(response.getM());
                            }
                        } else {
                            mView.phoneCheckFailed(response.getM());
                        }
                    }

                    @Override
                    public void onFailed() {
                        // A transport failure is logged under the phoneCheck name with content
                        // "onFailed", not under the success event name.
                        trackSdkLogEvent(mView.getViewContext(), "sdklog", "phoneCheck", "onFailed");
                        mView.networkError();
                    }
                });
            } else {
                mView.phoneCheckFailed(mView.getViewContext().getString(
                        ResourceUtil.getStringId(mView.getViewContext(), "dormefen_login_expired")));
            }
        }
    }

    @Override
    public void getCode(String number) {
        // Requests a code for the number as typed, with the fixed type argument "4"; unlike
        // phoneCheck there is no local check, loading state or log event here.
        mRemoteSource.getVcode(mView.getViewContext(), number, "4", new IResponseListener<VcodeResponse>() {
            @Override
            public void onSucceed(VcodeResponse response) {
                if (response.getC() == XianyuCode.SUCCESS) {
                    // A success code alone is not enough: isvcodesent must be 1, and vcodetime
                    // goes to the view, which treats it as seconds.
                    if (response.getD().getIsvcodesent() == 1) {
                        mView.codeSucceed(response.getD().getVcodetime());
                    } else {
                        mView.codeFailed(response.getD().getVcodemsg());
                    }
                } else {
                    mView.codeFailed(response.getM());
                }
            }

            @Override
            public void onFailed() {
                mView.networkError();
            }
        });
    }

    @Override
    public void upgrade(String userName, String number, String pwd, String code) {
        trackSdkLogEvent(mView.getViewContext(), "sdklog", "changePhoneNumber", "start");
        // Codes that are empty or longer than five characters are rejected before any request,
        // e.g. "123456" fails while "1234" passes; characters are not checked, and this path skips
        // onLoading.
        if (TextUtils.isEmpty(code) || code.length() > 5) {
            mView.codeFormatError();
        } else {
            mView.onLoading();
            UserBean user = mLocalDataSource.getUser(userName);
            if (user != null) {
                // The number from the first page, the new password and the code are sent together
                // with the stored logintoken.
                mRemoteSource.changePhoneNumber(mView.getViewContext(), number, pwd, code, user.logintoken,
                        new IResponseListener<LoginResponse>() {
                            @Override
                            public void onSucceed(LoginResponse response) {
                                // Only the result code is logged; the response carries the
                                // session token
                                String json = String.valueOf(response.getC());
                                trackSdkLogEvent(mView.getViewContext(), "sdklog", "changePhoneNumberonSucceed", json);
                                if (response.getC() == XianyuCode.SUCCESS) {
                                    // succeed is called first, then UserInfo receives the returned
                                    // cpuid as uid together with the returned verifytoken.
                                    mView.succeed();
                                    UserInfo.getInstance().setUid(response.getD().getCpuid());
                                    UserInfo.getInstance().setVerifytoken(response.getD().getVerifytoken());

                                    // The response is converted to a UserBean and saved, and its
                                    // uname is stored under the "remember_name" key.
                                    UserBean userBean = response.toUserBean();
                                    mLocalDataSource.saveUser(userBean);
                                    mLocalDataSource.put("remember_name", userBean.uname);
                                } else {
                                    mView.failed(response.getM());
                                }
                            }

                            @Override
                            public void onFailed() {
                                // Transport failures are logged under changePhoneNumber with
                                // content "onFailed" before the network error is shown.
                                trackSdkLogEvent(mView.getViewContext(), "sdklog", "changePhoneNumber", "onFailed");
                                mView.networkError();
                            }
                        });
            } else {
                mView.failed(mView.getViewContext().getString(
                        ResourceUtil.getStringId(mView.getViewContext(), "dormefen_login_expired")));
            }
        }
    }

    @Override
    public void switchAccount() {

    }

    @Override
    public void close() {

    }
}
