/*
 * Hosts the registration fragment in a container layout and wires it to an UrsRegisterPresenter
 * built from the shared DataSource, a new LocalDataSource and the callback held by
 * CallBackManager. The orientation is restored from shared preferences before the layout is set.
 */
package com.dormefen.sdk.lib.task.register.normal;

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

public class XianyuLoginRegisterActivity extends BaseActviity {

    private UrsRegisterContract.Presenter mPresenter;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //apply the saved screen orientation
        setRequestedOrientation(SharePrefUtil.getInt(this, "orientation"));
        setContentView(ResourceUtil.getLayoutId(this, "dormefen_activity_container"));

        // An existing fragment is reused when the fragment manager already holds one in
        // contentFrame, as after the activity is recreated; only when none is found is a new one
        // added.
        XianyuLoginRegisterFragment ursFragment =
                (XianyuLoginRegisterFragment) getSupportFragmentManager().findFragmentById(ResourceUtil
                        .getId(this, "contentFrame"));

        XianyuCallback callback = CallBackManager.getInstance().getCallback();

        if (ursFragment == null) {
            // Create the fragment
            ursFragment = XianyuLoginRegisterFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(),
                    ursFragment, ResourceUtil.getId(this, "contentFrame"));
        }

        DataSource dataSource = DataSource.getInstance();
        LocalDataSource localDataSource = new LocalDataSource(this);
        // A new presenter is built on every onCreate, and its constructor calls setPresenter on
        // the fragment, which the fragment needs before onViewCreated calls start.
        mPresenter =  new UrsRegisterPresenter(dataSource, localDataSource, ursFragment, callback);
    }
}
