/*
 * Declares the view and presenter pair for the account upgrade entry screen; the view receives its
 * presenter through BaseView.
 */
package com.dormefen.sdk.lib.task.uc.upgrade;

import com.dormefen.sdk.lib.task.BasePresenter;
import com.dormefen.sdk.lib.task.BaseView;

public interface UserCenterUpgradeContract {
    interface View extends BaseView<Presenter> {
    }

    interface Presenter extends BasePresenter {
        void getAccountInfo();

        void switchAccount();

        void close();
    }
}
