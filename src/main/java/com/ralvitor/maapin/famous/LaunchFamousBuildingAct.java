/*
 * Runs a venue home screen: it fetches a ClientDetailInfo over HTTP, then builds a layout with a
 * focus-image gallery, a goods gallery, and promotion and bulletin panels, and sends taps on them
 * to other screens. With no poi_id extra it takes the boutique path, fading in a saved logo bitmap
 * while the request runs. On that path the layout is built only once the animation has ended and
 * the data has arrived, and the result is cached in MPApplication.clientDetail. With a poi_id it
 * shows a loading layout and fetches through a separate request method. Network callbacks post to
 * mHandler, which also auto-advances the focus gallery every five seconds and holds it for twenty
 * while it is touched.
 */
package com.ralvitor.maapin.famous;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.HttpConfig;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpCallback;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BulletinInfo;
import com.ralvitor.http.info.ClientDetailInfo;
import com.ralvitor.http.info.ClientDetailInfo.Skin;
import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.http.info.PoiInfo;
import com.ralvitor.http.info.PromInfo;
import com.ralvitor.http.tasks.CheckUpdateTask;
import com.ralvitor.http.tasks.CheckUpdateTask.CheckUpdateHandler;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.LogoManager;
import com.ralvitor.logic.SingleTaskHttp;
import com.ralvitor.logic.gp.GroupLogic;
import com.ralvitor.logic.search.ShopDetailBean;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.About;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.base.MapinGroundAct;
import com.ralvitor.maapin.base.MapinShopAct;
import com.ralvitor.maapin.base.SetMyLocAct;
import com.ralvitor.maapin.base.theme.MenuTheme;
import com.ralvitor.maapin.base.theme.MenuTheme.MenuType;
import com.ralvitor.maapin.base.theme.MenuTheme.OnMenuItemClicked;
import com.ralvitor.maapin.base.theme.ThemeManager;
import com.ralvitor.maapin.bulletin.BulletinDetailAct;
import com.ralvitor.maapin.goods.GoodsDetailTwoAct;
import com.ralvitor.maapin.groups.GroupsMain;
import com.ralvitor.maapin.my.MyMapingAct;
import com.ralvitor.maapin.search.ShopDetailAct;
import com.ralvitor.maapin.search.ShopMapAct;
import com.ralvitor.maapin.settings.FeedBackAct;
import com.ralvitor.maapin.settings.UpdateAct;
import com.ralvitor.maapin.settings.account.LoginAct;
import com.ralvitor.maapin.settings.friends.InviteFriendsMainAct;
import com.ralvitor.maapin.traffic.TrafficExtra;
import com.ralvitor.maapin.traffic.TrafficMainAct;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.util.gps.GPSConstInfo;
import com.ralvitor.widget.BannerView;
import com.ralvitor.widget.MyGallery;
import com.ralvitor.widget.PointsView;
import com.ralvitor.widget.URLImageView;
import com.ralvitor.widget.ViewUtil;

import java.util.List;

/**
 * 名牌馆启动页
 */
