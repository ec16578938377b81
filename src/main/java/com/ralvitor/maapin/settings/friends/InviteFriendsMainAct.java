/*
 * Lets the user invite friends through one of several channels picked from a list. Tapping a row
 * opens a dialog built from the login layout: row 0 hides the password field and needs only an
 * email, and every other row needs both email and password. Valid input becomes a
 * UserInviteParams, whose channel comes from the matching row of UserInviteParams.CHANNELS, and is
 * passed to inviteFriends. inviteFriends shows a progress dialog and calls UsrLogic.invite. The
 * callback posts its text to mHandler, which hides the dialog and shows the text as a toast on the
 * handler's looper.
 */
package com.ralvitor.maapin.settings.friends;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvitor.http.params.UserInviteParams;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.usr.UsrLogic;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.settings.friends.adapter.InviteFriendAdapter;
import com.ralvitor.util.YeetouchUtil;

public class InviteFriendsMainAct extends BaseActivity {
	private UsrLogic logic = new UsrLogic();
	private LayoutInflater mInflater;

	@Override
	protected void initContext() {
		setContentView(R.layout.invite_friends);
		mInflater = LayoutInflater.from(baseContext);
		InviteFriendAdapter mAdapter = new InviteFriendAdapter(this);
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				Intent i = new Intent();
				// A new dialog view is inflated on every tap, so text typed in an earlier dialog
				// never carries over.
				final View loginView = mInflater.inflate(R.layout.dialog_login, null);
				final TextView nameView = (TextView) loginView.findViewById(R.id.uname);
				nameView.setHint("邮箱帐号");

				final TextView passView = (TextView) loginView.findViewById(R.id.pass);

				// The row position selects both the dialog form and the CHANNELS row, so the
				// adapter's label order must match the CHANNELS order.
				switch (position) {
				case 0: {
					// Row 0 is the email-only channel, so the password field is hidden and never
					// read in this branch.
					passView.setVisibility(View.GONE);
					new AlertDialog.Builder(baseContext).setTitle(mAdapter.getLabels()[position]).setView(loginView)
							.setPositiveButton("发送邀请", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									UserInviteParams params = new UserInviteParams();
									String strMail = nameView.getText().toString();
									// The positive button of an AlertDialog closes the dialog
									// before this check runs, so invalid input shows a toast and
									// the user must tap the row again.
									if (TextUtils.isEmpty(strMail) || !YeetouchUtil.isEmail(strMail.trim())) {
										showToast("请输入正确的邮箱帐号");
										return;
									} else {
										params.email = strMail.trim();
										// Column 1 of a CHANNELS row holds the channel value sent
										// with the request.
										params.channel = UserInviteParams.CHANNELS[0][1];
										inviteFriends(params);
									}
								}
							}).show();
					break;
				}
				default: {
					new AlertDialog.Builder(baseContext).setTitle(mAdapter.getLabels()[position]).setView(loginView)
							.setPositiveButton("发送邀请", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									UserInviteParams params = new UserInviteParams();
									String strMail = nameView.getText().toString();
									if (TextUtils.isEmpty(strMail) || !YeetouchUtil.isEmail(strMail.trim())) {
										showToast("请输入正确的邮箱帐号");
										return;
									} else {
										params.email = strMail.trim();
									}
									
									String strPass = passView.getText().toString();
									// Only emptiness is checked; the password is trimmed after the
									// check, so an all-space password passes and is sent as empty.
									if (TextUtils.isEmpty(strPass)) {
										showToast("请输入正确的登陆密码");
										return;
									} else {
										params.password = strPass.trim();
									}
									// A position with no matching CHANNELS row would throw
									// ArrayIndexOutOfBoundsException here.
									params.channel = UserInviteParams.CHANNELS[position][1];

									inviteFriends(params);
								}
							}).show();
					break;
				}
				}
			}
		});
	}

	private static final int MSG_INVITE_FRIENDS_SUCCESS = 0x00D00001;
	private static final int MSG_INVITE_FRIENDS_FAILURE = 0x00D00002;
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is hidden before the switch, so any message, even one with an
			// unknown code, closes it.
			hidePsDialog();
			switch (msg.what) {
			case MSG_INVITE_FRIENDS_SUCCESS: {
				showToast((String) msg.obj);
				break;
			}
			case MSG_INVITE_FRIENDS_FAILURE: {
				showToast((String) msg.obj);
				break;
			}
			}
		}
	};

	/**
	 * The progress dialog shown here stays open until mHandler receives one of the two result
	 * messages.
	 */
	private void inviteFriends(UserInviteParams params) {
		showPsDialog("发送邀请中，请稍侯……");

		IDataCallback<String> dataCallback = new IDataCallback<String>() {
			@Override
			public void onGetData(String data) {
				// Each callback wraps its string in a message instead of touching views directly,
				// so the toast runs on the thread that owns mHandler's looper.
				Message msg = Message.obtain();
				msg.what = MSG_INVITE_FRIENDS_SUCCESS;
				msg.obj = data;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onError(String reason) {
				Message msg = Message.obtain();
				msg.what = MSG_INVITE_FRIENDS_FAILURE;
				msg.obj = reason;
				mHandler.sendMessage(msg);
			}
		};
		logic.invite(params, dataCallback);
	}
}
