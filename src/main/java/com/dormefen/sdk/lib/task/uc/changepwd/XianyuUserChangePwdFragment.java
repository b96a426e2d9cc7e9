/*
 * Screen for changing the password. The username arrives in the fragment arguments, and each of
 * the three password fields has a show/hide toggle with its own flag. Confirm passes the username
 * and all three texts to the presenter. The confirm button is disabled on tap and each failure
 * callback re-enables it; success shows a dialog whose confirm calls finish. Back goes to the
 * hosting user-center activity, and close calls finish.
 */
package com.dormefen.sdk.lib.task.uc.changepwd;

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
 * 用户中心-修改密码
 * */
public class XianyuUserChangePwdFragment extends BaseFragment implements UserCenterChangePwdContract.View,View.OnClickListener {


    /**dormefen_id_back, dormefen_id_close*/
    private ImageView mIvBack, mIvClose;
    /**dormefen_id_old_switch，dormefen_id_switch,dormefen_id_repeat_switch*/
    private ImageView mIvOldSwitch,mIvNewSwitch,mIvRepeatSwitch;
    /**dormefen_edit_find_pwd_old_pwd,dormefen_edit_find_pwd_new_pwd,dormefen_edit_find_pwd_repeat*/
    private EditText mEditOldPwd,mEditNewPwd,mEditRepeatPwd;




    /**
     * Toggle flags for the old, new and repeat fields. Each starts true, is passed to
     * hideOrVisiblePwd on a tap and is then flipped.
     */
    private boolean isOff = true;
    private boolean isNewOff = true;
    private boolean isRepeatOff = true;

    /**
     * Username read from the "name" argument; it stays null when the fragment was created without
     * arguments.
     */
    private String mUserName;
    /**dormefen_find_pwd_change_confirm*/
    private Button mBtnChange;

    private UserCenterChangePwdContract.Presenter mPresenter;
    private ProgressBar mProgressBar;

    public XianyuUserChangePwdFragment() {
    }

    public static XianyuUserChangePwdFragment newInstance(String userName) {

        XianyuUserChangePwdFragment fragment = new XianyuUserChangePwdFragment();
        Bundle bundle = new Bundle();
        // Stored under the "name" key, which initData reads back.
        bundle.putString("name",userName);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        DataSource remote=DataSource.getInstance(); ;
        LocalDataSource local= new LocalDataSource(getActivity());;
        mPresenter =  new UserCenterChangePwdPresenter(remote,local, this);
        // Arguments are read before initView sets the click listeners, so a confirm tap always
        // sees the username already loaded.
        initData();
        initView(view);
        mPresenter.start();
    }

    private void initData(){
        Bundle  bundle = getArguments();
        if (bundle!=null){
            mUserName = bundle.getString("name");
        }
    }

