/*
 * Loads the policy strings for poi through InsureLogic.getMyPolicesList and shows one per row.
 * Tapping a row opens MyPolicyDetailAct with that row's string under IntentExtras.EXTRA_DETAIL.
 * The load callbacks post to mHandler with code 0 for data and 1 for an error text; in either case
 * the progress bar is hidden.
 */
package com.ralvitor.maapin.insure;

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
import android.widget.Toast;

import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.InsureLogic;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;

public class MyPoliciesAct extends InsureBaseAct implements AdapterView.OnItemClickListener {

	private String poi;
	private InsureLogic logic;
	/**
	 * Set from the load callback; null until then.
	 */
	private BaseListInfo<String> mData;
	private ListView listView;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == 0) {

				// The empty view covers both a null and an empty result.
				if (mData == null || mData.isEmpty()) {
					findViewById(R.id.empty).setVisibility(View.VISIBLE);
				} else {
					listView.setAdapter(new MyAdapter());
					listView.setOnItemClickListener(MyPoliciesAct.this);
				}

			} else if (msg.what == 1) {
				Toast.makeText(MyPoliciesAct.this.getApplicationContext(), "" + msg.obj, Toast.LENGTH_SHORT).show();
			}
			findViewById(R.id.pb).setVisibility(View.GONE);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		poi = getIntent().getStringExtra("bids");
		setContentView(R.layout.my_policies);
		logic = new InsureLogic();
		listView = (ListView) findViewById(R.id.list);
		getData();
	}

	private void getData() {
		logic.getMyPolicesList(poi, new IDataCallback<BaseListInfo<String>>() {

			@Override
			public void onGetData(BaseListInfo<String> data) {
				// Stored before the handler is signalled, so the adapter created on code 0 sees
				// it.
				mData = data;
				mHandler.sendEmptyMessage(0);

			}

			@Override
			public void onError(String reason) {
				mHandler.sendMessage(mHandler.obtainMessage(1, reason));
			}

		});
	}

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MyAdapter() {
			inflater = LayoutInflater.from(getApplicationContext());
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the string; rows and clicks read mData directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.my_policies_item, parent, false);

			}

			TextView tview = (TextView) convertView.findViewById(R.id.text);
			// Each row shows the policy string itself.
			tview.setText(mData.get(position));

			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent it = new Intent(this, MyPolicyDetailAct.class);
		// The whole string travels in the intent, so the detail screen needs no fetch of its own.
		it.putExtra(IntentExtras.EXTRA_DETAIL, mData.get(position));
		startActivity(it);

	}
}
