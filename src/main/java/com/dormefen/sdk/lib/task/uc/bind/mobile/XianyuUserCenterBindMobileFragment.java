/*
 * Shows a two-page bind-mobile screen: page one takes a phone number and asks the presenter to
 * check it, page two takes an SMS code and binds it. mCurrentPage tracks the visible page, and the
 * back button returns from page two to page one before leaving the screen. Each clicked control
 * disables itself, and most outcome callbacks make it clickable again, hide the progress bar and
 * show a dialog. The user name arrives as a fragment argument and goes into every presenter call
 * that needs it.
 */
package com.dormefen.sdk.lib.task.uc.bind.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormefen.sdk.lib.repository.DataSource;
import com.dormefen.sdk.lib.repository.local.LocalDataSource;
import com.dormefen.sdk.lib.task.BaseFragment;
import com.dormefen.sdk.lib.task.uc.XianyuUserCenterActivity;
import com.dormefen.sdk.lib.utils.CountDownTimerUtils;
import com.dormefen.sdk.lib.utils.DeviceUtil;
import com.dormefen.sdk.lib.utils.ResourceUtil;
import com.dormefen.sdk.lib.widget.dialog.XianyuDialog;

/**
 * 绑定手机号Fragment
 */
public class XianyuUserCenterBindMobileFragment extends BaseFragment implements UserCenterBindMobileContract.View,View.OnClickListener{

    private ImageView mIvClose;
    private ImageView mIvBack;
    private ProgressBar mProgressBar;

    private Button mBtnNext;
    private Button mBtnBind;

    private TextView mTvGetCode;
    private TextView mTvAccount;
    private EditText mEditNumber;
    private EditText mEditCode;
    private LinearLayout mHomeLayout;
    private RelativeLayout mNextLayout;

    /**
     * Only toNext and toPrev change this: 1 means the number page, 2 the code page.
     */
    private int mCurrentPage = 1; //默认在第一屏
    private UserCenterBindMobileContract.Presenter mPresenter;

    private String mUserName;

    /**
     * The name is stored under "name", the key initData reads back. A null name is passed on to
     * the presenter, where no stored user is found and the login-expired message is shown.
     */
    public static XianyuUserCenterBindMobileFragment newInstance(String userName){
        XianyuUserCenterBindMobileFragment fragment = new XianyuUserCenterBindMobileFragment();

        //通过参数传入用户名
        Bundle bundle = new Bundle();
        bundle.putString("name", userName);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        DataSource remoteDataSource = DataSource.getInstance();
        LocalDataSource localDataSource = new LocalDataSource(getActivity());
        // The presenter's constructor already calls setPresenter, so this assignment stores the
        // same object again.
        mPresenter = new UserCenterBindMobilePresenter(remoteDataSource, localDataSource,this);
        // This runs before any click can happen, so presenter calls always see the argument's user
        // name.
        initData();
        initView(view);
        mPresenter.start();
    }

    private void initData()
    {
        Bundle bundle = getArguments();
        if(bundle != null) {
            mUserName = bundle.getString("name");
        }
    }

    private void initView(View view) {

        mIvBack = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_id_back"));
        mIvClose = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_id_close"));

        mProgressBar = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_login_progress"));

        initHomePage(view);
        initNextLayout(view);

        mIvBack.setOnClickListener(this);
        mIvClose.setOnClickListener(this);

    }

    private void initHomePage(View view){
        mHomeLayout = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_id_bind_mobile_home"));
        // The screen always opens on the number page, with the code page hidden below.
        mHomeLayout.setVisibility(View.VISIBLE);

        mEditNumber = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_login_mobile"));

        mBtnNext = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_id_button_next_step"));

        mBtnNext.setOnClickListener(this);
    }

