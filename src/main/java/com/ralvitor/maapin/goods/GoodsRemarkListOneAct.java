/*
 * Shows a paged list of remarks for one good, which arrives in the launching intent's "good"
 * extra, and lets a logged-in user post a new remark. GoodLogic requests report through
 * IDataCallback objects, and these forward each result as a message to mHandler. The handler
 * appends pages, shows or removes the load-more footer, or appends the locally built remark once a
 * post succeeds. Paging depends on the start offset, which advances by pageSize when the footer is
 * tapped and steps back when a load fails. Picked images and updated reply counts come back
 * through onActivityResult, and pressing back returns tempCount as "totalCount".
 */
package com.ralvitor.maapin.goods;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.BgDrawable;
import com.ralvitor.widget.URLImageView;
import com.ralvitor.widget.ViewUtil;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 商品评论列表
 */
public class GoodsRemarkListOneAct extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Message codes for the outcome of posting a remark; mHandler handles them alongside 224 and
	 * 225, which report page loads.
	 */
	private static final int MSG_SEND_COMMENT_ERR = 3812;
	private static final int MSG_SEND_COMMENT_OK = 3811;

	private LayoutInflater mInflater;
	private TextView footerView;
	private ListView mListView;
	/**
	 * Offset of the page to request next; it only moves in steps of pageSize.
	 */
	private int start = 0;
	private int pageSize = 10;
	
	private GoodsRemarkAdapter mAdapter = null;
	private ArrayList<RemarkInfo> goodsRemarks = new ArrayList<RemarkInfo>();
	private GoodLogic logic = new GoodLogic();
	private GoodInfo extGoods = new GoodInfo();
	private ColorFilter cf;
	/**
	 * Remark being posted, built when the comment is committed and added to the list only after
	 * the server reports success.
	 */
	private RemarkInfo tempInfo = new RemarkInfo();
	/**
	 * Remark count returned on back; it starts from the good's remarkCount and grows by one per
	 * successful post.
	 */
	private int tempCount = 0;

	/**
	 * 
	 * @see com.ralvitor.maapin.base.BaseActivity#initContext()
	 */
	@Override
	protected void initContext() {
		setContentView(R.layout.list_goods_remarks_one);
		initSkin();
		mInflater = LayoutInflater.from(baseContext);
		mListView = (ListView) findViewById(R.id.list);
		// The footer is added before any adapter and stays hidden until a full page arrives; it
		// acts as the load-more row, whose position equals the list size in onItemClick.
		footerView = ViewUtil.getFooterView(this);
		footerView.setVisibility(View.GONE);
		mListView.addFooterView(footerView);
		mListView.setOnItemClickListener(this);
		
		findViewById(R.id.btnComm).setOnClickListener(this);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			extGoods = (GoodInfo) bundle.getSerializable("good");
			setTitle(extGoods.name);
		}
		// Without extras, extGoods remains the empty GoodInfo from the field initializer, so its
		// id, name and remarkCount are used as they are.
		tempCount = YeetouchUtil.getIntFromString(extGoods.remarkCount);
			
		setTitle(extGoods.name);
		doGetData();
	}

	/**
	 * 初始化皮肤
	 */
	private void initSkin() {
		// Multiplies colors by the theme's menu color and adds no offset.
		cf = new LightingColorFilter(ThemeManager.getColorByTag("menu"), 0);
		((LinearLayout) findViewById(R.id.topbarId)).setBackgroundColor(ThemeManager.getColorByTag("top_bar"));
		((ImageView) findViewById(R.id.top_bg)).setVisibility(View.VISIBLE);

	}

	/**
	 * 请求网络，获取数据
	 */
	private void doGetData() {
		showPs();
		IDataCallback<ArrayList<RemarkInfo>> dataCallback = new IDataCallback<ArrayList<RemarkInfo>>() {

			@Override
			public void onGetData(ArrayList<RemarkInfo> data) {
				// Results go through mHandler so that list and toast updates run on the looper
				// thread that created the handler.
				mHandler.obtainMessage(224, data).sendToTarget();
			}

			@Override
			public void onError(String reason) {
				mHandler.obtainMessage(225, reason).sendToTarget();
			}
		};
		// Requests the page beginning at start; the result arrives as message 224 or 225.
		logic.getGoodsRemarksPL(extGoods.id, dataCallback, start);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Progress is hidden for every message, including the outcome of a post.
			hidePs();
			switch (msg.what) {
				case 224:
					if (goodsRemarks == null) {
						goodsRemarks = new ArrayList<RemarkInfo>();
					}
					// The first batch, or any batch arriving before an adapter exists, creates and
					// sets the adapter; later pages only append and notify.
					if(goodsRemarks.size() == 0 || mAdapter == null){
						goodsRemarks.addAll((Collection<? extends RemarkInfo>) msg.obj);
						mAdapter = new GoodsRemarkAdapter();
						mListView.setAdapter(mAdapter);
					}else{
						goodsRemarks.addAll((Collection<? extends RemarkInfo>) msg.obj);
						mAdapter.notifyDataSetChanged();
					}
					// The footer stays only after a full page. Example: start 10, 10 items
					// returned, list size 20, and 11 <= 20, so the footer is shown. A page of 4
					// items removes the footer for good, and footerView becomes null so later
					// messages skip it.
					if(((Collection<? extends RemarkInfo>) msg.obj).size() == pageSize && goodsRemarks.size() != 0 && start + 1 <= goodsRemarks.size()){
						if(footerView != null) {
							footerView.setVisibility(View.VISIBLE);
						}
					}else{ 
						//没有更多数据时移除footerview
						if(footerView != null){
							footerView.setVisibility(View.GONE);
							mListView.removeFooterView(footerView);
							footerView = null;
						}
					}
					break;
					
				case 225:
					// Undoes the step taken in onItemClick, so the next footer tap asks for the
					// same page again; a start of 0 stays 0.
					if (start >= pageSize) {
						start -= pageSize;
					}
					showToast((CharSequence) msg.obj);
					break;
					
				case MSG_SEND_COMMENT_OK:
					tempCount ++;
					// The posted remark goes to the end of the list, after all loaded pages.
					goodsRemarks.add(tempInfo);
					if (mAdapter == null) {
						mAdapter = new GoodsRemarkAdapter();
						mListView.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged();
					}
					showToast((CharSequence) msg.obj);
					break;
				case MSG_SEND_COMMENT_ERR:
					showToast((CharSequence) msg.obj);
					break;

			}

		};
	};

	private class GoodsRemarkAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts only remarks; the ListView adds the footer row itself, so the footer's
			// position equals this count.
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
				// Rows are recycled, so every field below is set again on each call to keep a
				// reused row from showing its previous remark.
				convertView = mInflater.inflate(R.layout.list_item_good_comment_one, parent, false);
			}
			RemarkInfo remarkInfo = goodsRemarks.get(position);
			if (!TextUtils.isEmpty(remarkInfo.user.getUserImage())){
				URLImageView headImg = (URLImageView) convertView.findViewById(R.id.head_img);
				headImg.setImageURL(remarkInfo.user.getUserImage());
			}else {
				URLImageView headImg = (URLImageView) convertView.findViewById(R.id.head_img);
				headImg.setImageURL(remarkInfo.user.getUserImage());
			}
			// The image view is shown only when the remark has a non-empty img string; no image is
			// loaded into it here.
			convertView.findViewById(R.id.img).setVisibility(TextUtils.isEmpty(remarkInfo.img) ? View.GONE : View.VISIBLE);
			TextView nameView = (TextView) convertView.findViewById(R.id.user_name);
			nameView.setText(remarkInfo.user.getName());
			TextView infoView = (TextView) convertView.findViewById(R.id.comment_text);
			infoView.setText(remarkInfo.info);
			TextView timeView = (TextView) convertView.findViewById(R.id.comment_time);
			timeView.setText(remarkInfo.getCreatedTime());
			TextView ReplyView = (TextView) convertView.findViewById(R.id.comment_relay_count);
			// replyNum is a String, so it is shown as text rather than looked up as a resource id.
			ReplyView.setText(remarkInfo.replyNum);
			return convertView;
		}

	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// The count goes out as a string under "totalCount" with result code 3, the same
		// convention onActivityResult reads back from the reply list.
		intent.putExtra("totalCount", "" + tempCount);
		setResult(3, intent);
		finish();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A position at or past the list size is the footer row.
		if (position >= goodsRemarks.size()) {// 查看更多
			start += pageSize;
			doGetData();
		} else {
			Intent intent = new Intent(this, GoodsRemarkReplyListOneAct.class);
			RemarkInfo info = goodsRemarks.get(position);
			intent.putExtra("remark", info);
			intent.putExtra("good", extGoods);
			// The row position is the request code, so onActivityResult can find which remark's
			// reply count to update.
			startActivityForResult(intent, position);
		}
	}

	@Override
	public void onClick(View v) {
		if (!HttpConfig.checkLogin()) {
			showToast("您还未登陆，请先登陆！");
			startActivity(LoginAct.class);
     	}else{
			GoodsRemarkParams goodsRemarkParams = new GoodsRemarkParams();
			// Params carry the good id and a pid of "0"; sns and info are filled in when the
			// dialog is committed.
			goodsRemarkParams.pid = "0";
			goodsRemarkParams.gid = extGoods.id;
			showCommentDialog(goodsRemarkParams);
	  }
	}
	
	/**
	   * 显示商品点评对话框并提交点评
	   * @param params
	   */
	private void showCommentDialog(final GoodsRemarkParams params) {
		if (params != null) {
			final View commentView = LayoutInflater.from(baseContext).inflate(R.layout.goods_comment_new, null);
			commentView.findViewById(R.id.titleBar).setVisibility(View.GONE);
			commentView.findViewById(R.id.main).setBackgroundDrawable(new BgDrawable(this));
			LinearLayout syncLayout = (LinearLayout) commentView.findViewById(R.id.cb_sync);
			final SyncLogic.SyncBean syncBean = new SyncLogic.SyncBean();
			SyncLogic.addSyncViews(this, syncLayout, syncBean);
			
			
			final Dialog commentDialog = new AlertDialog.Builder(baseContext)//
					.setTitle(ThemeManager.getTextByTag("goods") + "点评")//
					.setView(commentView).setInverseBackgroundForced(false).create();
			final ImageView imageView = (ImageView)commentView.findViewById(R.id.input_img);
			// filePath is cleared so that an image picked for an earlier dialog is not sent with
			// this one, and imageCallBack is replaced so that a picked bitmap previews in this
			// dialog.
			filePath = null;
			imageCallBack = new ImageCallBack() {
				@Override
				public void onResult(Bitmap bitmap) {
					imageView.setImageBitmap(bitmap);
				}
			};
			commentView.findViewById(R.id.btn_upload).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// onActivityResult ignores this request code 1 and matches the picker only by
					// result code -1.
					ImageUtil.intentToGetImg(GoodsRemarkListOneAct.this, 1);
				}
			});
			commentView.findViewById(R.id.btn_commit)
			.setOnClickListener(new View.OnClickListener() {
 	
				@Override
				public void onClick(View v) {
					TextView editView = (TextView) commentView.findViewById(R.id.input_text);
					String content = editView.getText().toString();
					// Empty text, or text of 9 characters or fewer, sets an error on the field and
					// keeps the dialog open; only 10 or more characters are sent.
					if (TextUtils.isEmpty(content)) {
						editView.setError("您还没输入内容!");
					} else if (content.length() < 10) {
						editView.setError("至少输入10个字符!");
					} else {
						
						params.sns = syncBean == null ? "" : syncBean.getSns();
						params.info = content;
						// The remark is built before the request, so on success the handler
						// appends it with the current user, the text and "刚刚" as its created time.
						tempInfo = new RemarkInfo();
						tempInfo.user = MPApplication.user;
						tempInfo.createdAt = "刚刚";
						tempInfo. info = content;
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
						new GoodLogic().remarkGoodsPL(params, dataCallback,filePath);
						// The dialog closes as soon as the request starts, without waiting for the
						// response; the outcome appears as a toast.
						commentDialog.dismiss();
					}
				}
			});
			commentDialog.show();
		}
	}
	private String filePath;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK, returned by the image picker. If decoding the picked path with
		// ImageUtil.getBitmap gives null, the path is cleared so no image is sent.
		if(resultCode == -1){
			if(data != null){
				filePath = ImageUtil.getImagePath(this, data.getData());
				Bitmap bm = ImageUtil.getBitmap(filePath, 60);
				if (bm == null) {
					filePath = null;
				} else {
					if (imageCallBack != null) {
						imageCallBack.onResult(bm);
					}
				} 
			}
		//从回复列表返回，更新回复数
		}else if(resultCode == 3){
			if(data != null) {
				// requestCode is the row position passed in onItemClick; the returned count
				// replaces that remark's replyNum and the visible rows are redrawn.
				goodsRemarks.get(requestCode).replyNum = data.getStringExtra("totalCount");
				mListView.invalidateViews();
			}
		}
	}
	
	/**
	 * Lets onActivityResult reach the preview ImageView of the comment dialog opened most
	 * recently.
	 */
	private interface ImageCallBack {
		public void onResult(Bitmap bitmap);
	}
	private ImageCallBack imageCallBack;
	
}
