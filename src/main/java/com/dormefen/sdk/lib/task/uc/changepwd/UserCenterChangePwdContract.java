/*
 * Defines the view and presenter pair for changing a password. Each input problem reaches the view
 * as a string resource name through pwdError, while server errors arrive as display text through
 * failed.
 */
package com.dormefen.sdk.lib.task.uc.changepwd;

import com.dormefen.sdk.lib.task.BasePresenter;
import com.dormefen.sdk.lib.task.BaseView;

public interface UserCenterChangePwdContract {

    interface View extends BaseView<Presenter>{

        void succeed();

        void failed(String m);

        void onLoading();

        void pwdError(String resName);

        void networkError();


    }


    interface Presenter extends BasePresenter{


        void changePwd(String username,String oldPwd ,String pwd,String repeat);

    }
}
