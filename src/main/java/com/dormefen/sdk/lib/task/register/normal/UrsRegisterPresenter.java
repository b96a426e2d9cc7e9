/*
 * Runs account registration for the screen. register validates the name and password and sends
 * them through the remote DataSource. On a non-negative result code it saves the user locally,
 * fills the UserInfo singleton and stores the remembered name and autologin flag. Each outcome
 * goes first to the view and, when one was supplied, to the host XianyuCallback, while close
 * clears the UserInfo ids and signals cancellation. The constructor registers itself with the
 * view, so the view has its presenter before any user action.
 */
package com.dormefen.sdk.lib.task.register.normal;

import android.content.Context;

import com.ss.android.common.lib.EventUtils;
import com.dormefen.sdk.lib.net.IResponseListener;
import com.dormefen.sdk.lib.repository.DataSource;
import com.dormefen.sdk.lib.repository.local.LocalDataSource;
import com.dormefen.sdk.lib.repository.local.entity.UserBean;
import com.dormefen.sdk.lib.repository.response.LoginResponse;
import com.dormefen.sdk.lib.repository.response.PostLogResponse;
import com.dormefen.sdk.lib.task.XianyuCallback;
import com.dormefen.sdk.lib.task.login.main.entity.UserInfo;
import com.dormefen.sdk.lib.utils.LogUtils;
import com.dormefen.sdk.lib.utils.ResourceUtil;
import com.dormefen.sdk.lib.utils.ValidateUtil;

public class UrsRegisterPresenter implements UrsRegisterContract.Presenter {
    private DataSource mRemoteSource;
    private UrsRegisterContract.View mView;
    private LocalDataSource mLocalDataSource;
    /**
     * Host callback; it may be null, so every use is guarded.
     */
    private XianyuCallback mCallback;

    public UrsRegisterPresenter(DataSource dataSource, LocalDataSource localDataSource, UrsRegisterContract.View view,  XianyuCallback callback) {
        mView = view;
        // Binds the view to this presenter; the view reaches register and close through this
        // reference.
        mView.setPresenter(this);

        mRemoteSource = dataSource;
        mLocalDataSource = localDataSource;
        mCallback = callback;
    }

    @Override
    public void start() {

    }

    /**
     * Log upload that returns nothing to the flow: both listener methods are empty, so a failed
     * upload has no effect on registration.
     */
    private void trackSdkLogEvent(Context context, String eventName, String logName, String content){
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
    public void register(String name, String pwd) {
        trackSdkLogEvent(mView.getViewContext(), "sdklog", "ursRegister", "start");
        // The spinner is shown before validation, so each validation error method on the view has
        // to hide it again.
        mView.onLoading();
        // The name is checked first, so when both inputs are invalid only nameError is reported
        // and no request is sent.
        if (!ValidateUtil.isBlendAccountEnable(name)) {
            mView.nameError();
        } else if (!ValidateUtil.isPwdEnable(pwd)) {
            mView.pwdError();
        } else {
            mRemoteSource.ursRegister(mView.getViewContext(), name, pwd, new IResponseListener<LoginResponse>() {
                @Override
                public void onSucceed(LoginResponse response) {

                    // Only the result code is logged; the response carries the session token
                    String jsonStr = String.valueOf(response.getC());
                    trackSdkLogEvent(mView.getViewContext(), "sdklog", "ursRegisterOnSucceed", jsonStr);

                    // A negative code is a failure: for example c = -1 shows message m through
                    // loginFailed, while c = 0 or higher takes the success branch.
                    if (response.getC() < 0) {
                        mView.loginFailed(response.getM());

                        if(mCallback != null) {
                            mCallback.onFail(mView.getViewContext().getString(ResourceUtil.getStringId(mView.getViewContext(), "dormefen_login_fetch_config_network_error")));
                        }
                    } else {
                        // The user is persisted locally before the uid and verifytoken are copied
                        // into UserInfo from the same response data.
                        UserBean userBean = response.toUserBean();
                        mLocalDataSource.saveUser(userBean);
                        UserInfo.getInstance().setUid(response.getD().getCpuid());
                        UserInfo.getInstance().setVerifytoken(response.getD().getVerifytoken());

                        mLocalDataSource.put("remember_name", response.getD().getUname());
                        mLocalDataSource.put("autologin", true);
                        //report a normal registration
                        EventUtils.setRegister("normal_register", true);
                        LogUtils.e("initTouTiaoSDK", "normal_register");

                        // The callback's onSuccess runs before the view's loginSucceed, which
                        // finishes the activity.
                        if(mCallback != null){
                            mCallback.onSuccess();
                        }
                        mView.loginSucceed();
                    }
                }

                @Override
                public void onFailed() {
                    // Network or transport failure: it is logged, shown as a network error, and
                    // sent to the callback with the same localized message used for a negative
                    // result code.
                    trackSdkLogEvent(mView.getViewContext(), "sdklog", "ursRegister", "OnFailed");
                    mView.networkError();

                    if(mCallback != null){
                        mCallback.onFail(mView.getViewContext().getString(ResourceUtil.getStringId(mView.getViewContext(), "dormefen_login_fetch_config_network_error")));
                    }
                }
            });
        }
    }

    @Override
    public void close() {
        // UserInfo is cleared only when a host callback exists; with none, close does nothing.
        if(mCallback != null){
            UserInfo.getInstance().setUid("");
            UserInfo.getInstance().setVerifytoken("");
            mCallback.onCancel();
        }
    }
}
