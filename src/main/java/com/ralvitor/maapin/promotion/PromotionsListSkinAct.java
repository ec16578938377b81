/*
 * Lists promotions in one of three layouts, picked by the style value of the theme's promotion
 * pages. Style 3 is a grid that pages with left and right arrows, 4 per request. Styles 6 and 9
 * are a list that appends 10 per request through a footer row. The activity is its own data
 * callback: onGetData and onError post message 0 or 1 to mHandler, which merges the results into
 * list, refreshes whichever adapter exists and clears getting. getData(boolean) appends from
 * list's size, while getData(boolean, int) fetches a given offset and sets clearOnSuccess so the
 * new page replaces the old one. tempSize and shownSize track the grid's offset and roll it back
 * when a request fails.
 */
package com.ralvitor.maapin.promotion;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.ralvitor.http.info.PromInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SingleTaskHttp;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.base.theme.ThemeManager;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.URLImageView;
import com.ralvitor.widget.ViewUtil;

import java.util.HashMap;

public class PromotionsListSkinAct extends BaseActivity implements AdapterView.OnItemClickListener,
		IDataCallback<BaseListInfo<PromInfo>>, View.OnClickListener {

	/**
	 * Compared with the style entry of the theme's promotion pages; any other value sets up no
	 * layout, yet data is still requested.
	 */
	private static String STYLE3 = "3";
	private static String STYLE6 = "6";
	private static String STYLE9 = "9";

	private ListView lv;
	private GridView gv;
	/**
	 * Accumulated results. Null means nothing has been loaded yet or the contents were cleared,
	 * and its size is the start offset for append loads.
	 */
	private BaseListInfo<PromInfo> list;
	/**
	 * Only the adapter for the chosen style is created; the rest stay null, and the null checks
	 * below use that to tell the styles apart.
	 */
	private MyAdapter gvAdapter, lv6Adapter, lv9Adapter;
	/**
	 * True while a request is in flight; both getData variants return early while it is set, and
	 * the handler clears it.
	 */
	private boolean getting;
	/**
	 * Current footer of the list styles; getData removes it before each request, and the handler
	 * adds a new one only when more results exist.
	 */
	private View fv;
	/**
	 * Start offset of the grid page being requested, while shownSize holds the last offset that
	 * loaded successfully; an error copies shownSize back into tempSize.
	 */
	private int tempSize = 0;
	private int shownSize = 0;
	/**
	 * Number of items per request, sent as the second parameter: 4 for the grid, 10 for the lists.
	 */
	private int count = 10;
	private String poi_id = "";
	/**
	 * Set only by the paged getData; tells the handler to drop the old page before adding the new
	 * one, and is cleared after either outcome.
	 */
	private boolean clearOnSuccess;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HashMap<String, String> pageMap = ThemeManager.getPages("promotion");
		// Without theme pages for promotions there is no style to build, so the screen closes at
		// once.
		if (pageMap == null) {
			finish();
			return;
		}
		// The merchant filter comes from the bids extra; a missing value becomes an empty string,
		// so the request always gets three parameters.
		poi_id = getIntent().getStringExtra("bids");
		if (poi_id == null) {
			poi_id = "";
		}
		setContentView(R.layout.list_proms_mix);
		lv = (ListView) findViewById(R.id.list);
		lv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		((TextView) findViewById(R.id.titleBar)).setText(ThemeManager.getTextByTag("promotion") + "列表");
		findViewById(R.id.topbarId).setBackgroundColor(ThemeManager.getColorByTag("top_bar"));

		if (STYLE3.equals(pageMap.get("style"))) {
			initGridView();
		} else if (STYLE6.equals(pageMap.get("style"))) {
			initListViewStyle6();
		} else if (STYLE9.equals(pageMap.get("style"))) {
			initListViewStyle9();
		}
		getData();
	}

	private void initGridView() {
		findViewById(R.id.style_gridview).setVisibility(View.VISIBLE);
		// The grid pages 4 at a time, and its arrows call getData with an explicit offset.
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
		lv6Adapter = new MyAdapter(STYLE6);
		lv.setAdapter(lv6Adapter);
		lv.setOnItemClickListener(this);
	}

	private void initListViewStyle9() {
		findViewById(R.id.style_listview).setVisibility(View.VISIBLE);
		count = 10;
		lv9Adapter = new MyAdapter(STYLE9);
		lv.setAdapter(lv9Adapter);
		lv.setOnItemClickListener(this);
	}

	/**
	 * Only one adapter can be non-null, so the first match is the active one.
	 */
	private void changeAdapter() {
		if (gvAdapter != null) {
			gvAdapter.notifyDataSetChanged();
		} else if (lv6Adapter != null) {
			lv6Adapter.notifyDataSetChanged();
		} else if (lv9Adapter != null) {
			lv9Adapter.notifyDataSetChanged();
		}

	}

	/**
	 * The grid has no footer. For the lists a new footer is added and the adapter is set again, so
	 * the list picks up the footer row.
	 */
	private void addMoreView() {
		if (gvAdapter == null) { // Style6&9's addFooterView
			if (lv6Adapter != null) {
				fv = ViewUtil.getFooterView(getApplicationContext());
				lv.addFooterView(fv);
				lv.setAdapter(lv6Adapter);
			} else if (lv9Adapter != null) {
				fv = ViewUtil.getFooterView(getApplicationContext());
				lv.addFooterView(fv);
				lv.setAdapter(lv9Adapter);
			}
		}
	}
	
	/**
	 * Shows the arrow menu only for the grid style.
	 */
	private void addMenuNextView() {
		if (gvAdapter != null) {
			((LinearLayout) findViewById(R.id.bottomMenu)).setVisibility(View.VISIBLE);
		}
	}

	private void viewVisible() {
		if (gvAdapter != null) {
			findViewById(R.id.style_gridview).setVisibility(View.VISIBLE);
			findViewById(R.id.t1_goods_c).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.style_listview).setVisibility(View.VISIBLE);
		}
	}

	private void getData() {
		getData(false);
	}

	@SuppressWarnings("unchecked")
	private void getData(boolean cleanCurrent) {
		// The grid is hidden for the whole request, even when the call returns early because one
		// is already running; the handler shows it again.
		findViewById(R.id.style_gridview).setVisibility(View.GONE);
		findViewById(R.id.t1_goods_c).setVisibility(View.GONE);

		if (getting)
			return;
		getting = true;
		if (fv != null) {
			lv.removeFooterView(fv);
		}
		if (cleanCurrent) {
			list = null;
			changeAdapter();
		}
		findViewById(R.id.pb).setVisibility(View.VISIBLE);
		IHttpTask t = HttpTaskFactory.getFactory().createTask(55);
		// Appends after what is held; for example, with 10 items loaded the parameters are 10, 10
		// and the merchant id.
		String start = "" + (list == null ? 0 : list.size());
		t.setParams(new String[] { start, count + "", poi_id });
		HttpTaskFactory.getFactory().sendRequestOfSpecialPL(new SingleTaskHttp<BaseListInfo<PromInfo>>(this),
				null, t);
	}

	@SuppressWarnings("unchecked")
	private void getData(boolean cleanCurrent, int startNum) {
		findViewById(R.id.style_gridview).setVisibility(View.GONE);
		findViewById(R.id.t1_goods_c).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.bottomMenu)).setVisibility(View.GONE);
		if (getting)
			return;
		getting = true;
		if (cleanCurrent) {
			list = null;
			changeAdapter();
		}
		// Marks this as a page replacement, so the handler clears the held items before merging
		// the reply.
		clearOnSuccess = true;
		findViewById(R.id.pb).setVisibility(View.VISIBLE);
		IHttpTask t = HttpTaskFactory.getFactory().createTask(55);
		// Requests exactly startNum, independent of how many items are held.
		t.setParams(new String[] { "" + startNum, count + "", poi_id });
		HttpTaskFactory.getFactory().sendRequestOfSpecialPL(new SingleTaskHttp<BaseListInfo<PromInfo>>(this),
				null, t);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (gvAdapter == null) {
			// In the list styles the footer sits past the data, so tapping it loads more; data
			// rows open the second detail style.
			if (list == null || position >= list.size()) {
				getData();
			} else {
				Intent i = new Intent(this, PromDetailTwoAct.class);
				i.putExtra(IntentExtras.EXTRA_PROM, list.get(position));
				startActivity(i);
			}
		} else if (list != null && position < list.size()) {
			Intent i = new Intent(this, PromDetailOneAct.class);
			i.putExtra(IntentExtras.EXTRA_PROM, list.get(position));
			startActivity(i);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for both outcomes: shows the active layout again and hides the progress bar
			// that getData showed.
			viewVisible();
			findViewById(R.id.pb).setVisibility(View.GONE);
			if (msg.what == 0) {
				BaseListInfo<PromInfo> tempProm = (BaseListInfo<PromInfo>) msg.obj;
				// For a page replacement the items are cleared in place, leaving list non-null, so
				// the else branch appends only the new page.
				if (clearOnSuccess && list != null && list.list != null) {
					list.list.clear();
				}
				clearOnSuccess = false;
				// First load: a fresh list receives the results, and the empty view appears if
				// none came back.
				if (list == null) {
					findViewById(R.id.empty).setVisibility(View.GONE);
					list = new BaseListInfo<PromInfo>();
					list.onceCount = count;
					list.addAll(tempProm);
					if (list.isEmpty()) {
						findViewById(R.id.empty).setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.empty).setVisibility(View.GONE);
						addMenuNextView();
					}
				} else {
					list.addAll(tempProm);
					if (list.isEmpty()) {
						findViewById(R.id.empty).setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.empty).setVisibility(View.GONE);
					}
					addMenuNextView();
				}
				// Only the list styles react, by adding a footer; the grid pages with arrows
				// instead.
				if (list.hasMore) {
					addMoreView();
				}
				changeAdapter();
				// Commits the requested grid offset as the one now shown.
				shownSize = tempSize;
				getting = false;
			} else {
				Toast.makeText(getApplicationContext(), msg.obj + "",Toast.LENGTH_SHORT).show();
				// Undoes the arrow step. For example, a right tap moves tempSize from 4 to 8; if
				// that request fails, tempSize returns to 4.
				tempSize = shownSize;
				clearOnSuccess = false;
				addMenuNextView();
				getting = false;
			}
		}
	};

	/**
	 * Posts message 1 with the reason, and the handler toasts it.
	 */
	public void onError(String reason) {
		mHandler.sendMessage(mHandler.obtainMessage(1, reason));
	}

	/**
	 * Posts message 0 with the page, and the handler merges it.
	 */
	public void onGetData(BaseListInfo<PromInfo> data) {
		mHandler.sendMessage(mHandler.obtainMessage(0, data));
	}

	/**
	 * Builds rows for one style, fixed at construction. getItem returns the position rather than
	 * the promotion, so rows read list directly.
	 */
	private class MyAdapter extends BaseAdapter {
		private String type = "";
		private LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		/**
		 * Screen width in pixels. Grid images are square at width / 2.5; for example, 1080 gives
		 * 432 by 432.
		 */
		private int w = getApplicationContext().getResources().getDisplayMetrics().widthPixels;

		public MyAdapter(String type) {
			this.type = type;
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
			// A reused view always comes from the same layout, because each adapter serves a
			// single style.
			if (convertView == null) {
				if (STYLE3.equals(type)) {
					convertView = inflater.inflate(R.layout.launch_proms_item_one, parent, false);
					((ImageView) convertView.findViewById(R.id.image)).setLayoutParams(new LinearLayout.LayoutParams(
							(int) (w / (float) 2.5), (int) (w / (float) 2.5)));
				} else if (STYLE6.equals(type)) {
					convertView = inflater.inflate(R.layout.launch_proms_item_two, parent, false);
				} else {
					convertView = inflater.inflate(R.layout.launch_proms_item_nine, parent, false);
				}
			}
			if (STYLE3.equals(type)) {
				PromInfo info = list.get(position);
				((URLImageView) convertView.findViewById(R.id.image)).setImageURL(YeetouchUtil.getSizedImg(
						info.img, ImageManager.ThemeOneSizes.GOODS_SIZE));
				((TextView) convertView.findViewById(R.id.name)).setText(info.name);
			} else if (STYLE6.equals(type)) {
				PromInfo info = list.get(position);
				((URLImageView) convertView.findViewById(R.id.image)).setImageURL(YeetouchUtil.getSizedImg(
						info.img, ImageManager.ThemeTwoSizes.ALL_SIZE));
				((TextView) convertView.findViewById(R.id.name)).setText(info.name);
				((TextView) convertView.findViewById(R.id.price)).setText(getEffectDate(info));
			} else {
				// Style 9 rows show only the name.
				PromInfo info = list.get(position);
				((TextView) convertView.findViewById(R.id.name)).setText(info.name);
			}
			return convertView;
		}
	}

	/**
	 * Both dates must be non-null. Returns the validity line with each date cut to 10 characters,
	 * or an empty string when either is shorter; unlike the detail screens, no raw fallback is
	 * shown.
	 */
	private String getEffectDate(PromInfo info) {
		if (info.startTime.length() >= 10 && info.thru_date.length() >= 10) {
			return String.format("有效期：%s 至 %s", info.startTime.substring(0, 10), info.thru_date.substring(0, 10));
		}
		return "";
	}

	@Override
	public void onClick(View v) {

		// Left arrow. At the first page it toasts and stops: with tempSize 0 and count 4, 0 - 4 is
		// below 0. Otherwise it steps back by count, for example from 8 to 4.
		if (R.id.left_img == v.getId()) {
			if (tempSize - count < 0) {
				Toast.makeText(getApplicationContext(), "没有搜索到数据", Toast.LENGTH_SHORT).show();
				return;
			} else {
				tempSize = tempSize - count <= 0 ? 0 : tempSize - count;
				getData(false, tempSize);
			}
		} else if (R.id.right_img == v.getId()) {
			// Right arrow. It advances by count, but a current page holding fewer than count
			// items, such as 3 of 4, counts as the last page, so the step is undone and a toast
			// shown. If list is still null, the request is sent anyway.
			tempSize += count;
			if (list != null && (list.list.size() < count || list.list.size() == 0)) {
				tempSize -= count;
				Toast.makeText(getApplicationContext(), "没有搜索到数据", Toast.LENGTH_SHORT).show();
				return;
			} else {
				getData(false, tempSize);
			}
		}
	}

}
