/*
 * Drives the login screen: login(name) re-authenticates a locally stored user by uid and token,
 * and guestLogin asks the remote source for a guest account. Both log a start and an outcome
 * event, call onLoading first, and on a non-negative result code do the same work: they save the
 * returned user locally, fill the UserInfo singleton with uid and verify token, store the user
 * name and auto-login flag, then notify the callback before the view. A negative code goes to
 * loginFailed and a transport failure goes to networkError. getHistoryUsers returns users only
 * after start has filled the list.
 */
package com.dormefen.sdk.lib.task.login.main;

import android.content.Context;

import com.dormefen.sdk.lib.net.IResponseListener;
import com.dormefen.sdk.lib.repository.DataSource;
import com.dormefen.sdk.lib.repository.local.LocalDataSource;
import com.dormefen.sdk.lib.repository.local.entity.UserBean;
import com.dormefen.sdk.lib.repository.response.GuestResponse;
import com.dormefen.sdk.lib.repository.response.LoginResponse;
import com.dormefen.sdk.lib.repository.response.PostLogResponse;
import com.dormefen.sdk.lib.task.XianyuCallback;
import com.dormefen.sdk.lib.task.login.main.entity.LoginChannelBean;
import com.dormefen.sdk.lib.task.login.main.entity.UserInfo;
import com.dormefen.sdk.lib.utils.LogUtils;
import com.dormefen.sdk.lib.utils.ResourceUtil;

import java.util.LinkedList;
import java.util.List;

public class MainPresenter implements MainContract.Presenter {

    private MainContract.View mView;
    private DataSource mRemoteSource;
    private LocalDataSource mLocalDataSource;
    /**
     * Filled by start; getHistoryUsers hands out this same list object, so callers see later
     * additions and can change it.
     */
    private List<UserBean> mHistoryUsers = new LinkedList<>();
    /**
     * May be null; every use below is guarded, so the presenter works without an outside listener.
     */
    private XianyuCallback mCallback;

    public MainPresenter(DataSource remote,
                         LocalDataSource local,
                         MainContract.View view,
                         XianyuCallback callback) {
        mView = view;
        // Registers itself with the view during construction, so the view already holds its
        // presenter before start or any login call.
        mView.setPresenter(this);
        mRemoteSource = remote;
        mLocalDataSource = local;
        mCallback = callback;
    }

    @Override
    public void start() {
        List<UserBean> userBeans = mLocalDataSource.getHistoryUsers();
        mHistoryUsers.addAll(userBeans);
    }

    @Override
    public List<UserBean> getHistoryUsers() {
        return mHistoryUsers;
    }

    /**
     * Fire-and-forget: both listener methods are empty, so a failed log post never affects the
     * login result.
     */
    private void trackSdkLogEvent(Context context, String eventName, String logName, String content){
        mRemoteSource.trackSdkLogEvent(context, eventName, logName, content,
                new IResponseListener<PostLogResponse>() {
                    @Override
                    public void onSucceed(PostLogResponse response) {

                    }

                    @Override
                    public void onFailed() {

                    }
                });
    }


