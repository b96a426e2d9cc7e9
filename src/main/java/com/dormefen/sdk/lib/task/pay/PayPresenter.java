/*
 * Runs the SDK payment flow: start loads the stored user and requests pay types, pay sends the
 * order to get a pay ticket, and the do methods hand that ticket to Alipay, WeChat or UnionPay.
 * Each outcome goes to the optional XianyuCallback and to the view, and nearly every step posts a
 * log event whose reply is ignored. Alipay runs on its own thread and reports through mHandler.
 * The presenter never calls pay or the do methods itself, so its caller carries the ticket and pay
 * type between steps.
 */
package com.dormefen.sdk.lib.task.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.unionpay.UPPayAssistEx;
import com.dormefen.sdk.lib.XianyuSDK;
import com.dormefen.sdk.lib.net.IResponseListener;
import com.dormefen.sdk.lib.repository.DataSource;
import com.dormefen.sdk.lib.repository.local.LocalDataSource;
import com.dormefen.sdk.lib.repository.local.entity.UserBean;
import com.dormefen.sdk.lib.repository.response.PayResponse;
import com.dormefen.sdk.lib.repository.response.PayTypeResponse;
import com.dormefen.sdk.lib.repository.response.PostLogResponse;
import com.dormefen.sdk.lib.task.XianyuCallback;
import com.dormefen.sdk.lib.utils.DeviceUtil;
import com.dormefen.sdk.lib.utils.LogUtils;
import com.dormefen.sdk.lib.utils.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayPresenter implements PayContract.Presenter {

    private PayContract.View mView;
    private DataSource mRemoteSource;
    private LocalDataSource mLocalDataSource;
    private XianyuCallback mCallback;

    /**
     * Message codes that carry the Alipay outcome from the pay thread to mHandler; they only need
     * to differ from each other.
     */
    private final int PAY_SUCCESS_FLAG = 3;
    private final int PAY_CANCEL_FLAG = 4;
    private final int PAY_ERROR_FLAG = 5;
    /**
     * Built without a Looper, so it binds to the thread that constructs the presenter, and view
     * and callback calls from the Alipay thread run there. An unknown what value is only logged.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            trackSdkLogEvent(mView.getViewContext(), "sdklog", "doAlipayEnd", msg.what + "");
            switch (msg.what) {
                case PAY_SUCCESS_FLAG:
                    if (mCallback != null) {
                        mCallback.onSuccess();
                    }
                    mView.paySucceed();
                    break;
                case PAY_CANCEL_FLAG:
                    if (mCallback != null) {
                        mCallback.onCancel();
                    }
                    mView.payCancel();
                    break;
                case PAY_ERROR_FLAG:
                    if (mCallback != null) {
                        mCallback.onFail("支付失败");
                    }
                    mView.payFailed();
                    break;
            }
        }
    };

    /**
     * The view is bound first, and the sources and callback are assigned only after setPresenter
     * returns.
     */
    public PayPresenter(DataSource dataSource, LocalDataSource localSource, PayContract.View view, XianyuCallback callback) {
        mView = view;
        mView.setPresenter(this);
        mRemoteSource = dataSource;
        mLocalDataSource = localSource;
        mCallback = callback;
    }

    /**
     * Fire-and-forget: both listener methods are empty, so a failed log post changes nothing in
     * the pay flow.
     */
    private void trackSdkLogEvent(Context context, final String eventName, final String logName, final String content) {
        mRemoteSource.trackSdkLogEvent(context, eventName, logName, content, new IResponseListener<PostLogResponse>() {
            @Override
            public void onSucceed(PostLogResponse response) {
            }

            @Override
            public void onFailed() {
            }
        });
    }

    @Override
    public void start() {
        trackSdkLogEvent(mView.getViewContext(), "sdklog", "getPayTypeStart", "start");
        LogUtils.v("PayPresenter start");
        mView.onLoading();
        // The user name saved under "remember_name" is the key for the stored UserBean, whose
        // logintoken authorises the pay-type request.
        final String userName = mLocalDataSource.get("remember_name");
        UserBean userBean = mLocalDataSource.getUser(userName);
        if (userBean != null) {
            LogUtils.v("PayPresenter start getPayType");
            mRemoteSource.getPayType(mView.getViewContext(), userName, userBean.logintoken, new IResponseListener<PayTypeResponse>() {
                @Override
                public void onSucceed(PayTypeResponse response) {
                    String eventData = new Gson().toJson(response);
                    trackSdkLogEvent(mView.getViewContext(), "sdklog", "getPayTypeOnSucceed", eventData);
                    LogUtils.v(" PayPresenter getPayType response " + response.toString());
                    mView.payTypeFinished(userName);
                    // payTypeFinished always runs first; openVerify follows only when the
                    // response's u field is non-empty.
                    if (!TextUtils.isEmpty(response.getU())) {
                        mView.openVerify();
                    }
                }

                @Override
                public void onFailed() {
                    trackSdkLogEvent(mView.getViewContext(), "sdklog", "getPayType", "onFailed");
                    // A network failure reaches only the view; the callback is not told.
                    mView.netError();
                }
            });
        } else {
            // Without the stored user there is no token to send, so the login has expired.
            mView.payInfoFailed(mView.getViewContext().getString(
                    ResourceUtil.getStringId(mView.getViewContext(), "dormefen_login_expired")));
        }
    }

    @Override
    public void pay(final String userName, XianyuPayInfo payInfo, final int payType) {
        trackSdkLogEvent(mView.getViewContext(), "sdklog", "getPayInfoStart", "start");
        // 如果payType是微信支付类型，检查可用性
        if (!DeviceUtil.isWeixinAvailable(mView.getViewContext()) && payType == 3) {
            mView.weixinError();
        } else {
            LogUtils.e("PayPresenter start pay");
            mView.onLoading();
            final Map<String, String> params = new HashMap<>();
            // All values are strings, so payType 2 is sent as "2"; the fields from payInfo are
            // passed as returned, including null.
            params.put("pay_type", "" + payType);
            params.put("game_type", "1");

            params.put("gameid", XianyuSDK.getInstance().getClientId());
            params.put("channel_id", XianyuSDK.getInstance().getChannelId());

            params.put("uid", payInfo.getUid());
            params.put("username", userName);
            params.put("serverid", payInfo.getServerId());
            params.put("cporderid", payInfo.getOrderId());
            params.put("subject", payInfo.getProductName());
            params.put("total_fee", payInfo.getTotalMoney());
            params.put("extInfo", payInfo.getExtInfo());

            params.put("packagename", mView.getViewContext().getPackageName());
            params.put("os_type", "android");
            String eventData = new Gson().toJson(params);
            trackSdkLogEvent(mView.getViewContext(), "sdklog", "getPayInfoStartParams", eventData);

            mRemoteSource.getPayInfo(mView.getViewContext(), params, new IResponseListener<PayResponse>() {
                @Override
                public void onSucceed(PayResponse response) {
                    String eventData = new Gson().toJson(response);
                    trackSdkLogEvent(mView.getViewContext(), "sdklog", "getPayInfoOnSucceed", eventData);
                    // A null response produces no view call. When result is true, the data url
                    // becomes the ticket, and payType is passed back unchanged so the view can
                    // pick the matching do method.
                    if (response != null) {
                        if (!response.isResult()) {
                            mView.payInfoFailed(response.getMsg());

                        } else {
                            LogUtils.v("PayPresenter getPayInfo onSucceed payTicket");
                            String payTicket = response.getData().getUrl();
                            mView.payInfoSucceed(payTicket, payType);
                        }
                    }
                }

                @Override
                public void onFailed() {
                    trackSdkLogEvent(mView.getViewContext(), "sdklog", "getPayInfo", "onFailed");
                    mView.netError();
                }
            });
        }
    }

    @Override
    public void doAlipay(final String ticket) {
        trackSdkLogEvent(mView.getViewContext(), "sdklog", "doAlipay", ticket);
        // payV2 blocks until Alipay finishes, so it runs on a new thread for each call and posts
        // its result to mHandler instead of touching the view.
        Runnable payrun = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(mView.getViewContext());
                Map<String, String> result = alipay.payV2(ticket, true);
                PayResult payResult = new PayResult(result);
                String resultStatus = payResult.getResultStatus();
                Message msg = mHandler.obtainMessage();
                trackSdkLogEvent(mView.getViewContext(), "sdklog", "doAlipayEnd", resultStatus);
                // Only "9000" maps to success and "6001" to cancel; any other status, including
                // null, becomes PAY_ERROR_FLAG.
                if (TextUtils.equals(resultStatus, "9000")) {
                    msg.what = PAY_SUCCESS_FLAG;
                    mHandler.sendMessage(msg);
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    msg.what = PAY_CANCEL_FLAG;
                    mHandler.sendMessage(msg);
                } else {
                    msg.what = PAY_ERROR_FLAG;
                    mHandler.sendMessage(msg);
                }
            }
        };
        Thread payThread = new Thread(payrun);
        payThread.start();
    }

    @Override
    public void doUnipay(String ticket) {
        trackSdkLogEvent(mView.getViewContext(), "sdklog", "doUnipay", ticket);
        // Only starts the UnionPay SDK; its outcome is not read here but in onUnipayResult.
        UPPayAssistEx.startPay(mView.getViewContext(), null, null, ticket, "00");
    }

    @Override
    public void doWechat(String ticket) {
        trackSdkLogEvent(mView.getViewContext(), "sdklog", "doAlipayEnd", ticket);
        // Only hands the ticket to the view; the WeChat outcome is not handled in this class.
        mView.openWechat(ticket);
    }

    @Override
    public void getOrderStatus(String orderId) {
        trackSdkLogEvent(mView.getViewContext(), "sdklog", "getOrderStatus", "Start");
        mRemoteSource.getOrderStatus(mView.getViewContext(), orderId, new IResponseListener<String>() {
            @Override
            public void onSucceed(String response) {
                // Gson turns the raw string into a quoted JSON string for the log.
                String eventData = new Gson().toJson(response);
                trackSdkLogEvent(mView.getViewContext(), "sdklog", "getOrderStatusOnSucceed", eventData);
                try {
                    JSONObject json = new JSONObject(response);
                    // getString throws when "status" is missing, and non-JSON text throws in the
                    // constructor; both land in the catch and count as failure.
                    String statusResult = json.getString("status");
                    LogUtils.e("PayPresenter getOrderStatus onSucceed " + statusResult);
                    // Only "1" means paid, so "0" or any other value reports failure to the
                    // callback and the view.
                    if ("1".equals(statusResult)) {
                        if (mCallback != null) {
                            mCallback.onSuccess();
                        }
                        mView.paySucceed();
                    } else {
                        if (mCallback != null) {
                            mCallback.onFail("支付失败");
                        }
                        mView.payFailed();
                    }
                } catch (Exception e) {
                    if (mCallback != null) {
                        mCallback.onFail("支付失败");
                    }
                    mView.payFailed();
                }
            }

            @Override
            public void onFailed() {
                trackSdkLogEvent(mView.getViewContext(), "sdklog", "getOrderStatus", "onFailed");
                mView.netError();
            }
        });
    }

    @Override
    public void onUnipayResult(Intent data) {
        //客户端成功调起支付并成功返回商户APP后,获取交易结果
        String result = data.getExtras().getString("pay_result");
        //result的话,会是下面一个
        //        success:表示支付成功
        //        fail:表示支付失败
        //        cancel:表示用户取消

        LogUtils.e("PayPresenter onUnipayResult str " + result);
        // An empty or null result, or any value other than the three below, leads to no callback
        // or view call; the comparison ignores case.
        trackSdkLogEvent(mView.getViewContext(), "sdklog", "onUnipayResult", result);
        if (!TextUtils.isEmpty(result)) {
            if (result.equalsIgnoreCase("success")) {
                if (mCallback != null) {
                    mCallback.onSuccess();
                }
                mView.paySucceed();
            } else if (result.equalsIgnoreCase("fail")) {
                if (mCallback != null) {
                    mCallback.onFail("支付失败");
                }
                mView.payFailed();
            } else if (result.equalsIgnoreCase("cancel")) {
                if (mCallback != null) {
                    mCallback.onFail("支付取消");
                }
                mView.payCancel();
            }
        }
    }

    @Override
    public void close() {
        if (mCallback != null) {
            mCallback.onCancel();
        }
    }
}
