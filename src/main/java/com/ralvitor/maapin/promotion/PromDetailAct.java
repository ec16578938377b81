/*
 * Shows the detail of one promotion. initContext takes the PromInfo passed in the intent, shows
 * its name at once, then doGetData asks PromLogic for the full record. Every request callback only
 * stores data and posts a message to mHandler, which hides the progress indicator and then either
 * fills the views through setData or shows the message text as a toast. The loaded flag gates the
 * merchant and broadcast buttons, because both read promInfo. Share and favorite use the id from
 * the intent, so they work before the detail arrives. A VIP entry hides favorite, broadcast and
 * merchant, and offers a single share channel.
 */
package com.ralvitor.maapin.promotion;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralvitor.http.HttpConfig;
import com.ralvitor.http.info.PoiInfo;
import com.ralvitor.http.info.PromInfo;
import com.ralvitor.http.params.AddFavParams;
import com.ralvitor.http.params.ShareParam;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SyncLogic;
import com.ralvitor.logic.fav.MyFavLogic;
import com.ralvitor.logic.promStation.PromLogic;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.freshnews.NewFreshNewsAct;
import com.ralvitor.maapin.search.ShareAct;
import com.ralvitor.maapin.search.ShopDetailAct;
import com.ralvitor.maapin.settings.account.LoginAct;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.URLImageView;

/**
 * 优惠详情页
 */
public class PromDetailAct extends BaseActivity implements View.OnClickListener {
	/**
	 * Result codes for favorite and share; handleMessage toasts msg.obj for each, so whoever posts
	 * them must pass a CharSequence as obj.
	 */
	protected static final int MSG_ADD_FAV_OK = 3808;
	protected static final int MSG_ADD_FAV_ERR = 3809;
	private static final int MSG_SHARE_PROM_OK = 3813;
	private static final int MSG_SHARE_PROM_ERR = 3814;
	private PromLogic logic = new PromLogic();
	/**
	 * Promotion handed in by the caller; its id keys the detail, share and favorite requests, and
	 * the default instance is replaced only when the extra is present.
	 */
	private PromInfo extraProm = new PromInfo();
	/**
	 * Full detail from the server; it stays an empty PromInfo until the 224 message arrives.
	 */
	private PromInfo promInfo = new PromInfo();
	/**
	 * True hides favorite, broadcast and merchant, and cuts the share dialog down to one item.
	 */
	private boolean extraFromVip = false;
	/**
	 * Set only on a successful load; clicks that read promInfo check it first.
	 */
	private boolean loaded = false;

	@Override
	protected void initContext() {
		setContentView(R.layout.prom_detail);
		Bundle bundle = getIntent().getExtras();
		// Without a serialized PromInfo the screen has no id to request, so it closes and toasts
		// instead.
		if (bundle != null && bundle.getSerializable(IntentExtras.EXTRA_PROM) != null) {
			extraFromVip = bundle.getBoolean(IntentExtras.EXTRA_FROM_VIP);
			extraProm = (PromInfo) bundle.getSerializable(IntentExtras.EXTRA_PROM);
			setTitle("优惠详情");
			((TextView) findViewById(R.id.prom_title)).setText(extraProm.name);
			if (extraFromVip) {
				findViewById(R.id.btnFavor).setVisibility(View.GONE);
				findViewById(R.id.btnSpeek).setVisibility(View.GONE);
				findViewById(R.id.btnRight).setVisibility(View.GONE);
			} else {
				((TextView) findViewById(R.id.btnRight)).setText("商户");
				findViewById(R.id.btnRight).setOnClickListener(this);
			}
			findViewById(R.id.btnShare).setOnClickListener(this);
			findViewById(R.id.btnFavor).setOnClickListener(this);
			findViewById(R.id.btnSpeek).setOnClickListener(this);
			doGetData();
		} else {
			finish();
			showToast("访问异常");
		}
	}

	/**
	 * Shows progress and requests the detail by the intent's id; both outcomes come back through
	 * mHandler, which hides the progress again.
	 */
	private void doGetData() {
		showPs();
		IDataCallback<PromInfo> dataCallback = new IDataCallback<PromInfo>() {

			@Override
			public void onGetData(PromInfo data) {
				// Stored before the message is posted, so setData reads the new record when the
				// handler runs.
				promInfo = data;
				mHandler.obtainMessage(224).sendToTarget();
			}

			@Override
			public void onError(String reason) {
				mHandler.obtainMessage(225, reason).sendToTarget();
			}
		};
		logic.getPromDetail(extraProm.id, dataCallback);
	}

