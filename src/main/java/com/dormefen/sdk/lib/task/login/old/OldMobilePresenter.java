/*
 * Drives login by SMS code for a phone number the screen already holds. Each request first shows
 * loading on the view, then calls the remote data source with a listener that maps the answer to
 * one view callback. A successful login is stored locally and in the shared UserInfo singleton
 * before the external callback and the view hear of it. When an external callback is set, close
 * clears the uid and token and reports a cancel.
 */
package com.dormefen.sdk.lib.task.login.old;


import com.dormefen.sdk.lib.common.XianyuCode;
import com.dormefen.sdk.lib.net.IResponseListener;
import com.dormefen.sdk.lib.repository.DataSource;
import com.dormefen.sdk.lib.repository.local.LocalDataSource;
import com.dormefen.sdk.lib.repository.local.entity.UserBean;
import com.dormefen.sdk.lib.repository.response.LoginResponse;
import com.dormefen.sdk.lib.repository.response.VcodeResponse;
import com.dormefen.sdk.lib.task.XianyuCallback;
import com.dormefen.sdk.lib.task.login.main.entity.UserInfo;
import com.dormefen.sdk.lib.utils.ResourceUtil;
import com.dormefen.sdk.lib.utils.ValidateUtil;

public class OldMobilePresenter implements OldMobileContract.Presenter {
    private OldMobileContract.View mView;
    private DataSource mRemoteSource;
    private LocalDataSource mLocalDataSource;
    /**
     * External result callback; it may be null, so every use below is guarded.
     */
    private XianyuCallback mCallback;

    public OldMobilePresenter(DataSource source, LocalDataSource localDataSource, OldMobileContract.View view, XianyuCallback xianyuCallback) {
        this.mView = view;
        // Registering here gives the view its presenter as soon as the constructor returns; the
        // fragment calls start() from onViewCreated and would throw on a null presenter if its
        // view were created before this runs.
        this.mView.setPresenter(this);
        this.mRemoteSource = source;
        this.mLocalDataSource = localDataSource;
        this.mCallback = xianyuCallback;
    }

    @Override
    public void start() {

    }

    @Override
    public void loginByCode(String name, String code) {
        mView.onLoading();
        // Loading is already shown at this point, so the invalid-code path must hide the progress
        // bar itself, which codeError does.
        if (!ValidateUtil.checkCode(code)) {
            mView.codeError();
        } else {
            mRemoteSource.oldPhoneLoginByCode(mView.getViewContext(),name, code, new IResponseListener<LoginResponse>() {
                @Override
                public void onSucceed(LoginResponse response) {
                    // A negative status means the server rejected the login, and the message it
                    // carries is shown to the user.
                    if (response.getC() < 0) {
                        mView.loginFailed(response.getM());
                        if (mCallback != null) {
                            mCallback.onFail(mView.getViewContext().getString(ResourceUtil.getStringId(mView.getViewContext(), "dormefen_login_fetch_config_network_error")));
                        }
                    } else {
                        // Persist the user, publish uid and verify token to the process-wide
                        // UserInfo, remember the account name and turn on auto-login, all before
                        // the external callback runs, so that callback sees the new session.
                        UserBean userBean = response.toUserBean();
                        mLocalDataSource.saveUser(userBean);
                        UserInfo.getInstance().setUid(response.getD().getCpuid());
                        UserInfo.getInstance().setVerifytoken(response.getD().getVerifytoken());
                        mLocalDataSource.put("remember_name", response.getD().getUname());
                        mLocalDataSource.put("autologin", true);
                        if (mCallback != null) {
                            mCallback.onSuccess();
                        }
                        mView.loginSucceed();
                    }
                }

                @Override
                public void onFailed() {
                    mView.networkError();
                    if (mCallback != null) {
                        mCallback.onFail(mView.getViewContext().getString(ResourceUtil.getStringId(mView.getViewContext(), "dormefen_login_fetch_config_network_error")));
                    }

                }
            });
        }
    }

    @Override
    public void getCode(String number, String type) {
        mView.onLoading();
        mRemoteSource.getVcode(mView.getViewContext(),number, type, new IResponseListener<VcodeResponse>() {
            @Override
            public void onSucceed(VcodeResponse response) {
                // The code counts as sent only when the status is success and isvcodesent is 1 or
                // 2; any other case shows the server's vcodemsg. vcodetime is passed on in seconds
                // for the view's countdown.
                if (response.getC() == XianyuCode.SUCCESS) {
                    if (response.getD().getIsvcodesent() == 1 || response.getD().getIsvcodesent() == 2) {
                        mView.codeSucceed(response.getD().getVcodetime());
                    } else {
                        mView.codeFailed(response.getD().getVcodemsg());
                    }
                } else {
                    mView.codeFailed(response.getD().getVcodemsg());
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
        // The credentials are cleared only when a callback is present, and onCancel follows, so
        // the caller sees an empty session.
        if (mCallback != null) {
            UserInfo.getInstance().setUid("");
            UserInfo.getInstance().setVerifytoken("");
            mCallback.onCancel();
        }
    }

}
