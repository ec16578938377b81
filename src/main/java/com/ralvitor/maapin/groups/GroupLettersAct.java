/*
 * Shows a POI's group letters a page at a time, lets a long press delete a letter, and opens a
 * letter's replies. Each request goes through GroupLogic with a callback that only posts a message
 * to mHandler. The message is then handled by mHandler, which changes dataList and the adapter on
 * its thread. dataList is shared by the adapter, the handler, the click handlers and
 * onActivityResult, and a list position is the index into it. Paging works by moving
 * param.page.start forward by pageSize when the footer row is tapped.
 */
package com.ralvitor.maapin.groups;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvitor.http.params.GetMyGpLetterParam;
import com.ralvitor.http.tasks.GetGpLetterTask.GpLetterInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.gp.GroupLogic;
import com.ralvitor.maapin.R;
import com.ralvitor.widget.URLImageView;
import com.ralvitor.widget.ViewUtil;

import java.util.ArrayList;

public class GroupLettersAct extends BaseGpAct implements AdapterView.OnItemClickListener {

	/**
	 * Message codes sent from the GroupLogic callbacks to mHandler. Each code picks one case in
	 * handleMessage.
	 */
	protected static final int MSG_RES_OK = 225;
	protected static final int MSG_RES_ERR = 226;
	protected static final int MSG_DEL_OK = 227;
	protected static final int MSG_DEL_ERR = 228;
	/**
	 * Every letter loaded so far, in page order, with later pages appended. Adapter positions,
	 * context-menu positions and request codes all index into it.
	 */
	private ArrayList<GpLetterInfo> dataList = new ArrayList<GpLetterInfo>();
	private LocalAdapter mAdapter;
	private ListView mListView;
	private TextView footerView;
	private AlertDialog mContexMenuDialog;

	/**
	 * poiId must be set before the first fetch; page.start and page.pageSize set the window for
	 * each request.
	 */
	private GetMyGpLetterParam param = new GetMyGpLetterParam();
	private GroupLogic logic = new GroupLogic();