public class LaunchFamousBuildingAct extends BaseActivity implements IDataCallback<ClientDetailInfo>,
		OnClickListener, OnItemClickListener, OnItemSelectedListener, OnMenuItemClicked {
	/**
	 * Assigned in initViews before initData installs MyAdapter, which inflates its item views with
	 * it.
	 */
	protected LayoutInflater inflater;
	/**
	 * Created only on the boutique path when no cached detail exists; onGetData refreshes the
	 * saved startup image only while this is non-null.
	 */
	private LogoManager lm;// logo管理器
	/**
	 * Set when the splash fade ends, or at once when cached detail is reused; initViews waits for
	 * it only on the boutique path.
	 */
	private boolean animeEnd;// 动画是否结束
	/**
	 * True while a detail request is outstanding: it stops getDetail and getDetailMaapin from
	 * sending a second one and holds back initViews; mHandler clears it on message 0 or 1.
	 */
	private boolean getting;// 是否正在获取信息
	/**
	 * Filled from the cache in onCreate or by mHandler message 0; handlers that run after the
	 * layout is built read its fields directly.
	 */
	private ClientDetailInfo detail;// 客户端相关配置信息
	/**
	 * onCreate turns a missing extra into an empty string, so every TextUtils.isEmpty(tempId)
	 * check selects the boutique branch.
	 */
	private String tempId = "";// 传入的poi_id，为空时表示精品馆
	private AlertDialog moreDialog;
	/**
	 * Order matters: the position of each label is the which index handled in moreLis, and entry 0
	 * is relabelled for login state each time the More dialog opens.
	 */
	private String[] more = { "注销", "用户邀请", "用户反馈", "路线查询", "设置我的位置", "检查更新", "关于" };
	/**
	 * Handles More-menu picks by index; the shop_loc click also calls it directly with a null
	 * dialog and index 3, so no branch may touch the dialog argument.
	 */
	private DialogInterface.OnClickListener moreLis = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:// 注销
				// Same entry serves both actions: a logged-in user is logged out and the top
				// button reverts to the login label, otherwise the login screen opens.
				if (MPApplication.isLogin()) {
					MPApplication.appContext.logout();
					((TextView) findViewById(R.id.btn_login)).setText("登陆");
				} else {
					startActivity(new Intent(LaunchFamousBuildingAct.this, LoginAct.class));
				}
				break;
			case 1:// 用户邀请
				startActivity(new Intent(LaunchFamousBuildingAct.this, InviteFriendsMainAct.class));
				break;
			case 2:// 用户反馈
				startActivity(new Intent(LaunchFamousBuildingAct.this, FeedBackAct.class));
				break;
			// Route query needs detail for the address and the target coordinates, so it stops
			// with a toast when nothing has loaded.
			case 3: {// 路线查询
				if (detail == null) {
					Toast.makeText(getApplicationContext(), "没有获取到商家信息。", Toast.LENGTH_SHORT).show();
					return;
				}
				// A latitude of zero is taken as no position fix; the shop is then shown on a map
				// instead of planning a route from the user.
				if (GPSConstInfo.getLatitudeE6() == 0) {// 无法定位时
					Toast.makeText(getApplicationContext(), "无法获取您的位置。", Toast.LENGTH_SHORT).show();
					Intent it = new Intent(getApplicationContext(), ShopMapAct.class);
					ShopDetailBean p = new ShopDetailBean();
					p.addr = detail.view_more.addr;
					p.name = detail.name;
					// strToE6 turns degree strings into integer microdegrees, e.g. "31.25" gives
					// 31250000; a missing or unparsable value gives 0.
					p.lat = strToE6(detail.poi_lat);
					p.lng = strToE6(detail.poi_lon);
					it.putExtra("shop", p);
					startActivity(it);
					return;
				}
				Intent it = new Intent(getApplicationContext(), TrafficMainAct.class);
				// SINGLE_TOP reuses a TrafficMainAct that is already on top of the stack instead
				// of stacking a second one.
				it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				TrafficExtra e = new TrafficExtra();
				e.addr = detail.view_more.addr;
				e.name = detail.name;
				e.targetLat = strToE6(detail.poi_lat);
				e.targetLon = strToE6(detail.poi_lon);
				it.putExtra(IntentExtras.EXTRA_TRAFFIC, e);
				startActivity(it);
				break;
			}
			case 4:// 设置我的位置
				startActivity(new Intent(LaunchFamousBuildingAct.this, SetMyLocAct.class));
				break;
			// Update check; progress and the result are handled by checkUpdate and updateHandler.
			case 5:
				checkUpdate();
				break;
			case 6: {// 关于
				Intent it = new Intent(LaunchFamousBuildingAct.this, About.class);
				startActivity(it);
				break;
			}
			}
		}
	};
	/**
	 * Containers from the famous_building layout; initData appends the generated promotion and
	 * bulletin panels to them.
	 */
	private ViewGroup promViewGroup;
	private ViewGroup bulletinsViewGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// poi_id selects the venue; EXTRA_FROM_SEARCH decides whether initViews shows the prev and
		// next buttons.
		tempId = getIntent().getStringExtra("poi_id");// 获取poi_id
		fromSearch = getIntent().getBooleanExtra(IntentExtras.EXTRA_FROM_SEARCH, false);
		if (tempId == null) {
			tempId = "";
		}
		// Empty id means the boutique venue; if its detail is already cached, the splash and the
		// request are skipped and animeEnd is set so the gate in initViews passes at once.
		if (TextUtils.isEmpty(tempId)) {// 是精品馆
			isBoutiqueClient = true;
			if (MPApplication.clientDetail == null) {
				// Splash and request run at the same time; the animation end and mHandler message
				// 0 each call initViews, and the layout is built by whichever call finds both
				// done.
				lm = new LogoManager();
				// 启动画面
				showImageAnime(lm.getBitmapForShow());
				getDetail();
			} else {// 已经获取到了
				animeEnd = true;
				detail = MPApplication.clientDetail;
				initViews();
			}
		} else {// 马品馆
			// The loading layout stays until mHandler message 0 delivers the detail and initViews
			// replaces it.
			setContentView(R.layout.mapin_loading);
			isBoutiqueClient = false;
			getDetailMaapin();
		}
	}

	/**
	 * Reused by dispatchTouchEvent for the gallery hit test, so no Rect is allocated per touch
	 * event.
	 */
	Rect r = new Rect();
	private boolean fromSearch;

	private void initViews() {
		// Gate: the boutique path needs the animation finished, no request in flight and detail
		// loaded; the poi path needs only the last two. It is called from onCreate, mHandler
		// message 0 and the animation end.
		if ((TextUtils.isEmpty(tempId) ? animeEnd && !getting && detail != null : !getting && detail != null)) {
			setContentView(R.layout.famous_building);
			// The two buttons finish with different results for the launching activity: RESULT_OK
			// for prev and -2 for next.
			if (fromSearch) {
				View v = findViewById(R.id.prev);
				v.setVisibility(View.VISIBLE);
				v.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						setResult(RESULT_OK);
						finish();
					}
				});
				v = findViewById(R.id.next);
				v.setVisibility(View.VISIBLE);
				v.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						setResult(-2);
						finish();
					}
				});
			}
			// Only the boutique detail is cached application-wide; clientTemp is always pointed at
			// the detail this screen shows, and onResume restores it.
			if (TextUtils.isEmpty(tempId)) {
				MPApplication.clientDetail = detail;
			}
			MPApplication.clientTemp = detail;
			// The menu is built with this activity, and onMenuClicked dispatches on the MenuType
			// of each entry.
			MenuTheme.getFamousBuMenuView(this, (ViewGroup) findViewById(R.id.menu_linear1));
			// The login button, the street button and their separator lines appear only on the
			// boutique path.
			if (TextUtils.isEmpty(tempId)) {
				findViewById(R.id.btn_login).setVisibility(View.VISIBLE);// 登陆按钮可见
				findViewById(R.id.btn_ground).setVisibility(View.VISIBLE);
				findViewById(R.id.line1).setVisibility(View.VISIBLE);
				findViewById(R.id.line2).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.btn_login).setVisibility(View.GONE);// 登陆按钮不可见
				findViewById(R.id.btn_ground).setVisibility(View.GONE);// 马品街不可见
				findViewById(R.id.line1).setVisibility(View.GONE);
				findViewById(R.id.line2).setVisibility(View.GONE);
			}
			// Label depends on login state and is refreshed again in onResume after a possible
			// login elsewhere.
			TextView v = ((TextView) findViewById(R.id.btn_login));
			v.setText(MPApplication.isLogin() ? "我" : "登陆");// 根据是否登录显示我或登陆
			inflater = LayoutInflater.from(baseContext);
			promViewGroup = (ViewGroup) findViewById(R.id.prom);
			bulletinsViewGroup = (ViewGroup) findViewById(R.id.bulletins);
			// Order matters: initSkin and setListeners look up views in the layout just set, and
			// initData needs promViewGroup and bulletinsViewGroup assigned above.
			initSkin();// 皮肤初始化
			setListeners();// 监听事件初始化
			initData();// 数据初始化
		}
	}

	/**
	 * Sets the title from detail.name and paints the top bar and search icon with the theme colour
	 * tagged top_bar.
	 */
	private void initSkin() {
		Skin skin = detail.skin;
		setTitle(detail.name);
		// 根据主题颜色设置顶栏背景和搜索按钮
		cf = new LightingColorFilter(ThemeManager.getColorByTag("top_bar"), 0);
		((LinearLayout) findViewById(R.id.topbar)).setBackgroundColor(ThemeManager.getColorByTag("top_bar"));
		((ImageView) findViewById(R.id.search_btn)).setColorFilter(cf);
	}

	/**
	 * LightingColorFilter with zero add multiplies each channel by the theme colour, so white icon
	 * pixels take exactly that colour, e.g. colour 0x3366CC turns a white pixel 0x3366CC.
	 */
	private ColorFilter cf;
	/**
	 * Also read by dispatchTouchEvent for hit tests and stepped by mHandler message 2 for
	 * auto-advance.
	 */
	private Gallery foc;// 界面主要滚动体

	private void initData() {
		// 推荐优惠
		if (detail.recommended_promotions != null && detail.recommended_promotions.size() != 0) {
			// A panel is added only for a non-null, non-empty list, so an empty section leaves its
			// container without children.
			promViewGroup.addView(initProm(detail.recommended_promotions));
		}
		// 推荐公告
		if (detail.recommended_bulletions != null && detail.recommended_bulletions.size() != 0) {
			bulletinsViewGroup.addView(initBulletin(detail.recommended_bulletions));
		}
		// 焦点图
		foc = (Gallery) findViewById(R.id.gallery);
		((PointsView) findViewById(R.id.points)).setCount(detail.focuses == null ? 0 : detail.focuses.size());
		// PointsView was given one dot per focus item just above; onItemSelected moves its
		// highlighted index as the gallery scrolls.
		foc.setOnItemSelectedListener(this);
		foc.setOnItemClickListener(this);
		foc.setAdapter(new FocAdapter());

		// 商品
		MyGallery g = (MyGallery) findViewById(R.id.goods_gallery);
		// The true flag makes the adapter serve recommended_children rather than promotions.
		g.setAdapter(new MyAdapter(true));
		g.setTag(Boolean.valueOf(true));
		g.setOnItemClickListener(this);
		g.setOnItemSelectedListener(this);
	}

	/**
	 * goGroup uses it to skip the membership check and go straight to joining.
	 */
	private boolean isBoutiqueClient;// 传进来的poi_id为空时为true

	/**
	 * 获取所有信息
	 */
	private void getDetail() {
		// Sends the detail request with tempId as parameter; SingleTaskHttp delivers the result to
		// onGetData or onError of this activity, which forward to mHandler for the UI work.
		if (!getting) {
			getting = true;
			IHttpTask t = HttpTaskFactory.getFactory().createTask(69);
			t.setParams(tempId);
			HttpTaskFactory.getFactory().sendRequestOfSpecialPL(new SingleTaskHttp<ClientDetailInfo>(this), null, t);
		}
	}

	private void getDetailMaapin() {
		// Same task type and parameter as getDetail, but sent through sendRequestOfSpecialPLMaapin
		// for a specific venue.
		if (!getting) {
			getting = true;
			IHttpTask t = HttpTaskFactory.getFactory().createTask(69);
			t.setParams(tempId);
			HttpTaskFactory.getFactory().sendRequestOfSpecialPLMaapin(new SingleTaskHttp<ClientDetailInfo>(this), null,
					t);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the pause set in onPause and restarts the carousel tick, posting only if none is
		// pending so two tick chains never run.
		holded = false;
		if (!mHandler.hasMessages(2)) {
			mHandler.sendEmptyMessageDelayed(2, 5000);
		}
		// clientTemp is a shared static also set in initViews; resetting it here points it back at
		// this screen's detail after other screens ran.
		if (MPApplication.clientDetail != null) {
			if (TextUtils.isEmpty(tempId)) {
				MPApplication.clientTemp = MPApplication.clientDetail;
			} else {
				MPApplication.clientTemp = detail;
			}
		}
		// Null before the famous_building layout is set, while the splash or loading layout is
		// showing.
		TextView v = ((TextView) findViewById(R.id.btn_login));
		if (v != null) {
			v.setText(MPApplication.isLogin() ? "我" : "登陆");// 根据是否登录显示我或登陆
		}
	}

	/**
	 * 添加监听事件
	 */
	private void setListeners() {
		// linear opens the shop/product search-type chooser; titleBar and linId both open the shop
		// description dialog.
		findViewById(R.id.search_btn).setOnClickListener(this);
		findViewById(R.id.linear).setOnClickListener(this);
		findViewById(R.id.btn_ground).setOnClickListener(this);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.titleBar).setOnClickListener(this);
		findViewById(R.id.linId).setOnClickListener(this);
	}

	/**
	 * Stops when checkAndToLogin returns true. The boutique venue posts 226 to join and open
	 * directly; otherwise a progress dialog shows while groupCheck runs, and its result is posted
	 * as 224 or its error as 0.
	 */
	private void goGroup() {
		if (HttpConfig.checkAndToLogin(this)) {
			return;
		}
		IDataCallback<Boolean> dataCallback1 = new IDataCallback<Boolean>() {

			@Override
			public void onGetData(Boolean data) {
				groupHandler.sendMessage(groupHandler.obtainMessage(224, data));
			}

			@Override
			public void onError(String reason) {
				groupHandler.sendMessage(groupHandler.obtainMessage(0, reason));
			}
		};
		if (isBoutiqueClient) {
			groupHandler.sendMessage(groupHandler.obtainMessage(226));
		} else {
			showPsDialog("获取验证中……");
			groupLogic.groupCheck(detail.poi_id, dataCallback1);
		}
	}

	final GroupLogic groupLogic = new GroupLogic();
	/**
	 * Message codes: 224 carries the membership result, 226 triggers a join request, 225 opens
	 * GroupsMain, and anything else shows msg.obj as a toast; every message first hides the
	 * progress dialog.
	 */
	final Handler groupHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			hidePsDialog();
			if (msg.what == 224) {
				Boolean bool = (Boolean) msg.obj;
				// True goes straight to opening the group with 225; false asks the user and posts
				// 226 to join on confirm.
				if (bool.booleanValue()) {
					sendMessage(obtainMessage(225));
				} else {
					new AlertDialog.Builder(baseContext).setInverseBackgroundForced(true).setTitle("加入群组")
							.setMessage("是否加入该群组").setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									Message message = obtainMessage(226);
									sendMessage(message);
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
				}
			} else if (msg.what == 226) {
				IDataCallback<String> dataCallback2 = new IDataCallback<String>() {

					@Override
					public void onGetData(String data) {
						Message message = obtainMessage(225);
						sendMessage(message);
					}

					@Override
					public void onError(String reason) {
						Message message = obtainMessage(0, reason);
						sendMessage(message);
					}
				};
				// A successful join posts 225 to open the group; a failure posts what 0, whose
				// reason the final branch shows as a toast.
				groupLogic.JoinGroup(detail.poi_id, dataCallback2);
			} else if (msg.what == 225) {
				Intent intent = new Intent(baseContext, GroupsMain.class);
				intent.putExtra("poiId", detail.poi_id);
				startActivity(intent);
			} else {
				showToast((CharSequence) msg.obj);
			}
		}
	};

	/**
	 * The row tag set in initProm is the index into recommended_promotions, so the full PromInfo
	 * of that row is passed on.
	 */
	private View.OnClickListener promItemClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(baseContext, FamousPromDetailTwoAct.class);
			i.putExtra("prom", detail.recommended_promotions.get((Integer) v.getTag()));
			startActivity(i);
		}
	};
	/**
	 * Only the bulletin id is copied into a fresh BulletinInfo; BulletinDetailAct receives it
	 * under the key good.
	 */
	private View.OnClickListener bullItemClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(LaunchFamousBuildingAct.this, BulletinDetailAct.class);
			BulletinInfo info = new BulletinInfo();
			info.id = detail.recommended_bulletions.get((Integer) v.getTag()).id;
			i.putExtra("good", info);
			startActivity(i);
		}
	};

	/**
	 * Builds a FrameLayout whose background ImageView is stacked under a vertical list: a red
	 * header, a divider, then one clickable row per promotion, with dividers only between rows.
	 * For three promotions: header, divider, row0, divider, row1, divider, row2.
	 */
	private View initProm(List<PromInfo> proms) {
		Context context = MPApplication.appContext;
		// p is 8 dp in pixels: at density 1.5 it is 12, giving a 6 px top margin, 4 px divider
		// padding and 12 px row padding.
		int p = (int) (8 * MPApplication.density);
		FrameLayout fl = new FrameLayout(MPApplication.appContext);
		LayoutParams fp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		fp.topMargin = p / 2;
		fl.setLayoutParams(fp);
		ImageView iv;
		fl.addView(iv = new ImageView(fl.getContext()) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// Replaces the incoming specs with EXACTLY specs of the parent FrameLayout's
				// measured width and height, so the background is sized to the frame.
				super.onMeasure(((ViewGroup) getParent()).getMeasuredWidth() | MeasureSpec.EXACTLY,
						((ViewGroup) getParent()).getMeasuredHeight() | MeasureSpec.EXACTLY);
			}
		});
		iv.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		iv.setBackgroundResource(R.drawable.mc_yh_bg);
		LinearLayout linear = new LinearLayout(fl.getContext());
		linear.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		linear.setLayoutParams(params);
		TextView tv = new TextView(context);
		tv.setTextColor(Color.RED);
		tv.setTextSize(16);
		tv.setText("优惠活动");
		tv.setPadding(p, p, p, p);
		linear.addView(tv);
		View v = ViewUtil.getDivider(linear.getContext(), R.drawable.black_line);
		v.setPadding(p / 3, 0, p / 3, 0);
		linear.addView(v);
		int i = 0;
		TextView item;
		for (PromInfo info : proms) {
			String s = info.name;
			linear.addView(item = new TextView(linear.getContext()));
			item.setText(s);
			item.setTextColor(linear.getContext().getResources().getColor(R.color.content_black));
			item.setLines(1);
			item.setCompoundDrawablePadding((int) (6 * MPApplication.density));
			item.setCompoundDrawablesWithIntrinsicBounds(R.drawable.t2_point, 0, 0, 0);
			item.setPadding(p, p, p, p);
			// The tag holds the index before the increment, so i afterwards counts rows added; a
			// divider follows unless this was the last row.
			item.setTag(i++);
			item.setOnClickListener(promItemClick);
			if (i != proms.size()) {
				v = ViewUtil.getDivider(linear.getContext(), R.drawable.black_line);
				v.setPadding(p / 3, 0, p / 3, 0);
				linear.addView(v);
			}
		}
		fl.addView(linear);
		return fl;
	}

	/**
	 * Same panel layout as initProm, headed as recommended bulletins, with rows routed to
	 * bullItemClick.
	 */
	private View initBulletin(List<BulletinInfo> bulls) {
		Context context = MPApplication.appContext;
		int p = (int) (8 * MPApplication.density);
		FrameLayout fl = new FrameLayout(MPApplication.appContext);
		LayoutParams fp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		fp.topMargin = p / 2;
		fl.setLayoutParams(fp);
		ImageView iv;
		fl.addView(iv = new ImageView(fl.getContext()) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				super.onMeasure(((ViewGroup) getParent()).getMeasuredWidth() | MeasureSpec.EXACTLY,
						((ViewGroup) getParent()).getMeasuredHeight() | MeasureSpec.EXACTLY);
			}
		});
		iv.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		iv.setBackgroundResource(R.drawable.mc_yh_bg);
		LinearLayout linear = new LinearLayout(fl.getContext());
		linear.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		linear.setLayoutParams(params);
		TextView tv = new TextView(context);
		tv.setTextColor(Color.RED);
		tv.setTextSize(16);
		tv.setText("推荐公告");
		tv.setPadding(p, p, p, p);
		linear.addView(tv);
		View v = ViewUtil.getDivider(linear.getContext(), R.drawable.black_line);
		v.setPadding(p / 3, 0, p / 3, 0);
		linear.addView(v);
		int i = 0;
		TextView item;
		for (BulletinInfo info : bulls) {
			String s = info.name;
			linear.addView(item = new TextView(linear.getContext()));
			item.setText(s);
			item.setTextColor(linear.getContext().getResources().getColor(R.color.content_black));
			item.setLines(1);
			item.setCompoundDrawablePadding((int) (6 * MPApplication.density));
			item.setCompoundDrawablesWithIntrinsicBounds(R.drawable.t2_point, 0, 0, 0);
			item.setPadding(p, p, p, p);
			item.setTag(i++);
			item.setOnClickListener(bullItemClick);
			if (i != bulls.size()) {
				v = ViewUtil.getDivider(linear.getContext(), R.drawable.black_line);
				v.setPadding(p / 3, 0, p / 3, 0);
				linear.addView(v);
			}
		}
		fl.addView(linear);
		return fl;
	}

	/**
	 * downInProm records whether the current gesture began inside the focus gallery, holded pauses
	 * the carousel, and upPoint keeps the last ACTION_UP position.
	 */
	private boolean downInProm;
	private boolean holded;
	private Point upPoint;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event clears the pause first, so once the finger lifts the next pending tick
		// advances the gallery again.
		holded = false;
		if (foc != null) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				// Compares the event's coordinates against the gallery's global visible rect to
				// tell whether the press started on the gallery.
				foc.getGlobalVisibleRect(r);
				downInProm = r.contains((int) ev.getX(), (int) ev.getY());
			} else if (downInProm && ev.getAction() == MotionEvent.ACTION_MOVE) {
				foc.getGlobalVisibleRect(r);
				if (r.contains((int) ev.getX(), (int) ev.getY())) {
					holded = true;
					// A drag inside the gallery pushes the next advance to 20 seconds; the delay
					// is replaced only when one is pending, so no second chain starts.
					if (mHandler.hasMessages(2)) {
						mHandler.removeMessages(2);
						mHandler.sendEmptyMessageDelayed(2, 20000);
					}
				}
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {
				upPoint = new Point((int) ev.getX(), (int) ev.getY());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the carousel while hidden by setting the pause and dropping pending ticks;
		// onResume resets the flag and posts a new tick.
		holded = true;
		if (mHandler.hasMessages(2)) {
			mHandler.removeMessages(2);
		}
	}

	/**
	 * Runs network results on the handler's thread: 0 delivers detail, 1 an error, 2 is the
	 * carousel tick that reposts itself.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {// 获取信息成功
				// After storing detail and clearing getting, initViews builds the layout unless
				// the boutique splash is still fading.
				detail = (ClientDetailInfo) msg.obj;
				getting = false;
				initViews();
			} else if (msg.what == 1) {// 出错
				getting = false;
				// The error dialog appears only when no detail is held, and its OK exits the app;
				// BadTokenException is caught for a window that is no longer valid.
				if (detail == null) {// 本地无数据
					Dialog d = new AlertDialog.Builder(LaunchFamousBuildingAct.this) // 创建提示对话框
							.setTitle("出错啦").setMessage(msg.obj + "")// 提示框内容
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {// 确定时退出
										@Override
										public void onClick(DialogInterface dialog, int which) {
											YeetouchUtil.exit(LaunchFamousBuildingAct.this);
										}
									}).create();
					try {
						d.show();
					} catch (WindowManager.BadTokenException e) {
						e.printStackTrace();
					}
				}
			} else if (msg.what == 2) {// 轮播图片
				if (!holded) {// 没有停住
					// Wraps from last to first: with 4 focus items and item 3 selected, (3 + 1) %
					// 4 selects item 0.
					if (foc != null && foc.getAdapter() != null && foc.getAdapter().getCount() > 0) {
						int i = foc.getSelectedItemPosition();
						foc.setSelection((i + 1) % (foc.getAdapter().getCount()), true);
					}
					// Reposts every 5 seconds while not held and every 20 while held, keeping one
					// chain alive until onPause removes it.
					mHandler.sendEmptyMessageDelayed(2, 5000);
				} else {
					mHandler.sendEmptyMessageDelayed(2, 20000);
				}
			}
		}
	};

	@Override
	public void onError(String reason) {
		// Forwards the failure as message 1 so the error dialog is built on the handler's thread.
		mHandler.sendMessage(mHandler.obtainMessage(1, reason));
	}

	@Override
	public void onGetData(ClientDetailInfo data) {
		// Posts the detail first; then, on the splash path with a non-empty URL, the text after
		// the last slash is taken, e.g. ".../img/start.png" gives "start.png", and the image is
		// saved only when that name differs from the saved one.
		mHandler.sendMessage(mHandler.obtainMessage(0, data));
		String url = data.startup_image_url;
		if (lm != null && !TextUtils.isEmpty(url)) {
			int i = url.lastIndexOf("/");
			if (i != -1) {
				url = url.substring(i + 1);
			}
			String str = lm.getSavedName();
			if (!url.equals(str)) {// 只有当url不同时才需要重新获取logo
				lm.saveBitmap(data.startup_image_url,
						YeetouchUtil.getSizedImg(url, ImageManager.StartPageSize.getSize()));
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Goods gallery opens the child shop by id; the focus gallery either opens action_name in
		// a browser chooser for type link or dispatches it through gotoDiffAct for type detail.
		if (parent.getId() == R.id.goods_gallery) {
			Intent it = new Intent(this, MapinShopAct.class);
			it.putExtra("bids", detail.recommended_children.get(position).id);
			startActivity(it);
		} else if (parent.getId() == R.id.gallery) {
			if (detail.focuses == null) {
				return;
			}
			if (detail.focuses.get(position).action_type.equals("link")) {
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.setData(Uri.parse(detail.focuses.get(position).action_name));
				startActivity(Intent.createChooser(it, "请选择浏览器。"));
			} else if (detail.focuses.get(position).action_type.equals("detail")) {
				gotoDiffAct(detail.focuses.get(position).action_name, position);
			}
		}
	}

	/**
	 * 根据给出的name跳向不同的页面
	 * 
	 * @param name
	 *            get_promotion_detail:跳至优惠详情;get_production_detail:跳至名品详情;get_my_poi_detail:跳至商家详情;
	 *            get_goods_detail:跳至商品详情;get_bulletin_detail:跳至公告详情。
	 * @param position
	 */
	private void gotoDiffAct(String name, int position) {
		// Each branch passes the focus item's tab_id to a different detail screen, in the extra
		// form that screen reads; an unknown name does nothing.
		if (TextUtils.isEmpty(name)) {
			return;
		}
		if (name.equals("get_promotion_detail")) {
			Intent i = new Intent(this, FamousPromDetailTwoAct.class);
			PromInfo p = new PromInfo();
			p.id = detail.focuses.get(position).tab_id;
			i.putExtra("prom", p);
			startActivity(i);
		} else if (name.equals("get_production_detail")) {
			Intent i = new Intent(this, FamousStoreProductDetailRequest.class);
			i.putExtra("productId", detail.focuses.get(position).tab_id);
			startActivity(i);
		} else if (name.equals("get_my_poi_detail")) {
			Intent it = new Intent(this, ShopDetailAct.class);
			PoiInfo p = new PoiInfo();
			p.name = "";
			p.id = detail.focuses.get(position).tab_id;
			// ShopDetailAct receives a one-element PoiInfo array with index 0 selecting it.
			it.putExtra(IntentExtras.EXTRA_POI_LIST, new PoiInfo[] { p });
			it.putExtra("index", 0);
			startActivity(it);
		} else if (name.equals("get_goods_detail")) {
			GoodInfo goodInfo = new GoodInfo();
			goodInfo.id = detail.focuses.get(position).tab_id;
			Intent it = new Intent(baseContext, GoodsDetailTwoAct.class);
			it.putExtra(IntentExtras.EXTRA_FROM_BUILDING, true);
			it.putExtra("good", goodInfo);
			startActivity(it);
		} else if (name.equals("get_bulletin_detail")) {
			Intent i = new Intent(this, BulletinDetailAct.class);
			BulletinInfo info = new BulletinInfo();
			info.id = detail.focuses.get(position).tab_id;
			i.putExtra("good", info);
			startActivity(i);
		} 
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (parent.getId() == R.id.goods_gallery) {
			PoiInfo p = detail.recommended_children.get(position);
			((TextView) findViewById(R.id.goods_name)).setText(p.name);
			((TextView) findViewById(R.id.goods_desc)).setText(p.position);
		} else {
			((PointsView) findViewById(R.id.points)).setIndex(position);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * One URLImageView per focus item, reused via convertView and stretched with FIT_XY; getCount
	 * returns 0 when focuses is null.
	 */
	private class FocAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return detail.focuses == null ? 0 : detail.focuses.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new URLImageView(MPApplication.appContext, null);
				convertView.setLayoutParams(new android.widget.Gallery.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				((ImageView) convertView).setScaleType(ScaleType.FIT_XY);
			}
			((URLImageView) convertView).setImageURL(YeetouchUtil.getSizedImg(
					detail.focuses.get(position).image_url, ImageManager.ThemeOneSizes.PROM_SIZE));
			return convertView;
		}
	}

	/**
	 * The goods flag picks the data source: recommended_children when true, promotions when false;
	 * a null list gives a count of 0.
	 */
	class MyAdapter extends BaseAdapter {

		private final boolean goods;

		public MyAdapter(boolean b) {
			goods = b;
		}

		@Override
		public int getCount() {
			return goods ? (detail.recommended_children == null ? 0 : detail.recommended_children.size())
					: (detail.promotions == null ? 0 : detail.promotions.size());
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated against the parent for layout params but not attached, since the
				// gallery attaches the returned view itself.
				convertView = inflater.inflate(R.layout.t2_listitem_a, parent, false);
			}
			String url;
			if (goods) {
				url = detail.recommended_children.get(position).image_url;
			} else {
				url = detail.promotions.get(position).img;
			}
			((URLImageView) convertView.findViewById(R.id.item_img)).setImageURL(YeetouchUtil.getSizedImg(url,
					ImageManager.ThemeTwoSizes.ALL_SIZE));
			return convertView;
		}

	}

	/**
	 * shopDesc and searchChange are built once and reused; searchBiz true searches shops and false
	 * searches products.
	 */
	private Dialog shopDesc;
	private Dialog exitDialog;
	private Dialog searchChange;
	private boolean searchBiz = true;

	/**
	 * 显示商家简介对话框
	 */
	private void onShopTitleClicked() {
		// Shows the description dialog; on the boutique path the download row is hidden, and the
		// phone, address and download rows route back to onClick.
		if (detail == null) {
			Toast.makeText(getApplicationContext(), "没有获取到商家信息。", Toast.LENGTH_SHORT).show();
			return;
		}
		if (shopDesc == null) {
			shopDesc = new Dialog(this, R.style.my_panel);
			shopDesc.setContentView(R.layout.famous_dec);
			shopDesc.setCanceledOnTouchOutside(true);
		}
		if (TextUtils.isEmpty(tempId)) {
			shopDesc.findViewById(R.id.download_id).setVisibility(View.GONE);
		}
		((TextView) shopDesc.findViewById(R.id.desc)).setText("商家介绍：" + detail.view_more.info);
		((TextView) shopDesc.findViewById(R.id.shop_tel)).setText("电话：" + detail.view_more.phone);
		((TextView) shopDesc.findViewById(R.id.shop_loc)).setText("地址：" + detail.view_more.addr);
		((TextView) shopDesc.findViewById(R.id.traffic_ways)).setText("周边公交：" + detail.view_more.traffic_around);
		((TextView) shopDesc.findViewById(R.id.time)).setText(detail.view_more.getBizTime());
		shopDesc.findViewById(R.id.shop_tel).setOnClickListener(this);
		shopDesc.findViewById(R.id.shop_loc).setOnClickListener(this);
		shopDesc.findViewById(R.id.download_id).setOnClickListener(this);
		shopDesc.show();

	}

	@Override
	public void onClick(View v) {
		// Dispatches clicks by view id, covering top-bar views, the shop description rows and the
		// banner.
		switch (v.getId()) {
		case R.id.titleBar:
			onShopTitleClicked();
			break;
		case R.id.linear:
			if (searchChange == null) {
				final String[] str = { "商户", "商品" };
				searchChange = new AlertDialog.Builder(this).setItems(str,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Index 0 selects shop search and 1 product search; the label
								// beside the input is updated to match.
								searchBiz = which == 0;
								((TextView) findViewById(R.id.text)).setText(str[which]);
							}
						}).create();
			}
			searchChange.show();
			break;
		case R.id.btn_login:
			if (!MPApplication.isLogin()) {
				startActivity(new Intent(this, LoginAct.class));
			} else {
				startActivity(new Intent(this, MyMapingAct.class));
			}
			break;
		case R.id.linId:
			onShopTitleClicked();
			break;
		case R.id.btn_ground:
			Intent it = new Intent(this, MapinGroundAct.class);
			startActivity(it);
			break;
		case R.id.search_btn:
			String str = ((EditText) findViewById(R.id.input_text)).getText().toString().trim();// 搜索关键字
			// A trimmed empty keyword puts an error on the input field and starts no search.
			if (TextUtils.isEmpty(str)) {
				((TextView) findViewById(R.id.input_text)).setError("请输入搜索关键字。");
				break;
			}
			if (searchBiz) {
				Intent i = new Intent(this, FamousBizsSearchListAct.class);
				// Boutique searches use the poi_id from the loaded detail; a specific venue uses
				// the id it was opened with.
				if (TextUtils.isEmpty(tempId)) {
					i.putExtra("poiId", detail.poi_id);
				} else {
					i.putExtra("poiId", tempId);
				}
				i.putExtra(IntentExtras.EXTRA_ISSTORE, false);
				i.putExtra("input", str);
				startActivity(i);
			} else {
				Intent i = new Intent(this, FamousProductSearchListAct.class);
				i.putExtra(IntentExtras.EXTRA_ISSTORE, false);
				if (TextUtils.isEmpty(tempId)) {
					i.putExtra("poiId", detail.poi_id);
				} else {
					i.putExtra("poiId", tempId);
				}
				i.putExtra("input", str);
				startActivity(i);
			}
			break;
		case R.id.banner_ad:
			String str1 = ((BannerView) v).getCurrentLink();
			// A null link does nothing; any exception from parsing or from having no browser is
			// swallowed.
			if (str1 != null) {
				try {
					Intent it1 = new Intent(Intent.ACTION_VIEW);
					it1.setData(Uri.parse(str1));
					startActivity(Intent.createChooser(it1, "请选择浏览器。"));
				} catch (Exception e) {
				}
			}
			break;
		case R.id.shop_tel:// 电话
			// ACTION_DIAL only opens the dialer with the number filled in; the description dialog
			// is dismissed whether or not dialing worked.
			final String mobileNumStr = detail.view_more.phone;
			if (TextUtils.isEmpty(mobileNumStr)) {
				Toast.makeText(this, "没有此店电话!", Toast.LENGTH_SHORT).show();
			} else {
				try {
					Intent it2 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobileNumStr));
					startActivity(it2);
				} catch (Exception e) {
					Toast.makeText(this, "您的设备不支持电话功能。", Toast.LENGTH_SHORT).show();// 调用系统phone时
				}
			}
			shopDesc.dismiss();
			break;
		case R.id.shop_loc:// 路线
			// Reuses the route logic of More-menu index 3; the null dialog argument is never read
			// there.
			moreLis.onClick(null, 3);
			shopDesc.dismiss();
			break;
		case R.id.download_id:
			// Confirms first; the download URL is checked only when OK is tapped, with a toast
			// when it is empty.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("下载提示")
					.setMessage("您确定要下载 " + detail.name + " 的客户端吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (TextUtils.isEmpty(detail.download_url)) {
								Toast.makeText(getApplicationContext(), "暂时没有获取到下载地址。",
										Toast.LENGTH_SHORT).show();
							} else {
								Intent it2 = new Intent(Intent.ACTION_VIEW, Uri
										.parse(detail.download_url));
								startActivity(it2);
							}
						}
					}).setNegativeButton("取消", null).show();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// On the boutique screen Back asks before exiting the whole app; for a specific venue it
		// just closes this screen.
		if (TextUtils.isEmpty(tempId)) {
			if (exitDialog == null) {
				exitDialog = new AlertDialog.Builder(this) // 创建提示对话框
						.setTitle("提示").setMessage("您要退出程序吗？").setPositiveButton("确定",
								new DialogInterface.OnClickListener() {// 确定时退出
									@Override
									public void onClick(DialogInterface dialog, int which) {
										YeetouchUtil.exit(LaunchFamousBuildingAct.this);
									}
								}).setNegativeButton("取消", null).create();
			}
			exitDialog.show();
		} else {
			finish();
		}
	}

	/**
	 * 图片渐显动画
	 */
	private void showImageAnime(Bitmap showBitmap) {
		// Sets a full-screen image as content and fades it in over 3000 ms; at the end animeEnd is
		// set and initViews builds the layout if the data has already arrived.
		ImageView iv = new ImageView(this);
		iv.setScaleType(ScaleType.FIT_XY);
		iv.setImageBitmap(showBitmap);
		setContentView(iv);
		AlphaAnimation a = new AlphaAnimation(0.0f, 1.0f);
		a.setDuration(3000);
		a.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animeEnd = true;
				initViews();
			}
		});
		iv.startAnimation(a);
	}

	/**
	 * Converts degrees to integer microdegrees, truncating toward zero, e.g. "-33.5" gives
	 * -33500000; null, empty or unparsable input gives 0.
	 */
	private int strToE6(String poiLat) {
		int i = 0;
		if (!TextUtils.isEmpty(poiLat)) {
			try {
				i = (int) (Double.parseDouble(poiLat) * 1000000);
			} catch (Exception e) {
			}
		}
		return i;
	}

	@Override
	public void onMenuClicked(View v, MenuType type) {
		// A null type is ignored; each list screen receives detail.poi_id, under bids or poiId
		// depending on the target.
		if (type == null) {
			return;
		}
		switch (type) {
		case TYPE_BULLETIN:// 公告
			Intent i = new Intent(this, FamousBulletinsListSkinAct.class);
			i.putExtra("bids", detail.poi_id);
			startActivity(i);
			break;
		case TYPE_PROM:// 优惠
			i = new Intent(this, FamousPromotionsListAct.class);
			i.putExtra("bids", detail.poi_id);
			startActivity(i);
			break;
		case TYPE_MORE:// 更多
			// A showing dialog is left alone; otherwise a new one is built so entry 0 matches the
			// current login state.
			if (moreDialog != null && moreDialog.isShowing()) {
				break;
			}
			more[0] = MPApplication.isLogin() ? "注销" : "登陆";
			moreDialog = new AlertDialog.Builder(this).setItems(more, moreLis).create();
			moreDialog.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
			moreDialog.show();
			break;
		case TYPE_SHOPES:// 商家
			i = new Intent(this, FamousBizsSearchListAct.class);
			i.putExtra("poiId", detail.poi_id);
			i.putExtra(IntentExtras.EXTRA_ISSTORE, false);
			startActivity(i);
			break;
		case TYPE_GOODS:// 商品
			Intent i3 = new Intent(this, FamousProductSearchListAct.class);
			i3.putExtra(IntentExtras.EXTRA_ISSTORE, false);
			i3.putExtra("poiId", detail.poi_id);
			startActivity(i3);
			break;
		case TYPE_GROUP:// 群组
			goGroup();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows progress, then sends the update task; the first returned handler is passed on, and a
	 * null or empty result becomes an error. Both outcomes post to updateHandler.
	 */
	private void checkUpdate() {
		showPsDialog("检查更新……");
		IDataCallback<CheckUpdateHandler> callback = new IDataCallback<CheckUpdateHandler>() {

			@Override
			public void onGetData(CheckUpdateHandler handler) {
				updateHandler.sendMessage(updateHandler.obtainMessage(1, handler));
			}

			@Override
			public void onError(String reason) {
				updateHandler.sendMessage(updateHandler.obtainMessage(2, reason));
			}

		};
		CheckUpdateTask task = (CheckUpdateTask) HttpTaskFactory.getFactory().createTask(15728681);
		HttpTaskFactory.getFactory().sendRequest(new IHttpCallback() {

			@Override
			public void onGetData(Object[] taskHandlers) {
				if (taskHandlers != null && taskHandlers.length > 0 && taskHandlers[0] != null) {
					callback.onGetData((CheckUpdateTask.CheckUpdateHandler) taskHandlers[0]);
				} else {
					this.onError("获取数据失败，请检查网络状态。");
				}
			}

			@Override
			public void onError(String reason) {
				callback.onError(reason);
			}
		}, task);
	}

	/**
	 * Hides progress on every message. Code 0 does nothing; bit 2 means forced and is tested
	 * before bit 4, so code 6 counts as forced. UpdateAct starts from the application context,
	 * hence FLAG_ACTIVITY_NEW_TASK.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hidePsDialog();
			switch (msg.what) {
			case 1:// 检查更新完成
				CheckUpdateTask.CheckUpdateHandler handler = (CheckUpdateTask.CheckUpdateHandler) msg.obj;
				if (handler.code == 0) {// 已是最新版本
				} else if ((handler.code & 2) != 0) {// 强制更新
					Intent it = new Intent(MPApplication.appContext, UpdateAct.class);
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					it.putExtra(IntentExtras.EXTRA_FORCE_UPDATE, true);
					it.putExtra("dldUrl", handler.dldUrl);
					it.putExtra("updInfo", handler.desc);
					MPApplication.appContext.startActivity(it);
				} else if ((handler.code & 4) != 0) {// 普通更新
					Intent it = new Intent(MPApplication.appContext, UpdateAct.class);
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					it.putExtra("dldUrl", handler.dldUrl);
					it.putExtra("updInfo", handler.desc);
					MPApplication.appContext.startActivity(it);
				}
				break;
			case 2:
				// Failures from the request or an empty result reach here as a toast with the
				// reason.
				showToast((CharSequence) msg.obj);
				break;
			}
		}
	};

}
