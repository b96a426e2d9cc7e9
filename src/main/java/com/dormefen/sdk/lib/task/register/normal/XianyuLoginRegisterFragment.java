/*
 * Registration screen view: it reads the name and password fields and requires the agreement
 * checkbox before asking the presenter to register. It reflects the presenter's loading, error and
 * success calls through the progress bar and failure dialogs. The presenter reference arrives
 * through setPresenter, called from the presenter's constructor, and must be set before
 * onViewCreated runs start. Header buttons return to the login activity, close the flow with
 * cancellation, or toggle password visibility, and tapping the agreement text opens it in a web
 * page activity.
 */
package com.dormefen.sdk.lib.task.register.normal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormefen.sdk.lib.repository.CallBackManager;
import com.dormefen.sdk.lib.task.BaseFragment;
import com.dormefen.sdk.lib.task.XianyuCallback;
import com.dormefen.sdk.lib.task.XianyuWebPageActivity;
import com.dormefen.sdk.lib.task.login.normal.XianyuLoginUrsActivity;
import com.dormefen.sdk.lib.utils.ResourceUtil;

public class XianyuLoginRegisterFragment extends BaseFragment implements UrsRegisterContract.View,
                                                                         View.OnClickListener {

    private Button mBtnRegister;
    private TextView mTvRole;
    private CheckBox mCbRole;
    private EditText mEditName;
    private EditText mEditPwd;
    private ImageView mIvSwitch;
    private ImageView mIvClose;
    private ImageView mIvBack;
    private ProgressBar mProgressBar;
    private UrsRegisterContract.Presenter mPresenter;
    /**
     * Argument for the next password-visibility toggle; it starts true and flips after each tap.
     */
    private boolean isOff = true;
    private XianyuCallback mCallback;

    public static XianyuLoginRegisterFragment newInstance() {
        XianyuLoginRegisterFragment fragment = new XianyuLoginRegisterFragment();
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mCallback = CallBackManager.getInstance().getCallback();
        initView(view);
        // Throws NullPointerException if setPresenter has not run yet.
        mPresenter.start();
    }

    private void initView(View view) {
        mIvBack = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_id_back"));
        mIvClose = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_id_close"));
        mEditName = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_login_urs"));
        mEditPwd = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_login_captcha"));
        mIvSwitch = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_id_switch"));
        mIvSwitch.setVisibility(View.VISIBLE);
        mTvRole = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_login_rule"));
        // The span indices count characters of this string: 3 to 9 covers the quoted
        // terms-of-service title with its quote marks, and 10 to 16 the quoted privacy-policy
        // title, both colored blue. Changing the text means recomputing them.
        String roleText = "我同意\"服务条款\"和\"隐私政策\" ";
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(roleText);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.BLUE), 3, 9, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.BLUE), 10, 16, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        mTvRole.setText(spannableStringBuilder);
        mCbRole = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_login_cb_rule"));
        mBtnRegister = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_id_button_login"));
        mProgressBar = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_login_progress"));
        // One listener handles all five clickable views, dispatched by resolved id in onClick.
        mIvBack.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
        mIvSwitch.setOnClickListener(this);
        mBtnRegister.setOnClickListener(this);
        mTvRole.setOnClickListener(this);
    }

    @Override
    public String getText() {
        return null;
    }

    @Override
    protected int getViewID() {
        return ResourceUtil.getLayoutId(getActivity(), "dormefen_login_register_fragment");
    }

    @Override
    public void setPresenter(UrsRegisterContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public Activity getViewContext() {
        return getActivity();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getId(getActivity(), "dormefen_id_back")) {
            Activity activity = getActivity();
            if (activity != null) {
                // Back returns to the login activity and finishes this one without calling close,
                // so the host callback gets no cancellation.
                Intent intent = new Intent(activity, XianyuLoginUrsActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }
        } else if (v.getId() == ResourceUtil.getId(getActivity(), "dormefen_id_close")) {
            Activity activity = getActivity();
            if (activity != null) {
                // Close finishes the activity and then lets the presenter clear UserInfo and send
                // onCancel to the host callback.
                activity.finish();
                mPresenter.close();
            }

        } else if (v.getId() == ResourceUtil.getId(getActivity(), "dormefen_id_switch")) {
            hideOrVisiblePwd(isOff, mEditPwd, mIvSwitch);
            isOff = !isOff;
        } else if (v.getId() == ResourceUtil.getId(getActivity(), "dormefen_id_button_login")) {
            // Without the agreement checked, only a failure dialog appears; the presenter is not
            // called and no spinner is shown.
            if (!mCbRole.isChecked()) {
                showFailDialog(getActivity().getString(ResourceUtil.getStringId(getActivity(), "dormefen_login_mobile_rule_error")));
            } else {
                // Passes the raw field text; format checks happen in the presenter.
                mPresenter.register(mEditName.getText().toString(), mEditPwd.getText().toString());
            }
        } else if (v.getId() == ResourceUtil.getId(getActivity(), "dormefen_login_rule")) {
            v.setClickable(false);
            String url = "https://sdk.vendor.example/agreement_aso.html";
            Intent intent = new Intent(getActivity(), XianyuWebPageActivity.class);
            intent.putExtra("web_url", url);
            getActivity().startActivity(intent);
            v.setClickable(true);

        }

    }

    @Override
    public void loginSucceed() {
        // Reached after the presenter has saved the user and notified the host callback; finishing
        // the activity ends the flow.
        mProgressBar.setVisibility(View.GONE);
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void loginFailed(String m) {
        // m is the server message from a negative result code and is shown as is.
        mProgressBar.setVisibility(View.GONE);
        showFailDialog(m);
    }

    @Override
    public void networkError() {
        mProgressBar.setVisibility(View.GONE);
        showFailDialogWithID("dormefen_login_fetch_config_network_error");
    }

    @Override
    public void onLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void nameError() {
        // A bad name clears both fields, whereas pwdError below clears only the password.
        mEditPwd.setText("");
        mEditName.setText("");
        showFailDialogWithID("dormefen_login_login_failed_urs_format_error");
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void pwdError() {
        mEditPwd.setText("");
        showFailDialogWithID("dormefen_login_login_failed_password_error");
        mProgressBar.setVisibility(View.GONE);
    }

}
