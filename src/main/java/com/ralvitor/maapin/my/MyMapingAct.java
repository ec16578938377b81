/*
 * Personal centre for the logged-in user. onCreate sends users who are not logged in to login and
 * closes, and otherwise connects each menu entry in MENU_IDS to onClick. Each onResume first shows
 * the name and avatar held in MPApplication.user, then requests the panel. The panel reply
 * replaces them when it has values and shows points and the new-message count. Most menu entries
 * open a screen. The friends entry instead loads the friend list into a dialog that opens
 * MyFriendMainAct.
 */
package com.ralvitor.maapin.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.HttpConfig;
import com.ralvitor.http.info.MyPanelInfo;
import com.ralvitor.http.info.UserInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.my.MyLogic;
import com.ralvitor.logic.usr.UsrLogic;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.groups.GroupMineAct;
import com.ralvitor.maapin.settings.SettingAct;
import com.ralvitor.maapin.settings.sync.SyncAct;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.URLImageView;

import java.util.ArrayList;

/**
 * 我的麦田: 个人中心
 */
public class MyMapingAct extends BaseActivity implements View.OnClickListener {
	private static final int MSG_PANEL = 1;
	private static final int MSG_FRIENDS = 2;
	private static final int MSG_ERROR = 3;

	/**
	 * Every id here gets onClick, so each one must exist in my_maapin_new. An id missing from the
	 * switch in onClick falls to default and does nothing.
	 */
	private static final int[] MENU_IDS = { R.id.my_modify, R.id.my_menu1, R.id.my_menu2, R.id.my_menu3, R.id.my_menu4,
			R.id.myGroup, R.id.my_menu8, R.id.my_menu9 };

	private MyLogic logic;

	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// The panel request shows no progress dialog, so this branch has nothing to dismiss.
			if (msg.what == MSG_PANEL) {
				showPanel((MyPanelInfo) msg.obj);
			} else if (msg.what == MSG_FRIENDS) {
				hidePsDialog();
				showFriends((ArrayList<UserInfo>) msg.obj);
			} else if (msg.what == MSG_ERROR) {
				hidePsDialog();
				Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A true result means the user was sent to log in, so this page closes and logic stays
		// null.
		if (HttpConfig.checkAndToLogin(this)) {
			finish();
			return;
		}
		setContentView(R.layout.my_maapin_new);
		for (int id : MENU_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		logic = new MyLogic();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The guard skips the refresh when onCreate stopped early, leaving logic null, or when the
		// login is no longer valid.
		if (logic == null || !MPApplication.isLogin()) {
			return;
		}
		// 先显示本地的, 面板取回后再更新
		if (MPApplication.user != null) {
			((TextView) findViewById(R.id.my_name)).setText(MPApplication.user.getName());
			((URLImageView) findViewById(R.id.icon)).setImageURL(MPApplication.user.getUserImage());
		}
		// The panel is requested on every resume, so returning from the edit screen shows the
		// changes.
		logic.getMyPanel(new IDataCallback<MyPanelInfo>() {
			@Override
			public void onGetData(MyPanelInfo data) {
				mHandler.sendMessage(mHandler.obtainMessage(MSG_PANEL, data));
			}

			@Override
			public void onError(String reason) {
				mHandler.sendMessage(mHandler.obtainMessage(MSG_ERROR, reason));
			}
		});
	}

	private void showPanel(MyPanelInfo info) {
		// Empty fields from the panel leave the values drawn from MPApplication.user unchanged.
		if (!TextUtils.isEmpty(info.user_name)) {
			((TextView) findViewById(R.id.my_name)).setText(info.user_name);
		}
		if (!TextUtils.isEmpty(info.image_url)) {
			((URLImageView) findViewById(R.id.icon)).setImageURL(YeetouchUtil.getSizedImg(info.image_url,
					ImageManager.UserIconSize.getSize()));
		}
		((TextView) findViewById(R.id.my_score_view)).setText("积分：" + YeetouchUtil.getIntFromString(info.points)
				+ "    新消息：" + YeetouchUtil.getIntFromString(info.msg_counts));
	}

	private void showFriends(final ArrayList<UserInfo> friends) {
		if (friends == null || friends.isEmpty()) {
			Toast.makeText(this, "您还没有好友。", Toast.LENGTH_SHORT).show();
			return;
		}
		String[] names = new String[friends.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = friends.get(i).getName();
		}
		new AlertDialog.Builder(this).setTitle("我的好友").setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				UserInfo u = friends.get(which);
				// These users come from your own friend list, so marking them as friends hides the
				// add button on their page.
				u.isFriend = true;
				Intent it = new Intent(MyMapingAct.this, MyFriendMainAct.class);
				it.putExtra(IntentExtras.EXTRA_USER, u);
				startActivity(it);
			}
		}).show();
	}

	@Override
	public void onClick(View v) {
		// One Intent is filled by the switch. Cases that break go on to startActivity with it.
		Intent it = new Intent();
		switch (v.getId()) {
		case R.id.my_modify:
			it.setClass(this, MyEditAct.class);
			break;
		case R.id.my_menu1:
			// 我的吼声/收藏
			it.setClass(this, MyFreshNewsAct.class);
			it.putExtra(IntentExtras.EXTRA_USER, MPApplication.user);
			break;
		case R.id.my_menu2:
			it.setClass(this, MyFeetAct.class);
			break;
		case R.id.my_menu3:
			// 没有poi就是我的签到
			it.setClass(this, CheckinListAct.class);
			break;
		case R.id.my_menu4:
			showPsDialog("正在获取好友……");
			// The list is requested for the logged-in user's own id.
			new UsrLogic().getFriendList(MPApplication.appContext.userId, new IDataCallback<ArrayList<UserInfo>>() {
				@Override
				public void onGetData(ArrayList<UserInfo> data) {
					mHandler.sendMessage(mHandler.obtainMessage(MSG_FRIENDS, data));
				}

				@Override
				public void onError(String reason) {
					mHandler.sendMessage(mHandler.obtainMessage(MSG_ERROR, reason));
				}
			}, 0);
			// Returning here skips startActivity, because the dialog opens from the reply and no
			// screen needs to start now.
			return;
		case R.id.myGroup:
			it.setClass(this, GroupMineAct.class);
			break;
		case R.id.my_menu8:
			it.setClass(this, SyncAct.class);
			break;
		case R.id.my_menu9:
			it.setClass(this, SettingAct.class);
			break;
		// Unknown ids return so an empty Intent is never started.
		default:
			return;
		}
		startActivity(it);
	}
}
