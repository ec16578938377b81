/*
 * Shows one check-in with its paged replies and lets a logged-in user post a reply. Reply pages
 * are fetched through MyLogic using the current list size as the offset. Results and errors come
 * back as messages to mHandler, which merges pages, toggles a load-more footer and resets the busy
 * flags. A successful reply is inserted locally at the top instead of reloading, and the reply
 * count goes up. On back, the count is returned to the caller as the string extra "count". The
 * check-in's isSpecial flag chooses the layouts and is passed on to every service call.
 */
package com.ralvitor.maapin.search;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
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
import com.ralvitor.http.info.CheckinInfo;
import com.ralvitor.http.info.CheckinRelayInfo;
import com.ralvitor.http.info.UserInfo;
import com.ralvitor.http.params.CheckinParams;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.my.MyLogic;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.base.theme.ThemeManager;
import com.ralvitor.maapin.my.MyFriendMainAct;
import com.ralvitor.maapin.my.MyMapingAct;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.TimeStringUtil;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.URLImageView;
import com.ralvitor.widget.ViewUtil;

/**
 * 一条签到及其回复
 */
public class CheckinDetialAct extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final int MSG_OK = 1;
	private static final int MSG_ERROR = 2;
	private static final int MSG_REPLY_OK = 3;
	private static final int MSG_REPLY_ERROR = 4;

	private CheckinInfo checkin;
	private MyLogic logic;
	private BaseListInfo<CheckinRelayInfo> list;
	private ListView listView;
	private View footView;
	private BaseAdapter adapter;
	private LayoutInflater inflater;
	/**
	 * Separate busy flags for loading replies and for posting one. The progress bar stays visible
	 * while either is true.
	 */
	private boolean requesting, replying;
	/**
	 * The displayed reply count, parsed from the check-in and raised by each local reply.
	 */
	private int count;

	@SuppressWarnings("unchecked")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_OK) {
				BaseListInfo<CheckinRelayInfo> data = (BaseListInfo<CheckinRelayInfo>) msg.obj;
				// The first page becomes the list object itself; later pages are appended to it.
				if (list == null) {
					list = data;
				} else {
					list.addAll(data);
				}
				// onceCount is the page size the response reports. For example, with onceCount 20,
				// a page of 20 keeps or adds the footer, and a page of 7 removes it.
				boolean more = data.size() >= data.onceCount;
				if (more && footView == null) {
					footView = ViewUtil.getFooterView(getApplicationContext());
					listView.addFooterView(footView);
				} else if (!more && footView != null) {
					listView.removeFooterView(footView);
					footView = null;
				}
				// The adapter is attached only once data exists, so on the first page the footer
				// is added before setAdapter.
				if (listView.getAdapter() == null) {
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				requesting = false;
			} else if (msg.what == MSG_ERROR || msg.what == MSG_REPLY_ERROR) {
				if (msg.what == MSG_ERROR) {
					requesting = false;
				} else {
					replying = false;
				}
				Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
			} else if (msg.what == MSG_REPLY_OK) {
				replying = false;
				addMyReply();
				// Shows the server's message when there is one, and a default success text
				// otherwise.
				Toast.makeText(getApplicationContext(), TextUtils.isEmpty((String) msg.obj) ? "回复成功!" : msg.obj + "",
						Toast.LENGTH_SHORT).show();
			}
			// The progress bar is recomputed after every message from both flags, so it hides only
			// when both requests are done.
			findViewById(R.id.pb).setVisibility(requesting || replying ? View.VISIBLE : View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The check-in must be supplied in the intent; every later step reads its fields.
		checkin = (CheckinInfo) getIntent().getSerializableExtra(IntentExtras.EXTRA_CHECKIN);
		inflater = LayoutInflater.from(this);
		logic = new MyLogic();
		count = YeetouchUtil.getIntFromString(checkin.reply_counts);

		// Special check-ins use the second layout, with the theme's top_bar colour painted on the
		// header and bottom strips.
		if (checkin.isSpecial) {
			int topColor = ThemeManager.getColorByTag("top_bar");
			setContentView(R.layout.checkin_detail2);
			findViewById(R.id.top_bar).setBackgroundColor(topColor);
			findViewById(R.id.sp_bottom).setBackgroundColor(topColor);
		} else {
			setContentView(R.layout.checkin_detail1);
		}
		((TextView) findViewById(R.id.title)).setText("签到详情");
		initCheckin();

		listView = (ListView) findViewById(R.id.list);
		if (checkin.isSpecial) {
			// A transparent selector removes the tap highlight in the special layout.
			listView.setSelector(new ColorDrawable(0));
		}
		listView.setOnItemClickListener(this);
		adapter = new RelayAdapter();
		findViewById(R.id.btn_relay).setOnClickListener(this);
		getData();
	}

	private void initCheckin() {
		URLImageView head = (URLImageView) findViewById(R.id.head_icon);
		head.setImageURL(YeetouchUtil.getSizedImg(checkin.user_image_url, ImageManager.UserIconSize.getSize()));
		head.setOnClickListener(this);
		String poiName = TextUtils.isEmpty(checkin.poi_name) ? "" : "@" + checkin.poi_name;
		((TextView) findViewById(R.id.name)).setText(checkin.user_name + poiName);
		findViewById(R.id.remark_stars).setVisibility(View.GONE);
		((TextView) findViewById(R.id.comment_text)).setText(checkin.info);
		((TextView) findViewById(R.id.time)).setText(TimeStringUtil.getTimeString(checkin.created_at));
		((TextView) findViewById(R.id.relay_count)).setText("回复：" + count);
		URLImageView img = (URLImageView) findViewById(R.id.show_img);
		if (TextUtils.isEmpty(checkin.image_url)) {
			img.setVisibility(View.GONE);
		} else {
			img.setVisibility(View.VISIBLE);
			img.setImageURL(YeetouchUtil.getSizedImg(checkin.image_url, ImageManager.OtherSize.getSize()));
		}
	}

	private void getData() {
		// Calls made while a page is loading are ignored. The offset is the number of replies
		// already held, so the first call asks from 0.
		if (!requesting) {
			requesting = true;
			findViewById(R.id.pb).setVisibility(View.VISIBLE);
			logic.getCheckinReplay(new IDataCallback<BaseListInfo<CheckinRelayInfo>>() {
				@Override
				public void onGetData(BaseListInfo<CheckinRelayInfo> data) {
					mHandler.sendMessage(mHandler.obtainMessage(MSG_OK, data));
				}

				@Override
				public void onError(String reason) {
					mHandler.sendMessage(mHandler.obtainMessage(MSG_ERROR, reason));
				}
			}, list == null ? 0 : list.size(), checkin.id, checkin.isSpecial);
		}
	}

	private void reply() {
		// Returns quietly while a reply is pending or when checkAndToLogin returns true.
		if (replying || HttpConfig.checkAndToLogin(this)) {
			return;
		}
		TextView input = (TextView) findViewById(R.id.input_text);
		String text = input.getText().toString().trim();
		// An empty or all-space reply is refused with an error on the input field and sends
		// nothing.
		if (TextUtils.isEmpty(text)) {
			input.setError("您还没输入内容!");
			return;
		}
		replying = true;
		findViewById(R.id.pb).setVisibility(View.VISIBLE);
		CheckinParams params = new CheckinParams();
		params.parent_id = checkin.id;
		params.poi_id = checkin.poi_id;
		params.info = text;
		logic.relayCheckin(new IDataCallback<String>() {
			@Override
			public void onGetData(String data) {
				mHandler.sendMessage(mHandler.obtainMessage(MSG_REPLY_OK, data));
			}

			@Override
			public void onError(String reason) {
				mHandler.sendMessage(mHandler.obtainMessage(MSG_REPLY_ERROR, reason));
			}
		}, params, checkin.isSpecial);
	}

	/**
	 * Builds the local entry from the text still in the input box, stamped with the current time
	 * and the logged-in user, then clears the box.
	 */
	private void addMyReply() {
		TextView input = (TextView) findViewById(R.id.input_text);
		CheckinRelayInfo info = new CheckinRelayInfo();
		info.info = input.getText().toString().trim();
		info.created_at = TimeStringUtil.getDatetime(System.currentTimeMillis());
		info.user_id = MPApplication.user.userid;
		info.user_name = MPApplication.user.getName();
		input.setText("");
		if (list == null) {
			list = new BaseListInfo<CheckinRelayInfo>();
		}
		// Inserted at index 0 through the inner list, so the new reply appears first without
		// reloading.
		list.list.add(0, info);
		if (listView.getAdapter() == null) {
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		count++;
		// The new count is written back to the check-in object as text as well as to the label.
		checkin.reply_counts = count + "";
		((TextView) findViewById(R.id.relay_count)).setText("回复：" + count);
	}

	/**
	 * 打开某用户的空间
	 */
	private void toUser(String uid, String name, String image) {
		// An empty uid is ignored. The current user's own id opens their own page; any other id
		// opens the friend page with the name and image given.
		if (TextUtils.isEmpty(uid)) {
			return;
		}
		if (uid.equals(MPApplication.appContext.userId)) {
			startActivity(new Intent(this, MyMapingAct.class));
		} else {
			UserInfo u = new UserInfo();
			u.userid = uid;
			u.username = name;
			u.image = image;
			Intent it = new Intent(this, MyFriendMainAct.class);
			it.putExtra(IntentExtras.EXTRA_USER, u);
			startActivity(it);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_relay) {
			reply();
		} else if (v.getId() == R.id.head_icon) {
			toUser(checkin.user_id, checkin.user_name, checkin.user_image_url);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap before any data has loaded, or on the footer row, loads the next page.
		if (list == null || position >= list.size()) {
			getData();
		} else {
			CheckinRelayInfo info = list.get(position);
			// Reply entries are opened with an empty image.
			toUser(info.user_id, info.user_name, "");
		}
	}

	@Override
	public void onBackPressed() {
		// The final reply count goes back to the caller as a string under "count", and the result
		// is always RESULT_OK.
		Intent it = new Intent();
		it.putExtra("count", count + "");
		setResult(RESULT_OK, it);
		finish();
	}

	private class RelayAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns the position rather than the reply; the reply is read straight from
			// the list elsewhere.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(checkin.isSpecial ? R.layout.checkin_relayitem2 : R.layout.checkin_relayitem1,
						parent, false);
			}
			CheckinRelayInfo info = list.get(position);
			// 回复没有头像
			convertView.findViewById(R.id.img).setVisibility(View.GONE);
			((TextView) convertView.findViewById(R.id.name)).setText(info.user_name);
			((TextView) convertView.findViewById(R.id.time)).setText(TimeStringUtil.getTimeString(info.created_at));
			((TextView) convertView.findViewById(R.id.info)).setText(info.info);
			return convertView;
		}
	}
}
