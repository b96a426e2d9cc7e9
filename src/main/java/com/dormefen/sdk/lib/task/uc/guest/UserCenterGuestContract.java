/*
 * Declares the guest account-center pairing: a view with no methods of its own, and a presenter
 * that switches account or closes.
 */
package com.dormefen.sdk.lib.task.uc.guest;

import com.dormefen.sdk.lib.task.BasePresenter;
import com.dormefen.sdk.lib.task.BaseView;

/**
 * 游客中心
 */
public interface UserCenterGuestContract {

    interface View extends BaseView<Presenter> {

    }

    interface Presenter extends BasePresenter {

        void switchAccount();

        /**
         * 关闭页面
         */
        void close();

    }

}
