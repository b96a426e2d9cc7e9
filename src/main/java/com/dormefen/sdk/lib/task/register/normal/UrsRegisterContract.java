/*
 * Joins the registration screen's view and presenter: the view calls register or close, and the
 * presenter answers through the view's loading, error and success methods.
 */
package com.dormefen.sdk.lib.task.register.normal;

import com.dormefen.sdk.lib.task.BasePresenter;
import com.dormefen.sdk.lib.task.BaseView;

public interface UrsRegisterContract {
    interface View extends BaseView<Presenter> {
        void loginSucceed();

        void loginFailed(String m);

        void networkError();

        void onLoading();

        void nameError();

        void pwdError();
    }

    interface Presenter extends BasePresenter {
        void register(final String name, final String pwd);
        void close();
    }
}
