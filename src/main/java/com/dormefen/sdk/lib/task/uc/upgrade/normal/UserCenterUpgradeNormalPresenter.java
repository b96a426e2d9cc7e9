/*
 * Drives the account upgrade. bind checks the name and password locally, then uses cpuid to look
 * up the stored user and its login token, then sends the name, password and token to the remote
 * source. The asynchronous reply is turned into view calls. A success also updates the shared
 * UserInfo uid and verify token, saves the returned user locally and stores its name under the
 * remember_name key. Each stage posts a log event whose result is ignored. The view is attached in
 * the constructor, and bind reads its context throughout.
 */
package com.dormefen.sdk.lib.task.uc.upgrade.normal;

import android.content.Context;

import com.dormefen.sdk.lib.common.XianyuCode;
import com.dormefen.sdk.lib.net.IResponseListener;
import com.dormefen.sdk.lib.repository.DataSource;
import com.dormefen.sdk.lib.repository.local.LocalDataSource;
import com.dormefen.sdk.lib.repository.local.entity.UserBean;
import com.dormefen.sdk.lib.repository.response.LoginResponse;
import com.dormefen.sdk.lib.repository.response.PostLogResponse;
import com.dormefen.sdk.lib.task.login.main.entity.UserInfo;
import com.dormefen.sdk.lib.utils.ResourceUtil;
import com.dormefen.sdk.lib.utils.ValidateUtil;

public class UserCenterUpgradeNormalPresenter implements UserCenterUpgradeNormalContract.Presenter {

    private DataSource mRemoteSource;
    private UserCenterUpgradeNormalContract.View mView;
    private LocalDataSource mLocalDataSource;

    public UserCenterUpgradeNormalPresenter(DataSource remoteSource, LocalDataSource localDataSource,
                                     UserCenterUpgradeNormalContract.View view) {
        mView = view;
        // Registers this presenter on the view during construction, so the view holds the same
        // instance the caller gets back.
        mView.setPresenter(this);
        mRemoteSource = remoteSource;
        mLocalDataSource = localDataSource;
    }

    /**
     * Sends one log record through the remote source; both callbacks are empty, so a failed post
     * never reaches the view.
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
    public void bind(final String cpuid, final String loginname, String password) {

        // Logged before validation, so a start event is posted even when the input is then
        // rejected.
        trackSdkLogEvent(mView.getViewContext(), "sdklog", "upgradeUrs", "start");

        //Step1: Validate the urs & pwd
        if (!ValidateUtil.isAccountEnable(loginname)) {
            // The name is checked first; when both the name and the password are invalid, only
            // nameError is reported and onLoading is never called.
            mView.nameError();
            return;
        } else if (!ValidateUtil.isPwdEnable(password)) {
            mView.pwdError();
            return;
        }

        //Step2: Start to bind urs with cpuid
        mView.onLoading();

        // Looked up after onLoading, so the view is already showing progress when a missing user
        // turns into the failed callback.
        UserBean user = mLocalDataSource.getUser(cpuid);

        // Without the stored user there is no token to send, so the login has expired.
        if (user == null) {
            mView.failed(mView.getViewContext().getString(
                    ResourceUtil.getStringId(mView.getViewContext(), "dormefen_login_expired")));
            return;
        }

        // The reply arrives later on the listener, and each callback reads the view's context
        // again at that time.
        mRemoteSource.upgradeUrs(mView.getViewContext(), loginname, password, user.logintoken,
                new IResponseListener<LoginResponse>() {
            @Override
            public void onSucceed(LoginResponse response) {

                // Only the result code is logged; the response carries the session token
                String json = String.valueOf(response.getC());
                trackSdkLogEvent(mView.getViewContext(), "sdklog", "upgradeUrsOnSucceed", json);

                // On success the view is told first, and the shared UserInfo and local storage are
                // updated afterwards; any other code passes the server message to failed.
                if (response.getC() == XianyuCode.SUCCESS) {
                    mView.succeed();
                    UserInfo.getInstance().setUid(response.getD().getCpuid());
                    UserInfo.getInstance().setVerifytoken(response.getD().getVerifytoken());

                    //保存用户信息
                    UserBean user = response.toUserBean();
                    // This user shadows the one read before the request: it is rebuilt from the
                    // response and saved through the local source.
                    mLocalDataSource.saveUser(user);

                    //Save remember_name
                    mLocalDataSource.put("remember_name", user.uname);

                } else {
                    mView.failed(response.getM());
                }
            }

            @Override
            public void onFailed() {
                // Reuses the start event's log name with OnFailed as content, then lets the view
                // restore its controls.
                trackSdkLogEvent(mView.getViewContext(), "sdklog", "upgradeUrs", "OnFailed");
                mView.networkError();
            }
        });
    }

    @Override
    public void close() {

    }
}
