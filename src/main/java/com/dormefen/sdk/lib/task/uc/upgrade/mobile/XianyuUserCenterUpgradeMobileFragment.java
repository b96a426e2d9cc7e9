/*
 * Hosts the two-page mobile upgrade screen: page one takes a phone number, page two shows that
 * number and takes the verification code and new password. Each request button disables itself on
 * click and calls the presenter, whose view callbacks re-enable it, hide the progress bar, switch
 * pages or show dialogs. mCurrentPage tracks the visible page, so back goes from page two to page
 * one and from page one to the host activity. Showing the fragment again after it was hidden
 * clears every input and returns to page one, and success shows a dialog whose confirm finishes
 * the screen.
 */
package com.dormefen.sdk.lib.task.uc.upgrade.mobile;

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

public class XianyuUserCenterUpgradeMobileFragment extends BaseFragment implements UserCenterUpgradeMobileContract.View,
        View.OnClickListener {

    private ImageView mIvBack;
    private ImageView mIvClose;
    private ImageView mIvSwitch;
    private ProgressBar mProgressBar;

    private LinearLayout mHomeLayout;
    private EditText mEditNumber;
    private Button mBtnNext;

    private RelativeLayout mNextLayout;
    private TextView mTvAccount;
    private EditText mEditCode;
    private EditText mEditPwd;
    private TextView mTvGetCode;
    private Button mBtnBind;

    private UserCenterUpgradeMobileContract.Presenter mPresenter;

    /**
     * 1 means the number page is shown and 2 the code and password page; only toNext and toPrev
     * change it.
     */
    private int mCurrentPage = 1;
    private String mUserName;
    /**
     * Passed to hideOrVisiblePwd and flipped after each toggle click; it starts as true.
     */
    private boolean isOff = true;

    public static XianyuUserCenterUpgradeMobileFragment newInstance(String userName) {
        XianyuUserCenterUpgradeMobileFragment fragment = new XianyuUserCenterUpgradeMobileFragment();
        Bundle bundle = new Bundle();
        bundle.putString("name", userName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        DataSource dataSource = DataSource.getInstance();
        LocalDataSource localDataSource = new LocalDataSource(getActivity());
        // The presenter's constructor registers itself through setPresenter, so mPresenter holds
        // the same instance either way.
        mPresenter = new UserCenterUpgradeMobilePresenter(dataSource, localDataSource, this);
        initData();
        initView(view);
        mPresenter.start();
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mUserName = bundle.getString("name");
        }
    }

    private void initView(View view) {
        mIvBack = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_id_back"));
        mIvClose = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_id_close"));
        mProgressBar = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_login_progress"));

        // Page one is made visible and page two gone here, so the screen opens on the number page,
        // matching mCurrentPage's initial value of 1.
        initHomePage(view);
        initNextLayout(view);

        mIvBack.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
    }

    /**
     * 页面一
     */
    private void initHomePage(View view) {
        mHomeLayout = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_id_bind_mobile_home"));
        mHomeLayout.setVisibility(View.VISIBLE);
        mEditNumber = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_login_mobile"));
        mBtnNext = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_id_button_next_step"));

        mBtnNext.setOnClickListener(this);
    }

    /**
     * 页面二
     */
    private void initNextLayout(View view) {
        mNextLayout = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_id_bind_mobile_next"));
        mNextLayout.setVisibility(View.GONE);

        mTvAccount = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_uc_bind_bind_mobile"));
        mEditCode = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_login_captcha"));
        mEditPwd = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_uc_upgrade_mobile_pwd"));

        // On the IME next action from the password field the soft keyboard is hidden; returning
        // false still lets the default editor action run.
        mEditPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    DeviceUtil.hideSoftInput(v.getContext(), v.getApplicationWindowToken());
                }
                return false;
            }
        });

        mIvSwitch = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_id_pwd_switch"));
        mTvGetCode = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_login_get_captcha"));
        mBtnBind = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_id_button_bind"));

        mIvSwitch.setOnClickListener(this);
        mTvGetCode.setOnClickListener(this);
        mBtnBind.setOnClickListener(this);
    }

    @Override
    public String getText() {
        return null;
    }

    @Override
    protected int getViewID() {
        return ResourceUtil.getLayoutId(getActivity(), "dormefen_uc_upgrade_mobile_fragment");
    }

    @Override
    public void setPresenter(UserCenterUpgradeMobileContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public Activity getViewContext() {
        return getActivity();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getId(v.getContext(), "dormefen_id_close")) {
            finish();
        } else if (v.getId() == ResourceUtil.getId(v.getContext(), "dormefen_id_back")) {
            // From page two, back only returns to page one; from page one the keyboard is hidden
            // and the host activity handles back.
            if (mCurrentPage == 2) {
                toPrev();
            } else {
                XianyuUserCenterActivity activity = (XianyuUserCenterActivity) getActivity();
                if (activity != null) {
                    DeviceUtil.hideSoftInput(v.getContext(), v.getApplicationWindowToken());
                    activity.back(this);
                }
            }
        } else if (v.getId() == ResourceUtil.getId(v.getContext(), "dormefen_id_button_next_step")) {
            // Each request button is made unclickable before calling the presenter to block repeat
            // taps; only the view callbacks below make it clickable again, so any new result path
            // must re-enable it.
            v.setClickable(false);
            mPresenter.phoneCheck(mUserName, mEditNumber.getText().toString());
        } else if (v.getId() == ResourceUtil.getId(v.getContext(), "dormefen_id_button_bind")) {
            v.setClickable(false);
            // The number is read again from page one's field, which keeps its text while page two
            // is shown.
            mPresenter.upgrade(mUserName, mEditNumber.getText().toString(), mEditPwd.getText().toString(),
                    mEditCode.getText().toString());
        } else if (v.getId() == ResourceUtil.getId(v.getContext(), "dormefen_login_get_captcha")) {
            // On success this view is not re-enabled here; codeSucceed hands it to
            // CountDownTimerUtils instead.
            v.setClickable(false);
            mPresenter.getCode(mEditNumber.getText().toString());
        } else if (v.getId() == ResourceUtil.getId(v.getContext(), "dormefen_id_pwd_switch")) {
            hideOrVisiblePwd(isOff, mEditPwd, mIvSwitch);
            isOff = !isOff;
        }
    }

    private void toNext() {
        mCurrentPage = 2;
        mHomeLayout.setVisibility(View.GONE);
        mNextLayout.setVisibility(View.VISIBLE);
        // Fills page two's label by formatting the dormefen_login_mobile_upgrade_number string
        // with the number typed on page one.
        mTvAccount.setText(String.format(getString(ResourceUtil.getStringId(getContext(),
                "dormefen_login_mobile_upgrade_number")), mEditNumber.getText().toString()));
    }

    private void toPrev() {
        mCurrentPage = 1;
        mHomeLayout.setVisibility(View.VISIBLE);
        mNextLayout.setVisibility(View.GONE);
        // Only the code is cleared when going back; the number and password fields keep their
        // text.
        mEditCode.setText("");
    }

    /**
     * 显示成功对话框
     */
    private void showSuccessDialogWithRes(String idName) {
        Activity activity = getActivity();
        if (null != activity) {
            String message = activity.getString(ResourceUtil.getStringId(activity, idName));
            // Confirm finishes the screen and cancel does nothing; if the fragment is no longer
            // attached to an activity no dialog is shown.
            XianyuDialog xianyuDialog = new XianyuDialog.Builder().state(XianyuDialog.STATE_SUCCESS)
                    .context(getContext()).message(message)
                    .callBack(new XianyuDialog.XianyuDialogCallback() {
                        @Override
                        public void onExecute() {
                            finish();
                        }

                        @Override
                        public void onCancel() {
                        }
                    }).build();
            xianyuDialog.show();
        }
    }

    @Override
    public void succeed() {
        showSuccessDialogWithRes("dormefen_login_title_upgrade_success");
    }

    @Override
    public void failed(String message) {
        // Upgrade failures land here, so the bind button is re-enabled along with next, and the
        // progress bar is hidden before the message dialog.
        mBtnNext.setClickable(true);
        mProgressBar.setVisibility(View.GONE);
        mBtnBind.setClickable(true);
        showFailDialog(message);
    }

    @Override
    public void onLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void mobileError() {
        // Only the next button needs re-enabling, since mobileError comes only from phoneCheck's
        // local validation.
        mProgressBar.setVisibility(View.GONE);
        mBtnNext.setClickable(true);
        showFailDialogWithID("dormefen_login_login_failed_mobile_format");
    }

    @Override
    public void networkError() {
        // Any of the three requests can fail, so all three controls are re-enabled.
        mBtnNext.setClickable(true);
        mBtnBind.setClickable(true);
        mTvGetCode.setClickable(true);
        mProgressBar.setVisibility(View.GONE);
        showFailDialogWithID("dormefen_login_fetch_config_network_error");
    }

    @Override
    public void phoneCheckSucceed() {
        // toNext also sets mCurrentPage to 2, so a later back click returns to page one instead of
        // leaving the screen.
        mBtnNext.setClickable(true);
        mProgressBar.setVisibility(View.GONE);
        toNext();
    }

    @Override
    public void phoneCheckFailed(String message) {
        mBtnNext.setClickable(true);
        mProgressBar.setVisibility(View.GONE);
        showFailDialog(message);
    }

    @Override
    public void codeSucceed(long time) {
        // vcodetime is taken as seconds: for example 60 becomes a 60000 ms countdown ticking every
        // 1000 ms on the get-code text view.
        CountDownTimerUtils countDownTimerUtils = new CountDownTimerUtils(mTvGetCode, time * 1000, 1000);
        countDownTimerUtils.start();
    }

    @Override
    public void codeFailed(String message) {
        // The get-code label is reset to its default string and the view made clickable so the
        // user can request a code again.
        mBtnBind.setClickable(true);
        mTvGetCode.setClickable(true);
        mTvGetCode.setText(getString(ResourceUtil.getStringId(getActivity(), "dormefen_login_get_captcha")));
        showFailDialog(message);
    }

    @Override
    public void codeFormatError() {
        // codeFormatError is raised before onLoading, so only the bind button needs re-enabling
        // and the progress bar is left alone.
        mBtnBind.setClickable(true);
        showFailDialogWithID("dormefen_login_login_failed_sms_format_error");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs when the fragment becomes visible again: all three inputs are cleared and the flow
        // restarts at page one, so no earlier number, code or password stays on screen.
        if (!isHidden()) {
            mEditPwd.setText("");
            mEditCode.setText("");
            mEditNumber.setText("");
            toPrev();
        }
    }
}
