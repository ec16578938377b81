/*
 * Shows a paged list of businesses for a search, in one of two modes chosen by a boolean intent
 * extra. Store mode sorts with three buttons and fetches through stroeSearchChildren. Building
 * mode filters by category, area and sort dialogs and fetches through buildingSearchChildren. Each
 * search bumps searchId and works out the start offset, and its callback posts MSG_SET_BIZ or
 * MSG_ONERROR to mHandler only while it is still the newest search. The handler appends the page
 * to bizList, which BizAdapter reads each time it draws. A tap on the row past the data loads the
 * next page, and a tap on any other row opens MapinShopAct.
 */
package com.ralvitor.maapin.famous;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.PoiInfo;
import com.ralvitor.http.info.ZoneInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.search.FamousSearchLogic;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.base.MapinShopAct;
import com.ralvitor.maapin.base.theme.ThemeManager;
import com.ralvitor.util.CategoriesConst;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.StarGradeView;
import com.ralvitor.widget.URLImageView;
import com.ralvitor.widget.ViewUtil;

import java.util.List;

public class FamousBizsSearchListAct extends BaseActivity implements View.OnClickListener , AdapterView.OnItemClickListener {
	/**
	 * MSG_* are handler message codes; BUILDING_* are the ids getDialog accepts.
	 */
	private static final int MSG_SET_SPINNER = 1;
	private static final int MSG_SET_BIZ = 2;
	private static final int MSG_ONERROR = 4;
	private static final int BUILDING_CATEGORY = 5;
	private static final int BUILDING_AREA = 6;
	private static final int BUILDING_ORDER = 7;
	private TextView footerView;
	private ListView listView;
	private FamousSearchLogic logic;
	private BaseListInfo<PoiInfo> bizList;
	/**
	 * Parallel arrays that share an index: zoneKV holds dialog text, zoneK button text and
	 * zoneIdKey the id sent to the server, and the same holds for categoriesValue/categoriesKey
	 * and sortValue/sortKey. In the zone and category arrays, index 0 is the "all" entry with key
	 * "0".
	 */
	private String[] zoneKV,zoneK,zoneIdKey,categoriesKey,categoriesValue,sortKey,sortValue;
	private LayoutInflater inflater;
	private BizAdapter bizAdapter;
	private boolean requesting;
	private boolean isStore = false;
	/**
	 * sortTemp is the sort key for store searches; start is the paging offset, sent as a string in
	 * the first request parameter.
	 */
	private String sortTemp = "distance",start = "0",input = "";
	private ColorFilter cf;
	/**
	 * "0" means no category or area filter; buildingSort starts at the first entry of sortKey.
	 */
	private String buildingCategory = "0",buildingArea = "0",buildingSort = "hot_rate";	// 默认为 全部 热门度
	private String poiId = "";
	/**
	 * Prefix that indents sub-entries in the dialogs; it is stripped before a choice is written
	 * onto its button.
	 */
	private String doubleTab = "\t\t";
	/**
	 * The three sort-button flags; onClick keeps exactly one of them true, and clickStyle reads
	 * them to pick backgrounds.
	 */
	private boolean isComment = true,isDistance = false,isHot = false;

