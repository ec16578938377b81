/*
 * Supplies the settings list rows from two parallel arrays: getView reads labels and iconIds at
 * the same position, and getCount, getItem and getItemId all follow labels.
 */
package com.ralvitor.maapin.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvitor.maapin.R;

/**
 * 设置页面的列表，顺序与 SettingAct 的 PAGE_* 一致
 */
public class AdapterSettings extends BaseAdapter {

	private LayoutInflater mInflater;

	/**
	 * Both arrays hold eight entries, and a row added to one must be added to the other at the
	 * same index, because getCount counts only labels.
	 */
	private String[] labels = new String[] { "登录/注册", "邀请好友", "帮助", "注销", "意见反馈", "关于", "检查更新", "设置我的位置" };
	private int[] iconIds = new int[] { R.drawable.ic_login, R.drawable.ic_frends, R.drawable.ic_help,
			R.drawable.ic_logout, R.drawable.ic_feedback, R.drawable.ic_about, R.drawable.ic_update,
			R.drawable.ic_my_loc };

	public AdapterSettings(Context ctx) {
		mInflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		return labels[position];
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so position 2 gets id 2.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when given, and both its icon and text are set again on every
		// call, so nothing from an earlier position stays.
		if (convertView == null) convertView = mInflater.inflate(R.layout.list_item_settings, null);

		((ImageView) convertView.findViewById(R.id.icon)).setImageResource(iconIds[position]);
		((TextView) convertView.findViewById(R.id.label)).setText(labels[position]);
		return convertView;
	}

}
