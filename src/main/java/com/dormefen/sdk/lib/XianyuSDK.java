/*
 * A single shared object that a game calls for setup, login, payment, the user center, a floating
 * menu and activity lifecycle hooks. init builds an XianyuSDKInitializer from the remote and local
 * data sources and the caller's callback. login, the getters and the permission and activity
 * results all go through that initializer afterwards, so init has to run first. Login, pay and the
 * user center register a callback with CallBackManager before they start their screen, so that
 * screen can report its result back. The UserInfo singleton holds the session uid, which the pay,
 * user center and menu checks read and which logout, exit and onDestroy empty.
 */
package com.dormefen.sdk.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ss.android.common.applog.TeaAgent;
import com.dormefen.sdk.lib.net.IResponseListener;
import com.dormefen.sdk.lib.repository.CallBackManager;
import com.dormefen.sdk.lib.repository.DataSource;
import com.dormefen.sdk.lib.repository.local.LocalDataSource;
import com.dormefen.sdk.lib.repository.local.UserDAO;
import com.dormefen.sdk.lib.repository.local.entity.UserBean;
import com.dormefen.sdk.lib.repository.response.BbsResponse;
import com.dormefen.sdk.lib.repository.response.PostLogResponse;
import com.dormefen.sdk.lib.task.XianyuCallback;
import com.dormefen.sdk.lib.task.XianyuWebPageActivity;
import com.dormefen.sdk.lib.task.login.main.XianyuLoginMainActivity;
import com.dormefen.sdk.lib.task.login.main.entity.UserInfo;
import com.dormefen.sdk.lib.task.pay.XianyuPayCenterActivity;
import com.dormefen.sdk.lib.task.pay.XianyuPayInfo;
import com.dormefen.sdk.lib.task.uc.XianyuUserCenterActivity;
import com.dormefen.sdk.lib.utils.DeviceUtil;
import com.dormefen.sdk.lib.utils.FileUtil;
import com.dormefen.sdk.lib.utils.LogUtils;
import com.dormefen.sdk.lib.utils.ResourceUtil;
import com.dormefen.sdk.lib.utils.SharePrefUtil;
import com.dormefen.sdk.lib.widget.dialog.XianyuDialog;
import com.dormefen.sdk.lib.widget.floatview.view.FloatWindowApi;

public class XianyuSDK {

    /**
     * 请求权限码
     * */
    public static final int REQUEST_PERMISSION_CODE = 20;

    /**
     * These values go into the "orientation" preference. openUsercenter compares only against
     * LAND, so any other value, PORT included, gets the bottom animations.
     */
    public static final int PORT = 1;  //竖屏
    public static final int LAND = 6; //横屏

    /**
     * Created lazily on the first getInstance call. Every later call returns the same object, so
     * the fields below are shared by all callers.
     */
    private static XianyuSDK sInstance = null;

    private XianyuSDK(){}


    public static XianyuSDK getInstance() {
        if (sInstance == null) {
            sInstance = new XianyuSDK();
        }
        return sInstance;
    }

    private Activity mActivity;
    private XianyuCallback mSwitchCallBack;
    private XianyuSDKInitializer mInitializer;
    private FloatWindowApi mFloatWindowApi;
    /**
     * Defaults to LAND, and init writes the current value to preferences. A setOrientation(PORT)
     * made before init is therefore what init saves.
     */
    private  int orientation = LAND;
    private boolean isBBsEnable = false;

    /**
     * A null activity makes this return with no initializer built. The methods that go through
     * mInitializer rely on an earlier init that got past this check.
     */
    public void init(final Activity activity, String clientID,String secret, XianyuCallback callback) {
        if (null == activity) {
            return;
        }
        mActivity = activity;

        // The channel ID is read from the activity and handed to the initializer together with the
        // client ID and the secret.
        String channelID = DeviceUtil.getChannelID(activity);

        LogUtils.e("channelID : " + channelID);
        DataSource remoteSource = DataSource.getInstance();
        LocalDataSource localSource = new LocalDataSource(activity);
        //横竖屏
        SharePrefUtil.saveInt(activity,"orientation",orientation);

        // The initializer starts out with the caller's callback. login's auto-login branch
        // replaces it later with a wrapper.
        mInitializer = new XianyuSDKInitializer(mActivity, remoteSource, localSource, callback);

        mInitializer.setGameID(clientID);
        mInitializer.setChannelID(channelID);

        mInitializer.setSecret(secret);

        // The setters run before start so that the game ID, channel ID and secret are already in
        // place when start runs.
        mInitializer.start();

    }