	@Override
	protected void initContext() {

		setContentView(R.layout.gp_letters);
		mListView = (ListView) findViewById(R.id.list);

		// Added after the data rows, so the footer's position always equals dataList.size();
		// onItemClick and the context menu use this to tell it apart.
		footerView = ViewUtil.getFooterView(this);
		footerView.setVisibility(View.GONE);
		mListView.addFooterView(footerView);

		mListView.setOnItemClickListener(this);
		mAdapter = new LocalAdapter();
		mListView.setAdapter(mAdapter);

		param.poiId = poiId;
		getMyLetters();

		registerForContextMenu(mListView);
		
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		
		// The position is read as final so the dialog's click listener can delete that row later.
		final int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		
		// Positions at or past the list size belong to the footer, which gets no delete dialog.
		if(position < dataList.size()){
			
			mContexMenuDialog = new AlertDialog.Builder(this)
			.setTitle("删除选项")
			.setItems(new String[]{"删除此条信息"}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						delGpLetter(position);
						break;
					}
					dialog.dismiss();
				}
			}).create();
			
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;			
			mContexMenuDialog.show();
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}	
	
	/**
	 * Sends the position in arg1 so the handler removes the same row that was long-pressed. A
	 * letter with a null id sends no request and gives no feedback.
	 */
	private void delGpLetter(final int position){
		String id = dataList.get(position).id;
		if(id!= null){
			IDataCallback<String> dataCallback = new IDataCallback<String>() {
				@Override
				public void onGetData(String data) {
					Message msg = Message.obtain();
					msg.what = MSG_DEL_OK;
					msg.obj = data;
					msg.arg1 = position;
					mHandler.sendMessage(msg);
				}

				@Override
				public void onError(String reason) {
					Message msg = Message.obtain();
					msg.what = MSG_DEL_ERR;
					msg.obj = reason;
					mHandler.sendMessage(msg);
				}
			};
			
			logic.delLetter(id, dataCallback);
		}
	}

	private void getMyLetters() {
		// The matching hidePs runs in mHandler for both success and error.
		showPs();
		IDataCallback<ArrayList<GpLetterInfo>> dataCallback = new IDataCallback<ArrayList<GpLetterInfo>>() {

			@Override
			public void onError(String reason) {
				mHandler.sendMessage(mHandler.obtainMessage(MSG_RES_ERR,
						reason));
			}

			@Override
			public void onGetData(ArrayList<GpLetterInfo> data) {
				mHandler.sendMessage(mHandler.obtainMessage(MSG_RES_OK, data));
			}

		};

		logic.getMyLetters(param, dataCallback);
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both progress indicators are hidden for any message, whichever request produced it.
			hidePs();
			hidePsDialog();

			switch (msg.what) {
			case MSG_RES_OK:
				if (dataList == null) {
					dataList = new ArrayList<GpLetterInfo>();
				}

				// The first page, or a missing adapter, gets a fresh adapter; later pages only
				// notify the existing one.
				if (dataList.size() == 0 || mAdapter == null) {
					dataList.addAll((ArrayList<GpLetterInfo>) msg.obj);
					mAdapter = new LocalAdapter();
					mListView.setAdapter(mAdapter);
				} else {
					dataList.addAll((ArrayList<GpLetterInfo>) msg.obj);
					mAdapter.notifyDataSetChanged();
				}

				// For example, with start 0 and pageSize 10: 10 rows keep the footer (10 < 10 is
				// false), while 7 rows remove it. Once footerView is null it is never added back,
				// so paging stops for this screen.
				if (dataList.size() < param.page.start + param.page.pageSize
						|| dataList.size() == 0) {
					if (footerView != null) {
						footerView.setVisibility(View.GONE);
						mListView.removeFooterView(footerView);
						footerView = null;
					}
				} else if (footerView != null) {
					footerView.setVisibility(View.VISIBLE);
				}
				break;
			case MSG_RES_ERR:
				showToast((CharSequence) msg.obj);
				break;
			case MSG_DEL_OK:
				int idx = msg.arg1;
				// arg1 is the position captured in delGpLetter.
				dataList.remove(idx);
				mAdapter.notifyDataSetChanged();
				showToast((CharSequence) msg.obj);
				break;
			case MSG_DEL_ERR:
				showToast((CharSequence) msg.obj);
				break;
			}
		}

	};

	/**
	 * Binds each letter to a gp_msg_item row: avatar, author name, text, time and reply count.
	 */
	private class LocalAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public LocalAdapter() {
			super();
			mInflater = LayoutInflater.from(baseContext);
		}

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
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows are reused, and every field is set on each bind, so no value is left
			// over from an earlier item.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.gp_msg_item, parent,
						false);
			}

			GpLetterInfo info = dataList.get(position);

			URLImageView headImg = (URLImageView) convertView
					.findViewById(R.id.icon);
			if (!TextUtils.isEmpty(info.user.getUserImage())) {
				headImg.setImageURL(info.user.getUserImage());
			}else{
				// An empty image string clears the image, so a recycled row does not keep another
				// user's avatar.
				headImg.setImageURL(null);
			}
			
			TextView nameView = (TextView) convertView
					.findViewById(R.id.user_name);
			nameView.setText(info.user.getName());

			TextView infoView = (TextView) convertView
					.findViewById(R.id.comment_text);
			infoView.setText(info.info);

			TextView timeView = (TextView) convertView
					.findViewById(R.id.comment_time);
			timeView.setText(info.created_at);

			TextView repView = (TextView) convertView
					.findViewById(R.id.comment_relay_count);
			repView.setText(info.repNum + "条");

			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tap on the footer moves the window forward one page, then fetches; handleMessage
		// appends the rows.
		if (position >= dataList.size()) {
			param.page.start += param.page.pageSize;
			getMyLetters();
		} else {
			Intent it = new Intent(baseContext, GroupLettersRepliesAct.class);
			it.putExtra("poiId", poiId);
			it.putExtra("id", dataList.get(position).id);
			// The list position serves as the request code, so onActivityResult can find the
			// letter again.
			startActivityForResult(it, position);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			GpLetterInfo info = dataList.get(requestCode);
			int diff = data.getIntExtra("diff", 0);
			// repNum is stored as a string, so it is parsed, added to and written back. For
			// example "3" with diff 2 becomes "5"; invalidateViews then redraws the visible rows.
			int count = Integer.parseInt(dataList.get(requestCode).repNum);
			count += diff;
			info.repNum = count + "";
			mListView.invalidateViews();
		}
	}
}
