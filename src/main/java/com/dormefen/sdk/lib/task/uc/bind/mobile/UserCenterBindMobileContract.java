/*
 * Defines the two sides of the bind-mobile screen. The presenter takes user input for a phone
 * check, a code request and the bind itself. The view gets callbacks for each result.
 */
package com.dormefen.sdk.lib.task.uc.bind.mobile;

import com.dormefen.sdk.lib.task.BasePresenter;
import com.dormefen.sdk.lib.task.BaseView;

public interface UserCenterBindMobileContract {

    interface Presenter extends BasePresenter {

        void phoneCheck(String userName, String mobile);

        void getCode(String mobile);

        void bind(String userName, String mobile, String code);

    }

    interface View extends BaseView<Presenter> {

        void succeed();

        void failed(String msg);

        void onLoading();

        void mobileError();

        void codeFormatError();

        void networkError();

        void phoneCheckSucceed();

        void phoneCheckFailed(String msg);

        /**
         * The fragment multiplies time by 1000 and uses it as a countdown in seconds.
         */
        void codeSucceed(long time);

        void codeFailed(String msg);
    }
}
