/*
 * Shows a paged list of remarks for the product passed in as the "good" extra, and lets a
 * logged-in user post a new remark, with an optional image, from a dialog. Pages are fetched by
 * offset through GoodLogic. Its callbacks only post messages 224 (loaded) or 225 (failed) to
 * mHandler, which appends to goodsRemarks and sets up or refreshes the adapter. Tapping the footer
 * row loads the next page. Tapping a remark opens its reply screen, using the row position as the
 * request code so onActivityResult can update that remark's reply count. A successful post appends
 * a local RemarkInfo and bumps tempTotalCount, which is handed back to the caller with result code
 * 3 on back press.
 */
package com.ralvitor.maapin.goods;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.HttpConfig;
import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.http.info.RemarkInfo;
import com.ralvitor.http.params.GoodsRemarkParams;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SyncLogic;
import com.ralvitor.logic.goods.GoodLogic;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.base.theme.ThemeManager;
import com.ralvitor.maapin.settings.account.LoginAct;
import com.ralvitor.util.ImageUtil;
import com.ralvitor.widget.BgDrawable;
import com.ralvitor.widget.URLImageView;
import com.ralvitor.widget.ViewUtil;

import java.util.ArrayList;

/**
 * 商品点评列表
 */
public class GoodsRemarkListThreeAct extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Results of posting a remark, routed through mHandler next to the 224 (page loaded) and 225
	 * (load failed) codes.
	 */
	private static final int MSG_SEND_COMMENT_OK = 3811;
	private static final int MSG_SEND_COMMENT_ERR = 3812;
	private ListView mListView;
	/**
	 * start is the offset passed to getGoodsRemarksPL: it moves 0, 10, 20 as more pages are
	 * requested and steps back one page on a failed load.
	 */
	private int start = 0, pageSize = 10;
	private GoodsRemarkAdapter mAdapter = null;
	/**
	 * Backs the adapter; each position also serves as the request code when opening that remark's
	 * reply screen.
	 */
	private ArrayList<RemarkInfo> goodsRemarks = new ArrayList<RemarkInfo>();
	private GoodLogic logic = new GoodLogic();
	private GoodInfo extGoods = new GoodInfo();// 接收前一页传递过来的商品数据
	private ColorFilter cf;
	private TextView footerView;
	private LayoutInflater mInflater;
	/**
	 * Built from the dialog text before the post request; it is appended to the list only when
	 * MSG_SEND_COMMENT_OK arrives.
	 */
	private RemarkInfo tempInfo = new RemarkInfo();
	/**
	 * Returned to the caller as "totalCount"; seeded from the extras and raised by one per
	 * successful post.
	 */
	private int tempTotalCount = 0;

	@Override
	protected void initContext() {
		this.setContentView(R.layout.list_goods_remarks_three);
		initSkin();
		mInflater = LayoutInflater.from(baseContext);
		mListView = (ListView) this.findViewById(R.id.list);
		// The footer stays hidden until a full page arrives; taps on it report a position equal to
		// goodsRemarks.size().
		footerView = ViewUtil.getFooterView(this);
		footerView.setVisibility(View.GONE);
		mListView.addFooterView(footerView);
		mListView.setOnItemClickListener(this);
		findViewById(R.id.btnComm).setOnClickListener(this);
		findViewById(R.id.bottomMenu).setOnClickListener(this);
		findViewById(R.id.search_text).setOnClickListener(this);
		Bundle bundle = this.getIntent().getExtras();
		if (null != bundle) {
			extGoods = (GoodInfo) bundle.getSerializable("good");
			// A non-empty "CommNum" extra wins over the product's remarkCount, e.g. "12" gives 12;
			// when it is absent, remarkCount is parsed instead.
			if (TextUtils.isEmpty(bundle.getString("CommNum"))) {
				tempTotalCount = getCountInt(extGoods.remarkCount);
			} else {
				tempTotalCount = getCountInt(bundle.getString("CommNum"));
			}

		}
		setTitle(ThemeManager.getTextByTag("goods") + "评论回复");
		doGetData();
	}

	private void initSkin() {
		((TextView) findViewById(R.id.titleBar)).setBackgroundColor(ThemeManager.getColorByTag("top_bar"));
		
	}
	
	@SuppressWarnings("unchecked")
	private void doGetData() {
		// The progress indicator is hidden by whichever message mHandler handles next.
		showPs();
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
	 * Null, empty or non-numeric text yields 0, e.g. "7" gives 7 and "abc" gives 0.
	 */
	private int getCountInt(String count) {
		int i = 0;
		try {
			if (!TextUtils.isEmpty(count)) {
				i = Integer.parseInt(count);
			}
		} catch (Exception e) {
		}
		return i;
	}

	/**
	 * Reads goodsRemarks directly, so every change to that list must be followed by
	 * notifyDataSetChanged or a new adapter.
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
						R.layout.list_item_good_comment_three, parent, false);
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
			// Only shows or hides the image view depending on whether the remark has an image;
			// nothing is loaded into it here.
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
			// replyNum can be rewritten by onActivityResult after the reply screen returns.
			ReplyView.setText("回复：" + remarkInfo.replyNum);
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
				if (((ArrayList<RemarkInfo>) msg.obj).size() == pageSize && goodsRemarks.size() != 0
						&& start + 1 <= goodsRemarks.size()) {
					// The footer survives only when this batch held exactly pageSize items. With
					// 10 it stays; with 7 it is removed and nulled, so no further page can be
					// requested.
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
			// Appends the locally built tempInfo rather than server data; msg.obj carries the
			// response text, which is shown as a toast.
			case MSG_SEND_COMMENT_OK:
				goodsRemarks.add(tempInfo);
				if (mAdapter == null) {
					mAdapter = new GoodsRemarkAdapter();
					mListView.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}
				tempTotalCount++;
				showToast((CharSequence) msg.obj);
				break;
			case MSG_SEND_COMMENT_ERR:
			case 225:
				// Only a failed page load undoes the offset advance made in onItemClick, e.g. 20
				// back to 10, so tapping the footer again retries the same page. A failed post
				// leaves start unchanged.
				if (msg.what == 225 && start >= pageSize) {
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
			Intent i = new Intent(this, GoodsRemarkReplyListThreeAct.class);
			RemarkInfo info = goodsRemarks.get(position);
			i.putExtra("remark", info);
			i.putExtra("good", extGoods);
			// The reply screen reports back with result code 3 and a "count" extra, matched to
			// this row through the request code.
			startActivityForResult(i, position);
		}
	}

	
	@Override
	public void onBackPressed() {
		// Always sends the current count as a string with result code 3, even when nothing
		// changed.
		Intent it = new Intent();
		it.putExtra("totalCount", tempTotalCount + "");
		setResult(3, it);
		this.finish();
	}

	@Override
	public void onClick(View v) {
		// Shared by the comment button, bottom menu and search text: without a login the user is
		// sent to the login screen, otherwise the post dialog opens.
		if (!HttpConfig.checkLogin()) {
			showToast("您还未登陆，请先登陆！");
			startActivity(LoginAct.class);
		} else {
			GoodsRemarkParams goodsRemarkParams = new GoodsRemarkParams();
			// pid "0" marks a top-level remark on product gid.
			goodsRemarkParams.pid = "0";
			goodsRemarkParams.gid = extGoods.id;
			showCommentDialog(goodsRemarkParams);
		}
	}

	private void showCommentDialog(final GoodsRemarkParams params) {
		if (params != null) {
			final View commentView = LayoutInflater.from(baseContext).inflate(
					R.layout.goods_comment_new, null);
			commentView.findViewById(R.id.titleBar).setVisibility(View.GONE);
			commentView.findViewById(R.id.main).setBackgroundDrawable(
					new BgDrawable(this));
			final LinearLayout syncLayout = (LinearLayout) commentView
					.findViewById(R.id.cb_sync);
			final SyncLogic.SyncBean syncBean = new SyncLogic.SyncBean();
			// Fills syncLayout with sync options whose choices are collected in syncBean and read
			// as params.sns on commit.
			SyncLogic.addSyncViews(this, syncLayout, syncBean);
			final Dialog commentDialog = new AlertDialog.Builder(baseContext)
					.setTitle(ThemeManager.getTextByTag("goods") + "点评")
					.setView(commentView).setInverseBackgroundForced(false)
					.create();
			final ImageView imageView = (ImageView) commentView.findViewById(R.id.input_img);
			// Clears any image picked for an earlier dialog so it is not uploaded with this post.
			filePath = null;
			// Replaced for each dialog so a picked image previews in this dialog's ImageView.
			this.imageCallBack = new ImageCallBack() {
				@Override
				public void onResult(Bitmap bitmap) {
					imageView.setImageBitmap(bitmap);
				}
			};
			commentView.findViewById(R.id.btn_upload).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Request code 1; the pick comes back through the RESULT_OK branch of
					// onActivityResult.
					ImageUtil.intentToGetImg(GoodsRemarkListThreeAct.this, 1);
				}
			});
			commentView.findViewById(R.id.btn_commit).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							TextView editView = (TextView) commentView
									.findViewById(R.id.input_text);
							String str = editView.getText().toString();
							// Empty text or fewer than 10 characters sets an error and leaves the
							// dialog open without sending.
							if (TextUtils.isEmpty(str)) {
								editView.setError("您还没输入内容!");
							} else if (str.length() < 10) {
								editView.setError("至少输入10个字符!");
							} else {
								params.sns = syncBean == null ? "" : syncBean
										.getSns();
								params.info = str;
								tempInfo = new RemarkInfo();
								tempInfo.user = MPApplication.user;
								tempInfo.createdAt = "刚刚";
								tempInfo.info = str;
						IDataCallback<String> dataCallback = new IDataCallback<String>() {
	
									@Override
									public void onGetData(String data) {
										mHandler.obtainMessage(MSG_SEND_COMMENT_OK, data).sendToTarget();
									}
	
									@Override
									public void onError(String reason) {
										mHandler.obtainMessage(MSG_SEND_COMMENT_ERR, reason).sendToTarget();
									}
								};
								// filePath is null when no usable image was picked, in which case
								// no image goes with the post.
								new GoodLogic().remarkGoodsPL(params, dataCallback, filePath);
								// Dismissed right after the request starts; the outcome arrives
								// later through mHandler.
								commentDialog.dismiss();
							}
						}
					});
			commentDialog.show();
		}
	}
	
	private ImageCallBack imageCallBack;
	private String filePath;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (data != null) {
				filePath = ImageUtil.getImagePath(this, data.getData());
				Bitmap bm = ImageUtil.getBitmap(filePath, 60);
				// If no bitmap can be produced, the path is dropped so the post goes without an
				// image.
				if (bm == null) {
					filePath = null;
				} else if (imageCallBack != null) {
					imageCallBack.onResult(bm);
				}
			}
	
		}else if (resultCode == 3) {
			if (data != null) {
				// requestCode is the list index the reply screen was opened from.
				goodsRemarks.get(requestCode).replyNum = data.getStringExtra("count");
				mListView.invalidateViews();
			}
			
		}
	}
	
	/**
	 * Lets onActivityResult pass a picked bitmap to whichever dialog is currently open.
	 */
	private static interface ImageCallBack {
		public void onResult(Bitmap bitmap);
	}
}
