/*
 * Screen for binding an e-mail address to the current account. It reads the user name from its
 * arguments, builds its own presenter, and passes get-code and bind clicks to it along with the
 * typed text. Each of those clicks disables the tapped control. The presenter's error callbacks
 * turn the controls back on, hide the progress bar and show a failure dialog, while a successful
 * code fetch starts a countdown on the get-code text. Back returns to the previous page through
 * the hosting user center activity, and the fields are emptied whenever the page is shown again.
 */
package com.dormefen.sdk.lib.task.uc.bind.email;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormefen.sdk.lib.repository.DataSource;
import com.dormefen.sdk.lib.repository.local.LocalDataSource;
import com.dormefen.sdk.lib.task.BaseFragment;
import com.dormefen.sdk.lib.task.uc.XianyuUserCenterActivity;
import com.dormefen.sdk.lib.utils.CountDownTimerUtils;
import com.dormefen.sdk.lib.utils.DeviceUtil;
import com.dormefen.sdk.lib.utils.ResourceUtil;
import com.dormefen.sdk.lib.widget.dialog.XianyuDialog;

public class XianyuUserCenterBindEmailFragment extends BaseFragment implements UserCenterBindEmailContract.View, View.OnClickListener {
    //User account name
    private String mUserName;
    //UI
    private EditText mEditName;//E-mail address
    private EditText mEditNumber;//Verification code
    private Button mBtnBind;//Binding email
    private TextView mTvGetCode;//Getting Verification code
    private ImageView mIvClose;
    private ImageView mIvBack;
    private ProgressBar mProgressBar;
    //Presenter class
    private UserCenterBindEmailContract.Presenter mPresenter;


    /**
     * The name is stored in the arguments under the key "name", which initData reads back.
     */
    public static XianyuUserCenterBindEmailFragment newInstance(String userName) {
        XianyuUserCenterBindEmailFragment fragment = new XianyuUserCenterBindEmailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("name", userName);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The presenter's constructor already calls setPresenter with itself, so the assignment here
     * stores the same object again. initData runs before start so mUserName is set by then.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        DataSource mRemoteSource = DataSource.getInstance();
        LocalDataSource localDataSource = new LocalDataSource(getActivity());
        mPresenter = new UserCenterBindEmailPresenter(mRemoteSource, localDataSource, this);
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
        mEditName = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_bind_email_address"));
        mEditNumber = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_login_captcha"));
        // The keyboard's next action on the code field hides the soft keyboard; returning false
        // lets the system still handle the action.
        mEditNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    DeviceUtil.hideSoftInput(v.getContext(), v.getApplicationWindowToken());
                }
                return false;
            }
        });
        mTvGetCode = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_login_get_captcha"));
        mBtnBind = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_id_button_bind"));
        mProgressBar = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_login_progress"));
        mTvGetCode.setOnClickListener(this);
        mBtnBind.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
    }

    @Override
    public String getText() {
        return null;
    }

    @Override
    protected int getViewID() {
        return ResourceUtil.getLayoutId(getActivity(), "dormefen_uc_bind_email_fragment");
    }

    @Override
    public void setPresenter(UserCenterBindEmailContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public Activity getViewContext() {
        return getActivity();
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name at run time, so each branch compares against a ResourceUtil
        // lookup.
        if (v.getId() == ResourceUtil.getId(v.getContext(), "dormefen_id_close")) {
            finish();
        } else if (v.getId() == ResourceUtil.getId(v.getContext(), "dormefen_id_back")) {
            // The cast expects this page to live in XianyuUserCenterActivity. Its back method pops
            // the previous page from the activity's list, or finishes the activity when the popped
            // entry is null.
            XianyuUserCenterActivity activity = (XianyuUserCenterActivity) getActivity();
            if (activity != null) {
                DeviceUtil.hideSoftInput(v.getContext(), v.getApplicationWindowToken());
                activity.back(this);
            }
        } else if (v.getId() == ResourceUtil.getId(v.getContext(), "dormefen_login_get_captcha")) {
            // The get-code text stays unclickable until codeFailed, emailError or networkError
            // turns it back on; codeSucceed does not re-enable it here.
            v.setClickable(false);
            mPresenter.getCode(mUserName, mEditName.getText().toString());
        } else if (v.getId() == ResourceUtil.getId(v.getContext(), "dormefen_id_button_bind")) {
            // The bind button is turned back on by failed, emailError, codeError or networkError;
            // succeed leaves it disabled.
            v.setClickable(false);
            mPresenter.bindEmail(mUserName, mEditName.getText().toString(), mEditNumber.getText().toString());
        }
    }

    //Popup dialog
    private void showSuccessDialogWithRes(String id) {
        Activity activity = getActivity();
        if (activity != null) {
            String msg = activity.getString(ResourceUtil.getStringId(activity, id));
            // Confirming the success dialog calls finish; cancelling it does nothing and leaves
            // the page open.
            XianyuDialog dialog = new XianyuDialog.Builder()
                    .state(XianyuDialog.STATE_SUCCESS)
                    .context(this.getContext())
                    .message(msg)
                    .callBack(new XianyuDialog.XianyuDialogCallback() {
                        @Override
                        public void onExecute() {
                            finish();
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).build();
            dialog.show();
        }
    }

    @Override
    public void succeed() {//Binding succeeds
        showSuccessDialogWithRes("dormefen_login_title_set_security_success");
    }

    @Override
    public void failed(String msg) {//Binding failures
        // Hides the progress bar that onLoading showed; an expired login also lands here after
        // onLoading has already run.
        mProgressBar.setVisibility(View.GONE);
        mBtnBind.setClickable(true);
        showFailDialog(msg);
    }

    @Override
    public void onLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
    }


    @Override
    public void codeSucceed(long second) {//Getting Verification code successfully
        // The seconds from the server become milliseconds. For example, 60 gives a 60000 ms
        // countdown with a 1000 ms interval on the get-code text.
        CountDownTimerUtils timerUtils = new CountDownTimerUtils(mTvGetCode, second * 1000, 1000);
        timerUtils.start();
    }

    @Override
    public void codeFailed(String msg) {//Getting verification code fails
        mTvGetCode.setClickable(true);
        // Resets the label to the get-code string.
        mTvGetCode.setText(getString(ResourceUtil.getStringId(getActivity(), "dormefen_login_get_captcha")));
        showFailDialog(msg);
    }


    @Override
    public void emailError() {//Mailbox format error
        // Both controls are re-enabled because either click can end here: getCode and bindEmail
        // both check the e-mail first.
        mTvGetCode.setClickable(true);
        mBtnBind.setClickable(true);
        showFailDialogWithID("dormefen_login_invalid_email");
    }

    @Override
    public void codeError() {//Verification code format error
        // Only bindEmail checks the code format, so only the bind button needs re-enabling.
        mBtnBind.setClickable(true);
        showFailDialogWithID("dormefen_login_login_failed_sms_format_error");
    }

    @Override
    public void networkError() {//Request API interface failed
        // Either request can fail this way, so both controls are re-enabled and the progress bar
        // is hidden.
        mTvGetCode.setClickable(true);
        mProgressBar.setVisibility(View.GONE);
        mBtnBind.setClickable(true);
        showFailDialog(getActivity().getString(ResourceUtil.getStringId(getActivity(), "dormefen_login_fetch_config_network_error")));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The activity keeps one instance per fragment class and only hides and shows it, so
        // without this the fields would keep earlier input.
        super.onHiddenChanged(hidden);
        //Clean up the e-mail address and verification code input boxes
        if (!isHidden()) {
            mEditName.setText("");
            mEditNumber.setText("");
        }
    }
}
