/*
 * Shows a paged list of check-ins, either for one place when a PoiInfo extra is given, or for one
 * user: the "user" extra, or else the logged-in user. getCheckins asks MyLogic for the next page,
 * using the current list size as the offset and a timestamp fixed in onCreate; the activity is the
 * callback and forwards replies to mHandler. The first reply creates the list, the adapter and an
 * optional load-more footer, and later replies append to it. Tapping the footer loads more, and
 * tapping a row opens its detail with the row position as request code, so the returned reply
 * count lands on that row.
 */
package com.ralvitor.maapin.my;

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
import com.ralvitor.http.info.PoiCheckinsInfo;
import com.ralvitor.http.info.PoiInfo;
import com.ralvitor.http.info.UserCheckinsInfo;
import com.ralvitor.http.info.UserInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.my.MyLogic;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.base.theme.ThemeManager;
import com.ralvitor.maapin.search.CheckinDetialAct;
import com.ralvitor.maapin.search.NewCheckinAct;
import com.ralvitor.maapin.search.ShopsMapAct;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.TimeStringUtil;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.URLImageView;
import com.ralvitor.widget.ViewUtil;

public class CheckinListAct extends BaseActivity implements AdapterView.OnItemClickListener, IDataCallback, View.OnClickListener {

	private static final int MSG_OK = 0;
	private static final int MSG_ERROR = 1;
	private UserInfo userInfo;
	private BaseListInfo<CheckinInfo> list;
	private PoiCheckinsInfo pci;
	private UserCheckinsInfo uci;
	private ListView listView;
	private PoiInfo poi;
	private MyLogic logic;
	/**
	 * taskWorking blocks overlapping requests and is cleared when either reply arrives;
	 * checkinForPoi is set in onCreate and picks the reply type, the layout and the row style.
	 */
	private boolean taskWorking, checkinForPoi;
	private CheckinAdapter adapter;
	private String lastTime, uid;
	private View footView;
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == MSG_OK) {
				// A null list means this is the first page; the reply is cast by mode, and in user
				// mode uci is kept because rows read the user's avatar and name from it.
				if (list == null) {
					if (checkinForPoi) {
						pci = (PoiCheckinsInfo) msg.obj;
						list = pci.check_ins;
					} else {
						uci = (UserCheckinsInfo) msg.obj;
						list = uci.check_ins;
					}

					if (list != null) {
						// A full page suggests more remain: with onceCount 20, a first page of 20
						// gives hasMore true and a footer, while 15 gives false and no footer.
						list.hasMore = list.size() >= list.onceCount;
						adapter = new CheckinAdapter();
						if (list.hasMore) {
							footView = ViewUtil.getFooterView(getApplicationContext());
							// The footer is added before setAdapter, which ListView on older
							// platform versions requires.
							listView.addFooterView(footView);
						}
						listView.setAdapter(adapter);
					}
				} else {
					if (checkinForPoi)
						list.addAll(((PoiCheckinsInfo) msg.obj).check_ins);
					else
						list.addAll(((UserCheckinsInfo) msg.obj).check_ins);

					// Drops the footer once the list reports no more pages, so no load-more row
					// remains.
					if (listView.getFooterViewsCount() != 0 && !list.hasMore)
						listView.removeFooterView(footView);

					adapter.notifyDataSetChanged();

				}

				taskWorking = false;

			} else if (msg.what == MSG_ERROR) {
				Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
				taskWorking = false;
			}

			// Runs after success and error alike: the progress bar hides, and the empty view shows
			// while no check-ins have loaded.
			findViewById(R.id.pb).setVisibility(View.GONE);
			if (list == null || list.isEmpty())
				findViewById(R.id.empty).setVisibility(View.VISIBLE);
			else
				findViewById(R.id.empty).setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		logic = new MyLogic();
		// Captured once, so every page request is anchored to the same moment while the offset
		// grows.
		lastTime = TimeStringUtil.getDatetime(System.currentTimeMillis());
		poi = (PoiInfo) getIntent().getSerializableExtra(IntentExtras.EXTRA_POI);
		if (poi != null) {
			checkinForPoi = true;

			// Special places get a themed layout; the plain one gets the place name as title and a
			// new check-in button.
			if (poi.isSpecial) {
				initSpecialTheme();
			} else {
				setContentView(R.layout.checkin_list);
				((TextView) this.findViewById(R.id.title)).setText(poi.name);
				findViewById(R.id.new_checkin).setVisibility(View.VISIBLE);
				findViewById(R.id.new_checkin).setOnClickListener(this);
			}

		} else {
			setContentView(R.layout.checkin_list);
			findViewById(R.id.show_map).setVisibility(View.VISIBLE);
			findViewById(R.id.show_map).setOnClickListener(this);

		}

		userInfo = (UserInfo) getIntent().getSerializableExtra("user");
		if (userInfo != null)
			uid = userInfo.userid;
		else {
			userInfo = MPApplication.user;
			uid = MPApplication.appContext.userId;
		}
		// This can run before listView is assigned below, because the reply reaches handleMessage
		// through mHandler's queue, which this thread processes only after onCreate returns.
		getCheckins();

		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);

	}

	private void initSpecialTheme() {
		int topColor = ThemeManager.getColorByTag("top_bar");

		setContentView(R.layout.checkin_list_2);
		listView = (ListView) findViewById(R.id.list);
		listView.setSelector(new ColorDrawable(0));
		findViewById(R.id.sp_bottom).setBackgroundColor(topColor);
		listView.setDividerHeight(0);

		View top = findViewById(R.id.top_bar);
		top.setBackgroundColor(topColor);
		findViewById(R.id.new_checkin).setOnClickListener(this);
	}

	private void getCheckins() {
		if (!taskWorking) {
			taskWorking = true;
			this.findViewById(R.id.pb).setVisibility(View.VISIBLE);
			if (checkinForPoi) {
				// The offset is the number of check-ins already held, 0 before the first page, so
				// a list of 20 asks for the page starting at 20.
				logic.getCheckinsByPoi(this, list != null ? list.size() : 0, poi.id, lastTime, poi.isSpecial);
			} else {
				logic.getCheckinsByUid(this, (list == null ? 0 : list.size()), uid, lastTime);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Positions at or past the data size belong to the footer, so the tap loads the next page
		// instead of opening a detail.
		if (list == null || position >= list.size()) {
			getCheckins();
			return;
		}
		Intent it = new Intent(this, CheckinDetialAct.class);
		CheckinInfo ci = list.get(position);
		// The detail screen gets the place fields from this screen's PoiInfo, or the user fields
		// from its UserInfo, written onto the list item itself.
		if (checkinForPoi) {
			ci.poi_id = poi.id;
			ci.poi_name = poi.name;
			ci.poi_lat = poi.poi_lat;
			ci.poi_lon = poi.poi_lon;
			ci.poi_addr = poi.addr;
			ci.isSpecial = poi.isSpecial;
		} else if (userInfo != null) {
			ci.user_image_url = userInfo.image;
			ci.user_name = userInfo.getName();
			ci.user_id = userInfo.userid;
		}
		it.putExtra("check_in", ci);
		// The row position doubles as the request code and is read back in onActivityResult.
		startActivityForResult(it, position);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			// requestCode is the tapped row, so only that row's reply count is replaced with the
			// detail screen's "count" extra before the views are redrawn.
			list.get(requestCode).reply_counts = data.getStringExtra("count");
			listView.invalidateViews();

		}
	}

	private class CheckinAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		protected CheckinAdapter() {
			inflater = LayoutInflater.from(getApplicationContext());
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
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

			// checkinForPoi and poi do not change after onCreate, so recycled views always come
			// from the same one of the two layouts.
			if (checkinForPoi && poi.isSpecial)
				return getThemeView(position, convertView, parent);

			if (convertView == null)
				convertView = inflater.inflate(R.layout.checkin_item, parent, false);

			CheckinInfo info = list.get(position);
			if (checkinForPoi) {
				TextView nameText = (TextView) convertView.findViewById(R.id.name);
				URLImageView img = (URLImageView) convertView.findViewById(R.id.img);
				img.setImageURL(YeetouchUtil.getSizedImg(info.user_image_url, ImageManager.UserIconSize.getSize()));
				nameText.setText(info.user_name + "@" + poi.name);
			} else {
				TextView nameText = (TextView) convertView.findViewById(R.id.name);
				URLImageView img = (URLImageView) convertView.findViewById(R.id.img);
				img.setImageURL(YeetouchUtil.getSizedImg(uci.image_url, ImageManager.OtherSize.getSize()));
				nameText.setText(uci.user_name + "@" + info.poi_name);
			}

			((TextView) convertView.findViewById(R.id.relay_count)).setText("回复：" + (TextUtils.isEmpty(info.reply_counts) ? 0 : info.reply_counts));
			((TextView) convertView.findViewById(R.id.time)).setText(TimeStringUtil.getTimeString(info.created_at));
			// An icon at the right of the text marks check-ins that carry an image; it is cleared
			// otherwise because recycled views may still show it.
			if (TextUtils.isEmpty(info.image_url))
				((TextView) convertView.findViewById(R.id.text)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			else
				((TextView) convertView.findViewById(R.id.text)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.small_icon, 0);
			((TextView) convertView.findViewById(R.id.text)).setText(info.info);

			return convertView;
		}

		private View getThemeView(int position, View convertView, ViewGroup parent) {
			CheckinInfo info = list.get(position);
			if (convertView == null)
				convertView = inflater.inflate(R.layout.checkin_item2, parent, false);
			TextView nameText = (TextView) convertView.findViewById(R.id.name);
			URLImageView img = (URLImageView) convertView.findViewById(R.id.img);
			img.setImageURL(YeetouchUtil.getSizedImg(info.user_image_url, ImageManager.UserIconSize.getSize()));
			nameText.setText(info.user_name + "@" + poi.name);

			((TextView) convertView.findViewById(R.id.relay_count)).setText((TextUtils.isEmpty(info.reply_counts) ? "0" : info.reply_counts));
			((TextView) convertView.findViewById(R.id.time)).setText(TimeStringUtil.getTimeString(info.created_at));
			// Here the count is shown without a prefix, and the image marker sits on the name
			// instead of the text.
			if (TextUtils.isEmpty(info.image_url))
				((TextView) convertView.findViewById(R.id.name)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			else
				((TextView) convertView.findViewById(R.id.name)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.small_icon, 0);
			((TextView) convertView.findViewById(R.id.text)).setText(info.info);

			return convertView;
		}

	}

	@Override
	public void onError(String reason) {
		mHandler.sendMessage(mHandler.obtainMessage(MSG_ERROR, reason));
	}

	/**
	 * data is a PoiCheckinsInfo or a UserCheckinsInfo depending on the mode; it is passed on
	 * uncast and cast in handleMessage.
	 */
	@Override
	public void onGetData(Object data) {
		mHandler.sendMessage(mHandler.obtainMessage(MSG_OK, data));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.show_map) {
			if (list == null || list.isEmpty())
				return;
			// Builds one PoiInfo per check-in from its place fields, for ShopsMapAct to show the
			// places visited.
			PoiInfo[] data = new PoiInfo[list.size()];
			int index = 0;
			for (CheckinInfo i : list.list) {
				PoiInfo pi = new PoiInfo();
				pi.id = i.poi_id;
				pi.addr = i.poi_addr;
				pi.name = i.poi_name;
				pi.poi_lat = i.poi_lat;
				pi.poi_lon = i.poi_lon;
				data[index++] = pi;
			}
			Intent it = new Intent(this, ShopsMapAct.class);
			it.putExtra(IntentExtras.EXTRA_POI_LIST, data);
			startActivity(it);
		} else if (v.getId() == R.id.new_checkin) {
			// The new check-in screen opens only when checkAndToLogin returns false; the place id
			// goes along as "bids".
			if (!HttpConfig.checkAndToLogin(this)) {
				Intent it = new Intent(this, NewCheckinAct.class);
				it.putExtra(IntentExtras.EXTRA_SPECIAL, poi.isSpecial);
				it.putExtra("bids", poi.id);
				startActivity(it);
			}
		}
	}
}
