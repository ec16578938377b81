/*
 * Lists real-time messages from the app-wide msgList, one row each with sender name, time and
 * text. The activity keeps a reference to that shared list, not a copy, and the adapter reads it
 * on every call. Opening the screen cancels the notification whose id is the title_rt_msg string
 * resource id, so the code that posts it must use the same id.
 */
package com.ralvitor.maapin.message;

import android.app.NotificationManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvitor.application.MPApplication;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;

import java.util.List;

/**
 * 实时消息列表（由 RtMessageService 的通知打开）
 */
public class RTMsgListAct extends BaseActivity {

	private ListView mListView;
	private List<RtMsg> dataList;

	@Override
	protected void initContext() {
		setContentView(R.layout.list_rt_msg);
		setTitle(getString(R.string.title_rt_msg));
		// Assignment shares the application's list, so entries added to it show up on the next
		// redraw of the list.
		dataList = MPApplication.appContext.msgList;
		mListView = (ListView) findViewById(R.id.list);
		// The empty view appears whenever the count is zero, which includes a null list.
		mListView.setEmptyView(findViewById(R.id.empty));
		mListView.setAdapter(new LocalAdapter());
		// 已查看，取消通知
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(R.string.title_rt_msg);
	}

	private class LocalAdapter extends BaseAdapter {
		private LayoutInflater mInflater = LayoutInflater.from(baseContext);

		@Override
		public int getCount() {
			// A null list counts as zero rows, so getItem and getView are never reached with it.
			return dataList == null ? 0 : dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when none is offered for reuse, and all three texts are reset
			// on every call.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_rt_msg, parent, false);
			}
			RtMsg msg = dataList.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(msg.userName);
			((TextView) convertView.findViewById(R.id.time)).setText(msg.time);
			((TextView) convertView.findViewById(R.id.info)).setText(msg.info);
			return convertView;
		}
	}
}
