/*
 * Shows another user's profile page. onCreate takes the UserInfo passed in the intent and finishes
 * at once if there is none. It draws that data straight away, then fetches fresh data by user id.
 * The callback fills in a missing userid, keeps the friend flag if either source has it, and posts
 * to mHandler, which replaces user and draws again. Adding a friend and sending a private message
 * first check login. Details and footprints open only if canSee allows the user's scope. Every
 * reply goes through mHandler, which first dismisses the progress dialog.
 */
package com.ralvitor.maapin.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.HttpConfig;
import com.ralvitor.http.info.UserInfo;
import com.ralvitor.http.params.PrivateLetterParams;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.usr.UsrLogic;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.URLImageView;

import java.util.ArrayList;

/**
 * 别人的空间
 */
public class MyFriendMainAct extends BaseActivity implements View.OnClickListener {
	private static final int MSG_INFO = 1;
	private static final int MSG_FRIENDS = 2;
	private static final int MSG_TOAST = 3;
	private static final int MSG_ADD_OK = 4;

	private UserInfo user;
	private UsrLogic logic;

	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed for every message type, even ones whose request never showed
			// it.
			hidePsDialog();
			if (msg.what == MSG_INFO) {
				user = (UserInfo) msg.obj;
				// initViews reads the user field, so it is replaced before the views are drawn
				// again.
				initViews();
			} else if (msg.what == MSG_FRIENDS) {
				showFriends((ArrayList<UserInfo>) msg.obj);
			} else if (msg.what == MSG_ADD_OK) {
				findViewById(R.id.btn_add).setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
			} else if (msg.what == MSG_TOAST) {
				Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
			}
		}
	};

	private IDataCallback<String> toastCallback = new IDataCallback<String>() {
		@Override
		public void onGetData(String data) {
			mHandler.sendMessage(mHandler.obtainMessage(MSG_TOAST, data));
		}

		@Override
		public void onError(String reason) {
			mHandler.sendMessage(mHandler.obtainMessage(MSG_TOAST, reason));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user = (UserInfo) getIntent().getSerializableExtra(IntentExtras.EXTRA_USER);
		if (user == null) {
			finish();
			return;
		}
		setContentView(R.layout.my_friend_main);
		findViewById(R.id.btnReturn).setOnClickListener(this);
		findViewById(R.id.btn_add).setOnClickListener(this);
		findViewById(R.id.btn_sendmsg).setOnClickListener(this);
		findViewById(R.id.btnDetail).setOnClickListener(this);
		findViewById(R.id.btnFriends).setOnClickListener(this);
		findViewById(R.id.btnFootPrint).setOnClickListener(this);
		findViewById(R.id.btnLaba).setOnClickListener(this);
		findViewById(R.id.checkins).setOnClickListener(this);
		findViewById(R.id.lay_metirals).setVisibility(View.GONE);
		initViews();

		logic = new UsrLogic();
		// The incoming flag is saved before the fetch because the server copy may not have it. For
		// example, MyMapingAct sets it to true for entries from its friend list.
		final boolean isFriend = user.isFriend;
		logic.getInfoByUserId(user.userid, new IDataCallback<UserInfo>() {
			@Override
			public void onGetData(UserInfo data) {
				// A reply without a userid keeps the one from the intent, so later requests from
				// this page still have an id.
				if (TextUtils.isEmpty(data.userid)) {
					data.userid = user.userid;
				}
				// The result is true if either source says friend, so the add button stays hidden.
				data.isFriend = data.isFriend || isFriend;
				mHandler.sendMessage(mHandler.obtainMessage(MSG_INFO, data));
			}

			@Override
			public void onError(String reason) {
				mHandler.sendMessage(mHandler.obtainMessage(MSG_TOAST, reason));
			}
		});
	}

	/**
	 * This can run twice, once with intent data and once with fetched data, and it redraws every
	 * field each time.
	 */
	private void initViews() {
		// The gender word from getGender is put in front of each button label, for example tag +
		// "的足迹".
		String tag = YeetouchUtil.getGender(user.genderId);
		((TextView) findViewById(R.id.my_name)).setText(user.getName());
		((URLImageView) findViewById(R.id.icon)).setImageURL(user.getUserImage());
		((TextView) findViewById(R.id.btnFootPrint)).setText(tag + "的足迹");
		((TextView) findViewById(R.id.btnLaba)).setText(tag + "的吼声");
		((TextView) findViewById(R.id.checkins)).setText(tag + "的签到");
		((TextView) findViewById(R.id.btnFriends)).setText(tag + "的好友");
		// The add-friend button shows only when the two are not already friends.
		findViewById(R.id.btn_add).setVisibility(user.isFriend ? View.GONE : View.VISIBLE);

		((TextView) findViewById(R.id.constellation)).setText("星座：" + getConstellation());
		((TextView) findViewById(R.id.city)).setText("城市：" + user.cityName);
		((TextView) findViewById(R.id.birth)).setText("生日：" + user.birth);
	}

	private String getConstellation() {
		String[] names = getResources().getStringArray(R.array.constellations);
		// The parsed id is halved with integer division, so "6" and "7" both give index 3. Any
		// index outside the array gives an empty string.
		int i = YeetouchUtil.getIntFromString(user.constellationId) / 2;
		return i >= 0 && i < names.length ? names[i] : "";
	}

	/**
	 * 隐私范围: self / friend / all
	 */
	private boolean canSee(String scope) {
		// An empty scope or "all" counts as public. "friend" needs isFriend, and "self" or any
		// other value always hides.
		return TextUtils.isEmpty(scope) || "all".equals(scope) || ("friend".equals(scope) && user.isFriend);
	}

	private void showFriends(final ArrayList<UserInfo> friends) {
		// A null or empty friend list gives a toast instead of an empty dialog.
		if (friends == null || friends.isEmpty()) {
			Toast.makeText(this, "还没有好友。", Toast.LENGTH_SHORT).show();
			return;
		}
		String[] names = new String[friends.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = friends.get(i).getName();
		}
		new AlertDialog.Builder(this).setTitle(((TextView) findViewById(R.id.btnFriends)).getText())
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UserInfo u = friends.get(which);
						// Picking yourself opens your own page. Anyone else opens another copy of
						// this activity stacked on top.
						if (u.userid.equals(MPApplication.appContext.userId)) {
							startActivity(new Intent(MyFriendMainAct.this, MyMapingAct.class));
						} else {
							Intent it = new Intent(MyFriendMainAct.this, MyFriendMainAct.class);
							it.putExtra(IntentExtras.EXTRA_USER, u);
							startActivity(it);
						}
					}
				}).show();
	}

	private void sendMsg() {
		final EditText edit = new EditText(this);
		// Input is capped at 140 characters.
		edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(140) });
		edit.setLines(4);
		edit.setGravity(Gravity.TOP);
		new AlertDialog.Builder(this).setTitle("私信").setView(edit).setPositiveButton("发送", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Empty text is ignored without notice, and the dialog still closes.
				if (!TextUtils.isEmpty(edit.getText())) {
					PrivateLetterParams params = new PrivateLetterParams();
					params.to_user_id = user.userid;
					params.info = edit.getText().toString();
					logic.sendMsg(params, toastCallback);
				}
			}
		}).setNegativeButton("取消", null).show();
	}

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.btnReturn:
			finish();
			break;
		case R.id.btn_add:
			// The request goes ahead only when checkAndToLogin returns false, the same result
			// MyMapingAct.onCreate treats as logged in.
			if (!HttpConfig.checkAndToLogin(this)) {
				logic.addFriend(user.userid, new IDataCallback<String>() {
					@Override
					public void onGetData(String data) {
						// MSG_ADD_OK also hides the add button, so the same user cannot be added
						// twice from this page.
						mHandler.sendMessage(mHandler.obtainMessage(MSG_ADD_OK, data));
					}

					@Override
					public void onError(String reason) {
						mHandler.sendMessage(mHandler.obtainMessage(MSG_TOAST, reason));
					}
				});
			}
			break;
		case R.id.btn_sendmsg:
			if (!HttpConfig.checkAndToLogin(this)) {
				sendMsg();
			}
			break;
		case R.id.btnDetail:
			View lay = findViewById(R.id.lay_metirals);
			// Hiding the panel is always allowed. Showing it again needs canSee to allow
			// detailScope.
			if (lay.getVisibility() == View.VISIBLE) {
				lay.setVisibility(View.GONE);
			} else if (canSee(user.detailScope)) {
				lay.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(this, "Ta没有公开详细资料。", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btnFriends:
			// The handler dismisses this dialog when the list or an error arrives.
			showPsDialog("正在获取好友……");
			logic.getFriendList(user.userid, new IDataCallback<ArrayList<UserInfo>>() {
				@Override
				public void onGetData(ArrayList<UserInfo> data) {
					mHandler.sendMessage(mHandler.obtainMessage(MSG_FRIENDS, data));
				}

				@Override
				public void onError(String reason) {
					mHandler.sendMessage(mHandler.obtainMessage(MSG_TOAST, reason));
				}
			}, 0);
			break;
		case R.id.btnFootPrint:
		// Footprints and check-ins share footPrintScope. Only the target screen differs.
		case R.id.checkins:
			if (!canSee(user.footPrintScope)) {
				Toast.makeText(this, "Ta没有公开足迹。", Toast.LENGTH_SHORT).show();
			} else {
				it = new Intent(this, v.getId() == R.id.checkins ? CheckinListAct.class : MyFeetAct.class);
				it.putExtra(IntentExtras.EXTRA_USER, user);
				startActivity(it);
			}
			break;
		case R.id.btnLaba:
			// The shouts screen opens without any scope check.
			it = new Intent(this, MyFreshNewsAct.class);
			it.putExtra(IntentExtras.EXTRA_USER, user);
			startActivity(it);
			break;
		}
	}
}
