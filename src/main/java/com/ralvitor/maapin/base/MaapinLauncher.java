/*
 * Runs a single merchant's launch screen as an ActivityGroup. A logo fades in while the merchant
 * detail is fetched, and the home page is built only after both have finished. The detail reply
 * arrives through onGetData or onError and is posted to mHandler, which calls initViews; initViews
 * is also called when the fade ends, and the flags animeEnd and inited plus the detail field
 * decide whether that call builds the page, only refreshes counts, or does nothing. A bottom
 * RadioGroup swaps the home view for child activities embedded into content, each fed from the
 * fetched detail. The nested LogoManager keeps at most one downloaded startup image on storage and
 * falls back to a bundled asset.
 */
package com.ralvitor.maapin.base;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.application.MPApplication;
import com.ralvitor.db.Store;
import com.ralvitor.http.HttpConfig;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BannerInfo;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.ClientDetailInfo;
import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.http.info.PoiInfo;
import com.ralvitor.http.info.PromInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SingleTaskHttp;
import com.ralvitor.logic.search.ShopDetailBean;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.goods.GoodsDetailAct;
import com.ralvitor.maapin.message.RtMessageService;
import com.ralvitor.maapin.my.CheckinListAct;
import com.ralvitor.maapin.promotion.PromDetailAct;
import com.ralvitor.maapin.search.ShopCommentAct;
import com.ralvitor.maapin.search.ShopMapAct;
import com.ralvitor.maapin.settings.SettingAct;
import com.ralvitor.maapin.traffic.TrafficExtra;
import com.ralvitor.maapin.traffic.TrafficMainAct;
import com.ralvitor.service.MPLocationService;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.util.gps.GPSConstInfo;
import com.ralvitor.widget.BannerView;
import com.ralvitor.widget.BgDrawable;
import com.ralvitor.widget.URLImageView;
import com.ralvitor.widget.ViewUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MaapinLauncher extends ActivityGroup implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener, IDataCallback<ClientDetailInfo> {

	/**
	 * Created on the first logo tap and reused afterwards; its texts are refreshed on every open.
	 */
	private Dialog shopDesc;
	private SharedPreferences sp;
	private BannerView bv;
	private LayoutInflater inflater;
	private Dialog exitDialog;
	/**
	 * City number the banner was last requested for, so the same city is not requested again.
	 */
	private String cityCode;
	/**
	 * True while a banner request is in flight; both banner callbacks reset it.
	 */
	private boolean gettingBannder;
	/**
	 * Merchant detail from the latest successful request; null until the first reply, and several
	 * handlers return early while it is null.
	 */
	private ClientDetailInfo detail;
	private ViewGroup content;
	private View moreInfo, home;
	private TextView tj;
	/**
	 * Set when the logo fade finishes; initViews waits for this as well as for detail.
	 */
	private boolean animeEnd;
	/**
	 * Guards getDetail so that onCreate and onResume cannot start overlapping requests; cleared in
	 * onError and onGetData.
	 */
	private boolean getting;
	/**
	 * Marks that the home page has been built once; later initViews calls only refresh the counts.
	 */
	private boolean inited;
	private LogoManager lm;

	/**
	 * Listens for the exit broadcast registered in onCreate. It saves the current user's login
	 * state through Store.login and then finishes this activity.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Ignores the broadcast unless the receiving context's package matches this app's
			// package.
			if (!context.getPackageName().equals(getPackageName()))
				return;

			MPApplication application = MPApplication.appContext;
			try {
				Store.login(application, application.userId,application.getSynList());
			} catch (IOException e) {
				e.printStackTrace();
			}
			finish();
		}
	};

	/**
	 * Built with no explicit looper, so it runs on the thread that created the activity, where the
	 * views live. A message with what 0 carries the detail; any other value carries an error text.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {

				// Stores the detail before initViews because initViews returns early while detail
				// is null.
				detail = (ClientDetailInfo) msg.obj;
				initViews();
			} else {
				// On error the text is shown and the logo container is hidden. The home views are
				// still not filled, because initViews was not reached.
				Toast.makeText(getApplicationContext(), msg.obj + "",
						Toast.LENGTH_LONG).show();
				((View) findViewById(R.id.logo_image).getParent())
						.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * 商家促销点击监听
	 */
	private View.OnClickListener promListener = new View.OnClickListener() {
		public void onClick(View v) {
			PromInfo p = (PromInfo) v.getTag();
			Intent it = new Intent(MaapinLauncher.this, PromDetailAct.class);
			it.putExtra("fromVip", true);
			it.putExtra("prom", p);
			startActivity(it);
		}
	};

	/**
	 * 商家商品点击监听
	 */
	private View.OnClickListener goodsListener = new View.OnClickListener() {
		public void onClick(View v) {
			GoodInfo g = (GoodInfo) v.getTag();
			Intent it = new Intent(MaapinLauncher.this, GoodsDetailAct.class);
			it.putExtra("fromVip", true);
			it.putExtra("good", g);
			startActivity(it);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter("com.eoutch.maapin.kill_progressgoldwind15");
		// The exit broadcast is only accepted from senders that hold this app's EXIT permission.
		registerReceiver(receiver, filter, "com.ralvitor.maapin.permission.EXIT", null);
		if (!"NULL".equals("selravia")) {
			// The order matters: setMainView must inflate the layout before the logo ImageView is
			// looked up, and lm must exist before both showImageAnime and onGetData, which calls
			// lm.
			setMainView();
			lm = new LogoManager();
			showImageAnime(lm.getBitmapForShow());
			getDetail();
		} else {
			startActivity(new Intent(this, MapinGroundAct.class));
			finish();
		}
	}

	@SuppressWarnings("deprecation")
	private void setMainView() {
		setContentView(R.layout.launch_main);
		// Replaces the layout background with a BgDrawable built from the main background
		// resource.
		findViewById(R.id.main).setBackgroundDrawable(new BgDrawable(this, R.drawable.main_bg));
		tj = (TextView) findViewById(R.id.text_tj);
		// The extra-info panel is shown only while a finger is held on the recommendation text.
		// Returning true keeps the rest of the gesture on this view so that ACTION_UP arrives
		// here.
		tj.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					moreInfo.setVisibility(View.VISIBLE);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					moreInfo.setVisibility(View.GONE);
				}
				return true;
			}
		});
		moreInfo = findViewById(R.id.more_info);
		home = findViewById(R.id.home_main);
		content = (ViewGroup) findViewById(R.id.content);

		((RadioGroup) findViewById(R.id.bottom_group))
				.setOnCheckedChangeListener(this);
		findViewById(R.id.shop_img).setOnClickListener(this);

		// The tip stays visible until the first logo tap stores false under "tip"; the stored
		// value then hides it on later launches.
		sp = getSharedPreferences("launch_config", MODE_PRIVATE);
		boolean b = sp.getBoolean("tip", true);
		findViewById(R.id.tip_text).setVisibility(b ? View.VISIBLE : View.GONE);

		findViewById(R.id.btn_setting).setOnClickListener(this);

		// Starts the first banner load; it does nothing if the city number is not yet known.
		getBannder();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-requests the detail on every resume so the check-in and remark counts stay current;
		// the getting flag drops calls while a request is running.
		getDetail();
		if (bv != null)
			bv.onResume();
	}

	/**
	 * Refreshes only the two counters. It is called from initViews after the first build, and it
	 * assumes detail is not null.
	 */
	private void updateDetail() {
		((TextView) findViewById(R.id.checkin_count))
				.setText(detail.check_in_num);
		((TextView) findViewById(R.id.remark_count)).setText(detail.remark_num);
	}

	protected void onPause() {
		super.onPause();
		if (bv != null)
			bv.onPause();
	};

	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void getDetail() {
		if (getting)
			return;
		getting = true;
		// Task code 4156 selects the merchant-detail request; the reply comes back through this
		// class's IDataCallback methods.
		IHttpTask task = HttpTaskFactory.getFactory().createTask(4156);
		HttpTaskFactory.getFactory().sendRequestOfSpecialPL(
				new SingleTaskHttp<ClientDetailInfo>(this), null, task);
	}

	public void onCheckedChanged(RadioGroup rg, int checkedId) {
		// Clears the previous tab's embedded window before any case runs. This happens even in the
		// cases that return early.
		content.removeAllViews();
		Intent it;
		Window w;
		switch (checkedId) {
		case R.id.bottom_1:
			// The home tab re-checks the banner; getBannder returns at once if the city has not
			// changed.
			getBannder();
			content.setVisibility(View.GONE);
			home.setVisibility(View.VISIBLE);
			break;

		case R.id.bottom_2:
			// The goods tab needs detail.id. Without it the tab shows a toast and returns, leaving
			// content empty.
			if (detail == null) {
				Toast.makeText(this, "\u6ca1\u6709\u83b7\u53d6\u5230\u5546\u6237\u4fe1\u606f\uff0c\u65e0\u6cd5\u67e5\u770b\u5546\u54c1\u3002",
						Toast.LENGTH_SHORT).show();
				return;
			}
			home.setVisibility(View.GONE);
			content.setVisibility(View.VISIBLE);
			it = new Intent(this, LaunchGoodsAct.class);
			it.putExtra("bids", detail.id);
			// The checked id, turned into a string, is the child activity's id in the
			// LocalActivityManager, and the child's decor view is then placed into content.
			w = getLocalActivityManager().startActivity(checkedId + "", it);
			content.addView(w.getDecorView(), new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			content.setVisibility(View.VISIBLE);
			break;

		case R.id.bottom_3:
			home.setVisibility(View.GONE);
			content.setVisibility(View.VISIBLE);

			if(detail == null){
				Toast.makeText(getApplicationContext(), "\u6ca1\u6709\u83b7\u53d6\u5230\u5546\u5bb6\u4fe1\u606f\u3002",Toast.LENGTH_SHORT).show();
				return;
			}
			
			// A latitude of 0 is taken to mean there is no position fix. In that case only the
			// shop map is opened; otherwise the traffic screen routes to the shop.
			if (GPSConstInfo.getLatitudeE6() == 0) {
				Toast.makeText(this, "\u65e0\u6cd5\u83b7\u53d6\u60a8\u7684\u4f4d\u7f6e\u3002", Toast.LENGTH_SHORT).show();
				it = new Intent(this, ShopMapAct.class);
				ShopDetailBean p = new ShopDetailBean();
				p.addr = detail.view_more.addr;
				p.name = detail.name;
				p.lat = strToE6(detail.poi_lat);
				p.lng = strToE6(detail.poi_lon);
				it.putExtra("shop", p);
				// The "a" and "b" suffixes give the map and the traffic screen separate ids, so
				// the two are kept as distinct embedded activities.
				w = getLocalActivityManager().startActivity(checkedId + "a", it);
			} else {
				it = new Intent(this, TrafficMainAct.class);
				it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				TrafficExtra e = new TrafficExtra();
				e.addr = detail.view_more.addr;
				e.name = detail.name;
				e.targetLat = strToE6(detail.poi_lat);
				e.targetLon = strToE6(detail.poi_lon);
				it.putExtra(IntentExtras.EXTRA_TRAFFIC, e);
				w = getLocalActivityManager().startActivity(checkedId + "b", it);
				View v = w.getDecorView();
				// Hides two sections of the embedded traffic screen's layout while it is shown
				// inside this tab.
				v.findViewById(R.id.linear_a).setVisibility(View.GONE);
				v.findViewById(R.id.linear_b).setVisibility(View.GONE);
			}
			content.addView(w.getDecorView(), new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			break;

		case R.id.bottom_4:
			home.setVisibility(View.GONE);
			it = new Intent(this, MapinGroundAct.class);
			w = getLocalActivityManager().startActivity(checkedId + "", it);
			View v = w.getDecorView();
			content.addView(v, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			content.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Turns a decimal degree string into a microdegree int, truncating toward zero. For example,
	 * "31.2304" gives 31230400. Null, empty or unparseable text gives 0, which the traffic and map
	 * screens receive as-is.
	 */
	private int strToE6(String poiLat) {
		int r = 0;
		if (!TextUtils.isEmpty(poiLat)) {
			try {
				r = (int) (Double.parseDouble(poiLat) * 1000000);
			} catch (Exception e) {
			}
		}
		return r;
	}

	/**
	 * Handles clicks from the main layout, the shop dialog's phone and address rows, the two
	 * counters and the banner. Each branch matches on the view id.
	 */
	public void onClick(View v) {
		Intent it;
		if (v.getId() == R.id.shop_img) {
			if (detail == null) {
				Toast.makeText(getApplicationContext(), "\u6ca1\u6709\u83b7\u53d6\u5230\u5546\u5bb6\u4fe1\u606f\u3002",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (shopDesc == null) {
				shopDesc = new Dialog(this, R.style.my_panel);
				shopDesc.setContentView(R.layout.shop_dec);
				shopDesc.setCanceledOnTouchOutside(true);
			}
			((TextView) shopDesc.findViewById(R.id.desc))
					.setText("\u5546\u5bb6\u4ecb\u7ecd\uff1a" + detail.view_more.info);
			((TextView) shopDesc.findViewById(R.id.shop_tel))
					.setText("\u7535\u8bdd\uff1a" + detail.view_more.phone);
			((TextView) shopDesc.findViewById(R.id.shop_loc))
					.setText("\u5730\u5740\uff1a" + detail.view_more.addr);
			((TextView) shopDesc.findViewById(R.id.traffic_ways))
					.setText("\u5468\u8fb9\u516c\u4ea4\uff1a" + detail.view_more.traffic_around);
			((TextView) shopDesc.findViewById(R.id.time)).setText(detail.view_more.getBizTime());
			// This activity is attached as the listener for the dialog rows, so taps on them come
			// back into this same method.
			shopDesc.findViewById(R.id.shop_tel).setOnClickListener(this);
			shopDesc.findViewById(R.id.shop_loc).setOnClickListener(this);

			// The first time the dialog opens, the tip is hidden and the choice is saved, so
			// setMainView keeps it hidden on later starts.
			View tip = findViewById(R.id.tip_text);
			if (tip.getVisibility() != View.GONE) {
				tip.setVisibility(View.GONE);
				SharedPreferences.Editor e = sp.edit();
				e.putBoolean("tip", false);
				e.commit();
			}
			shopDesc.show();
		} else if (R.id.btn_setting == v.getId()) {
			it = new Intent(this, SettingAct.class);
			startActivity(it);
		} else if (R.id.shop_loc == v.getId()) {
			// Switches to the bottom_3 tab by clicking its radio button, which runs
			// onCheckedChanged with that id, and then closes the dialog.
			findViewById(R.id.bottom_3).performClick();
			shopDesc.dismiss();
		} else if (R.id.shop_tel == v.getId()) {
			String str = detail.view_more.phone;
			if (TextUtils.isEmpty(str))
				Toast.makeText(this, "\u6ca1\u6709\u6b64\u5e97\u7535\u8bdd!", Toast.LENGTH_SHORT).show();
			else {
				// Opens the dialer with the number prefilled. The catch block covers devices that
				// have no dialer.
				try {
					it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
							+ str));
					startActivity(it);
				} catch (Exception e) {
					Toast.makeText(this, "\u60a8\u7684\u8bbe\u5907\u4e0d\u652f\u6301\u7535\u8bdd\u529f\u80fd\u3002",
							Toast.LENGTH_SHORT).show();
				}
			}
			shopDesc.dismiss();
		} else if (R.id.checkin_count == v.getId()) {
			it = new Intent(this, CheckinListAct.class);
			it.putExtra(IntentExtras.EXTRA_POI, getPoiFromDetail());
			startActivity(it);
		} else if (R.id.remark_count == v.getId()) {
			it = new Intent(this, ShopCommentAct.class);
			it.putExtra(IntentExtras.EXTRA_POI, getPoiFromDetail());
			startActivity(it);
		} else if (R.id.ad == v.getId()) {
			// The banner opens its current link in a browser chooser; a null link or a launch
			// failure does nothing.
			BannerView bv = (BannerView) v;
			String url = bv.getCurrentLink();
			if (url != null) {
				try {
					it = new Intent(Intent.ACTION_VIEW);
					it.setData(Uri.parse(url));
					startActivity(Intent.createChooser(it, "\u8bf7\u9009\u62e9\u6d4f\u89c8\u5668\u3002"));
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Copies the merchant detail into a PoiInfo marked as special, for the check-in list and
	 * comment screens. It requires a non-null detail.
	 */
	private PoiInfo getPoiFromDetail() {
		PoiInfo poi = new PoiInfo();
		poi.name = detail.name;
		poi.addr = detail.view_more.addr;
		poi.poi_lat = detail.poi_lat;
		poi.poi_lon = detail.poi_lon;
		poi.id = detail.id;
		poi.image_url = detail.image_url;
		poi.isSpecial = true;
		poi.kpi1_name = detail.kpi1_name;
		poi.kpi2_name = detail.kpi2_name;
		poi.kpi3_name = detail.kpi3_name;
		return poi;
	}

	/**
	 * Marks the request as finished only after the error message has been queued, so a new
	 * getDetail can run afterwards.
	 */
	public void onError(String msg) {
		mHandler.sendMessage(mHandler.obtainMessage(1, msg));
		getting = false;
	}

	/**
	 * Queues the detail for the UI, then checks whether the startup image changed. The URL is cut
	 * to the text after its last slash, so "/a/b/logo.png" becomes "logo.png". If that name
	 * differs from the saved logo name, the image is downloaded for the next launch.
	 */
	public void onGetData(ClientDetailInfo t) {
		mHandler.sendMessage(mHandler.obtainMessage(0, t));
		if (!TextUtils.isEmpty(t.startup_image_url)) {
			String url = t.startup_image_url;
			int i = url.lastIndexOf("/");
			if (i != -1)
				url = url.substring(i + 1);
			String str = lm.getSavedName();
			if (!url.equals(str)) {
				lm.saveBitmap(t.startup_image_url, url);
			}
		}
		// Cleared only after the logo check, so the next getDetail cannot start before then.
		getting = false;
	}

	/**
	 * Hides the extra-info panel on any up or cancel event anywhere on screen. This covers
	 * gestures that leave the recommendation text without delivering its own ACTION_UP.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)
				&& moreInfo.getVisibility() == View.VISIBLE)
			moreInfo.setVisibility(View.GONE);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Reached from both the fade end and the detail message, and it builds the page only when both
	 * are done. The first such call fills every view; later calls only refresh the counts.
	 */
	private void initViews() {
		if (!animeEnd || detail == null)
			return;
		if (inited) {
			updateDetail();
			return;
		}
		inited = true;

		((View) findViewById(R.id.logo_image).getParent())
				.setVisibility(View.GONE);
		if (inflater == null)
			inflater = LayoutInflater.from(this);

		String str;
		// Uses the logo image when one is given, otherwise the main image, requested at the logo
		// size.
		if (TextUtils.isEmpty(detail.logo_image_url))
			str = detail.image_url;
		else
			str = detail.logo_image_url;
		str = YeetouchUtil.getSizedImg(str, ImageManager.LOGOSize.getSize());
		((URLImageView) findViewById(R.id.shop_img)).setImageURL(str);
		((TextView) findViewById(R.id.checkin_count))
				.setText(detail.check_in_num);
		((TextView) findViewById(R.id.remark_count)).setText(detail.remark_num);
		tj.setText(detail.banner);
		((TextView) findViewById(R.id.text_tj_detail))
				.setText(detail.banner);

		((TextView) findViewById(R.id.shop_name)).setText(detail.name);

		ViewGroup promList = (ViewGroup) findViewById(R.id.prom_linear);
		int i = 0;
		// Each promotion row shows the first ten characters of its start and end strings, so both
		// must be at least ten characters long. A divider follows every row except the last: with
		// three promotions, dividers go after rows one and two.
		for (PromInfo p : detail.promotions) {
			View v = inflater.inflate(R.layout.prom_item, promList, false);
			((URLImageView) v.findViewById(R.id.img)).setImageURL(p.img);
			((TextView) v.findViewById(R.id.name)).setText(p.name);
			((TextView) v.findViewById(R.id.time)).setText(
					String.format("\u6709\u6548\u671f\uff1a%s \u81f3 %s", p.startTime.substring(0, 10),
							p.thru_date.substring(0, 10)));
			promList.addView(v);
			v.setOnClickListener(promListener);
			v.setTag(p);
			i++;
			if (i == detail.promotions.size())
				continue;
			View line = ViewUtil.getDivider(getApplicationContext());
			promList.addView(line, new LinearLayout.LayoutParams(-1, -2));
		}

		ViewGroup goodsList = (ViewGroup) findViewById(R.id.goods_linear);
		// Unlike promotions, every goods row gets a divider after it, including the last one.
		for (GoodInfo g : detail.recommended_goodses) {
			View v = inflater.inflate(R.layout.goods_item, goodsList, false);
			((URLImageView) v.findViewById(R.id.img)).setImageURL(g.img);
			((TextView) v.findViewById(R.id.name)).setText(g.name);
			((TextView) v.findViewById(R.id.price)).setText(
					String.format("\uffe5%s\u5143", g.price));
			goodsList.addView(v);
			View line = ViewUtil.getDivider(getApplicationContext());
			v.setTag(g);
			v.setOnClickListener(goodsListener);
			goodsList.addView(line, new LinearLayout.LayoutParams(-1, -2));
		}
		
		findViewById(R.id.checkin_count).setOnClickListener(this);
		findViewById(R.id.remark_count).setOnClickListener(this);

		// The banner is only wired to clicks and resumed here, after the first build. Before that,
		// onResume and onPause skip it while bv is null.
		bv = (BannerView) findViewById(R.id.ad);
		bv.onResume();
		bv.setOnClickListener(this);
	}

	private void showImageAnime(Bitmap bm) {
		ImageView iv = (ImageView) findViewById(R.id.logo_image);
		iv.setImageBitmap(bm);
		AlphaAnimation alpha = new AlphaAnimation(0, 1);
		// Three-second fade from transparent to opaque. Its end sets animeEnd and tries initViews,
		// which builds the page if the detail has already arrived.
		alpha.setDuration(3000);
		alpha.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				animeEnd = true;
				initViews();
			}
		});
		
		iv.startAnimation(alpha);
	}

	/**
	 * Requests banner data for the current city. It skips the request when one is already running,
	 * when no city number is known, or when this city was already requested. cityCode is recorded
	 * before the request and onError does not clear it, so a failed load is not repeated for the
	 * same city.
	 */
	private void getBannder() {
		if (gettingBannder)
			return;
		String cn = HttpConfig.cityNum;
		if (TextUtils.isEmpty(cn))
			return;
		if (cityCode != null && cityCode.equals(cn))
			return;
		cityCode = cn;
		gettingBannder = true;
		// Task code 4155 selects the banner request. The data is applied on the UI thread through
		// runOnUiThread.
		IHttpTask task = HttpTaskFactory.getFactory().createTask(4155);
		HttpTaskFactory.getFactory().sendRequest(new SingleTaskHttp<BaseListInfo<BannerInfo>>(new IDataCallback<BaseListInfo<BannerInfo>>() {
					public void onError(String msg) {
						gettingBannder = false;
					}

					public void onGetData(final BaseListInfo<BannerInfo> l) {
						runOnUiThread(new Runnable() {
							public void run() {
								((BannerView) findViewById(R.id.ad)).setData(l);
							}
						});
						gettingBannder = false;
					}
				}), task);
	}

	public void onBackPressed() {
		// The exit dialog is built once and reused on later presses.
		if (exitDialog == null) {
			exitDialog = new AlertDialog.Builder(this)
					.setTitle("\u63d0\u793a").setMessage("\u60a8\u8981\u9000\u51fa\u7a0b\u5e8f\u5417\uff1f")
					.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							// On confirm, the activity finishes, both services are stopped, and
							// the process is ended 500 ms later through mHandler.
							finish();
							stopService(new Intent(MaapinLauncher.this,MPLocationService.class));
							stopService(new Intent(MaapinLauncher.this,RtMessageService.class));
							
							mHandler.postDelayed(new Runnable(){
								public void run() {
									System.exit(0);
								}}, 500);
						}
					}).setNegativeButton("\u53d6\u6d88", null).show();
		}
		exitDialog.show();
	}
	
	private class LogoManager{
		/**
		 * Returns the first file name in the logo directory if that directory exists, otherwise
		 * the first bundled asset name. Returns null if neither has an entry.
		 */
		public String getSavedName(){
			String[] s = null;
			File f = new File(ImageManager.LOGO_IMAGE_PATH);
			if(f.exists()){
				s = f.list();
			}else{
				try {
					s = getAssets().list("maapin_logo");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(s == null || s.length == 0)
				return null;
			return s[0];
		}
		
		/**
		 * Downloads the image from a fixed base address followed by startupImageUrl. Old files are
		 * removed only after a 200 response's stream is open, so the directory then holds just
		 * this file, which getSavedName returns. On any exception the partial file is deleted.
		 */
		public void saveBitmap(String startupImageUrl,String filename){
			String url = "http://www.startup-images.example" + startupImageUrl;
			File f = new File(ImageManager.LOGO_IMAGE_PATH + "/" + filename);
			f.getParentFile().mkdirs();
			FileOutputStream fos = null;
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				int code = conn.getResponseCode();
				if(code == 200){
					InputStream is = conn.getInputStream();
					for(File file:f.getParentFile().listFiles())
						file.delete();
					f.createNewFile();
					fos = new FileOutputStream(f);
					byte[] buff = new byte[512];
					int i;
					// Copies 512 bytes at a time until read reports the end of the stream.
					while ((i = is.read(buff)) > 0) {
						fos.write(buff, 0, i);
					}
					fos.flush();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				f.delete();
			}finally{
				if(conn != null)
					conn.disconnect();
				if(fos != null)
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
		
		/**
		 * Decodes the first file in the maapin_logo assets folder; returns null if there is none
		 * or it cannot be read.
		 */
		private Bitmap getBmFromAssent() {
			try {
				String[] s = getAssets().list("maapin_logo");
				if (s != null && s.length != 0) {
					Bitmap bm = BitmapFactory.decodeStream(getAssets().open("maapin_logo/" + s[0]));
					return bm;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		
		/**
		 * Prefers the first file in the logo directory. It falls back to the bundled asset when no
		 * path is set, the directory is missing or empty, or the file does not decode to a bitmap
		 * with a width.
		 */
		public Bitmap getBitmapForShow(){
			Bitmap bm = null;
			if(TextUtils.isEmpty(ImageManager.LOGO_IMAGE_PATH))
				bm =  getBmFromAssent();
			else{
				File f = new File(ImageManager.LOGO_IMAGE_PATH);
				if(f.exists() && f.list().length != 0){								//如果SD卡中存在，就获取SD卡中图片
					bm = BitmapFactory.decodeFile(f.listFiles()[0].getPath());
					if(bm == null || bm.getWidth() == 0){							//如果获取SD卡中图片失败，就用assent文件中
						bm = getBmFromAssent();
						f.delete();
					}
				}else{
					bm = getBmFromAssent();
				}
			}
			return bm;
		}
	}
}
