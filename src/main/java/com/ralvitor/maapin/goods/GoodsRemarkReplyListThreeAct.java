/*
 * Shows one goods remark as a fixed header with its replies paged beneath it, and lets the user
 * post a new reply. initContext reads the remark and goods from the intent extras, builds the
 * header and a hidden footer, and starts doGetData. That fetch's callbacks post message 224 or 225
 * to mHandler, which appends each page to goodsRemarkReplies and shows or removes the footer.
 * Tapping the footer moves start on by pageSize and fetches again. A successful reply appends a
 * local entry and bumps count, which onBackPressed hands back to the caller.
 */
package com.ralvitor.maapin.goods;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.ColorFilter;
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
import android.widget.ListView;
import android.widget.TextView;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.http.info.RemarkInfo;
import com.ralvitor.http.params.GoodsRemarkParams;
import com.ralvitor.http.parsers.GetGoodsRemarkRepliesHandler;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.goods.GoodLogic;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.base.theme.ThemeManager;
import com.ralvitor.maapin.my.MyFriendMainAct;
import com.ralvitor.maapin.my.MyMapingAct;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.URLImageView;
import com.ralvitor.widget.ViewUtil;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 商品评论回复列表
 * 
 */
public class GoodsRemarkReplyListThreeAct extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private static final int MSG_SEND_COMMENT_OK = 3811;
	private static final int MSG_SEND_COMMENT_ERR = 3812;
	/**
	 * Offset passed to the reply fetch. It is 0 for the first page, becomes 10 after one footer
	 * tap, and drops back to 0 if that page fails.
	 */
	private int start = 0;
	private int pageSize = 10;
	private RemarkInfo extRemark = new RemarkInfo();
	private GoodInfo extGoods = new GoodInfo();
	private ListView mListView;
	private TextView footerView;
	private GoodsRemarkReplyAdapter mAdapter = null;
	private ArrayList<RemarkInfo> goodsRemarkReplies = new ArrayList<RemarkInfo>();
	private LayoutInflater mInflater;
	private GoodLogic logic = new GoodLogic();
	/**
	 * Reply built by reply() before sending. It is added to the list only when MSG_SEND_COMMENT_OK
	 * arrives.
	 */
	private RemarkInfo tempInfo;

	private Dialog imageDiglog;
	private ColorFilter cf;
	/**
	 * Reply total, seeded from extRemark.replyNum in initContext and raised by one per confirmed
	 * send.
	 */
	private int count;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every message here ends a request, so the progress indicator is hidden before any
			// case runs.
			hidePs();
			switch (msg.what) {
			case 224:
				if (goodsRemarkReplies == null) {
					goodsRemarkReplies = new ArrayList<RemarkInfo>();
				}
				// On the first page the list is still empty, so the adapter is rebuilt over the
				// new data. Later pages are appended and only need a refresh.
				if (goodsRemarkReplies.size() == 0 || mAdapter == null) {
					goodsRemarkReplies.addAll((Collection<RemarkInfo>) msg.obj);
					mAdapter = new GoodsRemarkReplyAdapter();
					mListView.setAdapter(mAdapter);
				} else {
					// 获取到更多的评论
					goodsRemarkReplies
							.addAll((Collection<RemarkInfo>) msg.obj);
					mAdapter.notifyDataSetChanged();
				}

				// The footer stays only when a full page of pageSize rows came back and the list
				// holds at least start + 1 rows. For example, with start 10 and a second page of
				// 10, the size is 20, 20 ≥ 11, and the footer is shown. A short page of 4 removes
				// the footer and nulls it, and nothing adds it back.
				if (((Collection<? extends RemarkInfo>) msg.obj).size() == pageSize
						&& goodsRemarkReplies.size() != 0
						&& start + 1 <= goodsRemarkReplies.size()) {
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
				// Undoes the step taken in onItemClick so the next footer tap asks for the same
				// page again. The guard keeps a failed first load from making start negative.
				if (start >= pageSize) {
					start -= pageSize;
				}
				showToast((CharSequence) msg.obj);
				break;
			case MSG_SEND_COMMENT_OK:
				// 发表评论成功
				count++;
				// Appends the locally built reply at the end with its placeholder creation text
				// instead of reloading from the server.
				goodsRemarkReplies.add(tempInfo);
				mAdapter.notifyDataSetChanged();
				showToast((CharSequence) msg.obj);
				((TextView) findViewById(R.id.msg_box)).setText("");

				break;
			case MSG_SEND_COMMENT_ERR:
				showToast((CharSequence) msg.obj);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 初始化布局
	 */
	@Override
	protected void initContext() {
		setContentView(R.layout.list_goods_remark_reply_three);
		initSkin();
		setTitle(ThemeManager.getTextByTag("goods") + "评论回复");

		// Without extras, the default-constructed remark and goods stay in place.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			extRemark = (RemarkInfo) bundle.getSerializable("remark");
			extGoods = (GoodInfo) bundle.getSerializable("good");
		}
		mInflater = LayoutInflater.from(baseContext);
		mListView = (ListView) this.findViewById(R.id.list);
		initHeader();
		footerView = ViewUtil.getFooterView(this);
		footerView.setVisibility(View.GONE);
		// The footer is added before setAdapter, which older ListView versions require.
		mListView.addFooterView(footerView);
		mListView.setOnItemClickListener(this);
		mAdapter = new GoodsRemarkReplyAdapter();
		mListView.setAdapter(mAdapter);
		doGetData();
		// A missing or non-numeric replyNum yields 0 here.
		count = getCountInt(extRemark.replyNum);
	}

	private void initSkin() {
		((TextView) findViewById(R.id.titleBar))
				.setBackgroundColor(ThemeManager.getColorByTag("top_bar"));
	}

	private void initHeader() {
		View headView = mInflater.inflate(
				R.layout.list_item_good_comment_detail_three, null);
		// The avatar gets its image and click handler only when the author has an image URL.
		if (!TextUtils.isEmpty(extRemark.user.getUserImage())) {
			URLImageView headImg = (URLImageView) headView
					.findViewById(R.id.head_img);
			headImg.setImageURL(extRemark.user.getUserImage());
			headImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping your own avatar opens your own page. Any other user's avatar opens
					// their friend page, with that user passed as an extra.
					if (extRemark.user.userid.equals(MPApplication.user.userid)) {
						// 如果点击自己的头像
						Intent i = new Intent(baseContext, MyMapingAct.class);
						startActivity(i);
					} else {
						Intent intent = new Intent(baseContext,
								MyFriendMainAct.class);
						intent.putExtra("user", extRemark.user);
						startActivity(intent);
					}
				}
			});
		}
		TextView nameView = (TextView) headView.findViewById(R.id.user_name);
		nameView.setText(extRemark.user.getName());

		TextView infoView = (TextView) headView.findViewById(R.id.comment_text);
		infoView.setText(extRemark.info);
		ImageView img = (ImageView) headView.findViewById(R.id.small_icon_id);
		if (!TextUtils.isEmpty(extRemark.img)) {
			img.setVisibility(View.VISIBLE);
		} else {
			img.setVisibility(View.GONE);
		}
		img.setOnClickListener(this);
		TextView timeView = (TextView) headView.findViewById(R.id.comment_time);
		timeView.setText(extRemark.getCreatedTime());
		// The header is added as non-selectable and takes list position 0, so reply rows sit at
		// positions 1 to size.
		mListView.addHeaderView(headView, null, false);
		findViewById(R.id.send).setOnClickListener(this);
	}

	private void doGetData() {
		showPs();
		IDataCallback<GetGoodsRemarkRepliesHandler> dataCallback = new IDataCallback<GetGoodsRemarkRepliesHandler>() {

			@Override
			public void onGetData(GetGoodsRemarkRepliesHandler data) {
				mHandler.obtainMessage(224, data.list)
						.sendToTarget();
			}

			@Override
			public void onError(String reason) {
				mHandler.obtainMessage(225, reason)
						.sendToTarget();
			}
		};
		// Fetches the page of replies to this remark that begins at the current start.
		logic.getGoodsRemarkRepliesPL(extRemark.id, dataCallback, start);
	}

	private class GoodsRemarkReplyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return goodsRemarkReplies == null ? 0 : goodsRemarkReplies.size();
		}

		@Override
		public Object getItem(int position) {
			return goodsRemarkReplies.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when the list has no recycled view to reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.list_goods_remark_reply_ans_three, parent,
						false);
			}
			RemarkInfo remarkInfo = goodsRemarkReplies.get(position);

			TextView nameView = (TextView) convertView
					.findViewById(R.id.user_name);
			nameView.setText(remarkInfo.user.getName());
			TextView infoView = (TextView) convertView.findViewById(R.id.info);
			infoView.setText(remarkInfo.info);
			TextView commTimeView = (TextView) convertView
					.findViewById(R.id.reply_time);
			commTimeView.setText(remarkInfo.getCreatedTime());

			return convertView;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The header is at 0 and replies fill 1 to size, so only the footer can reach size + 1.
		// With 10 replies, the footer is at 11.
		if (position >= goodsRemarkReplies.size() + 1) {
			// 获取更多
			start = start + pageSize;
			doGetData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send:
			reply();
			break;
		case R.id.small_icon_id:
			// The dialog is built on first use and kept. Its image is reloaded at the sized URL
			// every time it opens.
			if (!TextUtils.isEmpty(extRemark.img)) {
				if (imageDiglog == null) {
					imageDiglog = new Dialog(this, R.style.my_panel);
					imageDiglog.setContentView(R.layout.image_dec);
					imageDiglog.setCanceledOnTouchOutside(true);
				}
				URLImageView img = (URLImageView) imageDiglog
						.findViewById(R.id.remarkImg);
				img.setImageURL(YeetouchUtil.getSizedImg(extRemark.img,
						ImageManager.OtherSize.getSize()));
				imageDiglog.show();
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		Intent it = new Intent();
		// Result code 3 carries the reply total as a string under the key "count".
		it.putExtra("count", count + "");
		setResult(3, it);
		finish();
	}

	/**
	 * Returns 0 for null, empty or unparsable text. For example, "12" gives 12 and "abc" gives 0.
	 */
	private int getCountInt(String count) {
		int i = 0;
		try {
			if (!TextUtils.isEmpty(count)) {
				i = Integer.parseInt(count);
			}
		} catch (Exception e) {
			// ignore
		}
		return i;
	}

	private void reply() {
		// A fresh reply object is made on every tap, even when the text is then rejected.
		tempInfo = new RemarkInfo();
		tempInfo.user = MPApplication.user;
		tempInfo.createdAt = "刚刚";
		TextView editView = (TextView) findViewById(R.id.msg_box);
		String strMsg = editView.getText().toString();
		// Text shorter than 10 characters after trimming is rejected. For example, "  hi  " trims
		// to 2 characters and shows the error.
		if (TextUtils.isEmpty(strMsg) || strMsg.trim().length() < 10) {
			editView.setError("发表的内容不能少于10个字符");
		} else {
			GoodsRemarkParams params = new GoodsRemarkParams();
			// pid is the remark being answered and gid the goods it belongs to.
			params.pid = extRemark.id;
			params.gid = extGoods.id;
			params.info = strMsg.trim();
			tempInfo.info = strMsg.trim();
			IDataCallback<String> dataCallback = new IDataCallback<String>() {

				@Override
				public void onGetData(String data) {
					mHandler.obtainMessage(MSG_SEND_COMMENT_OK, data)
							.sendToTarget();
				}

				@Override
				public void onError(String reason) {
					mHandler.obtainMessage(MSG_SEND_COMMENT_ERR, reason)
							.sendToTarget();
				}
			};
			// The send result comes back through MSG_SEND_COMMENT_OK or MSG_SEND_COMMENT_ERR on
			// the main thread.
			logic.remarkGoodsPL(params, dataCallback, null);
		}
	}
}
