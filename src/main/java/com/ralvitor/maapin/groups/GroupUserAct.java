/*
 * Lists a group's members page by page, with per-row buttons to send a private message and to add
 * or remove a friend. initContext sets the group id on the query and loads the first page.
 * getUserList calls GroupLogic, and the callback posts MSG_RES_OK or MSG_RES_ERR to mHandler,
 * which appends the page and decides whether the footer stays. A click on a position past the data
 * advances the page start and fetches again. LocalAdapter binds rows from dataList. Its message
 * dialog reports through mHandler, while friend add and delete report through the adapter's own
 * friendHandler.
 */
package com.ralvitor.maapin.groups;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvitor.http.info.GpUserInfo;
import com.ralvitor.http.params.GetGpUsersParam;
import com.ralvitor.http.params.GpLetterParam;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.gp.GroupLogic;
import com.ralvitor.logic.usr.UsrLogic;
import com.ralvitor.maapin.R;
import com.ralvitor.widget.URLImageView;
import com.ralvitor.widget.ViewUtil;

import java.util.ArrayList;
import java.util.Collection;

/**
 * @category 好友列表
 * 
 */
public class GroupUserAct extends BaseGpAct implements AdapterView.OnItemClickListener {
	private ArrayList<GpUserInfo> dataList = new ArrayList<GpUserInfo>();
	private GetGpUsersParam param = new GetGpUsersParam();
	private ListView mListView;
	private TextView footerView;
	private LocalAdapter mAdapter;
	private GroupLogic gpLogic = new GroupLogic();
	private UsrLogic usrLogic = new UsrLogic();
	/**
	 * Message codes handled by mHandler, for list loading and for private-message sending.
	 */
	protected static final int MSG_RES_OK = 224;
	protected static final int MSG_RES_ERR = 225;
	protected static final int MSG_SEND_MSG_ERR = 226;
	protected static final int MSG_SEND_MSG_OK = 227;

	@Override
	protected void initContext() {
		// 设置Layout
		setContentView(R.layout.gp_friends);

		mListView = (ListView) findViewById(R.id.list);
		// The footer starts hidden and is shown only once a full page has arrived.
		footerView = ViewUtil.getFooterView(this);
		footerView.setVisibility(View.GONE);
		mListView.addFooterView(footerView);
		mListView.setOnItemClickListener(this);

		mAdapter = new LocalAdapter();
		mListView.setAdapter(mAdapter);

		param.poiId = poiId;
		getUserList();
	}

	private void getUserList() {
		showPs();

		IDataCallback<ArrayList<GpUserInfo>> callback = new IDataCallback<ArrayList<GpUserInfo>>() {
			@Override
			public void onGetData(ArrayList<GpUserInfo> data) {
				// Posted to mHandler so the list and adapter are changed on the thread that
				// created the activity.
				mHandler.sendMessage(mHandler.obtainMessage(MSG_RES_OK, data));
			}

			@Override
			public void onError(String errMsg) {
				mHandler.sendMessage(mHandler
						.obtainMessage(MSG_RES_ERR, errMsg));
			}
		};
		gpLogic.getGpUsers(param, callback);
	}

