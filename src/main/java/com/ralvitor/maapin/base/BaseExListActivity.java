/*
 * Expandable-list counterpart of BaseActivity. onCreate registers the exit receiver, which saves
 * login and finishes, then hides the title, caches the application and activity contexts, and
 * calls initContext. Unlike BaseActivity, the home behaviour runs only for the menu item whose
 * title matches the one added in onCreateOptionsMenu; other items go to the superclass. The dialog
 * and toast helpers are protected here rather than public. baseHandler turns posted page codes
 * into navigation.
 */
package com.ralvitor.maapin.base;

import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.application.MPApplication;
import com.ralvitor.db.Store;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.famous.LaunchFamousBuildingAct;
import com.ralvitor.maapin.famous.LaunchFamousStoreAct;
import com.ralvitor.maapin.settings.account.LoginAct;

import java.io.IOException;

/**
 * 基础类，用于封装基础操作
 *
 */
public abstract class BaseExListActivity extends ExpandableListActivity {
	
	protected static final int RESPONSE_OK 	      = 224;
	protected static final int RESPONSE_EXCEPTION = 225;
	protected static final int MSG_APPEND 		  = -2147483648;
	
	
	/**
	 * context for application
	 */
	protected MPApplication appContext  = null;
	
	protected Context    baseContext    = null;
	
	protected ProgressDialog mProgressDialog = null;
	
	/**
	 * Active between onCreate and onDestroy. On a broadcast whose context package matches this
	 * app, appContext's userId and synchronisation list go to Store.login before finish. A failed
	 * save is logged and does not stop the finish.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			if (ctx.getPackageName().equals(getPackageName())) {
				try {
					Store.login(appContext, appContext.userId, appContext.getSynList());
				} catch (IOException e) {
					Log.d("saveLogin","" + e);
				}
				finish();
			}
		}
	};
	
	/**
	 * 初始化窗口设置
	 */
	protected void initSettings() {
		// This must precede setContentView, which therefore belongs in subclasses after
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	/**
	 * 展示进度条
	 */
	protected void showPs() {
		// Assumes the layout contains R.id.ps; without that view the call throws instead of being
		// skipped.
		findViewById(R.id.ps).setVisibility(View.VISIBLE);
	}
	
	/**
	 * 隐藏进度条
	 */
	protected void hidePs() {
		findViewById(R.id.ps).setVisibility(View.GONE);
	}

	/**
	 * set show text in title bar.
	 * @param title show in title bar.
	 */
	protected void setTitle(String title) {
		// Skips null, blank and all-space titles such as " ", which trims to "". Lookup or cast
		// failures on titleBar are logged rather than thrown. Only String arguments select this
		// overload.
		if (title != null && !title.trim().equals("")) {
			try {
				TextView titleView = (TextView)findViewById(R.id.titleBar);
				titleView.setText(title);
			} catch (Exception e) {
				Log.e("setTitle",""+e.getMessage());
			}
		}
	}

	protected void showPsDialog(CharSequence message) {
		// Creates an untitled, indeterminate, cancelable dialog. Calling it again replaces the
		// stored reference, leaving any earlier dialog beyond hidePsDialog's reach.
		mProgressDialog = ProgressDialog.show(this, null, message, true, true);
	}
	
	protected void hidePsDialog() {
		if (this.mProgressDialog != null && this.mProgressDialog.isShowing()) {
			this.mProgressDialog.dismiss();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		IntentFilter filter = new IntentFilter("com.eoutch.maapin.kill_progressgoldwind15");
		// The EXIT permission restricts which senders can trigger the receiver; onDestroy removes
		// it again.
		registerReceiver(receiver, filter, "com.ralvitor.maapin.permission.EXIT", null);
		
		initSettings();
		appContext = (MPApplication)getApplicationContext();
		// Both contexts are assigned before initContext, and the startActivity helpers and
		// baseHandler rely on baseContext.
		baseContext = this;
		
		initContext();
	}

	protected void initContext() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, 0, 0, "\u4e3b\u9875").setIcon(R.drawable.ic_menu_home);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the item whose title equals the one added in onCreateOptionsMenu is handled here.
		// Because the first branch compares two identical literals, that item always starts
		// MaapinLauncherNew with clear-top and single-top flags.
		if (item.getTitle().equals("\u4e3b\u9875")) {
			Intent it = new Intent();
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			{
	    		if ("0".equals("0")) {
					it.setClass(this, MaapinLauncherNew.class);
					startActivity(it);
				} else if ("1".equals("0")) {
					it.setClass(this, LaunchFamousBuildingAct.class);
					startActivity(it);
				} else if ("2".equals("0")) {
					it.setClass(this, LaunchFamousStoreAct.class);
					startActivity(it);
				} else {
					it.setClass(this, MapinGroundAct.class);
					startActivity(it);
				}
			}
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		} 
	}
	
	protected void startActivity(Class<?> clazz) {
		// Launches through baseContext, which is only non-null once onCreate has run.
		baseContext.startActivity(new Intent(baseContext, clazz));
	}

	protected void startActivity(Class<?> clazz, Bundle extras) {
		Intent intent = new Intent();
		intent.setClass(baseContext, clazz);
		// The extras bundle is attached as given and then the target class is started.
		intent.putExtras(extras);
		baseContext.startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	protected void showToast(CharSequence msg) {
		Toast.makeText(this.baseContext, msg, Toast.LENGTH_LONG).show();
	}
	
	
	protected 	void goHome() {}


	// 登录页、主页
	public static final int MSG_LOGIN_PAGE = 13631489;
	public static final int MSG_MAIN_PAGE = 13631490;
	
	/**
	 * 消息
	 */
	protected Handler baseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case MSG_LOGIN_PAGE:
					BaseExListActivity.this.startActivity(LoginAct.class);
					break;
				case MSG_MAIN_PAGE:
					BaseExListActivity.this.startActivity(MapinGroundAct.class);
					break;
				default:
					break;
			}
		}
	};
}
