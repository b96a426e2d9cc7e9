/*
 * Handles the guest account-center actions for the view it is paired with, and registers itself on
 * that view during construction. Both actions clear the uid and verify token on the shared
 * UserInfo singleton, then report to the outer callback: switching as success, closing as cancel.
 * When no callback was given, neither action does anything.
 */
package com.dormefen.sdk.lib.task.uc.guest;

import com.dormefen.sdk.lib.repository.DataSource;
import com.dormefen.sdk.lib.repository.local.LocalDataSource;
import com.dormefen.sdk.lib.task.XianyuCallback;
import com.dormefen.sdk.lib.task.login.main.entity.UserInfo;
import com.dormefen.sdk.lib.utils.LogUtils;

public class UserCenterGuestPresenter implements UserCenterGuestContract.Presenter {

    private DataSource mRemoteSource;
    private LocalDataSource mLocalDataSource;
    private UserCenterGuestContract.View mView;
    private XianyuCallback mCallback;

    public UserCenterGuestPresenter(DataSource source, LocalDataSource local,
                                    UserCenterGuestContract.View view, XianyuCallback callback) {
        mView = view;
        mView.setPresenter(this);
        mRemoteSource = source;
        mLocalDataSource = local;
        mCallback = callback;
    }

    @Override
    public void start() {

    }

    @Override
    public void switchAccount() {
        if (mCallback != null) {
            LogUtils.v("UserCenterGuestPresenter switchAccount");
            UserInfo.getInstance().setUid("");
            UserInfo.getInstance().setVerifytoken("");
            // Turns off automatic login so the next sign-in does not reuse the stored account;
            // only switching does this, and closing leaves the setting as it was.
            mLocalDataSource.put("autologin", false);
            mCallback.onSuccess();
        }
    }

    @Override
    public void close() {
        if (mCallback != null) {
            //告诉外部，用户中心被关闭
            UserInfo.getInstance().setUid("");
            UserInfo.getInstance().setVerifytoken("");
            mCallback.onCancel();
        }
    }
}
