/*
 * Lists insurance offers for poi, loaded through InsureLogic.getMyInsuranceList, with a progress
 * bar shown while loading. One row at a time is expanded, showing its full text and accept/refuse
 * buttons; other rows are cut to three lines with a "more" marker. Tapping a row expands it.
 * Accept or refuse sends the offer id to InsureLogic, drops the offer from the local list at once,
 * and shows the server reply as a toast. Handler codes: 0 list loaded, 1 load error, 2
 * accept/refuse reply.
 */
package com.ralvitor.maapin.insure;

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
import com.ralvitor.http.info.InsureOffer;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.InsureLogic;
import com.ralvitor.maapin.R;

public class InsurePriceAct extends InsureBaseAct implements AdapterView.OnItemClickListener {

	private String poi;

	private BaseListInfo<InsureOffer> mData;
	private InsureLogic logic;

	private ListView listView;

	/**
	 * Index of the expanded row. It starts at 0, so the first row is expanded on first display.
	 * After a removal it keeps its value, so the row that slides into that index becomes expanded;
	 * for example, after removing row 0 of 3, the former row 1 is shown open.
	 */
	private int current;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			// Replies to accept/refuse only toast and leave the progress bar alone, because they
			// do not come from the load.
			if (msg.what == 2) {
				Toast.makeText(InsurePriceAct.this.getApplicationContext(), "" + msg.obj, Toast.LENGTH_SHORT).show();
			} else {
				if (msg.what == 0) {

					// The empty view covers both a null and an empty result.
					if (mData == null || mData.isEmpty()) {
						findViewById(R.id.empty).setVisibility(View.VISIBLE);
					} else {
						listView.setAdapter(new MyAdapter());
						listView.setOnItemClickListener(InsurePriceAct.this);
					}

				} else if (msg.what == 1) {

					Toast.makeText(InsurePriceAct.this.getApplicationContext(), "" + msg.obj, Toast.LENGTH_SHORT).show();
				}
				// Hidden after either a successful load or a load error.
				findViewById(R.id.pb).setVisibility(View.GONE);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		poi = getIntent().getStringExtra("bids");

		setContentView(R.layout.insurance_price);
		logic = new InsureLogic();
		listView = (ListView) findViewById(R.id.list);
		getData();
	}

	private void getData() {
		findViewById(R.id.pb).setVisibility(View.VISIBLE);
		logic.getMyInsuranceList(poi, new IDataCallback<BaseListInfo<InsureOffer>>() {

			@Override
			public void onGetData(BaseListInfo<InsureOffer> data) {
				// Set on the callback thread before signalling; the handler reads it on its own
				// thread.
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
			// Reads mData live, so removals show up once notifyDataSetChanged runs.
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the offer; rows read mData directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Row views are recycled, so every branch below sets visibility and max lines
			// explicitly, keeping an expanded row's state from leaking into a reused view.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.insurance_price_item, parent, false);

			}

			TextView more = (TextView) convertView.findViewById(R.id.more);
			final TextView info = (TextView) convertView.findViewById(R.id.info);
			View btns = convertView.findViewById(R.id.linear);
			final InsureOffer io = mData.get(position);

			info.setText(io.info);

			if (current == position) {
				btns.setVisibility(View.VISIBLE);
				more.setVisibility(View.GONE);
				info.setMaxLines(Integer.MAX_VALUE);

				View ok = convertView.findViewById(R.id.confirm);
				// Re-enabled and rebound on each bind. This undoes an earlier setClickable(false)
				// on a recycled view and ties the click to this row's offer.
				ok.setClickable(true);
				ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						logic.agreeInsure(io.id, new IDataCallback<String>() {

							@Override
							public void onError(String reason) {
								mHandler.sendMessage(mHandler.obtainMessage(2, reason));

							}

							@Override
							public void onGetData(String data) {

								mHandler.sendMessage(mHandler.obtainMessage(2, data));
							}
						});

						// The offer is removed as soon as the request is sent, without waiting for
						// the reply, so the row disappears whether the call succeeds or fails.
						mData.remove(io);
						MyAdapter.this.notifyDataSetChanged();
						// Blocks a second tap on this button until the view is rebound.
						v.setClickable(false);
					}
				});

				View cancel = convertView.findViewById(R.id.cancel);
				cancel.setClickable(true);
				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						logic.refuseInsure(io.id, new IDataCallback<String>() {

							@Override
							public void onError(String reason) {
								mHandler.sendMessage(mHandler.obtainMessage(2, reason));

							}

							@Override
							public void onGetData(String data) {
								mHandler.sendMessage(mHandler.obtainMessage(2, data));
							}
						});
						// Same immediate removal as accept; the reply arrives later as a toast.
						mData.remove(io);
						MyAdapter.this.notifyDataSetChanged();
						v.setClickable(false);
					}
				});

			} else {
				btns.setVisibility(View.GONE);
				more.setVisibility(View.VISIBLE);
				// Collapsed rows show at most three lines of the offer text.
				info.setMaxLines(3);
			}

			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// invalidateViews rebinds every visible row, so the previously expanded row collapses.
		current = position;
		listView.invalidateViews();

	}
}
