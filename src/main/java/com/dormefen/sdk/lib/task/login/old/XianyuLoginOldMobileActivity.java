/*
 * Hosts the phone-code login fragment and wires it to a new OldMobilePresenter, built from the
 * remote source, local storage and the globally registered callback. The phone number comes from
 * the starting intent and reaches the fragment through its arguments.
 */
package com.dormefen.sdk.lib.task.login.old;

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

public class XianyuLoginOldMobileActivity extends BaseActviity {
    private OldMobileContract.Presenter mPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(SharePrefUtil.getInt(this, "orientation"));
        setContentView(ResourceUtil.getLayoutId(this, "dormefen_activity_container"));
        Intent intent = getIntent();

        // Stays empty when the intent has no number extra.
        String number = "";
        if (intent != null) {
            if (intent.hasExtra("number")) {
                number = intent.getStringExtra("number");
            }
        }

        // After recreation the fragment manager may already hold the fragment, so it is reused and
        // only one copy sits in contentFrame; a fresh presenter is attached either way.
        XianyuLoginOldMobileFragment ursFragment = (XianyuLoginOldMobileFragment) getSupportFragmentManager().findFragmentById(ResourceUtil.getId(this, "contentFrame"));

        XianyuCallback callback = CallBackManager.getInstance().getCallback();

        if (ursFragment == null) {
            ursFragment = XianyuLoginOldMobileFragment.newInstance(number);
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), ursFragment, ResourceUtil.getId(this, "contentFrame"));
        }
        DataSource source = DataSource.getInstance();
        LocalDataSource localDataSource = new LocalDataSource(this);
        // The constructor calls setPresenter on the fragment, so this must run before the
        // fragment's view is created.
        mPresenter = new OldMobilePresenter(source, localDataSource, ursFragment, callback);
    }
}
