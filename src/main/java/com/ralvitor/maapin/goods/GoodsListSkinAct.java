/*
 * Shows a goods list in one of three layouts, chosen by the theme's "style" page setting, and
 * fetches it page by page from a server request. onCreate picks the layout, then runs either a
 * keyword search or a plain load; both paths end in a getData overload, which the getting flag
 * keeps from sending overlapping requests. Results come back through onGetData or onError, which
 * post to mHandler so that merging the list, toggling the empty view and refreshing the adapter
 * run on the handler's thread. The list styles page by appending, with a tappable footer row that
 * loads more, while the grid style pages by replacing the shown page with left and right buttons.
 * For the grid, tempSize holds the requested offset and shownSize the last one that loaded.
 */
package com.ralvitor.maapin.goods;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SingleTaskHttp;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.base.theme.ThemeManager;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.URLImageView;
import com.ralvitor.widget.ViewUtil;

import java.util.HashMap;

public class GoodsListSkinAct extends BaseActivity implements AdapterView.OnItemClickListener, IDataCallback<BaseListInfo<GoodInfo>>, View.OnClickListener {
	private ListView lv;
	private GridView gv;
	private View fv;
	/**
	 * True while a request is in flight; only the handler resets it, on success or on error.
	 */
	private boolean getting;
	private BaseListInfo<GoodInfo> list;
	private MyAdapter gvAdapter, lv6Adapter, lv9Adapter;
	/**
	 * Matched against the theme's "style" value; exactly one of the three adapters is created for
	 * a known style, and the others stay null.
	 */
	private static String STYLE3 = "3", STYLE6 = "6", STYLE9 = "9";
	private static String SEARCH20= "20", SEARCH21= "21";
	private static String searchType="";
	/**
	 * Page size sent with each request: 4 for the grid and 10 for the list styles. It is static,
	 * so the last init call wins across instances.
	 */
	private static int count = 10;
	/**
	 * Offset of the grid page being requested; it is committed to shownSize on success and
	 * restored from it on failure.
	 */
	private int tempSize = 0;
	private int shownSize = 0;
	private String poi_id = "";
	/**
	 * A non-empty "kw" extra is written into the search box and triggers a search click, so the
	 * first load is already filtered; otherwise an unfiltered load starts. Note that onClick on
	 * the search button calls getData(true).
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HashMap<String, String> pageMap = ThemeManager.getPages("goods");
		poi_id = getIntent().getStringExtra("bids");
		if (poi_id == null) {
			poi_id = "";
		}
		setContentView(R.layout.list_goods_mix);
		findViewById(R.id.search_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.titleBar)).setText(ThemeManager.getTextByTag("goods")+"列表");
		findViewById(R.id.topbarId).setBackgroundColor(ThemeManager.getColorByTag("top_bar"));
		if(STYLE3.equals(pageMap.get("style"))){
			initGridView();
		}else if(STYLE6.equals(pageMap.get("style"))){
			initListViewStyle6();
		}else if(STYLE9.equals(pageMap.get("style"))){
			initListViewStyle9();
		}
		String keyword = getIntent().getStringExtra("kw");
		if(!TextUtils.isEmpty(keyword)){
			((TextView) findViewById(R.id.search_text)).append(keyword);
			findViewById(R.id.search_btn).performClick();
		}else{
			getData();
		}
	}
	
	/**
	 * The left and right page buttons are wired only here, so paging through onClick happens only
	 * in the grid style.
	 */
	private void initGridView() {
		findViewById(R.id.style_gridview).setVisibility(View.VISIBLE);
		count = 4;
		gv = (GridView) findViewById(R.id.t1_goods_c);
		gvAdapter = new MyAdapter(STYLE3);
		gv.setAdapter(gvAdapter);
		gv.setOnItemClickListener(this);
		
		findViewById(R.id.left_img).setOnClickListener(this);
		findViewById(R.id.right_img).setOnClickListener(this);
	}

	private void initListViewStyle6() {
		findViewById(R.id.style_listview).setVisibility(View.VISIBLE);
		count = 10;
		lv = (ListView) findViewById(R.id.list);
		lv.setSelector(new ColorDrawable(0));
		lv.setOnItemClickListener(this);
		// The list adapter is not attached yet; setAdapter or addMoreView attaches it after the
		// first response.
		lv6Adapter = new MyAdapter(STYLE6);
	}
	
	private void initListViewStyle9() {
		findViewById(R.id.style_listview).setVisibility(View.VISIBLE);
		count = 10;
		lv = (ListView) findViewById(R.id.list);
		lv.setSelector(new ColorDrawable(0));
		lv.setOnItemClickListener(this);
		lv9Adapter = new MyAdapter(STYLE9);
	}

	/**
	 * Only one adapter is non-null, so the if/else chain hits the active style. With an unknown
	 * style, it does nothing.
	 */
	private void notifyAdapter() {
		if(gvAdapter!=null){
			gvAdapter.notifyDataSetChanged();
		}else if(lv6Adapter!=null){
			lv6Adapter.notifyDataSetChanged();
		}else if(lv9Adapter!=null){
			lv9Adapter.notifyDataSetChanged();
		}
	}
	
