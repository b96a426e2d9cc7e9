/*
 * Shows the account screen for a registered user and opens the verification, phone and email
 * binding, unbinding and password-change screens. A presenter must be attached through
 * setPresenter before the view is created, because onViewCreated calls start, which sends the
 * account request. The screen starts in a loading state. Each of the verified, mobile and email
 * results reveals the content and fills its row, and a row with an empty value stays clickable so
 * it leads to its binding or verification screen. The bound phone and email kept from those
 * results are later passed to the unbind screen.
 */
package com.dormefen.sdk.lib.task.uc.normal;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormefen.sdk.lib.task.BaseFragment;
import com.dormefen.sdk.lib.task.uc.bind.email.XianyuUserCenterBindEmailFragment;
import com.dormefen.sdk.lib.task.uc.bind.mobile.XianyuUserCenterBindMobileFragment;
import com.dormefen.sdk.lib.task.uc.bind.verify.XianyuUserCenterVerifyFragment;
import com.dormefen.sdk.lib.task.uc.changepwd.XianyuUserChangePwdFragment;
import com.dormefen.sdk.lib.task.uc.unbind.XianyuUserUnbindFragment;
import com.dormefen.sdk.lib.utils.ResourceUtil;
import com.dormefen.sdk.lib.utils.SharePrefUtil;
import com.dormefen.sdk.lib.widget.dialog.XianyuDialog;

