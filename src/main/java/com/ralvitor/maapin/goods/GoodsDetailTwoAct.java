/*
 * Shows the details of one good, whose id comes from the serialized "good" extra, and lets a
 * logged-in user comment on it, share it, add it to favourites, or open its shop. doGetData asks
 * GoodLogic for the full record, and its callback posts message 224 or 225 to mHandler. Each
 * result is applied on the handler's thread, which calls setData and sets isCanDO. onClick ignores
 * every tap until isCanDO is true. The comment dialog, onActivityResult and the fields filePath
 * and imageCallBack share state, so a picture chosen in the gallery is previewed in the open
 * dialog and its path is sent with the comment.
 */
package com.ralvitor.maapin.goods;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvitor.http.HttpConfig;
import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.http.info.PoiInfo;
import com.ralvitor.http.params.AddFavParams;
import com.ralvitor.http.params.GoodsRemarkParams;
import com.ralvitor.http.params.ShareParam;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SyncLogic;
import com.ralvitor.logic.fav.MyFavLogic;
import com.ralvitor.logic.goods.GoodLogic;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.base.theme.ThemeManager;
import com.ralvitor.maapin.search.ShareAct;
import com.ralvitor.maapin.search.ShopDetailAct;
import com.ralvitor.maapin.settings.account.LoginAct;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.ImageUtil;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.BgDrawable;
import com.ralvitor.widget.URLImageView;

