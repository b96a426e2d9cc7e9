/*
 * Declares the contract between the phone-code login screen and its presenter: the presenter sends
 * code and login requests and reports each outcome back through one matching view callback.
 */
package com.dormefen.sdk.lib.task.login.old;

import com.dormefen.sdk.lib.task.BasePresenter;
import com.dormefen.sdk.lib.task.BaseView;

public interface OldMobileContract {
    interface View extends BaseView<Presenter> {
        void loginSucceed();

        void loginFailed(String msg);

        void codeSucceed(long vcodetime);

        void codeFailed(String msg);

        void networkError();

        void onLoading();

        void codeError();
    }


    interface Presenter extends BasePresenter {
        void loginByCode(String name, String code);

        void getCode(String mMobileNumber, String s);

        void close();

    }
}
