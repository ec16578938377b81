/*
 * Shows one group message as a non-selectable list header above its replies, loads the replies a
 * page at a time, and lets the user post a reply or share the message. Network results arrive
 * through IDataCallback methods, which only post a Message to mHandler, and the handler then
 * changes dataList and the adapter on the thread that created it. initContext needs the
 * EXTRA_GP_MSG extra, because it reads the message and its user to build the header before it
 * requests the first page. Each reply posted here is appended from a locally built entry and
 * counted in mAdded, and onBackPressed returns that count to the caller as "diff".
 */
package com.ralvitor.maapin.groups;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

import com.ralvitor.http.HttpConfig;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.FreshNewsInfo;
import com.ralvitor.http.info.GpMsgInfo;
import com.ralvitor.http.params.AddFavParams;
import com.ralvitor.http.params.GetGpMsgParam;
import com.ralvitor.http.params.LeaveGpMsgParam;
import com.ralvitor.http.params.ShareParam;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SyncLogic;
import com.ralvitor.logic.gp.GroupLogic;
import com.ralvitor.logic.gp.ResultInfo;
import com.ralvitor.logic.speak.FreshNewsLogic;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.search.ShareAct;
import com.ralvitor.maapin.settings.account.LoginAct;
import com.ralvitor.widget.URLImageView;
import com.ralvitor.widget.ViewUtil;

import java.util.Collection;

