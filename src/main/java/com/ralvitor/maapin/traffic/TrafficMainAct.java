/*
 * Plans a route between a start and an end point on a map screen. With a TrafficExtra in the
 * intent, the destination and start are fixed: store and position markers are drawn and both text
 * fields are locked. Without it, the user types places; GetPointsOnly geocodes them on a worker
 * thread and posts the address list to mHandler, which opens a picker. The go button runs
 * SearchWay on a worker thread to resolve missing points and fetch routes. mHandler then turns the
 * routes into TrafficDetailInfo entries for TrafficDetailAct, and the route picked there is drawn
 * in onActivityResult. mStartPot, mEndPot and routeList are written from worker threads and read
 * on the UI thread.
 */
package com.ralvitor.maapin.traffic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ralvitor.logic.map.MapLogic;
import com.ralvitor.logic.map.MapLogic.TrafficMode;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseMapAct;
import com.ralvitor.util.gps.GPSConstInfo;
import com.ralvitor.widget.MyLoctaionOverLay;
import com.ralvitor.widget.StoreLocationOverlay;
import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.MapController;
import com.mapabc.mapapi.MapView;
import com.mapabc.mapapi.Overlay;
import com.mapabc.mapapi.Route;
import com.mapabc.mapapi.RouteOverlay;

import java.util.List;

/**
 * Route-planning screen that handles its own button clicks; see onClick for the buttons it
 * dispatches.
 */
public class TrafficMainAct extends BaseMapAct implements View.OnClickListener{

	/**
	 * 没有找到路线
	 */
	private static final int MSG_SEARCH_NO_WAY = 1;
	/**
	 * 查询路线成功
	 */
	private static final int MSG_SEARCH_OK = 0;
	/**
	 * 显示输入框下拉列表
	 */
	private static final int MSG_SHOW_START_SELECTOR = 2;

	/**
	 * 显示输入框下拉列表
	 */
	private static final int MSG_SHOW_END_SELECTOR = 3;
	private static final int MSG_SEARCH_NETWORK_ERROR = 10;
	/**
	 * Posted by GetPointsOnly when geocoding yields null or an empty list; it shows a "not found"
	 * toast.
	 */
	private static final int MSG_INVALIDE_INPUT = 11;
	
	/**
	 * Null when the screen was opened without EXTRA_TRAFFIC. When non-null, the screen is in
	 * fixed-destination mode: the end field is locked and the start and end buttons get no
	 * listeners.
	 */
	private TrafficExtra extra;

	/**
	 * Time of the last accepted go click. It starts at creation time, so a go click within the
	 * first second after creation is also ignored.
	 */
	private long time = System.currentTimeMillis();
	
	private EditText startText, endText;

	/**
	 * Coordinates in microdegrees (E6). Null means unresolved, and SearchWay will then geocode the
	 * field text instead; SearchWay may also assign them from its worker thread.
	 */
	private GeoPoint mStartPot, mEndPot;// 保存用户的选择地点
	/**
	 * Trimmed field texts saved by checkInput; SearchWay geocodes them and the handler copies them
	 * into every TrafficDetailInfo.
	 */
	private String startStr, endStr;
	/**
	 * Route type handed to SearchWay; the bus, walk and car buttons replace it.
	 */
	private TrafficMode mode = TrafficMode.MODE_BUS;
	
	/**
	 * selectedWayDialog is shared by every picker; a new one is built only when none is showing,
	 * so pickers never stack. pd is the progress panel, created on the first go and dismissed by
	 * mHandler on any message.
	 */
	private Dialog selectedWayDialog, pd;
	/**
	 * 0代表我的位置 1代表确定过的地图点 2代表未知点
	 */
	private int startType = 0, endType = 2;
	/**
	 * Values held in startType and endType. For a TYPE_WAY field, onClick clears the matching
	 * point before searching, so SearchWay geocodes the typed text instead.
	 */
	static final int TYPE_MY_LOC = 0,TYPE_MAP_POINT = 1,TYPE_WAY = 2;
	
