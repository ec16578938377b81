/*
 * Supplies one list row per invite channel in UserInviteParams.CHANNELS, each showing a label
 * built once in the constructor. Row 0 gets a fixed custom-mailbox label, and every later row uses
 * the channel's second column followed by a mailbox suffix. getView reuses or inflates a row and
 * sets only its label text. The icon ids are exposed through getIconIds rather than bound to the
 * rows here.
 */
package com.ralvitor.maapin.settings.friends.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvitor.http.params.UserInviteParams;
import com.ralvitor.maapin.R;

public class InviteFriendAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater mInflater;

	private String[] labels = new String[] {};
	/**
	 * Five drawable ids whose length is not tied to the channel count, so callers indexing them by
	 * row position depend on CHANNELS matching.
	 */
	private int[] iconIds = new int[] { R.drawable.ic_mapin,
			R.drawable.ic_sync_sina, R.drawable.ic_sync_renren,
			R.drawable.ic_sync_kaixin, R.drawable.ic_sync_douban, };

	public InviteFriendAdapter(Context ctx) {
		mContext = ctx;
		mInflater = LayoutInflater.from(ctx);

		// Sizing labels to CHANNELS makes getCount equal the channel count.
		labels = new String[UserInviteParams.CHANNELS.length];
		int len = UserInviteParams.CHANNELS.length;
		for (int i = 0; i < len; i++) {
			if (i == 0) {
				labels[i] = "自定义邮箱发送邀请";
			} else {
				labels[i] = UserInviteParams.CHANNELS[i][1] + "邮箱";
			}

		}

	}
	
	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the boxed position itself, not a label or channel entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a missing row is inflated, so a recycled view keeps its old text until the next
		// line overwrites it.
		if(convertView==null) convertView = mInflater.inflate(R.layout.list_item_invite_user, null);
		
		TextView labelView = (TextView) convertView.findViewById(R.id.label);
		labelView.setText(labels[position]);
		return convertView;
	}

	class ViewHolder{
		ImageView icon;
		TextView label;
	}
	
	public String[] getLabels() {
		return labels;
	}

	public int[] getIconIds() {
		return iconIds;
	}
	
}