	// 消息处理
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress indicator is hidden for every message, including private-message
			// results, and before the switch runs.
			hidePs();
			switch (msg.what) {
			case MSG_RES_OK:
				if (dataList == null) {
					dataList = new ArrayList<GpUserInfo>();
				}
				// If the list is empty (the first page) or there is no adapter, a new adapter is
				// installed; otherwise the page is appended and the existing adapter refreshed.
				if (dataList.size() == 0 || mAdapter == null) {
					dataList.addAll((Collection<? extends GpUserInfo>) msg.obj);
					mAdapter = new LocalAdapter();
					mListView.setAdapter(mAdapter);
				} else {
					dataList.addAll((Collection<? extends GpUserInfo>) msg.obj);
					mAdapter.notifyDataSetChanged();
				}

				// The footer stays only while the list is as long as the pages requested so far.
				// For example, with start 0 and pageSize 10, a 10-item list keeps it, but 7 items
				// means the last page, so the footer is removed.
				if (dataList.size() >= param.page.start + param.page.pageSize
						&& dataList.size() != 0) {
					if (footerView != null) {
						footerView.setVisibility(View.VISIBLE);
					}
				} else {
					if (footerView != null) {
						footerView.setVisibility(View.GONE);
						// Once removed and nulled the footer never returns, and the null checks
						// above keep later pages from touching it.
						mListView.removeFooterView(footerView);
						footerView = null;
					}
				}
				break;
			case MSG_RES_ERR:
				showToast((CharSequence) msg.obj);
				break;

			case MSG_SEND_MSG_ERR:
				showToast((CharSequence) msg.obj);
				break;
			case MSG_SEND_MSG_OK:
				showToast((CharSequence) msg.obj);
				break;
			}

		}
	};

	/**
	 * @category 好友列表适配器
	 */
	private class LocalAdapter extends BaseAdapter {
		/**
		 * Both friend add and friend delete use these codes for friendHandler.
		 */
		private static final int RESULT_ADD_ERROR = -1;
		private static final int RESULT_ADD_OK = 0;
		private LayoutInflater mInflater;
		private EditText mEditMsg;
		private Dialog mDialog;
		// 私信框当前的接收者
		private GpUserInfo mTargetUser;

		public LocalAdapter() {
			super();
			this.mInflater = LayoutInflater.from(baseContext);
		}

		Handler friendHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// On success the button stays disabled until the row is bound again.
				case RESULT_ADD_OK:
					showToast((CharSequence) msg.obj);
					break;
				case RESULT_ADD_ERROR:
					showToast((CharSequence) msg.obj);
					// Rebinding runs getView, which re-enables the add/delete button so the user
					// can retry.
					notifyDataSetChanged();
					break;
				}

			}
		};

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
			// Rows are recycled, so every listener and the button state below are reassigned on
			// each bind to avoid carrying over the previous row's.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.gp_friends_item,
						parent, false);
			}
			final GpUserInfo info = (GpUserInfo) dataList.get(position);
			URLImageView icon = (URLImageView) convertView
					.findViewById(R.id.icon);
			icon.setImageURL(info.getUserImage());
			if (info.isAdmin) {
				convertView.findViewById(R.id.adminIcon).setVisibility(
						View.VISIBLE);
			} else {
				convertView.findViewById(R.id.adminIcon).setVisibility(
						View.INVISIBLE);
			}
			((TextView) convertView.findViewById(R.id.name)).setText(info
					.getName());
			((TextView) convertView.findViewById(R.id.sex)).setText(info.gender);
			convertView.findViewById(R.id.btnSend).setOnClickListener(
					new View.OnClickListener() { // 发送私信

						@Override
						public void onClick(View v) {
							mTargetUser = info;
							// The dialog is built once, on first use; later clicks only clear the
							// old text before showing it.
							if (null == mDialog) {
								LinearLayout ll = new LinearLayout(baseContext);
								mEditMsg = new EditText(baseContext);
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.FILL_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								lp.leftMargin = 10;
								lp.rightMargin = 10;
								mEditMsg.setLayoutParams(lp);
								mEditMsg.setLines(4);
								mEditMsg.setGravity(Gravity.TOP | Gravity.LEFT);
								ll.addView(mEditMsg);
								mDialog = new AlertDialog.Builder(baseContext)
										.setInverseBackgroundForced(true)
										.setTitle("发送信息")
										.setView(ll)
										.setPositiveButton(
												"发送",
												new DialogInterface.OnClickListener() { // 确定

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														String sendText = mEditMsg
																.getText()
																.toString();
														// Empty or whitespace-only text gives a toast and
														// sends nothing.
														if (TextUtils
																.isEmpty(sendText)
																|| sendText
																		.trim()
																		.length() <= 0) { // 输入为空判断
															showToast("输入消息内容为空，消息发送失败");
														} else {
															GpLetterParam gpp = new GpLetterParam();
															gpp.userId = mTargetUser.userid;
															gpp.info = sendText;
															gpp.recId = "0";
															gpp.poiId = poiId;
															sendGpMsg(gpp);
														}
													}
												}).create(); // 生成私信框
							} else {
								mEditMsg.setText("");
							}
							mDialog.show();
						}
					});
			final ImageButton btnAdd = (ImageButton) convertView
					.findViewById(R.id.btnAdd);
			// This resets a disabled state that a recycled row may carry from an earlier request.
			btnAdd.setEnabled(true);
			// 是否已经为好友
			if (info.isFriend) {
				btnAdd.setBackgroundResource(R.drawable.bg_del_gp_user);
				btnAdd.setOnClickListener(new View.OnClickListener() { // 删除好友
							@Override
							public void onClick(View v) {

								new AlertDialog.Builder(baseContext).setTitle(
										"删除好友").setMessage(
										"确定要删除好友" + info.getName() + "?").setPositiveButton(
										"确定", new DialogInterface.OnClickListener() { // 确定提示框
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												// The button is disabled while the delete request
												// runs; an error rebinds the row and enables it
												// again.
												btnAdd.setEnabled(false);
												dellFriend(info.userid); // 删除好友
											}
										}).setNegativeButton("取消",
										new DialogInterface.OnClickListener() { // 取消

											@Override
											public void onClick(DialogInterface dialog,
													int which) {
											}
										}).show();
							}
						});
			} else {
				btnAdd.setBackgroundResource(R.drawable.bg_add_gp_user);
				btnAdd.setOnClickListener(new View.OnClickListener() {  // 添加好友
					@Override
					public void onClick(View v) {
						// The button is disabled to block repeat taps until friendHandler reports
						// back.
						btnAdd.setEnabled(false);
						addFriends(info.userid);
					}
				});
			}
			return convertView;
		}

		/**
		 * 发送私信
		 * 
		 * @param param
		 */
		private void sendGpMsg(GpLetterParam param) {
			IDataCallback<String> cb = new IDataCallback<String>() {
				@Override
				public void onGetData(String data) {
					// Results go through the activity's mHandler, which shows the text as a toast.
					mHandler.obtainMessage(MSG_SEND_MSG_OK, data).sendToTarget();
				}

				@Override
				public void onError(String errMsg) {
					mHandler.obtainMessage(MSG_SEND_MSG_ERR, errMsg)
							.sendToTarget();
				}
			};
			gpLogic.sendGpMsg(param, cb);
		}

		/**
		 * 添加好友
		 * 
		 * @param userId
		 */
		private void addFriends(String userId) {
			usrLogic.addFriend(userId, new IDataCallback<String>() {

				@Override
				public void onGetData(String data) {
					Message msg = Message.obtain();
					msg.what = RESULT_ADD_OK;
					msg.obj = data;
					friendHandler.sendMessage(msg);
				}

				@Override
				public void onError(String errMsg) {
					Message msg = Message.obtain();
					msg.what = RESULT_ADD_ERROR;
					msg.obj = errMsg;
					friendHandler.sendMessage(msg);
				}
			});

		}

		/**
		 * 删除好友
		 * 
		 * @param userId
		 */
		private void dellFriend(String userId) {
			// Delete reuses the add codes, so its success and failure handling match adding a
			// friend.
			usrLogic.delFriend(userId, new IDataCallback<String>() {

				@Override
				public void onGetData(String data) {
					Message msg = Message.obtain();
					msg.what = RESULT_ADD_OK;
					msg.obj = data;
					friendHandler.sendMessage(msg);
				}

				@Override
				public void onError(String errMsg) {
					Message msg = Message.obtain();
					msg.what = RESULT_ADD_ERROR;
					msg.obj = errMsg;
					friendHandler.sendMessage(msg);
				}
			});

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions at or past the data size can only be the footer row. For example, with 10
		// items loaded the footer is position 10, and clicking it moves start on by pageSize and
		// loads the next page.
		if (position >= dataList.size()) {
			param.page.start += param.page.pageSize;
			getUserList();
		}
	}
}