    private void initView(View view){
        mIvBack = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_id_back"));
        mIvClose = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_id_close"));
        mIvOldSwitch = view.findViewById(ResourceUtil.getId(getActivity(),"dormefen_id_old_switch"));
        mIvNewSwitch  = view.findViewById(ResourceUtil.getId(getActivity(),"dormefen_id_switch"));
        mIvRepeatSwitch  = view.findViewById(ResourceUtil.getId(getActivity(),"dormefen_id_repeat_switch"));
        mEditOldPwd = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_edit_find_pwd_old_pwd"));
        mEditNewPwd = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_edit_find_pwd_new_pwd"));
        mEditRepeatPwd = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_edit_find_pwd_repeat"));
        // Next on the repeat field only hides the keyboard; returning false keeps the default
        // editor handling.
        mEditRepeatPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId== EditorInfo.IME_ACTION_NEXT){
                    DeviceUtil.hideSoftInput(v.getContext(), v.getApplicationWindowToken());
                }
                return false;
            }
        });


        mBtnChange  = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_find_pwd_change_confirm"));

        mProgressBar = view.findViewById(ResourceUtil.getId(getActivity(), "dormefen_login_progress"));



        mIvOldSwitch.setOnClickListener(this);
        mIvNewSwitch.setOnClickListener(this);
        mIvRepeatSwitch.setOnClickListener(this);
        mBtnChange.setOnClickListener(this);

        mIvBack.setOnClickListener(this);
        mIvClose.setOnClickListener(this);


    }

    @Override
    public String getText() {
        return null;
    }

    @Override
    protected int getViewID() {

        return ResourceUtil.getLayoutId(getActivity(),"dormefen_uc_changepwd_fragment");
    }

    @Override
    public void setPresenter(UserCenterChangePwdContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public Activity getViewContext() {
        return getActivity();
    }

    @Override
    public void onClick(View view) {
        // Clicks are matched against ids resolved by resource name, and only the first matching
        // branch runs.
        if (view.getId() == ResourceUtil.getId(view.getContext(), "dormefen_id_close")) {
            finish();

        }else  if(view.getId() == ResourceUtil.getId(view.getContext(), "dormefen_id_back")) {
            XianyuUserCenterActivity activity = (XianyuUserCenterActivity)getActivity();
            if (activity!=null){
                DeviceUtil.hideSoftInput(view.getContext(), view.getApplicationWindowToken());
                activity.back(this);
            }
        }else  if(view.getId() == ResourceUtil.getId(view.getContext(), "dormefen_id_old_switch")) {
            // The flag is read before it is flipped. The first tap passes true and leaves isOff
            // false; the second passes false and restores true.
            hideOrVisiblePwd(isOff,mEditOldPwd,mIvOldSwitch);
            isOff= !isOff;
        }else  if(view.getId() == ResourceUtil.getId(view.getContext(), "dormefen_id_switch")) {
            hideOrVisiblePwd(isNewOff,mEditNewPwd,mIvNewSwitch);
            isNewOff= !isNewOff;
        }else  if(view.getId() == ResourceUtil.getId(view.getContext(), "dormefen_id_repeat_switch")) {
            hideOrVisiblePwd(isRepeatOff,mEditRepeatPwd,mIvRepeatSwitch);
            isRepeatOff= !isRepeatOff;
        }else  if(view.getId() == ResourceUtil.getId(view.getContext(), "dormefen_find_pwd_change_confirm")) {
            // Disabled so a second request cannot start; pwdError, failed and networkError enable
            // it again.
            view.setClickable(false);
            mPresenter.changePwd(mUserName,mEditOldPwd.getText().toString(), mEditNewPwd.getText().toString(), mEditRepeatPwd.getText().toString());
        }
    }



    /**
     *
     * @param idName  需要显示的字符串的id
     */
    private void showSuccessDialogWithRes(String idName){
        Activity activity = getActivity();
        if (activity !=null) {
            // The message text is resolved from its resource name only while the fragment is
            // attached; when it is detached, no dialog is shown.
            String messageStr = activity.getString(ResourceUtil.getStringId(activity, idName));
            XianyuDialog dialog = new XianyuDialog.Builder()
                    .state(XianyuDialog.STATE_SUCCESS)
                    .context(getContext())
                    .message(messageStr)
                    .callBack(new XianyuDialog.XianyuDialogCallback() {
                        @Override
                        public void onExecute() {
                            // Confirming closes the screen with finish; cancelling leaves it open.
                            finish();
                        }

                        @Override
                        public void onCancel() {

                        }
                    })
                    .build();
            dialog.show();
        }
    }


    @Override
    public void succeed() {
        // Success only shows the dialog; the progress bar and the button's clickable state are
        // left unchanged.
        showSuccessDialogWithRes( "dormefen_login_set_password_ok");


    }

    @Override
    public void failed(String m) {
        mProgressBar.setVisibility(View.GONE);
        mBtnChange.setClickable(true);
        //弹窗 显示失败消息
        showFailDialog(m);
    }

    @Override
    public void onLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void networkError() {
        mBtnChange.setClickable(true);
        mProgressBar.setVisibility(View.GONE);
        // Unlike pwdError, the message is resolved to text here and passed to showFailDialog.
        showFailDialog(getActivity().getString(ResourceUtil.getStringId(getActivity(), "dormefen_login_fetch_config_network_error")));
    }

    @Override
    public void pwdError(String resName) {
        // Input errors are reported before any request is sent, so only the button is restored;
        // the progress bar is not touched.
        mBtnChange.setClickable(true);
        showFailDialogWithID(resName);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, all three fields are cleared; the show/hide flags keep
        // their last values.
        if(!isHidden()){
            mEditNewPwd.setText("");
            mEditOldPwd.setText("");
            mEditRepeatPwd.setText("");
        }
    }
}
