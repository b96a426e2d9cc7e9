package com.dormefen.sdk.lib.task.uc;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dormefen.sdk.lib.common.FunctionConstant;
import com.dormefen.sdk.lib.repository.CallBackManager;
import com.dormefen.sdk.lib.repository.DataSource;
import com.dormefen.sdk.lib.repository.local.LocalDataSource;
import com.dormefen.sdk.lib.repository.local.entity.UserBean;
import com.dormefen.sdk.lib.task.BaseActviity;
import com.dormefen.sdk.lib.task.XianyuCallback;
import com.dormefen.sdk.lib.task.uc.bind.verify.XianyuUserCenterVerifyFragment;
import com.dormefen.sdk.lib.task.uc.guest.UserCenterGuestPresenter;
import com.dormefen.sdk.lib.task.uc.guest.XianyuUserCenterGuestFragment;
import com.dormefen.sdk.lib.task.uc.normal.UserCenterNormalPresenter;
import com.dormefen.sdk.lib.task.uc.normal.XianyuUserCenterNormalFragment;
import com.dormefen.sdk.lib.utils.ResourceUtil;
import com.dormefen.sdk.lib.utils.SharePrefUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * User center activity.
 * Shows the first user center page according to the account type or the jump function code
 */
public class XianyuUserCenterActivity extends BaseActviity {
    //User center page jump function code
    private int mFunction = 0;//Default value
    // The screen orientation of the SDK interface, read from the shared preferences
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    //SUCCESS code of this activity
    public static final int RESULT_SUCCESS = 10;
    //Fragment container collection
    private LinkedList<Fragment> mFragmentLinkedList = new LinkedList<>();
    //All: key class string, value fragment
    private Map<String, Object> mAll = new HashMap<>();
    // Account information of the last logged-in user
    private UserBean mUserBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The first page is built below with its presenter wired, so the pages of an earlier
        // instance are not restored over it.
        super.onCreate(null);
        // The orientation read from shared preferences replaces the landscape default. It is
        // applied before the layout is set, and every transition animation below is chosen by it.
        orientation = SharePrefUtil.getInt(this, "orientation");
        setRequestedOrientation(orientation);
        setContentView(ResourceUtil.getLayoutId(this, "dormefen_activity_container"));
        //Inject the business layer
        XianyuCallback callback = CallBackManager.getInstance().getCallback();
        DataSource dataSource = DataSource.getInstance();
        LocalDataSource localDataSource = new LocalDataSource(this);
        //Initialization parameter
        initData(localDataSource);
        //Showing the first page according to the jump coding
        if (mFunction == 0) {
            // With code 0 and no remembered user, no page is added and the container stays empty.
            if (mUserBean != null) {
                // utype 1 opens the guest page. Any other value opens the normal account page.
                if (mUserBean.utype == 1) {
                    XianyuUserCenterGuestFragment guestFragment = XianyuUserCenterGuestFragment.newInstance(mUserBean.uname);
                    // The presenter is not kept in a field here.
                    new UserCenterGuestPresenter(dataSource, localDataSource, guestFragment, callback);
                    // Passing null as the current page puts null at the bottom of the page stack.
                    // back() treats that null as the signal to finish the activity.
                    show(null, guestFragment);
                } else {
                    XianyuUserCenterNormalFragment normalFragment = XianyuUserCenterNormalFragment.newInstance(mUserBean.uname);
                    new UserCenterNormalPresenter(dataSource, localDataSource, normalFragment, callback, mUserBean.uname);
                    show(null, normalFragment);
                }
            }
        } else if (mFunction == FunctionConstant.VERIFY) {
            // Code 2 opens the verify page even when no user is remembered. Any code other than 0
            // or 2 shows nothing.
            XianyuUserCenterVerifyFragment fragment = XianyuUserCenterVerifyFragment.newInstance();
            show(null, fragment);
        }
    }

    /**
     * Switch and jump page
     *
     * @param current  Current page
     * @param nextPage The jump to page
     */
    public void show(Fragment current, Fragment nextPage) {
        //Adding a page to the collection
        mFragmentLinkedList.addFirst(current);
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (current != null) {
            transaction.hide(current);
        }
        // Pages are keyed by class name, so each fragment class is added only once. When a page of
        // an already-added class is requested, the first instance is shown again with its old
        // state, and the new nextPage object is dropped.
        String key = nextPage.getClass().toString();
        if (mAll.containsKey(key)) {
            transaction.show((Fragment) mAll.get(key));
        } else {
            mAll.put(key, nextPage);
            // The fragment is not put on the fragment back stack. Going back only works through
            // back() and mFragmentLinkedList.
            transaction.add(ResourceUtil.getId(this, "contentFrame"), nextPage);
        }
        transaction.commit();
    }


    /**
     * Pops the page saved by the last show() and shows it again. This must not be called more
     * often than show(), because removeFirst throws on an empty list.
     */
    public void back(Fragment current) {
        //Taking the previous page out of the collection; null means there is none
        Fragment nextPage = mFragmentLinkedList.removeFirst();
        // null is the marker pushed by the first show(), so there is no earlier page and the
        // activity closes as cancelled.
        if (nextPage == null) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (current != null) {
                transaction.hide(current);
            }
            // The page came from show(), so its class key is normally already in mAll and the
            // stored instance is shown.
            String key = nextPage.getClass().toString();
            if (mAll.containsKey(key)) {
                transaction.show((Fragment) mAll.get(key));
            } else {
                mAll.put(key, nextPage);
                transaction.add(ResourceUtil.getId(this, "contentFrame"), nextPage);
            }
            transaction.commit();
        }
    }

    /**
     * Initialization parameter data
     */
    private void initData(LocalDataSource localDataSource) {
        //Get the last account information that you have logged in
        String userName = localDataSource.get("remember_name");
        mUserBean = localDataSource.getUser(userName);
        //Get the jump function code passed from the calling application(Default value：0)
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(FunctionConstant.UC_FUNCTION)) {
            mFunction = intent.getIntExtra(FunctionConstant.UC_FUNCTION, 0);
        }
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        int enter_id = 0;
        int exit_id = 0;
        // The anim ids passed in are ignored. Landscape slides from the left, any other
        // orientation slides from the bottom.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            enter_id = ResourceUtil.getAnimId(this, "dormefen_anim_in_from_left");
        } else {
            enter_id = ResourceUtil.getAnimId(this, "dormefen_anim_in_from_bottom");
        }
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            exit_id = ResourceUtil.getAnimId(this, "dormefen_anim_out_to_left");
        } else {
            exit_id = ResourceUtil.getAnimId(this, "dormefen_anim_out_to_bottom");
        }
        super.overridePendingTransition(enter_id, exit_id);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        int enter_id = 0;
        int exit_id = 0;
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            enter_id = ResourceUtil.getAnimId(this, "dormefen_anim_in_from_left");
        } else {
            enter_id = ResourceUtil.getAnimId(this, "dormefen_anim_in_from_bottom");
        }
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            exit_id = ResourceUtil.getAnimId(this, "dormefen_anim_out_to_left");
        } else {
            exit_id = ResourceUtil.getAnimId(this, "dormefen_anim_out_to_bottom");
        }
        setResult(RESULT_CANCELED);
        finish();
        // This goes through the override above, which picks the same pair of animations again from
        // orientation.
        overridePendingTransition(enter_id, exit_id);
    }

}
