/*
 * Drives removal of a bound phone number or email from an account in two steps: request a
 * verification code, then submit it. The type argument picks the route, with 1 meaning phone and
 * any other value email. Each route logs a start event, sends a remote request (with the stored
 * user's login token where the route needs one) and maps the outcome onto a single view callback.
 * Every callback goes to the view passed to the constructor, which receives this presenter right
 * away.
 */
package com.dormefen.sdk.lib.task.uc.unbind;

import android.content.Context;

import com.google.gson.Gson;
import com.dormefen.sdk.lib.common.XianyuCode;
import com.dormefen.sdk.lib.net.IResponseListener;
import com.dormefen.sdk.lib.repository.DataSource;
import com.dormefen.sdk.lib.repository.local.LocalDataSource;
import com.dormefen.sdk.lib.repository.local.entity.UserBean;
import com.dormefen.sdk.lib.repository.response.BaseResponse;
import com.dormefen.sdk.lib.repository.response.LoginResponse;
import com.dormefen.sdk.lib.repository.response.PostLogResponse;
import com.dormefen.sdk.lib.repository.response.VcodeResponse;
import com.dormefen.sdk.lib.task.login.main.entity.UserInfo;
import com.dormefen.sdk.lib.utils.ResourceUtil;
import com.dormefen.sdk.lib.utils.ValidateUtil;

public class UserCenterUnbindPresenter implements UserCenterUnbindContract.Presenter {

    private UserCenterUnbindContract.View mView;
    private DataSource mRemoteSource;
    private LocalDataSource mLocalDataSource;

    /**
     * Hands itself to the view before storing the data sources, so the view holds the presenter
     * from the start of construction; the sources are only used later, from the view's calls.
     */
    public UserCenterUnbindPresenter(DataSource remote, LocalDataSource local, UserCenterUnbindContract.View view) {
        mView = view;
        mView.setPresenter(this);
        mRemoteSource = remote;
        mLocalDataSource = local;
    }

    @Override
    public void start() {

    }

    /**
     * 上传日志
     */
    private void trackSdkLogEvent(Context context, String eventName, String logName, String content) {
        // Logging here is fire-and-forget: both callbacks are empty, so a failed log upload is
        // ignored and never reaches the view.
        mRemoteSource.trackSdkLogEvent(context, eventName, logName, content, new IResponseListener<PostLogResponse>() {
            @Override
            public void onSucceed(PostLogResponse response) {
            }

            @Override
            public void onFailed() {
            }
        });
    }

    /**
     * 解绑
     */
    @Override
    public void unbind(String name, String phoneOrEmail, String code, int type) {
        // A code that fails the format check stops here with no loading state and no request, only
        // codeFormatError, which lets the view re-enable its unbind button.
        if (!ValidateUtil.checkCode(code)) {
            mView.codeFormatError();
        } else {
            mView.onLoading();
            // Type 1 routes to the phone path; every other value goes to the email path.
            if (type == 1) {
                unbindMobile(name, phoneOrEmail, code);
            } else {
                unbindEmail(name, phoneOrEmail, code);
            }
        }
    }

    /**
     * 获取验证码
     */
    @Override
    public void getCode(String name, String phoneOrEmail, int type) {
        // Unlike unbind, no code check happens here; a phone code request needs only the number,
        // while the email path also needs the stored user named by name.
        if (type == 1) {
            getMobileCode(phoneOrEmail);
        } else {
            getEmailCode(name, phoneOrEmail);
        }
    }

    /**
     * 解绑手机
     */
    private void unbindMobile(String name, String phone, String code) {
        trackSdkLogEvent(mView.getViewContext(), "sdklog", "unbindMobile", "start");
        // With no stored user under this name, no request is sent and the view is told the login
        // has expired.
        UserBean userBean = mLocalDataSource.getUser(name);
        if (userBean != null) {
            // The stored user's login token authorizes the phone change request.
            mRemoteSource.changeUserPhoneNumber(mView.getViewContext(), phone, code, userBean.logintoken, new IResponseListener<LoginResponse>() {
                @Override
                public void onSucceed(LoginResponse response) {

                    // Only the result code is logged; the response carries the session token
                    String str = String.valueOf(response.getC());
                    trackSdkLogEvent(mView.getViewContext(), "sdklog", "unbindMobileOnSuccess", str);
                    // On success the view is told first, then the session is refreshed from the
                    // response: uid and verify token go into the UserInfo singleton, the returned
                    // user is saved locally, and its name is stored under remember_name.
                    if (response.getC() == XianyuCode.SUCCESS) {
                        mView.succeed();
                        UserInfo.getInstance().setUid(response.getD().getCpuid());
                        UserInfo.getInstance().setVerifytoken(response.getD().getVerifytoken());
                        UserBean userUpdateBean = response.toUserBean();
                        mLocalDataSource.saveUser(userUpdateBean);
                        mLocalDataSource.put("remember_name", userUpdateBean.uname);
                    } else {
                        // A non-success result code shows the server message; the listener's
                        // onFailed handles a request that did not complete and maps to
                        // networkError instead.
                        mView.failed(response.getM());
                    }
                }

                @Override
                public void onFailed() {
                    trackSdkLogEvent(mView.getViewContext(), "sdklog", "unbindMobile", "onFailed");
                    mView.networkError();
                }
            });

        } else {
            mView.failed(mView.getViewContext().getString(
                    ResourceUtil.getStringId(mView.getViewContext(), "dormefen_login_expired")));
        }
    }

