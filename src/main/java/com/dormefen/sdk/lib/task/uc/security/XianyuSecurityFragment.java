/*
 * Shows a two-page password reset screen. Page 1 offers phone and email entrances, each shown only
 * if that contact came in the arguments; page 2 takes a verification code and the new password
 * twice. All clicks go through one onClick, which calls the presenter. The presenter answers
 * through the View callbacks, which hide the progress bar, re-enable buttons, run the code
 * countdown or show dialogs. mCurrentPage decides what back does, mCodeOption picks phone or email
 * requests, and the countdown is dropped on page changes, failures and close.
 */
package com.dormefen.sdk.lib.task.uc.security;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormefen.sdk.lib.common.FunctionConstant;
import com.dormefen.sdk.lib.task.BaseFragment;
import com.dormefen.sdk.lib.task.login.mobile.XianyuLoginMobileActivity;
import com.dormefen.sdk.lib.task.login.normal.XianyuLoginUrsActivity;
import com.dormefen.sdk.lib.utils.CountDownTimerUtils;
import com.dormefen.sdk.lib.utils.DeviceUtil;
import com.dormefen.sdk.lib.utils.ResourceUtil;
import com.dormefen.sdk.lib.widget.dialog.XianyuDialog;

public class XianyuSecurityFragment extends BaseFragment implements SecurityContract.View, View.OnClickListener {
    private SecurityContract.Presenter mPresenter;
    private RelativeLayout mHomeLayout, mEmailMobileLayout;
    private RelativeLayout mMobileEntrance, mEmailEntrance;
    private TextView mTvGetCode,mTvAccount;
    private EditText mEditCode, mEditNewPwd,mEditRepeatPwd;
    private Button mNextStep;
    private ImageView mIvBack, mIvClose,mIvNewSwitch,mIvRepeatSwitch;
    /**
     * 1 is the entrance page and 2 the code-and-password page; the value stays 0 only until
     * initView runs.
     */
    private int mCurrentPage=0;
    /**
     * 1 for phone, 2 for email. It is set only by toEmailMobilePage and stays 0 before that.
     */
    private int mCodeOption;
    private ProgressBar mProgressBar;
    private String mPhone,mEmail,mUid;
    /**
     * Holds the running countdown or null; each page change, code failure or close cancels and
     * nulls it so an old timer stops updating mTvGetCode.
     */
    private CountDownTimerUtils mCountDownTimerUtils;
    private int mFrom;
    /**
     * true means the matching field hides its text; each toggle passes the old value to
     * hideOrVisiblePwd and then flips it.
     */
    private boolean isOff =true,isRepeatOff=true;

    /**
     * The values travel in the Bundle so they outlive fragment recreation; initData reads them
     * back under the same keys.
     */
    public static XianyuSecurityFragment newInstance(int from, String uid,String mobile, String email){
        XianyuSecurityFragment fragment = new XianyuSecurityFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("from", from);
        bundle.putString("uid", uid);
        bundle.putString("phone", mobile);
        bundle.putString("email", email);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initData must come first, because initHomeView uses mPhone and mEmail to decide which
        // entrances to show.
        initData();
        initView(view);
        // mPresenter must already be set through setPresenter, which the presenter's constructor
        // calls.
        mPresenter.start();
    }

    private void initView(View view){
        mCurrentPage=1;
        mIvBack = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_id_back"));
        mIvClose = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_id_close"));
        initHomeView(view);
        initEmailMobileView(view);
        initChangeView(view);
        mIvBack.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
        mProgressBar = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_login_progress"));
    }

    private void initData(){
      Bundle bundle = getArguments();
      if(bundle!=null){
          // A missing string key leaves its field null; TextUtils.isEmpty treats null as empty, so
          // that entrance is hidden.
          mFrom = bundle.getInt("from");
          mUid = bundle.getString("uid");
          mPhone = bundle.getString("phone");
          mEmail = bundle.getString("email");
      }
    }

    private void initHomeView(View view){
        mHomeLayout = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_find_pwd_home"));
        mHomeLayout.setVisibility(View.VISIBLE);
        mMobileEntrance = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_find_pwd_mobile_entrance"));
        mMobileEntrance.setVisibility(TextUtils.isEmpty(mPhone)?View.GONE:View.VISIBLE);

        mEmailEntrance = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_find_pwd_email_entrance"));
        mEmailEntrance.setVisibility(TextUtils.isEmpty(mEmail)?View.GONE:View.VISIBLE);
        mMobileEntrance.setOnClickListener(this);
        mEmailEntrance.setOnClickListener(this);
    }

