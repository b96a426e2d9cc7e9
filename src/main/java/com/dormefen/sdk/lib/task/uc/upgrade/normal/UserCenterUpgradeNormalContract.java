/*
 * Pairs the account upgrade screen with its presenter: the screen calls bind with the stored cpuid
 * plus the typed name and password, and the presenter reports back through the view's loading,
 * error and success callbacks.
 */
package com.dormefen.sdk.lib.task.uc.upgrade.normal;

import com.dormefen.sdk.lib.task.BasePresenter;
import com.dormefen.sdk.lib.task.BaseView;

public interface UserCenterUpgradeNormalContract {

    interface View extends BaseView<Presenter> {
        void succeed();

        void failed(String errMsg);

        void onLoading();

        void nameError();

        void pwdError();

        void networkError();
    }

    interface Presenter extends BasePresenter {
        void bind(String cpuid, String loginname, String password);

        void close();
    }
}
