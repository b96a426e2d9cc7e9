/*
 * Runs the password reset and verification-code flows for one view. It checks the new password
 * locally, forwards reset or code requests to the remote DataSource, and maps each response code
 * onto a view callback. The constructor registers itself with the view through setPresenter, and
 * every later call reads its context and strings from that same view. Phone resets, email resets
 * and phone code requests also post a log event carrying the JSON form of the response; email code
 * requests post none. close clears the shared UserInfo uid and verify token before signalling
 * cancel.
 */
package com.dormefen.sdk.lib.task.uc.security;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dormefen.sdk.lib.common.XianyuCode;
import com.dormefen.sdk.lib.net.IResponseListener;
import com.dormefen.sdk.lib.repository.DataSource;
import com.dormefen.sdk.lib.repository.local.LocalDataSource;
import com.dormefen.sdk.lib.repository.response.BaseResponse;
import com.dormefen.sdk.lib.repository.response.PostLogResponse;
import com.dormefen.sdk.lib.repository.response.VcodeResponse;
import com.dormefen.sdk.lib.task.XianyuCallback;
import com.dormefen.sdk.lib.task.login.main.entity.UserInfo;
import com.dormefen.sdk.lib.utils.ResourceUtil;
import com.dormefen.sdk.lib.utils.ValidateUtil;

public class SecurityPresenter implements SecurityContract.Presenter {
    private DataSource mRemoteSource;
    private LocalDataSource mLocalDataSource;
    private SecurityContract.View mView;
    /**
     * May be null; close then does nothing, including leaving UserInfo untouched.
     */
    private XianyuCallback mCallback;

    public SecurityPresenter(DataSource remoteSource, LocalDataSource localDataSource, SecurityContract.View view, XianyuCallback callback){
        mView = view;
        // The view gets its presenter only through this call, so constructing the presenter is
        // what connects the two.
        mView.setPresenter(this);
        mRemoteSource = remoteSource;
        mLocalDataSource = localDataSource;
        mCallback= callback;
    }

    @Override
    public void start() {

    }

