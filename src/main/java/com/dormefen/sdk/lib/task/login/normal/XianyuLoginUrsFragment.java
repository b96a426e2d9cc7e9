/*
 * Implements the login view. It reads name and password from its fields, forwards clicks to the
 * presenter, and reacts to presenter callbacks by toggling the progress bar, showing error dialogs
 * or starting other login screens. The login and forgot-password controls disable clicks when
 * pressed and are re-enabled by the failure callbacks, which blocks repeat requests while one is
 * running. setPresenter must have run before onViewCreated, since that method calls start on the
 * presenter.
 */
package com.dormefen.sdk.lib.task.login.normal;

import android.app.Activity;
import android.content.Intent;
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

import com.dormefen.sdk.lib.common.FunctionConstant;
import com.dormefen.sdk.lib.repository.CallBackManager;
import com.dormefen.sdk.lib.task.BaseFragment;
import com.dormefen.sdk.lib.task.XianyuCallback;
import com.dormefen.sdk.lib.task.login.main.XianyuLoginMainActivity;
import com.dormefen.sdk.lib.task.login.mobile.XianyuLoginMobileActivity;
import com.dormefen.sdk.lib.task.login.old.XianyuLoginOldMobileActivity;
import com.dormefen.sdk.lib.task.register.normal.XianyuLoginRegisterActivity;
import com.dormefen.sdk.lib.task.uc.security.XianyuSecurityActivity;
import com.dormefen.sdk.lib.utils.DeviceUtil;
import com.dormefen.sdk.lib.utils.ResourceUtil;