    @Override
    public void login(String name) {
        trackSdkLogEvent(mView.getViewContext(), "sdklog", "autoLogin", "start");
        mView.onLoading();
        UserBean user = mLocalDataSource.getUser(name);
        // With no stored user there is no token to log in with: the view shows the login as
        // expired, as for a refused auto login.
        if (user == null) {
            mView.loginFailed(mView.getViewContext().getString(
                    ResourceUtil.getStringId(mView.getViewContext(), "dormefen_login_expired")));
            return;
        }
        // Sends the stored uid and login token; the outcome arrives asynchronously in one of the
        // listener methods below.
        mRemoteSource.autoLogin(mView.getViewContext(), user.uid, user.logintoken,
                new IResponseListener<LoginResponse>() {
                    @Override
                    public void onSucceed(LoginResponse response) {

                        // Only the result code is logged; the response carries the session token
                        String resultStr = String.valueOf(response.getC());
                        trackSdkLogEvent(mView.getViewContext(), "sdklog", "autoLoginonSucceed", resultStr);

                        // Codes below zero are refusals. For example, c = -1 passes getM() to
                        // loginFailed and does not notify the callback, while c = 0 takes the
                        // success branch.
                        if (response.getC() < 0) {
                            mView.loginFailed(response.getM());
                        } else {
                            // The user and session data are stored before the callback and the
                            // view are notified, so code run from those notifications can already
                            // read the new uid and verify token.
                            UserBean userBean = response.toUserBean();
                            mLocalDataSource.saveUser(userBean);

                            LogUtils.v("MainPresenter login");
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
                        trackSdkLogEvent(mView.getViewContext(), "sdklog", "autoLogin", "onFailed");
                        // On a transport failure the view shows a network error, and the callback
                        // gets the localized network-error string rather than any server text.
                        mView.networkError();
                        if (mCallback != null) {
                            mCallback.onFail(mView.getViewContext().getString
                                    (ResourceUtil.getStringId(mView.getViewContext(),
                                            "dormefen_login_fetch_config_network_error")));
                        }

                    }
                });
    }

    @Override
    public void guestLogin() {
        trackSdkLogEvent(mView.getViewContext(), "sdklog", "guestLogin", "start");

        mView.onLoading();
        mRemoteSource.guestLogin(mView.getViewContext(), new IResponseListener<GuestResponse>() {
            @Override
            public void onSucceed(GuestResponse response) {
                String resultStr = String.valueOf(response.getC());
                trackSdkLogEvent(mView.getViewContext(), "sdklog", "guestLoginonSucceed", resultStr);

                // A negative code fails, as in login, but here the callback also gets onFail,
                // carrying the same localized network-error string used for transport failures.
                if (response.getC() < 0) {
                    mView.loginFailed(response.getM());
                    if (mCallback != null) {
                        mCallback.onFail(mView.getViewContext().getString
                                (ResourceUtil.getStringId(mView.getViewContext(),
                                        "dormefen_login_fetch_config_network_error")));
                    }
                } else {
                    UserBean userBean = response.toUserBean();
                    mLocalDataSource.saveUser(userBean);

                    LogUtils.v("MainPresenter guestLogin");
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
                trackSdkLogEvent(mView.getViewContext(), "sdklog", "guestLogin", "onFailed");
                mView.networkError();
                if (mCallback != null) {
                    mCallback.onFail(mView.getViewContext().getString
                            (ResourceUtil.getStringId(mView.getViewContext(),
                                    "dormefen_login_fetch_config_network_error")));
                }
            }
        });
    }

    /**
     * Builds a new list on each call with three fixed entries, in the order of the icons
     * dormefen_icon_guest, dormefen_icon_mobile and dormefen_icon_normal; only the mobile entry is
     * marked hot.
     */
    @Override
    public List<LoginChannelBean> getChannels() {
        List<LoginChannelBean> loginChannels = new LinkedList<>();
        LoginChannelBean guestChannel = new LoginChannelBean();
        guestChannel.setChannelName("快速游戏");
        guestChannel.setHot(false);
        guestChannel.setBgId(ResourceUtil.getDrawableId(mView.getViewContext(),
                "dormefen_icon_guest"));
        LoginChannelBean mobileChannel = new LoginChannelBean();
        mobileChannel.setChannelName("手机登录");
        mobileChannel.setHot(true);
        mobileChannel.setBgId(ResourceUtil.getDrawableId(mView.getViewContext(),
                "dormefen_icon_mobile"));
        LoginChannelBean normalChannel = new LoginChannelBean();
        normalChannel.setChannelName("普通账号");
        normalChannel.setHot(false);
        normalChannel.setBgId(ResourceUtil.getDrawableId(mView.getViewContext(),
                "dormefen_icon_normal"));
        // Inserting at indices 0, 1 and 2 into an empty list gives the same order as plain
        // appends.
        loginChannels.add(0, guestChannel);
        loginChannels.add(1, mobileChannel);
        loginChannels.add(2, normalChannel);

        return loginChannels;
    }

    /**
     * Only signals cancellation to a non-null callback; the view is not touched.
     */
    @Override
    public void close() {
        if (mCallback != null) {
            mCallback.onCancel();
        }
    }

}
