/*
 * Declares the contract for the mobile upgrade flow: the presenter checks the phone number,
 * requests a verification code and performs the upgrade, then reports each outcome through one of
 * the view's callbacks, such as success, failure with a message, format errors or network errors.
 */
package com.dormefen.sdk.lib.task.uc.upgrade.mobile;

import com.dormefen.sdk.lib.task.BasePresenter;
import com.dormefen.sdk.lib.task.BaseView;

public interface UserCenterUpgradeMobileContract {
    interface View extends BaseView<Presenter> {

        void onLoading();

        void mobileError();

        void networkError();

        void phoneCheckSucceed();

        void phoneCheckFailed(String message);

        void codeSucceed(long time);

        void codeFailed(String message);

        void codeFormatError();

        void succeed();

        void failed(String message);
    }

    interface Presenter extends BasePresenter {

        void phoneCheck(String userName, String number);

        void getCode(String number);

        void upgrade(String userName, String number, String pwd, String code);

        void switchAccount();

        void close();
    }
}