    /**
     * Both listener methods are empty, so the outcome of a log post never reaches the view or
     * changes the flow.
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
    public void changePwdByPhone(String phone, String code, String newPwd,String repeatPwd) {
        // onLoading runs before validation; the pwdFormatError path hides the progress bar again,
        // so an early return does not leave it showing.
        mView.onLoading();
        // Only newPwd goes through ValidateUtil.isPwdEnable, because the equality check below ties
        // repeatPwd to it. For example, newPwd "abc123" with repeatPwd "" stops here with the
        // format message.
        if(TextUtils.isEmpty(newPwd)||TextUtils.isEmpty(repeatPwd)||!ValidateUtil.isPwdEnable(newPwd)){
            mView.pwdFormatError(mView.getViewContext().getString(ResourceUtil.getStringId(mView.getViewContext(),"dormefen_login_login_failed_password_error")));
            return;
        }

        // Reached only when both fields are filled and newPwd has passed the format check, so a
        // mismatch gets its own message.
        if(!newPwd.equals(repeatPwd)) {
            mView.pwdFormatError(mView.getViewContext().getString(ResourceUtil.getStringId(mView.getViewContext(),"dormefen_login_login_failed_password_diffrent_error")));
            return;
        }

        mRemoteSource.mobileResetPwd(mView.getViewContext(), phone, code, newPwd, new IResponseListener<BaseResponse>() {
            @Override
            public void onSucceed(BaseResponse response) {
                // The response is serialized before its code is checked, so failed replies are
                // logged too.
                String responseStr = new Gson().toJson(response);
                trackSdkLogEvent(mView.getViewContext(), "sdklog", "changePwdByPhone", responseStr);
               // Only XianyuCode.SUCCESS counts as success; any other code passes the server text
               // from getM to the view.
               if(response.getC()==XianyuCode.SUCCESS){
                   mView.changeSucceed();
               }else{
                   mView.changeFailed(response.getM());
               }
            }

            // A transport failure sends no log event, unlike the success path.
            @Override
            public void onFailed() {
                mView.networkError();
            }
        });
    }

    @Override
    public void changePwdByEmail(String email, String code, String newPwd, String uid, String repeat) {
        mView.onLoading();
        // Same two checks as the phone path; uid is only forwarded to emailResetPwd and is never
        // validated here.
        if(TextUtils.isEmpty(newPwd)||TextUtils.isEmpty(repeat)||!ValidateUtil.isPwdEnable(newPwd)){
            mView.pwdFormatError(mView.getViewContext().getString(ResourceUtil.getStringId(mView.getViewContext(),"dormefen_login_login_failed_password_error")));
            return;
        }

        if(!newPwd.equals(repeat)) {
            mView.pwdFormatError(mView.getViewContext().getString(ResourceUtil.getStringId(mView.getViewContext(),"dormefen_login_login_failed_password_diffrent_error")));
            return;
        }

        mRemoteSource.emailResetPwd(mView.getViewContext(), email, code, newPwd, uid, new IResponseListener<BaseResponse>() {
            @Override
            public void onSucceed(BaseResponse response) {
                String responseStr = new Gson().toJson(response);
                trackSdkLogEvent(mView.getViewContext(), "sdklog", "emailResetPwd", responseStr);
               if(response.getC() == XianyuCode.SUCCESS){
                   mView.changeSucceed();
               }else{
                   mView.changeFailed(response.getM());
               }
            }

            @Override
            public void onFailed() {
                mView.networkError();
            }
        });
    }

    @Override
    public void getCode(String phone, String email, String type, final int option) {
        mView.onLoading();
        // option 1 requests a phone code and 2 an email code; any other value sends no request.
        if(option==1){
            getPhoneCode(phone, type);
        }else if(option == 2){
            getEmailCode(email);
        }
    }

    private void getPhoneCode(String phone, String type){
        // A start marker is logged before the request, and the success and failure outcomes reuse
        // the same log name.
        trackSdkLogEvent(mView.getViewContext(), "sdklog", "getPhoneCodeOnSuccess", "start");
        mRemoteSource.getVcode(mView.getViewContext(),phone, type, new IResponseListener<VcodeResponse>() {
            @Override
            public void onSucceed(VcodeResponse response) {
                String responseStr = new Gson().toJson(response);
                trackSdkLogEvent(mView.getViewContext(), "sdklog", "getPhoneCodeOnSuccess", responseStr);
                int c = response.getC();
                // Success here is the literal code 1, and isvcodesent of 1 or 2 both count as
                // sent. For example, c=1 with isvcodesent=2 starts the countdown from
                // getVcodetime, while isvcodesent=0 shows getVcodemsg.
                if(c==1){
                    int isVcodeSend = response.getD().getIsvcodesent();
                    if (isVcodeSend == 1|| isVcodeSend == 2) {
                        mView.codeSucceed(response.getD().getVcodetime());
                    } else {
                        mView.codeFailed(response.getD().getVcodemsg());
                    }
                }else{
                    // Even when c is not 1, the failure text is read from getD.
                    mView.codeFailed(response.getD().getVcodemsg());
                }
            }

            @Override
            public void onFailed() {
                trackSdkLogEvent(mView.getViewContext(), "sdklog", "getPhoneCodeOnSuccess", "onFailed");
                    mView.networkError();

            }
        });
    }

    private void getEmailCode(String email){
        // Same response handling as getPhoneCode, but with no type argument and no log events.
        mRemoteSource.getEmailVcode(mView.getViewContext(), email, new IResponseListener<VcodeResponse>() {
            @Override
            public void onSucceed(VcodeResponse response) {
                int c = response.getC();
                if(c==1){
                    int isVcodeSent = response.getD().getIsvcodesent();
                    if (isVcodeSent == 1|| isVcodeSent == 2) {
                        mView.codeSucceed(response.getD().getVcodetime());
                    } else {
                    mView.codeFailed(response.getD().getVcodemsg());
                    }
                }else{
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
        // UserInfo is cleared and cancel is reported only when a callback was supplied. The
        // fragment calls this right after finishing itself.
        if(mCallback != null){
            UserInfo.getInstance().setUid("");
            UserInfo.getInstance().setVerifytoken("");
            mCallback.onCancel();
        }
    }
}
