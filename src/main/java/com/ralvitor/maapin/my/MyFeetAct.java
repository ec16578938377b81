/*
 * Shows a user's footprint list in one of three tabs: place remarks on tab_1, goods remarks on
 * tab_3, and nothing on tab_2. Picking a tab clears the loaded list and calls fetchData, which
 * requests one page from HttpTaskFactory at an offset equal to the rows already held. Results come
 * back through a MyCallback, go to mHandler, and become the shared list that MyAdapter draws.
 * tidCount makes sure only the newest request can deliver data. Tapping the footer row loads the
 * next page. Tapping an item opens its reply screen.
 */
package com.ralvitor.maapin.my;

import java.util.Collection;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.http.info.PoiRemarkInfo;
import com.ralvitor.http.info.RemarkInfo;
import com.ralvitor.http.info.UserCheckinsInfo;
import com.ralvitor.http.info.UserInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SingleTaskHttp;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.goods.GoodsRemarkReplyListAct;
import com.ralvitor.maapin.search.CommentReplyAct;
import com.ralvitor.util.TimeStringUtil;
import com.ralvitor.widget.StarGradeView;
import com.ralvitor.widget.ViewUtil;

/**
 * 我的足迹
 * Activity类
 */
public class MyFeetAct extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * MSG_OK carries a page of results to mHandler. ADD_OK carries an Object[] whose first element
	 * is toast text and whose second is the item to remove from list.
	 */
	private static final int MSG_OK = 0;
	private static final int MSG_ERROR = 1;
	private static final int ADD_OK = 3;
	
	private UserInfo user;

	private ListView listView;
	
	/**
	 * Id of the selected tab. It starts at 0, so the performClick in onCreate counts as a tab
	 * change and loads the first page.
	 */
	private int current;
	private View footView;
	
	/**
	 * A null list means no page has been received for the current tab, and getCount then returns
	 * 0.
	 */
	private BaseListInfo list;
	private BaseAdapter adapter;
	
	/**
	 * Counts the MyCallback objects created so far. Only the callback whose tid equals this value
	 * may post results.
	 */
	private int tidCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_foot);

		listView = (ListView) findViewById(R.id.list);

		findViewById(R.id.tab_1).setOnClickListener(this);
		findViewById(R.id.tab_2).setOnClickListener(this);
		findViewById(R.id.tab_3).setOnClickListener(this);
		
		listView.setOnItemClickListener(this);

		// A user passed in the intent takes priority. Without one, the signed-in user from
		// MPApplication is shown.
		user = (UserInfo) getIntent().getSerializableExtra("user");
		if (user == null) {
			user = MPApplication.user;
		}

		findViewById(R.id.tab_1).performClick();
	}

	public void onClick(View v) {
		// Tapping the tab that is already selected does nothing, so the loaded rows are kept.
		if (current != v.getId()) {
			current = v.getId();
			changeImages(v);

			// Clearing list before notifyDataSetChanged makes the adapter report zero rows. It
			// also makes fetchData start again at offset 0.
			list = null;
			if (footView != null) {
				listView.removeFooterView(footView);
				footView = null;
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			fetchData();
		}
	}

	private void fetchData() {
		// The paging offset is the number of rows already loaded. For example, with 20 rows held
		// the next request starts at 20.
		int start = list == null ? 0 : list.size();
		
		IHttpTask t;
		switch (current) {
		case R.id.tab_1://足迹
			t = HttpTaskFactory.getFactory().createTask(4162);
			t.setParams(new String[]{start + "", user.userid});
			break;
			
		case R.id.tab_3://商品足迹
			t = HttpTaskFactory.getFactory().createTask(4163);
			t.setParams(new String[]{start + "", user.userid});
			break;
			
		// tab_2 builds no task, so its list stays empty.
		default:
			t = null;
			break;
		}
		
		if (t != null) {
			// A new MyCallback raises tidCount, so any answer still pending for an earlier request
			// is ignored.
			HttpTaskFactory.getFactory().sendRequest(new SingleTaskHttp(new MyCallback()), t);
		}
		
	}

	
	private void changeImages(View v) {
		int id = v.getId();

		// All three tabs are reset to their normal background first, so only the clicked one ends
		// up highlighted.
		findViewById(R.id.tab_1).setBackgroundResource(R.drawable.leftbtn_nor);
		findViewById(R.id.tab_2).setBackgroundResource(R.drawable.midbtn_nor);
		findViewById(R.id.tab_3).setBackgroundResource(R.drawable.midbtn_nor);
		
		if (id == R.id.tab_1) {
			v.setBackgroundResource(R.drawable.leftbtn_pressed);
		}
		else if (id == R.id.tab_3) {
			v.setBackgroundResource(R.drawable.rightbtn_pressed);
		}
		else {
			v.setBackgroundResource(R.drawable.midbtn_pressed);
		}
	}
	
	private int getGrade(String kpiLevel) {
		int result = 0;
		
		try {
			// The level is divided by ten to give a star count. For example, "45" gives 4. Null or
			// non-numeric text throws, is caught, and gives 0.
			result = Integer.parseInt(kpiLevel) / 10;
		} catch (Exception e) {
		}
		
		return result;
	}
	
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_OK) {
				Class c = msg.obj.getClass();
				
				// Check-in results wrap their list in check_ins, so that inner list replaces
				// msg.obj. If it is null, the message is dropped.
				if (UserCheckinsInfo.class == c) {
					msg.obj = ((UserCheckinsInfo)msg.obj).check_ins;
					if (msg.obj == null) {
						return;
					}
				}
				
				// The first page becomes the list and gets a new adapter. The footer is added
				// before setAdapter, which older ListView versions require.
				if (list == null) {
					list = (BaseListInfo) msg.obj;
					adapter = new MyAdapter();
					if (list.hasMore) {
						footView = ViewUtil.getFooterView(MyFeetAct.this);
						listView.addFooterView(footView);
					}
					listView.setAdapter(adapter);
				}
				else {
					// Later pages are appended, and the footer is removed once list.hasMore is
					// false.
					list.addAll((Collection) msg.obj);
					if (footView != null && !list.hasMore) {
						listView.removeFooterView(footView);
						footView = null;
					}
					adapter.notifyDataSetChanged();
				}
			}
			else if (msg.what == ADD_OK) {
				Object[] obj = (Object[]) msg.obj;
				Toast.makeText(getApplicationContext(), obj[0] + "", Toast.LENGTH_SHORT).show();
				
				if (list != null) {
					// Removes by object identity, using the item passed as the second array
					// element.
					list.remove(obj[1]);
					adapter.notifyDataSetChanged();
				}
			}
			
		}
	};
	
	private class MyCallback implements IDataCallback {
		/**
		 * Each callback takes the next ticket when it is constructed, which happens just before
		 * its request is sent.
		 */
		private int tid = ++tidCount;
		
		public void onError(String reason) {
			// Responses from superseded requests, such as after a tab switch, are silently
			// dropped.
			if (tid == tidCount) {
				mHandler.sendMessage(mHandler.obtainMessage(MSG_ERROR, reason));
			}
		}

		public void onGetData(Object data) {
			if (tid == tidCount) {
				mHandler.sendMessage(mHandler.obtainMessage(MSG_OK, data));
			}
		}

	}

	/**
	 * 足迹列表
	 * Adapter类
	 */
	private class MyAdapter extends BaseAdapter {
		LayoutInflater inflater;
		
		public MyAdapter() {
			inflater = LayoutInflater.from(getApplicationContext());
		}
		
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.my_foot_item, parent, false);
			}

			String name, info, time, relay;
			// Row views are recycled, so the star view's visibility has to be set on every bind.
			// Only tab_1 shows the grade.
			if (current == R.id.tab_1) {
				PoiRemarkInfo pr = (PoiRemarkInfo) list.get(position); 
				name = "@" + pr.poi_name;
				info = pr.info;
				time = TimeStringUtil.getTimeString(pr.created_at);
				relay = "回复：" + pr.reply_counts;
				
				convertView.findViewById(R.id.comment_grade).setVisibility(View.VISIBLE);
				((StarGradeView)convertView.findViewById(R.id.comment_grade)).setGrade(getGrade(pr.kpi_level));
			}
			else {
				PoiRemarkInfo pr = (PoiRemarkInfo) list.get(position); 
				convertView.findViewById(R.id.comment_grade).setVisibility(View.GONE);
				name = "@" + pr.goods_name;
				info = pr.info;
				time = TimeStringUtil.getTimeString(pr.created_at);
				relay = "回复：" + pr.reply_counts;
			}

			((TextView) convertView.findViewById(R.id.name)).setText(name);
			((TextView) convertView.findViewById(R.id.time)).setText(time);
			((TextView) convertView.findViewById(R.id.info)).setText(info);
			((TextView) convertView.findViewById(R.id.relay_count)).setText(relay);

			return convertView;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the ticket counter, so any callback still in flight no longer matches.
		tidCount = 0;
	}
	
	
 	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions at or past the adapter count belong to the footer, and tapping it requests the
		// next page.
		if (position >= adapter.getCount()) {//footview
			fetchData();
		}
		else if (current == R.id.tab_1) {
			Intent it = new Intent(this, CommentReplyAct.class);
			PoiRemarkInfo info = (PoiRemarkInfo) list.get(position);
			
			// The current user's id, image and name are written into the list item itself before
			// it is passed to CommentReplyAct.
			info.user_id = user.userid;
			info.user_image_url = user.image;
			info.user_name = user.getName();
			
			it.putExtra("remark", info);
			
			startActivity(it);
		}
		else if (current == R.id.tab_3) {
			Intent it = new Intent(this, GoodsRemarkReplyListAct.class);
			PoiRemarkInfo info = (PoiRemarkInfo) list.get(position);
			// A goods remark is converted into a RemarkInfo plus a GoodInfo, which
			// GoodsRemarkReplyListAct receives as two separate extras.
			RemarkInfo r = new RemarkInfo();
			r.id = info.id;
			r.img = info.image_url;
			r.info = info.info;
			r.user = user;
			r.createdAt = info.created_at;
			r.replyNum = info.reply_counts;
			GoodInfo g = new GoodInfo();
			g.id = info.goods_id;
			g.name = info.goods_name;
			
			it.putExtra("remark", r);
			it.putExtra("good", g);
			
			startActivity(it);

		}
		
	}
}
