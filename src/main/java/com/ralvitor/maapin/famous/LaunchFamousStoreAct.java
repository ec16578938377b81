/*
 * Shows a store's home screen, built from a ClientDetailInfo that comes either from the copy
 * cached in MPApplication.clientDetail or from an HTTP request. With no poi_id in the intent, a
 * splash image fades in while the request runs. onGetData and onError post to mHandler, which
 * stores the result and calls initViews. initViews fills the layout only after both the fade and
 * the request are done. mHandler also drives a self-rescheduling timer that rotates the focus
 * gallery, and touch handling stretches that timer. Separate handlers run the update check and the
 * group-join flow, and click handlers route to other store, goods, search and account screens.
 */
package com.ralvitor.maapin.famous;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.HttpConfig;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpCallback;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BulletinInfo;
import com.ralvitor.http.info.ClientDetailInfo;
import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.http.info.PoiInfo;
import com.ralvitor.http.info.PromInfo;
import com.ralvitor.http.tasks.CheckUpdateTask;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.LogoManager;
import com.ralvitor.logic.SingleTaskHttp;
import com.ralvitor.logic.gp.GroupLogic;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.About;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.base.MapinGroundAct;
import com.ralvitor.maapin.base.SetMyLocAct;
import com.ralvitor.maapin.base.theme.MenuTheme;
import com.ralvitor.maapin.base.theme.ThemeManager;
import com.ralvitor.maapin.bulletin.BulletinDetailAct;
import com.ralvitor.maapin.goods.GoodsDetailTwoAct;
import com.ralvitor.maapin.groups.GroupsMain;
import com.ralvitor.maapin.my.MyMapingAct;
import com.ralvitor.maapin.search.ShopDetailAct;
import com.ralvitor.maapin.settings.FeedBackAct;
import com.ralvitor.maapin.settings.UpdateAct;
import com.ralvitor.maapin.settings.account.LoginAct;
import com.ralvitor.maapin.settings.friends.InviteFriendsMainAct;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.BannerView;
import com.ralvitor.widget.MyGallery;
import com.ralvitor.widget.PointsView;
import com.ralvitor.widget.URLImageView;
import com.ralvitor.widget.ViewUtil;

import java.util.List;

/**
 * Acts as its own data callback for the store-detail request, and as click, gallery-selection and
 * menu listener. Results are never applied directly; they are handed to mHandler so that
 * handleMessage does the state changes.
 */
