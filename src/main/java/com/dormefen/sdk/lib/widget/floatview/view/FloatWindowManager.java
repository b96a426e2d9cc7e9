/*
 * Keeps at most one of each float view in a field and attaches or detaches it through the
 * activity's WindowManager. A non-null field means the view is attached, which is what
 * isWindowShowing reads. All three views share one position, mX and mY, which layoutParams() turns
 * into window parameters, so a view opens where the last one stood. The button's touch listener
 * either drags it or, on a tap, swaps it for the menu. The menu and brand window swap back to the
 * button through the OnFloatWindowTouchEvent callbacks, and menu clicks go to the listener given
 * at construction.
 */
package com.dormefen.sdk.lib.widget.floatview.view;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dormefen.sdk.lib.widget.floatview.bean.FloatWindowContant;
import com.dormefen.sdk.lib.widget.floatview.interf.OnFloatWindowTouchEvent;
import com.dormefen.sdk.lib.widget.floatview.utils.CustomResourceMgmtUtils;

/**
 * Puts the float windows into the activity's window: the small button, the menu (FloatWindowBigView)
 * and the brand window. A tap on the button opens the menu in its place; dragging moves it.
 */
public class FloatWindowManager implements OnFloatWindowTouchEvent {

    private final Activity mActivity;
    private final WindowManager mWindowManager;
    private final FloatWindowApi.OnMenuItemClickListener mListener;
    private final CustomResourceMgmtUtils mResources;
    /**
     * Checked only when the button or the brand window is created. Turning it off neither removes
     * views already shown nor stops createBigWindow.
     */
    private boolean mEnable = true;

    private View mSmallWindow;
    private FloatWindowBigView mBigWindow;
    private View mBrandWindow;
    /** Where the button stands; the menu and the brand window open there too. */
    private int mX;
    /**
     * Starts at a third of the screen height, with mX at 0, so the button first appears at the
     * left edge.
     */
    private int mY;

