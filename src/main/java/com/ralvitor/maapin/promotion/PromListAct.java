/*
 * Lists one merchant's promotions page by page. The request sends a start offset equal to the
 * number of items already held, and each page is appended to promList. A footer row loads the next
 * page when tapped: it stays while pages come back full and is removed for good after a short
 * page. The requesting flag keeps requests from overlapping and is cleared by mHandler whatever
 * the outcome. Tapping an item opens PromDetailAct with that promotion.
 */
package com.ralvitor.maapin.promotion;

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

import com.ralvitor.http.info.PoiInfo;
import com.ralvitor.http.info.PromInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.promStation.PromLogic;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.URLImageView;
import com.ralvitor.widget.ViewUtil;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 商户的优惠列表
 */
public class PromListAct extends BaseActivity implements AdapterView.OnItemClickListener {
	private LayoutInflater mInflater;
	private ListView mListView;
	private TextView footerView;

	/**
	 * Start offset of the next request; onItemClick sets it to the number of items already held.
	 */
	private int start = 0;
	/**
	 * Not sent with the request; only used to judge whether the last page was full.
	 */
	private int pageSize = 10;
	/**
	 * True from doGetData until mHandler handles the reply; blocks a second request in the
	 * meantime.
	 */
	private boolean requesting = false;

	private PromAdapter mAdapter = null;
	private ArrayList<PromInfo> promList = new ArrayList<PromInfo>();
	private PromLogic logic = new PromLogic();
	private PoiInfo extPoi = new PoiInfo();
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			hidePs();
			requesting = false;
			switch (msg.what) {
			case 224:
				// The success message always carries the list from onGetData; a null list would
				// fail at addAll.
				Collection<PromInfo> data = (Collection<PromInfo>) msg.obj;
				promList.addAll(data);
				// The adapter is created on the first page, so the list shows nothing until then;
				// later pages only notify it.
				if (mAdapter == null) {
					mAdapter = new PromAdapter();
					mListView.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}
				// 本页满则还有下一页
				if (data.size() >= pageSize) {
					if (footerView != null) {
						footerView.setVisibility(View.VISIBLE);
					}
				} else if (footerView != null) {
					footerView.setVisibility(View.GONE);
					mListView.removeFooterView(footerView);
					footerView = null;
				}
				if (promList.isEmpty()) {
					showToast("暂无优惠信息");
				}
				break;
			case 225:
				showToast((CharSequence) msg.obj);
				break;
			}
		}
	};

	@Override
	protected void initContext() {
		setContentView(R.layout.list_promotion);

		mInflater = LayoutInflater.from(baseContext);
		mListView = (ListView) findViewById(R.id.list);
		// The footer is added before any adapter is set, hidden until a full page proves more may
		// exist.
		footerView = ViewUtil.getFooterView(this);
		footerView.setVisibility(View.GONE);
		mListView.addFooterView(footerView);
		mListView.setOnItemClickListener(this);
		Bundle bundle = getIntent().getExtras();
		// Without the extra, extPoi stays a default PoiInfo, and its name and id are used as they
		// are.
		if (bundle != null && bundle.getSerializable(IntentExtras.EXTRA_POI) != null) {
			extPoi = (PoiInfo) bundle.getSerializable(IntentExtras.EXTRA_POI);
		}
		setTitle(extPoi.name);
		doGetData();
	}

	private void doGetData() {
		// Drops the call while a request is pending, so a double tap on the footer requests once.
		if (requesting) {
			return;
		}
		requesting = true;
		showPs();
		IDataCallback<ArrayList<PromInfo>> dataCallback = new IDataCallback<ArrayList<PromInfo>>() {
			@Override
			public void onGetData(ArrayList<PromInfo> data) {
				mHandler.obtainMessage(224, data).sendToTarget();
			}

			@Override
			public void onError(String reason) {
				mHandler.obtainMessage(225, reason).sendToTarget();
			}
		};
		logic.getPromListByPoi(extPoi.id, dataCallback, start);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows past the data can only be the footer. For example, with 10 items the footer sits at
		// position 10, so the next request starts at 10.
		if (position >= promList.size()) {
			// footer: 加载下一页
			if (!requesting) {
				start = promList.size();
				doGetData();
			}
		} else {
			Intent i = new Intent(baseContext, PromDetailAct.class);
			i.putExtra(IntentExtras.EXTRA_PROM, promList.get(position));
			startActivity(i);
		}
	}

	private class PromAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return promList.size();
		}

		@Override
		public Object getItem(int position) {
			return promList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView. Both dates must be non-null; when either is shorter than 10
		 * characters, the row shows the info text instead of a validity line.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_prom, parent, false);
			}
			PromInfo info = promList.get(position);
			URLImageView img = (URLImageView) convertView.findViewById(R.id.img);
			if (TextUtils.isEmpty(info.img)) {
				img.setVisibility(View.GONE);
			} else {
				img.setVisibility(View.VISIBLE);
				img.setImageURL(YeetouchUtil.getSizedImg(info.img, ImageManager.ThemeTwoSizes.ALL_SIZE));
			}
			((TextView) convertView.findViewById(R.id.name)).setText(info.name);
			TextView timeView = (TextView) convertView.findViewById(R.id.time);
			if (info.startTime.length() >= 10 && info.thru_date.length() >= 10) {
				timeView.setText(String.format("有效期：%s 至 %s", info.startTime.substring(0, 10), info.thru_date.substring(0, 10)));
			} else {
				timeView.setText(info.info);
			}
			return convertView;
		}
	}
}
