/*
 * Opens the group screen for a POI once the user is logged in and is a member, offering to join
 * first when they are not. The membership check and the join request both report through callbacks
 * that only post messages to one local Handler. That Handler closes the progress dialog, shows the
 * join prompt, starts GroupsMain, or shows the error text. Two static fields hold the top bar
 * colour and a mode flag; other screens read them.
 */
package com.ralvitor.maapin.groups;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ralvitor.http.HttpConfig;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.gp.GroupLogic;
import com.ralvitor.maapin.base.BaseActivity;

public class Gp {
	/**
	 * Static and shared by every screen; setTopBarColor applies it.
	 */
	public static int TopBarColor = Color.BLACK;
	
	/**
	 * While true, setTopBarColor leaves the bar alone, and the replies screen changes what its
	 * title area shows.
	 */
	public static boolean MaapinState = false;
	
	public static void setTopBarColor(View tb){
		if(!MaapinState)
			tb.setBackgroundColor(TopBarColor);
	}
	
	public static void goGroup(final BaseActivity act,final String poiId) {
		
		// When this reports true, the method stops: no progress dialog, no request, no Handler.
		if (HttpConfig.checkAndToLogin(act)) {
			return;
		}

		// The check and a later join both use this one instance.
		final GroupLogic GroupLogic = new GroupLogic();
		
		// 224: membership check result, 225: open the group, other: error text
		final Handler localHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every message comes after a request that showed the progress dialog, so it is
				// closed first in each case.
				act.hidePsDialog();
				if (msg.what == 224) {
					Boolean bool = (Boolean) msg.obj;
					if (bool) {
						// A confirmed member goes through the same 225 branch as a successful
						// join, so the screen is opened in only one place.
						this.sendMessage(this.obtainMessage(225));
					} else {
						new AlertDialog.Builder(act)
								.setInverseBackgroundForced(true).setTitle("加入群组")
								.setMessage("是否加入该群组")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												IDataCallback<String> dataCallback2 = new IDataCallback<String>() {

													@Override
													public void onGetData(
															String data) {
														sendMessage(obtainMessage(225));
													}

													@Override
													public void onError(
															String reason) {
														// A failed join becomes a message with code 0 and
														// falls into the toast branch.
														sendMessage(obtainMessage(0, reason));
													}
												};
												act.showPsDialog("请稍侯……");
												GroupLogic.JoinGroup(poiId, dataCallback2);
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).show();

					}
				} else if (msg.what == 225) {
					Intent intent = new Intent(act,
							GroupsMain.class);
					intent.putExtra("poiId", poiId);
					intent.putExtra("fromMaapin", true);
					act.startActivity(intent);
				} else {
					act.showToast((CharSequence) msg.obj);
				}
			}
		};
		IDataCallback<Boolean> dataCallback1 = new IDataCallback<Boolean>() {
			@Override
			public void onGetData(Boolean data) {
				localHandler.sendMessage(localHandler
						.obtainMessage(224, data));
			}

			@Override
			public void onError(String reason) {
				localHandler.sendMessage(localHandler.obtainMessage(
						0, reason));
			}
		};
		// The dialog must be showing before the request starts, because the reply, success or
		// error, always closes it.
		act.showPsDialog("获取验证中……");
		GroupLogic.groupCheck(poiId, dataCallback1);
	}
}
