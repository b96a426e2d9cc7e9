/*
 * Runs a phone sign-in screen as four panels inside one fragment: phone entry, password login, SMS
 * code login and registration. The toMainPage, toPwdPage, toCodePage and toRegister methods keep
 * one panel visible and record it in mCurrentPage. A single onClick matches the tapped view's id,
 * usually disables that control, and hands the stored phone number plus any input to the
 * presenter. The presenter replies through the MobileContract.View callbacks, which hide the
 * progress bar, re-enable controls, switch panels or start another activity. The phone number is
 * shared state, taken from the arguments or the phone field and reused by every later request, and
 * setPresenter must be called before the view is created.
 */
package com.dormefen.sdk.lib.task.login.mobile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormefen.sdk.lib.common.FunctionConstant;
import com.dormefen.sdk.lib.repository.response.GetSettingResponse;
import com.dormefen.sdk.lib.task.BaseFragment;
import com.dormefen.sdk.lib.task.XianyuWebPageActivity;
import com.dormefen.sdk.lib.task.login.main.XianyuLoginMainActivity;
import com.dormefen.sdk.lib.task.login.old.XianyuLoginOldMobileActivity;
import com.dormefen.sdk.lib.task.uc.security.XianyuSecurityActivity;
import com.dormefen.sdk.lib.utils.CountDownTimerUtils;
import com.dormefen.sdk.lib.utils.DeviceUtil;
import com.dormefen.sdk.lib.utils.InternalDataManager;
import com.dormefen.sdk.lib.utils.ResourceUtil;
import com.dormefen.sdk.lib.utils.ValidateUtil;

/*
 * 手机登录页
 */
public class XianyuLoginMobileFragment extends BaseFragment implements MobileContract.View, View.OnClickListener {
    //页面表示，1：手机号，2：密码，3：验证码，4：注册
    private int mCurrentPage = 0;
    /**
     * Visibility flag handed to hideOrVisiblePwd and flipped after each toggle; one flag serves
     * both the password-panel and the registration-panel switches, and each inner panel switch
     * resets it to true.
     */
    private boolean isOff = true;
    // 用户输入的手机号
    private String mMobileNumber;
    // true:手机号存在，验证码登录， false: 手机号不存在，注册登录
    private boolean isExist = false;

    /**
     * Title whose text is replaced on each panel switch except at startup, where the layout's own
     * text stays until a switch happens.
     */
    private TextView mTvTitle;
    private ImageView mIvClose;
    private ImageView mIvBack;
    // 手机号登录页
    private RelativeLayout mMainLayout;
    /**
     * Phone input, read only when Next is tapped and cleared by nameError, pwdError and codeError.
     */
    private EditText mEditName;
    private Button mBtnNext;
    // 密码登录页
    private RelativeLayout mPwdLayout;
    private TextView mTvNumber;
    private EditText mEditPwd;
    private ImageView mPwdSwitch;
    private TextView mTvForget;
    private TextView mTvCode;
    private Button mBtnPwdLogin;
    // 验证码登录页
    private RelativeLayout mCodeLayout;
    private TextView mTvMobileNumber;
    private EditText mEditCode;
    private TextView mTvGetCode;
    private TextView mTvPwd;
    private Button mBtnCodeLogin;
    // 注册页
    private RelativeLayout mRegisterLayout;
    private TextView mRegNumber;
    private EditText mRegCode;
    private TextView mRegTvCode;
    private EditText mRegEditPwd;
    private ImageView mRegSwitch;
    private CheckBox mCbRole;
    private TextView mTvRole;
    private Button mBtnRegister;

    /**
     * Shown by onLoading and hidden again by the result callbacks.
     */
    private ProgressBar mProgressBar;

    /**
     * Assigned by setPresenter and used in onViewCreated without a null check, so it must be set
     * before the view is created.
     */
    private MobileContract.Presenter mPresenter;
    // 倒计时
    private CountDownTimerUtils mCountDownTimerUtils;

    /**
     * Stores the phone and the existence flag under "number" and "isexist", the keys initData
     * reads back. A non-empty phone opens the code login panel when exist is true and registration
     * when false; an empty or null phone opens the phone entry panel.
     */
    public static XianyuLoginMobileFragment newInstance(String phone, boolean exist) {
        XianyuLoginMobileFragment mobileFragment = new XianyuLoginMobileFragment();
        Bundle bundle = new Bundle();
        bundle.putString("number", phone);
        bundle.putBoolean("isexist", exist);
        mobileFragment.setArguments(bundle);
        return mobileFragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initData must run first because the end of initView reads mMobileNumber and isExist to
        // pick the first panel; the presenter starts only after every view is bound and has its
        // listener.
        initData();
        initView(view);
        mPresenter.start();
    }

