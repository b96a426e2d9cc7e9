package com.dormefen.sdk.lib.task.uc.bind.email;

import com.dormefen.sdk.lib.task.BasePresenter;
import com.dormefen.sdk.lib.task.BaseView;

/**
 * MVP contract for binding an e-mail address in the user center.
 */
public interface UserCenterBindEmailContract {
    interface View extends BaseView<Presenter> {
        //Getting Verification code success
        void codeSucceed(long times);

        //Getting Verification code failed
        void codeFailed(String msg);

        //Mail address format error
        void emailError();

        //Verification code format error
        void codeError();

        //Loading
        void onLoading();

        //Binding success
        void succeed();

        //Binding failure
        void failed(String msg);

        //Request API failed
        void networkError();
    }

    interface Presenter extends BasePresenter {

        /**
         * Validates e-mail, then code, then sends the bind request.
         */
        void bindEmail(String userName, String email, String vcode);

        void getCode(String name, String email);
    }
}
