/*
 * Hosts the password-change screen. It reads the origin screen, uid, phone and email from the
 * launching intent and puts a security fragment in the contentFrame container. It then connects
 * that fragment to a new presenter built on the shared DataSource and a fresh LocalDataSource. The
 * saved orientation preference is applied before the layout is set.
 */
package com.dormefen.sdk.lib.task.uc.security;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dormefen.sdk.lib.common.FunctionConstant;
import com.dormefen.sdk.lib.repository.CallBackManager;
import com.dormefen.sdk.lib.repository.DataSource;
import com.dormefen.sdk.lib.repository.local.LocalDataSource;
import com.dormefen.sdk.lib.task.BaseActviity;
import com.dormefen.sdk.lib.task.XianyuCallback;
import com.dormefen.sdk.lib.utils.ActivityUtils;
import com.dormefen.sdk.lib.utils.ResourceUtil;
import com.dormefen.sdk.lib.utils.SharePrefUtil;

public class XianyuSecurityActivity extends BaseActviity {
    private SecurityContract.Presenter mPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(SharePrefUtil.getInt(this, "orientation"));
        this.setContentView(ResourceUtil.getLayoutId(this, "dormefen_activity_container"));
        Intent intent = this.getIntent();
        // These defaults apply when the intent or an extra is absent. A missing from extra leaves
        // 0 here; URS_LOGIN is used only when the extra exists but getIntExtra falls back to its
        // default.
        int from=0;
        String uid="";
        String mobile="";
        String email="";
        if (intent != null) {
            if(intent.hasExtra("from")){
                from = intent.getIntExtra("from", FunctionConstant.URS_LOGIN);
            }
            if(intent.hasExtra("uid")){
                uid = intent.getStringExtra("uid");
            }
            if(intent.hasExtra("phone")){
                mobile = intent.getStringExtra("phone");
            }
            if(intent.hasExtra("email")){
                email= intent.getStringExtra("email");
            }
        }

        // After recreation the fragment manager may already hold the fragment, so a new one is
        // built only when none is found. A reused fragment keeps its original arguments rather
        // than this intent's values.
        XianyuSecurityFragment ursFragment = (XianyuSecurityFragment)this.getSupportFragmentManager().findFragmentById(ResourceUtil.getId(this, "contentFrame"));
        XianyuCallback callback = CallBackManager.getInstance().getCallback();
        if (ursFragment == null) {
            ursFragment = XianyuSecurityFragment.newInstance(from, uid, mobile, email);
            ActivityUtils.addFragmentToActivity(this.getSupportFragmentManager(), ursFragment, ResourceUtil.getId(this, "contentFrame"));
        }

        DataSource dataSource = DataSource.getInstance();
        LocalDataSource localDataSource = new LocalDataSource(this);
        // A new presenter is built on every onCreate, recreation included, and its constructor
        // calls setPresenter on the fragment.
        this.mPresenter = new SecurityPresenter(dataSource, localDataSource, ursFragment, callback);
    }
}
