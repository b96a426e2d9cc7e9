/*
 * Drives the bind-mobile flow for a named user between a view, a remote data source and local
 * storage. phoneCheck and bind look up the stored user by name to get its login token; getCode
 * needs no stored user. Each request reports back through the view's outcome callbacks, and a
 * network failure always ends in networkError. A successful bind replaces the stored user and the
 * remembered name with the response's data and updates the UserInfo singleton. Several steps also
 * send log events whose results are ignored.
 */
package com.dormefen.sdk.lib.task.uc.bind.mobile;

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

public class UserCenterBindMobilePresenter implements UserCenterBindMobileContract.Presenter{

    private DataSource mRemoteSource;
    private LocalDataSource mLocalDataSource;
    private UserCenterBindMobileContract.View mView;

    /**
     * The presenter registers with the view before the data sources are assigned, so they are
     * still null while setPresenter runs.
     */
    public UserCenterBindMobilePresenter(DataSource remoteDataSource, LocalDataSource localDataSource, UserCenterBindMobileContract.View view){
        mView = view;
        mView.setPresenter(this);
        mRemoteSource = remoteDataSource;
        mLocalDataSource = localDataSource;
    }

    /**
     * Nothing loads up front; every request starts from a user action.
     */
    @Override
    public void start() {

    }
    /**
     * Both callbacks are empty, so a log send that fails never reaches the view and never stops
     * the calling flow.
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
    public void phoneCheck(final  String userName, final String mobile) {
        trackSdkLogEvent(mView.getViewContext(),"sdklog", "bindPhoneCheckonSucceed", "start");
        // Loading is shown before validation, so mobileError has to hide the progress bar again.
        mView.onLoading();
        // The number is checked locally first, so a badly formatted number never reaches the
        // network.
        if(!ValidateUtil.checkPhoneNum(mobile)){
            mView.mobileError();
            return;
        }
        // The login token comes from the locally stored user. Without a stored user for this name,
        // no request is sent and the view is told the login has expired.
        UserBean bean = mLocalDataSource.getUser(userName);
        if(bean != null){
            mRemoteSource.bindPhoneCheck(mView.getViewContext(),mobile, bean.logintoken, new IResponseListener<PhoneCheckResponse>() {
                @Override
                public void onSucceed(PhoneCheckResponse data) {
                    // The whole response is serialised to JSON to serve as the log content.
                    String action = new Gson().toJson(data);
                    trackSdkLogEvent(mView.getViewContext(),"sdklog", "bindPhoneCheckonSucceed", action);
                    if (data.getC() == XianyuCode.SUCCESS){
                        // Even a successful reply moves on only when isexist is 3; any other value
                        // shows the server message.
                        if (data.getD().getIsexist() == 3){
                            mView.phoneCheckSucceed();
                        }else {
                            mView.phoneCheckFailed(data.getM());
                        }

                    }else{
                        mView.phoneCheckFailed(data.getM());
                    }
                }

                @Override
                public void onFailed() {
                    trackSdkLogEvent(mView.getViewContext(),"sdklog", "bindPhoneCheckonSucceed", "onFailed");
                    mView.networkError();
                }
            });
        } else {
            // With no stored user, the view gets the login-expired text, looked up by resource
            // name.
            mView.phoneCheckFailed(mView.getViewContext().getString(
                    ResourceUtil.getStringId(mView.getViewContext(), "dormefen_login_expired")));
        }

    }

    @Override
    public void getCode(final  String mobile) {
        // No loading state is shown, and the number is sent without the format check phoneCheck
        // applies. The fixed value "4" is passed through unchanged.
        mRemoteSource.getVcode(mView.getViewContext(),mobile, "4", new IResponseListener<VcodeResponse>() {
            @Override
            public void onSucceed(VcodeResponse data) {
                // With c == 1, isvcodesent == 1 starts the countdown and any other value shows
                // vcodemsg. Any other c shows the server message.
                if (data.getC() == XianyuCode.SUCCESS){
                    if (data.getD().getIsvcodesent() == 1){
                        mView.codeSucceed(data.getD().getVcodetime());
                    }else{
                        mView.codeFailed(data.getD().getVcodemsg());
                    }
                } else {
                    mView.codeFailed(data.getM());
                }
            }

            @Override
            public void onFailed() {
                // The fragment's networkError re-enables the get-code control.
                mView.networkError();
            }
        });
    }

    @Override
    public void bind(final String username, final String mobile, final String code) {
        trackSdkLogEvent(mView.getViewContext(),"sdklog", "changeUserPhoneNumber", "start");
        // Empty codes and codes over five characters are rejected locally: "12345" goes on,
        // "123456" stops here. The check runs before onLoading, so no progress bar needs hiding.
        if (TextUtils.isEmpty(code) || code.length() > 5){
            mView.codeFormatError();
            return;
        }
        mView.onLoading();
        UserBean bean = mLocalDataSource.getUser(username);
        if (bean != null){
            mRemoteSource.changeUserPhoneNumber(mView.getViewContext(),mobile, code, bean.logintoken, new IResponseListener<LoginResponse>() {
                @Override
                public void onSucceed(LoginResponse data) {
                    // Only the result code is logged; the response carries the session token
                    String action = String.valueOf(data.getC());
                    trackSdkLogEvent(mView.getViewContext(),"sdklog", "changeUserPhoneNumberonSucceed", action);
                    if (data.getC() == XianyuCode.SUCCESS){
                        // The view is told first. The response then replaces the stored user, and
                        // its uname becomes the remembered login name.
                        mView.succeed();
                        // The shared UserInfo singleton takes the new uid and verify token for
                        // later SDK calls.
                        UserInfo.getInstance().setUid(data.getD().getCpuid());
                        UserInfo.getInstance().setVerifytoken(data.getD().getVerifytoken());
                        UserBean userBean = data.toUserBean();
                        mLocalDataSource.saveUser(userBean);
                        mLocalDataSource.put("remember_name", userBean.uname);
                    }else {
                        mView.failed(data.getM());
                    }
                }

                @Override
                public void onFailed() {
                    trackSdkLogEvent(mView.getViewContext(),"sdklog", "changeUserPhoneNumber", "onFailed");
                    mView.networkError();
                }
            });
        } else {
            // Same expired-login handling as phoneCheck, but reported through failed so the bind
            // button is re-enabled.
            mView.failed(mView.getViewContext().getString(
                    ResourceUtil.getStringId(mView.getViewContext(), "dormefen_login_expired")));
        }
    }

}