    private void initNextLayout(View view){
        mNextLayout = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_id_bind_mobile_next"));
        mNextLayout.setVisibility(View.GONE);

        mTvAccount = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_uc_bind_bind_mobile"));

        mEditCode = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_login_captcha"));
        mEditCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // This only hides the keyboard; returning false still lets the system handle the
                // action.
                if (actionId == EditorInfo.IME_ACTION_NEXT){
                    DeviceUtil.hideSoftInput(v.getContext(), v.getApplicationWindowToken());
                }
                return false;
            }
        });

        mTvGetCode = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_login_get_captcha"));

        mBtnBind = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_id_button_bind"));

        mTvGetCode.setOnClickListener(this);
        mBtnBind.setOnClickListener(this);
    }

    @Override
    public String getText() {
        // This screen supplies no text, so it returns null.
        return null;
    }

    @Override
    protected int getViewID() {
        return ResourceUtil.getLayoutId(getActivity(), "dormefen_uc_bind_mobile_fragment");
    }

    @Override
    public void setPresenter(UserCenterBindMobileContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public Activity getViewContext() {
        return XianyuUserCenterBindMobileFragment.this.getActivity();
    }

    @Override
    public void onClick(View v) {
        // Ids are looked up by resource name at runtime and compared with the clicked view's id.
        if (v.getId() == ResourceUtil.getId(v.getContext(), "dormefen_id_close")) {
            finish();
        } else if (v.getId() == ResourceUtil.getId(v.getContext(), "dormefen_id_back")) {
            if(mCurrentPage == 2){
                toPrev();
            }else {
                // The host must be XianyuUserCenterActivity, or the cast throws
                // ClassCastException; a detached fragment does nothing.
                XianyuUserCenterActivity activity = (XianyuUserCenterActivity) getActivity();
                if (activity != null) {
                    DeviceUtil.hideSoftInput(v.getContext(), v.getApplicationWindowToken());
                    activity.back(this);
                }
            }

        } else if (v.getId() == ResourceUtil.getId(v.getContext(), "dormefen_id_button_next_step")) {    //下一步
            // Clicking disables the button, which blocks repeat requests until phoneCheckSucceed,
            // phoneCheckFailed, mobileError or networkError enables it again.
            v.setClickable(false);
            mPresenter.phoneCheck(mUserName, mEditNumber.getText().toString());

        } else if (v.getId() == ResourceUtil.getId(v.getContext(), "dormefen_id_button_bind")) {    //绑定
            v.setClickable(false);
            // The number comes from the hidden page-one field, which still holds it because toPrev
            // clears only the code field.
            mPresenter.bind(mUserName, mEditNumber.getText().toString(), mEditCode.getText().toString());

        } else if (v.getId() == ResourceUtil.getId(v.getContext(), "dormefen_login_get_captcha")) { //获取验证码
            v.setClickable(false);
            mPresenter.getCode(mEditNumber.getText().toString());
        }
    }
    
    private void toNext(){
        mCurrentPage = 2;
        mHomeLayout.setVisibility(View.GONE);
        mNextLayout.setVisibility(View.VISIBLE);
        // The entered number is put into the localized verify text shown above the code field.
        mTvAccount.setText(String.format(getString(ResourceUtil.getStringId(getContext(), "dormefen_login_mobile_verify_number")), mEditNumber.getText().toString()));
    }
    
    private void toPrev(){
        mCurrentPage = 1;
        mHomeLayout.setVisibility(View.VISIBLE);
        mNextLayout.setVisibility(View.GONE);
        //输入验证码页面，点击返回时将验证码输入框清空
        mEditCode.setText("");
    }

    /**
     * Confirming the dialog closes the screen and cancelling does nothing; when the fragment is
     * detached, no dialog is shown.
     */
    private void showSuccessDialogWithRes(String idName) {
        Activity activity = this.getActivity();
        if(activity != null) {
            String msg = activity.getString(ResourceUtil.getStringId(activity, idName));
            XianyuDialog dialog = (new XianyuDialog.Builder())
                    .state(XianyuDialog.STATE_SUCCESS)
                    .context(getContext())
                    .message(msg)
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
    }

    @Override
    public void succeed() {
        // The progress bar and bind button are left as they are, because confirming the dialog
        // finishes the screen.
        showSuccessDialogWithRes("dormefen_login_title_set_security_success");
    }

    @Override
    public void failed(String msg) {
        mProgressBar.setVisibility(View.GONE);
        mBtnBind.setClickable(true);
        showFailDialog(msg);
    }

    @Override
    public void onLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void mobileError() {
        mBtnNext.setClickable(true);
        mProgressBar.setVisibility(View.GONE);
        showFailDialogWithID("dormefen_login_login_failed_mobile_format");
    }

    @Override
    public void networkError() {
        // All three requests share this callback, so all three controls are made clickable again.
        mBtnNext.setClickable(true);
        mBtnBind.setClickable(true);
        mTvGetCode.setClickable(true);
        mProgressBar.setVisibility(View.GONE);
        showFailDialogWithID("dormefen_login_fetch_config_network_error");
    }

    @Override
    public void phoneCheckSucceed() {
        mBtnNext.setClickable(true);
        mProgressBar.setVisibility(View.GONE);
        toNext();
    }

    @Override
    public void phoneCheckFailed(String msg) {
        mBtnNext.setClickable(true);
        mProgressBar.setVisibility(View.GONE);
        showFailDialog(msg);
    }

    @Override
    public void codeSucceed(long time) {
        // time is read as seconds: 60 becomes a 60000 ms countdown with 1000 ms ticks. Nothing
        // here makes mTvGetCode clickable.
        CountDownTimerUtils countDownTimerUtils = new CountDownTimerUtils(mTvGetCode, time * 1000 ,1000);
        countDownTimerUtils.start();
    }

    @Override
    public void codeFailed(String msg) {
        mTvGetCode.setClickable(true);
        // The original get-code label comes back in case a countdown had replaced it.
        mTvGetCode.setText(getString(ResourceUtil.getStringId(getActivity(), "dormefen_login_get_captcha")));
        showFailDialog(msg);
    }

    @Override
    public void codeFormatError() {
        // The progress bar stays as it is because bind rejects the code before calling onLoading.
        mBtnBind.setClickable(true);
        mTvGetCode.setClickable(true);
        showFailDialogWithID("dormefen_login_login_failed_sms_format_error");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible again, both fields are cleared and page one is
        // shown.
        if(!isHidden()){
            mEditNumber.setText("");
            mEditCode.setText("");
            toPrev();
        }
    }
}
