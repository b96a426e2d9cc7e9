/*
 * Pairs the phone-login screen with its presenter. The Presenter exposes the user actions:
 * password or code login, code requests, registration, account lookup and existence checks. It
 * answers each action through the View's loading, success, error and failure callbacks.
 */
package com.dormefen.sdk.lib.task.login.mobile;

import com.dormefen.sdk.lib.task.BasePresenter;
import com.dormefen.sdk.lib.task.BaseView;

public interface MobileContract {
    interface View extends BaseView<Presenter> {
        void onLoading();

        void nameError();

        void pwdError();

        void codeError();

        void loginFailed(String message);

        void codeFailed(String message);

        void checkFailed(String m);

        void networkError();
        /**
         * vcodetime comes from the server reply to a code request; the Reg variants are used when
         * the request is for registration.
         */
        void codeRegSucceed(long vcodetime);
        void codeRegFailed(String message);

        void codeSucceed(long vcodetime);
        void loginSucceed();
        void phoneExists();
        void phoneNotExists();
        /**
         * Receives the phone number the user entered when the server reports the account on the
         * old system.
         */
        void openOld(String message);

        void openFindPwd(String uid, String phone, String email);


    }

    interface Presenter extends BasePresenter {

        void login(String phone, String pwd);  //密码登录

        void loginByCode(String phone, String code); //验证码登录

        void getCode(String phone, String isreg); //获取验证码
        void checkUrs(String message);

        void phoneRegister(String phone, String pwd, String code);

        void phoneCheck(String phone); //检测是否注册过

        void close();

    }
}
