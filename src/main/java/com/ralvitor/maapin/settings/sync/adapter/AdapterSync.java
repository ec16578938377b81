/*
 * Binds a list of SynInfo entries to sync list rows. Each row shows the entry's title and a
 * checkbox. The checkbox state and the row icon both follow the entry's state field.
 */
package com.ralvitor.maapin.settings.sync.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralvitor.http.info.SynInfo;
import com.ralvitor.maapin.R;
import com.ralvitor.widget.URLImageView;

import java.util.ArrayList;

public class AdapterSync extends BaseAdapter {
	private Context mContext;

	private LayoutInflater mInflater;

	private ArrayList<SynInfo> synList = null;

	public AdapterSync(Context context, ArrayList<SynInfo> list) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		synList = list == null ? new ArrayList<SynInfo>() : list;
	}

	public int getCount() {
		return synList.size();
	}

	public Object getItem(int position) {
		return synList.get(position);
	}

	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row keeps its old views, but every field below is rewritten, so no data
			// from a previous entry stays visible.
			convertView = mInflater.inflate(R.layout.list_item_sync, null);
		}
		URLImageView iconImg = (URLImageView) convertView
				.findViewById(R.id.icon);
		TextView titleTxt = (TextView) convertView.findViewById(R.id.label);
		CheckBox box = (CheckBox) convertView.findViewById(R.id.checkBox);
		SynInfo synBean = synList.get(position);
		// This icon is always replaced just below by syn0mg or syn1mg, depending on state.
		iconImg.setImageURL(synBean.icon);
		titleTxt.setText(synBean.title);
		// Only the exact string "0" gives an unchecked box; any other value, including null, gives
		// a checked box.
		if ("0".equals(synBean.state)) {
			box.setChecked(false);
			iconImg.setImageURL(synBean.syn0mg);
		} else {
			box.setChecked(true);
			iconImg.setImageURL(synBean.syn1mg);
		}
		return convertView;
	}

	private void editSync() {
	}
}
