/*
 * Screen for real-name verification. It builds its presenter when the view is created and forwards
 * the typed name and ID number on confirm. Each presenter callback becomes a change to the
 * progress bar, the button or a dialog. The confirm button is made unclickable on tap and every
 * failure callback re-enables it; the success path leaves it disabled and ends the screen through
 * the success dialog. Back hands the fragment to the hosting user-center activity, and close calls
 * finish.
 */
package com.dormefen.sdk.lib.task.uc.bind.verify;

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

/**
 * 用户中心-实名认证
 * */
public class XianyuUserCenterVerifyFragment extends BaseFragment implements UserCenterVerifyContract.View,View.OnClickListener {


    /**dormefen_id_back, dormefen_id_close*/
    private ImageView mIvBack, mIvClose;
    /**dormefen_verify_name,dormefen_verify_id_number*/
    private EditText mEditName, mEditNumber;
    /**dormefen_verify_confirm*/
    private Button mBtnVerify;

    private UserCenterVerifyContract.Presenter mPresenter;
    private ProgressBar mProgressBar;

    public XianyuUserCenterVerifyFragment() {
    }

    public static XianyuUserCenterVerifyFragment newInstance() {

        XianyuUserCenterVerifyFragment fragment = new XianyuUserCenterVerifyFragment();
        return fragment;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The presenter's constructor calls setPresenter, so mPresenter already holds this same
        // object before the assignment below.
        DataSource remote=DataSource.getInstance(); ;
        LocalDataSource local= new LocalDataSource(getActivity());;
        mPresenter =  new UserCenterVerifyPresenter(remote,local, this);
        initView(view);
        // start() loads the login token that bindIDCard reads; without a stored user, every
        // confirm ends in the login-expired message.
        mPresenter.start();
    }


    private void initView(View view){
        mIvBack = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_id_back"));
        mIvClose = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_id_close"));

        mEditName  = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_verify_name"));
        mEditNumber  = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_verify_id_number"));
        // Pressing the keyboard's Next action on the ID field only hides the keyboard; returning
        // false leaves the event to the default editor handling.
        mEditNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId== EditorInfo.IME_ACTION_NEXT){
                    DeviceUtil.hideSoftInput(v.getContext(), v.getApplicationWindowToken());
                }
                return false;
            }
        });
        mBtnVerify  = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_verify_confirm"));
        mProgressBar = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_login_progress"));

        mBtnVerify.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mIvClose.setOnClickListener(this);

    }

    @Override
    public String getText() {
        return null;
    }

    @Override
    protected int getViewID() {
        // The layout is looked up by resource name at runtime rather than through a generated
        // constant.
        return ResourceUtil.getLayoutId(getActivity(),"dormefen_uc_verify");
    }

    @Override
    public void setPresenter(UserCenterVerifyContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public Activity getViewContext() {
        return getActivity();
    }

    @Override
    public void onClick(View view) {
        // Clicked ids are compared with ids resolved by name, so these resource names must exist
        // in the layout.
        if (view.getId() == ResourceUtil.getId(view.getContext(), "dormefen_id_close")) {
            finish();
        }else  if(view.getId() == ResourceUtil.getId(view.getContext(), "dormefen_id_back")) {

            // Back goes through the hosting activity, which receives this fragment; the null check
            // skips the step when the fragment is already detached.
            XianyuUserCenterActivity  activity = (XianyuUserCenterActivity)getActivity();
            if (activity!=null){
                DeviceUtil.hideSoftInput(view.getContext(), view.getApplicationWindowToken());
                activity.back(this);
            }

        }else if(view.getId() == ResourceUtil.getId(view.getContext(), "dormefen_verify_confirm")){
            // Disabled before the request so repeated taps cannot send a second bind; the failure
            // callbacks turn it back on.
            view.setClickable(false);
            mPresenter.bindIDCard(mEditName.getText().toString(),mEditNumber.getText().toString());
        }
    }



    /**
     * @param messageStr  需要显示的具体消息
     */

    private void showSuccessDialog(String messageStr) {
        XianyuDialog dialog = new XianyuDialog.Builder()
                .state(XianyuDialog.STATE_SUCCESS)
                .context(getContext())
                .message(messageStr)
                .callBack(new XianyuDialog.XianyuDialogCallback() {
                    @Override
                    public void onExecute() {
                        // Confirming the success dialog ends the screen with finishWithResult
                        // rather than plain finish; cancelling does nothing.
                        finishWithResult();
                    }

                    @Override
                    public void onCancel() {

                    }
                })
                .build();
        dialog.show();
    }

    @Override
    public void succeed() {
        mProgressBar.setVisibility(View.GONE);
        Activity context = getActivity();
        // getActivity() is null once the fragment is detached; in that case no dialog is shown and
        // the button stays disabled.
        if (context != null) {
            showSuccessDialog( getString(ResourceUtil.getStringId(context, "dormefen_login_title_set_security_success")));


        }
    }

    @Override
    public void failed(String m) {
        mProgressBar.setVisibility(View.GONE);
        mBtnVerify.setClickable(true);
        //弹窗 显示失败消息
        showFailDialog(m);
    }

    @Override
    public void onLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
    }


    @Override
    public void nameError() {

        // Name failures show a message looked up by resource name, then restore the button and
        // hide the progress shown by onLoading.
        showFailDialogWithID("dormefen_login_realname_authenticate_name_error");
        mBtnVerify.setClickable(true);
        mProgressBar.setVisibility(View.GONE);

    }

    @Override
    public void idEmpty() {
        mBtnVerify.setClickable(true);
        mProgressBar.setVisibility(View.GONE);
        showFailDialogWithID("dormefen_login_realname_authenticate_id_empty");
    }

    @Override
    public void networkError() {
        mProgressBar.setVisibility(View.GONE);
        mBtnVerify.setClickable(true);
        showFailDialogWithID("dormefen_login_fetch_config_network_error");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, both fields are cleared, so earlier entries are
        // not sent again.
        if(!isHidden()){
            mEditName.setText("");
            mEditNumber.setText("");
        }
    }
}
