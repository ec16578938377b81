/*
 * Lets the user tick friends from a paged list and send the ShareParam received in the intent to
 * them. getFirends asks MyLogic for the next page, using the number of friends already loaded as
 * the offset. The result comes back through onGetData or onError, which post it to mHandler, so
 * the list and adapter are only changed there. Clicking rows toggles ids in uids, and the commit
 * button joins them and calls share. The share outcome also goes through mHandler, which closes
 * the screen on success.
 */
package com.ralvitor.maapin.search;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.UserInfo;
import com.ralvitor.http.params.ShareParam;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SingleTaskHttp;
import com.ralvitor.logic.my.MyLogic;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.widget.URLImageView;
import com.ralvitor.widget.ViewUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ShareAct extends BaseActivity implements
	AdapterView.OnItemClickListener, View.OnClickListener, IDataCallback<ArrayList<UserInfo>> {
	private ListView listView;
	private List<UserInfo> data;
	private LayoutInflater inflater;
	private FriendsAdapter adapter;
	private MyLogic ml;
	/**
	 * User ids of the checked friends, in the order they were ticked; getView and onItemClick both
	 * read it, and uidsTostring joins it for the request.
	 */
	private List<String> uids;
	private View footView;
	/**
	 * requesting lets getFirends keep one friend-list request in flight; it is cleared when a page
	 * or an error arrives.
	 */
	private boolean hasMore, requesting;
	private ShareParam shareParam;
	private boolean isFromPL = false;
	
    /**
     * Callback results are posted here so views are touched on the thread that created the
     * activity; what 0 is a successful share (toast, then close), 1 an error toast, and 2 a page
     * of friends.
     */
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				Toast.makeText(getApplicationContext(),
						msg.obj+"",
						Toast.LENGTH_SHORT).show();
				finish();
			}else if(msg.what == 1){
				Toast.makeText(getApplicationContext(),
						""+msg.obj,
						Toast.LENGTH_SHORT).show();
			}else if(msg.what == 2){
				// A null list means this is the first page: it becomes the list itself and gets
				// the adapter, and it gets a load-more footer only if it holds at least ten
				// entries.
				if(data == null){
					data = (List<UserInfo>) msg.obj;
					if(data.isEmpty()){
						Toast.makeText(getApplicationContext(),
								" 没有可分享的好友，赶紧去交点好友吧。",
								Toast.LENGTH_SHORT).show();
					}
					if (data.size() >= 10) {
						footView = ViewUtil
								.getFooterView(getApplicationContext());
						listView.addFooterView(footView);
					}
					adapter = new FriendsAdapter();
					listView.setAdapter(adapter);
				}else{
					data.addAll((Collection<? extends UserInfo>)msg.obj);
					// Later pages are appended; a short page leaves the total off a multiple of
					// ten, e.g. 10 + 7 = 17, so the footer is dropped, while a total such as 20
					// keeps it, as does an empty page on top of 10.
					if(footView != null && data.size()%10!=0){
							listView.removeFooterView(footView);
							footView = null;	
					}
					adapter.notifyDataSetChanged();
				}
				requesting = false;
			}
		}
	};
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		ml = new MyLogic();
		// The request starts before uids and inflater are set, but its result is handled through
		// mHandler's queue, which cannot run until onCreate returns, so getView sees both set.
		getFirends();
		uids = new ArrayList<String>();
		shareParam = (ShareParam) getIntent().getSerializableExtra("share");
		isFromPL = Boolean.valueOf(getIntent().getBooleanExtra(IntentExtras.EXTRA_FROMPL, false));
		inflater = LayoutInflater.from(this);
		findViewById(R.id.btn_commit).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	private void getFirends() {
		if (!requesting) {
			requesting = true;
			// The offset is the number of friends already loaded, or 0 before the first page.
			ml.getMyFriendList(this, data == null ? 0 : data
					.size());
		}
	}

	private class FriendsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.share_item, parent,
						false);
			}
			UserInfo ui = data.get(position);
			((URLImageView) convertView.findViewById(R.id.image))
					.setImageURL(ui.getUserImage());
			((TextView) convertView.findViewById(R.id.name)).setText(ui
					.getName());
			((CheckBox) convertView.findViewById(R.id.cb)).setChecked(uids
					.contains(ui.userid));
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// a click past the loaded friends hits the footer and loads the next page
		if (data == null || position >= data.size()) {
			getFirends();
		} else {
			String uid = data.get(position).userid;
			// Toggles membership: an absent uid is added and its box ticked, and a present one is
			// removed by index and unticked; the clicked row is updated directly because getView
			// only runs on a redraw.
			int index = uids.indexOf(uid);
			if (index == -1) {
				uids.add(uid);
				((CheckBox) view.findViewById(R.id.cb)).setChecked(true);
			} else {
				uids.remove(index);
				((CheckBox) view.findViewById(R.id.cb)).setChecked(false);
			}
		}
	}

	/**
	 * Joins the selected ids with commas, e.g. [a, b] gives "a,b", by appending a comma after each
	 * id and deleting the last one; no selection gives an empty string, which onClick rejects with
	 * a toast.
	 */
	public String uidsTostring() {
		if (uids == null || uids.isEmpty()) {
			return "";
		} else {
			StringBuilder sb = new StringBuilder();
			for (String str : uids) {
				sb.append(str).append(",");
			}
			sb.delete(sb.length() - 1, sb.length());
			return sb.toString();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_commit) {
			String str = uidsTostring();
			if (TextUtils.isEmpty(str)) {
				Toast.makeText(this, "请选择分享的好友。", Toast.LENGTH_SHORT).show();
			} else {
				// The share result is posted rather than shown directly: success as what 0,
				// failure as what 1.
				share(str, new IDataCallback<String>(){

					@Override
					public void onError(String reason) {
						mHandler.sendMessage(mHandler.obtainMessage(1, reason));
					}

					@Override
					public void onGetData(String data) {
						mHandler.sendMessage(mHandler.obtainMessage(0, data));
					}});
			}
		} else if (v.getId() == R.id.btn_back) {
			finish();
		}
	}
	 	
	@Override
	public void onError(String reason) {
		mHandler.sendMessage(mHandler.obtainMessage(1, reason));
		// Cleared here directly, so a failed page can be requested again by clicking the footer.
		requesting = false;
	}

	@Override
	public void onGetData(ArrayList<UserInfo> data) {
		mHandler.sendMessage(mHandler.obtainMessage(2, data));
	}
	
	public void share(String str,IDataCallback<String> cb){
		HttpTaskFactory factory = HttpTaskFactory.getFactory();
		// Writes the joined ids and a fixed sns_names value into the ShareParam from the intent,
		// then sends task 4135 through one of two factory methods chosen by the EXTRA_FROMPL flag.
		IHttpTask t = factory.createTask(4135);
		shareParam.to_user_ids = str;
		shareParam.sns_names = "local_letter";
		t.setParams(shareParam);
		if(isFromPL){
			factory.sendRequestOfSpecialPL(new SingleTaskHttp<String>(cb), null, t);
		}else{		
			factory.sendRequest(new SingleTaskHttp<String>(cb), t);
		}
	}
}
