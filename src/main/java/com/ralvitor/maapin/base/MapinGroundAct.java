/*
 * Builds a home screen with three paged galleries (shops, promotions, goods), a banner, a login or
 * settings strip and eight menu shortcuts to other screens. onResume calls getData, which starts
 * an HTTP request; its callback posts the parsed MapinGroundInfo to mHandler, which stores it in
 * data and refreshes all three adapters and their page indicators. The adapters read data through
 * getPointCount, so each gallery shows no pages until data arrives. mHandler also advances the
 * promotion gallery on a timer, which touch handling and onPause slow or stop through the holded
 * flag. Item clicks use the last touch-up point to find the row or cell under the finger and open
 * its detail screen.
 */
package com.ralvitor.maapin.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.HttpConfig;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.http.info.MapinGroundInfo;
import com.ralvitor.http.info.PromInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SingleTaskHttp;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.ad.AdvertAct;
import com.ralvitor.maapin.famous.FamousBuildingListAct;
import com.ralvitor.maapin.famous.FamousShopListAct;
import com.ralvitor.maapin.famous.LaunchFamousBuildingAct;
import com.ralvitor.maapin.famous.LaunchFamousStoreAct;
import com.ralvitor.maapin.freshnews.FreshNewsMainAct;
import com.ralvitor.maapin.goods.GoodsDetailAct;
import com.ralvitor.maapin.my.MyMapingAct;
import com.ralvitor.maapin.promotion.PromDetailAct;
import com.ralvitor.maapin.promotion.StationMain;
import com.ralvitor.maapin.search.SearchMain;
import com.ralvitor.maapin.settings.SettingAct;
import com.ralvitor.maapin.settings.account.LoginAct;
import com.ralvitor.maapin.traffic.TrafficMainAct;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.util.gps.GPSConstInfo;
import com.ralvitor.widget.BannerView;
import com.ralvitor.widget.PointsView;
import com.ralvitor.widget.URLImageView;

import java.util.List;

