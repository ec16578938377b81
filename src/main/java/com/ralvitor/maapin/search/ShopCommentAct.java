/*
 * Lists the remarks on a point of interest passed in the intent, page by page, and opens screens
 * to reply to a remark or write a new one. The fromVip extra picks between the plain layout and a
 * themed one, and CommentAdapter renders each row to match. getData requests the next page with
 * the loaded count as offset, and the requesting flag keeps one request in flight. callback posts
 * results to mHandler, which builds or extends mData and updates the footer, the progress bar and
 * the empty view. Results from the reply and new-remark screens update mData in place.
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

import com.ralvitor.http.HttpConfig;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.PoiInfo;
import com.ralvitor.http.info.PoiRemarkInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.search.SearchLogic;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.base.theme.ThemeManager;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.TimeStringUtil;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.StarGradeView;
import com.ralvitor.widget.URLImageView;
import com.ralvitor.widget.ViewUtil;

public class ShopCommentAct extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ListView listView;
	private TextView footerView;
	private SearchLogic logic;
	private BaseListInfo<PoiRemarkInfo> mData;
	private LayoutInflater inflater;
	/**
	 * True from getData until mHandler handles the answer; it also decides whether the progress
	 * bar is hidden.
	 */
	private boolean requesting;
	private static final int DATA_OK = 1;
	private static final int DATA_ERROR = 2;
	private PoiInfo poi;
	private BaseAdapter  mAdapter;
	/**
	 * Set from the fromVip extra; it chooses the layout and the row builder, and it is passed on
	 * to the screens this one opens.
	 */
	private boolean vip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		logic = new SearchLogic();
		poi = (PoiInfo) getIntent().getSerializableExtra(IntentExtras.EXTRA_POI);
		vip = getIntent().getBooleanExtra("fromVip", false);
		if(vip){
			initSpecialTheme();
		}else{
			setContentView(R.layout.shop_comment);
			((TextView)(findViewById(R.id.title))).setText(poi.name);
			findViewById(R.id.new_remark).setOnClickListener(newRemark);
		}
		// Looked up after whichever layout was set, so it refers to that layout's list.
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		getData();
	}
	
	/**
	 * Themed variant: a fixed title instead of the POI name, the top_bar theme colour on the top
	 * and bottom bars, no selector or dividers, and the new-remark listener on R.id.new_checkin.
	 */
	private void initSpecialTheme(){
		int topColor = ThemeManager.getColorByTag("top_bar");
		setContentView(R.layout.checkin_list_2);
		listView = (ListView) findViewById(R.id.list);
		((TextView)(findViewById(R.id.title))).setText("点评列表");
		findViewById(R.id.sp_bottom).setBackgroundColor(topColor);
		listView.setSelector(new ColorDrawable(0));
		listView.setDividerHeight(0);
		View top = findViewById(R.id.top_bar);
		top.setBackgroundColor(topColor);
		findViewById(R.id.new_checkin).setOnClickListener(newRemark);
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (DATA_OK == msg.what) {
				// A null adapter marks the first page: the received list becomes mData, and a
				// footer is added only when the data reports more pages.
				if (mAdapter == null) {
					mData = (BaseListInfo<PoiRemarkInfo>) msg.obj;
					 if(mData.hasMore){
						 footerView = ViewUtil.getFooterView(getApplicationContext());
						 listView.addFooterView(footerView);
					}
					mAdapter = new CommentAdapter();
					listView.setAdapter(mAdapter);
				} else {
					// Later pages are merged into mData; the footer is removed once hasMore reads
					// false after the merge, and nothing happens if no footer was added.
					mData.addAll((BaseListInfo<PoiRemarkInfo>) msg.obj);
					if(footerView != null){
						if(!mData.hasMore){
							listView.removeFooterView(footerView);
							footerView = null;	
						}
					}
					mAdapter.notifyDataSetChanged();
				}
				requesting = false;
			} else if (DATA_ERROR == msg.what) {
				requesting = false;
				Toast.makeText(getApplicationContext(), "" + msg.obj,
						Toast.LENGTH_SHORT).show();
			}
			// Runs for both outcomes: the progress bar hides once no request is pending, and the
			// empty view shows while nothing has loaded, including after a first-page error that
			// leaves mData null.
			if(!requesting){
				findViewById(R.id.pb).setVisibility(View.GONE);
			}
			if(mData == null || mData.isEmpty()){
				findViewById(R.id.empty).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.empty).setVisibility(View.GONE);
			}
		}
	};

	private IDataCallback<BaseListInfo<PoiRemarkInfo>> callback = new IDataCallback<BaseListInfo<PoiRemarkInfo>>() {

		@Override
		public void onGetData(BaseListInfo<PoiRemarkInfo> data) {
			mHandler.sendMessage(mHandler.obtainMessage(DATA_OK, data));
		}

		@Override
		public void onError(String reason) {
			mHandler.sendMessage(mHandler.obtainMessage(DATA_ERROR, reason));
		}
	};
	
	private View.OnClickListener newRemark = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The new-remark screen opens only when checkAndToLogin returns false; it receives the
			// POI id, the special flag, the three KPI names and the theme flag, and request code
			// 10000 marks its result for onActivityResult.
			if(!HttpConfig.checkAndToLogin(ShopCommentAct.this)){
				Intent it = new Intent(ShopCommentAct.this,NewCommentAct.class);
				it.putExtra("bids",poi.id);
				it.putExtra(IntentExtras.EXTRA_SPECIAL,poi.isSpecial);
				it.putExtra(IntentExtras.EXTRA_KPI_NAMES,new String[]{poi.kpi1_name,poi.kpi2_name,poi.kpi3_name});
				it.putExtra("fromVip",vip);
				startActivityForResult(it, 10000);
			}
		}
	};

	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// the footer sits right after the last remark and loads more
		if (mData == null || position == mData.size()) {
			getData();
		} else {
			// The reply screen is started with the row position as its request code, so the result
			// can find the same remark again.
			Intent it = new Intent(this, CommentReplyAct.class);
			PoiRemarkInfo info = mData.get(position);
			// The remark is given the POI's id, name and special flag before it is passed on.
			info.poi_id = poi.id;
			info.poi_name = poi.name;
			info.isSpecial = poi.isSpecial;
			it.putExtra("remark", info);
			it.putExtra("fromVip", vip);
			startActivityForResult(it, position);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			// A new remark is inserted at the top of the list; it is dropped if no page has loaded
			// yet, because mData and the adapter are only created by the first page.
			if(requestCode == 10000){
				if (mAdapter != null) {
					mData.list.add(0, (PoiRemarkInfo) data.getSerializableExtra("remark"));
					mAdapter.notifyDataSetChanged();
				}
			}else{
				// Any other request code is a row position; the reply count returned by the reply
				// screen replaces the one shown, and the visible rows are redrawn.
				mData.get(requestCode).reply_counts = data.getStringExtra("count");
				listView.invalidateViews();
			}
		}
	}

	private void getData() {
		if (!requesting) {
			findViewById(R.id.pb).setVisibility(View.VISIBLE);
			requesting = true;
			// The offset is the number of remarks already held, or 0 before the first page; the
			// special flag is sent along with the POI id.
			logic.getPoiRemarks(callback, poi.id,
					mData == null ? 0 : mData.size(),poi.isSpecial);
		}
	}
	
	private class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The adapter is only created after the first page sets mData, so mData is not null
			// here.
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(vip){
				return getThemeView(position, convertView, parent);
			}else{
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.comment_item, parent,
							false);
				}
				PoiRemarkInfo info = mData.get(position);
				((TextView) convertView.findViewById(R.id.comment_text))
						.setText(info.info);
				((TextView) convertView.findViewById(R.id.comment_time))
						.setText(TimeStringUtil.getTimeString(info.created_at));
				((TextView) convertView.findViewById(R.id.comment_relay_count))
						.setText("回复  " + info.reply_counts);
				((TextView) convertView.findViewById(R.id.comment_usern))
						.setText(info.user_name);
				((URLImageView) convertView.findViewById(R.id.head_ico))
						.setImageURL(YeetouchUtil.getSizedImg(info.user_image_url,
								ImageManager.UserIconSize.getSize()));
				((StarGradeView) convertView.findViewById(R.id.comment_grade))
						.setGrade(levelToGrage(info.kpi_level));
				// The image marker shows only when the remark has an image URL.
				convertView.findViewById(R.id.img).setVisibility(
						TextUtils.isEmpty(info.image_url)?View.GONE:View.VISIBLE);
				return convertView;
			}
		}
		
		private View getThemeView(int position, View convertView, ViewGroup parent){
			PoiRemarkInfo info = mData.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.checkin_item2,
						parent, false);
			}
			TextView nameText = (TextView) (convertView.findViewById(R.id.name));
			((URLImageView)convertView.findViewById(R.id.img)).setImageURL(YeetouchUtil.getSizedImg(info.user_image_url,
					ImageManager.UserIconSize.getSize()));
			// The name line reads user@POI name, and an empty reply count is shown as 0.
			nameText.setText(info.user_name + "@"
					+ poi.name);
			((TextView)convertView.findViewById(R.id.relay_count)).setText(TextUtils.isEmpty(info.reply_counts)?"0":info.reply_counts);
			((TextView)convertView.findViewById(R.id.time)).setText(TimeStringUtil.getTimeString(info.created_at));
			// An icon on the right of the name marks remarks that carry an image.
			if(TextUtils.isEmpty(info.image_url)){
				((TextView) convertView.findViewById(R.id.name)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}else{
				((TextView) convertView.findViewById(R.id.name)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.small_icon, 0);
			}
			((TextView)convertView.findViewById(R.id.text)).setText(info.info);
			return convertView;
		}
		

		/**
		 * Turns the KPI level into a star grade by integer division by ten, e.g. "35" gives 3 and
		 * "9" gives 0; an empty or unparsable value gives 0.
		 */
		private int levelToGrage(String kpiLevel) {
			int i = 0;
			if (!TextUtils.isEmpty(kpiLevel)) {
				try {
					i = Integer.parseInt(kpiLevel) / 10;
				} catch (Exception e) {
				}
			}
			return i;
		}		
	}
}
