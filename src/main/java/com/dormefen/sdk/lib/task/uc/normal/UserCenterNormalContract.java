/*
 * Declares the account-center pairing for registered accounts. The presenter fetches account
 * details, switches account or closes, and the view receives loading, per-field results, server
 * failure messages and network errors.
 */
package com.dormefen.sdk.lib.task.uc.normal;

import com.dormefen.sdk.lib.task.BasePresenter;
import com.dormefen.sdk.lib.task.BaseView;

/**
 * Description: 正常账号的管理
 */
public interface UserCenterNormalContract {

    interface View extends BaseView<Presenter> {

        void onLoading();

        void verified(String idNumber);

        void networkError();

        void mobile(String phone, int from);

        void email(String email);

        void failed(String msg);
    }

    interface Presenter extends BasePresenter {

        void getAccountInfo(String uname);

        void switchAccount();

        /**
         * 关闭页面
         */
        void close();

    }

}
