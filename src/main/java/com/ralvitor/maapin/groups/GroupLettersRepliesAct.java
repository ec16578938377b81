/*
 * Shows the replies under one group letter, whose id comes in the "id" extra, a page at a time,
 * and posts new replies. Fetch and send callbacks post messages to mHandler. mHandler appends
 * fetched pages, or appends the locally built reply once the send succeeds. mAdded counts
 * successful sends. onBackPressed returns that count as "diff", and GroupLettersAct adds it to the
 * letter's reply count.
 */
package com.ralvitor.maapin.groups;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.params.GetGpLetterDetailParam;
import com.ralvitor.http.params.GpLetterParam;
import com.ralvitor.http.tasks.GetGpLetterTask.GpLetterInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.gp.GroupLogic;
import com.ralvitor.maapin.R;
import com.ralvitor.widget.URLImageView;
import com.ralvitor.widget.ViewUtil;

import java.util.ArrayList;

public class GroupLettersRepliesAct extends BaseGpAct implements
		AdapterView.OnItemClickListener {

	protected static final int MSG_SEND_MSG_OK = 228;
	protected static final int MSG_SEND_MSG_ERR = 227;
	protected static final int MSG_RES_OK = 225;
	protected static final int MSG_RES_ERR = 226;
	private TextView footerView;
	private ArrayList<GpLetterInfo> dataList = new ArrayList<GpLetterInfo>();
	private LocalAdapter mAdapter;

	private GetGpLetterDetailParam mParam = new GetGpLetterDetailParam();
	private ListView mListView;
	private String parentId;
	
	private GroupLogic logic = new GroupLogic();
	
	/**
	 * The reply being sent, built before the request and appended to the list by the send-success
	 * case. Each reply call replaces it.
	 */
	private GpLetterInfo tempInfo = new GpLetterInfo();

	@Override
	protected void initContext() {
		setContentView(R.layout.gp_letter_reply);
		
		// The title image shows only when Gp.MaapinState is false.
		if(!Gp.MaapinState){
			if(!Gp.MaapinState)
				findViewById(R.id.titleImg).setVisibility(View.VISIBLE);
			else
				findViewById(R.id.titleImg).setVisibility(View.GONE);
		}
		
		Gp.setTopBarColor(findViewById(R.id.titleBar));
		Bundle bundle = getIntent().getExtras();
		// parentId is read only when the intent has extras; otherwise it stays null and is sent as
		// the pid.
		if (bundle != null) {
			parentId = getIntent().getStringExtra("id");
		}
		
		mListView = (ListView) findViewById(R.id.list);

		footerView = ViewUtil.getFooterView(this);
		footerView.setVisibility(View.GONE);
		mListView.addFooterView(footerView);

		mListView.setOnItemClickListener(this);
		mAdapter = new LocalAdapter();
		mListView.setAdapter(mAdapter);

		mParam.pid = parentId;
		getMyLetters();
		
		findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reply();
			}
		});
	}
	
	/**
	 * Builds the row for the reply from the current user, with a fixed time label, then sends the
	 * trimmed text. The row and the request carry the same text. Empty input sends nothing and
	 * changes nothing.
	 */
	private void reply(){
		tempInfo = new GpLetterInfo();
		tempInfo.user = MPApplication.user;
		tempInfo.created_at = "刚刚";
		
		TextView editView = (TextView)findViewById(R.id.msg_box);
		String strMsg = editView.getText().toString();
		if(!TextUtils.isEmpty(strMsg)){
			
			GpLetterParam param=new GpLetterParam();
			param.userId = appContext.userId;
			param.recId = parentId;
			param.poiId = poiId;
			param.info = strMsg.trim();
			tempInfo.info = strMsg.trim();
			
			IDataCallback<String> dataCallback = new IDataCallback<String>() {
				@Override
				public void onGetData(String data) {
					// Counted in the callback, before the handler runs, so the count holds even if
					// the screen is closed first.
					mAdded++;
					mHandler.obtainMessage(MSG_SEND_MSG_OK, data).sendToTarget();					
				}

				@Override
				public void onError(String reason) {
					mHandler.obtainMessage(MSG_SEND_MSG_ERR, reason)
							.sendToTarget();
				}
			};
			
			logic.sendGpMsg(param, dataCallback);
		}
	}

	private void getMyLetters() {
		showPs();
		IDataCallback<ArrayList<GpLetterInfo>> dataCallback = new IDataCallback<ArrayList<GpLetterInfo>>() {

			@Override
			public void onError(String reason) {
				mHandler.sendMessage(mHandler.obtainMessage(MSG_RES_ERR,
						reason));
			}

			@Override
			public void onGetData(ArrayList<GpLetterInfo> data) {
				mHandler.sendMessage(mHandler.obtainMessage(MSG_RES_OK, data));
			}

		};

		logic.getGpLetterDetail(mParam, dataCallback);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only hidePs is called here; sending a reply shows no progress indicator.
			hidePs();

			switch (msg.what) {
			case MSG_RES_OK:
				if (dataList == null) {
					dataList = new ArrayList<GpLetterInfo>();
				}

				if (dataList.size() == 0 || mAdapter == null) {
					dataList.addAll((ArrayList<GpLetterInfo>) msg.obj);
					mAdapter = new LocalAdapter();
					mListView.setAdapter(mAdapter);
				} else {
					dataList.addAll((ArrayList<GpLetterInfo>) msg.obj);
					mAdapter.notifyDataSetChanged();
				}

				// Same footer rule as the letters list: a short or empty result removes the footer
				// for good and stops paging.
				if (dataList.size() < mParam.page.start + mParam.page.pageSize
						|| dataList.size() == 0) {
					if (footerView != null) {
						footerView.setVisibility(View.GONE);
						mListView.removeFooterView(footerView);
						footerView = null;
					}
				} else if (footerView != null) {
					footerView.setVisibility(View.VISIBLE);
				}
				break;
			case MSG_RES_ERR:
				showToast((CharSequence) msg.obj);
				break;
			case MSG_SEND_MSG_OK:
				// Appends tempInfo, the reply built by the latest reply call, at the end of the
				// list, then clears the input box.
				dataList.add(tempInfo);
				mAdapter.notifyDataSetChanged();
				showToast((CharSequence) msg.obj);
				TextView msgView = (TextView)findViewById(R.id.msg_box);
				msgView.setText("");
				break;
			case MSG_SEND_MSG_ERR:
				showToast((CharSequence) msg.obj);
				break;
			}
		}

	};

	/**
	 * Binds each reply to a gp_reply_item row: avatar, author name, text and time. Unlike the
	 * letters list, it shows no reply count.
	 */
	private class LocalAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public LocalAdapter() {
			super();
			mInflater = LayoutInflater.from(baseContext);
		}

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
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.gp_reply_item, parent,
						false);
			}

			GpLetterInfo info = dataList.get(position);
			
			URLImageView headImg = (URLImageView) convertView
					.findViewById(R.id.icon);
			if (!TextUtils.isEmpty(info.user.getUserImage())) {
				headImg.setImageURL(info.user.getUserImage());
			}else{
				headImg.setImageURL(null);
			}

			TextView nameView = (TextView) convertView
					.findViewById(R.id.user_name);
			nameView.setText(info.user.getName());

			TextView infoView = (TextView) convertView
					.findViewById(R.id.comment_text);
			infoView.setText(info.info);

			TextView timeView = (TextView) convertView
					.findViewById(R.id.comment_time);
			timeView.setText(info.created_at);

			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the footer row responds: it moves the window forward one page and fetches again.
		// Reply rows do nothing.
		if (position >= dataList.size()) {
			mParam.page.start += mParam.page.pageSize;
			getMyLetters();
		}
	}

	/**
	 * The number of replies sent successfully on this screen, returned to the caller as "diff".
	 */
	private int mAdded = 0;

	@Override
	public void onBackPressed() {
		// Always returns RESULT_OK, even when nothing was sent. For example, two successful sends
		// return diff 2.
		Intent it = new Intent();
		it.putExtra("diff", mAdded);
		setResult(Activity.RESULT_OK, it);
		finish();
	}

}
