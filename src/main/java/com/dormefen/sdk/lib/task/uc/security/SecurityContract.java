/*
 * Pairs a password-change view with its presenter. The presenter validates input, requests
 * verification codes and sends the reset. It answers through these view callbacks, usually
 * onLoading first and then one result callback.
 */
package com.dormefen.sdk.lib.task.uc.security;

import com.dormefen.sdk.lib.task.BasePresenter;
import com.dormefen.sdk.lib.task.BaseView;

public interface SecurityContract {
    interface View extends BaseView<Presenter>{
        void changeSucceed();
        void changeFailed(String errorMessage);
        void networkError();
        void pwdFormatError(String message);
        /**
         * time is in seconds; the fragment multiplies it by 1000 to get its countdown length.
         */
        void codeSucceed(long time);
        void codeFailed(String message);
        void onLoading();
    }
    interface Presenter extends BasePresenter{
        void changePwdByPhone(String phone, String code, String newPwd,String repeatPwd);
        void changePwdByEmail(String email, String code, String newPwd, String uid, String repeat);
        void getCode(String phone, String email, String type, int option);
        void close();
    }
}
