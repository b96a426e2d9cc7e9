/*
 * Expanded menu panel of the floating window. It inflates a layout, shows or hides the community
 * and customer-service items from switch flags in a locally stored serialized BBS entry, and
 * records its natural measured size in viewWidth and viewHeight. Clicks on the five items become
 * positions 0–4 for the manager's onMenuItemClick, followed by a (-1, -1) call to the touch
 * callback. A touch released outside the root view makes that same callback call. changeBg swaps
 * the panel background for the left or right side.
 */
package com.dormefen.sdk.lib.widget.floatview.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dormefen.sdk.lib.repository.local.LocalDataSource;
import com.dormefen.sdk.lib.repository.response.BbsResponse;
import com.dormefen.sdk.lib.utils.FileUtil;
import com.dormefen.sdk.lib.utils.ResourceUtil;
import com.dormefen.sdk.lib.widget.floatview.interf.OnFloatWindowTouchEvent;
import com.dormefen.sdk.lib.widget.floatview.utils.CustomResourceMgmtUtils;

/**
 * @Description: 悬浮窗大视图View
 */

public class FloatWindowBigView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "FloatView";

    private FloatWindowManager mFloatWindowManager;
    private OnFloatWindowTouchEvent mOnFloatWindowTouchEvent;
    private Context mContext;

    private LinearLayout mFloatBigRootLayout;
    private RelativeLayout mUcMenuItem, mCommunityMenuItem, mGiftMenuItem, mKefuMenuItem, mCustomerMenuItem, mCloseMenuItem;
    private ImageView mIvAccount, mIvCommunity, mIvGift, mIvKefu, mIvClose;
    private CustomResourceMgmtUtils mCustomResourceMgmtUtils;

    public FloatWindowBigView(Context context, FloatWindowManager floatWindowManager, OnFloatWindowTouchEvent onFloatWindowTouchEvent) {
        super(context);
        this.mContext = context;
        this.mFloatWindowManager = floatWindowManager;
        this.mOnFloatWindowTouchEvent = onFloatWindowTouchEvent;
        this.mCustomResourceMgmtUtils = CustomResourceMgmtUtils.get(mContext);
        initView();
    }

    /**
     * Inflating with this view as the root attaches the layout and returns this view, so rootView
     * refers to the panel itself.
     */
    private View rootView;

    private void initView() {
        rootView = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext, "dormefen_float_big"), this);

        mFloatBigRootLayout = rootView.findViewById(ResourceUtil.getId(mContext, "ll_root"));

        mUcMenuItem = rootView.findViewById(ResourceUtil.getId(mContext, "rl_uc"));
        mIvAccount = rootView.findViewById(ResourceUtil.getId(mContext, "iv_account"));

        mCommunityMenuItem = rootView.findViewById(ResourceUtil.getId(mContext, "rl_community"));
        // mCustomerMenuItem and mKefuMenuItem both resolve the rl_kefu id, so hiding one hides the
        // item the other registers clicks on.
        mCustomerMenuItem = rootView.findViewById(ResourceUtil.getId(mContext, "rl_kefu"));
        mIvCommunity = rootView.findViewById(ResourceUtil.getId(mContext, "iv_community"));

        mGiftMenuItem = rootView.findViewById(ResourceUtil.getId(mContext, "rl_gift"));
        mIvGift = rootView.findViewById(ResourceUtil.getId(mContext, "iv_gift"));

        mKefuMenuItem = rootView.findViewById(ResourceUtil.getId(mContext, "rl_kefu"));
        mIvKefu = rootView.findViewById(ResourceUtil.getId(mContext, "iv_kefu"));

        mCloseMenuItem = rootView.findViewById(ResourceUtil.getId(mContext, "rl_close"));
        mIvClose = rootView.findViewById(ResourceUtil.getId(mContext, "iv_close"));

        try {
            // If the entry is absent or deserializes to null, both items keep their layout
            // visibility; any exception is caught and printed with the same result.
            String bbsSp = new LocalDataSource(mContext).get("bbs_sp");
            if (bbsSp != null) {
                BbsResponse.BbsEntity bbsEntity = (BbsResponse.BbsEntity) FileUtil.deSerialization(bbsSp);
                if (bbsEntity != null) {
                    // Only a flag of exactly 1 shows an item; 0, 2 or any other value sets it
                    // GONE.
                    mCommunityMenuItem.setVisibility(bbsEntity.getBbs_switch() == 1 ? VISIBLE : GONE);
                    mCustomerMenuItem.setVisibility(bbsEntity.getKf_switch() == 1 ? VISIBLE : GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mUcMenuItem.setOnClickListener(this);
        mCommunityMenuItem.setOnClickListener(this);
        mGiftMenuItem.setOnClickListener(this);
        mKefuMenuItem.setOnClickListener(this);
        mCloseMenuItem.setOnClickListener(this);

        invalidate();
        // Measuring both axes with UNSPECIFIED lets the layout take its content size before it is
        // attached, so the size fields are set as soon as construction ends.
        rootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        viewWidth = rootView.getMeasuredWidth();
        viewHeight = rootView.getMeasuredHeight();
    }

    /**
     * Compares the event's screen coordinates with the view's on-screen rectangle. Points on the
     * edges count as inside.
     */
    private boolean inRangeOfView(View view, MotionEvent ev) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        // Example: a view at (100, 200) sized 300×400 contains raw (400, 600) on its edge, but not
        // (401, 600).
        return !(ev.getRawX() < x || ev.getRawX() > (x + view.getWidth()) || ev.getRawY() < y || ev.getRawY() > (y + view.getHeight()));
    }

    /**
     * Inside the root bounds it returns false and does not consume the event. Outside, it consumes
     * the gesture and, on ACTION_UP only, makes the same (-1, -1) callback call that a menu click
     * makes.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isIntercept;
        if (inRangeOfView(rootView, event)) {
            isIntercept = false;
        } else {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mOnFloatWindowTouchEvent.onTouchEventBig(-1, -1);
            }
            isIntercept = true;
        }
        return isIntercept;
    }

    /**
     * Never intercepting lets the child items receive touches first and handle their own clicks.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }


    /**
     * Each click resolves ids by name to compare them. A view matching none of them forwards no
     * position but still triggers the callback below.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getId(v.getContext(), "rl_uc")) {
            mFloatWindowManager.onMenuItemClick(0);
        } else if (v.getId() == ResourceUtil.getId(v.getContext(), "rl_community")) {
            mFloatWindowManager.onMenuItemClick(1);
        } else if (v.getId() == ResourceUtil.getId(v.getContext(), "rl_gift")) {
            mFloatWindowManager.onMenuItemClick(2);
        } else if (v.getId() == ResourceUtil.getId(v.getContext(), "rl_kefu")) {
            mFloatWindowManager.onMenuItemClick(3);
        } else if (v.getId() == ResourceUtil.getId(v.getContext(), "rl_close")) {
            mFloatWindowManager.onMenuItemClick(4);
        }
        // Runs after every click, the close item included.
        mOnFloatWindowTouchEvent.onTouchEventBig(-1, -1);
    }

    /**
     * Filled by the measure pass in initView, in pixels; this class does not update them after
     * later layout changes.
     */
    public int viewHeight;
    public int viewWidth;

    /**
     * Replaces the callback given to the constructor; touches and clicks after this call use the
     * new one.
     */
    public void setOnTouchEventBig(OnFloatWindowTouchEvent onFloatWindowTouchEvent) {
        this.mOnFloatWindowTouchEvent = onFloatWindowTouchEvent;
    }

    /**
     * 修改根布局的背景
     *
     * @param isLeft true 左边 false 右边
     */
    public void changeBg(boolean isLeft) {
        // Inside this class, LayoutParams means LinearLayout.LayoutParams, so the cast requires
        // ll_root's params to be of that type.
        LayoutParams params = (LayoutParams) mFloatBigRootLayout.getLayoutParams();
        if (isLeft) {
            //重新布局跟布局
            mFloatBigRootLayout.setLayoutParams(params);
            mFloatBigRootLayout.invalidate();
            // The drawable is looked up by name; the left variant is used when isLeft is true.
            mFloatBigRootLayout.setBackgroundResource(ResourceUtil.getDrawableId(mContext, "dormefen_float_left_bg"));
        } else {
            mFloatBigRootLayout.setLayoutParams(params);
            mFloatBigRootLayout.invalidate();
            // The right-side background, applied when isLeft is false.
            mFloatBigRootLayout.setBackgroundResource(ResourceUtil.getDrawableId(mContext, "dormefen_float_right_bg"));
        }
    }
}