    public FloatWindowManager(Activity activity, FloatWindowApi.OnMenuItemClickListener listener) {
        mActivity = activity;
        mWindowManager = activity.getWindowManager();
        mListener = listener;
        mResources = CustomResourceMgmtUtils.get(activity);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // These fields are static, so the most recently constructed manager sets the bounds that
        // every reader of FloatWindowContant sees.
        FloatWindowContant.screenWidth = metrics.widthPixels;
        FloatWindowContant.screenHeight = metrics.heightPixels;
        mY = metrics.heightPixels / 3;
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    public boolean isWindowShowing() {
        // The remove methods null the fields after detaching, which keeps this check accurate.
        return mSmallWindow != null || mBigWindow != null || mBrandWindow != null;
    }

    public void createSmallWindow() {
        // Skipped while disabled or already shown, so repeated calls do not add a second button.
        if (!mEnable || mSmallWindow != null) {
            return;
        }
        ImageView button = new ImageView(mActivity);
        button.setImageResource(mResources.getDrawableId("dormefen_float_icon"));
        // A touch listener rather than a click listener, because one gesture has to be told apart
        // as either a tap or a drag.
        button.setOnTouchListener(new DragListener());
        mSmallWindow = button;
        mWindowManager.addView(button, layoutParams());
    }

    public void removeSmallWindow() {
        if (mSmallWindow != null) {
            // Clearing the field lets createSmallWindow add a new button later.
            mWindowManager.removeView(mSmallWindow);
            mSmallWindow = null;
        }
    }

    public void createBigWindow() {
        if (mBigWindow != null) {
            return;
        }
        mBigWindow = new FloatWindowBigView(mActivity, this, this);
        // Tells the menu whether the button stands in the left half. For example, with a width of
        // 1080, an mX of 300 gives true and an mX of 700 gives false.
        mBigWindow.changeBg(mX < FloatWindowContant.screenWidth / 2);
        mWindowManager.addView(mBigWindow, layoutParams());
    }

    public void removeBigWindow() {
        if (mBigWindow != null) {
            mWindowManager.removeView(mBigWindow);
            mBigWindow = null;
        }
    }

    public void createBrandWindow() {
        if (!mEnable || mBrandWindow != null) {
            return;
        }
        ImageView brand = new ImageView(mActivity);
        brand.setImageResource(mResources.getDrawableId("dormefen_float_brand"));
        brand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click goes through the same callback as a touch on the brand window; the
                // coordinates are not used there.
                onTouchEventBrand(0, 0);
            }
        });
        mBrandWindow = brand;
        mWindowManager.addView(brand, layoutParams());
    }

    public void removeBrandWindow() {
        if (mBrandWindow != null) {
            mWindowManager.removeView(mBrandWindow);
            mBrandWindow = null;
        }
    }

    public void onMenuItemClick(int position) {
        if (mListener != null) {
            mListener.onMenuItemClick(position);
        }
    }

    @Override
    public void changeuserListen() {
    }

    /** (-1, -1) closes the menu and brings the button back. */
    @Override
    public void onTouchEventBig(float xValue, float yValue) {
        // Other values do nothing. The menu is detached before the button is added back.
        if (xValue == -1 && yValue == -1) {
            removeBigWindow();
            createSmallWindow();
        }
    }

    /** Moves the button by the change. */
    @Override
    public void onTouchEventSmall(float xValue, float yValue) {
        // Clamped to the range 0 to screenWidth. For example, with a width of 1080, an mX of 1050
        // and a move of 50 gives 1080, not 1100. The int cast drops the fractional part of each
        // move.
        mX = Math.max(0, Math.min(FloatWindowContant.screenWidth, mX + (int) xValue));
        mY = Math.max(0, Math.min(FloatWindowContant.screenHeight, mY + (int) yValue));
        // Only the button is moved here; the menu and the brand window take the new position when
        // they are next created.
        if (mSmallWindow != null) {
            mWindowManager.updateViewLayout(mSmallWindow, layoutParams());
        }
    }

    /** A tap on the brand window turns it back into the button. */
    @Override
    public void onTouchEventBrand(float xValue, float yValue) {
        removeBrandWindow();
        createSmallWindow();
    }

    private WindowManager.LayoutParams layoutParams() {
        // TYPE_APPLICATION attaches the view to the activity's own window, so it lives and goes
        // with the activity. NOT_FOCUSABLE together with NOT_TOUCH_MODAL lets key input and
        // touches outside the view reach the game.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        // With top-left gravity, x and y are offsets from the top-left corner, which is what mX
        // and mY hold.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = mX;
        params.y = mY;
        return params;
    }

    /** A move past the touch slop drags the button; anything less is a tap, which opens the menu. */
    private class DragListener implements View.OnTouchListener {
        /**
         * Raw screen coordinates of the last applied position, so that each applied move passes
         * only the change since then.
         */
        private float mLastX;
        private float mLastY;
        private boolean mDragging;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastX = event.getRawX();
                    mLastY = event.getRawY();
                    // Reset on each touch-down, so a drag in an earlier gesture cannot turn this
                    // gesture's tap into a drag.
                    mDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - mLastX;
                    float dy = event.getRawY() - mLastY;
                    // For example, with a slop of 24 pixels, a 10-pixel wobble is still a tap,
                    // while a 30-pixel move starts a drag.
                    int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                    // Once dragging has started, every later move is applied, even one below the
                    // slop.
                    if (mDragging || Math.abs(dx) > slop || Math.abs(dy) > slop) {
                        mDragging = true;
                        // Updated only when a move is applied, so the small moves before a drag
                        // add up until they cross the slop.
                        mLastX = event.getRawX();
                        mLastY = event.getRawY();
                        onTouchEventSmall(dx, dy);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (!mDragging) {
                        // The button is removed before the menu is added. An ACTION_CANCEL falls
                        // to the default case and opens nothing.
                        removeSmallWindow();
                        createBigWindow();
                    }
                    break;
                default:
                    break;
            }
            // Returning true claims the whole gesture, so MOVE and UP keep arriving after DOWN.
            return true;
        }
    }
}
