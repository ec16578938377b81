/*
 * Shows the message board of one group, whose `poiId` comes from `BaseGpAct`, as a paged list.
 * Tapping a message opens its replies, and the header box opens a composer for a new top-level
 * message. Pages load through `GroupLogic` and a callback that posts to `mHandler`, which appends
 * to `dataList` and shows or drops the "more" footer. When the replies screen returns, the request
 * code maps the result back to the row that was opened.
 */
package com.ralvitor.maapin.groups;

import android.content.Intent;
import android.os.Handler;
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

public class GroupMsgAct extends BaseGpAct implements AdapterView.OnItemClickListener {
	private ArrayList<GpMsgInfo> dataList = new ArrayList<GpMsgInfo>();
	private ListView mListView;
	private LocalAdapter mAdapter;
	private GetGpMsgParam param = new GetGpMsgParam();
	private GroupLogic logic = new GroupLogic();
	protected void initContext() {
		setContentView(R.layout.gp_latest);
		mListView = (ListView) findViewById(R.id.list);
		footerView = ViewUtil.getFooterView(this);
		footerView.setVisibility(View.GONE);
		mListView.addFooterView(footerView);
		mListView.setOnItemClickListener(this);
		mAdapter = new LocalAdapter();
		mListView.setAdapter(mAdapter);
		findViewById(R.id.msg_box).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(baseContext, GroupNewMsgAct.class);
				LeaveGpMsgParam param = new LeaveGpMsgParam();
				// A pid of "0" marks a new top-level message rather than a reply.
				param.pid = "0";
				param.poiId = poiId;
				intent.putExtra(IntentExtras.EXTRA_NEW_GP_MSG_PARAM, param);
				// A negative request code means no result is delivered, so `onActivityResult`
				// never sees this screen and never treats -1 as a list index.
				startActivityForResult(intent, -1);
			}
		});
		
		// `poiId` must be set before the first fetch, since `param` is reused for every page.
		param.poiId = poiId;
		getMsgList();
	}
	
	protected static final int MSG_RES_OK = 225;
	protected static final int MSG_RES_ERR = 226;
	private void getMsgList() {
		showPs();
		IDataCallback<ArrayList<GpMsgInfo>> dataCallback = new IDataCallback<ArrayList<GpMsgInfo>>(){
			@Override
			public void onGetData(ArrayList<GpMsgInfo> data) {
				mHandler.sendMessage(mHandler.obtainMessage(MSG_RES_OK, data));
			}
			@Override
			public void onError(String reason) {
				mHandler.sendMessage(mHandler.obtainMessage(MSG_RES_ERR, reason));
			}
		};
		logic.getMsgs(param, dataCallback);
	}
	
	private TextView footerView;
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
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
				// This is the same full-page test as in the groups list. With pageSize 20 and
				// start 0, getting 20 keeps the footer; a later short page removes it.
				if (dataList.size() >= param.page.start + param.page.pageSize && dataList.size() != 0) {
					if (footerView != null)footerView.setVisibility(View.VISIBLE);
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
				// On error the footer is only hidden, not removed, so a later successful full page
				// can show it again.
				if (footerView != null)footerView.setVisibility(View.GONE);
			default:
				break;
			}
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A position past the data is the footer row, so the tap advances `start` by one page and
		// fetches.
		if (position >= dataList.size()) {
			param.page.start += param.page.pageSize;
			getMsgList();
		} else {
			Intent intent = new Intent(baseContext, GroupMsgRepliesAct.class);
			intent.putExtra("poiId",poiId);
			intent.putExtra("id",dataList.get(position).id);
			intent.putExtra(IntentExtras.EXTRA_GP_MSG,dataList.get(position));
			// The row position is used as the request code so the result can be matched to the
			// message that was opened.
			startActivityForResult(intent, position);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			GpMsgInfo msgInfo = dataList.get(requestCode);
			int diff = data.getIntExtra("diff", 0);
			// `replyNum` is stored as a string and must parse as an int. Returning with diff 2 on
			// "3" stores "5". This relies on the list not changing order between the launch and
			// the result.
			msgInfo.replyNum = (Integer.parseInt(dataList.get(requestCode).replyNum) + diff) + "";
			mListView.invalidateViews();
		}
	} 
	
	private class LocalAdapter extends BaseAdapter {
		private LayoutInflater mInflater = LayoutInflater.from(baseContext);
		@Override
		public int getCount() {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.gp_latest_item, parent, false);
			}
			final GpMsgInfo msgInfo = dataList.get(position);
			URLImageView headImg = (URLImageView) convertView.findViewById(R.id.icon);
			// Both branches set the avatar because rows are recycled; passing `null` clears an
			// image left from a previous row.
			if (!TextUtils.isEmpty(msgInfo.user.getUserImage())) {
				headImg.setImageURL(msgInfo.user.getUserImage());
			} else {
				headImg.setImageURL(null);
			}
			// The image marker is shown only for messages whose `img` is non-empty.
			convertView.findViewById(R.id.img).setVisibility(TextUtils.isEmpty(msgInfo.img) ? View.GONE : View.VISIBLE);
			TextView nameView = (TextView) convertView.findViewById(R.id.user_name);
			nameView.setText(msgInfo.user.getName());
			TextView infoView = (TextView) convertView.findViewById(R.id.comment_text);
			infoView.setText(msgInfo.info);
			TextView timeView = (TextView) convertView.findViewById(R.id.comment_time);
			timeView.setText(msgInfo.createdAt);
			TextView ReplyView = (TextView) convertView.findViewById(R.id.comment_relay_count);
			ReplyView.setText("回复" + msgInfo.replyNum);
			return convertView;
		}
		
	}
}
