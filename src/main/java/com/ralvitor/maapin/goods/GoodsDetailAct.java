/*
 * Detail screen for one goods item. initContext reads the "good" and "fromVip" extras, hides the
 * comment, favorite and price buttons for VIP entry, and calls doGetData. doGetData loads the full
 * GoodInfo through GoodLogic and posts 224 or 225 to mHandler, where setData fills in the image,
 * price, description and latest remark. onClick sends each button to its action: the remark list,
 * a comment dialog, sharing, a price search, or adding a favorite. Comment, share and favorite
 * first require a login. Background results all come back as Handler messages, which hide the
 * progress indicator and show a toast. showCommentDialog and onActivityResult share filePath and
 * imageCallBack, so an image picked while the dialog is open appears in it and is sent with the
 * remark.
 */
package com.ralvitor.maapin.goods;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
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
import com.ralvitor.logic.search.SearchCondistion;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.search.SearchResultAct;
import com.ralvitor.maapin.search.ShareAct;
import com.ralvitor.maapin.search.ShopDetailAct;
import com.ralvitor.maapin.settings.account.LoginAct;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.ImageUtil;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.BgDrawable;
import com.ralvitor.widget.URLImageView;

/**
 * 商品详情页
 * 
 * 
 */
public class GoodsDetailAct extends BaseActivity implements View.OnClickListener {
	/**
	 * Handler codes for share, comment and favorite results; the detail load uses the bare codes
	 * 224 and 225.
	 */
	private static final int MSG_SEND_COMMENT_OK = 3811;
	private static final int MSG_SEND_COMMENT_ERR = 3812;
	private static final int MSG_SHARE_GOODS_OK = 3813;
	private static final int MSG_SHARE_GOODS_ERR = 3814;
	protected static final int MSG_ADD_FAV_ERR = 3809;
	protected static final int MSG_ADD_FAV_OK = 3808;
	private GoodLogic logic = new GoodLogic();
	/**
	 * extraGoods is the item passed in the intent; goodInfo is replaced by the fetched details
	 * once they load.
	 */
	private GoodInfo extraGoods = new GoodInfo();
	private GoodInfo goodInfo = new GoodInfo();

	/**
	 * True when opened with "fromVip"; it hides buttons, drops the shop button and trims the share
	 * choices.
	 */
	private boolean extraFromVip = false;

