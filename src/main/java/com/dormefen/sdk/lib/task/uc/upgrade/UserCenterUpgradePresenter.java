/*
 * Presenter for the upgrade entry screen. Its constructor stores the view, immediately registers
 * itself on that view through setPresenter, and keeps the remote and local data sources, so
 * creating one instance is enough to wire view and presenter together.
 */
package com.dormefen.sdk.lib.task.uc.upgrade;

import com.dormefen.sdk.lib.repository.DataSource;
import com.dormefen.sdk.lib.repository.local.LocalDataSource;

public class UserCenterUpgradePresenter implements UserCenterUpgradeContract.Presenter {
    private UserCenterUpgradeContract.View mView;
    private DataSource mRemoteSource;
    private LocalDataSource mLocalDataSource;

    public UserCenterUpgradePresenter(DataSource remoteSource, LocalDataSource localDataSource, UserCenterUpgradeContract.View view) {
        mView = view;
        mView.setPresenter(this);
        mRemoteSource = remoteSource;
        mLocalDataSource = localDataSource;
    }

    @Override
    public void start() {

    }

    @Override
    public void getAccountInfo() {

    }

    @Override
    public void switchAccount() {

    }

    @Override
    public void close() {

    }
}
