/*
 * Searches a store's products or a building's goods, chosen by isStore, using the search text,
 * poiId and a sort key, and shows the results in a ListView that loads more pages through a footer
 * row. onCreate reads the intent extras and posts MSG_SET_SPINNER, whose handling after onCreate
 * returns sets the button labels and starts the first search. doSearch and doBuildingSearch refuse
 * to start while requesting is set, work out the start offset and call FamousSearchLogic. Their
 * callbacks post messages that mHandler uses to append to productList or goodsList, toggle the
 * empty view, add the footer and clear requesting. The sort and search buttons restart from offset
 * 0, and tapping the footer fetches the next page.
 */
package com.ralvitor.maapin.famous;

import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.http.info.ProductionInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.search.FamousSearchLogic;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.base.theme.ThemeManager;
import com.ralvitor.maapin.goods.GoodsDetailTwoAct;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.URLImageView;
import com.ralvitor.widget.ViewUtil;

public class FamousProductSearchListAct extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * Message codes for mHandler; each search callback posts one of them with the data list or the
	 * error reason as obj.
	 */
	private final static int MSG_PRODU_OK = 1;

	private static final int MSG_PRODU_ERROR = -1;

	private static final int MSG_ONERROR = 3;

	private static final int MSG_GOOD_OK = 4;

	private static final int MSG_SET_SPINNER = 2;

	private LayoutInflater inflater;

	/**
	 * Null until the first product page arrives and again after a reset; the handler creates it on
	 * the next result.
	 */
	private BaseListInfo<ProductionInfo> productList;

	private BaseListInfo<GoodInfo> goodsList;

	/**
	 * Allows one request at a time: set before calling the logic, cleared by every result and
	 * error message.
	 */
	private boolean requesting;

	private ProductAdapter proAdapter;

	private FamousSearchLogic logic;

	/**
	 * Non-null only while a footer is attached; each search removes it first, so it comes back
	 * only if the new page reports more data.
	 */
	private TextView footerView;

	private boolean isStore = false;


	/**
	 * Sent as the fourth search parameter; onClick switches it between "price" and "hot_rate".
	 */
	private String sortTemp = "hot_rate";// 商品或产品排序标准

	/**
	 * Offset of the next page as a string, equal to the count of rows already loaded.
	 */
	private String start = "0";// 起始位置

	private String input = "";// 搜索内容

	private ListView listView;

	private ColorFilter cf;

	private String poiId = "";// POI id

	/**
	 * Decides which sort button clickStyle draws as pressed.
	 */
	private boolean isPrice = true;

	private Handler mHandler = new Handler()
	{

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg)
		{

			// The cases that return skip the final progress-bar line; the cases that break reach
			// it.
			switch (msg.what)
			{
				// Posted once from onCreate, so the first search runs after the views, listeners,
				// adapter and logic have all been set up.
				case MSG_SET_SPINNER:
					((TextView) findViewById(R.id.btn_price))
							.setText("价格从高到低");
					((TextView) findViewById(R.id.btn_hot))
							.setText("按热门度排序");
					if (isStore)
					{
						doSearch();
					}
					else
					{
						doBuildingSearch();
					}
					return;
				case MSG_PRODU_OK:

					BaseListInfo<ProductionInfo> tempProduct = (BaseListInfo<ProductionInfo>) msg.obj;
					// A null list means this is the first page since a reset, so a fresh list is
					// built from it.
					if (productList == null)
					{
						findViewById(R.id.empty).setVisibility(
								View.GONE);
						productList = new BaseListInfo<ProductionInfo>();
						productList.addAll(tempProduct);
						if (productList != null && productList.isEmpty())
						{
							findViewById(R.id.empty).setVisibility(
									View.VISIBLE);
						}
						else
						{
							findViewById(R.id.empty).setVisibility(
									View.GONE);
						}
					}
					else
					{
						productList.addAll(tempProduct);
						if (productList != null && productList.isEmpty())
						{
							findViewById(R.id.empty).setVisibility(
									View.VISIBLE);
						}
						else
						{
							findViewById(R.id.empty).setVisibility(
									View.GONE);
						}
					}

					// The footer is only added when the server reports more rows and none is
					// attached yet.
					if (productList.hasMore && footerView == null)
					{
						footerView = ViewUtil
								.getFooterView(getApplicationContext());
						listView.addFooterView(footerView);
					}

					// Setting the adapter again after addFooterView lets the ListView include the
					// footer; ListView before API 19 only takes footers added before setAdapter.
					listView.setAdapter(proAdapter);
					if (proAdapter != null)
					{
						proAdapter.notifyDataSetChanged();
					}
					findViewById(R.id.pb)
							.setVisibility(View.GONE);
					requesting = false;
					break;
				// Clearing requesting lets the user retry; the existing list is kept as it was.
				case MSG_PRODU_ERROR:
					requesting = false;
					Toast.makeText(getApplicationContext(), msg.obj + "",
							Toast.LENGTH_SHORT).show();
					findViewById(R.id.pb)
							.setVisibility(View.GONE);
					return;
				// Same steps as the product case, applied to goodsList.
				case MSG_GOOD_OK:
					BaseListInfo<GoodInfo> tempGood = (BaseListInfo<GoodInfo>) msg.obj;
					if (goodsList == null)
					{
						findViewById(R.id.empty).setVisibility(
								View.GONE);
						goodsList = new BaseListInfo<GoodInfo>();
						goodsList.addAll(tempGood);
						if (goodsList != null && goodsList.isEmpty())
						{
							findViewById(R.id.empty).setVisibility(
									View.VISIBLE);
						}
						else
						{
							findViewById(R.id.empty).setVisibility(
									View.GONE);
						}
					}
					else
					{
						goodsList.addAll(tempGood);
						if (goodsList != null && goodsList.isEmpty())
						{
							findViewById(R.id.empty).setVisibility(
									View.VISIBLE);
						}
						else
						{
							findViewById(R.id.empty).setVisibility(
									View.GONE);
						}
					}

					if (goodsList.hasMore && footerView == null)
					{
						footerView = ViewUtil
								.getFooterView(getApplicationContext());
						listView.addFooterView(footerView);
					}

					listView.setAdapter(proAdapter);
					if (proAdapter != null)
					{
						proAdapter.notifyDataSetChanged();
					}
					requesting = false;
					findViewById(R.id.pb)
							.setVisibility(View.GONE);
					break;
				case MSG_ONERROR:
					requesting = false;
					Toast.makeText(getApplicationContext(), msg.obj + "",
							Toast.LENGTH_SHORT).show();
					findViewById(R.id.pb)
							.setVisibility(View.GONE);
					return;
			}
			findViewById(R.id.pb).setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.famous_goods_search);
		// Fixed for the activity's lifetime; it picks the search call, the row layout, the list
		// being shown and the detail screen.
		isStore = getIntent().getBooleanExtra(IntentExtras.EXTRA_ISSTORE, false);
		poiId = getIntent().getStringExtra("poiId");
		listView = (ListView) findViewById(R.id.list);
	
		// Searches read the text field at request time through getInputString, so edits made by
		// the user replace this initial value.
		input = getIntent().getStringExtra("input");
		((TextView)findViewById(R.id.search_text)).setText(input);
		inflater = LayoutInflater.from(this);
		clickStyle();
		// logic is created a few lines below this call, but the message is handled only after
		// onCreate returns, so logic is set by then.
		setSpinnerTexts();
		initSkin();
		initListeners();
		proAdapter = new ProductAdapter();
		logic = new FamousSearchLogic();
	}

	private void initSkin()
	{
		if (isStore)
		{
			setTitle("产品列表");
		}
		else
		{
			setTitle("商品列表");
		}
		
		cf = new LightingColorFilter(ThemeManager.getColorByTag("menu"), 0);
		((LinearLayout) findViewById(R.id.topbar)).setBackgroundColor(ThemeManager
				.getColorByTag("top_bar"));
	
	}

	private void initListeners()
	{
		findViewById(R.id.btn_hot).setOnClickListener(this);
		findViewById(R.id.btn_price).setOnClickListener(this);
		findViewById(R.id.search_btn).setOnClickListener(this);
	
		listView.setOnItemClickListener(this);
	}


	private void setSpinnerTexts()
	{
		mHandler.sendEmptyMessage(MSG_SET_SPINNER);
	}

	private void doBuildingSearch()
	{
		doBuildingSearch(false);
	}
	private void notifyAdapter()
	{
		if (proAdapter != null)
		{
			proAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * With reSearch true, the offset goes back to "0" and goodsList is dropped so the list empties
	 * at once; otherwise the offset is the number of goods already loaded, e.g. 20 gives "20".
	 * While a request is running the call does nothing except hide the keyboard.
	 */
	private void doBuildingSearch(boolean reSearch)
	{
		hideInputMethod();
		if (!requesting)
		{
			requesting = true;

			if (footerView != null)
			{
				listView.removeFooterView(footerView);
				footerView = null;
			}

			if (reSearch)
			{
				start = "0";
				goodsList = null;
				notifyAdapter();
			}
			else
			{
				start = goodsList == null ? "0" : "" + goodsList.size();
			}
			findViewById(R.id.pb).setVisibility(View.VISIBLE);
			// Parameter order is offset, poiId, search text, sort key.
			logic.searchFamousBuildingGoods(new IDataCallback<BaseListInfo<GoodInfo>>()
			{

				@Override
				public void onGetData(BaseListInfo<GoodInfo> data)
				{
					mHandler.sendMessage(mHandler.obtainMessage(MSG_GOOD_OK,
							data));
				}

				@Override
				public void onError(String reason)
				{
					mHandler.sendMessage(mHandler
							.obtainMessage(MSG_ONERROR, reason));
				}
			}, new String[] { start, poiId, getInputString(), sortTemp });
		}
	}

	private void doSearch()
	{
		doSearch(false);
	}

	/**
	 * Same flow as doBuildingSearch, but for store products and productList.
	 */
	private void doSearch(boolean reSearch)
	{
		hideInputMethod();
		if (!requesting)
		{
			requesting = true;
			if (footerView != null)
			{
				listView.removeFooterView(footerView);
				footerView = null;
			}

			if (reSearch)
			{
				start = "0";
				productList = null;
				notifyAdapter();
			}
			else
			{
				start = productList == null ? "0" : "" + productList.size();
			}
			findViewById(R.id.pb).setVisibility(View.VISIBLE);
			logic.storeSearchProduction(new IDataCallback<BaseListInfo<ProductionInfo>>()
			{
				@Override
				public void onGetData(BaseListInfo<ProductionInfo> data)
				{
					mHandler.sendMessage(mHandler.obtainMessage(MSG_PRODU_OK,
							data));
				}

				@Override
				public void onError(String reason)
				{
					mHandler.sendMessage(mHandler.obtainMessage(MSG_PRODU_ERROR,reason));
				}

			}, new String[] { "" + start, poiId, getInputString(), sortTemp });
		}

	}

	private String getInputString()
	{
		return ((TextView) findViewById(R.id.search_text)).getText()
			.toString();
	}

	@Override
	public void onClick(View v)
	{
		// sortTemp and the button style change even if the search is ignored because a request is
		// still running, so the next search uses the new sort.
		if (v.getId() == R.id.btn_price)
		{
			isPrice = true;
			clickStyle();
			sortTemp = "price";
			if (isStore)
			{
				doSearch(true);
			}
			else
			{
				doBuildingSearch(true);
			}
		}
		else if (v.getId() == R.id.btn_hot)
		{
			isPrice = false;
			clickStyle();
			sortTemp = "hot_rate";
			if (isStore)
			{
				doSearch(true);
			}
			else
			{
				doBuildingSearch(true);
			}
		}
		else if (v.getId() == R.id.search_btn)
		{
			if (isStore)
			{
				doSearch(true);
			}
			else
			{
				doBuildingSearch(true);
			}
		}
	}

	private void clickStyle()
	{
		if (isPrice)
		{
			((Button) findViewById(R.id.btn_price))
					.setBackgroundResource(R.drawable.famous_left_pressed2);
			((Button) findViewById(R.id.btn_hot))
					.setBackgroundResource(R.drawable.famous_right_nor2);
		}
		else
		{
			((Button) findViewById(R.id.btn_price))
					.setBackgroundResource(R.drawable.famous_left_nor2);
			((Button) findViewById(R.id.btn_hot))
					.setBackgroundResource(R.drawable.famous_right_pressed2);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		if (isStore)
		{
			// Positions past the last row belong to the footer, which sits after all items: with
			// 20 products, position 20 loads the next page.
			if (position >= productList.size())
			{
				doSearch();
			}
			else
			{
				// 点击了item
				Intent it = new Intent(this, FamousStoreProductDetail.class);
				// The detail screen gets the tapped product plus the store flag.
				it.putExtra("productInfo", productList.get(position));
				it.putExtra(IntentExtras.EXTRA_ISSTORE, isStore);
				startActivity(it);
			}
		}
		else
		{
			if (position >= goodsList.size())
			{
				doBuildingSearch();
			}
			else
			{
				Intent it = new Intent(this, GoodsDetailTwoAct.class);
				it.putExtra("good", goodsList.get(position));
				it.putExtra(IntentExtras.EXTRA_FROM_BUILDING, true);
				startActivity(it);
			}
		}
	}


	private class ProductAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// Null lists count as empty, so the list clears right after a reset, before new data
			// arrives.
			return isStore ? (productList == null ? 0 : productList.size())
					: (goodsList == null ? 0 : goodsList.size());
		}

		@Override
		public Object getItem(int position)
		{
			return isStore ? productList.get(position) : goodsList
					.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Row layouts differ by mode; because isStore never changes, recycled rows always
			// match the current mode.
			if (isStore)
			{

				if (convertView == null)
				{
					convertView = inflater.inflate(
							R.layout.famous_search_goods_item, parent,false);
				}
				ProductionInfo info = productList.get(position);
				// Price text with a unit: price 12 and unit "kg" give "12元/kg"; an empty unit
				// gives "12元".
				if (!TextUtils.isEmpty(info.unit))
				{
					((TextView) convertView.findViewById(R.id.goods_price))
							.setText(String.format("%s元", info.price) + "/"
									+ info.unit);
				}
				else
				{
					((TextView) convertView.findViewById(R.id.goods_price))
							.setText(String.format("%s元", info.price));
				}
				((TextView) convertView.findViewById(R.id.goods_name))
						.setText(info.name);
				((URLImageView) convertView.findViewById(R.id.pro_img))
						.setImageURL(YeetouchUtil.getSizedImg(info.image_url,
								ImageManager.BizSize.SMALL_SIZE));
			}
			else
			{
				if (convertView == null)
				{
					convertView = inflater.inflate(
							R.layout.list_item_goods_building, parent,false);
				}
				// Goods rows also show the business name taken from the good's poi.
				GoodInfo info = goodsList.get(position);
				if (!TextUtils.isEmpty(info.unit))
				{
					((TextView) convertView.findViewById(R.id.goods_price))
							.setText(String.format("%s元", info.price) + "/"
									+ info.unit);
				}
				else
				{
					((TextView) convertView.findViewById(R.id.goods_price))
							.setText(String.format("%s元", info.price));
				}
				((TextView) convertView.findViewById(R.id.goods_name))
						.setText(info.name);
				((URLImageView) convertView.findViewById(R.id.pro_img))
						.setImageURL(YeetouchUtil.getSizedImg(info.img,
								ImageManager.BizSize.SMALL_SIZE));
				((TextView) convertView.findViewById(R.id.bizName))
						.setText(info.poi.biz_base_name);
			}
			return convertView;

		}
	}
	/**
	 * Called at the start of every search so the keyboard does not cover the results.
	 */
	private void hideInputMethod()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// 隐藏软键盘
		imm.hideSoftInputFromWindow(findViewById(R.id.search_text)
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
