/*
 * Searches users by keyword page by page, appending each page to userList and showing it through
 * FindUserListAdapter, where each row has an add-friend button. initContext runs a first search
 * with the empty keyword, and the search button resets paging before fetching again. Tapping the
 * footer row asks for the next page. getUserList calls UsrLogic.findUserList, and its callback
 * posts the result to mHandler, which appends the users and decides whether the footer stays
 * visible. Tapping a user opens MyMapingAct for the current user and MyFriendMainAct for anyone
 * else.
 */
package com.ralvitor.maapin.settings.friends;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.http.info.UserInfo;
import com.ralvitor.http.parsers.FindUsersHandler;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.usr.UsrLogic;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.base.MapinGroundAct;
import com.ralvitor.maapin.my.MyFriendMainAct;
import com.ralvitor.maapin.my.MyMapingAct;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.ViewUtil;

import java.util.ArrayList;
import java.util.Collection;

/**
 * <p>
 * 搜索用户的界面
 * </p>
 */
public class SearchUserAct extends BaseActivity implements AdapterView.OnItemClickListener {
	protected static final int MSG_GET_USERS_FAULT = 0x00D00002;
	private static final int MSG_GET_USERS_SUCCESS = 0x00D00001;
	private ListView mListView;
	/** 用户请求列表的HTTP请求工具 **/
	private UsrLogic logic = new UsrLogic();
	/**
	 * 查找用户列表接口的分页起始位置
	 */
	private int start = 0;
	/**
	 * 类表适配器
	 */
	private FindUserListAdapter mAdapter;
	/**
	 * 列表
	 */
	private ArrayList<UserInfo> userList = new ArrayList<UserInfo>();

	/**
	 * Starts empty, so the request from initContext is sent with an empty keyword.
	 */
	private String keyWord = "";

	private EditText editKey;
	private TextView footerView;
	/**
	 * 搜索按钮
	 */
	private ImageButton btnSearch;