    private void initEmailMobileView(View view){
        mEmailMobileLayout = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_find_pwd_email_or_mobile"));
        mEmailMobileLayout.setVisibility(View.GONE);
        mTvAccount = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_find_pwd_account"));
        mEditCode = view.findViewById(ResourceUtil.getId(getActivity(),"dormefen_login_captcha"));
        mTvGetCode = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_login_get_captcha"));
        mNextStep = view.findViewById(ResourceUtil.getId(getActivity(),"dormefen_find_pwd_change_confirm"));
        mTvGetCode.setOnClickListener(this);
        mNextStep.setOnClickListener(this);
    }

    private void initChangeView(View view){
        mEditNewPwd = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_edit_find_pwd_new_pwd"));
        mEditRepeatPwd = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_edit_find_pwd_repeat"));
        mEditRepeatPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Hides the keyboard on the Next action but returns false, so the default editor
                // handling still runs.
                if(actionId == EditorInfo.IME_ACTION_NEXT) {
                    DeviceUtil.hideSoftInput(v.getContext(),v.getApplicationWindowToken());
                }
                return false;
            }
        });
        mIvNewSwitch = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_id_new_switch"));
        mIvRepeatSwitch = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_id_repeat_switch"));
        mIvNewSwitch.setOnClickListener(this);
        mIvRepeatSwitch.setOnClickListener(this);
    }

    @Override
    public String getText() {
        return null;
    }

    @Override
    protected int getViewID() {
        return ResourceUtil.getLayoutId(getActivity(),"dormefen_login_account_find_fragment");
    }

    @Override
    public void setPresenter(SecurityContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public Activity getViewContext() {
        return this.getActivity();
    }

    @Override
    public void onClick(View v) {
        // Back on page 1 returns to the login screen chosen by mFrom; on page 2 it goes back to
        // the entrance choice.
        if (v.getId() == ResourceUtil.getId(getActivity(), "dormefen_id_back")) {
            switch (mCurrentPage){
                case 1:
                    Activity activity = getActivity();
                    if (activity != null) {
                        Intent intent =  null;
                        if(mFrom == FunctionConstant.URS_LOGIN){
                            intent = new Intent(activity,  XianyuLoginUrsActivity.class);
                        }else{
                            if(mFrom == FunctionConstant.MOBILE_LOGIN) {
                                intent = new Intent(activity, XianyuLoginMobileActivity.class);
                            }
                        }
                        activity.startActivity(intent);
                        activity.finish();
                    }
                    break;
                case 2:
                    toMainPage();
                    break;
                default:
                    break;
            }

        } else {
            if (v.getId() == ResourceUtil.getId(getActivity(), "dormefen_id_close")) {
                // Finishes first, then lets the presenter clear UserInfo and report cancel, then
                // stops any countdown.
                this.finish();
                mPresenter.close();
                if(mCountDownTimerUtils!=null){
                    mCountDownTimerUtils.cancelTimer();
                    mCountDownTimerUtils = null;
                }
            }else if(v.getId() == ResourceUtil.getId(getActivity(), "dormefen_id_new_switch")){
                // The old state is passed, then flipped. On the first click isOff is true, so true
                // is passed and isOff becomes false.
                hideOrVisiblePwd(isOff, mEditNewPwd, mIvNewSwitch);
                isOff = !isOff;
            }else if(v.getId() == ResourceUtil.getId(getActivity(), "dormefen_id_repeat_switch")){
                hideOrVisiblePwd(isRepeatOff, mEditRepeatPwd, mIvRepeatSwitch);
                isRepeatOff = !isRepeatOff;
            }
        }

        // This second chain is checked on every click, after the back, close and switch chain
        // above.
        if(v.getId() == ResourceUtil.getId(getActivity(), "dormefen_login_get_captcha")){
            // Disabled to block repeat requests; codeFailed, networkError and toEmailMobilePage
            // make it clickable again.
            v.setClickable(false);
            // The type "3" reaches only the phone code request; the email request ignores it.
            mPresenter.getCode(mPhone, mEmail, "3", mCodeOption);
        }else if(v.getId() == ResourceUtil.getId(getActivity(), "dormefen_find_pwd_mobile_entrance")){
            toEmailMobilePage(1);
        }else if(v.getId() == ResourceUtil.getId(getActivity(), "dormefen_find_pwd_email_entrance")){
            toEmailMobilePage(2);
        }else if( v.getId() == ResourceUtil.getId(getActivity(), "dormefen_find_pwd_change_confirm")){
            // Re-enabled by changeFailed, networkError or pwdFormatError.
            v.setClickable(false);
            String pwd = mEditNewPwd.getText().toString();
            String repeat = mEditRepeatPwd.getText().toString();
            // Any mCodeOption other than 1, including 2, sends the email reset.
            if(mCodeOption ==1){
                mPresenter.changePwdByPhone(mPhone, mEditCode.getText().toString(), pwd, repeat);
            }else{
                mPresenter.changePwdByEmail(mEmail, mEditCode.getText().toString(), pwd, mUid, repeat);
            }
        }
    }

    /**
     * Goes back to the entrance page and stops the countdown; the typed code and passwords stay in
     * their fields.
     */
    private void toMainPage(){
        mCurrentPage = 1;
        if(mCountDownTimerUtils!=null){
            mCountDownTimerUtils.cancelTimer();
            mCountDownTimerUtils = null;
        }
        mHomeLayout.setVisibility(View.VISIBLE);
        mEmailMobileLayout.setVisibility(View.GONE);
    }

    /**
     * Each visit to page 2 starts fresh: any old countdown is dropped and the get-code button gets
     * back its clickability and original label.
     */
    private void toEmailMobilePage(int type){
        if(mCountDownTimerUtils!=null){
            mCountDownTimerUtils.cancelTimer();
            mCountDownTimerUtils = null;
        }
        mTvGetCode.setClickable(true);
        mTvGetCode.setText(getString(ResourceUtil.getStringId(getActivity(),"dormefen_login_get_captcha")));

        mCurrentPage = 2;
        // mCodeOption is set only here, so the get-code and confirm clicks use the last entrance
        // chosen.
        mCodeOption = type;
        mHomeLayout.setVisibility(View.GONE);
        mEmailMobileLayout.setVisibility(View.VISIBLE);
        if(type==1) {
            // The account line fills a resource format string with the phone or email as its
            // argument.
            mTvAccount.setText(String.format(getString(ResourceUtil.getStringId(getActivity(), "dormefen_login_mobile")), mPhone));
        }else{
            mTvAccount.setText(String.format(getString(ResourceUtil.getStringId(getActivity(), "dormefen_login_email")), mEmail));
        }
    }

    /**
     * The dialog's confirm action opens the same login screen that back opens on page 1; cancel
     * does nothing.
     */
    private void showSuccessDialog(String messageStr){
        XianyuDialog dialog = new XianyuDialog.Builder()
                .state(XianyuDialog.STATE_SUCCESS)
                .context(getContext())
                .message(messageStr)
                .callBack(new XianyuDialog.XianyuDialogCallback() {
                    @Override
                    public void onExecute() {
                        Activity activity = getActivity();
                        if (activity != null) {
                            Intent intent = null;
                            if (mFrom == FunctionConstant.URS_LOGIN) {
                                intent = new Intent(activity, XianyuLoginUrsActivity.class);
                            } else {
                                if (mFrom == FunctionConstant.MOBILE_LOGIN) {
                                    intent = new Intent(activity, XianyuLoginMobileActivity.class);
                                }
                            }
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                }).build();
        dialog.show();
    }


    @Override
    public void changeSucceed() {
        // Only the success dialog is shown here; leaving the screen happens in that dialog's
        // confirm action.
        showSuccessDialog(getString(ResourceUtil.getStringId(getActivity(),"dormefen_login_set_password_email_ok")));
    }

    @Override
    public void changeFailed(String errorMessage) {
        mProgressBar.setVisibility(View.GONE);
        mNextStep.setClickable(true);
        showFailDialog(errorMessage);
    }

    @Override
    public void codeSucceed(long time) {
        mProgressBar.setVisibility(View.GONE);
        if (mCountDownTimerUtils == null) {
            // time is in seconds, so a server value of 60 becomes a 60000 ms countdown ticking
            // every 1000 ms.
            mCountDownTimerUtils = new CountDownTimerUtils(mTvGetCode, time * 1000, 1000);
        } else {
            // The old timer is cancelled before the new one is built, so two countdowns do not
            // both update mTvGetCode.
            mCountDownTimerUtils.cancelTimer();
            mCountDownTimerUtils = null;
            mCountDownTimerUtils = new CountDownTimerUtils(mTvGetCode, time * 1000, 1000);
        }
        mCountDownTimerUtils.start();
    }

    @Override
    public void codeFailed(String message) {
        mProgressBar.setVisibility(View.GONE);
        // The label and clickability are restored directly, since any running countdown is
        // cancelled just below.
        mTvGetCode.setClickable(true);
        mTvGetCode.setText(getString(ResourceUtil.getStringId(getActivity(),"dormefen_login_get_captcha")));
        showFailDialog(message);
        if(mCountDownTimerUtils!=null){
            mCountDownTimerUtils.cancelTimer();
            mCountDownTimerUtils = null;
        }
    }

    @Override
    public void networkError() {
        mProgressBar.setVisibility(View.GONE);
        mTvGetCode.setClickable(true);
        mNextStep.setClickable(true);
        // Both buttons are reset because a network error can follow either a code request or a
        // reset request.
        showFailDialog(this.getActivity().getString(ResourceUtil.getStringId(getActivity(),"dormefen_login_fetch_config_network_error")));
    }

    @Override
    public void onLoading() {
        // Each result callback except changeSucceed hides the bar again.
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void pwdFormatError(String message) {
        mNextStep.setClickable(true);
        mProgressBar.setVisibility(View.GONE);
        showFailDialog(message);
    }
}