public class XianyuUserCenterNormalFragment extends BaseFragment implements UserCenterNormalContract.View,
        View.OnClickListener {

    private View mRootView;

    private TextView mTvAccount;
    private TextView mTvBack;
    private Button mBtnSwitch;
    private ProgressBar mProgressBar;
    private LinearLayout mContentLayout;

    //实名
    private RelativeLayout mRealLayout;
    private TextView mTvIDNumber;
    private ImageView mIvRealLogo;
    private ImageView mIvRealArrow;

    //绑定手机
    private RelativeLayout mMobileBindLayout;
    private TextView mTvMobileNumber;
    private ImageView mIvMobileArrow;
    private TextView mTvUnbindMobile;

    //绑定邮箱
    private RelativeLayout mEmailBindLayout;
    private TextView mTvEmailAddress;
    private ImageView mIvEmailArrow;
    private TextView mTvUnbindEmail;

    //更改密码
    private RelativeLayout mChangePwdLayout;

    /**
     * Filled by the mobile and email results and forwarded by the unbind clicks; they are null
     * until those results arrive.
     */
    private String mBindMobile;
    private String mBindEmail;

    private String mUserName;

    private UserCenterNormalContract.Presenter mPresenter;

    /**
     * Stores the account name under "name"; initData reads it back before initView shows it in the
     * account line.
     */
    public static XianyuUserCenterNormalFragment newInstance(String name) {
        XianyuUserCenterNormalFragment fragment = new XianyuUserCenterNormalFragment();
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getViewID() {
        return ResourceUtil.getLayoutId(getActivity(), "dormefen_usercenter_normal");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mRootView = view;
        // initData has to run before initView, which writes mUserName into the account text. Both
        // must run before start, whose callbacks touch the views found here.
        initData();
        initView(view);
        mPresenter.start();
    }

    @Override
    public void setPresenter(UserCenterNormalContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public Activity getViewContext() {
        return getActivity();
    }

    private void initView(View view) {

        mContentLayout =
                view.findViewById(ResourceUtil.getId(getActivity(),
                        "dormefen_layout_content"));
        mTvBack =
                view.findViewById(ResourceUtil.getId(getActivity(),
                        "dormefen_id_tv_back"));
        mTvAccount = view.findViewById(ResourceUtil.getId(getActivity(),
                "dormefen_id_tv_account"));
        // Unlike the guest screen, the name is shown as is, without a format string.
        mTvAccount.setText(mUserName);
        mBtnSwitch =
                view.findViewById(ResourceUtil.getId(getActivity(),
                        "dormefen_id_button_switch"));

        mProgressBar = view.findViewById(ResourceUtil.getId(getActivity(),
                "dormefen_login_progress"));

        // Each helper looks up one row's views and registers this fragment as their click
        // listener.
        initRealView(view);
        initMobileView(view);
        initEmailView(view);
        initChangeView(view);

        mTvBack.setOnClickListener(this);
        mBtnSwitch.setOnClickListener(this);
        mChangePwdLayout.setOnClickListener(this);

    }

    private void initData() {
        Bundle args = getArguments();
        if (args != null) {
            mUserName = args.getString("name");
        }
    }

    private void initRealView(View view) {
        mRealLayout = view.findViewById(ResourceUtil.getId(getActivity(),
                "dormefen_id_normal_verify"));
        mTvIDNumber = view.findViewById(ResourceUtil.getId(getActivity(),
                "dormefen_id_tv_id_number"));
        mIvRealArrow = view.findViewById(ResourceUtil.getId(getActivity(),
                "dormefen_id_real_arrow"));
        mIvRealLogo = view.findViewById(ResourceUtil.getId(getActivity(),
                "dormefen_id_real_logo"));

        mRealLayout.setOnClickListener(this);
    }

    private void initMobileView(View view) {
        mMobileBindLayout = view.findViewById(ResourceUtil.getId(getActivity(),
                "dormefen_id_normal_bind_mobile"));
        mTvMobileNumber = view.findViewById(ResourceUtil.getId(getActivity(),
                "dormefen_id_tv_mobile_number"));
        mIvMobileArrow = view.findViewById(ResourceUtil.getId(getActivity(),
                "dormefen_id_bind_mobile_arrow"));
        mTvUnbindMobile = view.findViewById(ResourceUtil.getId(getActivity(),
                "dormefen_id_tv_unbind_mobile"));

        mMobileBindLayout.setOnClickListener(this);
        mTvUnbindMobile.setOnClickListener(this);
    }

    private void initEmailView(View view) {
        mEmailBindLayout = view.findViewById(ResourceUtil.getId(getActivity(),
                "dormefen_id_normal_bind_email"));
        mTvEmailAddress = view.findViewById(ResourceUtil.getId(getActivity(),
                "dormefen_id_tv_email_address"));
        mIvEmailArrow = view.findViewById(ResourceUtil.getId(getActivity(),
                "dormefen_id_bind_email_arrow"));
        mTvUnbindEmail = view.findViewById(ResourceUtil.getId(getActivity(),
                "dormefen_id_tv_unbind_email"));

        mEmailBindLayout.setOnClickListener(this);
        mTvUnbindEmail.setOnClickListener(this);
    }

    private void initChangeView(View view) {
        mChangePwdLayout = view.findViewById(ResourceUtil.getId(getActivity(),
                "dormefen_id_normal_change_pwd"));

        mChangePwdLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name at runtime and compared one branch at a time; only the first
        // match runs.
        if (v.getId() ==
                ResourceUtil.getId(v.getContext(), "dormefen_id_tv_back")) {
            finish();
        } else if (v.getId() == ResourceUtil.getId(v.getContext(),
                "dormefen_id_normal_verify")) {
            //实名认证
            navigate(XianyuUserCenterNormalFragment.this,
                    XianyuUserCenterVerifyFragment.newInstance());

        } else if (v.getId() == ResourceUtil.getId(v.getContext(),
                "dormefen_id_normal_bind_mobile")) {
            //绑定手机
            navigate(XianyuUserCenterNormalFragment.this,
                    XianyuUserCenterBindMobileFragment.newInstance(mUserName));
        } else if (v.getId() == ResourceUtil.getId(v.getContext(),
                "dormefen_id_normal_bind_email")) {
            //绑定邮箱
            navigate(XianyuUserCenterNormalFragment.this,
                    XianyuUserCenterBindEmailFragment.newInstance(mUserName));
        } else if (v.getId() == ResourceUtil.getId(v.getContext(),
                "dormefen_id_normal_change_pwd")) {
            //修改密码
            navigate(XianyuUserCenterNormalFragment.this,
                    XianyuUserChangePwdFragment.newInstance(mUserName));
        } else if (v.getId() == ResourceUtil.getId(v.getContext(),
                "dormefen_id_tv_unbind_mobile")) {
            //解绑手机
            SharePrefUtil.saveInt(getActivity(),
                    "type",
                    1);
            SharePrefUtil.saveString(getActivity(),
                    "name",
                    mBindMobile);
            // The unbind screen receives the same kind and target that were just saved to shared
            // preferences under "type" and "name": 1 with the phone here, and 2 with the email in
            // the next branch.
            navigate(XianyuUserCenterNormalFragment.this,
                    XianyuUserUnbindFragment.newInstance(mUserName,
                            mBindMobile,
                            1));
        } else if (v.getId() == ResourceUtil.getId(v.getContext(),
                "dormefen_id_tv_unbind_email")) {
            //解绑邮箱
            SharePrefUtil.saveInt(getActivity(),
                    "type",
                    2);
            SharePrefUtil.saveString(getActivity(),
                    "name",
                    mBindEmail);
            navigate(XianyuUserCenterNormalFragment.this,
                    XianyuUserUnbindFragment.newInstance(mUserName,
                            mBindEmail,
                            2));
        } else if (v.getId() == ResourceUtil.getId(v.getContext(),
                "dormefen_id_button_switch")) {
            // The presenter clears the session, turns off automatic login and notifies the outer
            // callback, and then this screen finishes.
            mPresenter.switchAccount();
            finish();
        }
    }

    @Override
    public String getText() {
        return null;
    }

    @Override
    public void onLoading() {
        // INVISIBLE rather than GONE keeps the content's space in the layout while the progress
        // bar shows.
        mProgressBar.setVisibility(View.VISIBLE);
        mContentLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void verified(String verifyName) {
        // Any of the three results ends the loading state, so the content appears with whichever
        // result the presenter delivers first.
        mContentLayout.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        mTvIDNumber.setText(verifyName);
        // An empty ID-card value means not yet verified: the arrow shows and the row stays
        // clickable to open verification. A non-empty value shows the verified logo and blocks the
        // click.
        mIvRealArrow.setVisibility(TextUtils.isEmpty(verifyName) ? View.VISIBLE : View.GONE);
        mIvRealLogo.setVisibility(TextUtils.isEmpty(verifyName) ? View.GONE : View.VISIBLE);
        mRealLayout.setClickable(TextUtils.isEmpty(verifyName));
    }

    @Override
    public void mobile(String number, int from) {
        mContentLayout.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        //账号类型为 2 时不显示手机绑定
        if (from == 2) {
            mMobileBindLayout.setVisibility(View.GONE);
        } else {
            mMobileBindLayout.setVisibility(View.VISIBLE);
            // The raw number is kept for unbinding; only the displayed copy is masked.
            mBindMobile = number;
            String numberFormat = "";
            if (!TextUtils.isEmpty(mBindMobile)) {
                // Keeps the first three characters and the characters from index 9 on, and masks
                // the middle with six asterisks: 12345678901 becomes 123******01. The number must
                // have at least nine characters for the second substring.
                numberFormat = number.substring(0, 3) + "******" + number.substring(9, number.length());
            }
            mTvMobileNumber.setText(numberFormat);
            // A bound number shows the unbind link and disables the row; an empty one shows the
            // arrow and leaves the row clickable to open phone binding.
            mTvUnbindMobile.setVisibility(TextUtils.isEmpty(number) ? View.GONE : View.VISIBLE);
            mIvMobileArrow.setVisibility(TextUtils.isEmpty(number) ? View.VISIBLE : View.GONE);
            mMobileBindLayout.setClickable(TextUtils.isEmpty(number));
        }
    }

    @Override
    public void email(String email) {
        mContentLayout.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        mBindEmail = email;
        mTvEmailAddress.setText(mBindEmail);
        // Same rule as the phone row: an empty email leaves the row clickable for binding, and a
        // bound one offers unbinding instead. The email is shown unmasked.
        mTvUnbindEmail.setVisibility(TextUtils.isEmpty(email) ? View.GONE : View.VISIBLE);
        mIvEmailArrow.setVisibility(TextUtils.isEmpty(email) ? View.VISIBLE : View.GONE);
        mEmailBindLayout.setClickable(TextUtils.isEmpty(email));
    }

    @Override
    public void failed(String msg) {
        // Only the progress bar is hidden, so the content stays invisible behind the dialog.
        // Confirming the dialog closes this screen; cancelling leaves it open.
        mProgressBar.setVisibility(View.GONE);
        showFailWithCallBack(msg, new XianyuDialog.XianyuDialogCallback() {

            @Override
            public void onExecute() {
                XianyuUserCenterNormalFragment.this.finish();
            }

            @Override
            public void onCancel() {

            }
        });

    }

    @Override
    public void networkError() {
        // Shows a plain failure dialog with the network error string; the loading state set by
        // onLoading is not changed here.
        showFailDialog(getActivity().getString(ResourceUtil.getStringId(getActivity(),
                "dormefen_login_fetch_config_network_error")));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Sensor landscape picks the left-slide animations. Any other value uses the
        // bottom-slide ones.
        int animIn = orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ?
                ResourceUtil.getAnimId(getActivity(), "dormefen_anim_in_from_left") :
                ResourceUtil.getAnimId(getActivity(), "dormefen_anim_in_from_bottom");
        int animOut = orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ?
                ResourceUtil.getAnimId(getActivity(), "dormefen_anim_out_to_left") :
                ResourceUtil.getAnimId(getActivity(), "dormefen_anim_out_to_bottom");
        // Hiding plays the out animation on the root view and showing plays the in animation; the
        // pair was chosen above from orientation.
        if (isHidden()) {
            Animation fadeOut = AnimationUtils.loadAnimation(getContext(), animOut);
            mRootView.startAnimation(fadeOut);
        } else {
            Animation animation = AnimationUtils.loadAnimation(getContext(), animIn);
            mRootView.startAnimation(animation);
        }
    }
}
