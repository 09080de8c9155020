/*
 * Feeds a grid of share targets from a list of ShareApp, with one item layout per target showing
 * its icon and name. Each item view carries a ViewHolder tag that also records the ShareApp it
 * currently shows, so a click handler can read the target from the clicked view.
 */
package com.vc.managephone.sharefriend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vc.managephone.R;

import java.util.List;

/**
 * 分享目标的九宫格适配器，每一项的 tag 是它的 ViewHolder
 */
public class ShareAdapter extends BaseAdapter {
    private Context mContext;
    private List<ShareApp> mShareApps;

    public ShareAdapter(Context context, List<ShareApp> shareApps) {
        mContext = context;
        mShareApps = shareApps;
    }

    @Override
    public int getCount() {
        return mShareApps.size();
    }

    @Override
    public Object getItem(int position) {
        return mShareApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the target's own id (100, 200 … 900) rather than its position.
        return mShareApps.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated once and then reused; later calls only rebind the holder found in the
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_share_friend, parent, false);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ShareApp shareApp = mShareApps.get(position);
        // Reset on every bind, since a recycled view may still hold the target of another
        // position.
        holder.shareApp = shareApp;
        holder.ivIcon.setImageResource(shareApp.getIconResId());
        holder.tvName.setText(shareApp.getNameResId());
        return convertView;
    }

    public static class ViewHolder {
        ImageView ivIcon;
        TextView tvName;
        ShareApp shareApp;

        public ShareApp getShareApp() {
            return shareApp;
        }
    }
}
