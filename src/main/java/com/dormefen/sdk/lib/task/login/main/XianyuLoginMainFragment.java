/*
 * Shows the SDK's main login screen as one of two panels: a remembered-account panel with a
 * dropdown of past users, or a grid of login channels. Account history and channels come from a
 * presenter that setPresenter stores; it must be set before onViewCreated, which uses it
 * immediately. Pressing login passes the displayed user name to the presenter, which reports back
 * through onLoading, loginSucceed, loginFailed and networkError. A shared PopupWindowController
 * shows the dropdown, and its select and remove callbacks edit mHistoryUsers in place and keep the
 * "remember_name" preference in step.
 */
package com.dormefen.sdk.lib.task.login.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormefen.sdk.lib.common.XianyuCode;
import com.dormefen.sdk.lib.repository.local.UserDAO;
import com.dormefen.sdk.lib.repository.local.entity.UserBean;
import com.dormefen.sdk.lib.repository.response.GetSettingResponse;
import com.dormefen.sdk.lib.task.BaseFragment;
import com.dormefen.sdk.lib.task.login.main.adapter.LoginChannelAdapter;
import com.dormefen.sdk.lib.task.login.main.adapter.LoginListAdapter;
import com.dormefen.sdk.lib.task.login.main.entity.LoginChannelBean;
import com.dormefen.sdk.lib.task.login.mobile.XianyuLoginMobileActivity;
import com.dormefen.sdk.lib.task.login.normal.XianyuLoginUrsActivity;
import com.dormefen.sdk.lib.utils.InternalDataManager;
import com.dormefen.sdk.lib.utils.ResourceUtil;
import com.dormefen.sdk.lib.utils.SharePrefUtil;
import com.dormefen.sdk.lib.widget.dialog.XianyuDialog;

import java.util.List;