	private MapView mMapView;
	private MyLoctaionOverLay startOverlayer;
	private MyLoctaionOverLay endOverlayer;
	private MapController mController;
	private List<Overlay> mapOverlays;	
	private RouteOverlay routeOverlay;
	private MapController mapController;
	private MyLocationOverlay myOverLay;
	/**
	 * Time of the last accepted start or end button press; checkWay ignores presses within 1000 ms
	 * of it.
	 */
	private long clickTime;
	/**
	 * "我的位置" rendered as a single image chip by createMyTextBm; it must exist before
	 * initStartPoint or a picker appends it.
	 */
	private SpannableString bmMyText;
	private GeoPoint myPoint;
	private GeoPoint shopPoint;
	/**
	 * Route summaries from the last successful search, kept so the to_detial button can reopen the
	 * detail screen.
	 */
	private TrafficDetailInfo[] tempInfos;

	
	/**
	 * Set by SearchWay only on success. onActivityResult indexes it with the "route_index"
	 * returned by the detail screen.
	 */
	private List<Route> routeList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		extra = (TrafficExtra) this.getIntent().getSerializableExtra(IntentExtras.EXTRA_TRAFFIC);	
		initViews();
		setListeners();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		extra = (TrafficExtra) intent.getSerializableExtra(IntentExtras.EXTRA_TRAFFIC);
		if (extra != null) {
			mMapView.getOverlays().clear();
			addOverlayers();
		}
	}
	
	/**
	 * Order matters here. createMyTextBm measures with startText's paint, so the field must be
	 * found first. initStartPoint appends bmMyText, so the chip must be built first. mapOverlays
	 * must be assigned before addOverlayers adds to it.
	 */
	private void initViews() {
		setContentView(R.layout.traffic);
		mMapView = (MapView) findViewById(R.id.mapView);
		mController = mMapView.getController();
		mController.setZoom(14);
		mMapView.setBuiltInZoomControls(true);
		startText = (EditText) findViewById(R.id.traffic_start);
		endText = (EditText) findViewById(R.id.traffic_end);
		if (extra != null) endType = TYPE_MAP_POINT;
		createMyTextBm();
        mapOverlays = mMapView.getOverlays();
        mapController = mMapView.getController();
        // In free mode, both markers are added up front: the start marker may hold a null point
        // when there is no fix, and the end marker always does. Pickers later move them through
        // updateMyPoint.
        if (extra == null) {
        	initStartPoint();
        	Bitmap bm1 = BitmapFactory.decodeResource(getResources(),
    				R.drawable.my_loc);
    		Bitmap bm2 = BitmapFactory.decodeResource(getResources(),
    				R.drawable.target_loc);
    		startOverlayer = new MyLoctaionOverLay(mStartPot, bm1);
    		endOverlayer = new MyLoctaionOverLay(mEndPot, bm2);
    		mMapView.getOverlays().add(startOverlayer);
    		mMapView.getOverlays().add(endOverlayer);
		}else {
			addOverlayers();
		}
	}
	/**
	 * A latitude of exactly 0 counts as no fix, so startType becomes TYPE_WAY and a typed start is
	 * required. With a fix, startType keeps its default of TYPE_MY_LOC and the field shows the
	 * locked chip.
	 */
	private void initStartPoint() {
		// 这里要取当前的坐标点设置为起点
		if (GPSConstInfo.getLatitude() != 0) {
			GeoPoint myPoint = new GeoPoint(
					GPSConstInfo.getLatitudeE6(), GPSConstInfo
							.getLongitudeE6());
			if (extra ==null) {
				// Only free mode moves the camera here; in fixed-destination mode addOverlayers
				// centres the map itself.
				mController.animateTo(myPoint);
			}
			mStartPot = myPoint;
			// The chip is appended before locking, because the lock filter rejects any non-empty
			// insertion, including text set by code.
			startText.append(bmMyText);
			lockUnlock(true, startText);
		} else {
			startType = TYPE_WAY;
		}
	}
	/**
	 * Needs a non-null extra. The span is the larger of the latitude and longitude differences;
	 * for my (39,900,000, 116,300,000) and shop (39,910,000, 116,340,000) it is 40,000 and the
	 * midpoint is (39,905,000, 116,320,000).
	 */
	private void addOverlayers() {
		initStartPoint();
		// Unlocked first, because setText runs through the input filters and the lock filter would
		// reject the name chip.
		lockUnlock(false, endText);
		endText.setText(createTextBm(extra.name));
		
		myPoint = MapLogic.getMyLocation();
        shopPoint = new GeoPoint(extra.targetLat, extra.targetLon);
    	StoreLocationOverlay storeOverLay = new StoreLocationOverlay(mMapView, extra.name,shopPoint,extra.addr);
    	mapOverlays.add(storeOverLay);
        int max = Math.max(Math.abs(myPoint.getLatitudeE6() - shopPoint.getLatitudeE6()), 
					Math.abs(myPoint.getLongitudeE6() - shopPoint.getLongitudeE6()));
        int zoom = MapLogic.getZoom(max);
        // getZoom's result is lowered by one level unless it is already 0; setZoom on the later
        // line then applies getZoom(mStartPot, mEndPot) on top of it.
        if (zoom > 0) {
        	zoom --;
		}
        mapController.setZoom(zoom);
        myOverLay = new MyLocationOverlay(myPoint, BitmapFactory.decodeResource(getResources(),
				R.drawable.my_loc));
        mapOverlays.add(myOverLay);
        GeoPoint centerPot = new GeoPoint((shopPoint.getLatitudeE6()+myPoint.getLatitudeE6())/2, 
        		(shopPoint.getLongitudeE6()+myPoint.getLongitudeE6())/2);
        mapController.setCenter(centerPot);
        mStartPot = myPoint;
        mEndPot = shopPoint;
        int lat = (mStartPot.getLatitudeE6() + mEndPot.getLatitudeE6()) / 2;
		int lon = (mStartPot.getLongitudeE6() + mEndPot.getLongitudeE6()) / 2;
		GeoPoint gp = new GeoPoint(lat, lon);
		mController.setZoom(MapLogic.getZoom(mStartPot, mEndPot));
		animateTo(gp);
		// lockForever replaces the earlier filters, so from here on neither field accepts any
		// edit, not even a deletion.
		lockForever(startText);
		lockForever(endText);
		
	}
	private void setListeners() {
		findViewById(R.id.traffic_go).setOnClickListener(this);
		findViewById(R.id.traffic_bus).setOnClickListener(this);
		findViewById(R.id.traffic_walk).setOnClickListener(this);
		findViewById(R.id.traffic_car).setOnClickListener(this);
		// In fixed-destination mode, the start and end buttons stay inert, so the user cannot
		// change the points. to_detial is only wired in onActivityResult.
		if (extra== null) {
			findViewById(R.id.btn_start).setOnClickListener(this);
			findViewById(R.id.btn_end).setOnClickListener(this);
		}
	}
	private void showSlections(final boolean setStart,final List<Address> list) {
		// The lookup thread can post after the user has left, so no dialog is shown on a finishing
		// activity.
		if (isFinishing()) {
			return;
		}
		// While a picker is showing, a newly arrived address list is dropped.
		if (selectedWayDialog == null || !selectedWayDialog.isShowing()) {
			final String[] array = new String[list.size()];
			StringBuilder sb = new StringBuilder();
			Address addr;
			for (int j = 0; j < list.size(); j++) {
				addr = list.get(j);
				for (int i = 1; i <= addr.getMaxAddressLineIndex(); i++) {
					sb.append(addr.getAddressLine(i)).append(" ");
				}
				if (sb.length() == 0) {
					array[j] = addr.getAddressLine(0);
				}else {
					array[j] = sb.toString();
				}
				sb.setLength(0);
			}
			selectedWayDialog = new AlertDialog.Builder(this)
			.setTitle("请选择").setItems(array,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						final int which) {
					Address addr = list.get(which);
					if (setStart) {
						// Clearing must come before setting mStartPot. If the field is locked, the
						// empty setText passes through the lock filter, which unlocks it and nulls
						// mStartPot.
						startText.setText("");
						// Degrees become truncated microdegrees; 39.9042 becomes 39,904,200.
						mStartPot = new GeoPoint((int)(addr.getLatitude()*1E6),(int) (addr.getLongitude()*1E6));
						startText.append(array[which]);
						startText.requestFocus();
						lockUnlock(true, startText);
						startType = TYPE_MAP_POINT;
						// startOverlayer exists only in free mode. When both points are known, the
						// map zooms to fit them and centres on their midpoint; otherwise it just
						// moves to the new start.
						if (startOverlayer !=null) {
							startOverlayer.updateMyPoint(mStartPot);
							if (mStartPot !=null&& mEndPot != null) {
								int lat = (mStartPot.getLatitudeE6() + mEndPot.getLatitudeE6()) / 2;
								int lon = (mStartPot.getLongitudeE6() + mEndPot.getLongitudeE6()) / 2;
								GeoPoint gp = new GeoPoint(lat, lon);
								mController.setZoom(MapLogic.getZoom(mStartPot, mEndPot));
								animateTo(gp);
							}else {
								animateTo(mStartPot);
							}
						}else {
							animateTo(mStartPot);
						}
					} else {
						endText.setText("");
						// Same conversion as for the start; endText was cleared just before, so
						// the lock filter cannot null this value.
						mEndPot = new GeoPoint((int)(addr.getLatitude()*1E6),(int) (addr.getLongitude()*1E6));
						endText.append(array[which]);
						endText.requestFocus();
						lockUnlock(true, endText);
						endType = TYPE_MAP_POINT;
						if (endOverlayer !=null) {
							endOverlayer.updateMyPoint(mEndPot);
							if (mStartPot !=null&& mEndPot != null) {
								int lat = (mStartPot.getLatitudeE6() + mEndPot.getLatitudeE6()) / 2;
								int lon = (mStartPot.getLongitudeE6() + mEndPot.getLongitudeE6()) / 2;
								GeoPoint gp = new GeoPoint(lat, lon);
								mController.setZoom(MapLogic.getZoom(mStartPot, mEndPot));
								animateTo(gp);
							}else {
								animateTo(mEndPot);
							}
						}else {
							animateTo(mEndPot);
						}
						
					}
				}
			}).create();
		selectedWayDialog.show();
		}
	}
	
	/**
	 * Draws the text over the text_bg drawable into a bitmap 10 px wider than the text and 6 px
	 * taller than the font spacing, at x=5 with baseline -ascent+3. The ImageSpan covers all 4
	 * characters, so the field shows one image. The text is drawn after the span is set, which
	 * still shows because the span holds the same bitmap.
	 */
	private void createMyTextBm() {
		Paint p = new Paint(startText.getPaint());
		int w = (int) p.measureText("我的位置")+10;
		Drawable d = getResources().getDrawable(R.drawable.text_bg);
		Bitmap bm = Bitmap.createBitmap(w, (int) p.getFontSpacing() + 6,
				Config.ARGB_8888);
		bm.setDensity(160);
		Canvas cv = new Canvas(bm);
		d.setBounds(0, 0, bm.getWidth(), bm.getHeight());
		d.draw(cv);
		p.setColor(Color.WHITE);
		bmMyText = new SpannableString("我的位置");
		bmMyText.setSpan(new ImageSpan(bm), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		cv.drawText("我的位置", 5, -p.ascent() + 3, p);
	}
	
	/**
	 * Same image-chip rendering as createMyTextBm, for any string, using endText's paint; the span
	 * covers the whole string.
	 */
	private CharSequence createTextBm(String str) {
		Paint p = new Paint(endText.getPaint());
		int w = (int) p.measureText(str)+10;
		Drawable d = getResources().getDrawable(R.drawable.text_bg);
		Bitmap bm = Bitmap.createBitmap(w, (int) p.getFontSpacing() + 6,
				Config.ARGB_8888);
		bm.setDensity(160);
		Canvas cv = new Canvas(bm);
		d.setBounds(0, 0, bm.getWidth(), bm.getHeight());
		d.draw(cv);
		p.setColor(Color.WHITE);
		SpannableString s = new SpannableString(str);
		s.setSpan(new ImageSpan(bm), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		cv.drawText(str, 5, -p.ascent() + 3, p);
		return s;
	}

	/**
	 * Geocodes a field's current text off the UI thread and posts the address list, or
	 * MSG_INVALIDE_INPUT, to mHandler.
	 */
	private class GetPointsOnly extends Thread{
		private boolean mSetStart;
		private int tid;
		public GetPointsOnly(boolean setStart) {
			mSetStart = setStart;
			// Runs on the UI thread when checkWay builds the task; each new lookup bumps the
			// shared counter, and the start branch compares against it after its lookup.
			tid = ++getPointTaskId;
		}
		public void run() {
			if (mSetStart) {
				List<Address> list = MapLogic.getAddressList(startText.getText().toString(), getApplicationContext());
				// a newer lookup has been started, drop this result
				if (tid !=getPointTaskId) {
					return;
				}
				if (list !=null && !list.isEmpty()) {
					mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_START_SELECTOR, list));
				}else {
					mHandler.sendEmptyMessage(MSG_INVALIDE_INPUT);
				}
			}else {
				List<Address> list = MapLogic.getAddressList(endText.getText().toString(), getApplicationContext());
				if (list !=null && !list.isEmpty()) {
					mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_END_SELECTOR, list));
				}else {
					mHandler.sendEmptyMessage(MSG_INVALIDE_INPUT);
				}
			}
		}
	}
	/**
	 * startStr and endStr are set by checkInput before this thread starts. Only points left null
	 * by onClick are geocoded.
	 */
	private class SearchWay extends Thread {
		
		private TrafficMode mMode;
		public SearchWay(TrafficMode mode) {
			mMode = mode;
		}
		@Override
		public void run() {
			super.run();
			if (mStartPot ==null) {
				mStartPot = MapLogic.getGeoPoint(startStr, TrafficMainAct.this.getApplicationContext());
			}
			if (mEndPot == null) {
				mEndPot = MapLogic.getGeoPoint(endStr, TrafficMainAct.this.getApplicationContext());
			}
			List<Route> route =	MapLogic.getRouteList(TrafficMainAct.this, mStartPot, mEndPot, mMode);
			if (route != null) {
				// routeList is stored before the message is sent, because the handler reads it on
				// the UI thread.
				routeList = route;
				mHandler.sendEmptyMessage(MSG_SEARCH_OK);
			}else {
				mHandler.sendEmptyMessage(MSG_SEARCH_NO_WAY);
			}
		}
	}
	/**
	 * Created on the UI thread as a field initialiser, so handleMessage runs there and may touch
	 * views. pd is dismissed for every message, including picker messages sent when it was not
	 * showing.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			switch (msg.what) {
			case MSG_SEARCH_OK:
				// One TrafficDetailInfo per route, holding the typed start and end, the overview
				// and each step's description. These go to TrafficDetailAct as "route_list" with
				// the mode value, under request code 1.
				tempInfos = new TrafficDetailInfo[routeList.size()];
				for(int i = 0;i<tempInfos.length;i++){
					tempInfos[i] = new TrafficDetailInfo();
					Route r = routeList.get(i);
					tempInfos[i].start = startStr;
					tempInfos[i].end = endStr;
					tempInfos[i].describe = r.getOverview();
					tempInfos[i].steps = new String[r.getStepCount()];
					for (int j = 0; j < r.getStepCount(); j++) {
						tempInfos[i].steps[j] = r.getStepedDescription(j);
					}
				}
				Intent it = new Intent(TrafficMainAct.this, TrafficDetailAct.class);
				it.putExtra("route_list", tempInfos);
				it.putExtra("traffic_mode", mode.getValue());
				startActivityForResult(it, 1);
				break;
			case MSG_SEARCH_NO_WAY:
				Toast.makeText(getApplicationContext(), "没有找到路线!", Toast.LENGTH_SHORT).show();
				break;
			
			case MSG_SHOW_START_SELECTOR:
				showSlections(true, (List<Address>) msg.obj);
				break;
			case MSG_SHOW_END_SELECTOR:
				showSlections(false, (List<Address>) msg.obj);
				break;
			case MSG_SEARCH_NETWORK_ERROR:
				Toast.makeText(getApplicationContext(), "请检查网络连接!", Toast.LENGTH_SHORT).show();
				break;
			case MSG_INVALIDE_INPUT:
				Toast.makeText(getApplicationContext(), "没有找到你要的地址!", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.traffic_go:
			// For example, with time=10,000, a click at 10,600 is ignored and a click at 11,200 is
			// accepted and becomes the new time.
			if (System.currentTimeMillis()-time<1000) {
				return;
			}
			time = System.currentTimeMillis();
			if (!checkInput()) {
				return;
			}
			routeList = null;
			// Free-text points are dropped so SearchWay geocodes the current text; my-location and
			// picked map points are kept as they are.
			if (startType == TYPE_WAY) {
				mStartPot = null;
			}
			if (endType == TYPE_WAY) {
				mEndPot = null;
			}
			if (pd == null) {
				pd = new Dialog(this, android.R.style.Theme_Light_Panel);
				ProgressBar pb = new ProgressBar(this);
				pb.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progressbar));
				pd.setContentView(pb);
				// Not cancelable, so it stays up until mHandler dismisses it when SearchWay posts
				// its result.
				pd.setCancelable(false);
			}
			pd.show();
			new SearchWay(mode).start();
			break;
		case R.id.traffic_car:
			// The pressed mode button gets its "2" drawable and the other two get their "1"
			// drawable; the bus and walk cases do the same.
			mode = TrafficMode.MODE_DRIVING;
			findViewById(R.id.traffic_bus).setBackgroundResource(R.drawable.ta1);
			findViewById(R.id.traffic_car).setBackgroundResource(R.drawable.tb2);
			findViewById(R.id.traffic_walk).setBackgroundResource(R.drawable.tc1);
			break;
		case R.id.traffic_walk:
			findViewById(R.id.traffic_bus).setBackgroundResource(R.drawable.ta1);
			findViewById(R.id.traffic_car).setBackgroundResource(R.drawable.tb1);
			findViewById(R.id.traffic_walk).setBackgroundResource(R.drawable.tc2);
			mode = TrafficMode.MODE_WALK;
			break;
		case R.id.traffic_bus:
			findViewById(R.id.traffic_bus).setBackgroundResource(R.drawable.ta2);
			findViewById(R.id.traffic_car).setBackgroundResource(R.drawable.tb1);
			findViewById(R.id.traffic_walk).setBackgroundResource(R.drawable.tc1);
			mode = TrafficMode.MODE_BUS;
			break;
		case R.id.btn_start:
			checkWay(true);
			break;
		case R.id.btn_end:
			if (extra ==null) {
				checkWay(false);
			}
			break;
		// Reopens the detail screen with the summaries of the last successful search.
		case R.id.to_detial:
			Intent intent = new Intent(this, TrafficDetailAct.class);
			intent.putExtra("route_list", tempInfos);
			intent.putExtra("traffic_mode", mode.getValue());
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}
	/**
	 * An empty field, or one holding my location, gets a one-item "我的位置" picker. Any other text is
	 * geocoded by GetPointsOnly, whose result reaches showSlections through mHandler.
	 */
	private void checkWay(final boolean setStart) {
		if (System.currentTimeMillis()-clickTime<1000) {
			return;
		}
		clickTime = System.currentTimeMillis();
		if (selectedWayDialog == null || !selectedWayDialog.isShowing()) {
			if (setStart) {
				if (startType ==TYPE_MY_LOC || TextUtils.isEmpty(startText.getText())) {
					selectedWayDialog = new AlertDialog.Builder(this)
					.setTitle("请选择").setItems(new String[]{"我的位置"},
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								final int which) {
							// With no location available, only a toast is shown and the field
							// state is left unchanged.
							if (GPSConstInfo.isMyLocAvilable()) {
								// Clearing first lets a locked field pass through the lock
								// filter's reset before the new point and type are set.
								startText.setText("");
								mStartPot = MapLogic.getMyLocation();
								startText.append(bmMyText);
								lockUnlock(true, startText);
								startType = TYPE_MY_LOC;
								if (startOverlayer !=null) {
									startOverlayer.updateMyPoint(mStartPot);
									if (mStartPot !=null&& mEndPot != null) {
										int lat = (mStartPot.getLatitudeE6() + mEndPot.getLatitudeE6()) / 2;
										int lon = (mStartPot.getLongitudeE6() + mEndPot.getLongitudeE6()) / 2;
										GeoPoint gp = new GeoPoint(lat, lon);
										mController.setZoom(MapLogic.getZoom(mStartPot, mEndPot));
										animateTo(gp);
									}else {
										animateTo(mStartPot);
									}
								}else {
									animateTo(mStartPot);
								}
							}else {
								Toast.makeText(TrafficMainAct.this, "无法获取你的位置，请查看是否已打开GPS。", Toast.LENGTH_SHORT).show();
							}
						}
					}).create();
				selectedWayDialog.show();
				}else {
					new GetPointsOnly(true).start();
				}
			}else {
				if (endType == TYPE_MY_LOC || TextUtils.isEmpty(endText.getText())) {
					selectedWayDialog = new AlertDialog.Builder(this)
					.setTitle("请选择").setItems(new String[]{"我的位置"},
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								final int which) {
							if (GPSConstInfo.isMyLocAvilable()) {
								// As on the start side, the clear comes before assigning mEndPot,
								// so the filter's reset cannot undo it.
								endText.setText("");
								mEndPot = MapLogic.getMyLocation();
								animateTo(mEndPot);
								endText.append(bmMyText);
								lockUnlock(true, endText);
								endType = TYPE_MY_LOC;
								if (endOverlayer !=null) {
									endOverlayer.updateMyPoint(mEndPot);
									if (mStartPot !=null&& mEndPot != null) {
										int lat = (mStartPot.getLatitudeE6() + mEndPot.getLatitudeE6()) / 2;
										int lon = (mStartPot.getLongitudeE6() + mEndPot.getLongitudeE6()) / 2;
										GeoPoint gp = new GeoPoint(lat, lon);
										mController.setZoom(MapLogic.getZoom(mStartPot, mEndPot));
										animateTo(gp);
									}else {
										animateTo(mEndPot);
									}
								}else {
									animateTo(mEndPot);
								}
							}else {
								Toast.makeText(TrafficMainAct.this, "无法获取你的位置，请查看是否已打开GPS。", Toast.LENGTH_SHORT).show();
							}
						}
					}).create();
				selectedWayDialog.show();
				}else {
					new GetPointsOnly(false).start();
				}
			}
		}
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		return super.onCreateDialog(id);
	}
	/**
	 * Latest lookup id; it is only incremented in the GetPointsOnly constructor.
	 */
	private int getPointTaskId;
	/**
	 * On RESULT_OK, any earlier route overlay is replaced by the one at "route_index" (default 0),
	 * and the map refits to start and end. The detail button is shown and wired after every return
	 * from the detail screen.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (routeOverlay !=null) {
				routeOverlay.removeFromMap(mMapView);
			}
	        routeOverlay = new RouteOverlay(this, routeList.get(data.getIntExtra("route_index", 0)));
	        routeOverlay.enableDrag(false);
	        routeOverlay.addToMap(mMapView);
	        // Both markers are created together in free mode, so checking one covers the other;
	        // they are emptied once the route is on the map.
	        if (startOverlayer !=null) {
	        	startOverlayer.updateMyPoint(null);
	        	endOverlayer.updateMyPoint(null);
	        }
	        int lat = (mStartPot.getLatitudeE6() + mEndPot.getLatitudeE6()) / 2;
			int lon = (mStartPot.getLongitudeE6() + mEndPot.getLongitudeE6()) / 2;
			GeoPoint gp = new GeoPoint(lat, lon);
			mController.setZoom(MapLogic.getZoom(mStartPot, mEndPot));
			animateTo(gp);
		}
		findViewById(R.id.to_detial).setVisibility(View.VISIBLE);
		findViewById(R.id.to_detial).setOnClickListener(this);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	
	/**
	 * Text is required only for TYPE_WAY fields. A my-location field passes its chip text "我的位置"
	 * through as startStr or endStr; these are saved only when both checks pass.
	 */
	private boolean checkInput() {
		String start = startText.getText().toString().trim();
		String end;
		if (startType ==TYPE_WAY &&  TextUtils.isEmpty(start)) {
			startText.setError("请输入起点位置!");
			return false;
		}else {
			end = endText.getText().toString().trim();
			if (endType == TYPE_WAY && TextUtils.isEmpty(end)) {
				endText.setError("请输入终点位置!");
				return false;
			}
		}
		startStr = start;
		endStr = end;
		return true;
	} 
	
	// locked: any deletion unlocks the field and resets it to an unknown point, other input is rejected
	private void lockUnlock(boolean lock,final EditText editText) {
		if (lock) {
			editText.setFilters(new InputFilter[]{new InputFilter() {
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
						int dstart, int dend) {
					// A deletion has an empty source. The field is unlocked and its point and type
					// are reset, so checkInput will demand text and onClick will geocode it;
					// returning null accepts the deletion.
					if (TextUtils.isEmpty(source)) {
						lockUnlock(false, editText);
						if (editText == startText) {
							startType = TYPE_WAY;
							mStartPot = null;
						}else {
							endType = TYPE_WAY;
							mEndPot = null;
						}
						return null;
					}
					if (source.length()<1) {
						return dest.subSequence(dstart, dend);
					}
					return "";
				}
			}});
		}else {
			editText.setFilters(new InputFilter[]{new InputFilter() {
				
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
						int dstart, int dend) {
					
					return null;
				}
			}});
		}
	}
	/**
	 * Deletions return the deleted span of dest, which keeps the text; any insertion returns "",
	 * so the text can never change.
	 */
	private void lockForever(final EditText et) {
		et.setFilters(new InputFilter[]{new InputFilter() {
			
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
					int dstart, int dend) {
				if (source.length()<1) {
					return dest.subSequence(dstart, dend);
				}
				return "";
			}
		}});
	}
	
	/**
	 * Any exception from the controller, such as one caused by a point still null without a fix,
	 * is printed, and the camera stays where it is.
	 */
	private void animateTo(GeoPoint gp){
		try {
			mController.animateTo(gp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Map overlay that draws a bitmap centred on one fixed geographic point.
	 */
	public class MyLocationOverlay extends Overlay {
		private GeoPoint geoPoint;
		private Bitmap bitmap;

		private Paint innerPaint = new Paint();
		private Paint outPaint = new Paint();
		public static final float radius = 20;
		
		private Point pxPoint = new Point();

		public MyLocationOverlay(GeoPoint geoPoint,Bitmap bitmap) {
			this.geoPoint = geoPoint;
			this.bitmap = bitmap;
			initPaint();
		}
		
		private void initPaint() {
			innerPaint.setARGB(125, 192, 184, 216);
			innerPaint.setStyle(Paint.Style.FILL);
			innerPaint.setAntiAlias(true);
			outPaint.setARGB(255, 144, 144, 216);
			outPaint.setStyle(Paint.Style.STROKE);
			outPaint.setStrokeWidth(1.5f);
			outPaint.setAntiAlias(true);
		}
		@Override
		public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
			// The point is projected into the reused pxPoint on each draw, then offset by half the
			// bitmap's size so the bitmap's centre sits on it.
			mapView.getProjection().toPixels(geoPoint, pxPoint);
	        canvas.drawBitmap(bitmap, pxPoint.x-bitmap.getWidth()/2, pxPoint.y-bitmap.getHeight()/2, null);
	        return super.draw(canvas, mapView, shadow, when);
		}
	}
}
