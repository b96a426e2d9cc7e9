/*
 * Shows the entry screen for upgrading an account, where the user picks either the mobile entry or
 * the urs entry. The user name arrives in the arguments bundle under "name" and is passed
 * unchanged to whichever next fragment is chosen. onViewCreated builds the presenter, which
 * registers itself back on this fragment, then reads the arguments, binds views and click
 * handlers, and finally calls start. Back hands this fragment to the hosting
 * XianyuUserCenterActivity, close calls finish, and the logo is shown or hidden from the cached
 * setting.
 */
package com.dormefen.sdk.lib.task.uc.upgrade;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dormefen.sdk.lib.repository.DataSource;
import com.dormefen.sdk.lib.repository.local.LocalDataSource;
import com.dormefen.sdk.lib.repository.response.GetSettingResponse;
import com.dormefen.sdk.lib.task.BaseFragment;
import com.dormefen.sdk.lib.task.uc.XianyuUserCenterActivity;
import com.dormefen.sdk.lib.task.uc.upgrade.mobile.XianyuUserCenterUpgradeMobileFragment;
import com.dormefen.sdk.lib.task.uc.upgrade.normal.XianyuUserCenterUpgradeNormalFragment;
import com.dormefen.sdk.lib.utils.InternalDataManager;
import com.dormefen.sdk.lib.utils.ResourceUtil;

/**
 * @describe 升级账号入口
 */
public class XianyuUserUpgradeFragment extends BaseFragment implements UserCenterUpgradeContract.View,
        View.OnClickListener {

    private UserCenterUpgradeContract.Presenter mPresenter;
    private RelativeLayout mMobileLayout;
    private RelativeLayout mUrsLayout;

    private String mUserName;
    private ImageView mLoginIcon;

    /**
     * Stores the user name in the arguments under the key "name", which initData reads back; a
     * null name is stored as is and later forwarded.
     */
    public static XianyuUserUpgradeFragment newInstance(String userName) {
        XianyuUserUpgradeFragment fragment = new XianyuUserUpgradeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("name", userName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        DataSource dataSource = DataSource.getInstance();
        LocalDataSource localDataSource = new LocalDataSource(getActivity());
        // The presenter's constructor also calls setPresenter(this), so both paths leave the same
        // instance in mPresenter.
        mPresenter = new UserCenterUpgradePresenter(dataSource, localDataSource, this);
        initData();
        initView(view);
        mPresenter.start();
    }

    private void initData() {
        Bundle bundle = getArguments();
        // With no arguments mUserName stays null, and that null is what both entry fragments
        // receive.
        if (bundle != null) {
            mUserName = bundle.getString("name");
        }
    }

    private void showLogo(View view) {
        mLoginIcon = view.findViewById(ResourceUtil.getId(getActivity(), "xianyu_iv_logo"));

        // Reads the setting entity cached under "setting_bean"; if either the bundle or the entity
        // is missing, the logo keeps the visibility set by the layout.
        Bundle dataSetting = InternalDataManager.getInstance().getDataSetting();
        if (dataSetting != null) {
            GetSettingResponse.SettingEntity entity = (GetSettingResponse.SettingEntity) dataSetting
                    .getSerializable("setting_bean");
            if (entity != null) {
                // For example is_need_logo 0 or 2 hides the logo, while 1 or any other value shows
                // it.
                if (entity.getIs_need_logo() == 0 || entity.getIs_need_logo() == 2) {
                    mLoginIcon.setVisibility(View.GONE);
                } else {
                    mLoginIcon.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void initView(View view) {
        mMobileLayout = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_uc_upgrade_mobile_entrance"));
        mUrsLayout = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_uc_upgrade_urs_entrance"));
        showLogo(view);

        // Back, close and both entry rows all route to onClick, which tells them apart by resource
        // id.
        view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_id_back")).setOnClickListener(this);
        view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_id_close")).setOnClickListener(this);
        mMobileLayout.setOnClickListener(this);
        mUrsLayout.setOnClickListener(this);
    }

    @Override
    public String getText() {
        return null;
    }

    @Override
    protected int getViewID() {
        return ResourceUtil.getLayoutId(getActivity(), "dormefen_uc_upgrade_entrance");
    }

    @Override
    public void setPresenter(UserCenterUpgradeContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public Activity getViewContext() {
        return getActivity();
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name on each click through ResourceUtil, so each name here must
        // match the one bound in initView.
        if (v.getId() == ResourceUtil.getId(v.getContext(), "dormefen_id_close")) {
            finish();
        } else if (v.getId() == ResourceUtil.getId(v.getContext(), "dormefen_id_back")) {
            // The cast expects the host to be XianyuUserCenterActivity; a null activity, as when
            // the fragment is detached, skips the back navigation.
            XianyuUserCenterActivity activity = (XianyuUserCenterActivity) getActivity();
            if (activity != null) {
                activity.back(this);
            }
        } else if (v.getId() == ResourceUtil.getId(v.getContext(), "dormefen_uc_upgrade_mobile_entrance")) {
            // Both entries forward the same user name; navigate is inherited from BaseFragment.
            navigate(this, XianyuUserCenterUpgradeMobileFragment.newInstance(mUserName));
        } else if (v.getId() == ResourceUtil.getId(v.getContext(), "dormefen_uc_upgrade_urs_entrance")) {
            navigate(this, XianyuUserCenterUpgradeNormalFragment.newInstance(mUserName));
        }
    }
}