public class XianyuLoginMainFragment extends BaseFragment implements MainContract.View,
	View.OnClickListener,
	AdapterView.OnItemClickListener {

	/**
	 * Takes no arguments; the presenter is supplied afterwards through setPresenter.
	 */
	public static XianyuLoginMainFragment newInstance() {
		XianyuLoginMainFragment fragment = new XianyuLoginMainFragment();
		return fragment;
	}

	private MainContract.Presenter mPresenter;
	private TextView mTvUserName;
	private LinearLayout mUserNameLayout;
	private ImageView mIvDrop;
	private TextView mTvLoginOther;
	private Button mBtnLogin;
	private List<UserBean> mHistoryUsers;
	private LinearLayout mKeptLogins;
	private LinearLayout mOtherLogins;
	private GridView mLoginChannelView;
	private LoginChannelAdapter mLoginChannelAdapter;
	private TextView mTvVersion;
	private ImageView mIvBack;
	/**
	 * Last measured width of the user-name row, written by the pre-draw listener and passed to the
	 * dropdown as its width; it stays 0 until the first pre-draw.
	 */
	private int width;
	private ProgressBar mProgressBar;
	private ImageView mLoginIcon;
	private String accountName;


	/**
	 * The order matters: initView reads mHistoryUsers and accountName, so initData must run first,
	 * and both read mPresenter, so setPresenter must already have been called.
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		mPresenter.start();
		initData();
		initView(view);
	}

	private void initData() {
		mHistoryUsers = mPresenter.getHistoryUsers();
		// A missing or empty value makes initView fall back to the first history user's name.
		accountName = SharePrefUtil.getString(getActivity(), "remember_name");
	}

	private void initView(View view) {
		// 登录方式选择
		mLoginChannelAdapter = new LoginChannelAdapter();
		List<LoginChannelBean> loginChannelBeans = mPresenter.getChannels();
		mLoginChannelAdapter.setChannels(loginChannelBeans);
		mLoginChannelView = view.findViewById(ResourceUtil.getId(getActivity(),"dormefen_login_channels"));
		mLoginChannelView.setAdapter(mLoginChannelAdapter);
		mLoginChannelView.setOnItemClickListener(this);

		initKeptLoginViews(view);

		mOtherLogins = view.findViewById(ResourceUtil.getId(getActivity(),"dormefen_login_channel"));
		mIvBack = view.findViewById(ResourceUtil.getId(getActivity(),"dormefen_id_back"));
		mIvBack.setVisibility(View.GONE);
		mIvBack.setOnClickListener(this);
		mTvVersion = view.findViewById(ResourceUtil.getId(getActivity(),"dormefen_id_tv_version"));
		mTvVersion.setText(XianyuCode.VERSION);
		mProgressBar = view.findViewById(ResourceUtil.getId(getContext(), "dormefen_login_progress"));
		mProgressBar.setVisibility(View.GONE);
		initPopupWindow();
		// A null or empty history goes straight to the channel grid; otherwise the kept-account
		// panel shows. For example, with history [a, b] and no remembered name the row reads "a".
		if (mHistoryUsers == null || mHistoryUsers.size() == 0) {
			mKeptLogins.setVisibility(View.GONE);
			mOtherLogins.setVisibility(View.VISIBLE);
		} else {
			if (TextUtils.isEmpty(accountName)) {
				// 没有记住登录名
				mTvUserName.setText(mHistoryUsers.get(0).uname);
			} else {
				mTvUserName.setText(accountName);
			}
			mKeptLogins.setVisibility(View.VISIBLE);
			mOtherLogins.setVisibility(View.GONE);
		}
		showLogo(view);
	}

	/**
	 * is_need_logo 为 0 或 2 时隐藏 logo，其它值显示
	 */
	private void showLogo(View view) {
		mLoginIcon = view.findViewById(ResourceUtil.getId(getActivity(),"xianyu_iv_logo"));
		Bundle dataSetting = InternalDataManager.getInstance().getDataSetting();
		// Without a setting bundle or entity the logo keeps the visibility set by the layout.
		if (dataSetting != null) {
			GetSettingResponse.SettingEntity settingEntity = (GetSettingResponse.SettingEntity) dataSetting.getSerializable("setting_bean");
			if (settingEntity != null && mLoginIcon != null) {
				if (settingEntity.getIs_need_logo() == 0||settingEntity.getIs_need_logo() == 2) {
					mLoginIcon.setVisibility(View.GONE);
				} else {
					mLoginIcon.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void initKeptLoginViews(View view) {
		mKeptLogins = view.findViewById(ResourceUtil.getId(getActivity(),"dormefen_login_kept_logins"));
		mUserNameLayout = view.findViewById(ResourceUtil.getId(getActivity(),"dormefen_login_popup_list"));
		// The listener is never removed, so width is refreshed before every draw; returning true
		// lets each draw go ahead.
		mUserNameLayout.getViewTreeObserver()
			.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					width = mUserNameLayout.getMeasuredWidth();
					return true;
				}
			});
		mTvUserName = view.findViewById(ResourceUtil.getId(getActivity(),"dormefen_login_chosen_username"));

		mIvDrop = view.findViewById(ResourceUtil.getId(getActivity(),"dormefen_login_user_list"));
		mTvLoginOther = view.findViewById(ResourceUtil.getId(getActivity(),"dormefen_login_with_other"));
		mBtnLogin = view.findViewById(ResourceUtil.getId(getActivity(),"dormefen_login_login"));
		mIvDrop.setOnClickListener(this);
		mTvLoginOther.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
	}

	private void initPopupWindow() {
		PopupWindowController.getInstance()
				.initView(getActivity(), mHistoryUsers, new LoginListAdapter.OnItemEditListener() {
					@Override
					public void onSelected(int position) {
						// The chosen name becomes the text that the login button later sends to
						// the presenter.
						UserBean userBean = mHistoryUsers.get(position);
						if (userBean != null) {
							mTvUserName.setText(userBean.uname);
							PopupWindowController.getInstance().show(width, mTvUserName);
						}
					}

					@Override
					public void onRemoved(int position) {
						// The account is deleted from local storage by cpuid and then from the
						// in-memory list, so both stay the same length.
						UserBean userBean = mHistoryUsers.get(position);
						if (userBean != null) {
							UserDAO.getInstance().delete(userBean.cpuid);
							UserBean delBean = mHistoryUsers.get(position);
							mHistoryUsers.remove(position);
							// The dropdown's height follows the list it shows, so it is set after
							// the removal.
							PopupWindowController.getInstance().update(mTvUserName);
							// 删除的是当前显示的账号时，切换到第一个剩余账号
							if (delBean != null &&
									delBean.uname.equals(mTvUserName.getText().toString())) {
								if (mHistoryUsers.size() > 0) {
									mTvUserName.setText(mHistoryUsers.get(0).uname);
									SharePrefUtil.saveString(getActivity(), "remember_name", mHistoryUsers.get(0).uname);
								}
							}
							// With one account or fewer there is nothing to choose between, so the
							// drop arrow is hidden.
							mIvDrop.setVisibility((mHistoryUsers.size() <= 1) ? View.GONE : View.VISIBLE);
							// 没有历史记录了
							if (mHistoryUsers.size() == 0) {
								PopupWindowController.getInstance().show(width, mTvUserName);
								mKeptLogins.setVisibility(View.GONE);
								mOtherLogins.setVisibility(View.VISIBLE);
								mIvBack.setVisibility(View.GONE);
								SharePrefUtil.saveString(getActivity(), "remember_name", "");
							}
						}
					}
				});
	}

	@Override
	public String getText() {
		return null;
	}

	@Override
	protected int getViewID() {
		return ResourceUtil.getLayoutId(getActivity(), "dormefen_login_main_fragment");
	}

	@Override
	public void setPresenter(MainContract.Presenter presenter) {
		mPresenter = presenter;
	}

	@Override
	public Activity getViewContext() {
		return getActivity();
	}

	@Override
	public void onClick(View v) {
		// Ids are looked up by resource name through ResourceUtil on every click and compared with
		// the clicked view's id.
		if (v.getId() == ResourceUtil.getId(getActivity(), "dormefen_login_with_other")) {
			// The back arrow is shown only here, so it can return from the channel grid to the
			// kept-account panel.
			mIvBack.setVisibility(View.VISIBLE);
			mKeptLogins.setVisibility(View.GONE);
			mOtherLogins.setVisibility(View.VISIBLE);
		} else if (v.getId() == ResourceUtil.getId(getActivity(), "dormefen_id_back")) {
			mIvBack.setVisibility(View.GONE);
			mKeptLogins.setVisibility(View.VISIBLE);
			mOtherLogins.setVisibility(View.GONE);
		} else if (v.getId() == ResourceUtil.getId(getActivity(), "dormefen_login_user_list")) {
			if (mHistoryUsers != null && mHistoryUsers.size() > 0) {
				PopupWindowController.getInstance().show(width, mTvUserName);
			}
		} else if (v.getId() == ResourceUtil.getId(getActivity(), "dormefen_login_login")) {
			// Blocks repeated login requests while one is running; loginFailed and networkError
			// make the button clickable again, and loginSucceed closes the activity instead.
			v.setClickable(false);
			String userName = mTvUserName.getText().toString();
			mPresenter.login(userName);
		}
	}

	private void showWarnDialog() {
		XianyuDialog dialog = new XianyuDialog.Builder()
			.state(XianyuDialog.STATE_WARN)
			.context(getContext())
			.message(getString(ResourceUtil.getStringId(getContext(), "dormefen_login_guest_tip")))
			.callBack(new XianyuDialog.XianyuDialogCallback() {
				@Override
				public void onExecute() {
					// Guest login starts only after the user confirms the warning; cancelling does
					// nothing.
					mPresenter.guestLogin();
				}

				@Override
				public void onCancel() {

				}
			})
			.build();
		dialog.show();
	}


	@Override
	public void loginSucceed() {
		// getActivity is null once the fragment is detached, hence the check before finishing.
		mProgressBar.setVisibility(View.GONE);
		Activity activity = getActivity();
		if (activity != null) {
			activity.finish();
		}
	}

	@Override
	public void loginFailed(String message) {
		mProgressBar.setVisibility(View.GONE);
		mBtnLogin.setClickable(true);
		// The dialog always shows the expired-login string; confirming it opens the channel grid
		// with the back arrow, as "login with other" does.
		String msg = getString(ResourceUtil.getStringId(getActivity(), "dormefen_login_expired"));
		showFailWithCallBack(msg,new XianyuDialog.XianyuDialogCallback() {
			@Override
			public void onExecute() {
				mIvBack.setVisibility(View.VISIBLE);
				mKeptLogins.setVisibility(View.GONE);
				mOtherLogins.setVisibility(View.VISIBLE);
			}

			@Override
			public void onCancel() {

			}
		});
	}

	@Override
	public void networkError() {
		// The login button is re-enabled here, the same as in loginFailed, so the user can retry.
		mBtnLogin.setClickable(true);
		mProgressBar.setVisibility(View.GONE);
		showFailDialogWithID("dormefen_login_fetch_config_network_error");
	}

	@Override
	public void onLoading() {
		mProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Activity activity = getActivity();
		// Choices rely on grid position alone, so the order of the list from
		// mPresenter.getChannels must match: 0 guest, 1 mobile, 2 account; any other position does
		// nothing.
		switch (position) {
			case 0:
				// 游客登录
				showWarnDialog();

				break;
			case 1:
				//手机登录
				if (activity != null) {
					Intent intent = new Intent(activity, XianyuLoginMobileActivity.class);
					activity.startActivity(intent);
					// Finishing the host activity removes this screen from the back stack once the
					// mobile login screen opens.
					activity.finish();
				}
				break;
			case 2:
				// 账号登录
				if (activity != null) {
					Intent intent = new Intent(activity, XianyuLoginUrsActivity.class);
					activity.startActivity(intent);
					activity.finish();
				}
				break;
			default:

				break;
		}
	}
}
