/*
 * Shows a checkout screen for one order passed in the launching intent and reports the result
 * through dialogs and the shared game callback. The user picks Alipay (type 1), UnionPay (type 2)
 * or WeChat (type 3), and the confirm button hands the account name, order and type to a
 * PayContract presenter. The presenter answers through the View methods here. payTypeFinished
 * reveals the form, and payInfoSucceed routes the ticket to the matching channel call. WeChat
 * tickets are loaded in an off-screen WebView whose app-scheme redirect starts an external
 * activity, and returning from it triggers an order-status query. mPayType, isLoad and the pay
 * button's clickable state are shared between the click handlers, the WebView client and the
 * result callbacks.
 */
package com.dormefen.sdk.lib.task.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.common.lib.EventUtils;
import com.dormefen.sdk.lib.common.FunctionConstant;
import com.dormefen.sdk.lib.net.IResponseListener;
import com.dormefen.sdk.lib.repository.CallBackManager;
import com.dormefen.sdk.lib.repository.DataSource;
import com.dormefen.sdk.lib.repository.local.LocalDataSource;
import com.dormefen.sdk.lib.repository.response.PostLogResponse;
import com.dormefen.sdk.lib.task.BaseActviity;
import com.dormefen.sdk.lib.task.XianyuCallback;
import com.dormefen.sdk.lib.task.uc.XianyuUserCenterActivity;
import com.dormefen.sdk.lib.utils.DeviceUtil;
import com.dormefen.sdk.lib.utils.LogUtils;
import com.dormefen.sdk.lib.utils.ResourceUtil;
import com.dormefen.sdk.lib.utils.SharePrefUtil;
import com.dormefen.sdk.lib.widget.dialog.XianyuDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class XianyuPayCenterActivity extends BaseActviity implements PayContract.View, View.OnClickListener {

    private static final int REQUEST_CODE = 100;
    private static final int WECHAT_REQUEST_CODE = 1;
    private WebView mWebView;
    private TextView mTvAccount;
    private TextView mTvTitle;
    private TextView mTvMoney, mTvProductName;
    private CheckBox mAlipayOption;
    private CheckBox mWechatOption;
    private CheckBox mUppayOption;
    private RelativeLayout mAlipayLayout, mWechatLayout, mUnipayLayout;
    /**
     * Set once a non-web redirect has launched an external app, so further redirects in the same
     * load launch nothing more. It is cleared by an http(s) navigation or by payFailed.
     */
    private boolean isLoad = false;
    private Button mBtnPay;
    private ImageView mIvClose, mIvBack;
    private PayContract.Presenter mPresenter;
    private String mUserName;
    private XianyuPayInfo mPayInfo;
    /**
     * Starts at 1, so Alipay is the selected channel until the user picks another. Every switch in
     * this class uses the same codes: 1 Alipay, 2 UnionPay, 3 WeChat.
     */
    private int mPayType = 1;
    private ProgressBar mProgressBar;

    private XianyuCallback mCallback;
    private LinearLayout mPayContent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Views and mPayInfo are filled before the presenter is built and started, because View
        // callbacks such as payTypeFinished read them. dataSource is also set here, before
        // trackSdkLogEvent can use it.
        super.onCreate(savedInstanceState);
        setRequestedOrientation(SharePrefUtil.getInt(this,
                "orientation"));
        setContentView(ResourceUtil.getLayoutId(this, "dormefen_pay_center"));
        initData();
        initView();
        mCallback = CallBackManager.getInstance().getCallback();
        dataSource = DataSource.getInstance();
        LocalDataSource localDataSource = new LocalDataSource(this);
        mPresenter = new PayPresenter(dataSource, localDataSource, this, mCallback);
        mPresenter.start();

    }

    private void initData() {
        Intent intent = getIntent();
        // Without a "pay_bean" extra, mPayInfo stays null, and later reads of the amount, name or
        // order id depend on it.
        if (intent != null && intent.hasExtra("pay_bean")) {
            mPayInfo = (XianyuPayInfo) intent.getSerializableExtra("pay_bean");
            LogUtils.e("XianyuPayCenterActivity mPayInfo : " + mPayInfo.toString());
        }
    }

    private void initView() {
        // Built in code rather than found in the layout, so it only runs the WeChat pay page and
        // is never shown to the user.
        mWebView = new WebView(this);
        mPayContent = findViewById(ResourceUtil.getId(this, "dormefen_pay_content"));
        // Hidden until payTypeFinished supplies the account name and fills in the order details.
        mPayContent.setVisibility(View.INVISIBLE);
        mIvBack = findViewById(ResourceUtil.getId(this, "dormefen_id_back"));
        mIvClose = findViewById(ResourceUtil.getId(this, "dormefen_id_close"));
        mTvAccount = findViewById(ResourceUtil.getId(this, "dormefen_id_pay_account"));
        mTvTitle = findViewById(ResourceUtil.getId(this, "dormefen_login_title"));
        mTvTitle.setText(DeviceUtil.getAppName(this));
        mTvMoney = findViewById(ResourceUtil.getId(this, "dormefen_id_pay_amount"));
        mTvProductName = findViewById(ResourceUtil.getId(this, "dormefen_id_pay_product_name"));
        mAlipayLayout = findViewById(ResourceUtil.getId(this, "dormefen_id_pay_alipay"));
        mWechatLayout = findViewById(ResourceUtil.getId(this, "dormefen_id_pay_wechat"));
        mUnipayLayout = findViewById(ResourceUtil.getId(this, "dormefen_id_pay_unipay"));
        mAlipayOption = findViewById(ResourceUtil.getId(this, "dormefen_pay_alipay_option"));
        mWechatOption = findViewById(ResourceUtil.getId(this, "dormefen_pay_wechat_option"));
        mUppayOption = findViewById(ResourceUtil.getId(this, "dormefen_pay_yinlian_option"));
        mBtnPay = findViewById(ResourceUtil.getId(this, "dormefen_pay_confirm"));
        mProgressBar = findViewById(ResourceUtil.getId(this, "dormefen_login_progress"));
        webSetting();
        setListener();
    }

    private void setListener() {
        mAlipayLayout.setOnClickListener(this);
        mWechatLayout.setOnClickListener(this);
        mUnipayLayout.setOnClickListener(this);
        // Tapping the check box and tapping its row behave the same. Both set the type and then
        // clear the other two boxes, so exactly one stays checked.
        mAlipayOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayType = 1;
                mAlipayOption.setChecked(true);
                toggleStatus(true, false, false);
            }
        });
        mWechatOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayType = 3;
                mWechatOption.setChecked(true);
                toggleStatus(false, true, false);
            }
        });
        mUppayOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayType = 2;
                mUppayOption.setChecked(true);
                toggleStatus(false, false, true);
            }
        });
        mIvBack.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
        mBtnPay.setOnClickListener(this);
    }

    private void toggleStatus(boolean isAlipay, boolean isWechat, boolean isUppay) {
        mAlipayOption.setChecked(isAlipay);
        mWechatOption.setChecked(isWechat);
        mUppayOption.setChecked(isUppay);
    }

    /**
     * Replaces the presenter built in onCreate. Later clicks and callbacks go to whichever
     * instance was set last.
     */
    @Override
    public void setPresenter(PayContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public Activity getViewContext() {
        return this;
    }

    private void webSetting() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProgressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean b = false;
                LogUtils.v(" XianyuPayCenterActivity shouldOverrideUrlLoading : " + url);
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    isLoad = false;
                    b = false;
                } else {
                    // Non-web schemes are handed to an external app, only once per load
                    b = true;
                    if (!isLoad) {
                        isLoad = true;
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivityForResult(intent, WECHAT_REQUEST_CODE);
                    }
                }
                return b;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {

        });
    }

    @Override
    public void onClick(View v) {
        // Back and close both end the screen and tell the presenter to close, which is the same
        // path as the hardware back key in onKeyDown.
        if (v.getId() == ResourceUtil.getId(this, "dormefen_id_back")) {
            finish();
            mPresenter.close();
        } else if (v.getId() == ResourceUtil.getId(this, "dormefen_id_close")) {
            finish();
            mPresenter.close();
        } else if (v.getId() == ResourceUtil.getId(this, "dormefen_pay_confirm")) {
            if (mPayType == 0) {
                showFailDialog(getString(ResourceUtil.getStringId(this, "dormefen_select_channel")));
            } else {
                // Disabling the button stops a second order from being sent while one is in
                // flight. payFailed, payCancel, payInfoFailed, netError and weixinError re-enable
                // it, but paySucceed does not, because its dialog ends the screen.
                v.setClickable(false);
                mPresenter.pay(mUserName, mPayInfo, mPayType);
            }
        } else if (v.getId() == ResourceUtil.getId(this, "dormefen_id_pay_alipay")) {
            mPayType = 1;
            mAlipayOption.setChecked(true);
            toggleStatus(true, false, false);
        } else if (v.getId() == ResourceUtil.getId(this, "dormefen_id_pay_wechat")) {
            mPayType = 3;
            mWechatOption.setChecked(true);
            toggleStatus(false, true, false);
        } else if (v.getId() == ResourceUtil.getId(this, "dormefen_id_pay_unipay")) {
            mPayType = 2;
            mUppayOption.setChecked(true);
            toggleStatus(false, false, true);
        }
    }

    /**
     * Confirming the dialog sends onFail with an empty message to the game callback, if one is
     * registered, and closes the screen. So every failure shown through this method ends the
     * payment attempt.
     */
    private void showFailDialog(String message) {
        XianyuDialog dialog = new XianyuDialog.Builder()
                .state(XianyuDialog.STATE_FAIL)
                .context(this)
                .message(message)
                .callBack(new XianyuDialog.XianyuDialogCallback() {
                    @Override
                    public void onExecute() {
                        if (mCallback != null) {
                            mCallback.onFail("");
                        }
                        finish();
                    }

                    @Override
                    public void onCancel() {

                    }
                })
                .build();
        dialog.show();
    }

    /**
     * Confirming only closes the screen. No callback is invoked from here.
     */
    private void showSuccessDialog(String message) {
        XianyuDialog dialog = new XianyuDialog.Builder()
                .state(XianyuDialog.STATE_SUCCESS)
                .context(this)
                .message(message)
                .callBack(new XianyuDialog.XianyuDialogCallback() {
                    @Override
                    public void onExecute() {
                        finish();
                    }

                    @Override
                    public void onCancel() {

                    }
                })
                .build();
        dialog.show();
    }

    @Override
    public void onLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void paySucceed() {
        showSuccessDialog(getString(ResourceUtil.getStringId(this, "dormefen_pay_success")));
        touTiaoSDKPurchase();
    }

    /**
     * Sends a purchase event to EventUtils. The event carries a label that matches the channel,
     * the product name, the order id, quantity 1, currency "RMB" and a success flag of true.
     */
    private void touTiaoSDKPurchase() {
        LogUtils.e("XianyuPayCenterActivity initTouTiaoSDK setPurchase start");
        String contentType = null;
        if (mPayType == 1) {
            contentType = "pay_alipay";
        } else if (mPayType == 2) {
            contentType = "pay_unipay";
        } else if (mPayType == 3) {
            contentType = "pay_wechat";
        }
        // A total that is not numeric, or a missing pay info, throws inside this block. The
        // exception is caught and printed, so the success dialog already shown is unaffected.
        try {
            Random random = new Random();
            int num = random.nextInt(9) + 1;
            double num2 = Double.parseDouble(mPayInfo.getTotalMoney()) * num;
            int totalMoney = (int) Math.ceil(num2);
            EventUtils.setPurchase(contentType, mPayInfo.getProductName(),
                    mPayInfo.getOrderId(), 1, contentType,
                    "RMB", true, totalMoney);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.e("XianyuPayCenterActivity initTouTiaoSDK setPurchase end");
    }

    @Override
    public void payFailed() {
        // Clearing isLoad lets a later WeChat attempt launch its external app again.
        isLoad = false;
        mProgressBar.setVisibility(View.GONE);
        mBtnPay.setClickable(true);
        showFailDialog(getString(ResourceUtil.getStringId(this, "dormefen_pay_fail")));
    }

    @Override
    public void payCancel() {
        mProgressBar.setVisibility(View.GONE);
        mBtnPay.setClickable(true);
        showFailDialog(getString(ResourceUtil.getStringId(this, "dormefen_pay_cancel")));
    }

    @Override
    public void payInfoSucceed(String ticket, int payType) {
        if (payType == 1) {
            mPresenter.doAlipay(ticket);
        } else if (payType == 2) {
            mPresenter.doUnipay(ticket);
        } else if (payType == 3) {
            mPresenter.doWechat(ticket);
        }
    }

    @Override
    public void payInfoFailed(String message) {
        mProgressBar.setVisibility(View.GONE);
        mBtnPay.setClickable(true);
        showFailDialog(message);
    }

    @Override
    public void netError() {
        mBtnPay.setClickable(true);
        mProgressBar.setVisibility(View.GONE);
        showFailDialog(getString(ResourceUtil.getStringId(this, "dormefen_login_fetch_config_network_error")));
    }

    @Override
    public void payTypeFinished(String userName) {
        mProgressBar.setVisibility(View.GONE);
        mPayContent.setVisibility(View.VISIBLE);
        mUserName = userName;
        // The format string fills in the account name that was just stored. mUserName is later
        // sent with each pay call.
        mTvAccount.setText(String.format(getString(ResourceUtil.getStringId(this, "dormefen_login_account")), mUserName));
        String text = getString(ResourceUtil.getStringId(this, "dormefen_recharge_amount"), mPayInfo.getTotalMoney());
        int length = text.length();
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        // Colours the characters from index 3 up to, but not including, the last one. For example,
        // a 10-character string gets indices 3 through 8 coloured, which leaves the
        // three-character prefix and the final character plain. The formatted text must have at
        // least 4 characters, or setSpan throws.
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#fb1414")), 3, length - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mTvMoney.setText(style);
        mTvProductName.setText("(" + mPayInfo.getProductName() + ")");
    }

    @Override
    public void openWechat(String ticket) {
        LogUtils.e("XianyuPayCenterActivity openWechat");
        // When WeChat is not installed, nothing is loaded here.
        if (DeviceUtil.isWeixinAvailable(getApplicationContext())) {
            mWebView.setBackgroundColor(2); // 透明
            Map<String, String> extraHeaders = new HashMap<>();
            // The ticket is treated as a URL and loaded with this Referer header. Its redirect to
            // a non-web scheme is then caught by shouldOverrideUrlLoading.
            extraHeaders.put("Referer", "http://www.paysite.example/");
            mWebView.loadUrl(ticket, extraHeaders);
        }
    }

    @Override
    public void weixinError() {
        LogUtils.e("XianyuPayCenterActivity weixinError");
        mProgressBar.setVisibility(View.GONE);
        mBtnPay.setClickable(true);
        showFailDialog(getString(ResourceUtil.getStringId(this, "dormefen_weixinpay_weixin_not_install")));
    }

    @Override
    public void openVerify() {
        // The user centre opens in verify mode under REQUEST_CODE, and a cancelled result there
        // closes this screen in onActivityResult.
        Intent intent = new Intent(this, XianyuUserCenterActivity.class);
        intent.putExtra(FunctionConstant.UC_FUNCTION, FunctionConstant.VERIFY);
        startActivityForResult(intent, REQUEST_CODE);
    }

    DataSource dataSource;
    /**
     * Sends a log record through the shared DataSource. Both the success and the failure callbacks
     * are left empty, so the result is ignored.
     */
    private void trackSdkLogEvent(Context context, String eventName, String logName, String content) {

        dataSource.trackSdkLogEvent(context, eventName, logName, content, new IResponseListener<PostLogResponse>() {
            @Override
            public void onSucceed(PostLogResponse response) {
            }
            @Override
            public void onFailed() {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Logs every returning request code before the result is handled.
        trackSdkLogEvent(this,"sdklog","pay onActivityResult", "" + requestCode);

        try {
            if (requestCode == REQUEST_CODE) {
                // Only a cancelled verification closes the screen. Any other result code from the
                // user centre leaves checkout open.
                if (resultCode == RESULT_CANCELED) {
                    finish();
                    mPresenter.close();
                }
            } else if (requestCode == WECHAT_REQUEST_CODE) {
                // The WeChat app gives back no payment result, so the outcome is fetched from the
                // server by order id.
                mPresenter.getOrderStatus(mPayInfo.getOrderId());
            } else {
                // Any request code other than the two declared here goes to the presenter as a
                // UnionPay result.
                mPresenter.onUnipayResult(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView serves every payment this screen makes, so it is released only here.
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The presenter is told to close before the default key handling runs. Returning the super
        // result keeps the default behaviour, which finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mPresenter.close();
        }
        return super.onKeyDown(keyCode, event);
    }
}
