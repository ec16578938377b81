/*
 * Shows a promotion's detail in the second themed style, with a theme-colored top bar and share
 * and favorite icons tinted by the theme's menu color. Loading works as in the other detail
 * screens: the intent's PromInfo supplies the id, getPromDetailPL fetches the record, and
 * callbacks post messages that mHandler handles on its thread. The isCanDO flag blocks every click
 * until the detail has loaded and drops back to false on a load error. Share and favorite
 * therefore act on promInfo.id, which setData fills from the intent when the server omits it.
 */
package com.ralvitor.maapin.promotion;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvitor.http.HttpConfig;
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
import com.ralvitor.maapin.base.theme.ThemeManager;
import com.ralvitor.maapin.search.ShareAct;
import com.ralvitor.maapin.settings.account.LoginAct;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.URLImageView;

/**
 * 优惠详情的第二种样式(列表、首页进入)
 */
public class PromDetailTwoAct extends BaseActivity implements View.OnClickListener {
	/**
	 * Message codes only need to be unique within this handler; every handled code except 224
	 * toasts msg.obj as a CharSequence.
	 */
	protected static final int MSG_ADD_FAV_OK = 0xee0;
	protected static final int MSG_ADD_FAV_ERR = 0xee1;
	private static final int MSG_SHARE_PROM_OK = 0xee5;
	private static final int MSG_SHARE_PROM_ERR = 0xee6;

