/*
 * Shows a searchable, paged list of goods for the ids passed in the "bids" extra. Each page is
 * requested through HttpTaskFactory with the current item count as its start offset. Responses
 * arrive on the IDataCallback methods and are posted to mHandler, which merges them into list and
 * updates the ListView. While more pages exist, a footer row is shown, and tapping it requests the
 * next page. The getting flag allows only one request in flight at a time.
 */
package com.ralvitor.maapin.base;

import android.app.Dialog;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.ClientDetailInfo;
import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SingleTaskHttp;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.theme.ThemeManager;
import com.ralvitor.maapin.goods.GoodsDetailTwoAct;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.URLImageView;
import com.ralvitor.widget.ViewUtil;

public class LaunchGoodsTwoAct extends BaseActivity implements AdapterView.OnItemClickListener, IDataCallback<BaseListInfo<GoodInfo>>, View.OnClickListener{

	private ListView lv;
	/**
	 * Stays null until the first response of a search arrives; the handler treats null as "first
	 * page" and anything else as "append".
	 */
	private BaseListInfo<GoodInfo> list;
	private MyAdapter adapter;
	private View fv;
	private String pid;

	/**
	 * Runs on the thread that built the activity, so the callbacks below can touch views safely.
	 * what 0 carries a BaseListInfo page and anything else carries an error text for a toast.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			findViewById(R.id.pb).setVisibility(View.GONE);
			if (msg.what == 0) {
				if (list == null) {
					findViewById(R.id.empty).setVisibility(View.GONE);
					list = new BaseListInfo<GoodInfo>();
					list.addAll((BaseListInfo<GoodInfo>) msg.obj);
					// The footer is added only on the first page and removed once a later page
					// reports hasMore false. The empty view shows only when the first page is
					// empty and there are no more pages.
					if (list.hasMore) {
						fv = ViewUtil.getFooterView(getApplicationContext());
						lv.addFooterView(fv);
					}else if(list.isEmpty()){
						findViewById(R.id.empty).setVisibility(View.VISIBLE);
					}
					lv.setAdapter(adapter);
					
				} else {
					list.addAll((BaseListInfo<GoodInfo>) msg.obj);
					if (!list.hasMore) {
						if (fv != null) {
							lv.removeFooterView(fv);
							fv = null;
						}
					}
				}
				adapter.notifyDataSetChanged();
				// Cleared on both success and error, so a failed page can be requested again.
				getting = false;
			} else {
				Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
				getting = false;
			}
		}
	};
	private boolean getting;
	private ColorFilter cf;
	private Dialog moreDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launch_goods_two);
		setTitle(MPApplication.getSkin().goods + "列表");
		initSkin();
		lv = (ListView) findViewById(R.id.list);
		adapter = new MyAdapter();
		lv.setOnItemClickListener(this);
		// Goods-owner ids forwarded as the second request parameter.
		pid = getIntent().getStringExtra("bids");
		findViewById(R.id.search_btn).setOnClickListener(this);
		String keyword = getIntent().getStringExtra("kw");
		if (!TextUtils.isEmpty(keyword)) {
			((TextView)findViewById(R.id.search_text)).append(keyword);
			// Clicking runs onClick, which reloads from scratch using the keyword just appended to
			// the search box.
			findViewById(R.id.search_btn).performClick();
		} else {
			getData();
		}
	}
	

	private void initSkin() {
		ClientDetailInfo.Skin sk = MPApplication.getSkin();
		cf = new LightingColorFilter(ThemeManager.getColor(sk.bgcolors.get("menu")), 0);
		((LinearLayout)findViewById(R.id.topbarId)).setBackgroundColor(ThemeManager.getColor(sk.bgcolors.get("top_bar")));
	}


	private void getData() {
		getData(false);
	}

	/**
	 * cleanCurrent drops the loaded items and footer so the coming response is handled as a new
	 * first page. Calls made while a request is pending are ignored.
	 */
	private void getData(boolean cleanCurrent) {
		if (!getting) {
			getting = true;
			if (cleanCurrent) {
				list = null;
				if (fv != null)
					lv.removeFooterView(fv);
				adapter.notifyDataSetChanged();
			}
			findViewById(R.id.pb).setVisibility(View.VISIBLE);
			IHttpTask t = HttpTaskFactory.getFactory().createTask(4159);
			// The offset is the number of items already held, e.g. 20 loaded items send "20"; a
			// reset list sends "0".
			String start = "" + (list == null ? 0 : list.size());
			// The parameter order is start offset, owner ids, then the current search text.
			t.setParams(new String[] { start, pid,getKeyword() });
			HttpTaskFactory.getFactory().sendRequestOfSpecialPL(new SingleTaskHttp<BaseListInfo<GoodInfo>>(this), null, t);
		}
	}

	private String getKeyword() {
		String keyword = ((TextView)findViewById(R.id.search_text)).getText().toString();
		return keyword;
	}

	private class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public MyAdapter() {
			inflater = LayoutInflater.from(getApplicationContext());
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
			// Reuses recycled rows and inflates only when none is given.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.launch_goods_item_two, parent, false);
			}
			GoodInfo info = list.get(position);
			((URLImageView) convertView.findViewById(R.id.image)).setImageURL(YeetouchUtil.getSizedImg(info.img, ImageManager.ThemeTwoSizes.ALL_SIZE));
			((TextView) convertView.findViewById(R.id.price)).setText(String.format("￥%s元", info.price));
			((TextView) convertView.findViewById(R.id.name)).setText(info.name);
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Any position past the data is the footer row, e.g. with 20 items the footer sits at
		// position 20, so tapping it loads the next page.
		if (position >= list.size()) {
			getData();
		} else {
			GoodInfo g = list.get(position);
			Intent it = new Intent(this, GoodsDetailTwoAct.class);
			it.putExtra("good", g);
			startActivity(it);
		}
	}

	@Override
	public void onError(String reason) {
		mHandler.sendMessage(mHandler.obtainMessage(1, reason));
	}

	@Override
	public void onGetData(BaseListInfo<GoodInfo> data) {
		mHandler.sendMessage(mHandler.obtainMessage(0, data));
	}

	@Override
	public void onClick(View v) {
		if (R.id.search_btn == v.getId()) {
			getData(true);
		}
	}
	
	private int strToE6(String poiLat) {
		int rv = 0;
		if (!TextUtils.isEmpty(poiLat)) {
			try {
				double db = Double.parseDouble(poiLat);
				rv = (int) (db * 1E6);
			} catch (Exception e) {
			}
		}
		return rv;
	}

}
