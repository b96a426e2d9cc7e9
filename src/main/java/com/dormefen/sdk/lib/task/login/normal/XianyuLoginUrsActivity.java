/*
 * Hosts the account login screen. It applies the saved orientation and fills the content frame
 * with the login fragment. It then wires that fragment to a presenter built from the shared remote
 * source, a new local store and the caller's callback held by CallBackManager.
 */
package com.dormefen.sdk.lib.task.login.normal;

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

public class XianyuLoginUrsActivity extends BaseActviity {

    private UrsContract.Presenter mPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(SharePrefUtil.getInt(this, "orientation"));
        setContentView(ResourceUtil.getLayoutId(this, "dormefen_activity_container"));
        XianyuLoginUrsFragment ursFragment = (XianyuLoginUrsFragment) getSupportFragmentManager()
                .findFragmentById(ResourceUtil.getId(this, "contentFrame"));
        XianyuCallback callback = CallBackManager.getInstance().getCallback();
        // A fragment already in the frame, as after recreation, is reused; a new one is added only
        // when the frame is empty, so two never stack.
        if (ursFragment == null) {
            ursFragment = XianyuLoginUrsFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(),
                    ursFragment, ResourceUtil.getId(this, "contentFrame"));
        }
        DataSource dataSource = DataSource.getInstance();
        LocalDataSource localDataSource = new LocalDataSource(this);
        // A new presenter is built on every onCreate, and its constructor calls setPresenter on
        // the fragment, replacing any earlier presenter.
        mPresenter = new UrsPresenter(dataSource, localDataSource, ursFragment, callback);
    }
}
