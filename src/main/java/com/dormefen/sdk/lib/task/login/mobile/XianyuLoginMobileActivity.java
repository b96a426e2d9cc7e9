/*
 * Hosts the phone-login screen: it applies a saved orientation, loads a container layout and
 * places the login fragment in it. An optional phone number and existence flag from the launching
 * intent go to a newly created fragment. A presenter is then built around that fragment, using the
 * shared remote source, a new local source and the host callback held by CallBackManager.
 */
package com.dormefen.sdk.lib.task.login.mobile;

import android.content.Intent;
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

/**
 * 手机登录
 */
public class XianyuLoginMobileActivity extends BaseActviity {

    private MobileContract.Presenter mPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored orientation value is passed straight to setRequestedOrientation.
        int orientation = SharePrefUtil.getInt(this, "orientation");
        setRequestedOrientation(orientation);
        setContentView(ResourceUtil.getLayoutId(this, "dormefen_activity_container"));
        Intent intent = getIntent();
        String number = "";
        boolean isexist = false;
        // Both extras must be present; if either is missing, the defaults of an empty number and
        // false are kept.
        if (intent != null && intent.hasExtra("number") && intent.hasExtra("isexist")) {
            number = intent.getStringExtra("number");
            isexist = intent.getBooleanExtra("isexist", false);
        }
        XianyuLoginMobileFragment usernameFragment = (XianyuLoginMobileFragment) getSupportFragmentManager().findFragmentById(ResourceUtil.getId(this, "contentFrame"));
        XianyuCallback callback = CallBackManager.getInstance().getCallback();
        // A fragment already in contentFrame, as after the activity is recreated, is reused with
        // its original arguments; only a missing one is created from the intent extras.
        if (usernameFragment == null) {
            usernameFragment = XianyuLoginMobileFragment.newInstance(number, isexist);
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), usernameFragment, ResourceUtil.getId(this, "contentFrame"));
        }
        DataSource remoteDataSource = DataSource.getInstance();
        LocalDataSource localDataSource = new LocalDataSource(this);
        // A new presenter is created on every onCreate and registers itself with the fragment
        // through its constructor.
        mPresenter = new MobilePresenter(remoteDataSource, localDataSource, usernameFragment, callback);
    }

}
