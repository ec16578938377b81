/*
 * Search start screen: the user picks shop or goods mode, types a keyword and narrows by category,
 * business circle, distance and sort order, then opens SearchResultAct with a SearchCondistion
 * built from those choices. The choices live in fields that dialogs update. Circles and
 * subcategories are fetched through SearchLogic and delivered to mHandler, which dismisses the
 * progress dialog before showing the next dialog or an error toast. The category grid is a
 * shortcut that always starts a shop search for one category.
 */
package com.ralvitor.maapin.search;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.BizCirclesInfo;
import com.ralvitor.http.tasks.CategoryInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.promStation.PromSerarchConditions;
import com.ralvitor.logic.search.SearchCondistion;
import com.ralvitor.logic.search.SearchLogic;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;

/**
 * 搜搜逛逛: 全城商户/商品搜索
 */
public class SearchMain extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Each message first hides the progress dialog, whatever its code.
	 */
	private static final int MSG_CIRCLES = 1;
	private static final int MSG_CATES = 2;
	private static final int MSG_ERROR = 3;

	/**
	 * Thirteen icons; grid position i pairs icon i with CONDITION_CATE[i + 1], so that table's
	 * first row is skipped and it needs at least fourteen rows.
	 */
	private static final int[] CATE_ICONS = { R.drawable.cate01, R.drawable.cate02, R.drawable.cate03, R.drawable.cate04,
			R.drawable.cate05, R.drawable.cate06, R.drawable.cate07, R.drawable.cate08, R.drawable.cate09, R.drawable.cate10,
			R.drawable.cate11, R.drawable.cate12, R.drawable.cate13 };

	private SearchLogic logic;
	/**
	 * Cached after the first fetch, so later taps on the area button reuse it without a request.
	 */
	private BaseListInfo<BizCirclesInfo> circles;
	private boolean isShop = true;
	/**
	 * cateId1 starts at "0", the id for which setCategory fetches no subcategories; cateId2 and
	 * hotId start empty and are sent empty until a choice is made.
	 */
	private String cateId1 = "0", cateId2 = "", hotId = "";
	/**
	 * Indexes into SearchLogic's parallel name and value arrays; sortIndex points into the shop or
	 * goods arrays depending on isShop.
	 */
	private int disIndex = 3, sortIndex = SearchLogic.DEF_POI_SORT;

	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			hidePsDialog();
			if (msg.what == MSG_CIRCLES) {
				circles = (BaseListInfo<BizCirclesInfo>) msg.obj;
				// The handler stores the circles before showing them, so the next tap goes
				// straight to showCirclesDialog.
				showCirclesDialog();
			} else if (msg.what == MSG_CATES) {
				showSubCateDialog((BaseListInfo<CategoryInfo>) msg.obj);
			} else if (msg.what == MSG_ERROR) {
				Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_main);
		logic = new SearchLogic();

		findViewById(R.id.tab_shop).setOnClickListener(this);
		findViewById(R.id.tab_goods).setOnClickListener(this);
		findViewById(R.id.search_btn).setOnClickListener(this);
		findViewById(R.id.btn_category).setOnClickListener(this);
		findViewById(R.id.btn_area).setOnClickListener(this);
		findViewById(R.id.btn_distance).setOnClickListener(this);
		findViewById(R.id.btn_order).setOnClickListener(this);

		GridView grid = (GridView) findViewById(R.id.search_category);
		grid.setAdapter(new CateAdapter());
		grid.setOnItemClickListener(this);

		((TextView) findViewById(R.id.btn_distance)).setText(SearchLogic.poiDisNames[disIndex]);
		// Sets the tab state and the default shop sort before any user choice.
		changeType(true);
	}

	/**
	 * 切换商户/商品搜索
	 */
	private void changeType(boolean shop) {
		isShop = shop;
		findViewById(R.id.tab_shop).setSelected(shop);
		findViewById(R.id.tab_goods).setSelected(!shop);
		// 商品搜索不分类
		findViewById(R.id.btn_category).setVisibility(shop ? View.VISIBLE : View.GONE);
		// The sort is reset on every mode change because the shop and goods arrays differ, and an
		// index chosen in one may not fit the other.
		sortIndex = shop ? SearchLogic.DEF_POI_SORT : SearchLogic.DEF_GOODS_SORT;
		((TextView) findViewById(R.id.btn_order)).setText(getSortNames()[sortIndex]);
	}

	private String[] getSortNames() {
		return isShop ? SearchLogic.poiSortNames : SearchLogic.goodsSortNames;
	}

	private String getKeyword() {
		return ((TextView) findViewById(R.id.search_text)).getText().toString().trim();
	}

	/**
	 * Distance always comes from the shop distance table, in both modes.
	 */
	private SearchCondistion getCondition(boolean shop) {
		SearchCondistion sc = new SearchCondistion();
		sc.isShop = shop;
		sc.keywords = getKeyword();
		sc.cateId1 = cateId1;
		sc.cateId2 = cateId2;
		sc.hotId = hotId;
		sc.distance = SearchLogic.poiDisValues[disIndex];
		sc.sortid = shop ? SearchLogic.poiSortValues[sortIndex] : SearchLogic.goodsSortValues[sortIndex];
		return sc;
	}

	private void toResult(SearchCondistion sc) {
		Intent it = new Intent(this, SearchResultAct.class);
		it.putExtra(IntentExtras.EXTRA_SEARCH_CONDITION, sc);
		startActivity(it);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_shop:
			changeType(true);
			break;
		case R.id.tab_goods:
			changeType(false);
			break;
		case R.id.search_btn:
			// A goods search needs a keyword; a shop search may run with empty text.
			if (!isShop && getKeyword().length() == 0) {
				((TextView) findViewById(R.id.search_text)).setError("请输入商品名称!");
			} else {
				toResult(getCondition(isShop));
			}
			break;
		case R.id.btn_category:
			// Column 0 of each row is the category id and column 1 its display name.
			final String[][] cates = PromSerarchConditions.CONDITION_CATE;
			String[] names = new String[cates.length];
			for (int i = 0; i < cates.length; i++) {
				names[i] = cates[i][1];
			}
			new AlertDialog.Builder(this).setTitle("分类").setItems(names, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setCategory(which);
				}
			}).show();
			break;
		case R.id.btn_area:
			// The first tap fetches circles under a progress dialog; after that the cached list is
			// shown at once.
			if (circles == null) {
				showPsDialog("正在获取商圈……");
				logic.getCityCircle(new IDataCallback<BaseListInfo<BizCirclesInfo>>() {
					@Override
					public void onGetData(BaseListInfo<BizCirclesInfo> data) {
						mHandler.sendMessage(mHandler.obtainMessage(MSG_CIRCLES, data));
					}

					@Override
					public void onError(String reason) {
						mHandler.sendMessage(mHandler.obtainMessage(MSG_ERROR, reason));
					}
				});
			} else {
				showCirclesDialog();
			}
			break;
		case R.id.btn_distance:
			new AlertDialog.Builder(this).setTitle("距离").setItems(SearchLogic.poiDisNames, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The chosen index picks both the label here and the value that getCondition
					// sends.
					disIndex = which;
					((TextView) findViewById(R.id.btn_distance)).setText(SearchLogic.poiDisNames[which]);
				}
			}).show();
			break;
		case R.id.btn_order:
			new AlertDialog.Builder(this).setTitle("排序").setItems(getSortNames(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which indexes the names array of the current mode, so it fits sortIndex for
					// that mode.
					sortIndex = which;
					((TextView) findViewById(R.id.btn_order)).setText(getSortNames()[which]);
				}
			}).show();
			break;
		}
	}

	/**
	 * 选了一级分类, 再取二级分类
	 */
	private void setCategory(int which) {
		// Choosing a first-level category always clears any subcategory picked before.
		cateId1 = PromSerarchConditions.CONDITION_CATE[which][0];
		cateId2 = "";
		((TextView) findViewById(R.id.btn_category)).setText(PromSerarchConditions.CONDITION_CATE[which][1]);
		// For id "0" no subcategories are fetched and the button shows that row's name.
		if (!"0".equals(cateId1)) {
			showPsDialog("正在获取分类……");
			logic.getCategory(new IDataCallback<BaseListInfo<CategoryInfo>>() {
				@Override
				public void onGetData(BaseListInfo<CategoryInfo> data) {
					mHandler.sendMessage(mHandler.obtainMessage(MSG_CATES, data));
				}

				@Override
				public void onError(String reason) {
					mHandler.sendMessage(mHandler.obtainMessage(MSG_ERROR, reason));
				}
			}, cateId1);
		}
	}

	private void showSubCateDialog(final BaseListInfo<CategoryInfo> data) {
		// A missing or empty list shows no dialog, leaving the first-level choice in place.
		if (data == null || data.isEmpty()) {
			return;
		}
		// Row 0 is an extra leading entry, so dialog row which maps to data.get(which - 1).
		String[] names = new String[data.size() + 1];
		names[0] = "全部";
		for (int i = 0; i < data.size(); i++) {
			names[i + 1] = data.get(i).category_name;
		}
		new AlertDialog.Builder(this).setTitle("分类").setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Choosing row 0 keeps cateId2 empty, as setCategory left it.
				if (which > 0) {
					cateId2 = data.get(which - 1).category_id;
					((TextView) findViewById(R.id.btn_category)).setText(data.get(which - 1).category_name);
				}
			}
		}).show();
	}

	private void showCirclesDialog() {
		if (circles == null) {
			return;
		}
		String[] names = new String[circles.size() + 1];
		names[0] = "全部商圈";
		for (int i = 0; i < circles.size(); i++) {
			names[i + 1] = circles.get(i).name;
		}
		new AlertDialog.Builder(this).setTitle("商圈").setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Row 0 clears the circle filter; any other row stores that circle's id.
				if (which == 0) {
					hotId = "";
					((TextView) findViewById(R.id.btn_area)).setText("全部商圈");
				} else {
					hotId = circles.get(which - 1).id;
					((TextView) findViewById(R.id.btn_area)).setText(circles.get(which - 1).name);
				}
			}
		}).show();
	}

	/**
	 * 逛逛: 点分类直接搜该类商户
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Grid position 0 maps to table row 1, matching what getView shows.
		String[] cate = PromSerarchConditions.CONDITION_CATE[position + 1];
		SearchCondistion sc = getCondition(true);
		// In goods mode the grid still searches shops, so the goods sort value is replaced by the
		// default shop sort value.
		if (!isShop) {
			sc.sortid = SearchLogic.poiSortValues[SearchLogic.DEF_POI_SORT];
		}
		sc.cateId1 = cate[0];
		// The grid ignores any subcategory chosen through the category button.
		sc.cateId2 = "";
		toResult(sc);
	}

	private class CateAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return CATE_ICONS.length;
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
			// A recycled view is reused as a TextView; a new one gets centred text and vertical
			// padding once.
			TextView tv = (TextView) convertView;
			if (tv == null) {
				tv = new TextView(SearchMain.this);
				tv.setGravity(Gravity.CENTER);
				tv.setPadding(0, 8, 0, 8);
			}
			// Places the category icon above the text.
			tv.setCompoundDrawablesWithIntrinsicBounds(0, CATE_ICONS[position], 0, 0);
			tv.setText(PromSerarchConditions.CONDITION_CATE[position + 1][1]);
			return tv;
		}
	}
}
