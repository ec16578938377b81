/*
 * Settings screen with two tabs sharing one ListView: a sync list that binds or unbinds external
 * accounts, and a privacy list that sets a visibility scope for three fields. isPrivacyState
 * decides which tab is checked and whether laySync is shown. Network calls go through AbsLogic and
 * UsrLogic callbacks that post messages to mHandler, so toasts, dialog dismissal and adapter
 * refreshes happen in handleMessage. The privacy data (myPrivicy) must be loaded before a privacy
 * row can open its scope dialog.
 */
package com.ralvitor.maapin.settings.sync;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralvitor.http.HttpConfig;
import com.ralvitor.http.info.MyPrivicyInfo;
import com.ralvitor.http.info.SynInfo;
import com.ralvitor.http.params.SetMyPrivicyParams;
import com.ralvitor.http.params.SynchroParams;
import com.ralvitor.http.parsers.AbsTaskHandler;
import com.ralvitor.http.parsers.ResultHandler;
import com.ralvitor.logic.AbsLogic;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.usr.UsrLogic;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.settings.sync.adapter.AdapterSync;

public class SyncAct extends BaseActivity {

	private static final int MSG_SYNCHRO_SUCCESS = 0x900001;
	private static final int MSG_SYNCHRO_FAILURE = 0x900002;

	private RadioButton tabSync,tabPrivicy;
	private AdapterSync syncAdapter = null;
	private ListView mListView = null;
	private boolean isPrivacyState = false;
	private String[] itemsPriv = new String[] {};

	private static final int MSG_GET_PRIVICY_FAILURE = 0x900003;
	private static final int MSG_GET_PRIVICY_SUCCESS = 0x900004;
	private AlertDialog loginDialog = null;
	private AlertDialog prvDialog = null;

	private MyPrivicyInfo myPrivicy = null; 
	private UsrLogic logic = new UsrLogic();
	
	protected static final int MSG_SET_MY_PRIVICY_SUCCESS = 0x900005;
	protected static final int MSG_SET_MY_PRIVICY_FAILURE = 0x900006;
	
