/*
 * Lists the current user's own group messages page by page. Tapping a message opens its replies
 * screen, and the message box opens a screen for writing a new message. Pages arrive through a
 * callback that only posts to mHandler, which then grows dataList and refreshes the list. The
 * position of each opened message is used as its request code, so the returned "diff" can be added
 * to that row's reply count.
 */
package com.ralvitor.maapin.groups;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvitor.http.info.GpMsgInfo;
import com.ralvitor.http.params.GetGpMsgParam;
import com.ralvitor.http.params.LeaveGpMsgParam;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.gp.GroupLogic;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.widget.URLImageView;
import com.ralvitor.widget.ViewUtil;

import java.util.ArrayList;
import java.util.Collection;

public class GroupMyMsgAct extends BaseGpAct implements AdapterView.OnItemClickListener {

	protected static final int MSG_RES_ERR = 226, MSG_RES_OK = 225;

	private TextView footerView;

	private LocalAdapter mAdapter;

	private ListView mListView;

	/**
	 * Holds every loaded page in order, so a list position can be used directly as an index.
	 */
	private ArrayList<GpMsgInfo> dataList = new ArrayList<GpMsgInfo>();

	private GetGpMsgParam param = new GetGpMsgParam();

	private GroupLogic logic = new GroupLogic();

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hidePs();
			switch (msg.what) {
			case MSG_RES_OK:
				if (dataList == null) {
					dataList = new ArrayList<GpMsgInfo>();
				}
				if (dataList.size() == 0 || mAdapter == null) {
					dataList.addAll((Collection<? extends GpMsgInfo>) msg.obj);
					mAdapter = new LocalAdapter();
					mListView.setAdapter(mAdapter);
				} else {
					dataList.addAll((Collection<? extends GpMsgInfo>) msg.obj);
					mAdapter.notifyDataSetChanged();
				}
				// dataList holds all pages, so reaching start + pageSize means the last page was
				// full and the footer stays as a "load more" row. A shorter page removes the
				// footer for good. For example, with pageSize 10 and start 0, 6 messages remove
				// it.
				if (dataList.size() >= param.page.start + param.page.pageSize
						&& dataList.size() != 0) {
					if (footerView != null) {
						footerView.setVisibility(View.VISIBLE);
					}
				} else {
					if (footerView != null) {
						footerView.setVisibility(View.GONE);
						mListView.removeFooterView(footerView);
						footerView = null;
					}
				}
				break;
			case MSG_RES_ERR:
				showToast((CharSequence) msg.obj);
				// On error the footer is hidden but stays attached, so a later successful load can
				// show it again.
				if (footerView != null) {
					footerView.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void initContext() {
		setContentView(R.layout.gp_my_msg);
		mListView = (ListView) findViewById(R.id.list);
		footerView = ViewUtil.getFooterView(GroupMyMsgAct.this);
		footerView.setVisibility(View.GONE);
		mListView.addFooterView(footerView);
		mListView.setOnItemClickListener(this);
		mAdapter = new LocalAdapter();
		mListView.setAdapter(mAdapter);

		findViewById(R.id.msg_box).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(baseContext,
								GroupNewMsgAct.class);
						// Starts a new message with pid "0" and this screen's poiId, using request
						// code 0.
						LeaveGpMsgParam param = new LeaveGpMsgParam();
						param.pid = "0";
						param.poiId = poiId;
						intent.putExtra(IntentExtras.EXTRA_NEW_GP_MSG_PARAM,
								param);
						startActivityForResult(intent, 0);
					}
				});

		param.poiId = poiId;
		getMyMsgs();
	}

	private void getMyMsgs() {
		showPs();
		IDataCallback<ArrayList<GpMsgInfo>> dataCallback = new IDataCallback<ArrayList<GpMsgInfo>>() {

			@Override
			public void onError(String reason) {
				mHandler.sendMessage(mHandler
						.obtainMessage(MSG_RES_ERR, reason));
			}

			@Override
			public void onGetData(ArrayList<GpMsgInfo> data) {
				mHandler.sendMessage(mHandler.obtainMessage(MSG_RES_OK, data));
			}
		};
		logic.getMyMsgs(param, dataCallback);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// This list has no header, so the footer sits at dataList.size(), and a tap there requests
		// the next page.
		if (position >= dataList.size()) {
			param.page.start += param.page.pageSize;
			getMyMsgs();
		} else {
			GpMsgInfo info = dataList.get(position);
			// Sets the user before passing the message on, because the replies screen reads
			// extraGpMsg.user to fill its header.
			info.user = appContext.user;
			Intent intent = new Intent(baseContext, GroupMsgRepliesAct.class);
			intent.putExtra("poiId", poiId);
			intent.putExtra("id", info.id);
			intent.putExtra(IntentExtras.EXTRA_GP_MSG, info);
			// The request code is the row position, which onActivityResult uses to find the
			// message again.
			startActivityForResult(intent, position);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// requestCode is the row position passed to startActivityForResult, so it points to
			// the message that was opened.
			GpMsgInfo info = dataList.get(requestCode);
			int diff = data.getIntExtra("diff", 0);
			// replyNum is stored as text, so it is parsed, the diff is added, and the sum is
			// written back as a string. For example, "3" with diff 2 becomes "5".
			info.replyNum = "" + (Integer.parseInt(dataList.get(requestCode).replyNum) + diff);
			// Redraws the visible rows so the new reply count shows without rebuilding the
			// adapter.
			mListView.invalidateViews();
		}
	}

	private class LocalAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public LocalAdapter() {
			mInflater = LayoutInflater.from(baseContext);
		}

		public int getCount() {
			return dataList == null ? 0 : dataList.size();
		}

		public Object getItem(int position) {
			return dataList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.gp_latest_item, parent, false);
			}
			GpMsgInfo info = dataList.get(position);
			URLImageView view = (URLImageView) convertView
					.findViewById(R.id.icon);
			// Every row shows the logged-in user's avatar and name rather than values from the
			// message itself, since this list only holds the user's own messages.
			view.setImageURL(appContext.user.getUserImage());
			// Only the visibility of the attached image view is set here; no image URL is loaded
			// into it.
			convertView.findViewById(R.id.img).setVisibility(TextUtils.isEmpty(info.img) ? View.GONE : View.VISIBLE);
			
			TextView nameView = (TextView) convertView.findViewById(R.id.user_name);
			nameView.setText(appContext.user.getName());

			TextView infoView = (TextView) convertView.findViewById(R.id.comment_text);
			infoView.setText(info.info);

			TextView timeView = (TextView) convertView.findViewById(R.id.comment_time);
			timeView.setText(info.createdAt);

			TextView ReplyView = (TextView) convertView.findViewById(R.id.comment_relay_count);
			ReplyView.setText("回复" + info.replyNum);

			return convertView;
		}
	}

}
