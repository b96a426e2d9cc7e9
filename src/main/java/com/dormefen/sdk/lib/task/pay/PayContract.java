/*
 * Declares the two sides of a payment screen: the View shows each stage's result (pay types
 * loaded, ticket ready, paid, failed, cancelled, network error, loading), and the Presenter
 * fetches order data and starts Alipay, WeChat or UnionPay with a ticket.
 */
package com.dormefen.sdk.lib.task.pay;

import android.content.Intent;

import com.dormefen.sdk.lib.task.BasePresenter;
import com.dormefen.sdk.lib.task.BaseView;

public interface PayContract {
    interface View extends BaseView<Presenter> {
        void payTypeFinished(String userName);
        void openWechat(String ticket);
        void weixinError();
        void paySucceed();
        void payFailed();
        void payCancel();
        void payInfoFailed(String message);
        void payInfoSucceed(String ticket, int payType);
        void netError();
        void onLoading();
        void openVerify();
    }
    interface Presenter extends BasePresenter {
        void pay(String userName, XianyuPayInfo xianyuPayInfo, int payType);
        void doAlipay(String payTicket);
        void doWechat(String payTicket);
        void doUnipay(String payTicket);
        void getOrderStatus(String orderid);
        /**
         * Receives the Intent whose "pay_result" extra carries the UnionPay outcome.
         */
        void onUnipayResult(Intent data);
        void close();
    }
}