public class GoodsDetailTwoAct extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Full record fetched by doGetData; it replaces the default instance and is what setData and
	 * the click handlers read.
	 */
	private GoodLogic logic = new GoodLogic();
	/**
	 * Partial record from the launching intent; only its id and name are used here.
	 */
	private GoodInfo extraGoods = new GoodInfo();
	private GoodInfo goodInfo = new GoodInfo();

	/**
	 * Gate for onClick: false while a fetch is in flight or after it failed, true only after
	 * setData has run for a successful fetch.
	 */
	private boolean isCanDO = false;

	/**
	 * Local remark counter: seeded from goodInfo.remarkCount in setData and bumped after each
	 * successful comment, so the title updates without a refetch.
	 */
	private int tempCount = 0;

	protected static final int MSG_ADD_FAV_OK = 0xee0;
	protected static final int MSG_ADD_FAV_ERR = 0xee1;
	private static final int MSG_SEND_COMMENT_OK = 0xee3;
	private static final int MSG_SEND_COMMENT_ERR = 0xee4;
	private static final int MSG_SHARE_GOODS_OK = 0xee5;
	private static final int MSG_SHARE_GOODS_ERR = 0xee6;

	/**
	 * Built once in initSkin and shared by all three toolbar icons.
	 */
	private ColorFilter cf;

	/**
	 * Every callback result is posted here, so the view updates run on the thread that owns this
	 * handler whichever thread the callback came from; the progress indicator is hidden for every
	 * message type.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hidePs();
			switch (msg.what) {
			case MSG_ADD_FAV_OK:
				showToast((CharSequence) msg.obj);
				break;
			case MSG_ADD_FAV_ERR:
				showToast((CharSequence) msg.obj);
				break;


			case MSG_SEND_COMMENT_OK:
				// Example: remarkCount "5" gives tempCount 5 in setData; one successful comment
				// makes it 6 and the title is rewritten with 6.
				tempCount++;
				goodInfo.remarkCount = tempCount+"";
				TextView titleView = (TextView) findViewById(R.id.title_comment);
				titleView.setText("相关评论："+goodInfo.remarkCount);
				showToast((CharSequence) msg.obj);
				break;
			case MSG_SEND_COMMENT_ERR:
				showToast((CharSequence) msg.obj);
				break;
			case MSG_SHARE_GOODS_OK:
				showToast((CharSequence) msg.obj);
				break;
			case MSG_SHARE_GOODS_ERR:
				showToast((CharSequence) msg.obj);
				break;
			// Posted by doGetData's success callback after goodInfo has already been replaced, so
			// setData sees the new record.
			case 224:
				setData();
				isCanDO = true;
				break;
			// Posted by the failure callback; clicks stay disabled until a later fetch succeeds.
			case 225:
				isCanDO = false;
				showToast((CharSequence) msg.obj);
				break;
			}
		}
	};

	@Override
	protected void initContext() {
		setContentView(R.layout.goods_detail_two);

		// The EXTRA_FROM_BUILDING flag chooses which of the two bars is visible: the "into biz"
		// bar when it is true, the other one otherwise.
		if(getIntent().getBooleanExtra(IntentExtras.EXTRA_FROM_BUILDING, false))
		{
			findViewById(R.id.inclueId).setVisibility(View.GONE);
			findViewById(R.id.intoBizId).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.inclueId).setVisibility(View.VISIBLE);
			findViewById(R.id.intoBizId).setVisibility(View.GONE);
		}
		initSkin();

		// Without extras there is no good to load, so the activity closes at once; the toolbar
		// listeners are attached only when extras exist.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			extraGoods = (GoodInfo) bundle.getSerializable("good");
			setTitle(extraGoods.name);
			((TextView) findViewById(R.id.titleBar)).setText(extraGoods.name);
			findViewById(R.id.btnComm).setOnClickListener(this);
			findViewById(R.id.btnShare).setOnClickListener(this);
			findViewById(R.id.btnFavor).setOnClickListener(this);

			findViewById(R.id.btn_go_biz).setOnClickListener(this);
			doGetData();
		} else {
			this.finish();
			showToast("访问异常");

		}

	}

	private void initSkin() {
		int menuColor = ThemeManager.getColorByTag("menu");
		int topColor = ThemeManager.getColorByTag("top_bar");

		// A LightingColorFilter multiplies each colour channel by menuColor and adds 0, so white
		// parts of the icons take the menu colour and black parts stay black.
		cf = new LightingColorFilter(menuColor, 0);

		((LinearLayout) findViewById(R.id.topbarId)).setBackgroundColor(topColor);
		((LinearLayout) findViewById(R.id.intoBizId)).setBackgroundColor(topColor);

		Drawable d1 = getResources().getDrawable(R.drawable.btn_pl);
		d1.setColorFilter(cf);
		((Button) findViewById(R.id.btnComm))
				.setCompoundDrawablesWithIntrinsicBounds(null, d1, null, null);
		Drawable d2 = getResources().getDrawable(R.drawable.btn_fx);
		d2.setColorFilter(cf);
		((Button) findViewById(R.id.btnShare))
				.setCompoundDrawablesWithIntrinsicBounds(null, d2, null, null);
		Drawable d3 = getResources().getDrawable(R.drawable.btn_sc);
		d3.setColorFilter(cf);
		((Button) findViewById(R.id.btnFavor))
				.setCompoundDrawablesWithIntrinsicBounds(null, d3, null, null);
		((ImageView)findViewById(R.id.top_bg)).setVisibility(View.VISIBLE);
	}

	/**
	 * The flag is cleared before the request so taps during loading are ignored; the result comes
	 * back through mHandler as 224 or 225.
	 */
	private void doGetData() {
		isCanDO = false;
		showPs();
		IDataCallback<GoodInfo> dataCallback = new IDataCallback<GoodInfo>() {
			@Override
			public void onGetData(GoodInfo data) {
				goodInfo = data;
				mHandler.obtainMessage(224)
						.sendToTarget();
			}

			@Override
			public void onError(String reason) {
				mHandler.obtainMessage(225, reason)
						.sendToTarget();
			}
		};
		logic.getGoodDetailPL(extraGoods.id,
				dataCallback);
	}
	
	/**
	 * Parses a count string leniently: null or empty gives 0, and non-numeric text such as "abc"
	 * makes parseInt throw, which is swallowed, so it also gives 0.
	 */
	private int getCountInt(String count){
		int i =0;
		try {
			if(!TextUtils.isEmpty(count)){
				i=Integer.parseInt(count);
			}
		} catch (Exception e) {
		}
		
		return i;
	}
	
	/**
	 * Fills the view from goodInfo; the latest-remark block is shown and made clickable only when
	 * the remark has a non-empty id.
	 */
	private void setData() {
		setTitle(goodInfo.name);
		((TextView) findViewById(R.id.titleBar2)).setText(goodInfo.name);
		((TextView) findViewById(R.id.nameId)).setText(goodInfo.name);
		URLImageView goodsImg=(URLImageView) findViewById(R.id.img);
		goodsImg.setImageURL(YeetouchUtil.getSizedImg(goodInfo.img, ImageManager.ThemeThreeSizes.ALL_SIZE));
		
		TextView priceView = (TextView) findViewById(R.id.goods_price);
		priceView.setText(String.format("￥%s元", goodInfo.price)+"/"+goodInfo.unit);

		TextView infoView = (TextView) findViewById(R.id.goods_info);
		infoView.setText(goodInfo.info);

		// 最新商品点评
		if(!TextUtils.isEmpty(goodInfo.remark.id)){
			findViewById(R.id.comment_item).setVisibility(View.VISIBLE);
			TextView titleView = (TextView) findViewById(R.id.title_comment);
			// The count is appended to the title text already in the view.
			titleView.setText(titleView.getText()+goodInfo.remarkCount);
			titleView.setOnClickListener(this);
			// tempCount is only seeded here, so when there is no remark it keeps its previous
			// value (0 on first load).
			tempCount = getCountInt(goodInfo.remarkCount);
			((LinearLayout)findViewById(R.id.comment_item)).setOnClickListener(this);
			URLImageView headImg=(URLImageView) findViewById(R.id.head_img);
			headImg.setImageURL(goodInfo.remark.user.getUserImage());
			TextView nameView = (TextView) findViewById(R.id.user_name);
			nameView.setText(goodInfo.remark.user.getName());
			TextView commView=(TextView)findViewById(R.id.comment_text);
			commView.setText(goodInfo.remark.info);
			TextView timeView=(TextView)findViewById(R.id.comment_time);
			timeView.setText(goodInfo.remark.getCreatedTime());
		}else{
			findViewById(R.id.comment_item).setVisibility(View.GONE);
		}
		
		TextView ReplyView=(TextView)findViewById(R.id.comment_relay_count);
		ReplyView.setText(goodInfo.remark.replyNum);
	}



	@Override
	public void onClick(View v) {
		// All buttons, including the shop button, do nothing until a detail fetch has succeeded.
		if(isCanDO){
		Intent i = new Intent();
		switch (v.getId()) {
		// Tapping the remark block or its title opens the same remark list, passing the whole
		// fetched record.
		case R.id.comment_item:
			i.setClass(GoodsDetailTwoAct.this, GoodsRemarkListTwoAct.class);
			i.putExtra("good", goodInfo);
			startActivity(i);
			break;
		case R.id.title_comment:
			i.setClass(GoodsDetailTwoAct.this, GoodsRemarkListTwoAct.class);
			i.putExtra("good", goodInfo);
			startActivity(i);
			break;
		case R.id.btnComm:
			if (!HttpConfig.checkLogin()) {
				showToast("您还未登陆，请先登陆！");
				startActivity(LoginAct.class);
			} else {
				// A new remark on the good itself: pid is set to "0" and gid to the good's id; the
				// dialog fills in text and sync targets.
				GoodsRemarkParams goodsRemarkParams = new GoodsRemarkParams();
				goodsRemarkParams.pid = "0";
				goodsRemarkParams.gid = goodInfo.id;
				showCommentDialog(goodsRemarkParams);
			}
			break;
		case R.id.btnShare:
			if (!HttpConfig.checkLogin()) {
				showToast("您还未登陆，请先登陆！");
				startActivity(LoginAct.class);
			} else {
				new AlertDialog.Builder(baseContext)
						.setInverseBackgroundForced(true)
						.setTitle("分享")
						.setIcon(R.drawable.b8)
						.setItems(new String[] { "微博社区", "站内信" },
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Item 1 opens ShareAct with a ShareParam naming the goods
										// table and this id; item 0 first asks SyncLogic for the
										// sync targets.
										if (which == 1) {
											Intent it = new Intent(baseContext,
													ShareAct.class);
											ShareParam sp = new ShareParam();
											sp.tab_name = AddFavParams.TabName.biz_base_goodses
													.toString();
											sp.tab_id = goodInfo.id;
											it.putExtra("share", sp);
											it.putExtra(
													IntentExtras.EXTRA_FROMPL,
													true);
											startActivity(it);
										} else {
											SyncLogic.createSyncDialog(baseContext,
													new IDataCallback<String>() {

														@Override
														public void onGetData(
																String data) {
															String sns = data;
															// An empty sync selection ends the flow silently;
															// only a non-empty value triggers the share request.
															if (!TextUtils
																	.isEmpty(sns)) {
																IDataCallback<String> callback = new IDataCallback<String>() {

																	@Override
																	public void onGetData(
																			String data) {
																		mHandler.obtainMessage(
																				MSG_SHARE_GOODS_OK,
																				data)
																				.sendToTarget();
																	}

																	@Override
																	public void onError(
																			String reason) {
																		mHandler.obtainMessage(
																				MSG_SHARE_GOODS_ERR,
																				reason)
																				.sendToTarget();
																	}
																};
																logic.shareGoodsWithWeiBoPL(
																		sns,
																		goodInfo.id,
																		callback);
															}
														}

														@Override
														public void onError(
																String reason) {
															mHandler
																	.obtainMessage(
																			MSG_SHARE_GOODS_ERR,
																			reason)
																	.sendToTarget();
														}
													}).show();
										}
									}
								}).show();
			}
			break;
		case R.id.btnFavor:
			if (!HttpConfig.checkLogin()) {
				showToast("您还未登陆，请先登陆！");
				startActivity(LoginAct.class);
			} else {
				IDataCallback<String> dataCallback = new IDataCallback<String>() {
					@Override
					public void onGetData(String data) {
						mHandler.obtainMessage(MSG_ADD_FAV_OK, data)
								.sendToTarget();
					}

					@Override
					public void onError(String reason) {
						mHandler.obtainMessage(MSG_ADD_FAV_ERR, reason)
								.sendToTarget();
					}
				};

				// The favourite is keyed by the goods table name plus the good's id; the result
				// string is shown as a toast.
				AddFavParams favParams = new AddFavParams();
				favParams.tabName = AddFavParams.TabName.biz_base_goodses.toString();
				favParams.tabId = goodInfo.id;
				new MyFavLogic().addToMyFavPL(favParams, dataCallback);
			}
			break;

		case R.id.btn_go_biz:
			// The shop screen expects a list of POIs and an index, so a one-element array with
			// index 0 is built from the good's POI. This button does not check login.
			Intent it = new Intent(this, ShopDetailAct.class);
			PoiInfo p = new PoiInfo();
			p.name = goodInfo.poi.biz_base_name;
			p.id = goodInfo.poi.id;
			it.putExtra(IntentExtras.EXTRA_POI_LIST, new PoiInfo[] { p });
			it.putExtra("index", 0);

			startActivity(it);
		}
		}
	}

	/**
	 * A null params does nothing. Each call builds a fresh dialog view and sync-option views, and
	 * rebinds the shared picture state to this dialog.
	 */
	private void showCommentDialog(final GoodsRemarkParams params) {
		if (params != null) {
			final View commentView = LayoutInflater.from(baseContext).inflate(
					R.layout.goods_comment_new, null);
			commentView.findViewById(R.id.titleBar).setVisibility(View.GONE);
			commentView.findViewById(R.id.main).setBackgroundDrawable(new BgDrawable(this));
			final LinearLayout syncLayout = (LinearLayout) commentView
					.findViewById(R.id.cb_sync);
			final SyncLogic.SyncBean syncBean = new SyncLogic.SyncBean();
			SyncLogic.addSyncViews(this, syncLayout, syncBean);

			final Dialog commentDialog = new AlertDialog.Builder(baseContext)
					.setTitle("商品点评").setView(commentView)
					.setInverseBackgroundForced(false).create();
			final ImageView imageView = (ImageView) commentView
					.findViewById(R.id.input_img);
			// receives the picture chosen in onActivityResult
			filePath = null;
			// Replaces any earlier callback so onActivityResult previews the picture in this
			// dialog's ImageView.
			imageCallBack = new ImageCallBack() {
				@Override
				public void onResult(Bitmap bitmap) {
					imageView.setImageBitmap(bitmap);
				}
			};
			((View) commentView.findViewById(R.id.btn_upload))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens the image picker with request code 1; the result arrives in
							// onActivityResult.
							ImageUtil.intentToGetImg(GoodsDetailTwoAct.this, 1);
						}
					});

			((View) commentView.findViewById(R.id.btn_commit))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							TextView editView = (TextView) commentView
									.findViewById(R.id.input_text);
							String str = editView.getText().toString();
							// Input rules: empty text or fewer than 10 characters sets an error on
							// the field and keeps the dialog open; only valid text is sent and
							// closes it.
							if (TextUtils.isEmpty(str)) {
								editView.setError("您还没输入内容!");
							} else if (str.length() < 10) {
								editView.setError("至少输入10个字符!");
							} else {
								params.sns = syncBean == null ? ""
										: syncBean.getSns();
								params.info = str;
								IDataCallback<String> dataCallback = new IDataCallback<String>() {
									@Override
									public void onGetData(String data) {
										mHandler.obtainMessage(
												MSG_SEND_COMMENT_OK, data)
												.sendToTarget();
									}

									@Override
									public void onError(String reason) {
										mHandler.obtainMessage(
												MSG_SEND_COMMENT_ERR, reason)
												.sendToTarget();
									}
								};
								// filePath is whatever onActivityResult last kept, or null when no
								// readable picture was chosen since the dialog opened.
								new GoodLogic().remarkGoodsPL(params,
										dataCallback, filePath);
								commentDialog.dismiss();
							}
						}
					});
			commentDialog.show();
		}
	}

	/**
	 * Path of the picture to attach to the next comment; reset to null each time the dialog opens.
	 */
	private String filePath;
	private ImageCallBack imageCallBack;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every OK result that carries data is handled the same way, whatever its request code.
		if (resultCode == Activity.RESULT_OK && data != null) {
			filePath = ImageUtil.getImagePath(this, data.getData());
			Bitmap bm = ImageUtil.getBitmap(filePath, 60);
			// When the file cannot be decoded, the path is dropped so the comment is sent without
			// an attachment.
			if (bm == null) {
				filePath = null;
			} else {
				if (imageCallBack != null) {
					imageCallBack.onResult(bm);
				}
			}
		}
	}

	/**
	 * Lets onActivityResult hand the decoded bitmap to whichever comment dialog is currently open.
	 */
	private interface ImageCallBack {
		public void onResult(Bitmap bm);
	}
}
