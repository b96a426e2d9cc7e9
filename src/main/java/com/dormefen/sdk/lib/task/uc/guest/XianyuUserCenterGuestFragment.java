/*
 * Shows the guest account screen: the guest name from the arguments, a back link, an upgrade entry
 * and a switch-account button. A presenter must be attached through setPresenter before the view
 * is created, because onViewCreated calls its start; the guest presenter attaches itself in its
 * constructor. A click either closes the screen, opens the upgrade screen with the same name, or
 * asks the presenter to switch account and then closes. Showing and hiding the fragment plays
 * slide animations on the root view.
 */
package com.dormefen.sdk.lib.task.uc.guest;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormefen.sdk.lib.task.BaseFragment;
import com.dormefen.sdk.lib.task.uc.upgrade.XianyuUserUpgradeFragment;
import com.dormefen.sdk.lib.utils.ResourceUtil;

/**
 * 游客中心
 */
public class XianyuUserCenterGuestFragment extends BaseFragment implements UserCenterGuestContract.View,
        View.OnClickListener {

    private TextView mTvAccount;
    private TextView mTvBack;
    private Button mBtnSwitch;
    private RelativeLayout mContentLayout;
    private RelativeLayout mUpgradeLayout;
    private String mUserName;

    private View mRootView;
    private UserCenterGuestContract.Presenter mPresenter;

    /**
     * Builds the fragment with the account name stored under the "name" key, which initData reads
     * back when the view is created.
     */
    public static XianyuUserCenterGuestFragment newInstance(String name) {
        XianyuUserCenterGuestFragment fragment = new XianyuUserCenterGuestFragment();
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getViewID() {
        return ResourceUtil.getLayoutId(getActivity(), "dormefen_usercenter_guest");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Kept so onHiddenChanged can animate the whole screen. initData must run before initView,
        // because initView formats mUserName into the account text.
        mRootView = view;
        initData();
        initView(view);

        mPresenter.start();
    }

    @Override
    public void setPresenter(UserCenterGuestContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public Activity getViewContext() {
        return getActivity();
    }

    private void initView(View view) {

        mContentLayout =
                view.findViewById(ResourceUtil.getId(
                        getActivity(),
                        "dormefen_layout_content"));
        mTvBack =
                view.findViewById(ResourceUtil.getId(getActivity(),
                        "dormefen_id_tv_back"));
        mTvAccount = view.findViewById(ResourceUtil.getId(getActivity(),
                "dormefen_id_tv_account"));
        // Fills the account line by passing the guest name to the format string resource as its
        // only argument.
        mTvAccount.setText(String.format(getString(ResourceUtil.getStringId(getActivity(),
                "dormefen_uc_guest_account_format")), mUserName));
        mBtnSwitch =
                view.findViewById(ResourceUtil.getId(getActivity(),
                        "dormefen_id_button_switch"));

        mUpgradeLayout = view.findViewById(ResourceUtil.getId(getActivity(),
                "dormefen_id_guest_layout_upgrade"));

        mTvBack.setOnClickListener(this);
        mBtnSwitch.setOnClickListener(this);
        mUpgradeLayout.setOnClickListener(this);

    }

    private void initData() {
        Bundle args = getArguments();
        if (args != null) {
            mUserName = args.getString("name");
        }
    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view by resolving each id name at runtime through ResourceUtil and
        // comparing it with the view's id; only the first matching branch runs.
        if (v.getId() ==
                ResourceUtil.getId(v.getContext(), "dormefen_id_tv_back")) {
            finish();
        } else if (v.getId() == ResourceUtil.getId(v.getContext(),
                "dormefen_id_guest_layout_upgrade")) {
            navigate(XianyuUserCenterGuestFragment.this, XianyuUserUpgradeFragment.newInstance(mUserName));
        } else if (v.getId() == ResourceUtil.getId(v.getContext(),
                "dormefen_id_button_switch")) {
            // The presenter clears the session and notifies the outer callback before this screen
            // finishes.
            mPresenter.switchAccount();
            finish();
        }
    }

    @Override
    public String getText() {
        return null;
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
        // isHidden already reflects the new state here, so hiding plays the out animation and
        // showing plays the in animation.
        if (isHidden()) {
            Animation fadeOut = AnimationUtils.loadAnimation(getContext(), animOut);
            mRootView.startAnimation(fadeOut);
        } else {
            Animation animation = AnimationUtils.loadAnimation(getContext(), animIn);
            mRootView.startAnimation(animation);
        }
    }
}
