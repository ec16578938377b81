/*
 * Shows one goods item's details, and lets a logged-in user comment on it, share it or add it to
 * favourites. initContext reads the item passed in the intent and calls doGetData, which asks
 * GoodLogic for the full record; every background callback reports back through mHandler, which
 * hides the progress indicator and then either fills the views in setData or shows a toast. The
 * comment dialog works with onActivityResult through the shared filePath and imageCallBack fields,
 * so that an image picked from another activity shows up in the open dialog and is sent with the
 * comment.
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
import android.net.Uri;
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
import com.ralvitor.maapin.settings.account.LoginAct;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.ImageUtil;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.BgDrawable;
import com.ralvitor.widget.URLImageView;

public class GoodsDetailOneAct extends BaseActivity implements View.OnClickListener {
	/**
	 * The handler's "what" codes for the favourite, comment and share results; they only need to
	 * differ from each other and from the literal 224 and 225 that the detail load uses.
	 */
	protected static final int MSG_ADD_FAV_OK = 0xee0;
	protected static final int MSG_ADD_FAV_ERR = 0xee1;
	private static final int MSG_SEND_COMMENT_ERR = 0xee4;
	private static final int MSG_SEND_COMMENT_OK = 0xee3;
	private static final int MSG_SHARE_GOODS_OK = 0xee5;
	private static final int MSG_SHARE_GOODS_ERR = 0xee6;

	private GoodLogic logic = new GoodLogic();
	/**
	 * The item passed in the intent; its id is used to fetch goodInfo and to add the item to
	 * favourites.
	 */
	private GoodInfo extraGoods = new GoodInfo();
	/**
	 * The full record from the server. It stays an empty GoodInfo until the message with code 224
	 * arrives, so actions that read goodInfo.id before then send that empty object's id.
	 */
	private GoodInfo goodInfo = new GoodInfo();

	/**
	 * Set anew each time the comment dialog opens, so an image result always goes to the most
	 * recently opened dialog.
	 */
	private ImageCallBack imageCallBack;
	/**
	 * Path of the image picked for the current comment; null means the comment is sent without an
	 * image.
	 */
	private String filePath;
	/**
	 * Multiplies each colour channel by the theme's "menu" colour and adds nothing.
	 */
	private ColorFilter cf;

	/**
	 * Created in a field initializer, so it is bound to the main thread that builds the activity;
	 * every background callback in this class posts here, so views are only touched on that
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, including the toast-only ones, so the progress indicator
			// never stays up after any result.
			hidePs();
			switch (msg.what) {
			case 225:
				showToast((CharSequence) msg.obj);
				break;
			case 224:
				setData();
				break;
			case GoodsDetailOneAct.MSG_ADD_FAV_OK:
				showToast((CharSequence) msg.obj);
				break;
			case GoodsDetailOneAct.MSG_ADD_FAV_ERR:
				showToast((CharSequence) msg.obj);
				break;
			case GoodsDetailOneAct.MSG_SEND_COMMENT_OK:
				showToast((CharSequence) msg.obj);
				break;
			case GoodsDetailOneAct.MSG_SEND_COMMENT_ERR:
				showToast((CharSequence) msg.obj);
				break;
			case MSG_SHARE_GOODS_OK:
				showToast((CharSequence) msg.obj);
				break;
			case MSG_SHARE_GOODS_ERR:
				showToast((CharSequence) msg.obj);
				break;
			}
		}
	};

	@Override
	protected void initContext() {
		setContentView(R.layout.goods_detail_one);
		((TextView) findViewById(R.id.titleBar)).setText(ThemeManager
				.getTextByTag("goods") + "详情");
		initSkin();
		// Without extras there is no item to show, so the activity closes at once and only shows a
		// toast.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			extraGoods = (GoodInfo) bundle
					.getSerializable("good");
			setTitle(extraGoods.name);
			findViewById(R.id.btnComm).setOnClickListener(this);
			findViewById(R.id.btnShare).setOnClickListener(this);
			findViewById(R.id.btnFavor).setOnClickListener(this);
			findViewById(R.id.btnCommTx).setOnClickListener(this);
			findViewById(R.id.btnShareTx).setOnClickListener(this);
			findViewById(R.id.btnFavorTx).setOnClickListener(this);
			// Runs only after the click listeners are set, so the buttons respond while the
			// details are still loading.
			doGetData();
		} else {
			finish();
			showToast("访问异常");
		}

	}

	private void initSkin() {
		cf = new LightingColorFilter(ThemeManager.getColorByTag("menu"), 0);
		((LinearLayout) findViewById(R.id.topbarId))
				.setBackgroundColor(ThemeManager.getColorByTag("top_bar"));

		((ImageView) this.findViewById(R.id.top_bg)).setVisibility(View.VISIBLE);
	}

	private void doGetData() {
		showPs();
		IDataCallback<GoodInfo> dataCallback = new IDataCallback<GoodInfo>() {
			@Override
			public void onGetData(GoodInfo data) {
				goodInfo = data;
				// The callback may run on a background thread, so setData is not called here; the
				// message with code 224 hands the work to mHandler.
				mHandler.obtainMessage(224).sendToTarget();
			}

			@Override
			public void onError(String reason) {
				mHandler.obtainMessage(225, reason).sendToTarget();
			}
		};
		logic.getGoodDetailPL(extraGoods.id, dataCallback);

	}

	private void setData() {
		setTitle(goodInfo.name);
		URLImageView goodsImg = (URLImageView) findViewById(R.id.img);
		goodsImg.setImageURL(YeetouchUtil.getSizedImg(goodInfo.img,
				ImageManager.ThemeThreeSizes.ALL_SIZE));

		TextView priceView = (TextView) findViewById(R.id.goods_price);
		priceView.setText(String.format("￥%s元", goodInfo.price) + "/"
				+ goodInfo.unit);
		TextView infoView = (TextView) findViewById(R.id.goods_info);
		infoView.setText(goodInfo.info);
		// A remark with an empty id means the item has no remarks to preview, and the whole
		// comment block is hidden.
		if (!TextUtils.isEmpty(goodInfo.remark.id)) {
			findViewById(R.id.comment_item).setVisibility(View.VISIBLE);
			TextView titleView = (TextView) findViewById(R.id.title_comment);
			// Appends the count to whatever the title already shows; for example, with a label
			// "相关评论：" and 5 remarks, the title reads "相关评论：5".
			titleView.setText(titleView.getText() + goodInfo.remarkCount);
			titleView.setOnClickListener(this);
			((LinearLayout) findViewById(R.id.comment_item))
					.setOnClickListener(this);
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
		TextView ReplyView = (TextView) findViewById(R.id.comment_relay_count);
		ReplyView.setText(goodInfo.remark.replyNum);
	}

	private void initBottomView() {
		((ImageView) findViewById(R.id.btnCommbg)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.btnSharebg)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.btnSharebg)).setVisibility(View.GONE);
	}

	private void goComm() {
		// The comment, share and favourite actions all run this login check first, and send the
		// user to LoginAct rather than making the request.
		if (!HttpConfig.checkLogin()) {
			showToast("您还未登陆，请先登陆！");
			startActivity(LoginAct.class);
		} else {
			initBottomView();
			((ImageView) findViewById(R.id.btnCommbg))
					.setVisibility(View.VISIBLE);
			GoodsRemarkParams goodsRemarkParams = new GoodsRemarkParams();
			// pid "0" together with the item's gid marks this as a top-level comment on the goods,
			// not a reply.
			goodsRemarkParams.pid = "0";
			goodsRemarkParams.gid = goodInfo.id;
			// showCommentDialog returns as soon as the dialog is shown, so the highlight set just
			// above is cleared again straight away.
			showCommentDialog(goodsRemarkParams);

			((ImageView) findViewById(R.id.btnCommbg))
					.setVisibility(View.GONE);
		}

	}

	private void goShare() {
		if (!HttpConfig.checkLogin()) {
			showToast("您还未登陆，请先登陆！");
			startActivity(LoginAct.class);
		} else {
			initBottomView();
			((ImageView) findViewById(R.id.btnSharebg))
					.setVisibility(View.VISIBLE);
			new AlertDialog.Builder(baseContext)
					.setInverseBackgroundForced(true).setTitle("分享")
					.setIcon(R.drawable.b8)
					.setItems(new String[] { "微博社区", "站内信" },
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 站内信
									if (which == 1) {
										Intent it = new Intent(baseContext,
												ShareAct.class);
										ShareParam sp = new ShareParam();
										sp.tab_name = AddFavParams.TabName.biz_base_goodses
												.toString();
										sp.tab_id = goodInfo.id;
										it.putExtra("share", sp);
										it.putExtra(IntentExtras.EXTRA_FROMPL,
												true);
										startActivity(it);
									} else {// 微博社区
										SyncLogic.createSyncDialog(
												baseContext,
												new IDataCallback<String>() {

													@Override
													public void onGetData(
															String data) {
														String sns = data;
														// If the sync dialog returns an empty sns value,
														// nothing is sent and no message is posted.
														if (!TextUtils
																.isEmpty(sns)) {
															IDataCallback<String> callback = new IDataCallback<String>() {

																@Override
																public void onError(
																		String error) {
																	mHandler.obtainMessage(
																			MSG_SHARE_GOODS_ERR,
																			error)
																			.sendToTarget();
																}

																@Override
																public void onGetData(
																		String data) {
																	// 分享成功
																	mHandler.obtainMessage(
																			MSG_SHARE_GOODS_OK,
																			data)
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
															String error) {
														mHandler.obtainMessage(
																MSG_SHARE_GOODS_ERR,
																error)
																.sendToTarget();
													}
												}).show();

									}
								}
							}).show();
			((ImageView) findViewById(R.id.btnSharebg))
					.setVisibility(View.GONE);
		}

	}

	private void goFavor() {
		if (!HttpConfig.checkLogin()) {
			showToast("您还未登陆，请先登陆！");
			startActivity(LoginAct.class);
		} else {
			initBottomView();
			((ImageView) findViewById(R.id.btnCommbg))
					.setVisibility(View.VISIBLE);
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
			AddFavParams favParams = new AddFavParams();
			favParams.tabName = AddFavParams.TabName.biz_base_goodses.toString();
			// Uses the id from the intent extra instead of goodInfo, so adding a favourite works
			// even before the details have loaded.
			favParams.tabId = extraGoods.id;
			MyFavLogic logic = new MyFavLogic();
			logic.addToMyFavPL(favParams, dataCallback);
			((ImageView) findViewById(R.id.btnCommbg))
					.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		// Each action button and its text label call the same method, so tapping either one does
		// the same thing.
		switch (v.getId()) {
		case R.id.comment_item:// 查看评论详情
		case R.id.title_comment:// 查看评论详情
			i.setClass(this, GoodsRemarkListOneAct.class);
			i.putExtra("good", goodInfo);
			// The remark list's reply is handled in onActivityResult by result code 3; request
			// code 123 itself is never checked.
			startActivityForResult(i, 123);
			break;
		case R.id.btnComm:
			goComm();
			break;
		case R.id.btnCommTx:
			goComm();
			break;
		case R.id.btnShare:
			goShare();
			break;
		case R.id.btnShareTx:
			goShare();
			break;
		case R.id.btnFavor:
			goFavor();
			break;
		case R.id.btnFavorTx:
			goFavor();
			break;

		}
	}

	/**
	 * Builds a dialog with a text box, an image picker and sync options, then sends the comment
	 * through GoodLogic.remarkGoodsPL. The dialog closes only after input that passes the checks,
	 * and the result comes back through mHandler as a toast.
	 */
	private void showCommentDialog(final GoodsRemarkParams params) {
		if (params != null) {
			LayoutInflater factory = LayoutInflater.from(baseContext);
			final View commentView = factory.inflate(
					R.layout.goods_comment_new, null);
			commentView.findViewById(R.id.titleBar).setVisibility(View.GONE);
			commentView.findViewById(R.id.main).setBackgroundDrawable(
					new BgDrawable(this));
			LinearLayout syncLayout = (LinearLayout) commentView
					.findViewById(R.id.cb_sync);
			final SyncLogic.SyncBean syncBean = new SyncLogic.SyncBean();
			SyncLogic.addSyncViews(this, syncLayout, syncBean);
			final Dialog commentDialog = new AlertDialog.Builder(baseContext)
			.setTitle(ThemeManager.getTextByTag("goods") + "点评")
			.setView(commentView).setInverseBackgroundForced(false)
			.create();

			final ImageView imageView = (ImageView) commentView
					.findViewById(R.id.input_img);
			// Clears any image left from an earlier dialog so it is not sent with this comment.
			filePath = null;
			imageCallBack = new ImageCallBack() {
				@Override
				public void onResult(Bitmap bitmap) {
					imageView.setImageBitmap(bitmap);
				}
			};
			commentView.findViewById(R.id.btn_upload).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The picked image comes back through onActivityResult, which sets
							// filePath and calls imageCallBack to show it in this dialog's
							// imageView.
							ImageUtil.intentToGetImg(GoodsDetailOneAct.this,
									1);
						}
					});
			commentView.findViewById(R.id.btn_commit).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							TextView editView = (TextView) commentView
									.findViewById(R.id.input_text);
							String str = editView.getText().toString();
							// The input must not be empty and must be at least 10 characters long:
							// "good" (4) is rejected with an error on the field, while a
							// 12-character sentence is sent.
							if (TextUtils.isEmpty(str)) {
								editView.setError("您还没输入内容!");
								return;
							} else if (str.length() < 10) {
								editView.setError("至少输入10个字符!");
								return;
							}
							// syncBean is created above and is never null, so the sns value always
							// comes from getSns.
							params.sns = syncBean == null ? "" : syncBean
									.getSns();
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
							GoodLogic logic = new GoodLogic();
							logic.remarkGoodsPL(params, dataCallback,
									filePath);
							// Closes the dialog right after the request starts; whether it worked
							// is shown later as a toast.
							commentDialog.dismiss();
						}
					});
			commentDialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes are not checked: any RESULT_OK reply that carries data is treated as a
		// picked image.
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				Uri uri = data.getData();
				filePath = ImageUtil.getImagePath(this, uri);
				Bitmap bm = ImageUtil.getBitmap(filePath, 60);
				if (bm == null) {
					// If no bitmap can be built from the path, filePath is cleared so the comment
					// is sent without an image, and the dialog keeps its old preview.
					filePath = null;
				} else if (imageCallBack != null) {
					imageCallBack.onResult(bm);
				}
			}
		} else if (resultCode == 3) {
			if (data != null) {
				TextView titleView = (TextView) findViewById(R.id.title_comment);
				titleView.setText("相关评论："
						+ data.getStringExtra("totalCount"));
			}
		}
	}

	/**
	 * Lets onActivityResult hand a decoded bitmap to whichever comment dialog is open, without
	 * keeping a reference to that dialog's views.
	 */
	private static interface ImageCallBack {
		void onResult(Bitmap bitmap);
	}
}