	/**
	 * Every message hides the progress indicator first, whatever its code; only 224 changes state,
	 * all other handled codes just toast msg.obj.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			hidePs();
			switch (msg.what) {
			case 224:
				// Set before setData so the buttons are usable as soon as the views are filled.
				loaded = true;
				setData();
				break;
			case 225:
			case MSG_ADD_FAV_OK:
			case MSG_ADD_FAV_ERR:
			case MSG_SHARE_PROM_OK:
			case MSG_SHARE_PROM_ERR:
				showToast((CharSequence) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	private void setData() {
		// A record without an id falls back to the intent's id, so the promInfo handed to the
		// broadcast screen still carries one.
		if (TextUtils.isEmpty(promInfo.id)) {
			promInfo.id = extraProm.id;
		}
		((TextView) findViewById(R.id.prom_title)).setText(promInfo.name);
		TextView dateView = (TextView) findViewById(R.id.effect_date);
		// Both fields must be non-null here. When both hold at least 10 characters each is cut to
		// its first 10, so a value shaped yyyy-MM-dd HH:mm:ss shows as yyyy-MM-dd; if either is
		// shorter, both are shown whole.
		if (promInfo.startTime.length() >= 10 && promInfo.thru_date.length() >= 10) {
			dateView.setText(String.format("有效期：%s 至 %s", promInfo.startTime.substring(0, 10), promInfo.thru_date.substring(0, 10)));
		} else {
			dateView.setText(String.format("有效期：%s 至 %s", promInfo.startTime, promInfo.thru_date));
		}
		((TextView) findViewById(R.id.prom_info)).setText(promInfo.info);

		URLImageView imgView = (URLImageView) findViewById(R.id.img);
		// An empty image path hides the view rather than leaving an empty frame; otherwise a
		// detail-sized variant is loaded.
		if (TextUtils.isEmpty(promInfo.img)) {
			imgView.setVisibility(View.GONE);
		} else {
			imgView.setImageURL(YeetouchUtil.getSizedImg(promInfo.img, ImageManager.GoodsSize.getDetailSize()));
			imgView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRight:
			// 优惠所属商户
			if (loaded && !TextUtils.isEmpty(promInfo.poi.id)) {
				Intent intent = new Intent(baseContext, ShopDetailAct.class);
				PoiInfo[] array = { promInfo.poi };
				intent.putExtra(IntentExtras.EXTRA_POI_LIST, array);
				intent.putExtra(IntentExtras.EXTRA_BIDINDEX, 0);
				startActivity(intent);
			}
			break;
		case R.id.btnShare:
			goShare();
			break;
		case R.id.btnFavor:
			goFavor();
			break;
		case R.id.btnSpeek:
			// 大喇叭
			if (!HttpConfig.checkLogin()) {
				showToast("您还未登陆，请先登陆！");
				startActivity(LoginAct.class);
			} else if (loaded) {
				Intent i = new Intent(this, NewFreshNewsAct.class);
				i.putExtra(IntentExtras.EXTRA_PROM, promInfo);
				startActivity(i);
			}
			break;
		}
	}

	/**
	 * Share requires login. Item 1 opens the in-app share screen keyed by table name and promotion
	 * id; item 0 first runs the sync dialog to obtain the sns value, then shares to Weibo.
	 */
	private void goShare() {
		if (!HttpConfig.checkLogin()) {
			showToast("您还未登陆，请先登陆！");
			startActivity(LoginAct.class);
			return;
		}
		new AlertDialog.Builder(baseContext).setInverseBackgroundForced(true).setTitle("分享").setIcon(R.drawable.b8)
				.setItems(extraFromVip ? new String[] { "微博社区" } : new String[] { "微博社区", "站内信" }, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With the VIP flag the dialog has only item 0, so this branch is reached
						// only in the normal two-item case.
						if (which == 1) {
							Intent it = new Intent(baseContext, ShareAct.class);
							ShareParam sp = new ShareParam();
							sp.tab_name = AddFavParams.TabName.biz_base_promotions.toString();
							sp.tab_id = extraProm.id;
							it.putExtra(IntentExtras.EXTRA_SHARE, sp);
							startActivity(it);
							return;
						}
						SyncLogic.createSyncDialog(baseContext, new IDataCallback<String>() {

							@Override
							public void onGetData(String data) {
								String sns = data;
								// An empty sns value ends the flow silently, with no message and
								// no toast.
								if (!TextUtils.isEmpty(sns)) {
									logic.sharePromWithWeiBo(sns, extraProm.id, new IDataCallback<String>() {

										@Override
										public void onGetData(String data) {
											mHandler.obtainMessage(MSG_SHARE_PROM_OK, data).sendToTarget();
										}

										@Override
										public void onError(String reason) {
											mHandler.obtainMessage(MSG_SHARE_PROM_ERR, reason).sendToTarget();
										}
									});
								}
							}

							@Override
							public void onError(String reason) {
								mHandler.obtainMessage(MSG_SHARE_PROM_ERR, reason).sendToTarget();
							}
						}).show();
					}
				}).show();
	}

	/**
	 * Adds the promotion to favorites by table name and the intent's id; the server's reply or
	 * error text is shown as a toast through mHandler.
	 */
	private void goFavor() {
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
		AddFavParams params = new AddFavParams();
		params.tabName = AddFavParams.TabName.biz_base_promotions.toString();
		params.tabId = extraProm.id;
		new MyFavLogic().addToMyFav(params, dataCallback);
	}
}
