/*
 * Lists five identical placeholder rows taken from a fixed layout, with no data behind them, above
 * a footer that stays hidden. Tapping a row opens ShopDetailAct with a one-element bid array and
 * start index 0.
 */
package com.ralvitor.maapin.goods;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.search.ShopDetailAct;
import com.ralvitor.widget.ViewUtil;

public class PriceListAct extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private int state = R.id.btnProm;
	private ListView mListView;
	private ItemAdapter mAdapter;
	private TextView footerView;

	@Override
	protected void initContext() {
		setContentView(R.layout.list_prom_price);
		initViews();
	}

	private void initViews() {

		mListView = (ListView) findViewById(R.id.list);

		footerView = ViewUtil.getFooterView(this);
		// The footer is added but left hidden; nothing in the code here shows it.
		footerView.setVisibility(View.GONE);
		mListView.addFooterView(footerView);

		mListView.setOnItemClickListener(this);
		mAdapter = new ItemAdapter();
		mListView.setAdapter(mAdapter);
	}

	private class ItemAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;

		public ItemAdapter() {
			mInflater = LayoutInflater.from(baseContext);
		}

		@Override
		public int getCount() {
			// A fixed count of 5 with null items and id 0, so each row is just an unbound copy of
			// the item layout.
			return 5;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				// Inflated with no parent, and nothing is bound afterwards, so a recycled view is
				// returned as it is.
				convertView = mInflater.inflate(R.layout.list_item_prom_price,
						null);
			}
			return convertView;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long resid) {
		// Any tapped row opens the same single shop, whatever its position.
		String[] bids = new String[] { "3915781" };
		Intent i = new Intent();
		i.setClass(this, ShopDetailAct.class);
		i.putExtra("bids", bids);
		i.putExtra("index", 0);// 从哪个索引开始
		startActivity(i);
	}

}
