/*
 * Shows the code-entry screen for a phone number passed in through its arguments, forwards clicks
 * to the presenter and renders each outcome it reports. A control is made unclickable when its
 * request starts and is re-enabled by the failure callbacks, which blocks repeated taps while a
 * request is pending. A successful code request starts a countdown on the get-code label, and a
 * code failure or view destruction cancels it.
 */
package com.dormefen.sdk.lib.task.login.old;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormefen.sdk.lib.task.BaseFragment;
import com.dormefen.sdk.lib.task.login.main.XianyuLoginMainActivity;
import com.dormefen.sdk.lib.utils.CountDownTimerUtils;
import com.dormefen.sdk.lib.utils.ResourceUtil;

public class XianyuLoginOldMobileFragment extends BaseFragment implements OldMobileContract.View, View.OnClickListener {
    private OldMobileContract.Presenter mPresenter;
    private ImageView mIvBack;
    private ImageView mIvClose;
    private Button mBtnLogin;
    private TextView mTvAccount;
    private TextView mTvGetCode;
    private ProgressBar mProgressBar;
    private EditText mEditCode;
    /**
     * Set from the arguments in initData; if no arguments were set it stays null and is sent as is
     * with both requests.
     */
    private String mMobileNumber;
    /**
     * Created on each successful code request; null before that and again after a code failure.
     */
    private CountDownTimerUtils mCountDownTimerUtils;

    public static XianyuLoginOldMobileFragment newInstance(String number) {
        XianyuLoginOldMobileFragment fragment = new XianyuLoginOldMobileFragment();
        Bundle bundle = new Bundle();
        bundle.putString("number", number);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getText() {
        return null;
    }

    @Override
    protected int getViewID() {
        return ResourceUtil.getLayoutId(getActivity(), "dormefen_login_old_mobile_fragment");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initData must run first, because initView formats the stored number into the account
        // label.
        initData();
        initView(view);
        mPresenter.start();
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String number = bundle.getString("number");
            mMobileNumber = number;
        }
    }

    private void initView(View view) {


        mIvBack = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_id_back"));
        mIvClose = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_id_close"));
        mBtnLogin = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_button_mobile_login"));
        mTvGetCode = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_login_get_captcha"));
        mEditCode = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_login_captcha"));
        mTvAccount = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_code_login_mobile_number"));
        mTvAccount.setText(String.format(getString(ResourceUtil.getStringId(getActivity(), "dormefen_login_mobile_register_verify_number")), mMobileNumber));
        mProgressBar = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_login_progress"));

        setListener();
    }

    private void setListener() {
        mIvBack.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mTvGetCode.setOnClickListener(this);
    }


    @Override
    public void setPresenter(OldMobileContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public Activity getViewContext() {
        return getActivity();
    }

    @Override
    public void onClick(View v) {
        // Back opens the main login screen and finishes this one rather than only popping it.
        if (v.getId() == ResourceUtil.getId(getActivity(), "dormefen_id_back")) {
            Activity activity = getActivity();
            if (activity != null) {
                Intent intent = new Intent(activity, XianyuLoginMainActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }
        } else if (v.getId() == ResourceUtil.getId(getActivity(), "dormefen_id_close")) {
            // The screen is finished before the presenter clears the session and notifies the
            // caller of the cancel.
            finish();
            mPresenter.close();
        } else if (v.getId() == ResourceUtil.getId(getActivity(), "dormefen_login_get_captcha")) {
            // Stays disabled until codeFailed or networkError re-enables it; codeSucceed leaves it
            // disabled and starts the countdown.
            v.setClickable(false);
            mPresenter.getCode(mMobileNumber, "2");
        } else if (v.getId() == ResourceUtil.getId(getActivity(), "dormefen_button_mobile_login")) {
            // Re-enabled by loginFailed, networkError or codeError; on success loginSucceed
            // finishes the screen instead.
            v.setClickable(false);
            mPresenter.loginByCode(mMobileNumber, mEditCode.getText().toString());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A running countdown would go on updating the label of a screen that is gone.
        if (mCountDownTimerUtils != null) {
            mCountDownTimerUtils.cancel();
        }
    }

    @Override
    public void loginSucceed() {
        mProgressBar.setVisibility(View.GONE);
        finish();
    }

    @Override
    public void loginFailed(String msg) {
        mProgressBar.setVisibility(View.GONE);
        mBtnLogin.setClickable(true);
        showFailDialog(msg);
    }

    @Override
    public void codeSucceed(long vcodetime) {
        // vcodetime is in seconds and the timer takes milliseconds, so 60 becomes a 60000 ms
        // countdown that ticks every 1000 ms.
        mCountDownTimerUtils = new CountDownTimerUtils(mTvGetCode, vcodetime * 1000, 1000);
        mCountDownTimerUtils.start();
    }

    @Override
    public void codeFailed(String msg) {
        // Restores the click and the label that the get-code handler and countdown took over, then
        // stops any countdown so it cannot overwrite the restored text.
        mTvGetCode.setClickable(true);
        mTvGetCode.setText(getString(ResourceUtil.getStringId(getActivity(), "dormefen_login_get_captcha")));
        showFailDialog(msg);
        if (mCountDownTimerUtils != null) {
            mCountDownTimerUtils.cancelTimer();
            mCountDownTimerUtils = null;
        }
    }

    @Override
    public void networkError() {
        mProgressBar.setVisibility(View.GONE);
        mBtnLogin.setClickable(true);
        // Both the login and the code requests use this callback, so both controls are
        // re-enabled; a label still counting down stays disabled by its timer.
        mTvGetCode.setClickable(true);
        showFailDialogWithID("dormefen_login_fetch_config_network_error");
    }

    @Override
    public void onLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void codeError() {
        // Only the login button is re-enabled, because this path follows a malformed code rejected
        // before any request was sent.
        mBtnLogin.setClickable(true);
        showFailDialogWithID("dormefen_login_login_failed_sms_format_error");
        mProgressBar.setVisibility(View.GONE);
    }
}