	/**
	 * Search callbacks may arrive off the UI thread, so they only post messages here and all view
	 * and bizList changes happen in handleMessage.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Building mode must fill the condition arrays before the buttons read index 0 of
			// them; either branch then loads the first page.
			case MSG_SET_SPINNER:
				if(isStore){
					findViewById(R.id.city_shop_search).setVisibility(View.GONE);
					findViewById(R.id.biz_shop_search).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.btn_comment)).setText("评价");
					((TextView)findViewById(R.id.btn_distance)).setText("距离");
					((TextView)findViewById(R.id.btn_hot)).setText("热门");
					doSearch();
				} else {
					initThreeCondition();
					findViewById(R.id.city_shop_search).setVisibility(View.VISIBLE);
					findViewById(R.id.biz_shop_search).setVisibility(View.GONE);
					((TextView)findViewById(R.id.btn_category)).setText(categoriesValue[0]);
					((TextView)findViewById(R.id.btn_area)).setText(zoneKV[0]);
					((TextView)findViewById(R.id.btn_order)).setText(sortValue[0]);
					doBuildingSearch();
				}
				break;
			case MSG_SET_BIZ:
				@SuppressWarnings("unchecked")
				BaseListInfo<PoiInfo> tempBiz = (BaseListInfo<PoiInfo>) msg.obj;
				// A null bizList means a fresh search (reSearch cleared it), so a new list is
				// built; otherwise the page is appended.
				if(null == bizList){
					findViewById(R.id.empty).setVisibility(View.GONE);
					bizList = new BaseListInfo<PoiInfo>();
					bizList.addAll(tempBiz);
					if(bizList.isEmpty()) {
						findViewById(R.id.empty).setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.empty).setVisibility(View.GONE);
					}
				} else {
					bizList.addAll(tempBiz);
					if(bizList.isEmpty()) {
						findViewById(R.id.empty).setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.empty).setVisibility(View.GONE);
					}
				}
				// With more pages the footer becomes one extra row after the data, and onItemClick
				// treats a tap on it as "load more". Each search removes the footer before its
				// request, so it is only present after a page arrives.
				if(bizList.hasMore) {
					if(null == footerView) footerView = ViewUtil.getFooterView(getApplicationContext());
					listView.addFooterView(footerView);
				}
				listView.setAdapter(bizAdapter);
				if (bizAdapter != null) 
					bizAdapter.notifyDataSetChanged();
				// Clears the loading state started by doSearch/doBuildingSearch.
				requesting = false;
				findViewById(R.id.pb).setVisibility(View.GONE);
				break;
			case MSG_ONERROR:
				requesting = false;
				// msg.obj+"" turns a null reason into the text "null" instead of throwing.
				Toast.makeText(getApplicationContext(), msg.obj+"", Toast.LENGTH_SHORT).show();
				findViewById(R.id.pb).setVisibility(View.GONE);
				break;
			}
		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.famous_shop_search);
		listView = (ListView) findViewById(R.id.list);
		// The extra chooses the mode for the whole activity: store search or building search.
		isStore = getIntent().getBooleanExtra(IntentExtras.EXTRA_ISSTORE, false);
		if(isStore){
			// isComment starts true, so the comment button is drawn as selected.
			clickStyle();
		}
		input = getIntent().getStringExtra("input");
		poiId = getIntent().getStringExtra("poiId");
		// poiId goes into every request, so a missing extra becomes "".
		if(poiId == null){
			poiId = "";
		}
		bizAdapter = new BizAdapter();
		((TextView) findViewById(R.id.search_text)).setText(input);
		logic = new FamousSearchLogic();
		inflater = LayoutInflater.from(this);
		// The first search only runs when the posted MSG_SET_SPINNER is handled, after onCreate
		// has also set the skin and listeners.
		initData();
		initSkin();
		initListeners();
	}

	private void initSkin() {
		setTitle("商户列表");
		cf = new LightingColorFilter(ThemeManager.getColorByTag("menu"), 0);
		LinearLayout topBar = (LinearLayout) findViewById(R.id.topbar);
		topBar.setBackgroundColor(ThemeManager.getColorByTag("top_bar"));
	}

	private void initData(){
		setSpinnerTexts();
	}

	private void initListeners() {
		findViewById(R.id.btn_comment).setOnClickListener(this);
		findViewById(R.id.btn_distance).setOnClickListener(this);
		findViewById(R.id.btn_hot).setOnClickListener(this);
		findViewById(R.id.search_btn).setOnClickListener(this);
		findViewById(R.id.btn_category).setOnClickListener(this);
		findViewById(R.id.btn_area).setOnClickListener(this);
		findViewById(R.id.btn_order).setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	private void setSpinnerTexts(){
		mHandler.sendEmptyMessage(MSG_SET_SPINNER);
	}
	/**
	 * 创建分类、区域、排序的选择对话框
	 */
	private Dialog getDialog(int id){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if(BUILDING_CATEGORY == id){
			builder.setItems(categoriesValue, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					((TextView)findViewById(R.id.btn_category)).setText(categoriesValue[which].replace(doubleTab, ""));
					buildingCategory = categoriesKey[which];
					doBuildingSearch(true);
				}
			});
		} else if(BUILDING_AREA == id){
			builder.setItems(zoneKV, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					((TextView)findViewById(R.id.btn_area)).setText(zoneK[which].replace(doubleTab, ""));
					buildingArea = zoneIdKey[which];
					doBuildingSearch(true);
				}
			});
		} else if(BUILDING_ORDER == id){
			builder.setItems(sortValue, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					((TextView)findViewById(R.id.btn_order)).setText(sortValue[which].replace(doubleTab, ""));
					buildingSort = sortKey[which];
					doBuildingSearch(true);
				}
			});
		} else {
			return super.onCreateDialog(id);
		}
		return builder.create();
	}
	
	/**
	 * 商户搜索时根据当前排序方式设置按钮样式
	 */
	private void clickStyle(){
		// The selected sort button gets its *_nor3 drawable and the other two get *_pressed3;
		// nothing changes in building mode.
		if(isStore){
			if(isComment){
				((Button)findViewById(R.id.btn_comment)).setBackgroundResource(R.drawable.famous_left_nor3);
				((Button)findViewById(R.id.btn_distance)).setBackgroundResource(R.drawable.famous_mid_pressed3);
				((Button)findViewById(R.id.btn_hot)).setBackgroundResource(R.drawable.famous_right_pressed3);
			} else if(isDistance){
				((Button)findViewById(R.id.btn_comment)).setBackgroundResource(R.drawable.famous_left_pressed3);
				((Button)findViewById(R.id.btn_distance)).setBackgroundResource(R.drawable.famous_mid_nor3);
				((Button)findViewById(R.id.btn_hot)).setBackgroundResource(R.drawable.famous_right_pressed3);
			} else if(isHot){
				((Button)findViewById(R.id.btn_comment)).setBackgroundResource(R.drawable.famous_left_pressed3);
				((Button)findViewById(R.id.btn_distance)).setBackgroundResource(R.drawable.famous_mid_pressed3);
				((Button)findViewById(R.id.btn_hot)).setBackgroundResource(R.drawable.famous_right_nor3);
			}
		}
	}

	/**
	 * 初始化商圈，分类等信息
	 */
	private void initThreeCondition(){
		if(MPApplication.clientTemp != null){
			List<ZoneInfo> zonesList = MPApplication.clientTemp.zones;
			// One extra slot for the "all" entry: with 3 zones, the arrays have length 4, and zone
			// j sits at index j+1.
			zoneK= new String[zonesList.size()+1];
			zoneKV = new String[zonesList.size()+1];
			zoneIdKey = new String[zonesList.size()+1];
			zoneIdKey[0] = "0";
			zoneKV[0] = "全部区域";
			zoneK[0] = "全部区域";
			for(int i = 1; i< zonesList.size() + 1; i++ ){
				zoneK[i] = zonesList.get(i-1).k;
				zoneKV[i] = doubleTab + zonesList.get(i-1).k+ " " + zonesList.get(i-1).v;
				zoneIdKey[i] = zonesList.get(i-1).id;
			}
		}

		if(MPApplication.clientTemp != null ){
			// my_poi_1st_cate_ids is a comma-separated id list, e.g. "12,34" gives keys
			// {"0","12","34"}; names come from CategoriesConst.categoriesMap by id.
			if(!MPApplication.clientTemp.my_poi_1st_cate_ids.equals("")){
				categoriesKey = new String[MPApplication.clientTemp.my_poi_1st_cate_ids.split(",").length+1];
				categoriesValue = new String[categoriesKey.length];
				categoriesKey[0] = "0";
				categoriesValue[0] = "全部分类";
				for(int i = 1 ;i <MPApplication.clientTemp.my_poi_1st_cate_ids.split(",").length+1; i++){
					categoriesKey[i] = MPApplication.clientTemp.my_poi_1st_cate_ids.split(",")[i-1];
					categoriesValue[i] = doubleTab + CategoriesConst.categoriesMap.get(categoriesKey[i]);
				}
			} else {
				categoriesKey = new String[]{"0"};
				categoriesValue = new String[]{"全部分类"};
			}


		}
		// Order must match sortKey; index 0, hot_rate, is the default buildingSort.
		sortValue = new String[]{"热门度","评价等级","优惠优先","商品优先"};
		sortKey = new String[]{"hot_rate","kpi_level","promotion_num","goods_num"};
	}
	/**
	 * Each search takes a new id; callbacks hold their own sid and drop their result once a later
	 * search has started, so an old filter's page is never appended to the new list.
	 */
	private int searchId;
	private void doBuildingSearch(){
		doBuildingSearch(false);
	}
	private void notifyAdapter(){
		if (bizAdapter != null) 
			bizAdapter.notifyDataSetChanged();
	}
	/**
	 * reSearch=true restarts at offset 0 and nulls bizList so the handler builds a new list; false
	 * continues paging, e.g. 20 loaded rows give start "20".
	 */
	private void doBuildingSearch(boolean reSearch){
		requesting=false;
		searchId++;
		hideInputMethod();
		if(!requesting){
			if(footerView != null) listView.removeFooterView(footerView);
			final int sid = searchId;
			findViewById(R.id.pb).setVisibility(View.VISIBLE);
			if(reSearch){
				start = "0";
				bizList = null;
				// With bizList null, getCount returns 0, so the old rows vanish while the new
				// request runs.
				notifyAdapter();
			} else {
				start = (bizList == null ? "0" : bizList.size() + "");
			}
			logic.buildingSearchChildren(new IDataCallback<BaseListInfo<PoiInfo>>() {

				public void onError(String reason) {
					if (sid == searchId) {
						mHandler.sendMessage(mHandler.obtainMessage(MSG_ONERROR, reason));
					}
				}

				public void onGetData(BaseListInfo<PoiInfo> data) {
					if(sid == searchId){
						mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_BIZ, data));
					}
				}
			}, new String[]{start,poiId,buildingArea,buildingCategory,getInputString(),buildingSort});
		}
	}
	private void doSearch() {
		doSearch(false);
	}
	/**
	 * Store-mode twin of doBuildingSearch with the same paging and stale-result rules.
	 */
	private void doSearch(boolean reSearch) {
		requesting=false;
		searchId++;
		hideInputMethod();
		if(!requesting){
			if(footerView != null) listView.removeFooterView(footerView);
			final int sid = searchId;
			findViewById(R.id.pb).setVisibility(View.VISIBLE);
			if(reSearch){
				start = "0";
				bizList = null;
				notifyAdapter();
			} else {
				start = (bizList == null ? "0" : bizList.size() + "");
			}
			logic.stroeSearchChildren(new IDataCallback<BaseListInfo<PoiInfo>>() {

				public void onError(String reason) {
					if (sid == searchId) {
						mHandler.sendMessage(mHandler.obtainMessage(MSG_ONERROR, reason));
					}
				}

				public void onGetData(BaseListInfo<PoiInfo> data) {
					if(sid == searchId){
						mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_BIZ, data));
					}
				}
			}, new String[]{start+"",poiId,getInputString(),sortTemp});
		}
	}
	/**
	 * Reads the search box at request time, so an edited query takes effect on the next search or
	 * page.
	 */
	private String getInputString() {
		return ((TextView) findViewById(R.id.search_text)).getText().toString();
	}

	private void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(findViewById(R.id.search_text).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Each sort button sets its own flag, restyles, sets sortTemp and restarts the store search
	 * from 0. The search button restarts whichever mode is active, and the three filter buttons
	 * open their dialogs.
	 */
	public void onClick(View v) {
		if(v.getId() == R.id.btn_comment){
			isComment = true;
			isDistance = false;
			isHot = false;
			clickStyle();
			sortTemp = "kpi_level";
			doSearch(true);
		}else if(v.getId() == R.id.btn_distance){
			isDistance = true;
			isComment = false;
			isHot = false;
			clickStyle();
			sortTemp = "distance";
			doSearch(true);
		} else if(v.getId() == R.id.btn_hot){
			isHot = true;
			isDistance = false;
			isComment = false;
			clickStyle();
			sortTemp = "hot_rate";
			doSearch(true);
		} else if(v.getId() == R.id.search_btn){
			if(isStore){
				doSearch(true);	
			} else {
				doBuildingSearch(true);
			}
		} else if(v.getId() == R.id.btn_category){ 
			getDialog(BUILDING_CATEGORY).show();
		} else if(v.getId() == R.id.btn_area){
			getDialog(BUILDING_AREA).show();
		} else if(v.getId() == R.id.btn_order){
			getDialog(BUILDING_ORDER).show();
		}
	}
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// A position at or past the data count can only be the footer row, so this loads the next
		// page and appends it.
		if(position >= bizList.size()){
			if(isStore){
				doSearch();
			} else {
				doBuildingSearch();
			}
		}else{
			PoiInfo info = bizList.list.get(position);
			Intent it = new Intent(this,MapinShopAct.class);
			// The shop is passed on by its id under the "bids" extra.
			it.putExtra("bids",info.id);
			startActivity(it);
		}


	}
	/**
	 * Reads the bizList field on every call, so it needs no re-binding when the list object is
	 * replaced.
	 */
	private class BizAdapter extends BaseAdapter{

		public int getCount() {
			return null==bizList? 0 : bizList.size();
		}

		public Object getItem(int position) {
			return bizList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView=inflater.inflate(R.layout.famous_search_biz_item, parent, false);
			}
			// An empty or non-numeric kpi_level leaves the grade at 0, and the integer division
			// turns it into stars, e.g. "45" gives 4.
			int grade = 0;
			PoiInfo info = bizList.get(position);
			try {
				if(!"".equals(info.kpi_level)){
					grade = Integer.parseInt(info.kpi_level);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			((TextView)convertView.findViewById(R.id.shop_category)).setText(info.my_poi_2nd_cate_names);
			((URLImageView)convertView.findViewById(R.id.biz_img)).setImageURL(YeetouchUtil.getSizedImg(info.image_url,ImageManager.BizSize.SMALL_SIZE));
			// The goods and promotion icons show unless the count is exactly "0".
			if(!"0".equals(info.goods_num)){
				convertView.findViewById(R.id.sp_ico).setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(R.id.sp_ico).setVisibility(View.GONE);
			}
			if(!"0".equals(info.promotion_num)){
				convertView.findViewById(R.id.yh_ico).setVisibility(View.VISIBLE);
			} else{ 
				convertView.findViewById(R.id.yh_ico).setVisibility(View.GONE);	
			}
			((StarGradeView)convertView.findViewById(R.id.shop_stars)).setGrade(grade/10);
			// The store API fills addr and distance; building results use position and hide the
			// distance.
			if(isStore){
				((TextView)convertView.findViewById(R.id.shop_location)).setText(info.addr);
			} else {
				((TextView)convertView.findViewById(R.id.shop_location)).setText(info.position);
			}
			((TextView)convertView.findViewById(R.id.shop_name)).setText(info.name);
			if(isStore){
				((TextView)convertView.findViewById(R.id.shop_distance)).setText(info.distance+"米");
			} else {
				convertView.findViewById(R.id.shop_distance).setVisibility(View.GONE);
			}
			return convertView;
		}

	}



}