public class MapinGroundAct extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
	/**
	 * Runs on the thread that creates the activity. Message 0 carries fetched data, message 1
	 * carries an error text, and message 2 is the self-rescheduling tick that advances the
	 * promotion gallery.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				// Data must be stored before the adapters are notified, because getCount and
				// getView read this field.
				data = (MapinGroundInfo) msg.obj;
				spAdapter.notifyDataSetChanged();
				gdAdapter.notifyDataSetChanged();
				pmAdapter.notifyDataSetChanged();
				((PointsView) findViewById(R.id.point_1))
						.setCount(getPointCount(TYPE_SHOPS));
				((PointsView) findViewById(R.id.point_2))
						.setCount(getPointCount(TYPE_PROMS));
				((PointsView) findViewById(R.id.point_3))
						.setCount(getPointCount(TYPE_GOODS));
				// The main layer becomes visible once the first data has arrived.
				findViewById(R.id.main_layer).setVisibility(View.VISIBLE);
			} else if (msg.what == 1) {
				Toast.makeText(getApplicationContext(),
						msg.obj + "", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 2) {
				if (!holded) {
					// With zero pages the modulo below would divide by zero, so the advance is
					// skipped and only the next tick is scheduled.
					if (promGallery.getAdapter() != null && promGallery.getAdapter().getCount()>0) {
						int i = promGallery.getSelectedItemPosition();
						// Wraps to the first page. For example, with 3 pages and page 2 selected,
						// (2 + 1) % 3 moves to page 0.
						promGallery.setSelection((i + 1)
								% promGallery.getAdapter().getCount(), true);
					}
					// Each tick schedules the next one, so there is only ever one pending message
					// 2 chain.
					mHandler.sendEmptyMessageDelayed(2, 5000);
				} else {
					// While the user is touching the gallery, the next attempt is pushed back to
					// 20 seconds.
					mHandler.sendEmptyMessageDelayed(2, 20000);
				}
			}
		};
	};
	private static final int TYPE_GOODS = 1;
	private static final int TYPE_PROMS = 2;
	private static final int TYPE_SHOPS = 3;
	private MyAdapter gdAdapter;
	private MyAdapter pmAdapter;
	private MyAdapter spAdapter;
	private Gallery promGallery;
	/**
	 * Null until the first successful fetch; it is replaced whole on each new result.
	 */
	private MapinGroundInfo data;
	private Dialog exitDialog;
	/**
	 * Latitude in E6 units that was current when the last fetch started; onResume compares it to
	 * decide whether to fetch again.
	 */
	private Integer lat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapin_ground);
		// The two literals differ, so this test is true and the login, settings and divider views
		// are hidden.
		if (!"NULL".equals("selravia")) {
			findViewById(R.id.btn_login).setVisibility(View.GONE);
			findViewById(R.id.btn_setting).setVisibility(View.GONE);
			findViewById(R.id.line1).setVisibility(View.GONE);
			findViewById(R.id.line2).setVisibility(View.GONE);
		} else {
			findViewById(R.id.btn_login).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_setting).setVisibility(View.VISIBLE);
			findViewById(R.id.line1).setVisibility(View.VISIBLE);
			findViewById(R.id.line2).setVisibility(View.VISIBLE);
		}
		findViewById(R.id.btn_setting).setOnClickListener(this);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.ad).setOnClickListener(this);
		Gallery shops = (Gallery) findViewById(R.id.shops);
		promGallery = (Gallery) findViewById(R.id.proms);
		Gallery goods = (Gallery) findViewById(R.id.goods);
		shops.setOnItemSelectedListener(this);
		promGallery.setOnItemSelectedListener(this);
		goods.setOnItemSelectedListener(this);
		shops.setOnItemClickListener(this);
		promGallery.setOnItemClickListener(this);
		goods.setOnItemClickListener(this);
		// Each adapter is given its gallery's type, which fixes its page size and item layout.
		spAdapter = new MyAdapter(TYPE_SHOPS);
		pmAdapter = new MyAdapter(TYPE_PROMS);
		gdAdapter = new MyAdapter(TYPE_GOODS);
		shops.setAdapter(spAdapter);
		promGallery.setAdapter(pmAdapter);
		goods.setAdapter(gdAdapter);
		findViewById(R.id.menu_1).setOnClickListener(menusClick);
		findViewById(R.id.menu_2).setOnClickListener(menusClick);
		findViewById(R.id.menu_3).setOnClickListener(menusClick);
		findViewById(R.id.menu_4).setOnClickListener(menusClick);
		findViewById(R.id.menu_5).setOnClickListener(menusClick);
		findViewById(R.id.menu_6).setOnClickListener(menusClick);
		findViewById(R.id.menu_7).setOnClickListener(menusClick);
		findViewById(R.id.menu_8).setOnClickListener(menusClick);
	}

	/**
	 * Maps the eight menu views to their target screens; an id that is not listed returns without
	 * starting anything.
	 */
	private View.OnClickListener menusClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent it = new Intent();
			switch (v.getId()) {
			case R.id.menu_1:
				it.setClass(MapinGroundAct.this, FamousShopListAct.class);
				break;
			case R.id.menu_2:
				it.setClass(MapinGroundAct.this, FamousBuildingListAct.class);
				break;
			case R.id.menu_3:
				it.setClass(MapinGroundAct.this, SearchMain.class);
				break;
			case R.id.menu_4:
				it.setClass(MapinGroundAct.this, StationMain.class);
				break;
			case R.id.menu_5:
				it.setClass(MapinGroundAct.this, FreshNewsMainAct.class);
				break;
			case R.id.menu_6:
				it.setClass(MapinGroundAct.this, TrafficMainAct.class);
				break;
			case R.id.menu_7:
				it.setClass(MapinGroundAct.this, AdvertAct.class);
				break;
			case R.id.menu_8:
				it.setClass(MapinGroundAct.this, SubscribeCallAct.class);
				break;
			default:
				return;
			}
			MapinGroundAct.this.startActivity(it);
		}
	};

	/**
	 * Converts the item count of one list into a page count by rounding up: 4 items per page for
	 * goods and shops, 3 for promotions. For example, 10 goods give 10 / 4 + 1 = 3 pages. It
	 * returns 0 while data is null.
	 */
	private int getPointCount(int type) {
		int i = 0;
		if (data != null) {
			if (type == TYPE_GOODS) {
				i = data.goodses.size() / 4
						+ (data.goodses.size() % 4 == 0 ? 0 : 1);
			} else if (type == TYPE_PROMS) {
				i = data.proms.size() / 3
						+ (data.proms.size() % 3 == 0 ? 0 : 1);
			} else if (type == TYPE_SHOPS) {
				i = data.pois.size() / 4
						+ (data.pois.size() % 4 == 0 ? 0 : 1);
			}
		}
		return i;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Marks the gallery as held and drops the pending tick, so it does not auto-advance while
		// the screen is paused.
		holded = true;
		if (mHandler.hasMessages(2)) {
			mHandler.removeMessages(2);
		}
	}

	/**
	 * Sends an asynchronous request, and both callbacks forward their result to mHandler so the UI
	 * is only touched on the handler's thread.
	 */
	private void getData() {
		SingleTaskHttp s = new SingleTaskHttp(
				new IDataCallback<MapinGroundInfo>() {

					@Override
					public void onError(String reason) {
						mHandler.sendMessage(mHandler.obtainMessage(1, reason));
					}

					@Override
					public void onGetData(MapinGroundInfo data) {
						mHandler.sendMessage(mHandler.obtainMessage(0, data));
					}
				});
		HttpTaskFactory.getFactory().sendRequest(s,
				HttpTaskFactory.getFactory().createTask(4171));
	}

	@Override
	protected void onResume() {
		holded = false;
		// A fetch starts on the first resume, after a fetch has not yet delivered data, or when
		// the latitude has changed since the last fetch.
		if (lat == null || data == null
				|| lat.intValue() != GPSConstInfo.getLatitudeE6()) {
			getData();
			// The latitude is recorded as soon as the request starts, not when it succeeds; the
			// data == null check is what causes a retry.
			lat = GPSConstInfo.getLatitudeE6();
		}
		// Restarts the auto-advance chain that onPause cancelled, without adding a second chain if
		// one is still queued.
		if(!mHandler.hasMessages(2))
			mHandler.sendEmptyMessageDelayed(2, 5000);
		TextView btnLogin = (TextView) findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(this);
		// When no user is logged in, the button shows text; when a user is logged in, it shows
		// only an icon, with top padding scaled by screen density.
		if (!HttpConfig.checkLogin()) {
			btnLogin.setText("登陆");
			btnLogin.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			btnLogin.setPadding(0, 0, 0, 0);
		} else {
			btnLogin.setText("");
			btnLogin.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.g_my,
					0, 0);
			btnLogin.setPadding(0, (int) (10 * MPApplication.density), 0, 0);
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (R.id.ad == v.getId()) {
			// Only the banner is registered with this id. A null link means the current banner has
			// nothing to open.
			String str = ((BannerView) v).getCurrentLink();
			if (str != null) {
				try {
					Intent it = new Intent("android.intent.action.VIEW");
					it.setData(Uri.parse(str));
					// Any failure to parse or launch is ignored, so the tap simply does nothing.
					startActivity(Intent
							.createChooser(it, "请选择浏览器。"));
				} catch (Exception e) {

				}
			}
		} else if (v.getId() == R.id.btn_setting) {
			startActivity(new Intent(this, SettingAct.class));
		} else if (v.getId() == R.id.btn_login) {
			// The same button opens the user's own screen when logged in and the login screen
			// otherwise.
			if (HttpConfig.checkLogin()) {
				startActivity(new Intent(this, MyMapingAct.class));
			} else {
				startActivity(new Intent(this, LoginAct.class));
			}
		}
	}

	/**
	 * Each adapter item is one page of its gallery rather than one record. Page p covers records
	 * p*3 to p*3+2 for promotions and p*4 to p*4+3 for goods and shops.
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return getPointCount(type);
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
			// Goods and shops share the same four-cell layout; promotions use a three-row layout.
			if (convertView == null) {
				switch (type) {
				case TYPE_PROMS:
					convertView = inflater.inflate(R.layout.g_prom_item, parent,
							false);
					break;
				case TYPE_GOODS:
					convertView = inflater.inflate(R.layout.g_shop_item, parent,
							false);
					break;
				case TYPE_SHOPS:
					convertView = inflater.inflate(R.layout.g_shop_item, parent,
							false);
					break;
				default:
					break;
				}
			}
			switch (type) {
			case TYPE_PROMS:
				int size = data.proms.size();
				// Index of the first promotion on this page; begin is advanced after each row is
				// filled.
				int begin = position * 3 + 0;
				((TextView) convertView.findViewById(R.id.text_1)).setText("");
				((TextView) convertView.findViewById(R.id.text_1b)).setText("");
				((TextView) convertView.findViewById(R.id.text_2)).setText("");
				((TextView) convertView.findViewById(R.id.text_2b)).setText("");
				((TextView) convertView.findViewById(R.id.text_3)).setText("");
				((TextView) convertView.findViewById(R.id.text_3b)).setText("");
				// Recycled views may still carry text and tags from another page, so both are
				// reset first. A null tag later tells onItemClick that the row is empty.
				convertView.findViewById(R.id.prom_line1).setTag(null);
				convertView.findViewById(R.id.prom_line2).setTag(null);
				convertView.findViewById(R.id.prom_line3).setTag(null);
				// Rows are filled in order only while records remain. For example, with 7
				// promotions, page 2 begins at 6 and fills only row 1.
				if (size > begin) {
					MapinGroundInfo.LastPromotion lp = data.proms.get(begin++);
					((TextView) convertView.findViewById(R.id.text_1))
							.setText(lp.name);
					((TextView) convertView.findViewById(R.id.text_1b))
							.setText(lp.poi_name);
					((TextView) convertView.findViewById(R.id.text_d1))
							.setText(getDistance(lp.distance));
					// The tag holds the record that onItemClick reads back for this row.
					convertView.findViewById(R.id.prom_line1).setTag(lp);
					if (size > begin) {
						lp = data.proms.get(begin++);
						((TextView) convertView.findViewById(R.id.text_2))
								.setText(lp.name);
						((TextView) convertView.findViewById(R.id.text_2b))
								.setText(lp.poi_name);
						((TextView) convertView.findViewById(R.id.text_d2))
								.setText(getDistance(lp.distance));
						convertView.findViewById(R.id.prom_line2).setTag(lp);
						if (size > begin) {
							lp = data.proms.get(begin++);
							((TextView) convertView.findViewById(R.id.text_3))
									.setText(lp.name);
							((TextView) convertView.findViewById(R.id.text_3b))
									.setText(lp.poi_name);
							((TextView) convertView.findViewById(R.id.text_d3))
									.setText(getDistance(lp.distance));
							convertView.findViewById(R.id.prom_line3).setTag(
									lp);
						}
					}
				}
				break;
			case TYPE_GOODS:
				// Number of real cells on this page. For example, with 10 goods, page 2 gets
				// min(4, 10 - 8) = 2, so cells 3 and 4 are made invisible.
				int count = Math.min(4, data.goodses.size() - position * 4);
				for (int i = 0; i < 4; i++) {
					if (i >= count) {
						convertView.findViewById(ids[i]).setVisibility(
								View.INVISIBLE);
					} else {
						MapinGroundInfo.LastGoods lp = data.goodses.get(position * 4 + i);
						ViewGroup v = (ViewGroup) convertView
								.findViewById(ids[i]);
						v.setVisibility(View.VISIBLE);
						((URLImageView) v.getChildAt(0))
								.setImageURL(YeetouchUtil.getSizedImg(
										lp.image_url,
										ImageManager.ThemeTwoSizes.ALL_SIZE));
						((TextView) v.getChildAt(1)).setText(lp.name);
						// The cell's tag holds the goods record that onItemClick reads back.
						v.setTag(lp);
						((TextView) v.getChildAt(2)).setText(getDistance(lp.distance));
					}
				}
				break;
			case TYPE_SHOPS:
				// Same paging rule as goods, applied to the shop list.
				count = Math.min(4, data.pois.size() - position * 4);
				for (int i = 0; i < 4; i++) {
					if (i >= count) {
						convertView.findViewById(ids[i]).setVisibility(
								View.INVISIBLE);
					} else {
						MapinGroundInfo.Poi lp = data.pois.get(position * 4 + i);
						ViewGroup v = (ViewGroup) convertView
								.findViewById(ids[i]);
						v.setVisibility(View.VISIBLE);
						((URLImageView) v.getChildAt(0))
								.setImageURL(YeetouchUtil.getSizedImg(lp.app_icon_image_url,
										ImageManager.PoiIconSizes.getSize()));
						((TextView) v.getChildAt(1)).setText(lp.app_name);
						// The cell's tag holds the Poi record used to choose the target screen on
						// click.
						v.setTag(lp);
						((TextView) v.getChildAt(2)).setText(getDistance(lp.distance));
					}
				}
				break;
			default:
				break;
			}
			return convertView;
		}

		private int type = TYPE_SHOPS;
		private LayoutInflater inflater = LayoutInflater
				.from(getApplicationContext());

		public MyAdapter(int type) {
			this.type = type;
		}

		/**
		 * Formats a distance string. A value that cannot be parsed leaves -1 and falls through to
		 * the kilometre branch. Values 0 to 999 keep their whole number with the metre suffix, and
		 * values above 1,000,000 show whole thousands of kilometres. Anything else is divided by
		 * 1000: 12345 becomes "12.345" and is cut to "12.3", while 123456 has its point at index 3
		 * and shows the integer 123.
		 */
		private String getDistance(String distance) {
			String str;
			float i = -1;
			try {
				i = Integer.parseInt(distance);
			} catch (Exception e) {
			}
			if (i >= 0 && i < 1000) {
				str = (int) i + "米";
			} else if (i > 1000 * 1000) {
				str = ((int) (i / 1000 / 1000)) + "千多公里";
			} else {
				str = i / 1000 + "";
				if (str.indexOf(".") >= 3) {
					str = ((int) (i / 1000)) + "公里";
				} else {
					str = str.substring(0, Math.min(4, str.length()))
							+ "公里";
				}
			}
			return str;
		}
	}
	/**
	 * Ids of the four cells in the shared goods/shop page layout, indexed by cell position within
	 * a page.
	 */
	private int[] ids = new int[] { R.id.item_1, R.id.item_2, R.id.item_3,
			R.id.item_4 };

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without adding items makes the options menu empty.
		return true;
	}

	@Override
	public void onBackPressed() {
		// The literals differ, so this test is false and back is handled by the default behaviour.
		if ("NULL".equals("selravia")) {
			if (exitDialog == null) {
				exitDialog = new AlertDialog.Builder(this).setTitle("提示")
						.setMessage("您要退出程序吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								YeetouchUtil.exit(MapinGroundAct.this);
							}
						})
						.setNegativeButton("取消", null)
						.show();
			}
			exitDialog.show();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.getId() == R.id.shops) {
			((PointsView) findViewById(R.id.point_1)).setIndex(position);
		} else if (parent.getId() == R.id.proms) {
			((PointsView) findViewById(R.id.point_2)).setIndex(position);
		} else if (parent.getId() == R.id.goods) {
			((PointsView) findViewById(R.id.point_3)).setIndex(position);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
	
	/**
	 * True while a finger is moving inside the promotion gallery or while paused; it makes the
	 * auto-advance tick wait 20 seconds instead of 5.
	 */
	private boolean holded;
	/**
	 * Last touch-up position, recorded before the view tree handles the event; onItemClick uses it
	 * to find which row or cell was hit.
	 */
	private Point upPoint;
	private boolean downInProm;
	
	/**
	 * Reused by every touch event for the gallery's on-screen bounds.
	 */
	Rect r = new Rect();
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event first clears the hold; only a move inside the gallery sets it again.
		holded = false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			promGallery.getGlobalVisibleRect(r);
			// Remembers whether the gesture started on the promotion gallery, so moves that begin
			// elsewhere never count as holding it.
			downInProm = r.contains((int)ev.getX(), (int)ev.getY());
		} else if (downInProm && ev.getAction() == MotionEvent.ACTION_MOVE) {
			promGallery.getGlobalVisibleRect(r);
			if(r.contains((int)ev.getX(), (int)ev.getY())){
				holded = true;
				// Restarts the pending tick with a 20-second delay; if no tick is queued, for
				// example while paused, nothing is rescheduled.
				if(mHandler.hasMessages(2)){
					mHandler.removeMessages(2);
					mHandler.sendEmptyMessageDelayed(2, 20000);
				}
			}
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			upPoint = new Point((int) ev.getX(), (int) ev.getY());
		} 
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Rect r = new Rect();
		// Without a recorded touch-up point, there is nothing to match against the rows or cells.
		if (upPoint == null) return;
		if (parent.getId() == R.id.proms){
			// Checks rows 1, 2 and 3 in turn and opens the first row containing the touch point,
			// if that row has a promotion tag.
			view.findViewById(R.id.prom_line1).getGlobalVisibleRect(r);
			if (r.contains(upPoint.x, upPoint.y)) {
				MapinGroundInfo.LastPromotion prom = (MapinGroundInfo.LastPromotion)view.findViewById(R.id.prom_line1).getTag();
				if(prom!=null){
					PromInfo p = new PromInfo();
					p.id = prom.promotion_id;
					p.name = prom.poi_name;
					Intent it = new Intent(this,PromDetailAct.class);
					it.putExtra("prom", p);
					startActivity(it);
				}
			} else {
				view.findViewById(R.id.prom_line2).getGlobalVisibleRect(r);
				if (r.contains(upPoint.x, upPoint.y)) {
					MapinGroundInfo.LastPromotion prom = (MapinGroundInfo.LastPromotion) view.findViewById(
							R.id.prom_line2).getTag();
					if (prom != null) {
						PromInfo p = new PromInfo();
						p.id = prom.promotion_id;
						p.name = prom.poi_name;
						Intent it = new Intent(this, PromDetailAct.class);
						it.putExtra("prom", p);
						startActivity(it);
					}
				} else {
					view.findViewById(R.id.prom_line3).getGlobalVisibleRect(r);
					if (r.contains(upPoint.x, upPoint.y)) {
						MapinGroundInfo.LastPromotion prom = (MapinGroundInfo.LastPromotion) view.findViewById(
								R.id.prom_line3).getTag();
						if (prom != null) {
							PromInfo p = new PromInfo();
							p.id = prom.promotion_id;
							p.name = prom.poi_name;
							Intent it = new Intent(this, PromDetailAct.class);
							it.putExtra("prom", p);
							startActivity(it);
						}
					}
				}
			}
		} else {
			if(parent.getId() == R.id.goods){
				// Walks the children of the page view and opens the goods detail screen for each
				// child whose bounds contain the touch point; an untagged child ends the search.
				int n = ((ViewGroup)view).getChildCount();
				for(int i=0;i<n;i++){
					View v = ((ViewGroup)view).getChildAt(i);
					v.getGlobalVisibleRect(r);
					if(r.contains(upPoint.x, upPoint.y)){
						MapinGroundInfo.LastGoods g = (MapinGroundInfo.LastGoods) v.getTag();
						if(g==null) return;
						GoodInfo goodInfo = new GoodInfo();
						goodInfo.id = g.goods_id;
						Intent it = new Intent(this,GoodsDetailAct.class);
						it.putExtra("fromVip", false);
						it.putExtra("good",goodInfo);
						startActivity(it);
					}
				}
			} else {
				int n = ((ViewGroup)view).getChildCount();
				for(int i=0;i<n;i++){
					View v = ((ViewGroup)view).getChildAt(i);
					v.getGlobalVisibleRect(r);
					if(r.contains(upPoint.x, upPoint.y)){
						MapinGroundInfo.Poi p = (MapinGroundInfo.Poi) v.getTag();
						if(p==null) return;
						// A biz_type of "1" opens a building screen and "2" opens a store screen,
						// both keyed by poi_id; any other value opens MapinShopAct with the id
						// under "bids".
						if("1".equals(p.biz_type)){
							Intent it = new Intent(this,LaunchFamousBuildingAct.class);
							it.putExtra("poi_id", p.poi_id);
							startActivity(it);
						}else if("2".equals(p.biz_type)){
							Intent it = new Intent(this, LaunchFamousStoreAct.class);
							it.putExtra("poi_id", p.poi_id);
							startActivity(it);
						}else{
							Intent it = new Intent(this,MapinShopAct.class);
							it.putExtra("bids", p.poi_id);
							startActivity(it);
						}
					}
				}
			}
		}
	}
}
