/*
 * Shows a paged list of a group's members and lets the user send a member a message or add or
 * remove them as a friend. initContext builds the list with a hidden load-more footer and asks for
 * the first page. Each network callback posts a Message to mHandler or friendHandler, so results
 * are applied on the thread that created the activity. mHandler appends each page to dataList,
 * which LocalAdapter reads directly, and decides from the page counters whether the footer stays.
 * A long press opens an option dialog instead of filling a context menu, and the message dialog is
 * built once and reused.
 */
package com.ralvitor.maapin.groups;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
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

/**
 * 群成员列表
 * 
 */
public class GroupUserAct3 extends BaseGpAct implements
		AdapterView.OnItemClickListener {
	/**
	 * What codes for mHandler: the two load results come from getUserList and the two send results
	 * come from sendGpMsg.
	 */
	protected static final int	MSG_RES_OK		= 224;
	protected static final int	MSG_RES_ERR		= 225;
	protected static final int	MSG_SEND_MSG_ERR	= 226;
	protected static final int	MSG_SEND_MSG_OK		= 227;
	
	/**
	 * Gathers every loaded page in the order it arrives and is never cleared here. LocalAdapter
	 * indexes it directly, so positions in the list are positions in this list.
	 */
	private ArrayList<GpUserInfo>	dataList	= new ArrayList<GpUserInfo>();
	private TextView				footerView;
	private LocalAdapter			mAdapter;
	private ListView				mListView;
	/**
	 * Carries poiId and the paging window; onItemClick moves page.start before each further
	 * request.
	 */
	private GetGpUsersParam			param		= new GetGpUsersParam();
	private GroupLogic				gpLogic		= new GroupLogic();
	private UsrLogic				usrLogic	= new UsrLogic();

	@Override
	protected void initContext() {
		setContentView(R.layout.gp_friends);
		mListView = (ListView) findViewById(R.id.list);
		footerView = ViewUtil.getFooterView(this);
		// The footer stays hidden until a loaded page shows that more rows may exist; it is added
		// before setAdapter, which older Android versions require.
		footerView.setVisibility(View.GONE);
		mListView.addFooterView(footerView);
		mListView.setOnItemClickListener(this);
		mAdapter = new LocalAdapter();
		mListView.setAdapter(mAdapter);
		// Set once before the first request, so every later page asks for the same group.
		param.poiId = poiId;

		// Long presses on rows reach onCreateContextMenu below.
		registerForContextMenu(mListView);
		getUserList();
	}

	private void getUserList() {
		// mHandler hides the progress indicator when the message from either callback arrives.
		showPs();
		IDataCallback<ArrayList<GpUserInfo>> dataCallback = new IDataCallback<ArrayList<GpUserInfo>>() {

			@Override
			public void onGetData(ArrayList<GpUserInfo> data) {
				// Posting instead of touching views here keeps list and adapter changes on the
				// handler's thread, whatever thread the callback runs on.
				mHandler.sendMessage(mHandler.obtainMessage(MSG_RES_OK, data));
			}

			@Override
			public void onError(String reason) {
				mHandler.sendMessage(mHandler.obtainMessage(MSG_RES_ERR, reason));
			}
		};
		gpLogic.getGpUsers(param, dataCallback);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer is the list's only extra row, so a position past the data is a footer click.
		// With pageSize 20 and 20 members loaded, a click at position 20 moves start from 0 to 20
		// and fetches the next page.
		if (position >= dataList.size()) {
			// 加载更多
			param.page.start += param.page.pageSize;
			getUserList();
		}
	}
	
	/**
	 * The send dialog and its text box are made on first use and kept. mMsgTarget tells the reused
	 * Send button which member the text goes to.
	 */
	private Dialog mDialog;
	private EditText mEditMsg;
	// 当前消息对话框的接收者
	private GpUserInfo mMsgTarget;
	/**
	 * Result codes for friendHandler, whose switch matches the same values 0 and -1 as literals.
	 */
	private static final int RESULT_ADD_OK = 0;
	private static final int RESULT_ADD_ERROR = -1;
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The cast holds because the menu is registered only for mListView, an AdapterView.
		AdapterView.AdapterContextMenuInfo menuIf = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int position = menuIf.position;
		// Long presses on the footer fall outside dataList and do nothing.
		if (position < dataList.size()) {
			final GpUserInfo info = dataList.get(position);
			// An option dialog is shown in place of a context menu. The second item's text and
			// action follow the member's isFriend flag at the time of the press.
			new AlertDialog.Builder(this).setTitle("操作选项").setItems(
					new String[] { "发送消息", (info.isFriend ? "删除好友" : "加为好友") }, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
								case 0://发送消息
									// Set on every selection before show, so the shared Send
									// listener reads the member chosen last.
									mMsgTarget = info;
									if (mDialog == null) {
										LinearLayout ll = new LinearLayout(baseContext);
										mEditMsg = new EditText(baseContext);
										// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving a
										// full-width box with 10-pixel side margins.
										LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
										params.leftMargin = 10;
										params.rightMargin = 10;
										mEditMsg.setLayoutParams(params);
										mEditMsg.setLines(4);
										mEditMsg.setGravity(Gravity.TOP | Gravity.LEFT);
										ll.addView(mEditMsg);
										mDialog = new AlertDialog.Builder(baseContext).setInverseBackgroundForced(true).setTitle("发送信息").setView(ll).setPositiveButton(
												"发送", new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														String msg = mEditMsg.getText().toString();
														// Rejects empty and whitespace-only text: a message
														// of two spaces has trim length 0 and gets the toast
														// instead of a request.
														if (!TextUtils.isEmpty(msg) && msg.trim().length() > 0) {
															GpLetterParam params = new GpLetterParam();
															params.userId = mMsgTarget.userid;
															params.info = msg;
															params.recId = "0";
															params.poiId = poiId;

															sendGpMsg(params);
														} else
															showToast("输入消息内容为空，消息发送失败");
													}
												}).create();
									} else {
										// Clears text left over from the last message when the
										// dialog is reused.
										mEditMsg.setText("");
									}
									mDialog.show();
									break;
								case 1://好友 
									// Removing a friend asks for confirmation first, while adding
									// is sent at once.
									if (info.isFriend)
										new AlertDialog.Builder(baseContext).setTitle("删除好友").setMessage("确定要删除好友" + info.getName() + "?").setPositiveButton(
												"确定", new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dellFriend(info.userid);
													}
												}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
											}
										}).show();
									else
										addFriends(info.userid);
									break;
								default:
									break;
							}
							dialog.dismiss();
						}
					}).show();
			super.onCreateContextMenu(menu, v, menuInfo);
		}
	}

	/**
	 * 发送群消息
	 * @param params
	 */
	private void sendGpMsg(GpLetterParam params) {

		// mHandler shows both outcomes as a toast of the returned text.
		IDataCallback<String> dataCallback = new IDataCallback<String>() {

			@Override
			public void onGetData(String data) {
				mHandler.obtainMessage(MSG_SEND_MSG_OK, data).sendToTarget();
			}

			@Override
			public void onError(String reason) {
				mHandler.obtainMessage(MSG_SEND_MSG_ERR, reason).sendToTarget();
			}
		};
		gpLogic.sendGpMsg(params, dataCallback);
	}

	private void addFriends(String userId) {

		// Success and failure both end in a toast of the returned text through friendHandler.
		usrLogic.addFriend(userId, new IDataCallback<String>() {

			@Override
			public void onGetData(String data) {
				Message msg = Message.obtain();
				msg.what = RESULT_ADD_OK;
				msg.obj = data;
				friendHandler.sendMessage(msg);
			}

			@Override
			public void onError(String reason) {
				Message msg = Message.obtain();
				msg.what = RESULT_ADD_ERROR;
				msg.obj = reason;
				friendHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Reports through the same RESULT_ADD codes as addFriends, so the handler treats adding and
	 * deleting alike.
	 */
	private void dellFriend(String userId) {
		usrLogic.delFriend(userId, new IDataCallback<String>() {

			@Override
			public void onGetData(String data) {
				Message msg = Message.obtain();
				msg.what = RESULT_ADD_OK;
				msg.obj = data;
				friendHandler.sendMessage(msg);
			}

			@Override
			public void onError(String reason) {
				Message msg = Message.obtain();
				msg.what = RESULT_ADD_ERROR;
				msg.obj = reason;
				friendHandler.sendMessage(msg);

			}
		});
	}

	/**
	 * Both cases toast msg.obj; the cast works because the callbacks pass on the String they
	 * receive.
	 */
	Handler	friendHandler	= new Handler() {
										@Override
										public void handleMessage(Message msg) {
											switch (msg.what) {
											case 0:
												showToast((CharSequence) msg.obj);
												break;
											case -1:
												showToast((CharSequence) msg.obj);
												break;
					
											default:
												break;
											}
					
										}
									};
	private Handler	mHandler		= new Handler() {
											public void handleMessage(Message msg) {
												// Runs for every message, send results included.
												hidePs();
												switch (msg.what) {
												case MSG_RES_OK:
													if (dataList == null) {
														dataList = new ArrayList<GpUserInfo>();
													}
													// An empty dataList gets a new adapter set on the
													// list; once rows exist, later pages are only
													// appended and the adapter notified.
													if(dataList.size() != 0 && mAdapter != null)
													{
														dataList.addAll((ArrayList<GpUserInfo>) msg.obj);
														mAdapter.notifyDataSetChanged();
													}
													else
													{
														dataList.addAll((ArrayList<GpUserInfo>) msg.obj);
														mAdapter = new LocalAdapter();
														mListView.setAdapter(mAdapter);
													}
													// The footer stays while the loaded count reaches
													// the end of the requested window. With start 20 and
													// pageSize 20, 40 rows keep it, while 35 rows mean
													// the last page was short.
													if (dataList.size() >= param.page.start + param.page.pageSize && dataList.size() != 0) {
														if (footerView != null) {
															footerView.setVisibility(View.VISIBLE);
														}
													} else {
														if (footerView != null) {
															footerView.setVisibility(View.GONE);
															// Once removed, footerView is null and both null
															// checks skip it, so the footer does not come back
															// in this activity.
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
					
												default:
													break;
												}
					
											}
										};

	/**
	 * 列表适配器
	 * 
	 * 
	 */
	private class LocalAdapter extends BaseAdapter {
		private LayoutInflater	mInflater;

		public LocalAdapter() {
			mInflater = LayoutInflater.from(baseContext);
		}

		public int getCount() {
			// Checks for null so the list can lay itself out before any data exists.
			return dataList == null ? 0 : dataList.size();
		}

		public Object getItem(int position) {
			return dataList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * The list reuses convertView, so every visible state is set on each call and not only
		 * when the view is inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.gp_friends_item_3, parent, false);
			}
			GpUserInfo info = dataList.get(position);
			URLImageView icon = (URLImageView) convertView.findViewById(R.id.icon);
			icon.setImageURL(info.getUserImage());
			// Both image slots get the same picture and admin badge; the step below reveals only
			// one side per row.
			if (info.isAdmin)
				convertView.findViewById(R.id.adminIcon).setVisibility(View.VISIBLE);
			else
				convertView.findViewById(R.id.adminIcon).setVisibility(View.INVISIBLE);
			URLImageView icon1 = (URLImageView) convertView.findViewById(R.id.icon1);
			icon1.setImageURL(info.getUserImage());
			if (info.isAdmin)
				convertView.findViewById(R.id.adminIcon1).setVisibility(View.VISIBLE);
			else
				convertView.findViewById(R.id.adminIcon1).setVisibility(View.INVISIBLE);

			// Rows alternate: even positions show layIconS and hide layIconE, odd positions do the
			// reverse, so row 3 shows layIconE. INVISIBLE keeps the hidden slot's space.
			if(position%2 == 0)
			{
				convertView.findViewById(R.id.layIconE).setVisibility(View.INVISIBLE);
				convertView.findViewById(R.id.layIconS).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.layIconS).setBackgroundColor(Gp.TopBarColor);
				convertView.findViewById(R.id.layText).setBackgroundColor(Gp.TopBarColor);
			}else
			{
				convertView.findViewById(R.id.layIconE).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.layIconS).setVisibility(View.INVISIBLE);
				convertView.findViewById(R.id.layIconE).setBackgroundColor(Gp.TopBarColor);
				convertView.findViewById(R.id.layText).setBackgroundColor(Gp.TopBarColor);
			}
			
			((TextView) convertView.findViewById(R.id.name)).setText(info.getName());
			((TextView) convertView.findViewById(R.id.sex)).setText(info.gender);
			return convertView;
		}
	}

}
