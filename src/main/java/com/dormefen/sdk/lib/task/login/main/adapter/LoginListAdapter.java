/*
 * Shows the user list given to setData, one row per uname with a delete control. Tapping a name
 * reports onSelected with that row's position. Tapping delete reports onRemoved and then
 * refreshes. The listener owns the list changes; the adapter only redraws.
 */
package com.dormefen.sdk.lib.task.login.main.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormefen.sdk.lib.repository.local.entity.UserBean;
import com.dormefen.sdk.lib.utils.ResourceUtil;

import java.util.List;

/**
 * The kept accounts of the drop-down, a row per name with a delete control. It shows the list it
 * is given, as it is, and refreshes after the listener has removed a row.
 */
public class LoginListAdapter extends BaseAdapter {

    public interface OnItemEditListener {
        void onSelected(int position);

        void onRemoved(int position);
    }

    private final OnItemEditListener mListener;
    /**
     * Holds the caller's list itself, not a copy, so onRemoved must remove the item from this same
     * list for the refresh to drop the row.
     */
    private List<UserBean> mUsers;

    public LoginListAdapter(OnItemEditListener listener) {
        mListener = listener;
    }

    public void setData(List<UserBean> users) {
        mUsers = users;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Before setData the list is null and the adapter shows no rows.
        return mUsers == null ? 0 : mUsers.size();
    }

    @Override
    public UserBean getItem(int position) {
        return mUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Recycled rows are reused, but both click listeners are set again on every bind, so a
        // reused row never keeps an old position.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    ResourceUtil.getLayoutId(parent.getContext(), "dormefen_login_list_item"), parent, false);
        }
        TextView name = view.findViewById(ResourceUtil.getId(parent.getContext(), "dormefen_login_item_name"));
        name.setText(getItem(position).uname);
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSelected(position);
            }
        });
        view.findViewById(ResourceUtil.getId(parent.getContext(), "dormefen_login_item_delete"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onRemoved(position);
                        // The refresh runs after the listener so every row is rebound with its new
                        // position. For example, removing index 1 of 3 moves the old index 2 to 1.
                        notifyDataSetChanged();
                    }
                });
        return view;
    }
}
