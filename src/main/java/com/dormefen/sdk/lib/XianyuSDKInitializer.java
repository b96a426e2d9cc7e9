/*
 * Drives the SDK start-up. start() checks the storage and phone-state permissions, and once they
 * are held, either at once or through the permission callbacks, initDeviceID() starts a batch of
 * separate remote requests: init settings, forum settings, device ID, log switch, analytics init
 * and a one-time activation report. Results are kept in LocalDataSource, InternalDataManager and
 * SharePrefUtil, and several success paths report to the shared XianyuCallback, so one start can
 * invoke onSuccess more than once. When the activation request fails at the network level, it is
 * retried on a Timer. autoLogin() and the game, channel and secret accessors are separate entry
 * points that use the same local store.
 */
package com.dormefen.sdk.lib;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.dormefen.sdk.lib.common.XianyuCode;
import com.dormefen.sdk.lib.net.IResponseListener;
import com.dormefen.sdk.lib.repository.DataSource;
import com.dormefen.sdk.lib.repository.local.LocalDataSource;
import com.dormefen.sdk.lib.repository.local.entity.UserBean;
import com.dormefen.sdk.lib.repository.response.BbsResponse;
import com.dormefen.sdk.lib.repository.response.GetSettingResponse;
import com.dormefen.sdk.lib.repository.response.InitialResponse;
import com.dormefen.sdk.lib.repository.response.LogSwitchResponse;
import com.dormefen.sdk.lib.repository.response.LoginResponse;
import com.dormefen.sdk.lib.task.XianyuCallback;
import com.dormefen.sdk.lib.task.login.main.entity.UserInfo;
import com.dormefen.sdk.lib.utils.DeviceUtil;
import com.dormefen.sdk.lib.utils.FileUtil;
import com.dormefen.sdk.lib.utils.InternalDataManager;
import com.dormefen.sdk.lib.utils.LogUtils;
import com.dormefen.sdk.lib.utils.PermissionUtils;
import com.dormefen.sdk.lib.utils.ResourceUtil;
import com.dormefen.sdk.lib.utils.SharePrefUtil;
import com.dormefen.sdk.lib.utils.ValidateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class XianyuSDKInitializer {
    private PermissionUtils mPermissionUtils;
    private Activity mActivity;
    private DataSource mRemoteSource;
    private LocalDataSource mLocalSource;
    private XianyuCallback mCallback;
    /**
     * Set by dealIdfaFailedTask and cleared by shutDownTimer; it is null while no retry is
     * scheduled.
     */
    public Timer timer;
    /**
     * The retry budget is shared by every retry timer this instance creates, and each timer tick
     * lowers it by one.
     */
    private int idfaRetriesLeft = 5;
    /**
     * Becomes true when the activation request returns code 0, which stops any further timer
     * retries. Nothing sets it back to false.
     */
    private boolean isIdfaOK = false;
    public TimerTask task;


    /**
     * Only wires up dependencies and passes the activity to PermissionUtils twice; no network or
     * storage work happens until start().
     */
    public XianyuSDKInitializer(Activity mActivity, DataSource mRemoteSource, LocalDataSource localDataSource, XianyuCallback callback) {
        this.mActivity = mActivity;
        this.mRemoteSource = mRemoteSource;
        this.mLocalSource = localDataSource;
        this.mCallback = callback;
        mPermissionUtils = new PermissionUtils(mActivity, mActivity);
    }

    public void start() {

        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE};
        // If either permission is missing, a request goes out with code 20 and initialization
        // waits for onRequestPermissionsResult; otherwise it runs straight away.
        if (mPermissionUtils.lacksPermissions(permissions)) {
            mPermissionUtils.requestPermissions(permissions, 20);
        } else {
            initDeviceID();
        }
    }

    private void initTouTiaoSDK() {
        // On code SUCCESS, TeaAgent is configured with the returned app name, the numeric app id
        // and a fixed channel name, and then success is reported. A different code or a network
        // failure only logs, so in those cases the callback hears nothing from this request.
        mRemoteSource.getJrttInfo(mActivity, mActivity.getPackageName(), new IResponseListener<InitialResponse>() {

            @Override
            public void onSucceed(InitialResponse result) {
                if (result.getC() == XianyuCode.SUCCESS) {
                    LogUtils.e("initTouTiaoSDK", "initTouTiaoSDK SUCCESS");
                    InitialResponse.InitialEntity entity = result.getD();
                    // app_id arrives as a string and must parse as a decimal int; for example,
                    // "1234" becomes aid 1234.
                    int appId = Integer.parseInt(entity.getApp_id());
                    TeaAgent.init(TeaConfigBuilder.create(mActivity)
                            .setAppName(entity.getApp_name())
                            .setChannel("xianyu_android")
                            .setAid(appId)
                            .createTeaConfig());

                    TeaAgent.setDebug(false);
                    if (null != mCallback) {
                        mCallback.onSuccess();
                    }
                } else {
                    if (null != mCallback) {
                        LogUtils.e("initTouTiaoSDK", "initTouTiaoSDK " + result.getM());
                    }
                }
            }

            @Override
            public void onFailed() {
                LogUtils.e("initTouTiaoSDK", "initTouTiaoSDK onFailed");
            }
        });
    }


    /**
     * These setters and getters keep plain strings under fixed keys. getInitSettings and
     * getLogSwitchSettings read gameID when initDeviceID runs, so setGameID must be called before
     * that for the requests to carry it.
     */
    public void setGameID(String gameID) {
        mLocalSource.put("gameID", gameID);
    }

    public void setChannelID(String channelID) {
        mLocalSource.put("channelID", channelID);
    }

    public void setSecret(String secret) {
        mLocalSource.put("secret", secret);
    }

    public String getGameID() {
        return mLocalSource.get("gameID");
    }

    public String getChannelID() {
        return mLocalSource.get("channelID");
    }

    public String getSecret() {
        return mLocalSource.get("secret");
    }

    /**
     * A stored deviceID skips the request and reports success at once. Otherwise the local user
     * list string is sent to the server, which returns a device id and account records. Those
     * records replace the local users, the remembered login name is decoded, and finally the
     * device id is saved.
     */
    private void getDeviceID() {
        String deviceID = mLocalSource.get("deviceID");
        if (!TextUtils.isEmpty(deviceID)) {
            if (null != mCallback) {
                mCallback.onSuccess();
            }
        } else {
            //生成初始DEVICEID
            String cpuid = mLocalSource.getUserList(mActivity);
            mRemoteSource.getDeviceId(mActivity, cpuid, new IResponseListener<InitialResponse>() {
                @Override
                public void onSucceed(InitialResponse result) {
                    if (result.getC() == XianyuCode.SUCCESS) {
                        LogUtils.v("getDeviceID success");
                        List<LoginResponse.LoginEntity> oldDataList = result.getD().getRet();
                        List<UserBean> userList = new ArrayList<>();

                        if (null != oldDataList && !oldDataList.isEmpty()) {
                            for (LoginResponse.LoginEntity oldData : oldDataList) {
                                UserBean userBean = new UserBean();
                                userBean.uid = oldData.getUid();
                                userBean.uname = oldData.getUname();
                                userBean.utype = oldData.getUtype();
                                userBean.logintoken = oldData.getLogintoken();
                                userBean.cpuid = oldData.getCpuid();
                                // The server records carry no password, so each rebuilt UserBean
                                // gets an empty one.
                                userBean.pwd = "";
                                userList.add(userBean);

                            }
                        }
                        // Called even when the server list is null or empty, in which case an
                        // empty list is passed.
                        mLocalSource.saveUsers(userList);
                        // Reads "login_name" from the "login_config" preferences and decodes it
                        // with fixed arguments; autoLogin later reads the result from
                        // remember_name.
                        String rememberName = ValidateUtil.decode("YOUR_DECODE_ID", SharePrefUtil.getStringByShareName(mActivity, "login_name", "login_config"), "YOUR_DECODE_KEY");

                        mLocalSource.put("remember_name", rememberName);
                        // deviceID is written after the users, and its presence is what makes
                        // later runs of getDeviceID skip the request.
                        mLocalSource.put("deviceID", result.getD().getDeviceid());
                        if (null != mCallback) {
                            LogUtils.v("getDeviceID success mCallback");
                            mCallback.onSuccess();
                        }

                    } else {
                        if (null != mCallback) {
                            mCallback.onFail(result.getM());
                        }
                    }
                }

                @Override
                public void onFailed() {
                    LogUtils.v("getDeviceID onFailed ");
                    if (null != mCallback) {
                        // Network failure reports a localized message that is looked up by
                        // resource name rather than by a generated id.
                        mCallback.onFail(mActivity.getString(ResourceUtil.getStringId(mActivity,"dormefen_login_fetch_config_network_error")));
                    }
                }

            });
        }

    }

    /**
     * Logs in with the uid and login token of the user saved under remember_name. A missing user,
     * a negative result code or a network failure all produce the same network-error message.
     */
    public void autoLogin() {
        LogUtils.e("XianyuSDKInitializer autoLogin ");
        String name = mLocalSource.get("remember_name");
        UserBean bean = mLocalSource.getUser(name);
        if (bean != null) {
            LogUtils.v("autoLogin start ");

            String uid = bean.uid;
            String logintoken = bean.logintoken;
            // Uses the DataSource singleton rather than the mRemoteSource passed to the
            // constructor.
            DataSource.getInstance().autoLogin(mActivity, uid, logintoken, new IResponseListener<LoginResponse>() {
                @Override
                public void onSucceed(LoginResponse result) {
                    LogUtils.e("XianyuSDKInitializer autoLogin onSucceed");
                   // Only negative codes count as failure here, so both 0 and positive codes take
                   // the success branch.
                   if (result.getC() < 0) {
                        if (mCallback != null) {
                            mCallback.onFail(mActivity.getString(ResourceUtil.getStringId(mActivity,"dormefen_login_fetch_config_network_error")));
                        }
                    } else {
                       // On success, the refreshed user replaces the stored one, UserInfo receives
                       // the cpuid as its uid along with the verify token, and remember_name and
                       // the autologin flag are updated for the next start.
                       UserBean userBean = result.toUserBean();
                        mLocalSource.saveUser(userBean);
                        UserInfo.getInstance().setUid(result.getD().getCpuid());
                        UserInfo.getInstance().setVerifytoken(result.getD().getVerifytoken());
                        mLocalSource.put("remember_name", result.getD().getUname());
                        mLocalSource.put("autologin", true);
                        if (mCallback!=null){
                            mCallback.onSuccess();
                        }

                    }

                }

                @Override
                public void onFailed() {
                    if (mCallback != null) {
                        mCallback.onFail(mActivity.getString(ResourceUtil.getStringId(mActivity,"dormefen_login_fetch_config_network_error")));
                    }
                }
            });
        } else {
            if (mCallback != null) {
                mCallback.onFail(mActivity.getString(ResourceUtil.getStringId(mActivity,"dormefen_login_fetch_config_network_error")));
            }
        }

    }

    /**
     * The listeners read mCallback when they fire, so requests already in flight report to the new
     * callback.
     */
    public void setCallback(XianyuCallback callback) {
        mCallback = callback;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is handed to PermissionUtils, and initDeviceID runs if
        // PermissionUtils calls onPermissionGranted.
        mPermissionUtils.requestPermissionsResult(requestCode, new PermissionUtils.PermissionGrant() {
            @Override
            public void onPermissionGranted() {
                initDeviceID();
            }
        });

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        // When the returned permissions are still missing, initDeviceID runs only if
        // PermissionUtils calls onPermissionGranted; otherwise it starts directly.
        if (mPermissionUtils.lacksPermissions(permissions)) {
            mPermissionUtils.requestPermissionsResult(requestCode, new PermissionUtils.PermissionGrant() {
                @Override
                public void onPermissionGranted() {
                    initDeviceID();
                }
            });
        } else {
            initDeviceID();
        }

    }


    private void initDeviceID() {
        // The local store is initialized first because the steps after it read gameID and deviceID
        // from it. None of the six later steps depends on the result of another.
        mLocalSource.init();
        getInitSettings();
        getBBSSettings();
        getDeviceID();
        getLogSwitchSettings();
        initTouTiaoSDK();
        sendLoginIDFA();

    }

    private void getBBSSettings() {
        DataSource.getInstance().getBbsUrl(mActivity, new IResponseListener<BbsResponse>() {

            @Override
            public void onSucceed(BbsResponse result) {
                // Only code 0 is stored, with the entity serialized to a string under bbs_sp.
                // Exceptions thrown inside the try are printed and dropped, and nothing is stored
                // in that case.
                if (result != null && result.getC() == 0) {
                    try {
                        // A null getD() makes this log line throw, and the catch below absorbs
                        // that, so nothing is written.
                        LogUtils.e("XianyuSDKInitializer get bbs data ok " + result.getD().toString());
                        BbsResponse.BbsEntity data = result.getD();
                        if (data != null) {
                            String urlEntity = FileUtil.serialize(data);
                            mLocalSource.put("bbs_sp", urlEntity);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed() {
                LogUtils.e("XianyuSDKInitializer get bbs data onFailed ");
            }
        });
    }

    private void getLogSwitchSettings() {
        // Sends the gameID read at call time.
        DataSource.getInstance().getLogSwitch(mActivity, getGameID(), new IResponseListener<LogSwitchResponse>() {
            @Override
            public void onSucceed(LogSwitchResponse result) {
                // Any non-null response is serialized and stored whole, whatever its result code.
                if (result != null) {
                    try {
                        LogUtils.e("getLogSwitchSettings onSucceed");
                        mLocalSource.put("log_switch", FileUtil.serialize(result));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed() {
                LogUtils.e("XianyuSDKInitializer get bbs data onFailed ");
            }
        });
    }

    /**
     * 启动加载
     */
    private void getInitSettings() {
        String gameID = mLocalSource.get("gameID");
        // The channel comes from DeviceUtil, not from the value stored by setChannelID.
        String channelID = DeviceUtil.getChannelID(mActivity);
        DataSource.getInstance().getInitSetting(mActivity, gameID, channelID, new IResponseListener<GetSettingResponse>() {

            @Override
            public void onSucceed(GetSettingResponse response) {
                LogUtils.e("getInitSettings onSucceed");
                // On code 0, an empty Bundle is set as the data setting first, and then the
                // response body is stored under "setting_bean". Network failure is ignored.
                if (response.getC() == 0) {
                    InternalDataManager.getInstance().setDataSetting(new Bundle());
                    InternalDataManager.getInstance().setObjectDataSetting("setting_bean", response.getD());
                }

            }

            @Override
            public void onFailed() {

            }
        });
    }




    private void sendLoginIDFA() {
        // The "send_idfa" preference guards the whole step, so once one request succeeds, later
        // starts skip it. Each attempt, including timer retries, sends sendIDFALog first.
        boolean idfaSent = SharePrefUtil.getBoolean(mActivity, "send_idfa");
        LogUtils.e("XianyuSDKInitializer isFirstSend : " + idfaSent);
        if (!idfaSent) {
            LogUtils.e("XianyuSDKInitializer getIDFA start ");
            sendIDFALog();
            mRemoteSource.getIDFA(mActivity, new IResponseListener<InitialResponse>() {
                @Override
                public void onSucceed(InitialResponse result) {
                    LogUtils.e("XianyuSDKInitializer onSucceed  getIDFA c:  " + result.getC());
                    // Code 0 stops any retry timer, persists the flag and reports success. A
                    // nonzero code only logs and schedules no retry; only onFailed does that.
                    if (result.getC() == 0) {
                        isIdfaOK = true;
                        shutDownTimer();
                        LogUtils.e("XianyuSDKInitializer onSucceed getIDFA : " + result.toString());
                        SharePrefUtil.saveBoolean(mActivity, "send_idfa", true);
                        if (null != mCallback) {
                            mCallback.onSuccess();
                        }
                    } else {
                        if (null != mCallback) {

                            LogUtils.e("XianyuSDKInitializer onSucceed else getIDFA ");
                        }
                    }
                }

                @Override
                public void onFailed() {
                    LogUtils.e("XianyuSDKInitializer getIDFA onFailed");
                    // A network failure hands over to the timer-based retry below.
                    dealIdfaFailedTask();
                }
            });
        }


    }

    /**
     * A new Timer is made on each failed IDFA request, and the one before it is cancelled, so one
     * timer runs at a time. Its first tick comes after 20000 ms, then one every 20000 ms.
     * idfaRetriesLeft starts at 5 and is lowered before it is checked, so four ticks retry and the
     * fifth stops the timer. The count is never reset for this instance.
     */
    private void dealIdfaFailedTask() {
        shutDownTimer();
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // shutDownTimer() sets task to null, so a tick that runs after shutdown does
                // nothing. The lock is this task itself, which shutDownTimer cannot null.
                if (task != null) {
                    synchronized (this) {
                        idfaRetriesLeft--;
                        LogUtils.e("sendLoginIDFA idfaRetriesLeft " + idfaRetriesLeft);
                        if (idfaRetriesLeft > 0 && !isIdfaOK) {
                            LogUtils.e("execute task sendLoginIDFA : " + idfaRetriesLeft);
                            // If this retry fails again, dealIdfaFailedTask cancels this timer and
                            // starts a new one with a fresh 20000 ms delay, while idfaRetriesLeft
                            // keeps counting down across timers.
                            sendLoginIDFA();
                        } else {

                            LogUtils.e("sendLoginIDFA shutdown timer " + timer);
                            // Calling cancel from inside a running task is allowed by
                            // java.util.Timer; this tick finishes and no further ticks run.
                            shutDownTimer();
                        }
                    }

                }
            }
        };
        timer.scheduleAtFixedRate(task, 20000, 20000);
    }

    /**
     * Acts only when both timer and task are set. Nulling both makes a second call do nothing and
     * makes a pending tick skip its body.
     */
    public void shutDownTimer() {
        if (timer != null && task != null) {
            timer.cancel();
            timer = null;
            task.cancel();
            task = null;
        }
    }

    /**
     * 发送新进激活
     */
    private void sendIDFALog() {
        // Sends the activation log. Code 0 reports success; any other code or a network failure
        // only logs, and there is no separate retry. Because sendLoginIDFA calls it, it is sent
        // again on every attempt until send_idfa is saved.
        mRemoteSource.getIDFALog(mActivity, new IResponseListener<InitialResponse>() {
            @Override
            public void onSucceed(InitialResponse o) {
                LogUtils.e("XianyuSDKInitializer onSucceed  sendIDFALog c:  " + o.getC());
                if (o.getC() == 0) {
                    LogUtils.e("XianyuSDKInitializer onSucceed sendIDFALog : " + o.toString());
                    if (null != mCallback) {
                        mCallback.onSuccess();
                    }
                } else {
                    if (null != mCallback) {

                        LogUtils.e("XianyuSDKInitializer onSucceed else sendIDFALog ");
                    }
                }
            }

            @Override
            public void onFailed() {
                LogUtils.e("XianyuSDKInitializer sendIDFALog onFailed");

            }
        });
    }


}
