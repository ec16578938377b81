/*
 * Builds the UI for choosing which accounts from the application's sync list are selected.
 * addSyncViews puts one clickable icon per account into a layout and collects the chosen sns ids
 * in a SyncBean. createSyncDialog shows the same accounts as a checkable list and hands the chosen
 * ids to a callback as one comma-separated string. In both, choosing an account whose isSynced is
 * false first runs BindSync, which asks for account and password, sends a bind request and reports
 * the outcome through a Handler before the selection changes.
 */
package com.ralvitor.logic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.SynInfo;
import com.ralvitor.http.params.SynchroParams;
import com.ralvitor.http.parsers.ResultHandler;
import com.ralvitor.maapin.R;
import com.ralvitor.widget.URLImageView;

import java.util.HashSet;
import java.util.List;

public class SyncLogic {

	public static void addSyncViews(final Context context,
			LinearLayout extensionLayer, final SyncBean out) {
		// With no accounts nothing is added and out.sns stays null, which SyncBean.getSns reports
		// as an empty string.
		List<SynInfo> syns = MPApplication.appContext.getSynList();
		if (syns != null && !syns.isEmpty()) {
			out.sns = new HashSet<String>();

			View.OnClickListener click = new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					final SynInfo info = (SynInfo) v.getTag();
					// The icon's current image URL doubles as its selection state: syn1mg means
					// selected, syn0mg means not selected.
					String currMap = ((URLImageView) v).getImageURL();
					if (info.isSynced()) {
						if (info.syn1mg.equals(currMap)) {// 当前绑定，点击取消绑定
							((URLImageView) v).setImageURL(info.syn0mg);
							out.sns.remove(info.sns);
						} else {
							((URLImageView) v).setImageURL(info.syn1mg);
							out.sns.add(info.sns);
						}
					} else if (info.syn0mg.equals(currMap)) {
						BindSync bind = new BindSync(info, context) {

							@Override
							protected void onBindFinish(boolean success) {
								if (success) {
									((URLImageView) v).setImageURL(info.syn1mg);
									out.sns.add(info.sns);
								}
							}
						};
						bind.doBind();
					}
				}
			};
			// Every icon starts unselected, showing syn0mg, even for accounts already bound; the
			// one shared listener finds each icon's account through the view's tag.
			for (SynInfo info : syns) {
				URLImageView iv = new URLImageView(context, null);
				iv.setImageURL(info.syn0mg);
				iv.setTag(info);
				iv.setOnClickListener(click);
				iv.setPadding(0, 0, 5, 0);
				extensionLayer.addView(iv);
			}
		}
	}

	public static Dialog createSyncDialog(final Context context,
			final IDataCallback<String> callback) {
		// layoutChildren is wrapped so that an exception during layout triggers
		// notifyDataSetChanged instead of propagating.
		ListView list = new ListView(context) {
			@Override
			protected void layoutChildren() {
				try {
					super.layoutChildren();
				} catch (Exception ex) {
					if (getAdapter() != null) {
						((BaseAdapter) getAdapter()).notifyDataSetChanged();
					}
				}
			}
		};

		final SyncAdapter adapter = new SyncAdapter(context,
				MPApplication.appContext.getSynList());
		list.setAdapter(adapter);
		list.setCacheColorHint(Color.TRANSPARENT);
		list.setOnItemClickListener(adapter);
		Dialog dialog = new AlertDialog.Builder(context)
				.setTitle("请选择")
				.setView(list)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The callback receives the ids checked at the moment OK is pressed, for
						// example "a,c", or an empty string if none are checked.
						callback.onGetData(adapter.getSnsNames());
					}
				})
				.setInverseBackgroundForced(true)
				.setNegativeButton("取消", null)
				.create();
		return dialog;
	}

	private static class SyncAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener {

		private LayoutInflater inflater;

		private List<SynInfo> data;

		/**
		 * One flag per row, all false at first. When the list is null the array still gets length
		 * 1, while getCount reports zero rows.
		 */
		private boolean[] checks;

		private Context context;

		public SyncAdapter(Context context, List<SynInfo> data) {
			inflater = LayoutInflater.from(context);
			checks = new boolean[data == null ? 1 : data.size()];
			this.data = data;
			this.context = context;
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are addressed by position only, so the item returned is the position itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_sync, parent,
						false);
			}
			SynInfo info = data.get(position);
			// The icon shows whether the account is bound, while the checkbox shows only the local
			// checks flag.
			if (info.isSynced()) {
				URLImageView iv = (URLImageView) convertView
						.findViewById(R.id.icon);
				iv.setImageURL(info.syn1mg);
			} else {
				URLImageView iv = (URLImageView) convertView
						.findViewById(R.id.icon);
				iv.setImageURL(info.syn0mg);
			}
			((TextView) convertView.findViewById(R.id.label)).setText(info.title);
			((CheckBox) convertView.findViewById(R.id.checkBox))
					.setChecked(checks[position]);
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			final SynInfo info = data.get(position);
			// Tapping an unbound row starts the login, and the row is checked and the list redrawn
			// only after a successful bind. Tapping a bound row toggles its flag and updates the
			// tapped checkbox directly, without redrawing the list.
			if (!info.isSynced()) {
				BindSync sync = new BindSync(info, context) {

					@Override
					protected void onBindFinish(boolean success) {
						if (success) {
							checks[position] = true;
							notifyDataSetChanged();
						}
					}
				};
				sync.doBind();
			} else {
				checks[position] = !checks[position];
				((CheckBox) view.findViewById(R.id.checkBox))
						.setChecked(checks[position]);
			}
		}

		/**
		 * Joins the sns of checked rows in list order and drops the trailing comma; for example,
		 * checks {true,false,true} over ids a, b, c gives "a,c".
		 */
		public String getSnsNames() {
			String params = "";
			int index = 0;
			for (boolean ck : checks) {
				if (ck) {
					params += data.get(index).sns + ",";
				}
				index++;
			}
			return params.length() > 0 ? params.substring(0,
					params.length() - 1) : params;
		}
	}

	public static class SyncBean {

		/**
		 * Filled by the click listener from addSyncViews; it stays null when there are no
		 * accounts.
		 */
		private HashSet<String> sns;

		/**
		 * Ids are joined in HashSet iteration order, which need not match the order the icons were
		 * shown or clicked.
		 */
		public String getSns() {
			if (sns != null && !sns.isEmpty()) {
				String s = "";
				for (String str : sns) {
					s += str + ",";
				}
				return s.substring(0, s.length() - 1);
			} else {
				return "";
			}
		}
	}

	/**
	 * Runs one login-and-bind exchange for a single account; subclasses override onBindFinish to
	 * react to the result.
	 */
	private static class BindSync {

		private Dialog loginDialog;

		private Context context;

		private SynInfo info;

		private Dialog waiting;

		private LayoutInflater inflater;

		public BindSync(SynInfo sync, Context ctx) {
			this.info = sync;
			this.context = ctx;
			this.inflater = LayoutInflater.from(context);
		}

		/**
		 * Created with the no-argument Handler constructor, so it is tied to the Looper of the
		 * thread that constructs the BindSync; here that is the click handlers' UI thread. what 1
		 * means success and any other value means failure, and obj is the text shown as a toast.
		 */
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				showToast("" + msg.obj);
				if (msg.what == 1) {
					onBindFinish(true);
				} else {
					onBindFinish(false);
				}
				if (waiting != null) {
					waiting.dismiss();
				}
			}
		};

		public void doBind() {
			showLoginDialog();
		}

		protected void onBindFinish(boolean success) {

		}

		private void showWaitingDailog() {
			if (waiting == null) {
				waiting = new AlertDialog.Builder(context).setTitle("请稍等")
						.setMessage("正在登陆中...").create();
			}
			waiting.show();
		}

		protected void showToast(CharSequence message) {
			// Duration 1 is the value of Toast.LENGTH_LONG.
			Toast.makeText(context, message, 1).show();
		}

		private void showLoginDialog() {
			// A new dialog is only built when none is on screen, so repeated taps do not stack
			// login dialogs.
			if (loginDialog == null || !loginDialog.isShowing()) {
				View loginView = inflater.inflate(R.layout.dialog_login,
						null);
				loginDialog = new AlertDialog.Builder(context).setTitle(
						info.title).setView(loginView).setPositiveButton("同步",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								SynchroParams par = new SynchroParams();
								TextView u = (TextView) loginDialog
										.findViewById(R.id.uname);
								TextView p = (TextView) loginDialog
										.findViewById(R.id.pass);
								String mail = u.getText().toString();
								String pass = p.getText().toString();
								// An empty account or password only shows a toast and sends no
								// request.
								if (TextUtils.isEmpty(mail)) {
									showToast("请输入帐号");
								} else if (TextUtils.isEmpty(pass)) {
									showToast("请输入密码");
								} else {
									// The request carries the trimmed credentials and the
									// account's sns id.
									par.mail = mail.trim();
									par.pass = pass.trim();
									par.sns = info.sns;
									HttpTaskFactory factory = HttpTaskFactory
											.getFactory();
									showWaitingDailog();
									IHttpTask task = factory
											.createTask(15728655);
									task.setParams(par);
									factory.sendRequest(
											new SingleTaskHttp<ResultHandler>(
													new IDataCallback<ResultHandler>() {
														@Override
														public void onError(
																String msg) {
															// info.state is set on the network callback before
															// the message is posted, so the new state is already
															// stored when onBindFinish runs on the Handler's
															// thread.
															info.state = "0";
															mHandler.sendMessage(mHandler
																	.obtainMessage(
																			0,
																			msg));
														}
														@Override
														public void onGetData(
																ResultHandler result) {
															info.state = "1";
															mHandler.sendMessage(mHandler
																	.obtainMessage(
																			1,
																			result.desc));
														}
													}), task);
								}
							}
						}).show();
			}
		}

	}
}