public class XianyuLoginUrsFragment extends BaseFragment implements UrsContract.View,
        View.OnClickListener {

    private EditText mEditName;
    private EditText mEditPwd;
    private ImageView mIvBack;
    private ImageView mIvClose;
    private ImageView mIvSwitch;
    private TextView mTvForget;
    private Button mBtnLogin;
    private Button mBtnRegister;
    /**
     * Starts true and is passed to hideOrVisiblePwd and then flipped, so each tap on the switch
     * icon alternates the argument.
     */
    private boolean isOff = true;
    private ProgressBar mProgressBar;
    private UrsContract.Presenter mPresenter;
    private XianyuCallback mCallback;

    public XianyuLoginUrsFragment() {
    }

    public static XianyuLoginUrsFragment newInstance() {
        XianyuLoginUrsFragment fragment = new XianyuLoginUrsFragment();
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mCallback = CallBackManager.getInstance().getCallback();
        initView(view);
        // Dereferences mPresenter, so the hosting activity must have created the presenter by this
        // point.
        mPresenter.start();
    }

    private void initView(View view) {
        mIvBack = view.findViewById(ResourceUtil.getId(getActivity(),
                "dormefen_id_back"));
        mIvClose = view.findViewById(ResourceUtil.getId(getActivity(),
                "dormefen_id_close"));
        mEditName = view.findViewById(ResourceUtil.getId(getActivity(),
                "dormefen_login_urs"));
        mEditPwd = view.findViewById(ResourceUtil.getId(getActivity(),
                "dormefen_login_captcha"));
        // On the keyboard's next action the soft keyboard is hidden; returning false leaves the
        // default editor handling in place.
        mEditPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    DeviceUtil.hideSoftInput(v.getContext(), v.getApplicationWindowToken());
                }
                return false;
            }
        });
        mIvSwitch = view.findViewById(ResourceUtil.getId(getActivity(),
                "dormefen_id_switch"));
        mIvSwitch.setVisibility(View.VISIBLE);
        mTvForget = view.findViewById(ResourceUtil.getId(getActivity(),
                "dormefen_login_get_captcha"));
        // The same view shows the forgot-password text and its click id is matched in onClick as
        // the forgot-password entry.
        mTvForget.setText(ResourceUtil.getStringId(getActivity(),
                "dormefen_login_forget_password"));
        mBtnLogin = view.findViewById(ResourceUtil.getId(getActivity(),
                "dormefen_id_button_login"));
        mBtnRegister = view.findViewById(ResourceUtil.getId(getActivity(),
                "dormefen_id_button_register"));
        mProgressBar = view.findViewById(ResourceUtil.getId(getActivity(),
                "dormefen_login_progress"));

        mIvBack.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
        mIvSwitch.setOnClickListener(this);
        mTvForget.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mBtnRegister.setOnClickListener(this);
    }

    @Override
    public String getText() {
        return null;
    }

    @Override
    protected int getViewID() {
        return ResourceUtil.getLayoutId(getActivity(), "dormefen_login_urs_fragment");
    }

    @Override
    public void setPresenter(UrsContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Returns the hosting activity, which the presenter uses as its context for requests, tracking
     * and string lookups; getActivity gives null once the fragment is detached.
     */
    @Override
    public Activity getViewContext() {
        return this.getActivity();
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the clicked id with an id looked up by resource name at click time.
        if (v.getId() == ResourceUtil.getId(getActivity(), "dormefen_id_back")) {
            Activity activity = getActivity();
            if (activity != null) {
                // Back returns to the main login screen and finishes this one.
                Intent intent = new Intent(activity, XianyuLoginMainActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }
        } else if (v.getId() == ResourceUtil.getId(getActivity(), "dormefen_id_close")) {
            Activity activity = getActivity();
            if (activity != null) {
                // The activity finishes first, then close clears the session fields and sends
                // onCancel when a callback exists.
                activity.finish();
                mPresenter.close();
            }
        } else if (v.getId() == ResourceUtil.getId(getActivity(), "dormefen_id_switch")) {
            hideOrVisiblePwd(isOff, mEditPwd, mIvSwitch);
            isOff = !isOff;
        } else if (v.getId() == ResourceUtil.getId(getActivity(), "dormefen_login_get_captcha")) {
            // Stays unclickable until checkUrs ends in nameEmpty, nameError, checkFailed or
            // networkError; openFindPwd leaves the screen instead.
            v.setClickable(false);
            String name = mEditName.getText().toString();
            mPresenter.checkUrs(name);
        } else if (v.getId() == ResourceUtil.getId(getActivity(), "dormefen_id_button_login")) {
            // Re-enabled by nameEmpty, nameError, pwdError, loginFailed or networkError; on
            // success the screen closes, so it stays disabled.
            v.setClickable(false);
            String name = mEditName.getText().toString();
            String pwd = mEditPwd.getText().toString();
            mPresenter.login(name, pwd);
        } else if (v.getId() == ResourceUtil.getId(getActivity(), "dormefen_id_button_register")) {
            // Never re-enabled here, because the activity finishes right after starting the
            // register screen.
            v.setClickable(false);
            Activity activity = getActivity();
            if (activity != null) {
                Intent intent = new Intent(activity, XianyuLoginRegisterActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }
        }
    }

    @Override
    public void loginSucceed() {
        mProgressBar.setVisibility(View.GONE);
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void loginFailed(String msg) {
        // Only the login button is re-enabled, since this callback comes from a login attempt.
        mBtnLogin.setClickable(true);
        mProgressBar.setVisibility(View.GONE);
        showFailDialog(msg);
    }

    @Override
    public void networkError() {
        mBtnLogin.setClickable(true);
        // Re-enables both controls because both login and checkUrs report network failures here.
        mTvForget.setClickable(true);
        mProgressBar.setVisibility(View.GONE);
        showFailDialogWithID("dormefen_login_fetch_config_network_error");
    }

    @Override
    public void onLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void nameError() {
        // Clears the password and re-enables both controls, because nameError can come from either
        // login or checkUrs.
        mEditPwd.setText("");
        showFailDialogWithID("dormefen_login_login_failed_urs_format_error");
        mProgressBar.setVisibility(View.GONE);
        mBtnLogin.setClickable(true);
        mTvForget.setClickable(true);
    }

    @Override
    public void pwdError() {
        // Only login checks the password, so only the login button needs re-enabling.
        mEditPwd.setText("");
        showFailDialogWithID("dormefen_login_login_failed_password_error");
        mProgressBar.setVisibility(View.GONE);
        mBtnLogin.setClickable(true);
    }

    @Override
    public void openFindPwd(String uid, String mobile, String email) {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, XianyuSecurityActivity.class);
            // The from marker, uid, phone and email go to the security screen as extras; this
            // screen then finishes.
            intent.putExtra("from", FunctionConstant.URS_LOGIN);
            intent.putExtra("uid", uid);
            intent.putExtra("phone", mobile);
            intent.putExtra("email", email);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    @Override
    public void checkFailed(String msg) {
        mTvForget.setClickable(true);
        mProgressBar.setVisibility(View.GONE);
        showFailDialog(msg);
    }

    @Override
    public void openOld(String name) {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, XianyuLoginOldMobileActivity.class);
            // The number goes under the key "number"; this calls finish() on the fragment, not
            // activity.finish() as the other branches do.
            intent.putExtra("number", name);
            activity.startActivity(intent);
            finish();
        }
    }

    @Override
    public void nameEmpty() {
        // The progress bar is left alone because the presenter calls this before onLoading, so it
        // was never shown.
        mTvForget.setClickable(true);
        mBtnLogin.setClickable(true);
        showFailDialogWithID("dormefen_login_login_failed_urs_empty");
    }

    @Override
    public void openMobileLogin(String name, boolean isChecked) {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, XianyuLoginMobileActivity.class);
            intent.putExtra("number", name);
            // isexist carries the boolean passed in, alongside the number, to the mobile login
            // screen.
            intent.putExtra("isexist", isChecked);
            activity.startActivity(intent);
            finish();
        }
    }
}
