/*
 * Lists a user's posts on my_tab1 and their favourites on my_tab2, paging through FreshNewsLogic.
 * Switching tabs calls resetList and then getMoreData, whose MyCallback results reach mHandler.
 * mHandler either builds freshList from the first page or appends later pages, and it toggles the
 * progress and empty views. A tap on the footer row loads the next page, and the footer's tag
 * stops duplicate loads. On the favourites tab, a long press offers to remove an item.
 * removeWorking blocks a second removal until the first one answers, and success then deletes the
 * row by index. A tap on any other row opens the post's detail screen.
 */
package com.ralvitor.maapin.my;

import java.util.Collection;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.Toast;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.FreshNewsInfo;
import com.ralvitor.http.info.UserInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.speak.FreshNewsLogic;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.freshnews.FreshNewsDetialAct;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.TimeStringUtil;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.URLImageView;
import com.ralvitor.widget.ViewUtil;

public class MyFreshNewsAct extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private FreshNewsLogic logic;
	
	private ListView listView;
	private MyAdapter adapter;
	private View footView;
	
	private UserInfo myInfo;
	
	private BaseListInfo<FreshNewsInfo> freshList;
	private LayoutInflater inflater;
	
	private int currentItem;
	
	private static final int MSG_OK = 0;
	private static final int MSG_TOAST = 1;
	private static final int MSG_REMOVE_OK = 2;
	
	/**
	 * Static, so the ticket count is shared by every instance of this activity. Only the callback
	 * holding the latest ticket posts results.
	 */
	private static int tidCount;
	/**
	 * True while a favourite removal is in flight. It is cleared by the remove-success message or
	 * by the error callback.
	 */
	private boolean removeWorking;
	
	private String userTag = "Ta";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getIntent().getExtras();
		
		// When any extras exist, only the "user" key is read. If that key is missing, myInfo stays
		// null and the activity finishes instead of falling back to MPApplication.user.
		if (bundle != null) {
			myInfo = (UserInfo) bundle.getSerializable("user");
		}
		else {
			myInfo = MPApplication.user;
		}
		
		if (myInfo == null) {
			finish();
			return;
		}

		setContentView(R.layout.my_roaring);
		
		// The tag computed from the shown user replaces the default "Ta" in both tab titles.
		userTag = YeetouchUtil.getUserTag(myInfo);
		((TextView)findViewById(R.id.my_tab1)).setText(userTag + "的吼声");
		((TextView)findViewById(R.id.my_tab2)).setText(userTag + "的收藏");
		
		logic = new FreshNewsLogic();
		listView = (ListView)findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		adapter = new MyAdapter();

		inflater = LayoutInflater.from(this);
		
		findViewById(R.id.my_tab1).setOnClickListener(this);
		findViewById(R.id.my_tab2).setOnClickListener(this);

		// currentItem starts at 0, so this click counts as a tab change and loads the first page
		// of posts.
		findViewById(R.id.my_tab1).performClick();

		registerForContextMenu(listView);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The menu appears only on the favourites tab and only when no removal is pending.
		if (!removeWorking) {
			if (currentItem == R.id.my_tab2) {
				final AdapterView.AdapterContextMenuInfo i = (AdapterView.AdapterContextMenuInfo) menuInfo;
				
				// Positions at or past the count belong to the footer and get no menu.
				if (i.position < adapter.getCount()) {
					final String id = freshList.get(i.position).fav_id;
					final int position = i.position;
					Dialog dialog = (new AlertDialog.Builder(this))
						.setItems(new String[]{"取消收藏"}, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Set before the request is sent, so another long press shows no
								// menu until this one completes.
								removeWorking = true;
								logic.delFavoriteSpeaks(new IDataCallback<String>() {
									public void onGetData(String data) {
										// The position captured when the menu opened travels in
										// arg1, and the handler later removes that index.
										mHandler.sendMessage(mHandler.obtainMessage(MSG_REMOVE_OK, position, 0, data));
									}

									public void onError(String reason) {
										mHandler.sendMessage(mHandler.obtainMessage(MSG_TOAST, reason));
										removeWorking = false;
									}
									
								}, id);

								dialog.dismiss();
							}
						}).create();

					dialog.show();
				}
			}
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			// Clearing the footer tag lets the next footer tap retry the load after a failure.
			if (msg.what == MSG_TOAST) {
				Toast.makeText(getApplicationContext(), "" + msg.obj, Toast.LENGTH_SHORT).show();
				if (footView != null) {
					footView.setTag(null);
				}
				findViewById(R.id.pb).setVisibility(View.GONE);
			}
			else if (msg.what == MSG_OK) {
				// The first page becomes freshList. The footer is added before setAdapter only
				// when more pages exist.
				if (freshList == null) {
					freshList = (BaseListInfo<FreshNewsInfo>) msg.obj;
					if (freshList.hasMore) {
						footView = ViewUtil.getFooterView(getApplicationContext());
						listView.addFooterView(footView);
					}
					listView.setAdapter(adapter);
				}
				else {
					// Later pages are appended, and the footer is dropped once freshList.hasMore
					// is false.
					freshList.addAll((Collection<? extends FreshNewsInfo>) msg.obj);
					if (!freshList.hasMore && footView != null) {
						listView.removeFooterView(footView);
						footView = null;
					}

					adapter.notifyDataSetChanged();
				}
				
				if (footView != null) {
					footView.setTag(null);
				}

				findViewById(R.id.pb).setVisibility(View.GONE);
			}
			else if (msg.what == MSG_REMOVE_OK) {
				// Removes by index, using the position captured when the context menu opened.
				freshList.remove(msg.arg1);
				adapter.notifyDataSetChanged();
				
				removeWorking = false;
				findViewById(R.id.pb).setVisibility(View.GONE);
			}
			
			// Runs after every message kind, showing the empty view whenever there is no list or
			// it has no rows.
			if (freshList == null || freshList.isEmpty()) {
				findViewById(R.id.empty).setVisibility(View.VISIBLE);
			}
			else {
				findViewById(R.id.empty).setVisibility(View.GONE);
			}
		}
	};

	private class MyCallback implements IDataCallback<BaseListInfo<FreshNewsInfo>> {
		/**
		 * Each callback takes the next ticket when it is constructed, just before its request is
		 * sent.
		 */
		private int tid = ++tidCount;
		
		public void onError(String reason) {
			if (tid == tidCount) {
				mHandler.sendMessage(mHandler.obtainMessage(MSG_TOAST, reason));
			}
		}

		public void onGetData(BaseListInfo<FreshNewsInfo> data) {
			if (tid == tidCount) {
				mHandler.sendMessage(mHandler.obtainMessage(MSG_OK, data));
			}
		}
		
	}

	/**
	 * 吼声
	 * Adapter类
	 */
	private class MyAdapter extends BaseAdapter {
		
		public int getCount() {
			return freshList == null ? 0 : freshList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.my_roaring_item, parent, false);
			}
			
			FreshNewsInfo info = freshList.get(position);
			
			// An empty name_or_addr adds no suffix. A value of "Park" produces the text
			// "<name>@Park".
			String str = TextUtils.isEmpty(info.name_or_addr) ? "" : ("@" + info.name_or_addr);
			// On the posts tab every row belongs to myInfo, so the name and avatar come from
			// myInfo. Favourites use each post's own author and a resized image.
			if (currentItem == R.id.my_tab1) {
				((TextView)convertView.findViewById(R.id.name)).setText(myInfo.getName() + str);
				((URLImageView)convertView.findViewById(R.id.img)).setImageURL(myInfo.getUserImage());
			}
			else {
				((TextView)convertView.findViewById(R.id.name)).setText(info.user_name + str);
				((URLImageView)convertView.findViewById(R.id.img)).setImageURL(
						YeetouchUtil.getSizedImg(info.user_image_url, ImageManager.UserIconSize.getSize()));
			}
			
			((TextView)convertView.findViewById(R.id.time)).setText(TimeStringUtil.getTimeString(info.created_at));
			((TextView)convertView.findViewById(R.id.text)).setText(info.info);
			((TextView)convertView.findViewById(R.id.relay_count)).setText("回复：" + info.reply_counts);
			
			return convertView;
		}

	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position >= adapter.getCount()) {
			// A non-null tag marks a load in flight, which stops repeated footer taps from sending
			// duplicate requests.
			if (footView.getTag() == null) {
				footView.setTag(footView);
				getMoreData(currentItem);
			}
		}
		else {
			Intent it = new Intent(this, FreshNewsDetialAct.class);
			FreshNewsInfo info = freshList.get(position);
			if (currentItem == R.id.my_tab1) {
				// On the posts tab, the shown user's image, id and name are written into the list
				// item before it is passed to the detail screen.
				info.user_image_url = myInfo.image;
				info.user_id = myInfo.userid;
				info.user_name = myInfo.getName();
			}
			it.putExtra(IntentExtras.EXTRA_FRESH_NEWS, info);
			
			startActivity(it);
		}
	}
	
	private void getMoreData(int bottomId) {
		// Called from onClick before currentItem changes, a different bottomId loads page one at
		// offset 0. From the footer, bottomId equals currentItem and freshList exists, so the next
		// page loads. If freshList is still null on the same tab, no request is sent.
		if (currentItem != bottomId || freshList != null) {
			findViewById(R.id.pb).setVisibility(View.VISIBLE);
			switch (bottomId) {
			case R.id.my_tab1:
				// The offset is the count already loaded. For example, with 15 rows held the
				// request starts at 15.
				logic.getUserSpeaks(new MyCallback(), freshList == null ? 0 : freshList.size(), myInfo.userid);
				break;
				
			case R.id.my_tab2:
				logic.getUserFavoriteSpeaks(new MyCallback(), freshList == null ? 0 : freshList.size(), myInfo.userid);
				break;
			}
		}
	}

	private void resetList() {
		if (footView != null) {
			listView.removeFooterView(footView);
			footView = null;
		}
		freshList = null;
		// With freshList null, getCount returns 0, so redrawing clears the visible rows.
		listView.invalidateViews();
	}
	public void onClick(View v) {
		if (v.getId() != currentItem) {
			if (v.getId() == R.id.my_tab1) {
				v.setBackgroundResource(R.drawable.leftbtn_pressed);
				findViewById(R.id.my_tab2).setBackgroundResource(R.drawable.rightbtn_nor);
			}
			else {
				v.setBackgroundResource(R.drawable.rightbtn_pressed);
				findViewById(R.id.my_tab1).setBackgroundResource(R.drawable.leftbtn_nor);
			}

			// resetList must run first so freshList is null and the fetch starts at 0. currentItem
			// is updated only afterward, because the guard in getMoreData compares against the old
			// tab.
			resetList();
			getMoreData(v.getId());
			currentItem = v.getId();
		}
	}

}
