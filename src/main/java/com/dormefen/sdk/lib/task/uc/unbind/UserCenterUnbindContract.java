/*
 * Defines the contract between the unbind screen and its presenter: the presenter runs code
 * requests and unbind calls, and reports each outcome back through one of the view's callbacks.
 */
package com.dormefen.sdk.lib.task.uc.unbind;

import com.dormefen.sdk.lib.task.BasePresenter;
import com.dormefen.sdk.lib.task.BaseView;

public interface UserCenterUnbindContract {

    interface View extends BaseView<Presenter> {

        void succeed();

        void failed(String msg);

        void onLoading();

        void codeSucceed(long time);

        void codeFailed(String msg);

        void networkError();

        void codeFormatError();
    }

    interface Presenter extends BasePresenter {

        void unbind(String name, String pwdOrCode, String code, int type);

        void getCode(String name, String email, int type);
    }
}
