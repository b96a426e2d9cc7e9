/*
 * Checks the e-mail and then the verification code before any network call, looks up the named
 * user's stored login token, and sends bind or get-code requests through the remote data source.
 * Each outcome goes back to the view through one callback. The constructor registers this
 * presenter with the view through setPresenter, so the view can then call bindEmail and getCode.
 * Bind attempts are posted as sdk log events at start, on each server answer (the answer
 * serialized with Gson) and on request failure. Only the two data sources and the view are kept as
 * state.
 */
package com.dormefen.sdk.lib.task.uc.bind.email;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.dormefen.sdk.lib.common.XianyuCode;
import com.dormefen.sdk.lib.net.IResponseListener;
import com.dormefen.sdk.lib.repository.DataSource;
import com.dormefen.sdk.lib.repository.local.LocalDataSource;
import com.dormefen.sdk.lib.repository.local.entity.UserBean;
import com.dormefen.sdk.lib.repository.response.BaseResponse;
import com.dormefen.sdk.lib.repository.response.PostLogResponse;
import com.dormefen.sdk.lib.repository.response.VcodeResponse;
import com.dormefen.sdk.lib.utils.ResourceUtil;
import com.dormefen.sdk.lib.utils.ValidateUtil;

public class UserCenterBindEmailPresenter implements UserCenterBindEmailContract.Presenter {
    private DataSource mRemoteSource;
    private LocalDataSource mLocalDataSource;
    private UserCenterBindEmailContract.View mView;

    /**
     * The view is stored first, then handed this presenter, so both sides point at each other once
     * construction ends.
     */
    public UserCenterBindEmailPresenter(@NonNull DataSource dataSource, @NonNull LocalDataSource localDataSource, @NonNull UserCenterBindEmailContract.View view) {
        this.mView = view;
        this.mView.setPresenter(this);
        mRemoteSource = dataSource;
        mLocalDataSource = localDataSource;
    }

    /**
     * Fire-and-forget log post: both callbacks are empty, so a failed or successful log never
     * changes the bind flow.
     */
    private void trackSdkLogEvent(Context context, String eventName, String logName, String content) {
        mRemoteSource.trackSdkLogEvent(context, eventName, logName, content, new IResponseListener<PostLogResponse>() {
            @Override
            public void onSucceed(PostLogResponse data) {

            }

            @Override
            public void onFailed() {

            }
        });
    }

    @Override
    public void start() {

    }

    /**
     * The checks run in order, e-mail format first and then code format, so a bad e-mail reports
     * only emailError even when the code is bad too. Each failed check returns before onLoading,
     * so the view shows loading only after both inputs pass.
     */
    @Override
    public void bindEmail(final String userName, String email, String vcode) {
        trackSdkLogEvent(mView.getViewContext(), "sdklog", "ucbindEmail", "start");
        /*------------Check the input parameters------------*/
        //E-mail address format verification fails
        if (!ValidateUtil.checkEmail(email)) {
            mView.emailError();
            return;
        }
        //Verification code format verification fails
        if (!ValidateUtil.checkCode(vcode)) {
            mView.codeError();
            return;
        }
        /*------------Sending the bind email request------------*/
        mView.onLoading();
        //Fetch user data
        UserBean bean = mLocalDataSource.getUser(userName);
        // With no stored user for this name, no request is sent and the view is told the login
        // has expired.
        if (bean != null) {
            // The stored logintoken authorises the request; the user name itself is not sent.
            mRemoteSource.bindEmail(mView.getViewContext(), email, vcode, bean.logintoken, new IResponseListener<BaseResponse>() {
                @Override
                public void onSucceed(BaseResponse data) {
                    String postLog = new Gson().toJson(data);
                    trackSdkLogEvent(mView.getViewContext(), "sdklog", "ucbindEmailonSucceed", postLog);
                    // Only XianyuCode.SUCCESS counts as bound; any other code passes the server
                    // message from getM to failed.
                    if (data.getC() == XianyuCode.SUCCESS) {
                        //Bound successfully
                        mView.succeed();
                    } else {
                        //The server rejected the binding
                        mView.failed(data.getM());
                    }
                }

                @Override
                public void onFailed() {
                    trackSdkLogEvent(mView.getViewContext(), "sdklog", "ucbindEmail", "onFailed");
                    //The interface fails to request
                    mView.networkError();
                }
            });
        } else {
            mView.failed(mView.getViewContext().getString(
                    ResourceUtil.getStringId(mView.getViewContext(), "dormefen_login_expired")));
        }
    }

    @Override
    public void getCode(String name, String email) {
        // Only the e-mail format is checked here. Unlike bindEmail, this path logs nothing and
        // does not call onLoading.
        if (!ValidateUtil.checkEmail(email)) {
            mView.emailError();
        } else {
            UserBean bean = mLocalDataSource.getUser(name);
            // With no stored user, nothing is sent and the view is told the login has expired.
            if (bean != null) {
                String token = bean.logintoken;
                mRemoteSource.getChangeEmailVcode(mView.getViewContext(), email, token, new IResponseListener<VcodeResponse>() {
                    @Override
                    public void onSucceed(VcodeResponse data) {
                        if (data.getC() == XianyuCode.SUCCESS) {
                            // The vcodetime from the response data is handed to the view as the
                            // wait before a new code can be requested; the fragment treats it as
                            // seconds.
                            mView.codeSucceed(data.getD().getVcodetime());
                        } else {
                            mView.codeFailed(data.getM());
                        }

                    }

                    @Override
                    public void onFailed() {
                        //The interface fails to request
                        mView.networkError();
                    }
                });
            } else {
                mView.codeFailed(mView.getViewContext().getString(
                        ResourceUtil.getStringId(mView.getViewContext(), "dormefen_login_expired")));
            }
        }
    }
}
