/*
 * Shows a paged list of posts or ranked users for whichever of five bottom tabs was tapped last,
 * and lets the user open a post, a user page or the compose screen. A tab click clears the list
 * and asks FreshNewsLogic for the first page; tapping the footer row asks for the next page, using
 * the loaded count as the offset. Results come back through MyCallback, which drops any reply that
 * is not from the newest request, then go to mHandler, which builds or extends data and keeps the
 * footer and empty view in step. The static tidCount is the counter that decides which request is
 * newest.
 */
package com.ralvitor.maapin.freshnews;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.HttpConfig;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.FreshNewsInfo;
import com.ralvitor.http.info.UserInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.speak.FreshNewsLogic;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.my.MyFriendMainAct;
import com.ralvitor.maapin.my.MyMapingAct;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.TimeStringUtil;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.URLImageView;
import com.ralvitor.widget.ViewUtil;

/**
 * The footer view's tag marks a page request in flight: it is set on footer click and cleared on
 * every reply, so repeated footer taps send only one request.
 */
public class FreshNewsMainAct extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final int MSG_ERROR = 1;
	private static final int MSG_OK = 0;
	private BaseListInfo<FreshNewsInfo> data;
	private ListView listView;
	private MyAdapter adapter;
	private LayoutInflater inflater;
	private FreshNewsLogic logic;
	private View footView;
	/**
	 * Id of the tab whose data is shown, reused when the footer asks for the next page.
	 */
	private int currentItem;
	/**
	 * Static, so it is shared by every instance of this activity and is reset to 0 in onDestroy.
	 */
	private static int tidCount = 0;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_ERROR) {
				findViewById(R.id.pb).setVisibility(View.GONE);
				if (footView != null) {
					// Clearing the tag lets the footer be tapped again to retry.
					footView.setTag(null);
				}
				Toast.makeText(getApplicationContext(), "" + msg.obj, Toast.LENGTH_SHORT).show();
			} else if (msg.what == MSG_OK) {
				if (data == null) {
					// A null data means this is the first page after resetList, so the result
					// replaces the list instead of being appended.
					data = (BaseListInfo<FreshNewsInfo>) msg.obj;
					if (data.hasMore) {
						// The footer is added before setAdapter, which older ListView versions
						// require.
						footView = ViewUtil.getFooterView(getApplicationContext());
						listView.addFooterView(footView);
					}
					// Called again for each new tab, because resetList leaves the old adapter in
					// place.
					listView.setAdapter(adapter);
				} else {
					data.addAll((BaseListInfo<FreshNewsInfo>) msg.obj);
					// Once the server reports no more pages, the footer goes away so it cannot
					// trigger another request.
					if (!data.hasMore && footView != null) {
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
			// Runs after both success and error, so an error on the first page with no data still
			// shows the empty view.
			if (data == null || data.isEmpty()) {
				findViewById(R.id.empty).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.empty).setVisibility(View.GONE);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speaker_main);

		logic = new FreshNewsLogic();
		listView = (ListView) findViewById(R.id.list);
		adapter = new MyAdapter();

		
		findViewById(R.id.btn_speak).setOnClickListener(this);
		listView.setOnItemClickListener(this);
		findViewById(R.id.bottom_1).setOnClickListener(listener);
		findViewById(R.id.bottom_2).setOnClickListener(listener);
		findViewById(R.id.bottom_3).setOnClickListener(listener);
		findViewById(R.id.bottom_4).setOnClickListener(listener);
		findViewById(R.id.bottom_5).setOnClickListener(listener);

		// Simulates a tap on the first tab so the screen loads its first page as soon as it opens.
		findViewById(R.id.bottom_1).performClick();
		inflater = LayoutInflater.from(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		tidCount = 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_speak: {
			// The compose screen opens only when checkAndToLogin returns false.
			if (!HttpConfig.checkAndToLogin(this)) {
				startActivity(new Intent(this, NewFreshNewsAct.class));
			}
			break;
		}
		}
	}

	/**
	 * Each new callback takes the next number from tidCount, and it forwards a reply only if no
	 * later callback has been created since. For example, if tab 2 is tapped (tid 5) and then tab
	 * 3 (tid 6), a late reply for tid 5 is dropped.
	 */
	private class MyCallback implements IDataCallback<BaseListInfo<FreshNewsInfo>> {
		private int tid;

		public MyCallback() {
			tid = ++tidCount;
		}

		@Override
		public void onGetData(BaseListInfo<FreshNewsInfo> data) {
			if (tid == tidCount)
				mHandler.sendMessage(mHandler.obtainMessage(MSG_OK, data));
		}

		@Override
		public void onError(String reason) {
			if (tid == tidCount)
				mHandler.sendMessage(mHandler.obtainMessage(MSG_ERROR, reason));
		}

	}

	/**
	 * The offset is the number of items already loaded: 0 after a reset, or for example 20 after
	 * one page of 20, so the next request starts at item 20.
	 */
	private void getMoreData(int itemId) {
		findViewById(R.id.pb).setVisibility(View.VISIBLE);
		switch (itemId) {
		case R.id.bottom_1:
			logic.getHotSpeaks(new MyCallback(), data == null ? 0 : data.size());
			break;
		case R.id.bottom_2:
			logic.getRankingUsers(new MyCallback(), data == null ? 0 : data.size());
			break;
		case R.id.bottom_3:
			logic.getCreativeSpeaks(new MyCallback(), data == null ? 0 : data.size());
			break;
		case R.id.bottom_4:
			logic.getFriendsSpeaks(new MyCallback(), data == null ? 0 : data.size());
			break;
		case R.id.bottom_5:
			logic.getLastedSpeaks(new MyCallback(), data == null ? 0 : data.size());
			break;
		}
		currentItem = itemId;
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reset runs first so that getMoreData computes offset 0 for the new tab.
			resetList();
			getMoreData(v.getId());
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Footer rows come after the adapter's items, so a position equal to or past getCount is
		// the footer.
		if (position >= adapter.getCount()) {
			if (footView.getTag() == null) {
				footView.setTag(footView);
				getMoreData(currentItem);
			}
		} else {
			// The second tab lists users, not posts, so a tap opens the user's own page or a
			// friend page rather than post details.
			if (currentItem == R.id.bottom_2) {
				FreshNewsInfo item = data.get(position);
				if (MPApplication.isLogin() && MPApplication.appContext.userId.equals(item.user_id)) {
					startActivity(new Intent(this, MyMapingAct.class));
				} else {
					if (!HttpConfig.checkAndToLogin(this)) {
						UserInfo info = new UserInfo();
						info.userid = item.user_id;
						info.username = item.user_name;
						info.image = item.user_image_url;
						Intent intent = new Intent(this, MyFriendMainAct.class);
						intent.putExtra("user", info);
						startActivity(intent);
					}
				}
			} else {
				Intent intent = new Intent(this, FreshNewsDetialAct.class);
				intent.putExtra(IntentExtras.EXTRA_FRESH_NEWS, data.get(position));
				// The request code is the row position, so onActivityResult can find which item to
				// update.
				startActivityForResult(intent, position);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Uses the row index passed as requestCode, so tapping row 3 updates data.get(3) with
			// the reply count the detail screen returned.
			this.data.get(requestCode).reply_counts = data.getStringExtra("count");
			listView.invalidateViews();
		}
	}

	private void resetList() {
		if (footView != null) {
			listView.removeFooterView(footView);
			footView = null;
		}
		data = null;
		listView.invalidateViews();
	}

	private class MyAdapter extends BaseAdapter {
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
				convertView = inflater.inflate(R.layout.my_roaring_item, parent, false);
			}
			FreshNewsInfo info = data.get(position);
			String addr = "";
			if(!TextUtils.isEmpty(info.name_or_addr)){
				addr = "@"+info.name_or_addr;
			}
			((TextView) convertView.findViewById(R.id.name)).setText(info.user_name + addr);
			// Rows with an empty ranking are posts; rows with a ranking are user entries that hide
			// the post details and show a count and rank.
			if(TextUtils.isEmpty(info.ranking)){
				convertView.findViewById(R.id.linear).setVisibility(View.VISIBLE);
				((TextView) convertView.findViewById(R.id.text)).setText(info.info);
				// Both branches set the drawable so a recycled row does not keep the icon from an
				// earlier item.
				if(!TextUtils.isEmpty(info.image_url)){
					((TextView) convertView.findViewById(R.id.text)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.small_icon, 0);
				}else{
					((TextView) convertView.findViewById(R.id.text)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
				((TextView) convertView.findViewById(R.id.relay_count)).setText("回复：" + info.reply_counts);
				((TextView) convertView.findViewById(R.id.time)).setText(TimeStringUtil.getTimeString(info.created_at));
			}else{
				convertView.findViewById(R.id.linear).setVisibility(View.GONE);
				((TextView) convertView.findViewById(R.id.text)).setText("喇叭数量："+info.fresh_news_counts + "， 排名第"+info.ranking+"位");
			}
			((URLImageView) convertView.findViewById(R.id.img)).setImageURL(YeetouchUtil.getSizedImg(info.user_image_url, ImageManager.UserIconSize.getSize()));
			return convertView;
		}
	}
}