	/**
	 * 初始化界面变量
	 */
	@SuppressWarnings("deprecation")
	protected void initContext() {
		setContentView(R.layout.friend_search);
		
		boolean isFromReg = getIntent().getBooleanExtra("isFromRegister", false);
		// The right button leads on to MapinGroundAct only after registration; otherwise it is
		// made invisible but still takes up its layout space.
		if (isFromReg) {
			findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(MapinGroundAct.class);
				}
			});
		} else {
			findViewById(R.id.btnRight).setVisibility(View.INVISIBLE);
		}
		
		mListView = (ListView) findViewById(R.id.list);
		mListView.setDivider(YeetouchUtil.getAntiAliasDrawable(R.drawable.black_line));

		// The footer is added before any adapter is set, which older Android versions require, and
		// stays hidden until a full page arrives.
		footerView = ViewUtil.getFooterView(this);
		footerView.setVisibility(View.GONE);
		mListView.addFooterView(footerView);
		mListView.setOnItemClickListener(this);

		editKey = (EditText) findViewById(R.id.edit_search);
		btnSearch = (ImageButton) findViewById(R.id.btn_search);

		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				keyWord = editKey.getText().toString().trim();
				if (TextUtils.isEmpty(keyWord)) {
					editKey.setError("请输入要查找的用户名关键字，然后进进搜索");
					return;
				} else {
					// Resetting the offset and clearing the list makes the new results replace the
					// old ones; the notify clears stale rows while the request is running.
					start = 0;
					userList.clear();
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					getUserList();
				}
			}
		});

		getUserList();
	}

	private void getUserList() {
		showPs();
		IDataCallback<FindUsersHandler> callBack = new IDataCallback<FindUsersHandler>() {

			@Override
			public void onGetData(FindUsersHandler data) {
				mHandler.obtainMessage(MSG_GET_USERS_SUCCESS, data.list).sendToTarget();
			}

			@Override
			public void onError(String reason) {
				Message.obtain(mHandler, MSG_GET_USERS_FAULT, reason).sendToTarget();
			}
		};
		// start is the offset of the first user to return, and it grows by 10 for each further
		// page.
		logic.findUserList(start, keyWord, callBack);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer is the only row after the user rows. For example, with 10 users the footer
		// sits at position 10, so the tap sets start to 10 and fetches the next page.
		if (position >= userList.size()) {
			start = start + 10;
			getUserList();
		} else {
			final UserInfo user = userList.get(position);
			if (user.userid.equals(appContext.userId)) {
				Intent i = new Intent(this, MyMapingAct.class);
				startActivity(i);
			} else {
				Intent i = new Intent(this, MyFriendMainAct.class);
				if(user.userid.equals(appContext.userId)) {
					user.isFriend = true;
				}
				i.putExtra("user", user);
				startActivity(i);
			}
		}
	}

	/**
	 * 接受处理用户列表获取之后的消息
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			hidePs();
			switch (msg.what) {
			case MSG_GET_USERS_SUCCESS: {
				if (userList == null) {
					userList = new ArrayList<UserInfo>();
				}
				// With an empty list or no adapter yet, a new adapter is created and set, so
				// mAdapter is non-null once this branch ends.
				if (userList.size() == 0 || mAdapter == null) {
					userList.addAll((Collection<? extends UserInfo>) msg.obj);
					mAdapter = new FindUserListAdapter();
					mListView.setAdapter(mAdapter);

				} else {
					userList.addAll((Collection<? extends UserInfo>) msg.obj);
					mAdapter.notifyDataSetChanged();
				}
				// A footer is shown only when the count is a nonzero multiple of 10. For example,
				// 20 users means the last page was full and more may exist, while 23 users hides
				// it.
				if (userList.size() % 10 == 0 && userList.size() != 0) {
					footerView.setVisibility(View.VISIBLE);
				} else {
					if (footerView != null) {
						footerView.setVisibility(View.GONE);
					}
				}
				mAdapter.notifyDataSetChanged();
				break;
			}
			case MSG_GET_USERS_FAULT: {
				Toast.makeText(baseContext, (CharSequence) msg.obj, Toast.LENGTH_LONG).show();
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * <p>
	 * 用户结果列表填充适配器,其中包括 用户信息 加好友
	 * </p>
	 */
	class FindUserListAdapter extends BaseAdapter {
		/**
		 * The what codes for add-friend results, which only addButtonHandler handles.
		 */
		private static final int RESULT_ADD_ERROR = -1;
		private static final int RESULT_ADD_OK = 0;

		Handler addButtonHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case RESULT_ADD_OK: {
					showToast((CharSequence) msg.obj);
					break;
				}
				case RESULT_ADD_ERROR: {
					showToast((CharSequence) msg.obj);
					break;
				}
				default:
					break;
				}
			}
		};
		private LayoutInflater inflater = LayoutInflater.from(baseContext);

		public FindUserListAdapter() {
		}

		public int getCount() {
			return userList.size();
		}

		public UserInfo getItem(int position) {
			return userList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * 找到一个用户的信息之后返回其适配器视图，其中包括了为该用户添加好友的功能
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_find_user, parent, false);
			}
			final UserInfo user = getItem(position);
			TextView label = (TextView) convertView.findViewById(R.id.label);
			final Button button = (Button) convertView.findViewById(R.id.btnAdd);
			// The enabled state comes from the user, not the view, so a recycled row shows
			// correctly whether its own user has been tapped.
			button.setEnabled(!user.isChexked);

			label.setText(user.getName());

			// The listener is set again on each call so that a recycled view acts on its current
			// user.
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// The flag is set before the request and neither result clears it, so the
					// button stays disabled after one tap.
					user.isChexked = true;
					button.setEnabled(false);

					// Either result is turned into a message for addButtonHandler, which shows the
					// returned text as a toast.
					addFriends(button, user.userid, new ResultNotifier() {

						@Override
						public void onSuccess(final String res) {
							Message msg = Message.obtain();
							msg.what = RESULT_ADD_ERROR;
							msg.obj = res;
							addButtonHandler.sendMessage(msg);
						}

						@Override
						public void onFault(final String res) {
							Message msg = Message.obtain();
							msg.what = RESULT_ADD_OK;
							msg.obj = res;
							addButtonHandler.sendMessage(msg);
						}
					});

				}
			});
			return convertView;
		}

		/**
		 * Adapts UsrLogic's IDataCallback to ResultNotifier, mapping onError to onFault and
		 * onGetData to onSuccess.
		 */
		private void addFriends(Button addBtn, final String userId, final ResultNotifier notifier) {
			logic.addFriend(userId, new IDataCallback<String>() {
				@Override
				public void onError(String reason) {
					notifier.onFault(reason);
				}

				@Override
				public void onGetData(String resultData) {
					notifier.onSuccess(resultData);
				}
			});

		}
	};
}
