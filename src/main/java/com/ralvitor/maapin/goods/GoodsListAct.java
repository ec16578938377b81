/*
 * Lists the goods of one POI page by page, starting from the offset in start and loading pageSize
 * items per request. GoodLogic returns each page through a callback that posts message 224 or 225
 * to mHandler. The handler appends the items to goodsList, then shows or removes the footer row.
 * Tapping the footer moves start forward and fetches again; tapping an item opens its detail
 * screen.
 */
package com.ralvitor.maapin.goods;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.http.info.PoiInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.goods.GoodLogic;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.widget.ViewUtil;

import java.util.ArrayList;
import java.util.Collection;

public class GoodsListAct extends BaseActivity implements AdapterView.OnItemClickListener {
	private LayoutInflater mInflater;
	private ListView mListView;
	private TextView footerView;

	/**
	 * Offset of the page requested next; it grows by pageSize on each footer tap and is rolled
	 * back when a fetch fails.
	 */
	private int start = 0;
	private int pageSize = 10;

	private GoodsAdapter mAdapter = null;
	private ArrayList<GoodInfo> goodsList = new ArrayList<GoodInfo>();
	private GoodLogic logic = new GoodLogic();
	private PoiInfo extPoi = new PoiInfo();
	/**
	 * Both cases run on the handler's thread; the progress indicator is hidden for either result.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hidePs();
			switch (msg.what) {
			case 224:
				if (goodsList == null) {
					goodsList = new ArrayList<GoodInfo>();
				}
				// The first batch (or a missing adapter) creates and attaches the adapter; later
				// batches are appended and the existing adapter is notified.
				if ((goodsList.size() == 0) || (mAdapter == null)) {
					goodsList.addAll((Collection<GoodInfo>) msg.obj);
					mAdapter = new GoodsAdapter();
					mListView.setAdapter(mAdapter);
				} else {
					goodsList.addAll((Collection<GoodInfo>) msg.obj);
					mAdapter.notifyDataSetChanged();
				}

				// The footer stays only if the last page was full. With pageSize 10 and start 0:
				// 10 items give 10/10 = 1 >= 1, so it stays; 7 items give 0 >= 1, so it is
				// removed. With start 10: 15 items give 1 >= 2, so it is removed for good.
				if ((goodsList.size() / pageSize >= (start / pageSize + 1))
						&& (goodsList.size() != 0)) {
					if (footerView != null) {
						footerView.setVisibility(View.VISIBLE);
					}
				} else {
					if (footerView != null) {
						footerView.setVisibility(View.GONE);
						mListView.removeFooterView(footerView);
						footerView = null;
					}
				}
				break;
			case 225:
				// Undoes the advance made by the footer tap, so the next tap asks for the same
				// page again.
				if (start >= pageSize) {
					start -= pageSize;
				}
				showToast((CharSequence) msg.obj);
				break;
			}
		}
	};

	@Override
	protected void initContext() {
		setContentView(R.layout.list_goods);

		mInflater = LayoutInflater.from(baseContext);
		mListView = (ListView) findViewById(R.id.list);
		// The footer starts hidden and is only shown once a full page has arrived.
		footerView = ViewUtil.getFooterView(this);
		footerView.setVisibility(View.GONE);
		mListView.addFooterView(footerView);
		mListView.setOnItemClickListener(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			extPoi = (PoiInfo) bundle.getSerializable(IntentExtras.EXTRA_POI);
			setTitle(extPoi.name);
		}
		setTitle(extPoi.name);
		doGetData();
	}

	private void initTestData() {
		extPoi.id = "40641";
		extPoi.name = "味千拉面(川北店) ";
	}

	private void doGetData() {
		showPs();
		IDataCallback<ArrayList<GoodInfo>> dataCallback = new IDataCallback<ArrayList<GoodInfo>>() {
			@Override
			public void onGetData(ArrayList<GoodInfo> data) {
				mHandler.obtainMessage(224, data)
						.sendToTarget();
			}

			@Override
			public void onError(String reason) {
				mHandler.obtainMessage(225, reason)
						.sendToTarget();
			}
		};
		logic.getGoodsListByPoi(extPoi.id, dataCallback, start);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Any position past the items is the footer row, which requests the next page.
		if (position >= goodsList.size()) {
			// footer clicked: load the next page
			start += pageSize;
			doGetData();
		} else {

			GoodInfo info = goodsList.get(position);
			// Items open GoodsDetailAct, not the Two variant, with the list's partial record as
			// "good".
			Intent i = new Intent(baseContext, GoodsDetailAct.class);
			i.putExtra("good", info);
			startActivity(i);
		}
	}

	private class GoodsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return goodsList == null ? 0 : goodsList.size();
		}

		@Override
		public Object getItem(int position) {
			return goodsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; only the price and name are rebound for the new position.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_goods,
						parent, false);
			}
			GoodInfo info = goodsList.get(position);

			((TextView) convertView.findViewById(R.id.goods_price))
					.setText(String.format("￥%s元", info.price));
			((TextView) convertView.findViewById(R.id.goods_name))
					.setText(info.name);

			return convertView;
		}
	}
}