	private void setAdapter() {
		if(gvAdapter!=null){
			gv.setAdapter(gvAdapter);
		}else if(lv6Adapter!=null){
			lv.setAdapter(lv6Adapter);
		}else if(lv9Adapter!=null){
			lv.setAdapter(lv9Adapter);
		}
	}
	
	/**
	 * For list styles it adds the "load more" footer and then re-sets the adapter, so the ListView
	 * shows the footer with the rows. The grid has no footer and uses the bottom menu instead.
	 */
	private void addMoreView(){
		if(gvAdapter==null){
			if(lv6Adapter!=null){
				fv = ViewUtil.getFooterView(getApplicationContext());
				lv.addFooterView(fv);
				lv.setAdapter(lv6Adapter);
			}else if(lv9Adapter!=null){
				fv = ViewUtil.getFooterView(getApplicationContext());
				lv.addFooterView(fv);
				lv.setAdapter(lv9Adapter);
			}
		}
			
	}
	
	private void addMenuNextView(){
		if(gvAdapter!=null){
			((LinearLayout) findViewById(R.id.bottomMenu)).setVisibility(View.VISIBLE);
		}
			
	}
	
	
	
	private void viewVisible(){
		if(gvAdapter!=null){
			findViewById(R.id.style_gridview).setVisibility(View.VISIBLE);
			findViewById(R.id.t1_goods_c).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.style_listview).setVisibility(View.VISIBLE);
		}
	}
	
	private void getData() {
		getData(false);
	}
	
	/**
	 * Appending load for list styles: the offset is the current item count, so with 10 items
	 * loaded the next request starts at 10. With cleanCurrent, the list is dropped first, so the
	 * response rebuilds it from offset 0.
	 */
	private void getData(boolean cleanCurrent) {
		findViewById(R.id.style_gridview).setVisibility(View.GONE);
		findViewById(R.id.t1_goods_c).setVisibility(View.GONE);
		if (getting == false) {
			getting = true;
			// fv exists only in list styles; it is removed here and re-added by addMoreView only
			// if the response reports more data.
			if (fv != null) {
				lv.removeFooterView(fv);
			}
			if (cleanCurrent) {
				list = null;
				notifyAdapter();
			}
			findViewById(R.id.pb).setVisibility(View.VISIBLE);
			IHttpTask t = HttpTaskFactory.getFactory().createTask(4159);
			String start = ""+(list == null ? 0 : list.size());
			t.setParams(new String[] { start, poi_id, getKeyword(),""+count });
			HttpTaskFactory.getFactory().sendRequestOfSpecialPL(new SingleTaskHttp<BaseListInfo<GoodInfo>>(this), null, t);
		}
	}

	/**
	 * Page-replacing load for the grid: the request starts at startNum. The current items are
	 * cleared first, so the handler's addAll fills an empty list with just the new page.
	 */
	private void getData(boolean cleanCurrent,int startNum) {
		findViewById(R.id.style_gridview).setVisibility(View.GONE);
		findViewById(R.id.t1_goods_c).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.bottomMenu)).setVisibility(View.GONE);
		if (getting == false) {
			getting = true;
			if (cleanCurrent) {
				list = null;
				if (fv != null) {
					lv.removeFooterView(fv);
				}
				notifyAdapter();
			}
			if(list!=null && list.list!=null){
				list.list.clear();
				notifyAdapter();
			}
			findViewById(R.id.pb).setVisibility(View.VISIBLE);
			IHttpTask t = HttpTaskFactory.getFactory().createTask(4159);
			t.setParams(new String[] { startNum+"", poi_id, getKeyword() ,""+count});
			HttpTaskFactory.getFactory().sendRequestOfSpecialPL(new SingleTaskHttp<BaseListInfo<GoodInfo>>(this), null, t);
		}
	}
	
	private String getKeyword() {
		String str = ((TextView) findViewById(R.id.search_text)).getText().toString();
		return str;
	}

	/**
	 * In list styles, a position past the last item is the footer row, so the tap loads the next
	 * page. Items open GoodsDetailTwoAct in list styles and GoodsDetailOneAct in the grid.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(gvAdapter==null){
			if (position >= list.size()) {
				getData();
			} else {
				GoodInfo g = list.get(position);
				Intent it = new Intent(this, GoodsDetailTwoAct.class);
				it.putExtra("good", g);
				startActivity(it);
			}
		}else{
			GoodInfo g = list.get(position);
			Intent it = new Intent(this, GoodsDetailOneAct.class);
			it.putExtra("good", g);
			startActivity(it);
		}
	}

	/**
	 * Renders items from the activity's list. The style passed in fixes which row layout is
	 * inflated, and getItem returns the position rather than the GoodInfo.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int w;
		private String type="";
		public MyAdapter(String type) {
			this.type=type;
			inflater = LayoutInflater.from(getApplicationContext());
			w = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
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
			if (convertView == null) {
				// The grid image is forced to a square a third of the screen width, e.g. 360×360
				// px on a 1080 px-wide display.
				if(STYLE3.equals(type)){
					convertView = inflater.inflate(R.layout.launch_goods_item_one, parent, false);
					((ImageView) convertView.findViewById(R.id.image)).setLayoutParams(new LinearLayout.LayoutParams(w/3, w/3));
				}else if(STYLE6.equals(type)){
					convertView = inflater.inflate(R.layout.launch_goods_item_two, parent, false);
				}else{
					convertView = inflater.inflate(R.layout.launch_goods_item_nine, parent, false);
				}
			}
			if(STYLE3.equals(type)){
				// Price text is built as "￥" + price + "元/" + unit, e.g. price "12" and unit "kg"
				// give "￥12元/kg". Style 9 shows no image.
				GoodInfo info = list.get(position);
				((URLImageView) convertView.findViewById(R.id.image)).setImageURL(YeetouchUtil.getSizedImg(info.img, ImageManager.ThemeOneSizes.GOODS_SIZE));
				((TextView) convertView.findViewById(R.id.price)).setText(String.format("￥%s元", info.price)+"/"+info.unit);
				((TextView) convertView.findViewById(R.id.name)).setText(info.name);
			}else if(STYLE6.equals(type)){
				GoodInfo info = list.get(position);
				((URLImageView) convertView.findViewById(R.id.image)).setImageURL(YeetouchUtil.getSizedImg(info.img, ImageManager.ThemeTwoSizes.ALL_SIZE));
				((TextView) convertView.findViewById(R.id.price)).setText(String.format("￥%s元", info.price)+"/"+info.unit);
				((TextView) convertView.findViewById(R.id.name)).setText(info.name);
			}else{
				GoodInfo info = list.get(position);
				((TextView) convertView.findViewById(R.id.price)).setText(String.format("￥%s元", info.price)+"/"+info.unit);
				((TextView) convertView.findViewById(R.id.name)).setText(info.name);
			}
			return convertView;
		}

	}

	/**
	 * Errors and data both go through mHandler: what 1 carries the reason text, and what 0 carries
	 * the data.
	 */
	@Override
	public void onError(String reason) {
		mHandler.sendMessage(mHandler.obtainMessage(1, reason));
	}
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			viewVisible();
			findViewById(R.id.pb).setVisibility(View.GONE);
			if (msg.what == 0) {
				BaseListInfo<GoodInfo> tempGood = (BaseListInfo<GoodInfo>) msg.obj;
				// On the first response a new list is created and tagged with the page size. Later
				// responses append to it, or, after a grid page change, fill the list that getData
				// emptied.
				if(list == null){
					findViewById(R.id.empty).setVisibility(View.GONE);
					list = new BaseListInfo<GoodInfo>();
					list.onceCount = count;
					list.addAll(tempGood);
					if(list.isEmpty()){
						findViewById(R.id.empty).setVisibility(View.VISIBLE);
					}else{
						findViewById(R.id.empty).setVisibility(View.GONE);
						addMenuNextView();
					}
				}else{
					list.addAll(tempGood);
					if(list.isEmpty()){
						findViewById(R.id.empty).setVisibility(View.VISIBLE);
					}else{
						findViewById(R.id.empty).setVisibility(View.GONE);
					}
						addMenuNextView();
				}
				// Footer handling applies only to list styles, and only when the server reports
				// more items.
				if(list.hasMore){
					addMoreView();
				}
				setAdapter();
				notifyAdapter();
				// Commits the requested grid offset as the one now shown.
				shownSize = tempSize;
				getting = false;
			} else {
				Toast.makeText(getApplicationContext(), "" + msg.obj, Toast.LENGTH_SHORT).show();
				// Rolls the grid offset back to the last page that loaded, so the next left or
				// right tap starts from the visible page.
				tempSize = shownSize;
				addMenuNextView();
				getting = false;
			}
		};
	};

	@Override
	public void onGetData(BaseListInfo<GoodInfo> data) {
		mHandler.sendMessage(mHandler.obtainMessage(0, data));
	}

	@Override
	public void onClick(View v) {
		if(R.id.search_btn==v.getId()){
			// A new search restarts grid paging at 0 and drops the current items.
			tempSize = 0;
			getData(true);
		}else if(R.id.left_img==v.getId()){
			// Going left from the first page is refused: with count 4 and tempSize 0, the check
			// gives -4 < 0 and a toast is shown. From 8 it moves to 4.
			if((tempSize-count)<0){
				Toast.makeText(getApplicationContext(), "没有搜索到数据", Toast.LENGTH_SHORT).show();
			}else{
				tempSize = (tempSize-count)<=0?0:tempSize-count;
				getData(false,tempSize);
			}			
		}else if(R.id.right_img==v.getId()){
			tempSize = tempSize+count;
			// A page shorter than count means there is no next page, so the advance is undone. For
			// example, with count 4 and 3 items shown, tempSize goes 0→4→0 and a toast is shown.
			if(list!=null && (list.list.size()<count || list.list.size()==0)){
				tempSize = tempSize-count;
				Toast.makeText(getApplicationContext(), "没有搜索到数据", Toast.LENGTH_SHORT).show();
			}else{
				getData(false,tempSize);
			}
		}
	}
	
}
