/*
 * Shows paged results for the SearchCondistion passed in the intent, listing shops or goods
 * according to its isShop flag. search() asks SearchLogic for one page starting at the current row
 * count. The callbacks post to mHandler tagged with the searchId they started under; the handler
 * drops replies from an older search, appends the page, and adds or removes a footer row that
 * loads the next page when tapped. Changing the sort restarts from an empty list. Tapping a row
 * opens shop or goods details, and the map button shows the shop behind every listed row.
 */
package com.ralvitor.maapin.search;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.http.info.PoiInfo;
import com.ralvitor.http.info.SearchGoodsesInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.promStation.PromSerarchConditions;
import com.ralvitor.logic.search.SearchCondistion;
import com.ralvitor.logic.search.SearchLogic;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.goods.GoodsDetailAct;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.StarGradeView;
import com.ralvitor.widget.URLImageView;
import com.ralvitor.widget.ViewUtil;

/**
 * 搜索结果: 商户或商品 (商品详情的比价也到这里)
 */
public class SearchResultAct extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final int MSG_OK = 1;
	private static final int MSG_ERROR = 2;

	private SearchCondistion sc;
	private SearchLogic logic;
	/**
	 * Only the list matching sc.isShop is used; both are null after a restart until the first page
	 * arrives.
	 */
	private BaseListInfo<PoiInfo> shops;
	private BaseListInfo<SearchGoodsesInfo> goods;
	private ListView listView;
	private View footView;
	private BaseAdapter adapter;
	private LayoutInflater inflater;
	/**
	 * True while a page request is pending, so a second tap on the footer does not request the
	 * same page twice.
	 */
	private boolean requesting;
	/**
	 * Incremented on each restart; replies carry the id they were requested under in arg1.
	 */
	private int searchId;

	@SuppressWarnings("unchecked")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply from a search that has since been restarted is ignored, so rows fetched for
			// an old sort order are never appended to the new list.
			if (msg.arg1 != searchId) {
				return;
			}
			requesting = false;
			findViewById(R.id.pb).setVisibility(View.GONE);
			if (msg.what == MSG_OK) {
				BaseListInfo<?> data = (BaseListInfo<?>) msg.obj;
				if (sc.isShop) {
					// The first page is stored as is and later pages are appended to it.
					if (shops == null) {
						shops = (BaseListInfo<PoiInfo>) data;
					} else {
						shops.addAll((BaseListInfo<PoiInfo>) data);
					}
				} else {
					if (goods == null) {
						goods = (BaseListInfo<SearchGoodsesInfo>) data;
					} else {
						goods.addAll((BaseListInfo<SearchGoodsesInfo>) data);
					}
				}
				// 一页满10条就还有下一页
				boolean more = data.size() >= sc.num;
				// The footer is added once per search and removed on the first short page.
				if (more && footView == null) {
					footView = ViewUtil.getFooterView(getApplicationContext());
					listView.addFooterView(footView);
				} else if (!more && footView != null) {
					listView.removeFooterView(footView);
					footView = null;
				}
				// The adapter is attached on the first successful page, after any footer was
				// added; later pages only notify it.
				if (listView.getAdapter() == null) {
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			} else if (msg.what == MSG_ERROR) {
				Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
			}
			// Runs after errors too, so a failed first page shows the empty view.
			findViewById(R.id.empty).setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);
		inflater = LayoutInflater.from(this);
		logic = new SearchLogic();

		sc = (SearchCondistion) getIntent().getSerializableExtra(IntentExtras.EXTRA_SEARCH_CONDITION);
		// A missing condition falls back to a default SearchCondistion.
		if (sc == null) {
			sc = new SearchCondistion();
		}
		// A caller that leaves sortid empty gets a default: the shop default, goods value 2 for a
		// price comparison, or else the goods default.
		if (TextUtils.isEmpty(sc.sortid)) {
			if (sc.isShop) {
				sc.sortid = SearchLogic.poiSortValues[SearchLogic.DEF_POI_SORT];
			} else if (sc.isPrice) {
				sc.sortid = SearchLogic.goodsSortValues[2];
			} else {
				sc.sortid = SearchLogic.goodsSortValues[SearchLogic.DEF_GOODS_SORT];
			}
		}
		setTitle(getTitleText());
		((TextView) findViewById(R.id.btn_order)).setText(getSortName());

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_order).setOnClickListener(this);
		findViewById(R.id.show_map).setOnClickListener(this);

		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		adapter = new ResultAdapter();
		search(true);
	}

	private String getTitleText() {
		String title;
		// The keyword wins as the title; without one, a shop search uses the name of the category
		// matching cateId1, skipping rows whose id is "0", and a price comparison appends a
		// suffix.
		if (!TextUtils.isEmpty(sc.keywords)) {
			title = sc.keywords;
		} else {
			title = "搜索结果";
			if (sc.isShop) {
				// The loop does not stop at a match, so if several rows share the id the last one
				// names the title.
				for (String[] c : PromSerarchConditions.CONDITION_CATE) {
					if (!"0".equals(c[0]) && c[0].equals(sc.cateId1)) {
						title = c[1];
					}
				}
			}
		}
		if (sc.isPrice) {
			title = title + " 比价";
		}
		return title;
	}

	private String[] getSortValues() {
		return sc.isShop ? SearchLogic.poiSortValues : SearchLogic.goodsSortValues;
	}

	/**
	 * Maps sortid back to its display name, falling back to a generic label when sortid is not in
	 * the current table.
	 */
	private String getSortName() {
		String[] values = getSortValues();
		for (int i = 0; i < values.length; i++) {
			if (values[i].equals(sc.sortid)) {
				return (sc.isShop ? SearchLogic.poiSortNames : SearchLogic.goodsSortNames)[i];
			}
		}
		return "排序";
	}

	/**
	 * 搜索, restart为true时从第一页重新开始
	 */
	private void search(boolean restart) {
		// Order matters: searchId changes first so that any reply still pending is dropped, then
		// the lists clear and requesting is reset so the old request cannot block the new one.
		if (restart) {
			searchId++;
			shops = null;
			goods = null;
			requesting = false;
			if (footView != null) {
				listView.removeFooterView(footView);
				footView = null;
			}
			// Notifying after clearing makes the list show zero rows while the first page loads.
			adapter.notifyDataSetChanged();
		}
		// Guards the non-restart path, where the footer can be tapped again before the last page
		// arrives.
		if (requesting) {
			return;
		}
		requesting = true;
		findViewById(R.id.pb).setVisibility(View.VISIBLE);
		// The offset is the number of rows already loaded: 0 after a restart, 20 after two full
		// pages of 10.
		sc.start = adapter.getCount();
		// Captured so each callback reports the search it belongs to.
		final int sid = searchId;
		if (sc.isShop) {
			logic.searchShops(new IDataCallback<BaseListInfo<PoiInfo>>() {
				@Override
				public void onGetData(BaseListInfo<PoiInfo> data) {
					mHandler.sendMessage(mHandler.obtainMessage(MSG_OK, sid, 0, data));
				}

				@Override
				public void onError(String reason) {
					mHandler.sendMessage(mHandler.obtainMessage(MSG_ERROR, sid, 0, reason));
				}
			}, sc);
		} else {
			logic.searchGoods(new IDataCallback<BaseListInfo<SearchGoodsesInfo>>() {
				@Override
				public void onGetData(BaseListInfo<SearchGoodsesInfo> data) {
					mHandler.sendMessage(mHandler.obtainMessage(MSG_OK, sid, 0, data));
				}

				@Override
				public void onError(String reason) {
					mHandler.sendMessage(mHandler.obtainMessage(MSG_ERROR, sid, 0, reason));
				}
			}, sc);
		}
	}

	/**
	 * 结果中的店铺, 供店铺详情翻页和地图用
	 */
	private PoiInfo[] getPois() {
		// One entry per loaded row; in goods mode each entry is a PoiInfo holding that row's shop
		// fields, so a shop selling several listed goods appears more than once.
		PoiInfo[] pois = new PoiInfo[adapter.getCount()];
		for (int i = 0; i < pois.length; i++) {
			if (sc.isShop) {
				pois[i] = shops.get(i);
			} else {
				SearchGoodsesInfo g = goods.get(i);
				PoiInfo p = new PoiInfo();
				p.id = g.poi_id;
				p.name = g.poi_name;
				p.addr = g.poi_addr;
				p.distance = g.distance;
				p.poi_lat = g.poi_lat;
				p.poi_lon = g.poi_lon;
				pois[i] = p;
			}
		}
		return pois;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_order:
			final String[] values = getSortValues();
			new AlertDialog.Builder(this).setTitle("排序")
					.setItems(sc.isShop ? SearchLogic.poiSortNames : SearchLogic.goodsSortNames, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Picking the current sort does nothing; any other choice relabels the
							// button and restarts from the first page.
							if (!values[which].equals(sc.sortid)) {
								sc.sortid = values[which];
								((TextView) findViewById(R.id.btn_order)).setText(getSortName());
								search(true);
							}
						}
					}).show();
			break;
		case R.id.show_map:
			// Without rows there is nothing to put on the map.
			if (adapter.getCount() == 0) {
				Toast.makeText(this, "没有可显示的结果。", Toast.LENGTH_SHORT).show();
			} else {
				Intent it = new Intent(this, ShopsMapAct.class);
				it.putExtra(IntentExtras.EXTRA_POI_LIST, getPois());
				startActivity(it);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions at or beyond the row count can only be the footer, which loads the next page.
		if (position >= adapter.getCount()) {
			search(false);
		} else if (sc.isShop) {
			Intent it = new Intent(this, ShopDetailAct.class);
			// The whole list and the tapped index are passed so that the detail screen can page
			// through the results.
			it.putExtra(IntentExtras.EXTRA_POI_LIST, getPois());
			it.putExtra(IntentExtras.EXTRA_BIDINDEX, position);
			startActivity(it);
		} else {
			GoodInfo g = new GoodInfo();
			// A GoodInfo is filled from the search row, because the detail screen takes that type.
			goods.get(position).toGoodsInfo(g);
			Intent it = new Intent(this, GoodsDetailAct.class);
			it.putExtra(IntentExtras.EXTRA_GOOD, g);
			startActivity(it);
		}
	}

	/**
	 * Levels use a times-ten scale: "40" gives 4 and "45" also gives 4 by integer division; null
	 * or non-numeric text leaves 0.
	 */
	private int getGrade(String level) {
		int i = 0;
		try {
			i = Integer.parseInt(level) / 10;
		} catch (Exception e) {
		}
		return i;
	}

	private String getDistance(String d) {
		// For example "350" becomes "350米"; a null or empty distance shows nothing.
		return TextUtils.isEmpty(d) ? "" : d + "米";
	}

	private class ResultAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts only the list for the current mode, without the footer, so every position
			// below this count is a data row.
			if (sc.isShop) {
				return shops == null ? 0 : shops.size();
			}
			return goods == null ? 0 : goods.size();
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
			if (sc.isShop) {
				// Views are recycled within one layout only; no code here changes sc.isShop, so a
				// recycled view always has the matching layout.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.search_biz_item, parent, false);
				}
				PoiInfo info = shops.get(position);
				((URLImageView) convertView.findViewById(R.id.biz_img)).setImageURL(YeetouchUtil.getSizedImg(info.image_url,
						ImageManager.BizSize.SMALL_SIZE));
				((TextView) convertView.findViewById(R.id.shop_name)).setText(info.name);
				((TextView) convertView.findViewById(R.id.shop_category)).setText(info.my_poi_2nd_cate_names);
				((TextView) convertView.findViewById(R.id.shop_location)).setText(info.addr);
				((TextView) convertView.findViewById(R.id.shop_distance)).setText(getDistance(info.distance));
				((StarGradeView) convertView.findViewById(R.id.shop_stars)).setGrade(getGrade(info.kpi_level));
				// Flags arrive as strings: the authen icon shows only for "1", and the promotion
				// and goods icons hide when their count is empty or "0".
				convertView.findViewById(R.id.rz_ico).setVisibility("1".equals(info.is_authen) ? View.VISIBLE : View.GONE);
				convertView.findViewById(R.id.yh_ico).setVisibility(
						TextUtils.isEmpty(info.promotion_num) || "0".equals(info.promotion_num) ? View.GONE : View.VISIBLE);
				convertView.findViewById(R.id.sp_ico).setVisibility(
						TextUtils.isEmpty(info.goods_num) || "0".equals(info.goods_num) ? View.GONE : View.VISIBLE);
			} else {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.search_goods_item, parent, false);
				}
				SearchGoodsesInfo info = goods.get(position);
				((URLImageView) convertView.findViewById(R.id.pro_img)).setImageURL(YeetouchUtil.getSizedImg(info.image_url,
						ImageManager.BizSize.SMALL_SIZE));
				((TextView) convertView.findViewById(R.id.goods_name)).setText(info.name);
				// The price shows with the 元 suffix, and "/unit" is appended only when a unit is
				// given.
				if (TextUtils.isEmpty(info.unit)) {
					((TextView) convertView.findViewById(R.id.goods_price)).setText(String.format("%s元", info.price));
				} else {
					((TextView) convertView.findViewById(R.id.goods_price)).setText(String.format("%s元", info.price) + "/" + info.unit);
				}
				((TextView) convertView.findViewById(R.id.goods_shop)).setText(info.poi_name);
				((TextView) convertView.findViewById(R.id.goods_distance)).setText(getDistance(info.distance));
			}
			return convertView;
		}
	}
}