	private PromLogic logic = new PromLogic();
	private PromInfo extraProm = new PromInfo();
	private PromInfo promInfo = new PromInfo();
	/**
	 * False until a detail arrives, reset at each request and on error; while false, onClick
	 * ignores every button.
	 */
	private boolean isCanDO = false;
	/**
	 * Tint shared by both action icons; built in initSkin.
	 */
	private ColorFilter cf;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hidePs();
			switch (msg.what) {
			case 224:
				setData();
				// Enabled only after setData, so promInfo.id has been filled before any click can
				// read it.
				isCanDO = true;
				break;
			case 225:
				isCanDO = false;
				showToast((CharSequence) msg.obj);
				break;
			case MSG_ADD_FAV_OK:
			case MSG_ADD_FAV_ERR:
			case MSG_SHARE_PROM_OK:
			case MSG_SHARE_PROM_ERR:
				showToast((CharSequence) msg.obj);
				break;
			}
		}
	};

	@Override
	protected void initContext() {
		setContentView(R.layout.prom_detail_two);
		((TextView) findViewById(R.id.titleBar)).setText(ThemeManager.getTextByTag("promotion") + "详情");
		initSkin();
		Bundle bundle = getIntent().getExtras();
		// Without a serialized PromInfo the screen closes and toasts instead of requesting with no
		// id.
		if (bundle != null && bundle.getSerializable(IntentExtras.EXTRA_PROM) != null) {
			extraProm = (PromInfo) bundle.getSerializable(IntentExtras.EXTRA_PROM);
			((TextView) findViewById(R.id.prom_title)).setText(extraProm.name);
			findViewById(R.id.btnShare).setOnClickListener(this);
			findViewById(R.id.btnFavor).setOnClickListener(this);
			doGetData();
		} else {
			finish();
			showToast("访问异常");
		}
	}

	/**
	 * Colors the top bar, tints both action icons and shows the top background.
	 */
	private void initSkin() {
		// LightingColorFilter multiplies each RGB channel by the theme color and adds 0. A white
		// pixel therefore takes the menu color exactly, and a black pixel stays black.
		cf = new LightingColorFilter(ThemeManager.getColorByTag("menu"), 0);
		((LinearLayout) findViewById(R.id.topbarId)).setBackgroundColor(ThemeManager.getColorByTag("top_bar"));
		Drawable d1 = getResources().getDrawable(R.drawable.btn_fx);
		d1.setColorFilter(cf);
		((Button) findViewById(R.id.btnShare)).setCompoundDrawablesWithIntrinsicBounds(null, d1, null, null);
		Drawable d2 = getResources().getDrawable(R.drawable.btn_sc);
		d2.setColorFilter(cf);
		((Button) findViewById(R.id.btnFavor)).setCompoundDrawablesWithIntrinsicBounds(null, d2, null, null);
		((ImageView) findViewById(R.id.top_bg)).setVisibility(View.VISIBLE);
	}

	private void doGetData() {
		// Cleared before the request so clicks stay blocked while a reload is in flight.
		isCanDO = false;
		showPs();
		IDataCallback<PromInfo> dataCallback = new IDataCallback<PromInfo>() {
			@Override
			public void onGetData(PromInfo data) {
				promInfo = data;
				mHandler.obtainMessage(224).sendToTarget();
			}

			@Override
			public void onError(String reason) {
				mHandler.obtainMessage(225, reason).sendToTarget();
			}
		};
		logic.getPromDetailPL(extraProm.id, dataCallback);
	}

	private void setData() {
		// The fallback matters here because share and favorite read promInfo.id, not the intent's
		// id.
		if (TextUtils.isEmpty(promInfo.id)) {
			promInfo.id = extraProm.id;
		}
		((TextView) findViewById(R.id.prom_title)).setText(promInfo.name);
		TextView dateView = (TextView) findViewById(R.id.effect_date);
		// Both dates must be non-null. When both have at least 10 characters each keeps its first
		// 10, so yyyy-MM-dd HH:mm:ss becomes yyyy-MM-dd; otherwise both are shown whole.
		if (promInfo.startTime.length() >= 10 && promInfo.thru_date.length() >= 10) {
			dateView.setText(String.format("有效期：%s 至 %s", promInfo.startTime.substring(0, 10), promInfo.thru_date.substring(0, 10)));
		} else {
			dateView.setText(String.format("有效期：%s 至 %s", promInfo.startTime, promInfo.thru_date));
		}
		((TextView) findViewById(R.id.prom_info)).setText(promInfo.info);
		URLImageView imgView = (URLImageView) findViewById(R.id.img);
		if (TextUtils.isEmpty(promInfo.img)) {
			imgView.setVisibility(View.GONE);
		} else {
			imgView.setImageURL(YeetouchUtil.getSizedImg(promInfo.img, ImageManager.ThemeThreeSizes.ALL_SIZE));
			imgView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Any click before a successful load, or after a failed one, does nothing.
		if (!isCanDO) {
			return;
		}
		switch (v.getId()) {
		case R.id.btnShare:
			if (!HttpConfig.checkLogin()) {
				showToast("您还未登陆，请先登陆！");
				startActivity(LoginAct.class);
			} else {
				new AlertDialog.Builder(baseContext).setInverseBackgroundForced(true).setTitle("分享").setIcon(R.drawable.b8)
						.setItems(new String[] { "微博社区", "站内信" }, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Item 1 opens the in-app share screen marked as coming from this
								// flow; item 0 gets an sns value from the sync dialog and then
								// shares to Weibo.
								if (which == 1) {
									Intent it = new Intent(baseContext, ShareAct.class);
									ShareParam sp = new ShareParam();
									sp.tab_name = AddFavParams.TabName.biz_base_promotions.toString();
									sp.tab_id = promInfo.id;
									it.putExtra(IntentExtras.EXTRA_SHARE, sp);
									it.putExtra(IntentExtras.EXTRA_FROMPL, true);
									startActivity(it);
								} else {
									SyncLogic.createSyncDialog(baseContext, new IDataCallback<String>() {

										@Override
										public void onGetData(String data) {
											String sns = data;
											// An empty sns value ends the flow silently.
											if (!TextUtils.isEmpty(sns)) {
												logic.sharePromWithWeiBo(sns, promInfo.id, new IDataCallback<String>() {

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
						mHandler.obtainMessage(MSG_ADD_FAV_OK, data).sendToTarget();
					}

					@Override
					public void onError(String reason) {
						mHandler.obtainMessage(MSG_ADD_FAV_ERR, reason).sendToTarget();
					}
				};
				// Favorite is keyed by table name and the loaded promotion's id; its result is
				// toasted by the handler.
				AddFavParams favParams = new AddFavParams();
				favParams.tabName = AddFavParams.TabName.biz_base_promotions.toString();
				favParams.tabId = promInfo.id;
				new MyFavLogic().addToMyFavPL(favParams, dataCallback);
			}
			break;
		}
	}
}
