/*
 * Lists the remarks on one good in pages of 10, which GoodLogic fetches by offset. doGetData sends
 * the request, and its callback posts message 224 (data) or 225 (error) to mHandler, which appends
 * the rows and decides whether the "more" footer stays. Tapping the footer advances start and
 * fetches again, and tapping a remark opens its reply list.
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
import android.widget.ListView;
import android.widget.TextView;

import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.http.info.RemarkInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.goods.GoodLogic;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.widget.URLImageView;
import com.ralvitor.widget.ViewUtil;

import java.util.ArrayList;
import java.util.Collection;

public class GoodsRemarkListAct extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * start is the offset of the next request and grows by pageSize per footer tap.
	 */
	private int start = 0, pageSize = 10;
	private GoodsRemarkAdapter mAdapter = null;
	private LayoutInflater mInflater;
	private ArrayList<RemarkInfo> goodsRemarks = new ArrayList<RemarkInfo>();
	private ListView mListView;
	private GoodLogic logic = new GoodLogic();
	private TextView footerView;

	/**
	 * Defaults to an empty GoodInfo, so the title and request read a non-null object when the
	 * intent has no extras.
	 */
	private GoodInfo extGoods = new GoodInfo();

	/**
	 * The footer is added before any adapter is set and starts hidden until a full page arrives.
	 */
	@Override
	protected void initContext() {
		setContentView(R.layout.list_goods_remarks);
		mInflater = LayoutInflater.from(baseContext);
		mListView = (ListView) findViewById(R.id.list);
		footerView = ViewUtil.getFooterView(GoodsRemarkListAct.this);
		footerView.setVisibility(View.GONE);
		mListView.addFooterView(footerView);
		mListView.setOnItemClickListener(this);
		mListView.setSelector(new ColorDrawable(0));
		mListView.setDividerHeight(0);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			extGoods = (GoodInfo) bundle.getSerializable("good");
			setTitle(extGoods.name);
		}
		setTitle(extGoods.name);
		doGetData();
	}

	private void doGetData() {
		showPs();
		IDataCallback<ArrayList<RemarkInfo>> dataCallback = new IDataCallback<ArrayList<RemarkInfo>>() {

			@Override
			public void onGetData(ArrayList<RemarkInfo> data) {
				mHandler.obtainMessage(224, data)
						.sendToTarget();
			}

			@Override
			public void onError(String reason) {
				mHandler.obtainMessage(225,
						reason).sendToTarget();
			}

		};
		logic.getGoodsRemarks(extGoods.id, dataCallback, start);
	}

	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			hidePs();
			switch (msg.what) {
			case 224:
				if (goodsRemarks == null) {
					goodsRemarks = new ArrayList<RemarkInfo>();
				}
				// The first batch creates and attaches the adapter; later batches only append and
				// notify.
				if (goodsRemarks.size() == 0 || mAdapter == null) {
					goodsRemarks.addAll((Collection<? extends RemarkInfo>) msg.obj);
					mAdapter = new GoodsRemarkAdapter();
					mListView.setAdapter(mAdapter);
				} else {
					goodsRemarks.addAll((Collection<? extends RemarkInfo>) msg.obj);
					mAdapter.notifyDataSetChanged();
				}
				// a full page means more remarks may follow, so the footer stays
				if (goodsRemarks.size() % pageSize == 0 && goodsRemarks.size() != 0) {
					footerView.setVisibility(View.VISIBLE);

				} else {
					// A short or empty batch means the list is complete. The footer is removed for
					// good and nulled, so later batches skip this step.
					if (footerView != null) {
						footerView.setVisibility(View.GONE);
						mListView.removeFooterView(footerView);
						footerView = null;
					}
				}
				break;
			// The failed page is undone: start returns from 10 to 0, for example, so the next
			// footer tap requests the same page again. An offset below pageSize is left alone.
			case 225:
				if (start >= pageSize) {
					start -= pageSize;
				}
				showToast((CharSequence) msg.obj);
				break;
			}
		};
	};

	/**
	 * A position at or past the remark count can only be the footer, which loads the next page.
	 * Rows open GoodsRemarkReplyListAct with both the remark and the good.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position >= goodsRemarks.size()) {
			start += pageSize;
			doGetData();
		} else {
			Intent i = new Intent(this, GoodsRemarkReplyListAct.class);
			RemarkInfo info = goodsRemarks.get(position);
			i.putExtra("remark", info);
            i.putExtra("good", extGoods);
			startActivity(i);
		}
	}

	private class GoodsRemarkAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return goodsRemarks == null ? 0 : goodsRemarks.size();
		}

		@Override
		public Object getItem(int position) {
			return goodsRemarks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its old content, so every field is reset below.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.list_item_good_comment, parent, false);
			}
			convertView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_gp_list_item));
			RemarkInfo remarkInfo = goodsRemarks.get(position);
			URLImageView headImg = (URLImageView) convertView.findViewById(R.id.head_img);
			if(!TextUtils.isEmpty(remarkInfo.user.getUserImage())){
				headImg.setImageURL(remarkInfo.user.getUserImage());
			}else{
				// A null URL clears any image left over from a recycled row.
				headImg.setImageURL(null);
			}
			convertView.findViewById(R.id.img).setVisibility(
			TextUtils.isEmpty(remarkInfo.img) ? View.GONE : View.VISIBLE);
			TextView nameView = (TextView) convertView.findViewById(R.id.user_name);
			nameView.setText(remarkInfo.user.getName());
			TextView infoView = (TextView) convertView.findViewById(R.id.comment_text);
			infoView.setText(remarkInfo.info);
			TextView timeView = (TextView) convertView
					.findViewById(R.id.comment_time);
			timeView.setText(remarkInfo.getCreatedTime());
			TextView ReplyView = (TextView) convertView.findViewById(R.id.comment_relay_count);
			// Shows the reply count after "回复", e.g. "回复3" when replyNum is 3.
			ReplyView.setText("回复"+remarkInfo.replyNum);
			return convertView;
		}

	}
}