public class GroupMsgRepliesAct extends BaseGpAct implements AdapterView.OnItemClickListener,
		IDataCallback<BaseListInfo<FreshNewsInfo>> {

	/**
	 * Message codes for mHandler; callbacks send them and handleMessage switches on them.
	 */
	public static final int MSG_LEAVE_MSG_OK = 227;

	protected static final int MSG_RES_ERR = 226, MSG_RES_OK = 225;

	public static final int MSG_TOAST = 228;

	private GpMsgInfo extraGpMsg;

	private TextView footerView;

	private LocalAdapter mAdapter;

	private LayoutInflater mInflater;

	private ListView mListView;

	private String parentId;

	/**
	 * Holds every loaded page, appended in order, so its size is the total number of replies
	 * loaded so far.
	 */
	private BaseListInfo<FreshNewsInfo> dataList = new BaseListInfo<FreshNewsInfo>();

	/**
	 * Only page.start and page.pageSize are read for paging; start moves forward by one page size
	 * each time the footer row is tapped.
	 */
	private GetGpMsgParam mParam = new GetGpMsgParam();

	private GroupLogic logic = new GroupLogic();

	/**
	 * Created while the activity is constructed, so it runs on the main thread; this lets
	 * callbacks from other threads change views safely. hidePs runs for every message, so any
	 * progress indicator is hidden whichever result arrives.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			hidePs();
			switch (msg.what) {
			case MSG_RES_OK:
				if (dataList == null) {
					dataList = new BaseListInfo<FreshNewsInfo>();
				}
				// An empty list or a missing adapter gets a fresh adapter; otherwise the existing
				// adapter is told that rows were added.
				if (dataList.size() == 0 || mAdapter == null) {
					dataList.addAll((Collection<? extends FreshNewsInfo>) msg.obj);
					mAdapter = new LocalAdapter();
					mListView.setAdapter(mAdapter);
				} else {
					dataList.addAll((Collection<? extends FreshNewsInfo>) msg.obj);
					mAdapter.notifyDataSetChanged();
				}
				// Because dataList holds all pages, a size of at least start + pageSize means the
				// latest page was full and more may exist. For example, with pageSize 10 and start
				// 10, a total of 20 keeps the footer, while 17 removes it and sets it to null.
				// Once removed, the footer is never added again.
				if (dataList.size() >= mParam.page.start + mParam.page.pageSize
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
				break;
			case MSG_LEAVE_MSG_OK:
				// Appends the entry built in reply() rather than reloading, so the new reply shows
				// at once with its local "just now" time text.
				dataList.add(tempInfo);
				mAdapter.notifyDataSetChanged();
				showToast(((ResultInfo) msg.obj).desc);
				((TextView) findViewById(R.id.msg_box)).setText("");
				break;
			case MSG_TOAST:
				if (msg.obj != null) {
					showToast((CharSequence) msg.obj);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Replaced on each reply() call and read when MSG_LEAVE_MSG_OK is handled, so it always holds
	 * the most recently submitted reply.
	 */
	private FreshNewsInfo tempInfo = new FreshNewsInfo();

	/** 新增评论数量 */
	private int mAdded = 0;

	@Override
	protected void initContext() {
		// Builds the header, footer and adapter before the first request, because the ListView
		// needs header and footer views added before a page of replies is shown.
		setContentView(R.layout.gp_msg_reply);
		mInflater = LayoutInflater.from(baseContext);
		View headView = mInflater.inflate(R.layout.gp_msg_reply_header, null);

		if (!Gp.MaapinState) {
			if (!Gp.MaapinState) {
				findViewById(R.id.titleImg).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.titleImg).setVisibility(View.GONE);
			}
		}
		Gp.setTopBarColor(findViewById(R.id.titleBar));

		mListView = (ListView) findViewById(R.id.list);
		footerView = ViewUtil.getFooterView(GroupMsgRepliesAct.this);
		footerView.setVisibility(View.GONE);
		mListView.addFooterView(footerView);
		mListView.setOnItemClickListener(this);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// parentId is the id whose replies are fetched and the pid that new replies are posted
			// under.
			parentId = getIntent().getStringExtra("id");
			extraGpMsg = (GpMsgInfo) bundle
					.getSerializable(IntentExtras.EXTRA_GP_MSG);
		}
		mParam.poiId = poiId;

		// If the EXTRA_GP_MSG extra is missing, extraGpMsg is null here.
		if (!TextUtils.isEmpty(extraGpMsg.user.getUserImage())) {
			URLImageView headImg = (URLImageView) headView
					.findViewById(R.id.icon);
			headImg.setImageURL(extraGpMsg.user.getUserImage());
		}

		TextView nameView = (TextView) headView.findViewById(R.id.name);
		nameView.setText(extraGpMsg.user.getName());

		TextView infoView = (TextView) headView.findViewById(R.id.info);
		infoView.setText(extraGpMsg.info);

		URLImageView img = (URLImageView) headView.findViewById(R.id.img);
		if (!TextUtils.isEmpty(extraGpMsg.img)) {
			img.setImageURL(extraGpMsg.img);
			img.setVisibility(View.VISIBLE);
		} else {
			img.setVisibility(View.GONE);
		}

		TextView timeView = (TextView) headView.findViewById(R.id.createAt);
		timeView.setText(extraGpMsg.createdAt);

		TextView relplyView = (TextView) headView.findViewById(R.id.replyNum);
		relplyView.setVisibility(View.GONE);
		relplyView.setText("回复" + extraGpMsg.replyNum);

		// Passing false makes the header unclickable, but it still takes position 0, so reply rows
		// start at position 1.
		mListView.addHeaderView(headView, null, false);

		mAdapter = new LocalAdapter();
		mListView.setAdapter(mAdapter);

		// 分享

		findViewById(R.id.btnShare).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Sharing needs a logged-in user; otherwise the user is sent to LoginAct.
						if (!(HttpConfig.checkLogin())) {
							showToast("您还未登陆，请先登陆！");
							startActivity(LoginAct.class);
						} else {
							new AlertDialog.Builder(baseContext)
									.setInverseBackgroundForced(true)
									.setTitle("分享")
									.setIcon(R.drawable.b8)
									.setItems(
											new String[] { "微博社区", "站内信" },
											new DialogInterface.OnClickListener() {

												public void onClick(
														DialogInterface dialog,
														int which) {
													// 分享
													if (which == 1) {
														Intent it = new Intent(
																baseContext,
																ShareAct.class);
														ShareParam sp = new ShareParam();
														sp.tab_name = AddFavParams.TabName.user_fresh_newses
																.toString();
														sp.tab_id = extraGpMsg.id;
														it.putExtra("share", sp);

														startActivity(it);
													} else {
														SyncLogic
																.createSyncDialog(
																		baseContext,
																		new IDataCallback<String>() {

																			@Override
																			public void onGetData(
																					String data) {
																				final String sns = data;
																				if (!TextUtils
																						.isEmpty(sns)) {
																					new FreshNewsLogic()
																							.shareFreshNews(
																									null,
																									sns,
																									extraGpMsg.id,
																									new IDataCallback<String>() {

																										@Override
																										public void onError(
																												String reason) {
																											// Both outcomes go through MSG_TOAST, which shows
																											// the text only when it is not null.
																											mHandler.sendMessage(mHandler
																													.obtainMessage(
																															MSG_TOAST,
																															reason));
																										}

																										@Override
																										public void onGetData(
																												String data) {
																											mHandler.sendMessage(mHandler
																													.obtainMessage(
																															MSG_TOAST,
																															data));
																										}
																									});
																				}
																			}

																			@Override
																			public void onError(
																					String reason) {
																			}
																		})
																		.show();
													}

												}

											}).show();
						}
					}

				});

		// Requests the first page, starting at page.start, once the header and adapter are in
		// place.
		getMsgReplies(parentId);
		findViewById(R.id.btnSend).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						reply();
					}

				});

	}

	@Override
	public void onBackPressed() {
		// Always returns RESULT_OK with the number of replies posted here, so the list screen can
		// adjust this message's reply count.
		Intent it = new Intent();
		it.putExtra("diff", mAdded);
		setResult(RESULT_OK, it);
		finish();
	}

	/**
	 * Posts the text in msg_box as a reply to parentId. An empty box sends nothing.
	 */
	private void reply() {

		tempInfo = new FreshNewsInfo();
		tempInfo.user_name = appContext.user.getName();
		tempInfo.user_image_url = appContext.user.image;
		tempInfo.created_at = "刚刚";

		TextView editView = (TextView) findViewById(R.id.msg_box);
		final String strMsg = editView.getText().toString();
		if (!TextUtils.isEmpty(strMsg)) {
			LeaveGpMsgParam param = new LeaveGpMsgParam();
			param.pid = parentId;
			param.poiId = poiId;
			// The same trimmed text is sent to the server and kept in tempInfo for display.
			param.info = strMsg.trim();
			tempInfo.info = strMsg.trim();
			IDataCallback<ResultInfo> callBack = new IDataCallback<ResultInfo>() {
				@Override
				public void onGetData(final ResultInfo data) {
					// Counted only when the server accepts the reply, so failed posts do not
					// change the "diff" result.
					mAdded++;
					mHandler.sendMessage(mHandler.obtainMessage(
							MSG_LEAVE_MSG_OK, data));

				}

				@Override
				public void onError(String reason) {
					mHandler.sendMessage(mHandler.obtainMessage(MSG_RES_ERR,
							reason));
				}
			};
			logic.leaveMsg(param, callBack, null);
		}
	}

	/**
	 * Reports an error from loading replies; mHandler turns it into a toast.
	 */
	public void onError(String reason) {
		mHandler.sendMessage(mHandler.obtainMessage(MSG_RES_ERR, reason));
	}

	@Override
	public void onGetData(BaseListInfo<FreshNewsInfo> data) {
		mHandler.sendMessage(mHandler.obtainMessage(MSG_RES_OK, data));
	}

	private void getMsgReplies(String id) {
		showPs();
		logic.getGpMsgReplies(mParam.page.start, id, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// With the header at position 0, the footer sits at dataList.size() + 1, so this test only
		// matches the footer. For example, with 10 replies the footer is at position 11.
		if (position >= dataList.size() + 1) {
			mParam.page.start += mParam.page.pageSize;
			getMsgReplies(parentId);
		}
	}

	/**
	 * Maps dataList one-to-one onto rows; the ListView adds the header and footer around them.
	 */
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
				convertView = mInflater.inflate(R.layout.gp_reply_item, parent,
						false);
			}
			FreshNewsInfo info = dataList.get(position);
			URLImageView headImg = (URLImageView) convertView
					.findViewById(R.id.icon);
			if (!TextUtils.isEmpty(info.user_image_url)) {
				headImg.setImageURL(info.user_image_url);
			} else {
				// Clears the image of a recycled row so it does not keep the previous reply's
				// avatar.
				headImg.setImageURL(null);
			}

			TextView nameView = (TextView) convertView
					.findViewById(R.id.user_name);
			nameView.setText(info.user_name);

			TextView infoView = (TextView) convertView
					.findViewById(R.id.comment_text);
			infoView.setText(info.info);

			TextView timeView = (TextView) convertView
					.findViewById(R.id.comment_time);
			timeView.setText(info.created_at);

			return convertView;
		}

	}

}
