/*
 * Shows the bind screen: a name field, a password field with a show or hide toggle, a bind button,
 * back and close icons and a progress bar. onViewCreated builds the presenter with the shared
 * remote source and a new local source, reads the user name from the arguments, then wires up the
 * widgets. Pressing bind disables the button and passes the argument name as the cpuid, together
 * with the typed name and password, to the presenter. Each error callback hides the progress bar
 * and makes the button clickable again. Success opens a dialog whose confirm action closes the
 * screen.
 */
package com.dormefen.sdk.lib.task.uc.upgrade.normal;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormefen.sdk.lib.repository.DataSource;
import com.dormefen.sdk.lib.repository.local.LocalDataSource;
import com.dormefen.sdk.lib.task.BaseFragment;
import com.dormefen.sdk.lib.task.uc.XianyuUserCenterActivity;
import com.dormefen.sdk.lib.utils.DeviceUtil;
import com.dormefen.sdk.lib.utils.ResourceUtil;
import com.dormefen.sdk.lib.widget.dialog.XianyuDialog;

public class XianyuUserCenterUpgradeNormalFragment extends BaseFragment implements UserCenterUpgradeNormalContract.View, View.OnClickListener {

    private UserCenterUpgradeNormalContract.Presenter mPresenter;
    private ImageView mIvBack;
    private ImageView mIvClose;
    private EditText mEditName;
    private EditText mEditPwd;
    private Button mBtnBind;
    private ProgressBar mProgressBar;
    private ImageView mIvSwitch;
    /**
     * Passed to hideOrVisiblePwd on each toggle click and flipped afterwards, so alternate clicks
     * pass true and false.
     */
    private boolean isOff = true;
    /**
     * Read from the fragment arguments and sent to the presenter as the cpuid, not as the typed
     * login name.
     */
    private String mUserName;

