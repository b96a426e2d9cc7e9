/*
 * Hosts the login screen. It applies the stored orientation, reuses or adds the main fragment in
 * contentFrame, and wires a MainPresenter to the shared remote source, a new local source and the
 * registered callback. A back press closes the activity and reports cancellation to that callback.
 */
package com.dormefen.sdk.lib.task.login.main;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dormefen.sdk.lib.repository.CallBackManager;
import com.dormefen.sdk.lib.repository.DataSource;
import com.dormefen.sdk.lib.repository.local.LocalDataSource;
import com.dormefen.sdk.lib.task.BaseActviity;
import com.dormefen.sdk.lib.task.XianyuCallback;
import com.dormefen.sdk.lib.utils.ActivityUtils;
import com.dormefen.sdk.lib.utils.ResourceUtil;
import com.dormefen.sdk.lib.utils.SharePrefUtil;

public class XianyuLoginMainActivity extends BaseActviity {

    private MainContract.Presenter mPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(SharePrefUtil.getInt(this, "orientation"));
        setContentView(ResourceUtil.getLayoutId(this, "dormefen_activity_container"));
        // After recreation the fragment manager restores the fragment, so it is looked up first
        // and only created when missing. A new presenter is still built each time, because the
        // presenter field does not survive recreation.
        XianyuLoginMainFragment mainFragment = (XianyuLoginMainFragment) getSupportFragmentManager().
                findFragmentById(ResourceUtil.getId(this,"contentFrame"));
        XianyuCallback callback = CallBackManager.getInstance().getCallback();
        if (mainFragment == null) {
            mainFragment = XianyuLoginMainFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), mainFragment,
                    ResourceUtil.getId(this,"contentFrame"));
        }
        DataSource remote = DataSource.getInstance();
        LocalDataSource local = new LocalDataSource(this);
        mPresenter = new MainPresenter(remote, local, mainFragment, callback);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Each back press passes onCancel to the callback, if one was registered.
        mPresenter.close();
    }


}
