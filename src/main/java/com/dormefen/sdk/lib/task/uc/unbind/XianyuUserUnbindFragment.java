/*
 * Shows the screen for removing a bound phone number or email, asks the presenter for a
 * verification code and submits the entered code. Type and bound name come from the fragment
 * arguments at creation and from shared preferences each time the fragment is shown again; type 1
 * shows a masked phone number, any other value the email. The get-code and unbind controls disable
 * themselves on tap, and the presenter's view callbacks re-enable them, toggle the progress bar
 * and show result dialogs.
 */
package com.dormefen.sdk.lib.task.uc.unbind;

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
import com.dormefen.sdk.lib.utils.CountDownTimerUtils;
import com.dormefen.sdk.lib.utils.DeviceUtil;
import com.dormefen.sdk.lib.utils.ResourceUtil;
import com.dormefen.sdk.lib.utils.SharePrefUtil;
import com.dormefen.sdk.lib.widget.dialog.XianyuDialog;

public class XianyuUserUnbindFragment extends BaseFragment implements UserCenterUnbindContract.View, View.OnClickListener {

    private ImageView mIvBack;
    private ImageView mIvClose;
    private TextView mTvTitle;
    private TextView mTvAccount;
    private TextView mTvGetCode;
    private EditText mEditCode;
    private Button mBtnUnbind;
    private ProgressBar mProgressBar;
    private UserCenterUnbindContract.Presenter mPresenter;

    private int mType;
    private String mBindName;
    private String mUserName;

    /**
     * Packs the account name, bound phone or email and unbind type into the arguments under the
     * keys initData reads.
     */
    public static XianyuUserUnbindFragment newInstance(String uname, String bindName, int type) {
        XianyuUserUnbindFragment userUnbindFragment = new XianyuUserUnbindFragment();

        Bundle args = new Bundle();

        args.putInt("unbind_type", type);
        args.putString("bind_name", bindName);
        args.putString("name", uname);
        userUnbindFragment.setArguments(args);
        return userUnbindFragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The presenter constructor already calls setPresenter, so mPresenter is assigned there
        // and again here with the same object. initData must run before initView, which reads
        // mType and mBindName to pick the title and account text.
        DataSource remote = DataSource.getInstance();
        LocalDataSource localDataSource = new LocalDataSource(getActivity());
        mPresenter = new UserCenterUnbindPresenter(remote, localDataSource, this);
        initData();
        initView(view);
        mPresenter.start();
    }

    private void initData() {
        Bundle bundle = getArguments();
        // Without arguments the fields keep their defaults: type 0, which takes the email branch,
        // and null names.
        if (bundle != null) {
            mType = bundle.getInt("unbind_type");
            mBindName = bundle.getString("bind_name");
            mUserName = bundle.getString("name");
        }
    }