    /**
     * Stores the name under the name key, which initData reads back; fragment arguments are kept
     * when the system recreates the fragment.
     */
    public static XianyuUserCenterUpgradeNormalFragment newInstance(String userName) {

        XianyuUserCenterUpgradeNormalFragment fragment = new XianyuUserCenterUpgradeNormalFragment();

        Bundle bundle = new Bundle();
        bundle.putString("name", userName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        DataSource remoteSource = DataSource.getInstance();
        LocalDataSource localDataSource = new LocalDataSource(getActivity());
        // The presenter's constructor calls setPresenter on this fragment, so mPresenter is
        // assigned the same object twice.
        mPresenter = new UserCenterUpgradeNormalPresenter(remoteSource, localDataSource, this);

        // Runs before any click can happen, so the bind handler always sees mUserName as it was
        // read from the arguments, which may be null.
        initData();
        initView(view);

        mPresenter.start();
    }

    private void initData() {

        Bundle arguments = getArguments();
        if (arguments != null) {
            mUserName = arguments.getString("name");
        }
    }

    private void initView(View v) {

        mIvBack = v.findViewById(ResourceUtil.getId(getActivity(), "dormefen_id_back"));
        mIvClose = v.findViewById(ResourceUtil.getId(getActivity(), "dormefen_id_close"));
        mProgressBar = v.findViewById(ResourceUtil.getId(getActivity(), "dormefen_login_progress"));
        mEditName = v.findViewById(ResourceUtil.getId(getActivity(), "dormefen_login_urs"));
        mEditPwd = v.findViewById(ResourceUtil.getId(getActivity(), "dormefen_login_urs_pwd"));
        // On the next IME action from the password field the keyboard is hidden; returning false
        // leaves the default action handling in place.
        mEditPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    DeviceUtil.hideSoftInput(v.getContext(), v.getApplicationWindowToken());
                }
                return false;
            }
        });
        mBtnBind = v.findViewById(ResourceUtil.getId(getActivity(), "dormefen_id_button_login"));
        mIvSwitch = v.findViewById(ResourceUtil.getId(getActivity(), "dormefen_id_upgrade_switch"));
        mIvSwitch.setVisibility(View.VISIBLE);

        mIvBack.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
        mBtnBind.setOnClickListener(this);
        mIvSwitch.setOnClickListener(this);
    }

    @Override
    public String getText() {
        return null;
    }

    @Override
    protected int getViewID() {
        return ResourceUtil.getLayoutId(getActivity(), "dormefen_uc_bind_normal_fragment");
    }

    @Override
    public void setPresenter(UserCenterUpgradeNormalContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public Activity getViewContext() {
        return getActivity();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() ==
                ResourceUtil.getId(v.getContext(), "dormefen_id_close")) {
            finish();

        } else if (v.getId() ==
                ResourceUtil.getId(v.getContext(), "dormefen_id_back")) {

            // The host is cast to the user center activity, which handles going back from this
            // fragment; with no activity attached, nothing happens.
            XianyuUserCenterActivity activity = (XianyuUserCenterActivity) getActivity();
            if (activity != null) {
                DeviceUtil.hideSoftInput(v.getContext(), v.getApplicationWindowToken());
                activity.back(this);
            }

        } else if (v.getId() ==
                ResourceUtil.getId(v.getContext(), "dormefen_id_button_login")) {
            // Stays unclickable until an error callback restores it, so repeated taps cannot start
            // a second bind; succeed leaves it unclickable.
            v.setClickable(false);
            mPresenter.bind(mUserName, mEditName.getText().toString(), mEditPwd.getText().toString());

        } else if (v.getId() ==
                ResourceUtil.getId(getActivity(), "dormefen_id_upgrade_switch")) {
            hideOrVisiblePwd(isOff, mEditPwd, mIvSwitch);

            isOff = !isOff;
        }
    }

    /**
     * Resolves the string by resource name, then shows a success dialog whose confirm action
     * closes this screen, while cancel does nothing. It returns early when the fragment has no
     * activity.
     */
    private void showSuccessDialogWithRes(String resId) {

        Activity context = getActivity();
        if (context == null) {
            return;
        }

        String string = context.getString(ResourceUtil.getStringId(context, resId));

        XianyuDialog successDialog = new XianyuDialog.Builder()
                .state(XianyuDialog.STATE_SUCCESS)
                .context(getContext())
                .message(string)
                .callBack(new XianyuDialog.XianyuDialogCallback() {
                    @Override
                    public void onExecute() {
                        finish();
                    }

                    @Override
                    public void onCancel() {

                    }
                })
                .build();

        successDialog.show();

    }

    @Override
    public void succeed() {
        // The progress bar and button state are left unchanged, because confirming the dialog
        // closes the screen.
        showSuccessDialogWithRes("dormefen_login_title_upgrade_success");
    }

    @Override
    public void failed(String errMsg) {

        // The same restore steps appear in every error callback: hide the progress bar and make
        // bind clickable again, then show the message dialog.
        mProgressBar.setVisibility(View.GONE);
        mBtnBind.setClickable(true);
        showFailDialog(errMsg);
    }

    @Override
    public void onLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void nameError() {
        // Format errors arrive before onLoading, so the progress bar was never shown for this
        // attempt; the button, made unclickable by the click, is restored.
        showFailDialogWithID("dormefen_login_login_failed_urs_format_error");
        mProgressBar.setVisibility(View.GONE);
        mBtnBind.setClickable(true);
    }

    @Override
    public void pwdError() {
        showFailDialogWithID("dormefen_login_login_failed_password_error");
        mProgressBar.setVisibility(View.GONE);
        mBtnBind.setClickable(true);
    }

    @Override
    public void networkError() {
        mProgressBar.setVisibility(View.GONE);
        mBtnBind.setClickable(true);
        // Shows nothing once the screen has been left.
        showFailDialogWithID("dormefen_login_fetch_config_network_error");
    }

    /**
     * Both fields are cleared each time the fragment becomes visible again, so a previously typed
     * name and password are not shown.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!isHidden()) {
            mEditName.setText("");
            mEditPwd.setText("");
        }
    }
}
