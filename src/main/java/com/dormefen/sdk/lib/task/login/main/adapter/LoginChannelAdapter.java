/*
 * Backs a list of login channels, each row showing an icon, a name and a badge. Rows are inflated
 * from a layout looked up by resource name at runtime. A ViewHolder stored in the row's tag is
 * reused, so view lookups run only once per recycled row. getView hands the position to the
 * holder, which reads the adapter's shared channels list directly.
 */
package com.dormefen.sdk.lib.task.login.main.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormefen.sdk.lib.task.login.main.entity.LoginChannelBean;
import com.dormefen.sdk.lib.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class LoginChannelAdapter extends BaseAdapter {

    /**
     * Starts empty, so the list shows no rows until setChannels runs.
     */
    private List<LoginChannelBean> channels = new ArrayList<>();

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public LoginChannelBean getItem(int i) {
        return channels.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }


    /**
     * Appends to the existing entries instead of replacing them, so two calls with 3 channels each
     * leave 6 rows. It then asks the list to redraw.
     */
    public void setChannels(List<LoginChannelBean> channels) {
        this.channels.addAll(channels);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null view means no recycled row is available, so one is inflated and given a fresh
        // holder; otherwise the holder saved in the tag is reused.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(ResourceUtil.getLayoutId(viewGroup.getContext(), "dormefen_login_login_channel_item"), null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.bindView(i);
        return view;
    }

    class ViewHolder {
        public ImageView channelIcon;
        public ImageView hotIcon;
        public TextView channelName;

        public ViewHolder(View itemView) {
            channelIcon = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "dormefen_login_channel_icon"));
            hotIcon = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "dormefen_login_channel_hot_icon"));
            channelName = itemView.findViewById(ResourceUtil.getId(itemView.getContext(), "dormefen_login_channel_tile"));
        }

        private void bindView(int i) {
            LoginChannelBean channelBean = channels.get(i);
            channelIcon.setBackgroundResource(channelBean.getBgId());
            channelName.setText(channelBean.getChannelName());
            // The badge depends only on position: index 1, the second row, shows it and every
            // other row hides it, which also resets recycled rows. The bean's hot flag is not
            // read.
            if (i == 1) {
                hotIcon.setVisibility(View.VISIBLE);
            } else {
                hotIcon.setVisibility(View.GONE);
            }
        }
    }
}