	@Override
	protected void initContext() {
		setContentView(R.layout.goods_detail);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			extraFromVip = bundle.getBoolean("fromVip");
			extraGoods = (GoodInfo) bundle.getSerializable("good");
			// The title shows the passed item's name until setData replaces it with the fetched
			// name.
			setTitle(extraGoods.name);
			initTitleBar();
			if (extraFromVip) {
				findViewById(R.id.btnComm).setVisibility(View.GONE);
				findViewById(R.id.btnFavor).setVisibility(View.GONE);
				findViewById(R.id.btnPrice).setVisibility(View.GONE);
			}
			findViewById(R.id.btnComm).setOnClickListener(this);
			findViewById(R.id.btnShare).setOnClickListener(this);
			findViewById(R.id.btnFavor).setOnClickListener(this);
			findViewById(R.id.btnPrice).setOnClickListener(this);
			doGetData();
		} else {
			// Without any extras there is no item to load, so the screen closes with an error
			// toast.
			finish();
			showToast("访问异常");
		}
	}

	private void initTitleBar() {
		initLeftBtn();
		initRightBtn();
	}

	private void initLeftBtn() {
	}

	private void initRightBtn() {
		// The shop button is added only for non-VIP entry, and it opens the shop detail screen on
		// a one-element POI array at index 0.
		if (!extraFromVip) {
			((TextView) findViewById(R.id.btnRight)).setText("商户");
			findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(baseContext, ShopDetailAct.class);
					// goodInfo is read at tap time, so after loading this is the fetched item's
					// POI.
					PoiInfo[] array = { goodInfo.poi };
					intent.putExtra(IntentExtras.EXTRA_POI_LIST, array);
					intent.putExtra("index", 0);
					startActivity(intent);

				}
			});
		}
	}

	private void doGetData() {
		showPs();
		IDataCallback<GoodInfo> dataCallback = new IDataCallback<GoodInfo>() {

			@Override
			public void onGetData(GoodInfo data) {
				// goodInfo is assigned before the message is posted, so setData on the UI thread
				// sees the new data.
				goodInfo = data;
				mHandler.obtainMessage(224).sendToTarget();
			}

			@Override
			public void onError(String reason) {
				mHandler.obtainMessage(225, reason).sendToTarget();
			}
		};
		logic.getGoodDetail(extraGoods.id, dataCallback);
	}

	/**
	 * hidePs runs for every message, including the share, favorite and comment results.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			hidePs();
			switch (msg.what) {
			// 取数据
			case 224:
				setData();
				break;
			case 225:
				// Callbacks post String objects, so the cast to CharSequence holds.
				showToast((CharSequence) msg.obj);
				break;
			// 添加到我的收藏
			case MSG_ADD_FAV_OK:
				showToast((CharSequence) msg.obj);
				break;
			case MSG_ADD_FAV_ERR:
				showToast((CharSequence) msg.obj);
				break;
			case MSG_SEND_COMMENT_OK:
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
			default:
				break;
			}

		}
	};

	private void setData() {

		setTitle(goodInfo.name);
		URLImageView goodsImg = (URLImageView) findViewById(R.id.img);
		// The image block is hidden when there is no URL; otherwise the URL is sized for the
		// detail view.
		if (TextUtils.isEmpty(goodInfo.img)) {
			findViewById(R.id.lay_goods_img).setVisibility(View.GONE);
		} else {
			goodsImg.setImageURL(YeetouchUtil.getSizedImg(goodInfo.img, ImageManager.GoodsSize.getDetailSize()));
			findViewById(R.id.lay_goods_img).setVisibility(View.VISIBLE);
		}

		TextView priceView = (TextView) findViewById(R.id.goods_price);
		// A price of "12.5" is shown as "￥12.5元".
		priceView.setText(String.format("￥%s元", goodInfo.price));

		TextView infoView = (TextView) findViewById(R.id.goods_info);
		infoView.setText(goodInfo.info);

		// 商品留言
		if (!TextUtils.isEmpty(goodInfo.remark.id)) {
			// The latest remark is shown only when it has a non-empty id; tapping its title opens
			// the full remark list.
			findViewById(R.id.comment_item).setVisibility(View.VISIBLE);
			TextView titleView = (TextView) findViewById(R.id.title_comment);
			// The count is appended to the label's current text.
			titleView.setText(titleView.getText() + goodInfo.remarkCount);
			((TextView) findViewById(R.id.title_comment)).setOnClickListener(this);

			URLImageView headImg = (URLImageView) findViewById(R.id.head_img);
			headImg.setImageURL(goodInfo.remark.user.getUserImage());

			TextView nameView = (TextView) findViewById(R.id.user_name);
			nameView.setText(goodInfo.remark.user.getName());

			TextView commView = (TextView) findViewById(R.id.comment_text);
			commView.setText(goodInfo.remark.info);

			TextView timeView = (TextView) findViewById(R.id.comment_time);
			timeView.setText(goodInfo.remark.getCreatedTime());
		} else {
			findViewById(R.id.comment_item).setVisibility(View.GONE);

		}
		// This sits outside the if, so goodInfo.remark is read even when the remark block is
		// hidden.
		TextView repView = (TextView) findViewById(R.id.comment_relay_count);
		repView.setText("回复" + goodInfo.remark.replyNum);
	}

	@Override
	public void onClick(View v) {
		// One Intent is shared by the cases that launch a screen.
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.title_comment:
			i.setClass(this, GoodsRemarkListAct.class);
			i.putExtra("good", goodInfo);
			startActivity(i);
			break;
		case R.id.btnComm:
			if (!HttpConfig.checkLogin()) {
				showToast("您还未登陆，请先登陆！");
				startActivity(LoginAct.class);
				return;
			}
			GoodsRemarkParams params = new GoodsRemarkParams();
			// The new remark gets pid "0" and the loaded item's id as gid.
			params.pid = "0";
			params.gid = goodInfo.id;
			showCommentDialog(params);
			break;
		case R.id.btnShare:
			if (!HttpConfig.checkLogin()) {
				showToast("您还未登陆，请先登陆！");
				startActivity(LoginAct.class);
				return;
			}
			// VIP entry lists only the weibo choice, so which == 1 (the internal message) can
			// occur only for non-VIP entry.
			new AlertDialog.Builder(baseContext).setInverseBackgroundForced(true).setTitle("分享").setIcon(R.drawable.b8)
					.setItems(extraFromVip ? new String[] { "微博社区" } : new String[] { "微博社区", "站内信" }, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 1) {
								Intent it = new Intent(baseContext, ShareAct.class);
								ShareParam sp = new ShareParam();
								sp.tab_name = AddFavParams.TabName.biz_base_goodses.toString();
								sp.tab_id = goodInfo.id;
								it.putExtra("share", sp);
								startActivity(it);
								return;
							}
							// Choice 0 opens the sync picker; the goods is shared only when it
							// returns a non-empty sns selection.
							SyncLogic.createSyncDialog(baseContext, new IDataCallback<String>() {

								@Override
								public void onGetData(String data) {
									String sns = data;
									if (!TextUtils.isEmpty(sns)) {
										IDataCallback<String> callback = new IDataCallback<String>() {

											@Override
											public void onGetData(String data) {
												mHandler.obtainMessage(MSG_SHARE_GOODS_OK, data).sendToTarget();

											}

											@Override
											public void onError(String reason) {
												mHandler.obtainMessage(MSG_SHARE_GOODS_ERR, reason).sendToTarget();

											}
										};

										logic.shareGoodsWithWeiBo(sns, goodInfo.id, callback);

									}

								}

								@Override
								public void onError(String reason) {
									mHandler.obtainMessage(MSG_SHARE_GOODS_ERR, reason).sendToTarget();

								}
							}).show();
						}
					}).show();

			break;
		case R.id.btnPrice:
			i.setClass(this, SearchResultAct.class);
			SearchCondistion condistions = new SearchCondistion();
			condistions.keywords = goodInfo.name;
			condistions.isPrice = true;
			i.putExtra("conditions", condistions);
			startActivity(i);
			break;
		case R.id.btnFavor:
			if (!HttpConfig.checkLogin()) {
				showToast("您还未登陆，请先登陆！");
				startActivity(LoginAct.class);
				return;
			}
			IDataCallback<String> dataCallback = new IDataCallback<String>() {

				@Override
				public void onGetData(String data) {
					mHandler.obtainMessage(MSG_ADD_FAV_OK, data).sendToTarget();

				}

				@Override
				public void onError(String reason) {
					mHandler.obtainMessage(MSG_ADD_FAV_ERR, reason).sendToTarget();

				}
			};

			AddFavParams params1 = new AddFavParams();
			params1.tabName = AddFavParams.TabName.biz_base_goodses.toString();
			// The favorite uses the id from the intent extra, not the fetched goodInfo.
			params1.tabId = extraGoods.id;

			new MyFavLogic().addToMyFav(params1, dataCallback);
			break;
		}
	}

	// 商品点评对话框
	private void showCommentDialog(final GoodsRemarkParams params) {
		if (params != null) {
			// The path is reset so an image picked for an earlier dialog is not attached to this
			// remark.
			filePath = null;
			final View commentView = LayoutInflater.from(baseContext).inflate(R.layout.goods_comment_new, null);
			commentView.findViewById(R.id.titleBar).setVisibility(View.GONE);
			commentView.findViewById(R.id.main).setBackgroundDrawable(new BgDrawable(this));
			LinearLayout syncLayout = (LinearLayout) commentView.findViewById(R.id.cb_sync);
			final SyncLogic.SyncBean syncBean = new SyncLogic.SyncBean();
			SyncLogic.addSyncViews(this, syncLayout, syncBean);
			final Dialog commentDialog = new AlertDialog.Builder(baseContext).setTitle("商品点评").setView(commentView)
					.setInverseBackgroundForced(false).create();
			// 选择图片
			final ImageView imageView = (ImageView) commentView.findViewById(R.id.input_img);
			// This replaces any earlier callback, so a later pick updates only this dialog's
			// ImageView.
			imageCallBack = new ImageCallBack() {

				@Override
				public void onResult(Bitmap bitmap) {
					imageView.setImageBitmap(bitmap);
				}
			};
			commentView.findViewById(R.id.btn_upload).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Request code 1; onActivityResult stores the path in filePath and forwards
					// the bitmap to imageCallBack.
					ImageUtil.intentToGetImg(GoodsDetailAct.this, 1);
				}
			});
			// 提交点评
			commentView.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TextView editView = (TextView) commentView.findViewById(R.id.input_text);
					String str = editView.getText().toString();
					// 验证数据
					if (TextUtils.isEmpty(str)) {
						editView.setError("您还没输入内容!");
					} else if (str.length() < 10) {
						editView.setError("至少输入10个字符!");
					} else {
						// syncBean is always set here, so sns is read from the picker built above.
						params.sns = syncBean == null ? "" : syncBean.getSns();
						params.info = str;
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

						GoodLogic mLogic = new GoodLogic();
						// filePath is read at submit time, so it holds the latest pick, or null.
						mLogic.remarkGoods(params, dataCallback, filePath);
						// The dialog closes as soon as the request starts; the result arrives
						// later as a toast through mHandler.
						commentDialog.dismiss();
					}
				}
			});

			commentDialog.show();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked; any OK result that carries data is treated as an image
		// pick.
		if (resultCode == Activity.RESULT_OK && data != null) {
			filePath = ImageUtil.getImagePath(this, data.getData());
			Bitmap bm = ImageUtil.getBitmap(filePath, 60);
			// If the file cannot be decoded, filePath is dropped and the dialog preview is left
			// unchanged.
			if (bm == null) {
				filePath = null;
			} else {
				if (imageCallBack != null) {
					imageCallBack.onResult(bm);
				}
			}

		}

	}

	private String filePath;
	private ImageCallBack imageCallBack;

	/**
	 * Passes the decoded bitmap from onActivityResult to the open comment dialog's ImageView.
	 */
	private interface ImageCallBack {

		public void onResult(Bitmap bitmap);
	}

}
