/*
 * Ties a FloatWindowManager to the host activity's lifecycle. onPause removes the big, small and
 * brand windows, and onResume creates the small window when the manager reports none showing. The
 * manager is built in the constructor and is rebuilt lazily in setEnabled and onResume if the
 * field is null, reusing the stored activity and listener.
 */
package com.dormefen.sdk.lib.widget.floatview.view;

import android.app.Activity;

/**
 * @Description: 悬浮窗 大class
 */
public class FloatWindowApi {

    public final String TAG = "FloatWindowApi";

    private FloatWindowManager mFloatWindowManager;

    private Activity mActivity;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    /**
     * Gates onResume; it is set true here and not reassigned anywhere in this class.
     */
    private boolean isShowAssist = true;

    public FloatWindowApi(Activity activity, OnMenuItemClickListener listener) {
        this.mActivity = activity;
        this.mOnMenuItemClickListener = listener;
        this.mFloatWindowManager = new FloatWindowManager(activity, mOnMenuItemClickListener);
    }

    public void setEnabled(boolean isEnabled) {
        if (this.mFloatWindowManager == null) {
            this.mFloatWindowManager = new FloatWindowManager(mActivity, mOnMenuItemClickListener);
        }
        this.mFloatWindowManager.setEnable(isEnabled);
    }

    public void onPause() {
        if (mFloatWindowManager != null) {
            mFloatWindowManager.removeBigWindow();
            mFloatWindowManager.removeSmallWindow();
            mFloatWindowManager.removeBrandWindow();
        }
    }

    public void onResume() {
        if (isShowAssist) {
            if (mFloatWindowManager == null)
                mFloatWindowManager = new FloatWindowManager(mActivity, mOnMenuItemClickListener);
            // Creating the small window only when none is reported showing keeps a resume without
            // a prior pause from adding another.
            if (!mFloatWindowManager.isWindowShowing()) {
                mFloatWindowManager.createSmallWindow();
            }
        }
    }

    /**
     * 菜单选项点击的接口
     */
    public interface OnMenuItemClickListener {
        /**
         * 小视图入口单击事件。
         *0:个人中心; 1:论坛页; 2：礼包页; 3：客服页; 4:浮标关闭
         * @param itemPosition 菜单单项位置
         */
        void onMenuItemClick(int itemPosition);
    }
}
