/*
 * Shows a read-only, paged list of remarks for the product passed in as the "good" extra. Pages
 * are loaded by offset through GoodLogic, whose callbacks post messages 224 or 225 to mHandler so
 * the list and adapter are updated from the handler. Tapping the footer row loads the next page.
 * Tapping a remark opens its reply screen, using the row position as the request code, and a
 * returned result code 3 rewrites that remark's reply count.
 */
package com.ralvitor.maapin.goods;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.http.info.RemarkInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.goods.GoodLogic;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.base.theme.ThemeManager;
import com.ralvitor.widget.URLImageView;
import com.ralvitor.widget.ViewUtil;

import java.util.ArrayList;

/**
 * 商品评论列表
 */
public class GoodsRemarkListTwoAct extends BaseActivity implements
		AdapterView.OnItemClickListener{

	private ListView mListView;
	/**
	 * Offset for getGoodsRemarksPL: it advances by pageSize per footer tap and steps back one page
	 * on a failed load.
	 */
	private int start = 0, pageSize = 10;
	private GoodsRemarkAdapter mAdapter = null;
	private ArrayList<RemarkInfo> goodsRemarks = new ArrayList<RemarkInfo>();
	private GoodLogic logic = new GoodLogic();
	private GoodInfo extGoods = new GoodInfo();// 接收前一页传递过来的商品数据
	private ColorFilter cf;
	private TextView footerView;
	private LayoutInflater mInflater;

	@Override
	protected void initContext() {
		this.setContentView(R.layout.list_goods_remarks_two);
		initSkin();
		mInflater = LayoutInflater.from(baseContext);
		mListView = (ListView) this.findViewById(R.id.list);
		// A transparent selector and zero divider height remove the default row highlight and
		// separators.
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mListView.setDividerHeight(0);
		footerView = ViewUtil.getFooterView(this);
		footerView.setVisibility(View.GONE);
		mListView.addFooterView(footerView);
		mListView.setOnItemClickListener(this);
		Bundle bundle = this.getIntent().getExtras();
		if (null != bundle) {
			extGoods = (GoodInfo) bundle.getSerializable("good");
			setTitle(extGoods.name);
		}
		setTitle(extGoods.name);
		doGetData();
	}

	private void initSkin() {
		cf = new LightingColorFilter(ThemeManager.getColorByTag("menu"), 0);
		((LinearLayout) findViewById(R.id.topbarId))
				.setBackgroundColor(ThemeManager.getColorByTag("top_bar"));
		((ImageView) findViewById(R.id.top_bg)).setVisibility(View.VISIBLE);
	}

	@SuppressWarnings("unchecked")
	private void doGetData() {
		showPs();
		// Callbacks only post to mHandler, so list changes happen on the handler's thread, not in
		// the loader.
		IDataCallback<ArrayList<RemarkInfo>> dataCallback = new IDataCallback<ArrayList<RemarkInfo>>() {

			@Override
			public void onGetData(ArrayList<RemarkInfo> data) {
				mHandler.obtainMessage(224, data)
						.sendToTarget();
			}

			@Override
			public void onError(String reason) {
				mHandler.obtainMessage(225, reason).sendToTarget();
			}
		};
		logic.getGoodsRemarksPL(extGoods.id, dataCallback, start);
	}

	/**
	 * Reads goodsRemarks directly, so changes to that list must be followed by
	 * notifyDataSetChanged.
	 */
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
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.list_item_good_comment_two, parent, false);
			}
			RemarkInfo remarkInfo = (RemarkInfo) goodsRemarks.get(position);
			if (!TextUtils.isEmpty(remarkInfo.user.getUserImage())) {
				URLImageView headImg = (URLImageView) convertView
						.findViewById(R.id.head_img);
				headImg.setImageURL(remarkInfo.user.getUserImage());
			} else {
				URLImageView headImg = (URLImageView) convertView
						.findViewById(R.id.head_img);
				headImg.setImageURL(remarkInfo.user.getUserImage());
			}
			convertView.findViewById(R.id.img).setVisibility(
					TextUtils.isEmpty(remarkInfo.img) ? View.GONE : View.VISIBLE);
			TextView nameView = (TextView) convertView
					.findViewById(R.id.user_name);
			nameView.setText(remarkInfo.user.getName());
			TextView infoView = (TextView) convertView
					.findViewById(R.id.comment_text);
			infoView.setText(remarkInfo.info);
			TextView timeView = (TextView) convertView
					.findViewById(R.id.comment_time);
			timeView.setText(remarkInfo.getCreatedTime());
			TextView ReplyView = (TextView) convertView
					.findViewById(R.id.comment_relay_count);
			// replyNum is shown as-is, without a prefix; onActivityResult can replace it.
			ReplyView.setText(remarkInfo.replyNum);
			return convertView;
		}
	}

	private Handler mHandler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			hidePs();
			switch (msg.what) {
			case 224:
				if (goodsRemarks == null) {
					goodsRemarks = new ArrayList<RemarkInfo>();
				}
				// The first non-empty batch creates and attaches the adapter; later batches append
				// and notify.
				if (goodsRemarks.size() != 0 && mAdapter != null) {
					goodsRemarks.addAll((ArrayList<RemarkInfo>) msg.obj);
					mAdapter.notifyDataSetChanged();
				} else {
					goodsRemarks.addAll((ArrayList<RemarkInfo>) msg.obj);
					mAdapter = new GoodsRemarkAdapter();
					mListView.setAdapter(mAdapter);
				}
				// a full page may have more remarks behind it, so keep the "load more" footer
				if (goodsRemarks.size() % pageSize == 0 && goodsRemarks.size() != 0
						&& start + 1 <= goodsRemarks.size()) {
					// The footer stays while the total loaded is a non-zero multiple of pageSize:
					// 20 keeps it, while 23 removes it and nulls footerView, so no further page
					// can be requested.
					if (footerView != null)
						footerView.setVisibility(View.VISIBLE);
				} else {
					footerView.setVisibility(View.GONE);
					if (footerView != null) {
						mListView.removeFooterView(footerView);
						footerView = null;
					}
				}
				break;
			case 225:
				// Undoes the advance from onItemClick, e.g. 20 back to 10, so the next footer tap
				// retries the same page.
				if (start >= pageSize) {
					start -= pageSize;
				}
				showToast((CharSequence) msg.obj);
				break;
			}
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A position past the data rows is the footer.
		if (position >= goodsRemarks.size()) {
			start = start + pageSize;
			doGetData();
		} else {
			
			Intent i = new Intent(this, GoodsRemarkReplyListTwoAct.class);
			RemarkInfo info = goodsRemarks.get(position);
			i.putExtra("remark", info);
			i.putExtra("good", extGoods);
			// The request code is the row index, used in onActivityResult to find the remark.
			startActivityForResult(i, position);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 3) {
			if (data != null) {
				// Expects the reply screen to return its "totalCount" extra with result code 3.
				goodsRemarks.get(requestCode).replyNum = data.getStringExtra("totalCount");
				mListView.invalidateViews();
			}
			
		}
	}
}