    /**
     * 解绑邮箱
     */
    private void unbindEmail(String name, String email, String vcode) {
        trackSdkLogEvent(mView.getViewContext(), "sdklog", "unbindEmail", "start");
        UserBean userBean = mLocalDataSource.getUser(name);
        if (userBean != null) {
            // The email and code are sent through bindEmail with the stored login token; only the
            // result code decides success, and no local data is changed afterwards.
            mRemoteSource.bindEmail(mView.getViewContext(), email, vcode, userBean.logintoken, new IResponseListener<BaseResponse>() {
                @Override
                public void onSucceed(BaseResponse baseResponse) {
                    // The whole response is serialized to JSON for the log event.
                    String str = new Gson().toJson(baseResponse);
                    trackSdkLogEvent(mView.getViewContext(), "sdklog", "unbindEmailonSucceed", str);
                    if (baseResponse.getC() == XianyuCode.SUCCESS) {
                        mView.succeed();
                    } else {
                        mView.failed(baseResponse.getM());
                    }
                }

                @Override
                public void onFailed() {
                    trackSdkLogEvent(mView.getViewContext(), "sdklog", "unbindEmail", "onFailed");
                    mView.networkError();
                }
            });
        } else {
            mView.failed(mView.getViewContext().getString(
                    ResourceUtil.getStringId(mView.getViewContext(), "dormefen_login_expired")));
        }
    }

    /**
     * 获取手机验证码
     */
    private void getMobileCode(String phone) {
        trackSdkLogEvent(mView.getViewContext(), "sdklog", "getMobileCode", "start");
        mRemoteSource.getVcode(mView.getViewContext(), phone, "4", new IResponseListener<VcodeResponse>() {
            @Override
            public void onSucceed(VcodeResponse response) {
                String str = new Gson().toJson(response);
                trackSdkLogEvent(mView.getViewContext(), "sdklog", "getMobileCodeOnSuccess", str);
                if (response.getC() == XianyuCode.SUCCESS) {
                    // A success result code alone is not enough: the response body must also
                    // report a send status of 1 or 2, otherwise its own message is shown. On
                    // success the seconds in vcodetime start the view's countdown.
                    if (response.getD().getIsvcodesent() == 1 || response.getD().getIsvcodesent() == 2) {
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
                trackSdkLogEvent(mView.getViewContext(), "sdklog", "getMobileCode", "onFailed");
                mView.networkError();
            }
        });
    }

    /**
     * 获取邮箱验证码
     */
    private void getEmailCode(String name, String email) {
        trackSdkLogEvent(mView.getViewContext(), "sdklog", "getEmailCode", "start");
        UserBean userBean = mLocalDataSource.getUser(name);
        if (userBean != null) {
            // The email code request needs the stored user's login token, so without a stored user
            // nothing is sent and the view is told the login has expired.
            String token = userBean.logintoken;
            mRemoteSource.getChangeEmailVcode(mView.getViewContext(), email, token, new IResponseListener<VcodeResponse>() {
                @Override
                public void onSucceed(VcodeResponse response) {
                    trackSdkLogEvent(mView.getViewContext(), "sdklog", "getEmailCodeOnSuccess", "onFailed");
                    // Success passes the server-given wait time to the view; any other result code
                    // shows the response message.
                    if (response.getC() == XianyuCode.SUCCESS) {
                        mView.codeSucceed(response.getD().getVcodetime());
                    } else {
                        mView.codeFailed(response.getM());
                    }
                }

                @Override
                public void onFailed() {
                    trackSdkLogEvent(mView.getViewContext(), "sdklog", "getEmailCode", "onFailed");
                    mView.networkError();
                }
            });
        } else {
            // Here the missing user is reported through codeFailed rather than failed, so the view
            // re-enables the get-code control instead of the unbind button.
            mView.codeFailed(mView.getViewContext().getString(
                    ResourceUtil.getStringId(mView.getViewContext(), "dormefen_login_expired")));
        }

    }
}
