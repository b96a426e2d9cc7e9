/*
 * Pairs the login screen's view and presenter. The presenter supplies the channel and history
 * lists and runs stored-user or guest login. It reports back to the view through onLoading,
 * followed by loginSucceed, loginFailed or networkError.
 */
package com.dormefen.sdk.lib.task.login.main;

import com.dormefen.sdk.lib.repository.local.entity.UserBean;
import com.dormefen.sdk.lib.task.BasePresenter;
import com.dormefen.sdk.lib.task.BaseView;
import com.dormefen.sdk.lib.task.login.main.entity.LoginChannelBean;

import java.util.List;

public interface MainContract  {

    interface View extends BaseView<MainContract.Presenter> {

        void onLoading();

        void loginSucceed();

        void loginFailed(String msg);

        void networkError();
    }

    interface Presenter extends BasePresenter {
        List<LoginChannelBean> getChannels();

        List<UserBean> getHistoryUsers();

        void login(String name);

        void guestLogin();

        void close();
    }
}
