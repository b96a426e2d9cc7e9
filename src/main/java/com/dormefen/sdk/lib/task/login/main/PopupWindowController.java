/*
 * Process-wide singleton that lists stored users in a drop-down window under an anchor view.
 * initView must run first, because it inflates the layout and binds the list adapter. After that,
 * show works as a toggle: with no window open it creates one at the given width, sizes it and
 * drops it 5 px below the anchor; with a window open it dismisses it. The height is 40 dp per row,
 * capped at MAX_COUNT rows.
 */
package com.dormefen.sdk.lib.task.login.main;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dormefen.sdk.lib.repository.local.entity.UserBean;
import com.dormefen.sdk.lib.task.login.main.adapter.LoginListAdapter;
import com.dormefen.sdk.lib.utils.ConversionUtil;
import com.dormefen.sdk.lib.utils.ResourceUtil;
import com.dormefen.sdk.lib.widget.SupportPopupWindow;

import java.util.List;

public class PopupWindowController {

    private static final int MAX_COUNT = 3;

    /**
     * Created on the first getInstance call and kept for the life of the process, together with
     * the views and list that initView stores.
     */
    private static PopupWindowController sInstance;

    public static PopupWindowController getInstance() {
        if (sInstance == null) {
            sInstance = new PopupWindowController();
        }
        return sInstance;
    }

    private List<UserBean> mUserBeans;
    private View loginWindow;
    private ListView loginList;
    private LoginListAdapter mListAdapter;

    private SupportPopupWindow mPopupWindow;

    private PopupWindowController() {

    }

    public void initView(Activity context, List<UserBean> loginBeans, LoginListAdapter
            .OnItemEditListener listener) {
        mUserBeans = loginBeans;
        loginWindow = context.getLayoutInflater().inflate(ResourceUtil.getLayoutId(context,
                "dormefen_login_drop_down"), null);
        loginList = loginWindow.findViewById(ResourceUtil.getId(context,
                "dormefen_login_center_list"));
        mListAdapter = new LoginListAdapter(listener);
        mListAdapter.setData(loginBeans);
        loginList.setAdapter(mListAdapter);

    }

    public void show(int width, View anchor) {
        if (mPopupWindow == null) {
            mPopupWindow = new SupportPopupWindow(loginWindow,
                    width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            setHeight(anchor);
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // Clearing the field whenever the window closes, by whatever means, lets the
                    // next show call create a fresh window instead of taking the dismiss branch.
                    mPopupWindow = null;
                }
            });
            // A background drawable is set so the focusable window can be closed by touching
            // outside it, which older platform versions only allow when a background is present.
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.showAsDropDown(anchor, 0, 5);
            update(anchor);
        } else {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    /**
     * Example at density 2, where 40 dp is 80 px: two rows give 160 px, and five rows give 400 px,
     * which is capped at 3 × 80 = 240 px. An empty adapter yields a height of 0.
     */
    private void setHeight(View anchor) {
        final Rect anchorRect = new Rect();
        anchor.getGlobalVisibleRect(anchorRect);
        int height = mListAdapter.getCount()*ConversionUtil.convertDipToPx(anchor.getContext(),40);
        int maxHeight = ConversionUtil.convertDipToPx(anchor.getContext(),40)*MAX_COUNT;
        mPopupWindow.setHeight(height>maxHeight?maxHeight:height);
    }

    /**
     * Same sizing as setHeight, applied to an already showing window while keeping its width. Call
     * it only while a window exists, because mPopupWindow is null otherwise.
     */
    public void update(View anchor){
        final Rect anchorRect = new Rect();
        anchor.getGlobalVisibleRect(anchorRect);
        int height = mListAdapter.getCount()*ConversionUtil.convertDipToPx(anchor.getContext(),40);
        int maxHeight = ConversionUtil.convertDipToPx(anchor.getContext(),40)*MAX_COUNT;
        mPopupWindow.update(mPopupWindow.getWidth(),height>maxHeight?maxHeight:height);
    }
}
