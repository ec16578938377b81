/*
 * Shows search results as an expandable list with two groups, promotions (group 0) and goods
 * (group 1), titled from intent extras. SearchClientComplexLogic fetches each page and reports to
 * callback, which posts to mHandler. mHandler appends both lists into the shared goodsPromsInfo
 * and refreshes ComplexAdapter. The adapter reads that same object for its counts and rows.
 * Searching resets both lists to null, so the next response rebuilds them from scratch, and the
 * getting flag blocks overlapping requests.
 */
package com.ralvitor.maapin.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.info.ClientDetailInfo;
import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.http.info.GoodsPromsComplexInfo;
import com.ralvitor.http.info.PromInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.complex.SearchClientComplexLogic;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.theme.ThemeManager;
import com.ralvitor.maapin.goods.GoodsDetailTwoAct;
import com.ralvitor.maapin.promotion.PromDetailTwoAct;

import java.util.ArrayList;

public class LaunchSearchClientComplexAct extends BaseExListActivity implements
		View.OnClickListener {

	private SearchClientComplexLogic sccLogic;
	/**
	 * Holds every loaded result. A null promotions or goodses list means no response has yet
	 * arrived for the current search.
	 */
	private GoodsPromsComplexInfo goodsPromsInfo = new GoodsPromsComplexInfo();
	private View fv;
	private String pid;
	private ExpandableListView complexListView;
	private ComplexAdapter complexAdapter;
	private boolean getting;
	private String promName = "";
	private String goodsName = "";
	private static final int MSG_OK = 0;
	private static final int MSG_ERROR = 1;
	/**
	 * Relays results to mHandler so views change only on the handler's thread; MSG_OK carries the
	 * data and MSG_ERROR an error text.
	 */
	private IDataCallback<GoodsPromsComplexInfo> callback = new IDataCallback<GoodsPromsComplexInfo>() {

		@Override
		public void onGetData(GoodsPromsComplexInfo data) {
			mHandler.sendMessage(mHandler.obtainMessage(MSG_OK, data));
		}

		@Override
		public void onError(String reason) {
			mHandler.sendMessage(mHandler.obtainMessage(MSG_ERROR, reason));
		}

	};
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			findViewById(R.id.pb).setVisibility(View.GONE);
			if (msg.what == MSG_OK) {
				// A null list marks the first response, which creates the list even when the page
				// has none, so later code can call isEmpty and size on it.
				if (goodsPromsInfo.promotions == null) {
					findViewById(R.id.empty).setVisibility(View.GONE);
					goodsPromsInfo.promotions = new ArrayList<PromInfo>();
					if (((GoodsPromsComplexInfo) msg.obj).promotions != null) {
						goodsPromsInfo.promotions
								.addAll(((GoodsPromsComplexInfo) msg.obj).promotions);
					}
					if (goodsPromsInfo.promotions.isEmpty()) {
						findViewById(R.id.empty).setVisibility(View.VISIBLE);
					}
					
				} else if (((GoodsPromsComplexInfo) msg.obj).promotions != null) {
					goodsPromsInfo.promotions
							.addAll(((GoodsPromsComplexInfo) msg.obj).promotions);
				}
				if (goodsPromsInfo.goodses == null) {
					findViewById(R.id.empty).setVisibility(View.GONE);
					goodsPromsInfo.goodses = new ArrayList<GoodInfo>();
					if (((GoodsPromsComplexInfo) msg.obj).goodses != null) {
						goodsPromsInfo.goodses
								.addAll(((GoodsPromsComplexInfo) msg.obj).goodses);
					}
				} else if (((GoodsPromsComplexInfo) msg.obj).goodses != null) {
					goodsPromsInfo.goodses
							.addAll(((GoodsPromsComplexInfo) msg.obj).goodses);
				}
				// The empty view stays only when neither group received anything, e.g. 0
				// promotions and 3 goods hide it.
				if (goodsPromsInfo.goodses.isEmpty()
						&& goodsPromsInfo.promotions.isEmpty()) {
					findViewById(R.id.empty).setVisibility(View.VISIBLE);
				}
				complexAdapter.notifyDataSetChanged();
				// Reset on success and error alike so another search or page can be requested.
				getting = false;
			} else {
				Toast.makeText(getApplicationContext(), msg.obj + "",
						Toast.LENGTH_SHORT).show();
				getting = false;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sccLogic = new SearchClientComplexLogic();
		setContentView(R.layout.launch_search_client_complex);
		/** 设置页面标题 */	
		setTitle("搜索结果");
		initSkin();
		complexListView = getExpandableListView();
		complexListView.setGroupIndicator(null);
		complexAdapter = new ComplexAdapter();
		complexListView.setAdapter(complexAdapter);
		pid = getIntent().getStringExtra("bids");
		promName = getIntent().getStringExtra(IntentExtras.EXTRA_PROM_NAME);
		goodsName = getIntent().getStringExtra(IntentExtras.EXTRA_GOODS_NAME);
		findViewById(R.id.search_btn).setOnClickListener(this);
		String keyword = getIntent().getStringExtra("kw");
		if (!TextUtils.isEmpty(keyword)) {
			((TextView) findViewById(R.id.search_text)).append(keyword);
			findViewById(R.id.search_btn).performClick();
		} else {
			getData();
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Child positions map straight into the group's list; the size check skips a click with no
		// matching item.
		if (goodsPromsInfo != null) {
			if (groupPosition == 0) {
				if (goodsPromsInfo.promotions != null
						&& goodsPromsInfo.promotions.size() >= childPosition + 1) {
					Intent i = new Intent(baseContext, PromDetailTwoAct.class);
					i.putExtra("prom",
							(PromInfo) goodsPromsInfo.promotions
									.get(childPosition));
					startActivity(i);
				}
			} else if (groupPosition == 1) {
				if (goodsPromsInfo.goodses != null
						&& goodsPromsInfo.goodses.size() >= childPosition + 1) {
					Intent it = new Intent(baseContext, GoodsDetailTwoAct.class);
					it.putExtra("good", goodsPromsInfo.goodses.get(childPosition));
					startActivity(it);
				}
			}
		}
		// Returning true consumes every child click, including clicks that start nothing.
		return true;
	}
	
	@Override
	public void onGroupExpand(int groupPosition) {
		super.onGroupExpand(groupPosition);
	}

	private void initSkin() {
		ClientDetailInfo.Skin sk = MPApplication.getSkin();
		((LinearLayout) findViewById(R.id.topbarId)).setBackgroundColor(ThemeManager
				.getColor(sk.bgcolors.get("top_bar")));
		// The top background image is shown only for the skin named "2".
		if ("2".equals(MPApplication.getSkin().name)) {
			((ImageView) findViewById(R.id.top_bg)).setVisibility(View.VISIBLE);
		} else {
			((ImageView) findViewById(R.id.top_bg)).setVisibility(View.GONE);
		}
	}

	private void getData() {
		getData(false);
	}

	/**
	 * Ignored while a request is pending. With cleanCurrent both lists are set to null, so the
	 * next response is treated as a first page.
	 */
	private void getData(boolean cleanCurrent) {
		if (!getting) {
			findViewById(R.id.empty).setVisibility(View.GONE);
			getting = true;
			if (cleanCurrent) {
				if (complexAdapter != null)
					complexAdapter.notifyDataSetChanged();
				goodsPromsInfo.promotions = null;
				goodsPromsInfo.goodses = null;
			}
			findViewById(R.id.pb).setVisibility(View.VISIBLE);
			// The offset counts goods only, e.g. 10 goods and 4 promotions request from 10, or 0
			// before any goods are loaded.
			sccLogic.getComplexListPL(callback, goodsPromsInfo.goodses==null?0:goodsPromsInfo.goodses
					.size(), pid, getKeyword());
		}
	}
	private class ComplexAdapter extends BaseExpandableListAdapter {

		private LayoutInflater inflater;
		/**
		 * Group titles are read from the intent once, when the adapter is built, so there are
		 * always two groups.
		 */
		private String[] groups = { getIntent().getStringExtra(
				IntentExtras.EXTRA_PROM_NAME),
				getIntent().getStringExtra(IntentExtras.EXTRA_GOODS_NAME) };

		public ComplexAdapter() {
			inflater = LayoutInflater.from(getApplicationContext());
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// A group without data yet yields an empty PromInfo or GoodInfo, and a group index
			// other than 0 or 1 yields 0.
			return groupPosition == 0 ? goodsPromsInfo.promotions == null ? new PromInfo()
					: goodsPromsInfo.promotions.get(childPosition)
					: groupPosition == 1 ? goodsPromsInfo.goodses == null ? new GoodInfo()
							: goodsPromsInfo.goodses.get(childPosition)
							: 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return groupPosition == 0 ? goodsPromsInfo.promotions == null ? 0
					: goodsPromsInfo.promotions.size()
					: groupPosition == 1 ? goodsPromsInfo.goodses == null ? 0
							: goodsPromsInfo.goodses.size() : 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.complex_goods_proms_item, parent, false);
			}
			View view = null;
			// The child's type chooses the binding. Goods show name and price, while promotions
			// hide the price view, because a recycled row may still show it.
			if (getChild(groupPosition, childPosition) instanceof GoodInfo) {
				GoodInfo info = (GoodInfo) getChild(groupPosition, childPosition);
				((TextView) convertView.findViewById(R.id.name))
						.setText(info.name);
				((TextView) convertView.findViewById(R.id.price))
						.setVisibility(View.VISIBLE);
				((TextView) convertView.findViewById(R.id.price)).setText(String
						.format("￥%s元", info.price));
				view = convertView;
			} else if (getChild(groupPosition, childPosition) instanceof PromInfo) {
				PromInfo info = (PromInfo) getChild(groupPosition, childPosition);
				((TextView) convertView.findViewById(R.id.name))
						.setText(info.name);
				((TextView) convertView.findViewById(R.id.price))
						.setVisibility(View.GONE);
				view = convertView;
			}
			return view;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return this.groups[groupPosition];
		}

		@Override
		public int getGroupCount() {
			return groups.length;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.complex_group_item,
						parent, false);
			}
			((TextView) convertView.findViewById(R.id.name)).setText(getGroup(
					groupPosition).toString());
			// The header shows the loaded count of its group, e.g. "5个搜索结果" for five promotions; a
			// null list counts as 0.
			if (groupPosition == 0) {
				((TextView) convertView.findViewById(R.id.count)).setText(String
						.format("%s个搜索结果",
								goodsPromsInfo.promotions == null ? 0
										: goodsPromsInfo.promotions.size()));
			} else {
				((TextView) convertView.findViewById(R.id.count)).setText(String
						.format("%s个搜索结果",
								goodsPromsInfo.goodses == null ? 0
										: goodsPromsInfo.goodses.size()));
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are positions, matching getGroupId and getChildId.
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	private String getKeyword() {
		String keyword = ((TextView) findViewById(R.id.search_text)).getText()
				.toString();
		return keyword;
	}

	@Override
	public void onClick(View v) {
		if (R.id.search_btn == v.getId()) {
			getData(true);
		}
	}
}
