/*
 * Implements real-name binding. start() loads the login token of the remembered user from local
 * storage. bindIDCard then checks the name, the ID number and the token in that order before
 * sending one remote bind request, and each result is routed to a single view callback. start()
 * must run before bindIDCard; otherwise the token stays null and every attempt ends in the
 * login-expired failure.
 */
package com.dormefen.sdk.lib.task.uc.bind.verify;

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
import com.dormefen.sdk.lib.utils.IDCard;
import com.dormefen.sdk.lib.utils.ResourceUtil;
import com.dormefen.sdk.lib.utils.ValidateUtil;

public class UserCenterVerifyPresenter implements UserCenterVerifyContract.Presenter {

    private UserCenterVerifyContract.View mView;
    private DataSource mRemoteSource;
    private LocalDataSource mLocalDataSource;

    /**
     * Login token of the remembered user. Only start() sets it, and it stays null when no local
     * record exists.
     */
    private String mToken;


    public UserCenterVerifyPresenter(DataSource remoteSource, LocalDataSource localDataSource,
                                     UserCenterVerifyContract.View view) {
        mView = view;
        // Hands this presenter to the view during construction, so callers need not call
        // setPresenter themselves.
        mView.setPresenter(this);
        mRemoteSource = remoteSource;
        mLocalDataSource = localDataSource;
    }

    private void trackSdkLogEvent(Context context, String eventName,String logName, String content){
        // Fire-and-forget log: both outcomes of the upload are ignored, so logging never changes
        // the flow.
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

        // The stored "remember_name" value is the key used to look up the user record that holds
        // the token.
        String lastName =mLocalDataSource.get("remember_name");
        UserBean bean = mLocalDataSource.getUser(lastName);
        if (bean!=null){
            mToken = bean.logintoken;
        }

    }

    @Override
    public void bindIDCard(String userName, String number) {
        trackSdkLogEvent(mView.getViewContext(),"sdklog", "bindIDCard", "start");
        // Loading is shown before validation, so every early-return view callback below has to
        // hide it again.
        mView.onLoading();
        if (TextUtils.isEmpty(userName)||!ValidateUtil.checkName(userName)){
            mView.nameError();
            return;
        }

        // Any number that IDCard.isValidate rejects is reported through idEmpty, not only an empty
        // one.
        if (!IDCard.isValidate(number)){
            mView.idEmpty();
            return;
        }

        if(TextUtils.isEmpty(mToken)){
            mView.failed(mView.getViewContext().getString(ResourceUtil.getStringId(mView.getViewContext(), "dormefen_login_expired")));
            return;
        }
        mRemoteSource.bindID(mView.getViewContext(), userName, number,mToken, new IResponseListener<BaseResponse>() {
            @Override
            public void onSucceed(BaseResponse response) {
                // The whole response is serialized with Gson only to fill the log entry.
                String json = new Gson().toJson(response);
                trackSdkLogEvent(mView.getViewContext(),"sdklog", "bindIDCardonSucceed", json);

                // Only the SUCCESS code counts as bound; any other code shows the server's message
                // text.
                if (response.getC() == XianyuCode.SUCCESS) {
                    mView.succeed();
                } else {
                    mView.failed(response.getM());
                }
            }

            @Override
            public void onFailed() {
                trackSdkLogEvent(mView.getViewContext(),"sdklog", "bindIDCard", "onFailed");
                // A transport failure, as opposed to a server reply that carries an error code.
                mView.networkError();
            }
        });
    }

    @Override
    public void close() {

    }
}
