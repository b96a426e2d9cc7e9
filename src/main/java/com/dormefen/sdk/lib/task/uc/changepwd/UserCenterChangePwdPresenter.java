/*
 * Implements the password change. changePwd checks the three inputs in a fixed order and stops at
 * the first problem. Only then does it look up the user's local record for the login token and
 * send the remote request. start() does nothing, so the token is read on every call instead of
 * being kept. Server replies go to succeed or failed, transport errors go to networkError, and
 * each step is logged remotely without waiting for the log result.
 */
package com.dormefen.sdk.lib.task.uc.changepwd;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dormefen.sdk.lib.common.XianyuCode;
import com.dormefen.sdk.lib.net.IResponseListener;
import com.dormefen.sdk.lib.repository.DataSource;
import com.dormefen.sdk.lib.repository.local.LocalDataSource;
import com.dormefen.sdk.lib.repository.local.entity.UserBean;
import com.dormefen.sdk.lib.repository.response.BaseResponse;
import com.dormefen.sdk.lib.repository.response.PostLogResponse;
import com.dormefen.sdk.lib.utils.ResourceUtil;
import com.dormefen.sdk.lib.utils.ValidateUtil;

public class UserCenterChangePwdPresenter implements UserCenterChangePwdContract.Presenter {

    private UserCenterChangePwdContract.View mView;
    private DataSource mRemoteSource;
    private LocalDataSource mLocalDataSource;

    public UserCenterChangePwdPresenter(DataSource remoteSource, LocalDataSource localDataSource,
            UserCenterChangePwdContract.View view) {
        mView = view;
        mView.setPresenter(this);
        mRemoteSource = remoteSource;
        mLocalDataSource = localDataSource;
    }


    @Override
    public void start() {
    }

    /**
     * Log upload whose success and failure are both ignored.
     */
    private void trackSdkLogEvent(Context context, String eventName,String logName, String content){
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
    public void changePwd(String username, String oldPwd, String pwd, String repeat) {

        // No onLoading call is made on this path, so the view's progress bar is never shown by it.
        trackSdkLogEvent(mView.getViewContext(),"sdklog", "usercenterChangePwd", "start");

        // Emptiness is checked for all three fields before any format check. For example, an empty
        // old password with an invalid new one reports only the old-password-empty message.
        if (TextUtils.isEmpty(oldPwd)){
            mView.pwdError("dormefen_login_input_set_old_password_empty");
            return;
        }

        if (TextUtils.isEmpty(pwd)){
            mView.pwdError("dormefen_login_input_set_new_password_empty");
            return;
        }

        if (TextUtils.isEmpty(repeat)){
            mView.pwdError("dormefen_login_input_set_repeat_password_empty");
            return;
        }


        // The repeat field gets no format check of its own; it passes only by equalling pwd, which
        // has already passed isPwdEnable.
        if (!ValidateUtil.isPwdEnable(oldPwd)){
            mView.pwdError("dormefen_login_input_set_old_password_again");
            return;
        }

        if (!ValidateUtil.isPwdEnable(pwd)){
            mView.pwdError("dormefen_login_input_set_new_password_again");
            return;
        }

        // pwd is known to be non-empty here, so equals is never called on null.
        if (!pwd.equals(repeat)){
            mView.pwdError("dormefen_login_login_failed_password_diffrent_error");
            return;
        }

        // The token comes from the local record for username. With no record, no request is sent
        // and the view is told the login has expired.
        UserBean bean = mLocalDataSource.getUser(username);
        if(bean!=null){
            // The username is used only for the local lookup; the request carries the old and new
            // passwords and the token.
            mRemoteSource.changePwd(mView.getViewContext(), oldPwd, pwd,  bean.logintoken,
                    new IResponseListener<BaseResponse>() {
                        @Override
                        public void onSucceed(BaseResponse response) {
                            String json = new Gson().toJson(response);
                            trackSdkLogEvent(mView.getViewContext(),"sdklog", "usercenterChangePwdonSucceed", json);
                            // Only the SUCCESS code counts; any other code shows the server's
                            // message text.
                            if (response.getC() == XianyuCode.SUCCESS) {
                                mView.succeed();
                            } else {
                                mView.failed(response.getM());
                            }
                        }

                        @Override
                        public void onFailed() {
                            // A network failure is logged under the same log name as the start
                            // entry, with the content "onFailed".
                            trackSdkLogEvent(mView.getViewContext(),"sdklog", "usercenterChangePwd", "onFailed");

                            mView.networkError();
                        }
                    });
        } else {
            mView.failed(mView.getViewContext().getString(
                    ResourceUtil.getStringId(mView.getViewContext(), "dormefen_login_expired")));
        }

    }
}