    private void initView(View view) {
        mIvBack = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_id_back"));
        mIvClose = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_id_close"));
        mTvTitle = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_id_title"));
        mTvAccount = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_uc_bind_info"));
        if (mType == 1) {
            mTvTitle.setText(ResourceUtil.getStringId(getActivity(), "dormefen_login_title_remove_mobile"));
            // Masks the phone number by keeping the first three characters and everything from
            // index 9 on: for example 12345678901 becomes 123******01.
            String str = mBindName.substring(0, 3) + "******" + mBindName.substring(9, mBindName.length());
            mTvAccount.setText(String.format(getString(ResourceUtil.getStringId(getContext(), "dormefen_login_mobile_verified_number")), str));
        } else {
            mTvTitle.setText(ResourceUtil.getStringId(getActivity(), "dormefen_login_title_remove_email"));
            mTvAccount.setText(String.format(getString(ResourceUtil.getStringId(getContext(), "dormefen_login_mobile_verified_email")), mBindName));
        }
        mTvGetCode = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_login_get_captcha"));
        mTvGetCode.setClickable(true);
        mEditCode = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_login_captcha"));
        mEditCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Hides the keyboard when the next action is pressed; returning false leaves the
                // action to the default handling as well.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    DeviceUtil.hideSoftInput(v.getContext(), v.getApplicationWindowToken());
                }
                return false;
            }
        });
        mBtnUnbind = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_id_button_unbind"));
        mProgressBar = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_login_progress"));

        mTvGetCode.setOnClickListener(this);
        mBtnUnbind.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
    }

    @Override
    public String getText() {
        return null;
    }

    @Override
    protected int getViewID() {
        // The layout, like every view id in this class, is resolved by name through ResourceUtil
        // at runtime.
        return ResourceUtil.getLayoutId(getActivity(), "dormefen_uc_unbind_fragment");
    }

    @Override
    public void setPresenter(UserCenterUnbindContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public Activity getViewContext() {
        return getActivity();
    }

    @Override
    public void onClick(View v) {
        // Ids are matched by resolving each name again at click time; close finishes the screen,
        // while back hides the keyboard and hands this fragment to the hosting user center
        // activity.
        if (v.getId() == ResourceUtil.getId(v.getContext(), "dormefen_id_close")) {
            finish();
        } else if (v.getId() == ResourceUtil.getId(v.getContext(), "dormefen_id_back")) {
            // The host activity is cast to XianyuUserCenterActivity; the null check covers a
            // fragment no longer attached.
            XianyuUserCenterActivity uc = (XianyuUserCenterActivity) getActivity();
            if (uc != null) {
                DeviceUtil.hideSoftInput(v.getContext(), v.getApplicationWindowToken());
                uc.back(this);
            }
        } else if (v.getId() == ResourceUtil.getId(v.getContext(), "dormefen_login_get_captcha")) {
            // The get-code view stays unclickable until codeFailed re-enables it; on success the
            // countdown from codeSucceed runs on it instead.
            v.setClickable(false);
            mPresenter.getCode(mUserName, mBindName, mType);
        } else if (v.getId() == ResourceUtil.getId(v.getContext(), "dormefen_id_button_unbind")) {
            // The unbind button is re-enabled by failed, codeFormatError or networkError; succeed
            // leaves it disabled while the success dialog is shown.
            v.setClickable(false);
            mPresenter.unbind(mUserName, mBindName, mEditCode.getText().toString(), mType);
        }
    }

    private void showSuccessDialogWithRes(String id) {
        Activity activity = getActivity();
        if (activity != null) {
            String msg = activity.getString(ResourceUtil.getStringId(activity, id));
            // Confirming the success dialog finishes the screen; cancelling it does nothing.
            XianyuDialog dialog = new XianyuDialog.Builder().state(XianyuDialog.STATE_SUCCESS).context(getContext()).message(msg).callBack(new XianyuDialog.XianyuDialogCallback() {
                @Override
                public void onExecute() {
                    finish();
                }

                @Override
                public void onCancel() {
                }
            }).build();
            dialog.show();
        }
    }

    @Override
    public void succeed() {
        showSuccessDialogWithRes("dormefen_login_title_remove_security_success");
    }

    @Override
    public void failed(String msg) {
        // Undoes onLoading and re-enables the unbind button before showing the server message.
        mProgressBar.setVisibility(View.GONE);
        mBtnUnbind.setClickable(true);
        showFailDialog(msg);
    }

    @Override
    public void onLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void codeSucceed(long time) {
        // time arrives in seconds and is converted to milliseconds with one-second ticks: a value
        // of 60 gives a 60000 ms countdown on the get-code view.
        CountDownTimerUtils timerUtils = new CountDownTimerUtils(mTvGetCode, time * 1000, 1000);
        timerUtils.start();
    }

    @Override
    public void codeFailed(String msg) {
        mTvGetCode.setClickable(true);
        // Resets the label to the get-code string along with re-enabling it, then shows the
        // message.
        mTvGetCode.setText(getString(ResourceUtil.getStringId(getActivity(), "dormefen_login_get_captcha")));
        showFailDialog(msg);
    }

    @Override
    public void codeFormatError() {
        // The progress bar is left alone here because unbind returns before onLoading when the
        // code format is wrong.
        mBtnUnbind.setClickable(true);
        showFailDialogWithID("dormefen_login_login_failed_sms_format_error");
    }

    @Override
    public void networkError() {
        // Serves both code and unbind requests; it re-enables the unbind button and hides the
        // progress bar before showing the network error dialog.
        mBtnUnbind.setClickable(true);
        mProgressBar.setVisibility(View.GONE);
        showFailDialogWithID("dormefen_login_fetch_config_network_error");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible again the entered code is cleared and the screen is rebuilt from
        // shared preferences under the keys type and name rather than from the arguments;
        // mUserName keeps its argument value, and the phone number is masked the same way as in
        // initView.
        if (!hidden) {
            mEditCode.setText("");
            mType = SharePrefUtil.getInt(getActivity(), "type");
            mBindName = SharePrefUtil.getString(getActivity(), "name");
            if (mType == 1) {
                mTvTitle.setText(ResourceUtil.getStringId(getActivity(), "dormefen_login_title_remove_mobile"));
                String str = mBindName.substring(0, 3) + "******" + mBindName.substring(9, mBindName.length());
                mTvAccount.setText(String.format(getString(ResourceUtil.getStringId(getContext(), "dormefen_login_mobile_verified_number")), str));
            } else {
                mTvTitle.setText(ResourceUtil.getStringId(getActivity(), "dormefen_login_title_remove_email"));
                mTvAccount.setText(String.format(getString(ResourceUtil.getStringId(getContext(), "dormefen_login_mobile_verified_email")), mBindName));
            }
        }
    }

}
