/*
 * Defines the view and presenter pair for the real-name verification screen. The presenter
 * validates a name and an ID number, and the view receives each outcome through its own callback.
 */
package com.dormefen.sdk.lib.task.uc.bind.verify;

import com.dormefen.sdk.lib.task.BasePresenter;
import com.dormefen.sdk.lib.task.BaseView;

public interface UserCenterVerifyContract {

    interface View extends BaseView<Presenter>{

        void succeed();

        void failed(String m);

        void onLoading();

        void nameError();

        void idEmpty();

        void networkError();


    }


    interface Presenter extends BasePresenter{


        void bindIDCard(String userName,String number);

        void close();

    }
}
