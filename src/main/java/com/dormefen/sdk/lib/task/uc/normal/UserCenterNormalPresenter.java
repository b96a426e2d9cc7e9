/*
 * Loads and shows account details for a registered user, and handles switching and closing. start
 * fetches details for the name given at construction: it reads the stored user locally, sends its
 * login token to the remote checkUc call, and passes the returned phone, email and ID-card fields
 * to the view. Switching and closing clear the shared UserInfo session and report to the outer
 * callback. Both do nothing when no callback was given.
 */
package com.dormefen.sdk.lib.task.uc.normal;

import com.dormefen.sdk.lib.common.XianyuCode;
import com.dormefen.sdk.lib.net.IResponseListener;
import com.dormefen.sdk.lib.repository.DataSource;
import com.dormefen.sdk.lib.repository.local.LocalDataSource;
import com.dormefen.sdk.lib.repository.local.entity.UserBean;
import com.dormefen.sdk.lib.repository.response.CheckUcResponse;
import com.dormefen.sdk.lib.task.XianyuCallback;
import com.dormefen.sdk.lib.task.login.main.entity.UserInfo;

public class UserCenterNormalPresenter implements UserCenterNormalContract.Presenter {

    private DataSource mRemoteSource;
    private LocalDataSource mLocalDataSource;
    private UserCenterNormalContract.View mView;
    private XianyuCallback mCallback;

    private String mUname;

    public UserCenterNormalPresenter(DataSource source, LocalDataSource local,
                                     UserCenterNormalContract.View view, XianyuCallback callback,
                                     String uname) {
        mView = view;
        mView.setPresenter(this);
        mRemoteSource = source;
        mLocalDataSource = local;
        mCallback = callback;
        mUname = uname;
    }

    @Override
    public void start() {
        getAccountInfo(mUname);
    }

    @Override
    public void getAccountInfo(String uname) {
        // Puts the view into loading first; if no stored user matches the name, no request is made
        // and the view stays in that state.
        mView.onLoading();
        UserBean bean = mLocalDataSource.getUser(uname);
        if (bean != null) {
            mRemoteSource.checkUc(mView.getViewContext(), bean.logintoken, new IResponseListener<CheckUcResponse>() {
                @Override
                public void onSucceed(CheckUcResponse data) {
                    // Only the SUCCESS code fills the fields; any other code shows the server
                    // message from getM, and onFailed is mapped to the view's network error.
                    if (data.getC() == XianyuCode.SUCCESS) {
                        //用户信息获取成功，刷新页面
                        String bindMobile = data.getD().getPhone();
                        String bindEmail = data.getD().getEmail();
                        String verifyName = data.getD().getIdcard();
                        // The stored user's utype is forwarded so the view can hide the phone row
                        // for that account type.
                        mView.mobile(bindMobile, bean.utype);
                        mView.email(bindEmail);
                        mView.verified(verifyName);
                    } else {
                        mView.failed(data.getM());
                    }
                }

                @Override
                public void onFailed() {
                    mView.networkError();
                }
            });
        }
    }

    @Override
    public void switchAccount() {
        if (mCallback != null) {
            UserInfo.getInstance().setUid("");
            UserInfo.getInstance().setVerifytoken("");
            // Unlike close, switching also turns off automatic login.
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
