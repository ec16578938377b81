/*
 * Shows the signed-in user's groups as a paged list. Tapping a row opens that group, and tapping a
 * row's delete button asks for confirmation before leaving the group. The load and leave calls
 * return through callbacks that post results to handlers, and the list UI is changed there.
 * `dataList` is shared by the activity, its handler and the inner adapter, so adapter positions
 * always index into it.
 */
package com.ralvitor.maapin.groups;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvitor.http.tasks.GetMyGroupsTask.ClientInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.fam.Page;
import com.ralvitor.logic.gp.GroupLogic;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.widget.ViewUtil;

import java.util.ArrayList;
import java.util.Collection;

public class GroupMineAct extends BaseActivity implements AdapterView.OnItemClickListener {
	protected static final int MSG_RES_OK = 224;
	protected static final int MSG_RES_ERR = 225;
	private ArrayList<ClientInfo> dataList = new ArrayList<ClientInfo>();
	private ListView mListView;
	private LocalAdapter mAdapter;
	private GroupLogic logic = new GroupLogic();
	protected void initContext() {
		setContentView(R.layout.group_mine);
		mListView = (ListView) findViewById(R.id.list);
		// The footer is the "more" row and stays hidden until a full page arrives; it is added
		// before `setAdapter`, as older `ListView` versions require.
		footerView = ViewUtil.getFooterView(this);
		footerView.setVisibility(View.GONE);
		mListView.addFooterView(footerView);
		mListView.setOnItemClickListener(this);
		mAdapter = new LocalAdapter();
		mListView.setAdapter(mAdapter);
		getMyGroups();
	}
	
	/**
	 * `page.start` and `page.pageSize` decide which slice is requested and whether the footer
	 * stays.
	 */
	private Page page = new Page(100,0);
	private void getMyGroups() {
		// The progress indicator shown here is hidden in `mHandler` on both success and error.
		showPs();
		// The callback does no UI work itself; it forwards the result to `mHandler` as a message
		// so the list is changed on the handler's thread.
		IDataCallback<ArrayList<ClientInfo>> dataCallback = new IDataCallback<ArrayList<ClientInfo>>(){
			@Override
			public void onGetData(ArrayList<ClientInfo> data) {
				mHandler.sendMessage(mHandler.obtainMessage(MSG_RES_OK, data));
			}
			@Override
			public void onError(String reason) {
				mHandler.sendMessage(mHandler.obtainMessage(MSG_RES_ERR, reason));
			}
		};
		logic.getMyGroups(page, dataCallback);
	}
	
	private TextView footerView;
	/**
	 * Created without a looper argument during activity construction, so it runs on the main
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			hidePs();
			switch (msg.what) {			
			case MSG_RES_OK:
				if (dataList == null) {
					dataList = new ArrayList<ClientInfo>();
				}
				if (dataList.size() == 0 || mAdapter == null) {
					dataList.addAll((Collection<? extends ClientInfo>) msg.obj);
					mAdapter = new LocalAdapter();
					mListView.setAdapter(mAdapter);
				} else {
					dataList.addAll((Collection<? extends ClientInfo>) msg.obj);
					mAdapter.notifyDataSetChanged();
				}
				// A full page means more may exist. With pageSize 100 and start 0, 100 items gives
				// 100 >= 100 and shows the footer. After a footer tap start is 100, so 40 more
				// items gives 140 < 200, and the footer is removed for good.
				if (dataList.size() >= page.start + page.pageSize && dataList.size() != 0) {
					if (footerView != null)footerView.setVisibility(View.VISIBLE);
				} else {
					if (dataList.size() == 0) {
						showToast("您未加入任何群组");
					}
					if (footerView != null) {
						footerView.setVisibility(View.GONE);
						// The footer is nulled after removal, so later pages never bring it back.
						mListView.removeFooterView(footerView);
						footerView = null;
					}
				}
				break;
			case MSG_RES_ERR:
				showToast((CharSequence) msg.obj);
			default:
				break;
			}
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions at or past the data size can only be the footer, so the tap loads the next
		// page.
		if (position >= dataList.size()) {
			page.start += page.pageSize;
			getMyGroups();
		} else {
			ClientInfo clientInfo = dataList.get(position);
			Intent intent = new Intent(baseContext, GroupsMain.class);
			intent.putExtra("poiId", clientInfo.poi_id);
			intent.putExtra("fromMaapin", true);
			startActivity(intent);
		}
	}
	
	private class LocalAdapter extends BaseAdapter {
		private LayoutInflater mInflater = LayoutInflater.from(baseContext);
		private static final int RESULT_ADD_OK = 0;
		private static final int RESULT_ADD_ERROR = -1;
		private Dialog mDialog;
		private EditText mEditMsg;
		/**
		 * On success it removes the row at `arg1`, the position captured when leaving was
		 * confirmed.
		 */
		Handler friendHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case RESULT_ADD_ERROR:
					showToast((CharSequence) msg.obj);
					break;
				case RESULT_ADD_OK:
					showToast((CharSequence) msg.obj);
					dataList.remove(msg.arg1);
					notifyDataSetChanged();
					break;
				default:
					break;
				}
			};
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.gp_item, parent,
						false);
			}
			final ClientInfo clientInfo = dataList.get(position);
			TextView labelView = (TextView) convertView.findViewById(R.id.label);
			labelView.setText(clientInfo.poi_name);
			// The listener is set on every bind because rows are recycled, so it must point at the
			// current position.
			convertView.findViewById(R.id.btnDel).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View view) {
							new AlertDialog.Builder(baseContext)
									.setTitle("退出群")
									.setMessage("确定要退出群" + clientInfo.poi_name + "?")
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// The id is read from `dataList` when the user
											// confirms, not when the row was bound.
											exitGroup(dataList.get(position).id, position);
										}

									}).setNegativeButton("取消", null).show();
						}

					});
			return convertView;
		}
		
		protected void exitGroup(String id, final int position) {
			IDataCallback<String> dataCallback = new IDataCallback<String>(){
				@Override
				public void onGetData(String data) {
					Message msg = Message.obtain();
					msg.what = RESULT_ADD_OK;
					msg.obj = data;
					// `arg1` carries the row position so the handler knows which entry to remove.
					msg.arg1 = position;
					friendHandler.sendMessage(msg);
				}
				@Override
				public void onError(String reason) {
					Message msg = Message.obtain();
					msg.what = RESULT_ADD_ERROR;
					msg.obj = reason;
					friendHandler.sendMessage(msg);
				}
			};
			logic.exitGroup(id, dataCallback);
		}
	}
}