public class LaunchFamousStoreAct extends BaseActivity implements
		IDataCallback<ClientDetailInfo>, View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener, MenuTheme.OnMenuItemClicked {

	/**
	 * Focus-image gallery. It is null until initData runs, so dispatchTouchEvent and the rotation
	 * message both check for null before touching it.
	 */
	private Gallery foc;
	/**
	 * True while the user drags inside the focus gallery or while the activity is paused. When the
	 * rotation message sees it set, it waits 20 s instead of advancing.
	 */
	private boolean holded;
	/**
	 * Store id from the intent, coerced to "" when absent. Empty means boutique mode: splash,
	 * caching in clientDetail, login/ground buttons, an exit prompt on back, and detail.poi_id
	 * used for searches.
	 */
	private String tempId = "";
	private ViewGroup promViewGroup;
	private ViewGroup bulletinsViewGroup;
	/**
	 * Records whether the latest ACTION_DOWN fell inside the focus gallery. Only then do later
	 * ACTION_MOVE events count as holding it.
	 */
	private boolean downInProm;
	private Point upPoint;
	
	/**
	 * Set once in onCreate from whether tempId is empty. goGroup reads it to skip the membership
	 * check and go straight to joining.
	 */
	private boolean isBoutiqueClient;
	/**
	 * Created only when boutique mode must fetch fresh data. onGetData treats null as "don't
	 * refresh the saved startup image".
	 */
	private LogoManager lm;
	/**
	 * Gate for initViews in boutique mode. It is set when the splash fade ends, or at once when
	 * cached data means there is no splash.
	 */
	private boolean animeEnd;
	/**
	 * Multiplies each pixel by the theme's top_bar colour and adds 0, which tints the search icon
	 * in the bar colour.
	 */
	private ColorFilter cf;
	protected LayoutInflater inflater;
	
	private AlertDialog moreDialog;
	/**
	 * Labels for the "more" dialog. The index order must match the switch in moreLis, and entry 0
	 * is relabelled on every opening to show log-in or log-out.
	 */
	private String[] more = new String[]{"注销","用户邀请","用户反馈","设置我的位置","检查更新","关于"};
	/**
	 * Handles picks in the "more" dialog by index into the more array. shop_loc also calls it
	 * directly with a null dialog and index 3.
	 */
	private DialogInterface.OnClickListener moreLis = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				// Entry 0 toggles the session: a logged-in user is logged out and the button
				// reverts to the log-in label, otherwise LoginAct opens.
				if (MPApplication.isLogin()) {
					MPApplication.appContext.logout();
					((TextView) findViewById(R.id.btn_login)).setText("登陆");
				} else {
					startActivity(new Intent(LaunchFamousStoreAct.this,
							LoginAct.class));
				}
				break;
			case 1:
				startActivity(new Intent(LaunchFamousStoreAct.this,
						InviteFriendsMainAct.class));
				break;
			case 2:
				startActivity(new Intent(LaunchFamousStoreAct.this,
						FeedBackAct.class));
				break;
			case 3:
				startActivity(new Intent(LaunchFamousStoreAct.this,
						SetMyLocAct.class));
				break;
			case 4:
				checkUpdate();
				break;
			case 5:
				Intent it = new Intent(LaunchFamousStoreAct.this, About.class);
				startActivity(it);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * The row's tag is its index, set in initProm, so it selects the matching element of
	 * detail.recommended_promotions to pass on.
	 */
	private View.OnClickListener promItemClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent i = new Intent(baseContext,
					FamousPromDetailTwoAct.class);
			i.putExtra("prom", detail.recommended_promotions.get((Integer)v.getTag()));
			startActivity(i);
		}
	};
	/**
	 * Sends only the id, wrapped in a fresh BulletinInfo under the extra key "good". The tag is
	 * the row index set in initBulletin.
	 */
	private View.OnClickListener bullItemClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent i  = new Intent(LaunchFamousStoreAct.this, BulletinDetailAct.class);
			BulletinInfo info = new BulletinInfo();
			info.id = detail.recommended_bulletions.get((Integer)v.getTag()).id;
			i.putExtra("good", info);
			startActivity(i);
		}
	};
	/**
	 * Three start paths. With a poi_id, it shows the loading layout and calls getDetailMaapin.
	 * Without one and with no cache, it shows the splash and calls getDetail. Without one but
	 * cached, it marks the animation done and builds at once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tempId = this.getIntent().getStringExtra("poi_id");
		// Replacing null with "" lets the isEmpty checks and setParams below always receive a
		// string.
		if (tempId == null) {
			tempId = "";
		}
		if (TextUtils.isEmpty(tempId)) {
			isBoutiqueClient = true;
			if (MPApplication.clientDetail == null) {
				lm = new LogoManager();
				// The splash shows the bitmap LogoManager has saved; onGetData may replace that
				// bitmap for the next launch.
				showImageAnime(lm.getBitmapForShow());
				getDetail();
			} else {
				// 进入精品店
				this.animeEnd = true;
				detail = MPApplication.clientDetail;
				initViews();
			}
		} else {
			setContentView(R.layout.mapin_loading);
			isBoutiqueClient = false;
			getDetailMaapin();
		}
	}
	/**
	 * Builds the real screen only once. In boutique mode, if the response arrives at 1 s, message
	 * 0 calls here but animeEnd is false; onAnimationEnd at 3 s calls again and succeeds. If the
	 * response comes after the fade, the first call fails on getting and message 0 succeeds. After
	 * an error, detail stays null and nothing is built.
	 */
	private void initViews() {
		if((TextUtils.isEmpty(tempId) ? (this.animeEnd && !getting && detail != null) : (!getting && detail != null))){
			this.setContentView(R.layout.famous_shop);
			
			if (TextUtils.isEmpty(tempId)) {
				// Only boutique mode fills the app-wide cache, so a later launch without poi_id
				// skips the request. clientTemp always points at the store shown here.
				MPApplication.clientDetail = detail;
			}
			MPApplication.clientTemp = detail;
			MenuTheme.getFamousStoMenuView(this, (ViewGroup)findViewById(R.id.menu_linear1));
			
			if (TextUtils.isEmpty(tempId)) {
				findViewById(R.id.btn_login).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_ground).setVisibility(View.VISIBLE);
				findViewById(R.id.line1).setVisibility(View.VISIBLE);
				findViewById(R.id.line2).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.btn_login).setVisibility(View.GONE);
				findViewById(R.id.btn_ground).setVisibility(View.GONE);
				findViewById(R.id.line1).setVisibility(View.GONE);
				findViewById(R.id.line2).setVisibility(View.GONE);
			}
			
			// The same labelling is repeated in onResume, because login state can change while
			// other screens are on top.
			TextView v = (TextView) findViewById(R.id.btn_login);
			v.setText(MPApplication.isLogin() ? "我"
                    : "登陆");
			
			// Must be assigned before initData, because the goods gallery's MyAdapter inflates its
			// rows through this field.
			inflater = LayoutInflater.from(baseContext);
			promViewGroup = (ViewGroup) findViewById(R.id.prom);
			bulletinsViewGroup = (ViewGroup) findViewById(R.id.bulletins);
			initSkin();
			setListeners();
			initData();
		}
	}
	
	/**
	 * Takes the top_bar colour from ThemeManager and uses it for the bar background and, through
	 * cf, the search icon. The title becomes the store name.
	 */
	private void initSkin() {
		ClientDetailInfo.Skin skin = detail.skin;
		setTitle(detail.name);
		cf = new LightingColorFilter(ThemeManager.getColorByTag
				("top_bar"), 0);
		
		((LinearLayout)findViewById(R.id.topbar)).setBackgroundColor(ThemeManager.getColorByTag
				("top_bar"));
		
		((ImageView)findViewById(R.id.search_btn)).setColorFilter(cf);
	}

	/**
	 * Adds the promotion and bulletin cards only for non-empty lists, then wires both galleries to
	 * this activity for clicks and selections.
	 */
	private void initData() {
		if (detail.recommended_promotions != null
				&& detail.recommended_promotions.size() != 0)
			promViewGroup.addView(initProm(detail.recommended_promotions));
		if (detail.recommended_bulletions != null
				&& detail.recommended_bulletions.size() != 0)
			bulletinsViewGroup.addView(initBulletin(detail.recommended_bulletions));
		
		// The dot count matches FocAdapter.getCount, so the positions later passed to setIndex in
		// onItemSelected line up with the dots.
		foc = (Gallery) this.findViewById(R.id.gallery);
		((PointsView) this.findViewById(R.id.points))
				.setCount(detail.focuses == null ? 0 : detail.focuses.size());
		foc.setOnItemSelectedListener(this);
		foc.setOnItemClickListener(this);
		foc.setAdapter(new FocAdapter());
		MyGallery g = (MyGallery) this.findViewById(R.id.goods_gallery);
		g.setAdapter(new MyAdapter(true));
		g.setTag(true);
		g.setOnItemClickListener(this);
		g.setOnItemSelectedListener(this);
	}

	/**
	 * True from sending a detail request until message 0 or 1 arrives. It blocks duplicate
	 * requests and keeps initViews from building early.
	 */
	private boolean getting;
	
	/**
	 * Null until the request succeeds or the cache is taken. Most click handlers dereference it
	 * directly.
	 */
	private ClientDetailInfo detail;
	/**
	 * Boutique-mode request. The factory's task 57 is given tempId, which is empty on this path,
	 * and sent through sendRequestOfSpecialPL, with SingleTaskHttp wrapping this activity as the
	 * callback.
	 */
	private void getDetail() {
		if(!getting){
			getting = true;
			IHttpTask t = HttpTaskFactory.getFactory().createTask(57);
			t.setParams(tempId);
			HttpTaskFactory.getFactory().sendRequestOfSpecialPL
			(new SingleTaskHttp<ClientDetailInfo>(this),null, t);
		}
	}
	
	/**
	 * Same task and callback as getDetail, but for a store opened by poi_id, sent through
	 * sendRequestOfSpecialPLMaapin.
	 */
	private void getDetailMaapin(){
		if(!getting){
			getting = true;
			IHttpTask t = HttpTaskFactory.getFactory().createTask(57);
			t.setParams(tempId);
			HttpTaskFactory.getFactory().sendRequestOfSpecialPLMaapin
			(new SingleTaskHttp<ClientDetailInfo>(this),null, t);
		}
	}

	/**
	 * Clears holded and restarts the 5 s rotation that onPause cancelled. The hasMessages check
	 * keeps a second timer loop from starting if one is already pending.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		holded = false;
		if (!mHandler.hasMessages(2))
			mHandler.sendEmptyMessageDelayed(2, 5000);
		TextView v = (TextView) findViewById(R.id.btn_login);
		if (v != null) {
			v.setText(MPApplication.isLogin() ? "我"
					: "登陆");
		} 
		// Points clientTemp back at this screen's store on each return: the cached boutique detail
		// in boutique mode, or this screen's own detail otherwise. This happens only once a
		// boutique cache exists.
		if (MPApplication.clientDetail != null) {
			if (TextUtils.isEmpty(tempId)) {
				// 从精品店进入
				MPApplication.clientTemp = MPApplication.clientDetail;
			} else {
				MPApplication.clientTemp = detail;
			}
		}
	}

	/**
	 * The title bar and linId both open the store description dialog, and linear opens the
	 * merchant/product search switch.
	 */
	private void setListeners() {
		this.findViewById(R.id.search_btn).setOnClickListener(this);
		this.findViewById(R.id.linear).setOnClickListener(this);
		this.findViewById(R.id.btn_ground).setOnClickListener(this);
		this.findViewById(R.id.btn_login).setOnClickListener(this);

		this.findViewById(R.id.titleBar).setOnClickListener(this);
		
		this.findViewById(R.id.linId).setOnClickListener(this);
	}

	/**
	 * Builds a card: a FrameLayout holding a background image and a vertical list with a red
	 * header, a divider, then one row per bulletin with dividers between rows. p is 8 dp in
	 * pixels, so at density 1.5, p = 12, the top margin is 6 and the divider side padding is 4.
	 */
	private View initBulletin(List<BulletinInfo> bulls) {
		int p = (int) (8 * MPApplication.density);
		FrameLayout fl = new FrameLayout(MPApplication.appContext);
		LinearLayout.LayoutParams fp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		fp.topMargin = p / 2;
		fl.setLayoutParams(fp);
		// Ignores the specs it is given and measures to the parent's current measured width and
		// height with EXACTLY, so the background image follows the card's size rather than the
		// drawable's.
		ImageView iv = new ImageView(fl.getContext()) {
			@Override
			protected void onMeasure(int widthMeasureSpec,
					int heightMeasureSpec) {
				super.onMeasure(((ViewGroup)getParent()).getMeasuredWidth() | MeasureSpec.EXACTLY, ((ViewGroup)getParent()).getMeasuredHeight() | MeasureSpec.EXACTLY);
			}
		};
		iv.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		iv.setBackgroundResource(R.drawable.mc_yh_bg);
		fl.addView(iv);
		LinearLayout linear = new LinearLayout(fl.getContext());
		linear.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		linear.setLayoutParams(params);
		TextView tv = new TextView(MPApplication.appContext);
		tv.setTextColor(0xffFF0000);
		tv.setTextSize(16);
		tv.setText("推荐公告");
		tv.setPadding(p, p, p, p);
		linear.addView(tv);
		View v = ViewUtil.getDivider(linear.getContext(),
				R.drawable.black_line);
		v.setPadding(p / 3, 0, p / 3, 0);
		linear.addView(v);
		int i = 0;
		for (BulletinInfo info : bulls) {
			String s = info.name;
			TextView item = new TextView(linear.getContext());
			item.setText(s);
			item.setTextColor(linear.getContext().getResources()
					.getColor(R.color.content_black));
			item.setLines(1);
			item.setCompoundDrawablePadding((int) (6 * MPApplication.density));
			item.setCompoundDrawablesWithIntrinsicBounds(R.drawable.t2_point, 0, 0, 0);
			linear.addView(item);
			item.setPadding(p, p, p, p);
			// Tags the row with its index and then increments it. When i equals the size, this was
			// the last row and the trailing divider is skipped: 3 items give dividers after rows 0
			// and 1 only.
			item.setTag(i++);
			item.setOnClickListener(bullItemClick);
			if (i == bulls.size()) {
				continue;
			}
			v = ViewUtil.getDivider(linear.getContext(), R.drawable.black_line);
			v.setPadding(p / 3, 0, p / 3, 0);
			linear.addView(v);
		}
		fl.addView(linear);
		return fl;
	}

	/**
	 * Same card layout as initBulletin, but for promotions, with its own header text and
	 * promItemClick on each row.
	 */
	private View initProm(List<PromInfo> proms) {
		int p = (int) (8 * MPApplication.density);
		FrameLayout fl = new FrameLayout(MPApplication.appContext);
		LinearLayout.LayoutParams fp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		fp.topMargin = p / 2;
		fl.setLayoutParams(fp);
		ImageView iv = new ImageView(fl.getContext()) {
			@Override
			protected void onMeasure(int widthMeasureSpec,
					int heightMeasureSpec) {
				super.onMeasure(((ViewGroup)getParent()).getMeasuredWidth() | MeasureSpec.EXACTLY, ((ViewGroup)getParent()).getMeasuredHeight() | MeasureSpec.EXACTLY);
			}
		};
		iv.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		iv.setBackgroundResource(R.drawable.mc_yh_bg);
		fl.addView(iv);
		LinearLayout linear = new LinearLayout(fl.getContext());
		linear.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		linear.setLayoutParams(params);
		TextView tv = new TextView(MPApplication.appContext);
		tv.setTextColor(0xffFF0000);
		tv.setTextSize(16);
		tv.setText("优惠活动");
		tv.setPadding(p, p, p, p);
		linear.addView(tv);
		View v = ViewUtil.getDivider(linear.getContext(),
				R.drawable.black_line);
		v.setPadding(p / 3, 0, p / 3, 0);
		linear.addView(v);
		int i = 0;
		for (PromInfo info : proms) {
			String s = info.name;
			TextView item = new TextView(linear.getContext());
			item.setText(s);
			item.setTextColor(linear.getContext().getResources()
					.getColor(R.color.content_black));
			item.setLines(1);
			item.setCompoundDrawablePadding((int) (6 * MPApplication.density));
			item.setCompoundDrawablesWithIntrinsicBounds(R.drawable.t2_point, 0, 0, 0);
			linear.addView(item);
			item.setPadding(p, p, p, p);
			item.setTag(i++);
			item.setOnClickListener(promItemClick);
			if (i == proms.size()) {
				continue;
			}
			v = ViewUtil.getDivider(linear.getContext(), R.drawable.black_line);
			v.setPadding(p / 3, 0, p / 3, 0);
			linear.addView(v);
		}
		fl.addView(linear);
		return fl;
	}

	/**
	 * A single rectangle reused for every touch event's hit test.
	 */
	private Rect r = new Rect();

	/**
	 * Watches every touch before normal dispatch. Each event first clears holded. ACTION_DOWN
	 * records whether it hit the gallery. A MOVE inside the gallery after such a down sets holded
	 * and pushes any pending rotation out to 20 s. The event is then passed to super unchanged.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		holded = false;
		if (foc != null) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				foc.getGlobalVisibleRect(r);
				this.downInProm = r.contains((int) ev.getX(), (int) ev.getY());
			} else if (this.downInProm
					&& ev.getAction() == MotionEvent.ACTION_MOVE) {
				foc.getGlobalVisibleRect(r);
				if (r.contains((int) ev.getX(), (int) ev.getY())) {
					holded = true;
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

	/**
	 * Marks the gallery as held and drops the pending rotation, so no auto-advance runs while the
	 * screen is not in front; onResume restarts it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		holded = true;
		if (mHandler.hasMessages(2)) {
			mHandler.removeMessages(2);
		}
	}

	/**
	 * What codes: 0 carries loaded detail, 1 carries an error reason, 2 is the focus-gallery
	 * rotation tick.
	 */
	@SuppressWarnings("unchecked")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				detail = (ClientDetailInfo) msg.obj;
				getting = false;
				initViews();
			} else if (msg.what == 1) {
				getting = false;
				// The error dialog appears only if nothing was ever loaded, and its button exits
				// the app. BadTokenException is caught for when the window is already gone.
				if (detail == null) {
					Dialog d = new AlertDialog.Builder(LaunchFamousStoreAct.this)
							.setTitle("出错啦").setMessage(msg.obj + "")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									YeetouchUtil.exit(LaunchFamousStoreAct.this);
								}
							}).create();
					try {
						d.show();
					} catch (WindowManager.BadTokenException e) {
						e.printStackTrace();
					}
				}
			} else if (msg.what == 2) {
				// 焦点图自动轮播，按住时推迟
				if (!holded) {
					if (foc != null && foc.getAdapter() != null
							&& foc.getAdapter().getCount() > 0) {
						// Advances one item with wrap-around: with 4 focus images and position 3
						// selected, (3 + 1) % 4 selects 0.
						int i = foc.getSelectedItemPosition();
						foc.setSelection((i + 1) % foc.getAdapter().getCount(),
								true);
					}
					// Each tick schedules the next, so there is a single ongoing loop. Other
					// places check hasMessages(2) before scheduling to keep it single.
					mHandler.sendEmptyMessageDelayed(2, 5000);
				} else {
					mHandler.sendEmptyMessageDelayed(2, 20000);
				}
			}
		}
	};

	/**
	 * Posts the reason as message 1, so mHandler clears getting and decides whether to show the
	 * error dialog.
	 */
	@Override
	public void onError(String reason) {
		mHandler.sendMessage(mHandler.obtainMessage(1, reason));
	}

	/**
	 * Hands the data to mHandler first. In boutique mode it then trims the startup image URL to
	 * the part after the last "/", for example "img/start.png" becomes "start.png". If that
	 * differs from the name LogoManager saved, it saves the new image for the next splash.
	 */
	@Override
	public void onGetData(ClientDetailInfo data) {
		mHandler.sendMessage(mHandler.obtainMessage(0, data));
		String url = data.startup_image_url;
		if (lm != null && !TextUtils.isEmpty(url)) {
			int i = url.lastIndexOf("/");
			if (i != -1) {
				url = url.substring(i + 1);
			}
			
			String str = lm.getSavedName();
            if ( !url.equals( str )) {
            	lm.saveBitmap( data.startup_image_url, YeetouchUtil.getSizedImg(url, ImageManager.StartPageSize.getSize()));
            } 
		}
	}

	/**
	 * A goods-gallery tap opens the product detail for that recommended good. A focus-image tap
	 * follows its action_type: "link" opens action_name in a browser chooser, "detail" dispatches
	 * on action_name, and any other type is ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.getId() == R.id.goods_gallery) {
			Intent i = new Intent(this, FamousStoreProductDetail.class);
			i.putExtra("isFormDetail", true);
			i.putExtra("goodInfo", detail.recommended_goodses.get(position));
			startActivity(i);
		} else if (parent.getId() == R.id.gallery) {
			if (detail.focuses != null) {
				if (detail.focuses.get(position).action_type.equals("link")) {
					Intent it = new Intent(Intent.ACTION_VIEW);
					it.setData(Uri.parse(detail.focuses.get(position).action_name));
					startActivity(Intent.createChooser(it, "请选择浏览器。"));
				} else if (detail.focuses.get(position).action_type.equals("detail")) {
					gotoDiffAct(detail.focuses.get(position).action_name,position);
				}
			}
		}
	}

	/**
	 * Maps a focus item's action name to a detail screen. Each target gets only the item's tab_id,
	 * wrapped in a bare info object or passed as an extra. An empty or unrecognised name does
	 * nothing.
	 */
	private void gotoDiffAct(String name,int position) {
		if(!TextUtils.isEmpty(name)){
			if(name.equals("get_promotion_detail")){
				Intent i = new Intent(this, FamousPromDetailTwoAct.class);
				PromInfo p=new PromInfo();
				p.id=detail.focuses.get(position).tab_id;
				i.putExtra("prom", p);
				startActivity(i);
			}else if(name.equals("get_production_detail")){
				Intent i = new Intent(this, FamousStoreProductDetailRequest.class);
				i.putExtra("productId", detail.focuses.get(position).tab_id);
				startActivity(i);
			}else if(name.equals("get_my_poi_detail")){
				// ShopDetailAct receives a one-element PoiInfo array with index 0. Only id is
				// filled in, and name is set to "".
				Intent it = new Intent(this, com.ralvitor.maapin.search.ShopDetailAct.class);
				PoiInfo p=new PoiInfo();
				p.name="";
				p.id=detail.focuses.get(position).tab_id;
				it.putExtra(IntentExtras.EXTRA_POI_LIST, new PoiInfo[]{p});
				it.putExtra("index", 0);
				startActivity(it);
			}else if (name.equals("get_goods_detail")) {
				GoodInfo goodInfo = new GoodInfo();
				goodInfo.id = detail.focuses.get(position).tab_id;
				Intent it = new Intent(
						baseContext,
						GoodsDetailTwoAct.class);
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
	}

	/**
	 * On the goods gallery, it shows the selected good's name, price and description. The price
	 * reads "￥%s元", with "/unit" added when a unit exists: price "12" and unit "kg" give
	 * "￥12元/kg". Any other gallery moves the dot indicator.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.getId() == R.id.goods_gallery) {
			GoodInfo g = detail.recommended_goodses.get(position);
			((TextView) findViewById(R.id.goods_name)).setText(g.name);
			if (!TextUtils.isEmpty(g.unit)) {
				((TextView) findViewById(R.id.price))
						.setText(String.format("￥%s元", g.price) + "/" + g.unit);
			} else {
				((TextView) findViewById(R.id.price))
						.setText(String.format("￥%s元", g.price));
			}
			((TextView) findViewById(R.id.goods_desc)).setText(g.info);
		} else {
			((PointsView) findViewById(R.id.points)).setIndex(position);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	/**
	 * Shows a progress dialog and sends the update-check task. A null or empty handler array, or a
	 * null first entry, is reported as an error. Both outcomes are posted to updateHandler: 1 with
	 * data, 2 with the reason.
	 */
	private void checkUpdate(){
        showPsDialog("检查更新……");
        IDataCallback<CheckUpdateTask.CheckUpdateHandler> callback = new IDataCallback<CheckUpdateTask.CheckUpdateHandler>(){      
            @Override
            public void onGetData(CheckUpdateTask.CheckUpdateHandler data) {
                updateHandler.sendMessage(updateHandler.obtainMessage(1, data));
            }

            @Override
            public void onError(String reason) {
                updateHandler.sendMessage(updateHandler.obtainMessage(2, reason));
            }
        };
        
        
        CheckUpdateTask task = (CheckUpdateTask) HttpTaskFactory.getFactory().createTask(15728681);
        HttpTaskFactory.getFactory().sendRequest(new IHttpCallback(){

            @Override
            @SuppressWarnings("unchecked")
            public void onGetData(Object[] taskHandlers) {
                if (null != taskHandlers && taskHandlers.length > 0 && null != taskHandlers[0]){
                    callback.onGetData( (CheckUpdateTask.CheckUpdateHandler) taskHandlers[0]);
                } else {
                    onError("获取数据失败，请检查网络状态。");
                }
            }
        
            @Override
            public void onError(String reason) {
                callback.onError(reason);
            }
        
        }, task);
    }
	
	/**
	 * Hides the progress dialog for either outcome. A code with the 2 flag opens UpdateAct as a
	 * forced update. Otherwise the 4 flag opens it as optional. For example, code 6 takes the
	 * forced path, and code 1 or 0 opens nothing.
	 */
	private Handler updateHandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            hidePsDialog();
            switch (msg.what) {
                case 1:
                    CheckUpdateTask.CheckUpdateHandler handler =(CheckUpdateTask.CheckUpdateHandler) msg.obj;
                    //软件升级
                    if(handler.code != 0){
                        if((handler.code & 2) != 0x00){
                            Intent it = new Intent(MPApplication.appContext,UpdateAct.class);
                            // NEW_TASK is set because the activity is started from the application
                            // context rather than from this activity.
                            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            it.putExtra(IntentExtras.EXTRA_FORCE_UPDATE, true);
                            it.putExtra("dldUrl", handler.dldUrl);
                            it.putExtra("updInfo", handler.desc);
                            MPApplication.appContext.startActivity(it);
                        } else if((handler.code & 4) != 0x00){
                            Intent it = new Intent(MPApplication.appContext,UpdateAct.class);
                            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            it.putExtra("dldUrl", handler.dldUrl);
                            it.putExtra("updInfo", handler.desc);
                            MPApplication.appContext.startActivity(it);
                        }
                    } 
                    break;
                case 2:
                    showToast((CharSequence) msg.obj);
                    break;
                default:
                    break;
                
            }
        }
    };
    
    //搜索更改
    private String[] str = new String[]{"商户","产品"};
    /**
     * Chooses the search target: true goes to FamousBizsSearchListAct. The searchChange dialog
     * sets it to true only when item 0 is picked.
     */
    private boolean searchBiz=true;
	/**
	 * Built on first use and reused, so its item listener keeps updating the same searchBiz field
	 * and label.
	 */
	private Dialog searchChange;
	private Dialog exitDialog;
	/**
	 * Dispatches on view id. shop_tel, shop_loc and download_id are views inside the shopDesc
	 * dialog; onShopTitleClicked points their listeners here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
			case R.id.titleBar:
			case R.id.linId:
				onShopTitleClicked();
				break;
			case R.id.linear:
				if(searchChange==null){
					searchChange=new AlertDialog.Builder(LaunchFamousStoreAct.this)
					.setItems(str, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							searchBiz=(which==0)?true:false;
							((TextView)LaunchFamousStoreAct.this.findViewById(R.id.text)).setText(str[which]);
						}
					}).create();
				}
				searchChange.show();
				break;
			case R.id.btn_login:
				if (!MPApplication.isLogin()) {
		            startActivity(new Intent(LaunchFamousStoreAct.this, LoginAct.class));
		        } else {
		            startActivity(new Intent(LaunchFamousStoreAct.this, MyMapingAct.class));
		        }
				break;
			case R.id.btn_ground:
				Intent it = new Intent(this, MapinGroundAct.class);
				startActivity(it);
				break;
			case R.id.search_btn:
				// This local str hides the field of the same name inside this case. An empty
				// trimmed query shows an error on the input and starts no search.
				String str=((EditText)LaunchFamousStoreAct.this.findViewById(R.id.input_text)).getText().toString().trim();
				if(TextUtils.isEmpty(str)){
					((TextView)LaunchFamousStoreAct.this.findViewById(R.id.input_text)).setError("请输入搜索关键字。");
					break;
				}
				if(searchBiz){
					Intent i = new Intent(LaunchFamousStoreAct.this, FamousBizsSearchListAct.class);
	                i.putExtra(IntentExtras.EXTRA_ISSTORE, true);
	                // In boutique mode the store id comes from the loaded detail; otherwise it is
	                // the poi_id the screen was opened with.
	                if (TextUtils.isEmpty(tempId)) {
	                    i.putExtra("poiId", detail.poi_id);
	                } else {
	                    i.putExtra("poiId", tempId);
	                }
	                i.putExtra("input", str);
	                startActivity(i);
				}else{
					Intent i = new Intent(LaunchFamousStoreAct.this, FamousProductSearchListAct.class);
	                i.putExtra(IntentExtras.EXTRA_ISSTORE, true);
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
	             // A null link does nothing, and any exception from starting the chooser is
	             // swallowed.
	             String str1 = ((BannerView)v ).getCurrentLink();
	             if ( null != str1 ){
	                 try{
	                     Intent it1 = new Intent(Intent.ACTION_VIEW);
	                     it1.setData(Uri.parse(str1));
	                     startActivity(  Intent.createChooser(it1, "请选择浏览器。"));
	                 } catch (Exception e1){
	                 }
	             }
	             break;
	         case R.id.shop_tel:
	        	 // An empty phone shows a toast. Otherwise it opens the dialer with a "tel:" URI
	        	 // and shows a toast if no app can handle it. The description dialog is dismissed
	        	 // in both cases.
	        	 String str3 = detail.view_more.phone;
	             if ( TextUtils.isEmpty(str3) ){
	            	 Toast.makeText(this, "没有此店电话!", Toast.LENGTH_SHORT).show();
	             } else {
	                 try {
	                     Intent it3 = new Intent( Intent.ACTION_DIAL, Uri.parse("tel:" + str3) );
	                     startActivity( it3 );
	                 } catch( Exception e3 ){
	                	 Toast.makeText(this, "您的设备不支持电话功能。", Toast.LENGTH_SHORT).show();
	                 }
	             }
	             shopDesc.dismiss();
	             break;
             //定位
             case R.id.shop_loc:
                 // Reuses the more dialog's entry 3 to open SetMyLocAct; that case never reads the
                 // dialog argument.
                 moreLis.onClick(null, 3);
                 shopDesc.dismiss();
                 break;
             //下载
             case R.id.download_id:{
                 // Asks for confirmation first. An empty download_url produces a toast instead of
                 // a view intent.
                 new AlertDialog.Builder(this).setTitle("下载提示").setMessage("您确定要下载 "+detail.name +" 的客户端吗？").
                 setPositiveButton("确定", new DialogInterface.OnClickListener() {
                     
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         if(TextUtils.isEmpty(detail.download_url)){
                             Toast.makeText(getApplicationContext(), "暂时没有获取到下载地址。", Toast.LENGTH_SHORT).show();
                         }else{
                             Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(detail.download_url));
                             startActivity(it);
                         }
                     }
                 }).setNegativeButton("取消", null).show();
                 break;
             }    
         
			default:
				break;
		}
	}
	/**
	 * In boutique mode, back asks whether to exit the whole app through a dialog built once and
	 * reused. Otherwise it just closes this screen.
	 */
	@Override
	public void onBackPressed() {
		if (TextUtils.isEmpty(tempId)) {
			if (exitDialog == null) {
				exitDialog = new AlertDialog.Builder(
						LaunchFamousStoreAct.this).setTitle("提示")
						.setMessage("您要退出程序吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								YeetouchUtil.exit(LaunchFamousStoreAct.this);
							}
						})
						.setNegativeButton("取消", null).create();
			}
			exitDialog.show();
		} else {
			finish();
		}
	}
	/**
	 * Makes the bitmap the whole content view and fades it from transparent to opaque over 3000
	 * ms. At the end it sets animeEnd and calls initViews, which replaces the splash only if the
	 * detail has already arrived.
	 */
	private void showImageAnime(Bitmap bm) {
		final ImageView iv = new ImageView(this);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setImageBitmap(bm);
		setContentView(iv);
		AlphaAnimation a = new AlphaAnimation(0, 1);
		a.setDuration(3000);
		a.setAnimationListener(new Animation.AnimationListener() {
			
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
	 * Converts a decimal-degree string to an integer scaled by 10^6, truncating: "31.2345678"
	 * gives 31234567. An empty or unparsable string gives 0.
	 */
	private int strToE6(String poiLat) {
		int i = 0;
		if (!TextUtils.isEmpty(poiLat)) {
			try {
				i = (int) (Double.parseDouble(poiLat) * 1000000d);
			} catch (Exception e) {
			}
		}
		return i;
	}

	/**
	 * Supplies one URLImageView per focus item. Views are reused when offered, and each is given
	 * the item's image URL resized to the PROM_SIZE variant.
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

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new URLImageView(MPApplication.appContext, null);
				convertView.setLayoutParams(new Gallery.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				((ImageView) convertView).setScaleType(ImageView.ScaleType.FIT_XY);
			}
			((URLImageView) convertView).setImageURL(YeetouchUtil.getSizedImg(detail.focuses
					.get(position).image_url, ImageManager.ThemeOneSizes.PROM_SIZE));
			return convertView;
		}

	}
	
	/**
	 * Acts only when HttpConfig.checkAndToLogin returns false. Results from the membership check
	 * go to groupHandler: 224 with the Boolean, 0 with an error reason.
	 */
	private void goGroup() {
		boolean loggedIn = HttpConfig.checkAndToLogin(this);
		if (!loggedIn) {
			IDataCallback<Boolean> dataCallback1 = new IDataCallback<Boolean> () {

				@Override
				public void onGetData(Boolean data) {
					groupHandler.sendMessage(groupHandler.obtainMessage(224, data));
				}

				@Override
				public void onError(String reason) {
					groupHandler.sendMessage(groupHandler.obtainMessage(0, reason));
				}
			};
			// Boutique mode posts 226, which joins directly. Otherwise a progress dialog shows
			// while groupLogic checks membership for this store.
			if (isBoutiqueClient) {
				groupHandler.sendMessage(groupHandler.obtainMessage(226));
			} else {
				showPsDialog("获取验证中……");
				groupLogic.groupCheck(detail.poi_id, dataCallback1);
			}
		}
	}
	/**
	 * Routes bottom-menu taps by type, and a null type is ignored. The list screens receive
	 * detail.poi_id under "bids" or "poiId".
	 */
	@Override
	public void onMenuClicked(View v, MenuTheme.MenuType type) {
		if(type != null){
            switch (type) {
            case TYPE_BULLETIN:
                Intent i = new Intent(LaunchFamousStoreAct.this,
                        FamousBulletinsListSkinAct.class);
                i.putExtra("bids", detail.poi_id);
                startActivity(i);
                break;
            case TYPE_PROM:
                Intent i2 = new Intent(LaunchFamousStoreAct.this,
                        FamousPromotionsListAct.class);
                i2.putExtra("bids", detail.poi_id);
                startActivity(i2);
                break;
            case TYPE_MORE:
            	// A new dialog is built each time unless one is already showing, so entry 0 always
            	// matches the current login state.
            	if(moreDialog ==null || !moreDialog.isShowing()){
            		more[0] = MPApplication.isLogin()? "注销" : "登陆";
	            	moreDialog = new AlertDialog.Builder(LaunchFamousStoreAct.this).setItems(more, moreLis).create();
	            	moreDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
						}
					});
	            	moreDialog.show();
            	}
            	break;
            case TYPE_SHOPES:
                Intent i1 = new Intent(LaunchFamousStoreAct.this,
                        FamousBizsSearchListAct.class);
                i1.putExtra("isStore", true);
                i1.putExtra("poiId", detail.poi_id);
                startActivity(i1);
                break;
            case TYPE_GOODS:
                Intent i3 = new Intent(LaunchFamousStoreAct.this,
                        FamousProductSearchListAct.class);
                i3.putExtra("poiId", detail.poi_id);
                i3.putExtra(IntentExtras.EXTRA_ISSTORE, true);
                startActivity(i3);
                break;
            case TYPE_GROUP:
            	goGroup();
            	break;
            default:
                break;
            }
        }
		
	}

	/**
	 * Row adapter whose flag picks the list: recommended_goodses when true, promotions when false.
	 * initData only ever creates it with true.
	 */
	class MyAdapter extends BaseAdapter {
		private final boolean goods;

		public MyAdapter(boolean b) {
			goods = b;
		}

		@Override
		public int getCount() {
			return goods ? (detail.recommended_goodses == null ? 0
					: detail.recommended_goodses.size())
					: (detail.promotions == null ? 0 : detail.promotions
							.size());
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
				convertView = inflater.inflate(R.layout.t2_listitem_a, parent,
						false);
			}
			String url;
			if (goods) {
				url = detail.recommended_goodses.get(position).img;
			} else {
				url = detail.promotions.get(position).img;
			}
			((URLImageView) convertView.findViewById(R.id.item_img))
					.setImageURL(YeetouchUtil.getSizedImg(url,
							ImageManager.ThemeTwoSizes.ALL_SIZE));
			return convertView;
		}

	}
	
	/**
	 * Without loaded detail it only shows a toast. Otherwise it creates the panel dialog once,
	 * refills every text field from detail.view_more on each opening, and hides the download row
	 * in boutique mode. tempId never changes, so the hidden state stays valid.
	 */
	private void onShopTitleClicked() {
        if (null == detail) {
            Toast.makeText(getApplicationContext(), "没有获取到商家信息。",
                    Toast.LENGTH_SHORT).show();
        } else{  
            if (null == shopDesc){
                shopDesc = new Dialog(this, R.style.my_panel);
                shopDesc.setContentView(R.layout.famous_dec);
                shopDesc.setCanceledOnTouchOutside(true);
            }

            if (TextUtils.isEmpty(tempId)) {
            	shopDesc.findViewById(R.id.download_id).setVisibility(View.GONE);
            }
            ((TextView) shopDesc.findViewById(R.id.desc))
                    .setText("商家介绍：" + detail.view_more.info);
            ((TextView) shopDesc.findViewById(R.id.shop_tel)).
            setText("电话：" + detail.view_more.phone);
            ((TextView) shopDesc.findViewById(R.id.shop_loc)).
            setText("地址：" +detail.view_more.addr);
            ((TextView) shopDesc.findViewById(R.id.traffic_ways)).
            setText("周边公交：" + detail.view_more.traffic_around);
            ((TextView) shopDesc.findViewById(R.id.time)).
            setText(detail.view_more.getBizTime());
            
            // These dialog views report to this activity's onClick, which dismisses the dialog
            // after the phone and location actions.
            shopDesc.findViewById(R.id.shop_tel).setOnClickListener(this);
            shopDesc.findViewById(R.id.shop_loc).setOnClickListener(this);
            shopDesc.findViewById(R.id.download_id).setOnClickListener(this);
            shopDesc.show();    
        }
    }
    private Dialog shopDesc;

	final GroupLogic groupLogic = new GroupLogic();

	/**
	 * Drives group entry as a chain of messages. 224 carries membership: true posts 225, false
	 * asks to join and posts 226 on confirm. 226 joins and posts 225 on success or 0 with the
	 * reason on failure. 225 opens GroupsMain for this store. Any other code toasts msg.obj. Each
	 * message first hides the progress dialog.
	 */
	final Handler groupHandler = new Handler() {
		public void handleMessage(Message msg) {
			hidePsDialog();

			if (msg.what == 224) {
				Boolean bool = (Boolean)msg.obj;
				if (bool) {
					sendMessage(obtainMessage(225));
				} else {
					new AlertDialog.Builder(baseContext).setInverseBackgroundForced(true).setTitle("加入群组").setMessage("是否加入该群组").setPositiveButton("确定", new DialogInterface
							.OnClickListener() {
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
				groupLogic.JoinGroup(detail.poi_id, dataCallback2);
			} else if (msg.what == 225) {
				Intent intent = new Intent(baseContext,GroupsMain.class);
				intent.putExtra("poiId", detail.poi_id);
				startActivity(intent);
			} else {
				showToast((CharSequence)msg.obj);
			}

		}
	};

}
