/*
 * Defines the contract between the account-and-password login screen and its presenter. The
 * presenter takes login, cancel and account-lookup requests. The view receives the outcomes:
 * validation errors, loading, failures, and moves to other screens.
 */
package com.dormefen.sdk.lib.task.login.normal;

import com.dormefen.sdk.lib.task.BasePresenter;
import com.dormefen.sdk.lib.task.BaseView;

public interface UrsContract {

    interface View extends BaseView<Presenter> {

        void loginSucceed();

        void loginFailed(String msg);

        void networkError();

        void onLoading();

        void nameError();

        void pwdError();

        void openFindPwd(String uid, String mobile, String email);

        void checkFailed(String msg);

        void openOld(String number);

        void nameEmpty();

        void openMobileLogin(String name, boolean isChecked);
    }

    interface Presenter extends BasePresenter {

        void login(String name, String pwd);

        void close();

        void checkUrs(String uname);
    }
}