    /**
     * 登录
     * @param activity 当前 Activity 上下文
     * @param callback 登录结果回调
     */
    public void login(final Activity  activity, final XianyuCallback callback) {
        if (null == activity) {
            return;
        }

        // The choice rests on the "autologin" preference, which logout sets to false. When it is
        // false the login screen opens at once; when it is true autoLogin is tried first.
        boolean isLogin = SharePrefUtil.getBoolean(activity,"autologin");
        LogUtils.e("XianyuSDK isAutoLogin " + isLogin);
        if (!isLogin) {
            LogUtils.e("XianyuSDK  login onFail show login ui");
            // The callback is registered before the activity starts so that the login screen can
            // deliver its result to it.
            CallBackManager.getInstance().regist(callback);
            Intent intent = new Intent(activity, XianyuLoginMainActivity.class);
            activity.startActivity(intent);
        } else {

            // This replaces the callback given to init. If auto login fails, the login screen
            // opens and reports the result to the caller's callback through CallBackManager.
            mInitializer.setCallback(new XianyuCallback() {
                @Override
                public void onSuccess() {
                    LogUtils.e("XianyuSDK setCallback onSuccess");
                    if(null != callback) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onFail(String errMsg) {
                    LogUtils.e("XianyuSDK setCallback onFail");
                    CallBackManager.getInstance().regist(callback);
                    Intent intent = new Intent(activity, XianyuLoginMainActivity.class);
                    activity.startActivity(intent);
                }

                @Override
                public void onCancel() {

                }
            });
            // Success and failure from autoLogin go to the wrapper set just above, not to the
            // callback given to init.
            mInitializer.autoLogin();

        }

    }

    public void pay(final Activity context, XianyuPayInfo bean, XianyuCallback callback) {
        // An empty uid, for example after logout, shows the no-login dialog. In that case the
        // callback is neither registered nor called.
        String uid = getUserInfo().getUid();
        if (TextUtils.isEmpty(uid)) {
            showFailDialog(context, context.getString(ResourceUtil.getStringId(context, "dormefen_login_points_failed_no_login_info")));
            return;
        }
        CallBackManager.getInstance().regist(callback);
        Intent intent = new Intent(context, XianyuPayCenterActivity.class);
        // The pay center reads the bean back under the "pay_bean" key. putExtra only accepts it as
        // a Serializable or Parcelable.
        intent.putExtra("pay_bean", bean);
        context.startActivity(intent);
    }

    public void openUsercenter(final Activity activity) {
        String uid = getUserInfo().getUid();
        if (TextUtils.isEmpty(uid)) {
            showFailDialog(activity, activity.getString(ResourceUtil.getStringId(activity, "dormefen_login_points_failed_no_login_info")));
            return;
        }
        // This registers the switch-account callback stored by setSwitchCallBack, not a callback
        // passed in by the caller.
        CallBackManager.getInstance().regist(mSwitchCallBack);
        Intent intent =  new Intent(activity, XianyuUserCenterActivity.class);
        int in=0;
        int out = 0;
        // LAND picks the left-side enter and exit animations; any other value picks the bottom
        // ones. For example, after setOrientation(PORT) both animations come from the bottom.
        if(orientation == LAND) {
            in = ResourceUtil.getAnimId(activity,"dormefen_anim_in_from_left");
        }else{
            in = ResourceUtil.getAnimId(activity,"dormefen_anim_in_from_bottom");
        }
        if(orientation == LAND) {
            out = ResourceUtil.getAnimId(activity,"dormefen_anim_out_to_left");
        }else{
            out = ResourceUtil.getAnimId(activity,"dormefen_anim_out_to_bottom");
        }
        activity.startActivity(intent);
        // overridePendingTransition applies to the transition just started, so it has to come
        // right after startActivity.
        activity.overridePendingTransition(in,out);
    }



    /**
     * Disables and pauses the floating window. It does nothing until onCreate has created the
     * window.
     */
    public void hide() {
        if (mFloatWindowApi != null) {
            mFloatWindowApi.setEnabled(false);
            mFloatWindowApi.onPause();
        }
    }

    /**
     * Re-enables and resumes the floating window. Until show is called, the window stays disabled
     * from creation.
     */
    public void show() {
        if (mFloatWindowApi != null) {
            mFloatWindowApi.setEnabled(true);
            mFloatWindowApi.onResume();
        }
    }

    /**
     * The window is built only once. Later onCreate calls with a different activity keep the
     * listener bound to the first activity.
     */
    private void createFloatView(final Activity activity) {
        if (null == mFloatWindowApi) {
            mFloatWindowApi = new FloatWindowApi(activity, new FloatWindowApi.OnMenuItemClickListener() {
                // The entity is reloaded from the "bbs_sp" local entry on every click. If that
                // entry is missing or fails to deserialize, the value from an earlier click stays.
                BbsResponse.BbsEntity entity=null;
                @Override
                public void onMenuItemClick(int position) {

                    try {
                        String json = new LocalDataSource(activity).get("bbs_sp");
                        if(json != null) {
                            entity = (BbsResponse.BbsEntity) FileUtil.deSerialization(json);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // Position 0 opens the user center, 1 the forum, 3 customer service and 4
                    // hides the window. Any other position, 2 included, does nothing.
                    switch (position) {
                        default:
                            break;
                        case 0 :
                            openUsercenter(activity);

                            break;
                        case 1 :
                            if (TextUtils.isEmpty(getUserInfo().getUid())) {
                                showFailDialog(activity, activity.getString(ResourceUtil.getStringId(activity, "dormefen_login_points_failed_no_login_info")));
                                return;
                            }
                            // The forum opens only for a logged-in user and only when the stored
                            // config has bbs_switch equal to 1.
                            if (entity == null || entity.getBbs_switch() != 1) {
                                return;
                            }
                            String url  = entity.getBbs_url();
                            String token = "";
                            String uid = "";
                            String uname = "";
                            // The token, name and uid come from the stored user row that matches
                            // the current session uid.
                            UserBean userBean = UserDAO.getInstance().queryByUid(UserInfo.getInstance().getUid());
                            if(userBean != null){
                                uid = userBean.uid;
                                token =userBean.logintoken;
                                uname =userBean.uname;
                            }

                            // Parameters are joined with "&", so bbs_url must already carry a
                            // query string. Values go in URL-encoded, and are empty when no user
                            // row is found. For example, "…?a=1" becomes
                            // "…?a=1&token=T&username=N&uid=U".
                            url+="&token="+Uri.encode(token)+"&username="+Uri.encode(uname)+"&uid="+Uri.encode(uid);
                            Intent communityIntent = new Intent(activity, XianyuWebPageActivity.class);
                            communityIntent.putExtra("web_url", url);
                            activity.startActivity(communityIntent);
                            break;
                        case 3 :
                            if (TextUtils.isEmpty(getUserInfo().getUid())) {
                                showFailDialog(activity, activity.getString(ResourceUtil.getStringId(activity, "dormefen_login_points_failed_no_login_info")));
                                return;
                            }

                            // Customer service needs a logged-in user, kf_switch equal to 1, and
                            // it opens kf_url unchanged.
                            if (entity == null || entity.getKf_switch() !=1) return;

                            Intent customerIntent = new Intent(activity, XianyuWebPageActivity.class);
                            customerIntent.putExtra("web_url", entity.getKf_url());
                            activity.startActivity(customerIntent);
                            break;
                        case 4 :
                            // The menu can hide itself; show brings it back.
                            hide();

                            break;
                    }

                }
            });
            // The new window starts disabled until show is called.
            mFloatWindowApi.setEnabled(false);


        }
    }

    /**
     * Clears the in-memory session and the "autologin" flag, so the next login goes straight to
     * the login screen. The callback is optional.
     */
    public void logout(final Activity context, XianyuCallback callback) {
        UserInfo.getInstance().setUid("");
        UserInfo.getInstance().setVerifytoken("");
        SharePrefUtil.saveBoolean(context,"autologin",false);
        if (null != callback) callback.onSuccess();

    }

    /**
     * Clears the session but keeps the "autologin" flag, so the next login still tries autoLogin
     * first.
     */
    public void exit(final Activity context, XianyuCallback callback) {
        UserInfo.getInstance().setUid("");
        UserInfo.getInstance().setVerifytoken("");
        callback.onSuccess();

    }

    /**
     * Returns the shared UserInfo singleton whose uid the pay, user center and menu checks read.
     */
    public UserInfo getUserInfo() {
        return UserInfo.getInstance();
    }


    //切换账号时接收回调
    public void setSwitchCallBack(final XianyuCallback callBack){
        if(null != callBack) {
            this.mSwitchCallBack = callBack;
        }
    }

    /**
     * 设置横竖屏
     * orientation PORT(1)竖屏,LAND(6)横屏
     * */
    public void setOrientation(int orientation){
        this.orientation = orientation;
        // Writes through mActivity, which init or onCreate must have set.
        SharePrefUtil.saveInt(mActivity,"orientation",orientation);
    }

    /*****************Activity 的声明周期对应的方法************************************/

    public void onCreate(Activity activity) {
        // Replaces the activity that setOrientation and the TeaAgent calls use.
        mActivity = activity;
        // 创建悬浮窗口
        createFloatView(mActivity);
    }

    public void onPause() {
        if(mFloatWindowApi != null) {
            mFloatWindowApi.onPause();
        }
        // The floating window and TeaAgent both follow the host activity's pause.
        TeaAgent.onPause(mActivity);
    }

    public void onResume() {
        if(mFloatWindowApi != null) {
            mFloatWindowApi.onResume();
        }
        TeaAgent.onResume(mActivity);
    }

    public void onStop() {

    }

    public void onRestart() {

    }


    public void onDestroy() {
        // Only the in-memory session is cleared and the retry timer stopped; the process goes
        // on and the "autologin" flag stays.
        UserInfo.getInstance().setUid("");
        UserInfo.getInstance().setVerifytoken("");
        // The guard lets onDestroy run even when init never built an initializer.
        if(mInitializer != null) {
            mInitializer.shutDownTimer();
        }
    }


    /**
     * 将请求权限码对应的 Activity 结果转交给初始化器处理
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code are not passed on.
        if (requestCode == REQUEST_PERMISSION_CODE) {
            mInitializer.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 对应Activity 中权限申请的方法
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Unlike onActivityResult, this forwards every request code without filtering.
        mInitializer.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /********************************************************************/

    private void showFailDialog(final Activity activity, String err) {

        // The fail dialog only shows the message; both button callbacks are empty.
        XianyuDialog dialog = new XianyuDialog.Builder()
                .state(XianyuDialog.STATE_FAIL)
                .context(activity)
                .message(err)
                .callBack(new XianyuDialog.XianyuDialogCallback() {
                    @Override
                    public void onExecute() {

                    }

                    @Override
                    public void onCancel() {

                    }
                })
                .build();
        dialog.show();

    }

    /**
     * The client ID, channel ID and secret are all read back from the initializer that init filled
     * in.
     */
    public String getClientId() {
        return mInitializer.getGameID();
    }

    public String getChannelId() {
        return mInitializer.getChannelID();
    }

    public String getClientSecret(){
        return mInitializer.getSecret();
    }

    /**
     * 游戏端日志打点统计
     */
    private void trackSdkLogEvent(Context context, String event, String logType, String logData) {
        // Sends a log event through the shared DataSource. Success and failure are both ignored,
        // so the caller never finds out what happened.
        DataSource.getInstance().trackSdkLogEvent(context, event, logType, logData, new IResponseListener<PostLogResponse>() {
            @Override
            public void onSucceed(PostLogResponse response) {

            }

            @Override
            public void onFailed() {

            }
        });
    }

}