	@Override
	protected void initContext() {
		setContentView(R.layout.my_settings);
		// When not logged in, the activity finishes and signals baseHandler without building the
		// tabs, so the tab fields stay null.
		if(!HttpConfig.checkLogin()){
			finish();
			baseHandler.sendEmptyMessage(13631489);
		}else{
			tabSync = (RadioButton)findViewById(R.id.tabSync);
			tabPrivicy = (RadioButton)findViewById(R.id.tabPrivacy);
			
			tabSync.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					isPrivacyState = false;
					syncPage();
				}
			});
			
			tabPrivicy.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					isPrivacyState = true;
					privPage();
				}
			});
			
			// The sync tab is shown first.
			syncPage();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Both tab click handlers set isPrivacyState before calling this, so the radio buttons and the
	 * laySync visibility follow that flag.
	 */
	private void changeTab(){
		tabPrivicy.setChecked(isPrivacyState);
		tabSync.setChecked(!isPrivacyState);
		findViewById(R.id.laySync).setVisibility(isPrivacyState?View.GONE:View.VISIBLE);
	}

	/**
	 * SYNC
	 */
	private void syncPage() {
		changeTab();
		mListView = (ListView) findViewById(R.id.list);
		// Without a sync list, syncAdapter keeps its previous value, which is null on first entry.
		if (appContext.getSynList() != null) {
			syncAdapter = new AdapterSync(this, appContext.getSynList());
		}
		mListView.setAdapter(syncAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long arg3) {
				final SynInfo bean = appContext.getSynList().get(position);
				// State "0" means the account is not bound, so credentials are asked for. Any
				// other state unbinds at once.
				if (bean.state.equals("0")) {
					showLoginDialog(bean.title,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									SynchroParams params = new SynchroParams();
									TextView nameView = (TextView) loginDialog
											.findViewById(R.id.uname);
									TextView passView = (TextView) loginDialog
											.findViewById(R.id.pass);
									String mail = nameView.getText().toString();
									String pass = passView.getText().toString();
									// Returning here only skips the request; no sync call is made
									// with an empty account or password.
									if (TextUtils.isEmpty(mail)) {
										showToast("请输入正确的登陆帐号");
										return;
									}
									if (TextUtils.isEmpty(pass)) {
										showToast("请输入正登陆密码");
										return;
									}
									params.mail = mail.trim();
									params.pass = pass.trim();
									params.sns = appContext.getSynList()
											.get(position).sns;
									params.isActive = true;
									synchro(params, bean);
								}
							});
				} else {
					// The row shows as unbound before the request finishes. With isActive false,
					// both the success and error callbacks leave the state at "0" anyway.
					bean.state = "0";
					SynchroParams params = new SynchroParams();
					params.sns = appContext.getSynList().get(position).sns;
					params.isActive = false;
					synchro(params, bean);
					syncAdapter.notifyDataSetChanged();
				}

			}
		});
	}

	/**
	 * Every message first hides both progress indicators, whichever one was shown.
	 * MSG_GET_PRIVICY_SUCCESS has no case and only does this hiding.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			hidePsDialog();
			hidePs();
			switch (msg.what) {
			case MSG_SYNCHRO_SUCCESS:
				// Hands back to appContext the same list whose bean state the callback just
				// changed, then redraws it.
				appContext.updateSynList(appContext.getSynList());
				syncAdapter.notifyDataSetChanged();
				break;
			case MSG_SYNCHRO_FAILURE:
				showToast((CharSequence) msg.obj);
				break;
			case MSG_GET_PRIVICY_FAILURE:
				showToast((String) msg.obj);
				break;
			case MSG_SET_MY_PRIVICY_SUCCESS:
				showToast((String) msg.obj);
				prvDialog.dismiss();
				break;
			case MSG_SET_MY_PRIVICY_FAILURE:
				showToast((String) msg.obj);
				prvDialog.dismiss();
				break;
			}
		};
	};

	/**
	 * The outcome decides bean.state: success while activating gives "1", success while
	 * deactivating gives "0", and any error gives "0".
	 */
	private void synchro(final SynchroParams params, final SynInfo bean) {
		showPsDialog("连接同步服务器中，请稍侯……");
		
		new AbsLogic(params, new IDataCallback<AbsTaskHandler>() {
			@Override
			public void onGetData(AbsTaskHandler data) {
				bean.state = params.isActive ? "1" : "0";
				mHandler.sendEmptyMessage(MSG_SYNCHRO_SUCCESS);
			}

			@Override
			public void onError(String reason) {
				bean.state = "0";
				mHandler.sendMessage(mHandler.obtainMessage(
						MSG_SYNCHRO_FAILURE, reason));
			}
		}, 15728655);
	}

	/**
	 * privicy
	 */
	private void privPage() {
		// Each visit to the tab reloads the labels, replaces the adapter and ends by fetching the
		// privacy data again.
		itemsPriv = getResources()
				.getStringArray(R.array.items_list_privicy);
		changeTab();
		mListView = (ListView) findViewById(R.id.list);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.list_item_text1, R.id.label, itemsPriv);

		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long arg3) {
				// A tap before the data has arrived only starts another fetch; the user must tap
				// again to get the dialog.
				if (myPrivicy == null) {
					getMyPrivicy();
				} else {
					// Positions 0, 1 and 2 map to footPrint, personal and mailBox, so the order of
					// items_list_privicy must match. Other positions are only logged.
					switch (position) {
					case 0:
						showPrivDialog(itemsPriv[position],
								myPrivicy.footPrint,
								new ResultNotifier() {
									@Override
									public void onResult(SetMyPrivicyParams.Scope scope) {
										// The local field changes before the request is sent, so
										// it keeps the new scope even if the save fails.
										myPrivicy.footPrint = scope;
										setMyPrivicy();
									}
								});
						break;
					case 1:
						showPrivDialog(itemsPriv[position],
								myPrivicy.personal,
								new ResultNotifier() {
									@Override
									public void onResult(SetMyPrivicyParams.Scope scope) {
										myPrivicy.personal = scope;
										setMyPrivicy();
									}
								});
						break;
					case 2:
						showPrivDialog(itemsPriv[position],
								myPrivicy.mailBox,
								new ResultNotifier() {
									@Override
									public void onResult(SetMyPrivicyParams.Scope scope) {
										myPrivicy.mailBox = scope;
										setMyPrivicy();
									}
								});
						break;
					default:
						Log.d("error", "set my privicy" + position);
						break;
					}
				}
			}
		});

		getMyPrivicy();
	}

	/**
	 * The whole myPrivicy object is sent as the request, carrying all three scopes at once. The
	 * success reply's desc is shown as the toast text.
	 */
	private void setMyPrivicy() {
		new AbsLogic(myPrivicy, new IDataCallback<AbsTaskHandler>() {

			@Override
			public void onError(String reason) {
				Message.obtain(mHandler,
						MSG_SET_MY_PRIVICY_FAILURE, reason).sendToTarget();
			}

			@Override
			public void onGetData(AbsTaskHandler data) {
				ResultHandler res = (ResultHandler) data;
				Message msg = Message.obtain();
				msg.what = MSG_SET_MY_PRIVICY_SUCCESS;
				msg.obj = res.desc;
				mHandler.sendMessage(msg);
			}
		}, 15728654);

	}

	/**
	 * 获取我的隐私信息
	 */
	private void getMyPrivicy() {
		// The spinner opened here is closed by mHandler whether the fetch succeeds or fails.
		showPs();
		IDataCallback<MyPrivicyInfo> dataCallback = new IDataCallback<MyPrivicyInfo>() {

			@Override
			public void onGetData(MyPrivicyInfo data) {
				myPrivicy = data;
				mHandler.sendEmptyMessage(MSG_GET_PRIVICY_SUCCESS);
			}

			@Override
			public void onError(String reason) {
				Message.obtain(mHandler,
						MSG_GET_PRIVICY_FAILURE, reason).sendToTarget();   
			}
		};

		logic.getPrivicy(dataCallback);
	}
	

	private void showLoginDialog(String title, DialogInterface.OnClickListener listener) {
		View loginView = LayoutInflater.from(baseContext).inflate(
				R.layout.dialog_login, null);
		// The dialog is kept in loginDialog so the positive-button listener can read the uname and
		// pass fields from it.
		loginDialog = new AlertDialog.Builder(this).setTitle(title)
				.setView(loginView).setPositiveButton("同步", listener).show();
	}

	/**
	 * The preselected row defaults to index 1 (friend) when the current scope matches none of the
	 * options, for example null. A current scope of self preselects index 2.
	 */
	private void showPrivDialog(String title, final SetMyPrivicyParams.Scope scope,
			final ResultNotifier notifier) {
		final SetMyPrivicyParams.Scope[] scopes = { SetMyPrivicyParams.Scope.all,
				SetMyPrivicyParams.Scope.friend, SetMyPrivicyParams.Scope.self };
		int selection = 1;
		String[] items = new String[scopes.length];
		for (int i = 0; i < scopes.length; i++) {
			items[i] = scopes[i].val();
			if (scope == scopes[i])
				selection = i;
		}
		prvDialog = new AlertDialog.Builder(this)
				.setTitle(title)
				.setSingleChoiceItems(items, selection,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Items were built in the same order as scopes, so the clicked
								// index maps straight to a scope. Picking an item saves at once,
								// and mHandler dismisses prvDialog after the request ends.
								notifier.onResult(scopes[whichButton]);
							}
						}).show();
	}

}