    private void initData() {
        Bundle bundle = getArguments();
        // Without arguments the number stays null and the flag false, so initView keeps the phone
        // panel.
        if (bundle != null) {
            mMobileNumber = bundle.getString("number");
            isExist = bundle.getBoolean("isexist");
        }
    }

    private void initView(View view) {
        // Starts on page 1; the panel jump at the end of this method may move it to 3 or 4.
        mCurrentPage = 1;
        // Every view id is resolved at runtime from its resource name through ResourceUtil.
        mTvTitle = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_login_title"));
        mIvBack = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_id_back"));
        mIvClose = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_id_close"));

        mMainLayout = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_main_container"));
        // Only the phone panel starts visible; the other three are set to GONE below.
        mMainLayout.setVisibility(View.VISIBLE);

        mEditName = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_login_mobile"));
        mEditName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Next action hides the soft keyboard, and returning false leaves the event
                // unconsumed so the default handling of the action still runs; the three listeners
                // below do the same.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    DeviceUtil.hideSoftInput(v.getContext(), v.getApplicationWindowToken());
                }
                return false;
            }
        });
        mBtnNext = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_id_button_login"));

        mPwdLayout = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_mobile_login"));
        mPwdLayout.setVisibility(View.GONE);
        mTvNumber = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_login_mobile_number"));
        mEditPwd = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_login_mobile_pwd"));
        mEditPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    DeviceUtil.hideSoftInput(v.getContext(), v.getApplicationWindowToken());
                }
                return false;
            }
        });
        mPwdSwitch = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_id_switch"));
        mPwdSwitch.setVisibility(View.VISIBLE);
        mTvForget = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_login_guide_forget"));
        mTvCode = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_login_guide_vcode"));
        mBtnPwdLogin = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_id_button_mobile_login"));

        mCodeLayout = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_mobile_login_vcode"));
        mCodeLayout.setVisibility(View.GONE);
        mTvMobileNumber = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_code_login_mobile_number"));
        mEditCode = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_login_captcha"));
        mEditCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    DeviceUtil.hideSoftInput(v.getContext(), v.getApplicationWindowToken());
                }
                return false;
            }
        });
        mTvGetCode = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_login_get_captcha"));
        mTvPwd = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_login_guide_pwd"));
        mBtnCodeLogin = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_button_mobile_login"));

        mRegisterLayout = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_mobile_register_container"));
        mRegisterLayout.setVisibility(View.GONE);
        mTvRole = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_login_rule"));
        String role = "我同意\"服务条款\"和\"隐私政策\" ";
        SpannableStringBuilder style = new SpannableStringBuilder(role);
        // Span ends are exclusive. 3 to 9 colours characters 3 to 8, the first quoted term with
        // its quote marks, and 10 to 16 colours characters 10 to 15, the second quoted term.
        style.setSpan(new ForegroundColorSpan(Color.BLUE), 3, 9, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.BLUE), 10, 16, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mTvRole.setText(style);
        mCbRole = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_login_cb_rule"));
        mRegCode = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_register_captcha"));
        mRegTvCode = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_register_get_captcha"));
        mRegEditPwd = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_register_pwd"));
        mRegEditPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    DeviceUtil.hideSoftInput(v.getContext(), v.getApplicationWindowToken());
                }
                return false;
            }
        });
        mRegSwitch = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_id_register_switch"));
        mRegNumber = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_code_register_mobile_number"));
        mBtnRegister = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_button_login_register"));

        mProgressBar = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_login_progress"));

        setListener();
        // A number from the arguments skips the phone panel and the Next check: exist true opens
        // code login, false opens registration.
        if (!TextUtils.isEmpty(mMobileNumber)) {
            if (isExist) {
                toCodePage(mMobileNumber);
            } else {
                toRegister(mMobileNumber);
            }
        }
    }

    /**
     * Fourteen controls share onClick; the edit fields and number labels get no click listener
     * here.
     */
    private void setListener() {
        mIvBack.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);
        mPwdSwitch.setOnClickListener(this);
        mTvForget.setOnClickListener(this);
        mTvCode.setOnClickListener(this);
        mBtnPwdLogin.setOnClickListener(this);
        mTvGetCode.setOnClickListener(this);
        mTvPwd.setOnClickListener(this);
        mBtnCodeLogin.setOnClickListener(this);
        mBtnRegister.setOnClickListener(this);
        mRegTvCode.setOnClickListener(this);
        mRegSwitch.setOnClickListener(this);
        mTvRole.setOnClickListener(this);
    }

    @Override
    public String getText() {
        // This view supplies no text and returns null.
        return null;
    }

    @Override
    protected int getViewID() {
        // The layout is looked up by its resource name at runtime.
        return ResourceUtil.getLayoutId(getActivity(), "dormefen_login_mobile_fragment");
    }

    @Override
    public void setPresenter(MobileContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public Activity getViewContext() {
        // The presenter's context is the host activity, which getActivity() returns as null once
        // the fragment is detached.
        return getActivity();
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the clicked id with an id resolved again by name, and an unmatched
        // view does nothing. Controls that start a request disable themselves first and are made
        // clickable only by failure callbacks, so repeated taps cannot resend while a request
        // runs.
        if (v.getId() == ResourceUtil.getId(getActivity(), "dormefen_id_back")) {
            // 返回
            switch (mCurrentPage) {
                // From the phone panel, back leaves the screen: the main login activity starts and
                // the host activity finishes.
                case 1:
                    Activity activity = getActivity();
                    if (activity != null) {
                        Intent intent = new Intent(activity, XianyuLoginMainActivity.class);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                    break;
                // From any inner panel, back returns to the phone panel; a page value outside 1 to
                // 4 matches no case, so back then does nothing.
                case 2:
                case 3:
                case 4:
                    toMainPage();
                    break;

            }
        } else if (v.getId() == ResourceUtil.getId(getActivity(), "dormefen_id_close")) {
            // 关闭
            Activity activity = getActivity();
            if (activity != null) {
                // The activity finishes before the presenter is told to close.
                activity.finish();
                mPresenter.close();
            }
        } else if (v.getId() == ResourceUtil.getId(getActivity(), "dormefen_id_switch")) {
            // 密码明暗文切换
            hideOrVisiblePwd(isOff, mEditPwd, mPwdSwitch);
            // Flipped after the call, so the next tap passes the opposite state.
            isOff = !isOff;
        } else if (v.getId() == ResourceUtil.getId(getActivity(), "dormefen_login_guide_forget")) {
            // 忘记密码
            v.setClickable(false);
            // The username is the number the password page shows. The link stays disabled until
            // checkFailed re-enables it.
            String username = mMobileNumber;
            mPresenter.checkUrs(username);
        } else if (v.getId() == ResourceUtil.getId(getActivity(), "dormefen_id_button_mobile_login")) {
            // 密码登录
            v.setClickable(false);
            // The password is sent with the number stored when the password panel opened; this
            // panel has no number field of its own.
            String password = mEditPwd.getText().toString();
            mPresenter.login(mMobileNumber, password);
        } else if (v.getId() == ResourceUtil.getId(getActivity(), "dormefen_button_mobile_login")) {
            // 验证码登录
            v.setClickable(false);
            String code = mEditCode.getText().toString();
            // Stays disabled until loginFailed, networkError, nameError, pwdError or codeError
            // re-enables it.
            mPresenter.loginByCode(mMobileNumber, code);
        } else if (v.getId() == ResourceUtil.getId(getActivity(), "dormefen_login_guide_vcode")) {
            // 验证码登录
            toCodePage(mMobileNumber);
        } else if (v.getId() == ResourceUtil.getId(getActivity(), "dormefen_id_button_login")) {
            // 手机号检测
            mMobileNumber = mEditName.getText().toString();
            // The raw input is stored before it is checked. phoneExists and phoneNotExists later
            // read this stored value to fill the next page.
            mPresenter.phoneCheck(mMobileNumber);
        } else if (v.getId() == ResourceUtil.getId(getActivity(), "dormefen_login_guide_pwd")) {
            // 密码登录
            if (ValidateUtil.checkPhoneNum(mMobileNumber)) {
                // Moving from the code panel to the password panel checks the stored number's
                // format first; a bad number shows the format error and the panel stays.
                toPwdPage(mMobileNumber);
            } else {
                showFailDialog(getActivity().getString(ResourceUtil.getStringId(getActivity(), "dormefen_login_login_failed_mobile_format")));
            }
        } else if (v.getId() == ResourceUtil.getId(getActivity(), "dormefen_login_get_captcha")) {
            // 验证码发送
            v.setClickable(false);
            // "2" is passed from the code login panel and "1" from the registration panel; this
            // label is re-enabled only by codeFailed or networkError.
            mPresenter.getCode(mMobileNumber, "2");
        } else if (v.getId() == ResourceUtil.getId(getActivity(), "dormefen_id_register_switch")) {
            // 密码明暗文切换
            hideOrVisiblePwd(isOff, mRegEditPwd, mRegSwitch);
            isOff = !isOff;
        } else if (v.getId() == ResourceUtil.getId(getActivity(), "dormefen_button_login_register")) {
            // 注册
            v.setClickable(false);
            // The agreement box is checked locally, before any request is made.
            if (!mCbRole.isChecked()) {
                // Clickable again, so the player can register once the box is ticked.
                v.setClickable(true);
                showFailDialog(getActivity().getString(ResourceUtil.getStringId(getActivity(), "dormefen_login_mobile_rule_error")));
            } else {
                // Registration sends the stored number, then the password, then the code.
                mPresenter.phoneRegister(mMobileNumber, mRegEditPwd.getText().toString(), mRegCode.getText().toString());
            }
        } else if (v.getId() == ResourceUtil.getId(getActivity(), "dormefen_register_get_captcha")) {
            // 验证码发送
            v.setClickable(false);
            // The registration label is re-enabled only by codeRegFailed or networkError.
            mPresenter.getCode(mMobileNumber, "1");
        } else if (v.getId() == ResourceUtil.getId(getActivity(), "dormefen_login_rule")) {
            v.setClickable(false);
            // The built-in address is used when there is no settings bundle or its setting has no
            // url.
            Bundle bundle = InternalDataManager.getInstance().getDataSetting();
            String protocol = null;
            if (bundle != null) {
                GetSettingResponse.SettingEntity setting = (GetSettingResponse.SettingEntity) bundle.getSerializable("setting_bean");
                // The setting is read from the bundle entry "setting_bean", and its url becomes
                // the agreement address.
                protocol = setting.getUrl();
            }
            if (protocol == null) {
                protocol = "https://sdk.vendor.example/agreement_aso.html";
            }
            // The address reaches the web page activity under the extra "web_url".
            Intent intent = new Intent(getActivity(), XianyuWebPageActivity.class);
            intent.putExtra("web_url", protocol);
            getActivity().startActivity(intent);
            // Re-enabled at once, since startActivity does not wait for the new screen and no
            // reply is expected.
            v.setClickable(true);
        }
    }

    // 切换到手机号界面
    private void toMainPage() {
        // Resets to page 1 and clears the number labels of the other three panels; the phone field
        // keeps its typed text and isOff is left unchanged.
        mCurrentPage = 1;
        mTvTitle.setText(getActivity().getString(ResourceUtil.getStringId(getActivity(), "dormefen_login_mobile_login")));
        mMainLayout.setVisibility(View.VISIBLE);
        mPwdLayout.setVisibility(View.GONE);
        mTvNumber.setText("");
        mCodeLayout.setVisibility(View.GONE);
        mTvMobileNumber.setText("");
        mRegisterLayout.setVisibility(View.GONE);
        mRegNumber.setText("");
    }

    // 切换到密码登录界面
    private void toPwdPage(String phone) {
        // Each inner panel switch resets isOff to true, so the first toggle after arriving passes
        // true.
        isOff = true;
        mCurrentPage = 2;
        mTvTitle.setText(getActivity().getString(ResourceUtil.getStringId(getActivity(), "dormefen_login_mobile_login_password")));

        mMainLayout.setVisibility(View.GONE);
        mPwdLayout.setVisibility(View.VISIBLE);
        // The number is inserted into a format string resource; the code and registration labels
        // are cleared so only the visible panel shows it.
        mTvNumber.setText(String.format(getString(ResourceUtil.getStringId(getActivity(), "dormefen_login_mobile_login_verify_number")), phone));

        mCodeLayout.setVisibility(View.GONE);
        mTvMobileNumber.setText("");

        mRegisterLayout.setVisibility(View.GONE);
        mRegNumber.setText("");
    }

    // 切换到验证码登录界面
    private void toCodePage(String mobile) {
        isOff = true;
        mCurrentPage = 3;
        mTvTitle.setText(getActivity().getString(ResourceUtil.getStringId(getActivity(), "dormefen_login_urs_login_sms_login_title")));
        mMainLayout.setVisibility(View.GONE);
        mPwdLayout.setVisibility(View.GONE);
        mCodeLayout.setVisibility(View.VISIBLE);
        mTvNumber.setText("");
        mTvMobileNumber.setText(String.format(getString(ResourceUtil.getStringId(getActivity(), "dormefen_login_mobile_login_verify_number")), mobile));
        // The get-code label returns to its default text each time this panel opens.
        mTvGetCode.setText(getString(ResourceUtil.getStringId(getActivity(), "dormefen_login_get_captcha")));
        mRegisterLayout.setVisibility(View.GONE);
        mRegNumber.setText("");
    }

    // 切换到注册界面
    private void toRegister(String mobile) {
        isOff = true;
        mCurrentPage = 4;
        mTvTitle.setText(getActivity().getString(ResourceUtil.getStringId(getActivity(), "dormefen_login_urs_register_title")));
        mMainLayout.setVisibility(View.GONE);
        mPwdLayout.setVisibility(View.GONE);
        mCodeLayout.setVisibility(View.GONE);
        mTvNumber.setText("");
        mTvMobileNumber.setText("");
        mRegisterLayout.setVisibility(View.VISIBLE);
        // Registration fills its number label from its own format resource.
        mRegNumber.setText(String.format(getString(ResourceUtil.getStringId(getActivity(), "dormefen_login_mobile_register_verify_number")), mobile));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A running countdown would go on updating the label of a screen that is gone.
        if (mCountDownTimerUtils != null) {
            mCountDownTimerUtils.cancel();
        }
    }

    // 登录成功
    @Override
    public void loginSucceed() {
        // On success only the host activity finishes; this fragment re-enables nothing.
        mProgressBar.setVisibility(View.GONE);
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    // 登录失败
    @Override
    public void loginFailed(String message) {
        mProgressBar.setVisibility(View.GONE);
        // All three submit buttons are re-enabled, since any of the three paths may have failed;
        // the code labels are left untouched.
        mBtnPwdLogin.setClickable(true);
        mBtnCodeLogin.setClickable(true);
        mBtnRegister.setClickable(true);
        showFailDialog(message);
    }

    // 验证码发送成功
    @Override
    public void codeSucceed(long expire) {
        mProgressBar.setVisibility(View.GONE);
        if (mCountDownTimerUtils == null) {
            // expire is in seconds and becomes milliseconds with a one-second tick, so 60 gives
            // 60000 ms and 60 ticks. An existing timer is cancelled and replaced, not restarted,
            // and the registration label uses the same field, so a new code on either panel stops
            // the other panel's countdown.
            mCountDownTimerUtils = new CountDownTimerUtils(mTvGetCode, expire * 1000, 1000);
        } else {
            mCountDownTimerUtils.cancelTimer();
            mCountDownTimerUtils = null;
            mCountDownTimerUtils = new CountDownTimerUtils(mTvGetCode, expire * 1000, 1000);
        }
        mCountDownTimerUtils.start();
    }

    // 验证码发送失败
    @Override
    public void codeFailed(String message) {
        mProgressBar.setVisibility(View.GONE);
        // The label is re-enabled and reset to default text, and the timer is stopped and dropped
        // so the next success builds a new one.
        mTvGetCode.setClickable(true);
        mTvGetCode.setText(getString(ResourceUtil.getStringId(getActivity(), "dormefen_login_get_captcha")));
        showFailDialog(message);
        if (mCountDownTimerUtils != null) {
            mCountDownTimerUtils.cancelTimer();
            mCountDownTimerUtils = null;
        }
    }

    // 注册验证码发送成功
    @Override
    public void codeRegSucceed(long expire) {
        mProgressBar.setVisibility(View.GONE);
        if (mCountDownTimerUtils == null) {
            // Same seconds-to-milliseconds arithmetic as codeSucceed, bound to the registration
            // label.
            mCountDownTimerUtils = new CountDownTimerUtils(mRegTvCode, expire * 1000, 1000);
        } else {
            mCountDownTimerUtils.cancelTimer();
            mCountDownTimerUtils = null;
            mCountDownTimerUtils = new CountDownTimerUtils(mRegTvCode, expire * 1000, 1000);
        }
        mCountDownTimerUtils.start();
    }

    // 注册验证码发送失败
    @Override
    public void codeRegFailed(String message) {
        mProgressBar.setVisibility(View.GONE);
        // Mirrors codeFailed for the registration label and clears the shared timer.
        mRegTvCode.setClickable(true);
        mRegTvCode.setText(getString(ResourceUtil.getStringId(getActivity(), "dormefen_login_get_captcha")));
        showFailDialog(message);
        if (mCountDownTimerUtils != null) {
            mCountDownTimerUtils.cancelTimer();
            mCountDownTimerUtils = null;
        }
    }

    @Override
    public void networkError() {
        // Any of the requests can fail, so every submit button and code label is re-enabled; a
        // label still counting down stays disabled by its timer.
        mProgressBar.setVisibility(View.GONE);
        mBtnPwdLogin.setClickable(true);
        mBtnCodeLogin.setClickable(true);
        mBtnRegister.setClickable(true);
        mTvGetCode.setClickable(true);
        mRegTvCode.setClickable(true);
        showFailDialogWithID("dormefen_login_fetch_config_network_error");
    }

    // 登录中
    @Override
    public void onLoading() {
        // Only shows the bar; the result callbacks hide it.
        mProgressBar.setVisibility(View.VISIBLE);
    }

    // 手机号不合法
    @Override
    public void nameError() {
        // Clears both the password and phone fields and re-enables the three submit buttons; the
        // code labels are not touched.
        mEditPwd.setText("");
        mEditName.setText("");
        mBtnPwdLogin.setClickable(true);
        mBtnCodeLogin.setClickable(true);
        mBtnRegister.setClickable(true);
        showFailDialogWithID("dormefen_login_login_failed_mobile_format");
        mProgressBar.setVisibility(View.GONE);
    }

    // 已存在手机号，前往登录
    @Override
    public void phoneExists() {
        mProgressBar.setVisibility(View.GONE);
        // Uses the number stored when Next was tapped; a known number opens the password panel
        // here, while newInstance with exist true opens the code panel.
        toPwdPage(mMobileNumber);
    }

    // 不存在手机号，前往注册
    @Override
    public void phoneNotExists() {
        mProgressBar.setVisibility(View.GONE);
        // An unknown number opens registration with the stored number.
        toRegister(mMobileNumber);
    }

    @Override
    public void pwdError() {
        // Same clearing and re-enabling as nameError, with the password error message.
        mEditPwd.setText("");
        mEditName.setText("");
        mBtnPwdLogin.setClickable(true);
        mBtnCodeLogin.setClickable(true);
        mBtnRegister.setClickable(true);
        showFailDialogWithID("dormefen_login_login_failed_password_error");
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void codeError() {
        // Same clearing and re-enabling as nameError, with the code format message.
        mEditPwd.setText("");
        mEditName.setText("");
        mBtnPwdLogin.setClickable(true);
        mBtnCodeLogin.setClickable(true);
        mBtnRegister.setClickable(true);
        showFailDialogWithID("dormefen_login_login_failed_sms_format_error");
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void checkFailed(String message) {
        // Re-enables the forgot-password link that onClick disabled.
        mTvForget.setClickable(true);
        mProgressBar.setVisibility(View.GONE);
        showFailDialog(message);
    }

    // 前往找回密码
    @Override
    public void openFindPwd(String uc, String phone, String email) {
        // Starts the security activity marked as coming from mobile login, with the uid, phone and
        // email from the presenter, then finishes the host activity.
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, XianyuSecurityActivity.class);
            intent.putExtra("from", FunctionConstant.MOBILE_LOGIN);
            intent.putExtra("uid", uc);
            intent.putExtra("phone", phone);
            intent.putExtra("email", email);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    @Override
    public void openOld(String number) {
        Activity activity = getActivity();
        if (activity != null) {
            // The number travels under "number"; after the activity starts, the fragment's
            // finish() is called.
            Intent intent = new Intent(activity, XianyuLoginOldMobileActivity.class);
            intent.putExtra("number", number);
            activity.startActivity(intent);
            finish();
        }
    }
}
