/*
 * Shows the details of one shop picked from a list of PoiInfo entries passed in the intent, and
 * lets the user step through that list with wrapping previous and next buttons. Each visit to an
 * entry goes through doGetData, which starts a SearchLogic request or hands entries whose biz_type
 * is "1" to LaunchFamousBuildingAct. Results come back through the IDataCallback methods, are
 * stored in cacheData keyed by POI id, and are posted to mHandler, which calls initViews on the
 * handler's thread. Click handlers read the current entry through poiList[currentIndex] and the
 * cached detail, then open related screens, start SearchLogic or GroupLogic calls, or show the
 * share dialog.
 */
package com.ralvitor.maapin.search;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.http.HttpConfig;
import com.ralvitor.http.info.CheckinInfo;
import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.http.info.PoiDetailInfo;
import com.ralvitor.http.info.PoiInfo;
import com.ralvitor.http.info.PoiRemarkInfo;
import com.ralvitor.http.info.PromInfo;
import com.ralvitor.http.params.ShareParam;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SyncLogic;
import com.ralvitor.logic.gp.GroupLogic;
import com.ralvitor.logic.search.SearchLogic;
import com.ralvitor.logic.search.ShopDetailBean;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.famous.LaunchFamousBuildingAct;
import com.ralvitor.maapin.goods.GoodsDetailAct;
import com.ralvitor.maapin.goods.GoodsListAct;
import com.ralvitor.maapin.groups.GroupsMain;
import com.ralvitor.maapin.my.CheckinListAct;
import com.ralvitor.maapin.promotion.PromDetailAct;
import com.ralvitor.maapin.promotion.PromListAct;
import com.ralvitor.maapin.traffic.TrafficExtra;
import com.ralvitor.maapin.traffic.TrafficMainAct;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.TimeStringUtil;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.util.gps.GPSConstInfo;
import com.ralvitor.widget.ShopCountView;
import com.ralvitor.widget.StarGradeView;
import com.ralvitor.widget.URLImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the click listener for views and dialog items, the listener for count-column taps, and
 * the callback for detail requests made with getPoiDetail.
 */
public class ShopDetailAct extends BaseActivity implements View.OnClickListener,
		DialogInterface.OnClickListener, ShopCountView.IOnCountItemClick,
		IDataCallback<PoiDetailInfo> {
	private static final int MSG_INIT_VIEWS = 1;
	private static final int MSG_ON_ERROR = 2;
	private static final int MSG_TOAST = 3;
	/**
	 * Static, so it outlives this activity instance: the tip fades only on the first creation in
	 * the process and is hidden on every later one.
	 */
	private static boolean showed;
	/**
	 * Comes from the intent as a Serializable array; each element is cast to PoiInfo wherever it
	 * is read.
	 */
	private Object[] poiList;
	/**
	 * Set by initViews to the last detail it rendered; the share and count-item handlers read
	 * is_authen, fee_status and id from it.
	 */
	private PoiDetailInfo currentPoi;
	private int currentIndex;
	/**
	 * Set by onActivityResult so that the onResume which follows does not fetch the current entry
	 * again; onResume clears it after the check.
	 */
	private boolean backFromBuilding;
	/**
	 * Maps a POI id to its fetched detail; created in initData, so it stays null when the intent
	 * has no list. onDestroy sets it back to null, and the fetch callbacks then drop late results.
	 */
	private Map<String, PoiDetailInfo> cacheData;
	private SearchLogic logic;
	private Dialog more;
	private Dialog share;
	
	/**
	 * Sets up the tip animation, reads the list and start index from the intent, and wires the
	 * listeners; the first fetch happens in onResume, not here.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_detail);
		View v = findViewById(R.id.tip); 
		if (!showed) {
			// Fades the tip from fully visible to invisible over one second after a three-second
			// wait; fill-after keeps it invisible once the animation ends.
			AlphaAnimation a = new AlphaAnimation(1.0f, 0.0f);
			a.setDuration(1000);
			a.setStartOffset(3000);
			a.setFillAfter(true);
			v.startAnimation(a);
			showed = true;
		} else {
			v.setVisibility(View.GONE);
		}
		poiList = (Object[]) getIntent().getSerializableExtra(IntentExtras.EXTRA_POI_LIST);
		currentIndex = getIntent().getIntExtra("index", 0);
		if (poiList != null) {
			((TextView) findViewById(R.id.title))
					.setText(((PoiInfo) poiList[currentIndex]).name);
			initData();		
			// With a single entry the navigation buttons are hidden; onClick still handles that
			// case by fetching the same entry again.
			if (poiList.length <= 1) {
				findViewById(R.id.prev_btn).setVisibility(View.GONE);
				findViewById(R.id.next_btn).setVisibility(View.GONE);
			}
		}
		setListners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs after returning from any started screen, so the current entry is
		// fetched again each time unless it is the return from the famous-building screen.
		if (!backFromBuilding) {
			doGetData(currentIndex);
		}
		backFromBuilding = false;
	}
	
	/**
	 * The title_qd case in onClick has no listener set here; the title_dp, title_sp and title_yh
	 * labels get this activity as listener later, in initViews.
	 */
	private void setListners() {
		findViewById(R.id.prev_btn).setOnClickListener(this);
		findViewById(R.id.next_btn).setOnClickListener(this);
		findViewById(R.id.bottom_1).setOnClickListener(this);
		findViewById(R.id.bottom_2).setOnClickListener(this);
		findViewById(R.id.bottom_3).setOnClickListener(this);
		findViewById(R.id.bottom_4).setOnClickListener(this);
		findViewById(R.id.bottom_5).setOnClickListener(this);
		findViewById(R.id.bottom_5).setOnClickListener(this);
		findViewById(R.id.shop_loc).setOnClickListener(this);
		findViewById(R.id.shop_tel).setOnClickListener(this);
		findViewById(R.id.detail_cd).setOnClickListener(toDetailLis);
		findViewById(R.id.detail_yh).setOnClickListener(toDetailLis);
		findViewById(R.id.detail_dp).setOnClickListener(toDetailLis);
		findViewById(R.id.detail_sp).setOnClickListener(toDetailLis);
	}
	
	private void initData() {
		cacheData = new HashMap<String, PoiDetailInfo>();
		logic = new SearchLogic();
	}

	/**
	 * Shows the progress view and hides the content until a result arrives; initViews or the error
	 * message reverses this.
	 */
	private void doGetData(final int index) {
		findViewById(R.id.progress).setVisibility(View.VISIBLE);
		findViewById(R.id.shop_content).setVisibility(View.GONE);
		PoiInfo p = (PoiInfo) poiList[index];
		// Entries with biz_type "1" are shown by another screen, started with request code 1 so
		// that onActivityResult can turn its result into navigation.
		if ("1".equals(p.biz_type)) {
			Intent it = new Intent(this, LaunchFamousBuildingAct.class);
			it.putExtra("poi_id", p.id);
			it.putExtra(IntentExtras.EXTRA_FROM_SEARCH, true);
			startActivityForResult(it, 1);
		} else {
			String bid = p.id;
			((TextView) findViewById(R.id.title)).setText(p.name);
			// An entry with an empty id or id "0" has no server record yet; createPoiDetail is
			// given the entry and returns the new id as a string.
			if (TextUtils.isEmpty(bid) || "0".equals(bid)) {
				logic.createPoiDetail(new IDataCallback<String>() {
	
					@Override
					public void onError(String reason) {
						mHandler.sendMessage(mHandler.obtainMessage(MSG_ON_ERROR, reason));
					}
	
					@Override
					public void onGetData(String data) {
						// Returns early when onDestroy has already run, so results that arrive
						// late are ignored.
						if (cacheData == null) {
							return;
						}
						PoiDetailInfo info = toDetail((PoiInfo) poiList[index], data);
						// The detail is cached under the new id, which toDetail has also written
						// into the list entry, so later lookups by poiList[index].id find it.
						cacheData.put(data, info);
						mHandler.sendMessage(mHandler.obtainMessage(MSG_INIT_VIEWS, info));
					}
					
					// Writes the new id into the PoiInfo held in poiList, then builds a detail
					// object from that entry's fields.
					private PoiDetailInfo toDetail(PoiInfo poiInfo, String data) {
						PoiDetailInfo detail = new PoiDetailInfo();
						poiInfo.id = data;
						detail.id = data;
						detail.copyFromPoiInfo(poiInfo);
						return detail;
					}
					
				}, (PoiInfo) poiList[index]);
			} else {
				// Passes this activity as the callback, so the result arrives in onGetData or
				// onError at the bottom of the class.
				logic.getPoiDetail(this, bid);
			}
		}
	}
	
	/**
	 * Maps the famous-building screen's result onto navigation: RESULT_OK steps to the previous
	 * entry, -2 to the next, and any other result closes this screen.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			backFromBuilding = true;
			if (resultCode == RESULT_OK) {
				findViewById(R.id.prev_btn).performClick();
			} else if (resultCode == -2) {
				findViewById(R.id.next_btn).performClick();
			} else {
				finish();
			}
		}
	}
	
	/**
	 * Fills every section from a fetched detail; with null it only clears the title's click
	 * listener and returns, so the progress view stays visible.
	 */
	@SuppressWarnings("deprecation")
	private void initViews(final PoiDetailInfo poi) {
		if (poi == null) {
			findViewById(R.id.title).setOnClickListener(null);
			return;
		} else {
			currentPoi = poi;
			findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					new AlertDialog.Builder(ShopDetailAct.this)
							.setTitle("下载提示")
							.setMessage("您确定要下载 " + poi.name + " 的客户端吗？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								
								public void onClick(DialogInterface dialog,	int which) {
									// Opens the download link only when is_authen is "1" and
									// download_url is not empty; otherwise it shows a toast.
									if (!"1".equals(poi.is_authen)) {
										Toast.makeText(getApplicationContext(), "这家店没有客户端。", Toast.LENGTH_SHORT).show();
									} else if (TextUtils.isEmpty(poi.download_url)) {
										Toast.makeText(getApplicationContext(), "暂时没有获取到下载地址。", Toast.LENGTH_SHORT).show();
									} else {
										Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(poi.download_url));
										startActivity(it);
									}
								}
							}).setNegativeButton("取消", null).show();
				}
			});
			((TextView) findViewById(R.id.title)).setText(poi.name);
			((URLImageView) findViewById(R.id.shop_image)).
					setImageURL(YeetouchUtil.getSizedImg(poi.image_url, ImageManager.ShopIconSizes.getSize()));
			((StarGradeView) findViewById(R.id.shop_stars)).setGrade(getGrade(poi.kpi_level));
			((TextView) findViewById(R.id.shop_score_text))
					.setText(String.format("%s: %s       %s: %s        \n%s: %s ", 
							poi.kpi1_name, getGrade(poi.kpi1_level) / 2f,
							poi.kpi2_name, getGrade(poi.kpi2_level) / 2f,
							poi.kpi3_name, getGrade(poi.kpi3_level) / 2f));
			ShopCountView scv = (ShopCountView) findViewById(R.id.shop_counts);
			// Authenticated shops get five columns with user_num in the third place; others get
			// four columns without it, which onCountItemClick has to allow for.
			if ("1".equals(currentPoi.is_authen)) {
				scv.setTexts(texta);
				scv.setScores(strToInt(poi.promotion_num), strToInt(poi.goods_num),
						strToInt(poi.user_num), strToInt(poi.remark_num), strToInt(poi.visit_counts));
			} else {
				scv.setTexts(textb);
				scv.setScores(strToInt(poi.promotion_num), strToInt(poi.goods_num),
						strToInt(poi.remark_num), strToInt(poi.visit_counts));
			}
			scv.setOnCountItemClick(this);
			((TextView) findViewById(R.id.shop_tel)).setText("电话: " + poi.phone);
			((TextView) findViewById(R.id.shop_loc)).setText("地址: " + poi.addr);
			((TextView) findViewById(R.id.shop_desc)).setText(poi.info);
			TextView tv = (TextView) findViewById(R.id.title_dp);
			tv.setText("点评：" + poi.remark_num);
			tv.setOnClickListener(this);
			tv = (TextView) findViewById(R.id.title_sp);
			tv.setText("商品：" + poi.goods_num);
			tv.setOnClickListener(this);
			tv = (TextView) findViewById(R.id.title_yh);
			tv.setText("优惠：" + poi.promotion_num);
			tv.setOnClickListener(this);
			((TextView) findViewById(R.id.shop_tj)).setText(poi.recomments);
			// The latest-remark block is shown only when the detail includes one and remark_num is
			// neither empty nor "0"; the goods and promotion blocks below follow the same rule.
			if (poi.lasted_remark != null && !isZero(poi.remark_num)) {
				View p = findViewById(R.id.comment_item);
				p.setVisibility(View.VISIBLE);
				((StarGradeView) p.findViewById(R.id.comment_grade)).
						setGrade(getGrade(poi.lasted_remark.kpi_level));
				((TextView) p.findViewById(R.id.comment_text)).
						setText(poi.lasted_remark.info);
				((TextView) p.findViewById(R.id.comment_usern)).
						setText(poi.lasted_remark.user_name);
				((TextView) p.findViewById(R.id.comment_time)).
						setText(TimeStringUtil.getTimeString(poi.lasted_remark.created_at));
				((TextView) p.findViewById(R.id.comment_relay_count)).setVisibility(View.INVISIBLE);
				((URLImageView) p.findViewById(R.id.head_ico)).
						setImageURL(YeetouchUtil.getSizedImg(
								poi.lasted_remark.user_image_url, ImageManager.UserIconSize.getSize()));
			} else {
				findViewById(R.id.comment_item).setVisibility(View.GONE);
			}
			// The extra-info block is shown or hidden by setMoreInfo, based on which of its fields
			// are filled in.
			setMoreInfo(poi.viewMore);
			if (poi.lasted_goods != null && !isZero(poi.goods_num)) {
				View p = findViewById(R.id.shop_goods_main);
				p.setVisibility(View.VISIBLE);
				((TextView) p.findViewById(R.id.shop_goods_name)).
						setText(poi.lasted_goods.name);
				((TextView) p.findViewById(R.id.shop_goods_price)).
						setText(String.format("￥%s元", poi.lasted_goods.price));
			} else {
				findViewById(R.id.shop_goods_main).setVisibility(View.GONE);
			}
			if (poi.lasted_promotion != null && !isZero(poi.promotion_num)) {
				View p = findViewById(R.id.shop_prom_main);
				p.setVisibility(View.VISIBLE);
				((TextView) p.findViewById(R.id.shop_prom_name)).
						setText(poi.lasted_promotion.name);
				// Shows the first ten characters of the start and end values; a null or shorter
				// value throws, the exception is swallowed, and the time view keeps its old text.
				try {
					((TextView) p.findViewById(R.id.shop_prom_time)).
							setText(String.format("有效期：%s 至 %s",
									poi.lasted_promotion.start_date.substring(0, 10),
									poi.lasted_promotion.thru_date.substring(0, 10)));
				} catch (Exception e) {}
			} else {
				findViewById(R.id.shop_prom_main).setVisibility(View.GONE);
			}
			// Leaving progress for content only at the end means the content is never shown half
			// filled.
			findViewById(R.id.progress).setVisibility(View.GONE);
			findViewById(R.id.shop_content).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds one line per non-empty field, in a fixed order; if only consume_fee is set the text
	 * is a single line, and with no fields set the block is hidden.
	 */
	private void setMoreInfo(PoiDetailInfo.ViewMore viewMore) {
		TextView more = (TextView) findViewById(R.id.more);
		if (viewMore == null) {
			findViewById(R.id.more_main).setVisibility(View.GONE);
		} else {
			StringBuilder sb = new StringBuilder();
			if (!TextUtils.isEmpty(viewMore.consume_fee)) {
				sb.append("人均消费：" + viewMore.consume_fee + "\n");
			}
			if (!TextUtils.isEmpty(viewMore.workday_biz_time)) {
				sb.append("营业时间：" + viewMore.workday_biz_time + "\n");
			}
			if (!TextUtils.isEmpty(viewMore.holiday_biz_time)) {
				sb.append("假日营业时间：" + viewMore.holiday_biz_time + "\n");
			}
			if (!TextUtils.isEmpty(viewMore.tags)) {
				sb.append("关键字：" + viewMore.tags + "\n");
			}
			// drop the trailing line break
			if (sb.length() > 0) {
				sb.delete(sb.length() - 1, sb.length());
			}
			if (sb.length() > 0) {	
				findViewById(R.id.more_main).setVisibility(View.VISIBLE);
				more.setText(sb);
			} else {
				findViewById(R.id.more_main).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Only an empty string or exactly "0" counts as zero, so "00" or " 0" do not.
	 */
	private boolean isZero(String s) {
		return TextUtils.isEmpty(s) || "0".equals(s);
	}

	/**
	 * Parses the level and divides by ten with integer division, so "45" gives 4 and "9" gives 0;
	 * text that is not a number, or null, gives 0.
	 */
	private int getGrade(String kpiLevel) {
		int i = 0;
		try {
			i = Integer.parseInt(kpiLevel) / 10;
		} catch (Exception e) {}
		return i;
	}
	
	/**
	 * Returns 0 for empty or non-numeric text, so the count view never receives a parse error.
	 */
	private int strToInt(String s) {
		int i = 0;
		if (!TextUtils.isEmpty(s)) {
			try {
				i = Integer.parseInt(s);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return i;
	}

	/**
	 * Clearing cacheData here makes the callbacks from pending requests return without touching
	 * the views.
	 */
	protected void onDestroy() {
		super.onDestroy();
		cacheData = null;
		poiList = null;
		System.gc();
	}
	
	/**
	 * Set when the activity is built, so clicks in the first second after creation are also
	 * dropped.
	 */
	private long time = SystemClock.elapsedRealtime();
	public void onClick(View v) {
		// ignore clicks that follow the previous one within a second
		if (SystemClock.elapsedRealtime() - time < 1000) {
			return;
		}
		time = SystemClock.elapsedRealtime();
		switch (v.getId()) {
			case R.id.bottom_1:
				// Each guarded action goes ahead only when HttpConfig.checkAndToLogin returns
				// false.
				if (!HttpConfig.checkAndToLogin(this)) {
					Intent it = new Intent(this, NewCommentAct.class);
					PoiInfo i = (PoiInfo) poiList[currentIndex];
					String[] str = null;
					// The list entry may lack the KPI names; the cached detail supplies them when
					// it exists, and the entry's own values (possibly empty) are used otherwise.
					if (TextUtils.isEmpty(i.kpi1_name)) {
						PoiDetailInfo sd = cacheData.get(((PoiInfo) poiList[currentIndex]).id);
						if (sd != null) {
							str = new String[]{sd.kpi1_name, sd.kpi2_name, sd.kpi3_name};
						}
					}
					if (str == null) {
						str = new String[]{i.kpi1_name, i.kpi2_name, i.kpi3_name};
					}
					it.putExtra(IntentExtras.EXTRA_KPI_NAMES, str);
					it.putExtra("bids", i.id);
					startActivity(it);
				}
				break;
			case R.id.bottom_2:
				if (!HttpConfig.checkAndToLogin(this)) {
					Intent it = new Intent(this, NewCheckinAct.class);
					it.putExtra("bids", ((PoiInfo) poiList[currentIndex]).id);
					startActivity(it);
				}
				break;
			case R.id.bottom_3:
				if (!HttpConfig.checkAndToLogin(this)) {
					showDialog(2);
				}
				break;
			case R.id.bottom_4:
				// Subscription is offered only when the loaded detail has fee_status "1"; before
				// any detail arrives, currentPoi is null and the toast is shown.
				if (currentPoi != null && "1".equals(currentPoi.fee_status)) {
					if (!HttpConfig.checkAndToLogin(this)) {
						logic.addSubscribe(((PoiInfo) poiList[currentIndex]).id, new IDataCallback<String>() {
							
							public void onError(String reason) {
								// Both results of the call are shown as a toast through mHandler
								// rather than touching the UI from the callback.
								mHandler.sendMessage(mHandler.obtainMessage(MSG_TOAST, reason));
							}
							
							public void onGetData(String data) {
								mHandler.sendMessage(mHandler.obtainMessage(MSG_TOAST, data));
							}
						});
					}
				} else {
					Toast.makeText(this, "这家店暂无订阅。", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.bottom_5:
				if (!HttpConfig.checkAndToLogin(this)) {
					logic.addFavoitePoi(((PoiInfo) poiList[currentIndex]).id, new IDataCallback<String>() {
						
						public void onError(String reason) {
							mHandler.sendMessage(mHandler.obtainMessage(MSG_TOAST, reason));
						}
						
						public void onGetData(String data) {
							mHandler.sendMessage(mHandler.obtainMessage(MSG_TOAST, data));
						}
					});
				}
				break;
			case R.id.title_yh:
				Intent it = new Intent(this, PromListAct.class);
				PoiInfo poi = (PoiInfo) poiList[currentIndex];
				it.putExtra(IntentExtras.EXTRA_POI, poi);
				startActivity(it);
				break;
			case R.id.title_sp:
				it = new Intent(this, GoodsListAct.class);
				poi = (PoiInfo) poiList[currentIndex];
				it.putExtra(IntentExtras.EXTRA_POI, poi);
				startActivity(it);
				break;
			case R.id.title_dp:
				it = new Intent(this, ShopCommentAct.class);
				poi = (PoiInfo) poiList[currentIndex];
				// Copies the KPI names from the cached detail into the list entry itself before
				// passing it on, so the entry keeps them for later clicks.
				if (TextUtils.isEmpty(poi.kpi1_name)) {
					PoiDetailInfo sd = cacheData.get(((PoiInfo) poiList[currentIndex]).id);
					if (sd != null) {
						poi.kpi1_name = sd.kpi1_name;
						poi.kpi2_name = sd.kpi2_name;
						poi.kpi3_name = sd.kpi3_name;
					}
				}
				it.putExtra(IntentExtras.EXTRA_POI, poi);
				startActivity(it);
				break;
			case R.id.title_qd:
				it = new Intent(this, CheckinListAct.class);
				it.putExtra(IntentExtras.EXTRA_POI, (PoiInfo) poiList[currentIndex]);
				startActivity(it);
				break;
			case R.id.prev_btn:
				if (poiList.length == 1) {
					doGetData(currentIndex);
				} else {
					// Wraps from the first entry to the end: with three entries and currentIndex 0
					// it becomes 3, the check then looks at entry 2, and the pre-decrement leaves
					// currentIndex at 2.
					if (currentIndex == 0) {
						currentIndex = poiList.length;
					}
					if (currentIndex > 0) {
						// A cached detail is rendered at once without a request; otherwise
						// doGetData fetches it. Both paths move currentIndex before loading.
						if (cacheData.containsKey(((PoiInfo) poiList[currentIndex - 1]).id)) {
							PoiDetailInfo sd = cacheData.get(((PoiInfo) poiList[--currentIndex]).id);
							initViews(sd);
						} else {
							doGetData(--currentIndex);
						}
					}
				}
				break;
			case R.id.next_btn:
				if (poiList.length == 1) {
					doGetData(currentIndex);
				} else {
					// Wraps from the last entry to the start: with three entries and currentIndex
					// 2 it becomes -1, entry 0 is checked, and the pre-increment leaves
					// currentIndex at 0.
					if (currentIndex == poiList.length - 1) {
						currentIndex = -1;
					}
					if (currentIndex < poiList.length - 1) {
						if (cacheData.containsKey(((PoiInfo) poiList[currentIndex + 1]).id)) {
							PoiDetailInfo sd = cacheData.get(((PoiInfo) poiList[++currentIndex]).id);
							initViews(sd);
						} else {
							doGetData(++currentIndex);
						}
					}
				}
				break;
			case R.id.shop_loc:
				// Uses the cached detail, so nothing happens until the current entry's detail has
				// been fetched.
				PoiDetailInfo sd = cacheData.get(((PoiInfo) poiList[currentIndex]).id);
				if (sd != null) {
					if (TextUtils.isEmpty(sd.poi_lat) || TextUtils.isEmpty(sd.poi_lon)) {
						Toast.makeText(getApplicationContext(), "此店没有经纬度描述。", Toast.LENGTH_SHORT).show();
					} else if (GPSConstInfo.getLatitudeE6() != 0) {
						it = new Intent(this, TrafficMainAct.class);
						TrafficExtra extra = new TrafficExtra();
						extra.name = sd.name;
						extra.addr = sd.addr;
						extra.targetLat = strToE6(sd.poi_lat);
						extra.targetLon = strToE6(sd.poi_lon);
						it.putExtra(IntentExtras.EXTRA_TRAFFIC, extra);
						startActivity(it);
					} else {
						it = new Intent(this, ShopMapAct.class);
						ShopDetailBean bean = new ShopDetailBean();
						bean.lat = strToE6(sd.poi_lat);
						bean.lng = strToE6(sd.poi_lon);
						bean.name = sd.name;
						bean.addr = sd.addr;
						it.putExtra("shop", bean);
						startActivity(it);
					}
				}
				break;
			case R.id.shop_tel:
				sd = cacheData.get(((PoiInfo) poiList[currentIndex]).id);
				if (sd != null) {
					String str = sd.phone;
					if (TextUtils.isEmpty(str)) {
						Toast.makeText(this, "没有此店电话!", Toast.LENGTH_SHORT).show();
						break;
					}
					try {
						// ACTION_DIAL opens the dialer with the number filled in; if starting it
						// throws, the toast explains that the device cannot place calls.
						it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + str));
						startActivity(it);
					} catch (Exception e) {
						Toast.makeText(this, "您的设备不支持电话功能。", Toast.LENGTH_SHORT).show();
					}
				}
				break;
		}
	}
	
	/**
	 * Scales degrees to integer millionths, so "1.5" gives 1500000; the cast truncates toward
	 * zero, and empty or non-numeric text gives 0.
	 */
	private int strToE6(String poiLat) {
		int i = 0;
		if (!TextUtils.isEmpty(poiLat)) {
			try {
				i = (int) (Double.parseDouble(poiLat) * 1000000);
			} catch (Exception e) {}
		}		
		return i;
	}

	/**
	 * Stores each created dialog in a field so onClick(DialogInterface, int) can tell which one a
	 * choice came from by comparing references.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		if (id == 1) {
			more = new AlertDialog.Builder(this).setInverseBackgroundForced(true).
					setItems(new String[]{"收藏", "举报"}, this).create();
			dialog = more;
		} else if (id == 2) {
			share = new AlertDialog.Builder(this).setInverseBackgroundForced(true).
					setTitle("分享").setIcon(R.drawable.b8).setItems(new String[]{"站内信", "微博社区"}, this).
					create(); 
			dialog = share;
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (dialog == more) {
			if (which == 0) {
				Toast.makeText(this, "收藏成功!", Toast.LENGTH_SHORT).show();
			} else {
				startActivity(new Intent(this, ShopReportAct.class));
			}
		} else if (dialog == share) {
			String poi;
			// The loaded detail's id is preferred; before any detail arrives the list entry's id
			// is shared.
			if (currentPoi != null) {
				poi = currentPoi.id;
			} else {
				poi = ((PoiInfo) poiList[currentIndex]).id;
			}
			if (which == 0) {
				Intent it = new Intent(this, ShareAct.class);
				ShareParam sp = new ShareParam();
				sp.tab_name = "pois";
				sp.tab_id = poi;
				it.putExtra("share", sp);
				startActivity(it);
			} else {
				final String s = poi;
				// The sync dialog returns a string of selected targets; sharing starts only when
				// it is not empty, and an error from the dialog is ignored.
				SyncLogic.createSyncDialog(this, new IDataCallback<String>() {

					public void onGetData(String data) {
						String sns = data;
						if (!TextUtils.isEmpty(sns)) {
							logic.sharePoi(null, sns, s, new IDataCallback<String>() {
							
								public void onError(String reason) {
									mHandler.sendMessage(mHandler.obtainMessage(MSG_TOAST, reason));
								}
								
								public void onGetData(String data) {
									mHandler.sendMessage(mHandler.obtainMessage(MSG_TOAST, data));
								}
							});
						}
					}
					
					public void onError(String reason) {}
					
				}).show();
			}
		}
	}
	
	/**
	 * Labels for the count columns, in the order of the setScores arguments in initViews; textb
	 * drops the group column used for authenticated shops.
	 */
	private static final String[] texta = new String[]{"优惠", "商品", "群组", "点评", "访问量"};
	private static final String[] textb = new String[]{"优惠", "商品", "点评", "访问量"};
	
	/**
	 * Maps a tapped column to a screen; with the shift below, areas 0 to 4 mean promotions, goods,
	 * group, remarks and visits whatever the column count.
	 */
	public void onCountItemClick(int area) {
		// without the group column the areas after goods are shifted by one
		 if (area > 1 && !"1".equals(currentPoi.is_authen)) {
			 area ++;
		 }
		Intent it = new Intent();
		it.putExtra("bids", "1");
		switch (area) {
			case 0 :
				PoiInfo poi = (PoiInfo) poiList[currentIndex];
				it.putExtra(IntentExtras.EXTRA_POI, poi);
				it.setClass(this, PromListAct.class);
				break;
			case 1 :
				poi = (PoiInfo) poiList[currentIndex];
				it.putExtra(IntentExtras.EXTRA_POI, poi);
				it.setClass(this, GoodsListAct.class);
				break;
			case 2 :
				poi = (PoiInfo) poiList[currentIndex];
				if (currentPoi != null && !currentPoi.is_authen.equals("1")) {
					Toast.makeText(this, "该商户没有群组", Toast.LENGTH_SHORT).show();
					return;
				}
				if (HttpConfig.checkAndToLogin(this)) {
					return;
				}
				// The group check runs in steps: groupCheck posts 224 with a Boolean; true posts
				// 225, which opens the group screen; false asks for confirmation, and joining then
				// posts 225 on success or 0 with a reason.
				final GroupLogic groupLogic = new GroupLogic();
				final PoiInfo poiInfo = poi;
				final Handler localHandler = new Handler()
				{
			        public void handleMessage(Message msg)
			        {
			        	 // The progress dialog is hidden for every message, since each step ends
			        	 // the wait that the previous step started.
			        	 hidePsDialog();
			        	 if (msg.what == 224)
			        	 {
			        		 Boolean bool = (Boolean) msg.obj;
			        		 if (bool.booleanValue()) {
			        			 sendMessage(this.obtainMessage(225));
			        		 } else {
			        			 new AlertDialog.Builder(baseContext).setInverseBackgroundForced(true).setTitle("加入群组").setMessage("是否加入该群组").setPositiveButton("确定", new DialogInterface.OnClickListener()
			        			 {
			        				 public void onClick(DialogInterface dialog, int which) {
			        					 IDataCallback<String> dataCallback2 = new IDataCallback<String>() {
						        			 public void onGetData(String data) {
						        				 // This resolves to the enclosing localHandler, so a
						        				 // successful join reaches the 225 branch.
						        				 sendMessage(obtainMessage(225));
						        			 }
						        			 public void onError(String reason) {
						        				 sendMessage(obtainMessage(0, reason));
						        			 }
						        		 };
						        		 showPsDialog("请稍侯……");
						        		 groupLogic.JoinGroup(poiInfo.id, dataCallback2);
			        				 }
			        			 }).setNegativeButton("取消", new DialogInterface.OnClickListener()
			        			 {
			        				 public void onClick(DialogInterface dialog, int which) {
			        				 }
			        			 }).show();
			        		 }
			        	 } else if (msg.what == 225) {
			        		 Intent intent = new Intent(baseContext,GroupsMain.class);
			        		 intent.putExtra("poiId", poiInfo.id);
			        		 intent.putExtra("fromMaapin", true);
			        		 startActivity(intent);
			        	 } else {
			        		 // Any other message, including the 0 sent on error, carries a reason
			        		 // that is shown as a toast.
			        		 showToast((CharSequence)msg.obj);
			        	 }
			        }
			      };
				 
				IDataCallback<Boolean> dataCallback1 = new IDataCallback<Boolean>() {
		    		public void onGetData(Boolean data) {
		    			 localHandler.sendMessage(localHandler.obtainMessage(224, data));
		    		}
		    		
		    		public void onError(String reason) {
		    			localHandler.sendMessage(localHandler.obtainMessage(0, reason));
		    		}
		    	};
		    	
		    	showPsDialog("获取验证中……");
		    	groupLogic.groupCheck(poi.id, dataCallback1);
		    	return;
			// Fills the KPI names from the cached detail as the title_dp click does, then opens
			// the remarks list.
			case 3:
				poi = (PoiInfo) poiList[currentIndex];
				if (TextUtils.isEmpty(poi.kpi1_name)) {
					PoiDetailInfo sd = cacheData.get(((PoiInfo) poiList[currentIndex]).id);
					if (sd != null) {
						poi.kpi1_name = sd.kpi1_name;
						poi.kpi2_name = sd.kpi2_name;
						poi.kpi3_name = sd.kpi3_name;
					}
				}
				it.putExtra(IntentExtras.EXTRA_POI, poi);
				it.setClass(this, ShopCommentAct.class);
				break;
			case 4:
				it.setClass(this, CheckinListAct.class);
				it.putExtra(IntentExtras.EXTRA_POI, (PoiInfo) poiList[currentIndex]);
				break;
			default: return;
		}
		startActivity(it);
	}
	
	/**
	 * Holds the last detail delivered through MSG_INIT_VIEWS.
	 */
	private PoiDetailInfo detailInfo = null;
	
	/**
	 * Created while the activity is constructed, so this handler belongs to the main thread, and
	 * all view updates from request callbacks run there.
	 */
	private Handler mHandler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			if (MSG_INIT_VIEWS == msg.what) {
				detailInfo = (PoiDetailInfo) msg.obj;
				initViews(detailInfo);
			} else if (MSG_ON_ERROR == msg.what) {
				// On error both progress and content are hidden, leaving the screen empty apart
				// from the toast.
				findViewById(R.id.progress).setVisibility(View.GONE);
				findViewById(R.id.shop_content).setVisibility(View.GONE);
				if (msg.obj != null) {
					Toast.makeText(getApplicationContext(), ""+msg.obj, Toast.LENGTH_SHORT).show();
				}
			} else if (MSG_TOAST == msg.what) {
				Toast.makeText(getApplicationContext(), ""+msg.obj, Toast.LENGTH_SHORT).show();
			}
		};
	};
	
	public void onError(String reason) {
		mHandler.sendMessage(mHandler.obtainMessage(MSG_ON_ERROR, reason));
	}

	/**
	 * Results are cached under their own id before the views are filled, so later prev/next visits
	 * and click handlers can find them without a new request.
	 */
	public void onGetData(PoiDetailInfo data) {
		if (cacheData == null) {
			return;
		}
		cacheData.put(data.id, data);
		mHandler.sendMessage(mHandler.obtainMessage(MSG_INIT_VIEWS, data));
	}
	
	/**
	 * Each listener builds a transfer object from the latest check-in, promotion, goods or remark
	 * in the cached detail and opens its detail screen; it does nothing until the detail is cached
	 * or when that item is null.
	 */
	private View.OnClickListener toDetailLis = new View.OnClickListener() {
		
		public void onClick(View v) {
			PoiDetailInfo sd = cacheData.get(((PoiInfo) poiList[currentIndex]).id);
			if (sd != null) {
				Intent it;
				switch (v.getId()) {
					case R.id.detail_cd:
						if (sd.lasted_check_in != null) {
							it = new Intent();
							it.setClass(ShopDetailAct.this, CheckinDetialAct.class);
							CheckinInfo ci = new CheckinInfo();
							ci.id = sd.lasted_check_in.id;
							ci.user_image_url = sd.lasted_check_in.user_image_url;
							ci.user_name = sd.lasted_check_in.user_name;
							ci.info = sd.lasted_check_in.info;
							ci.created_at = sd.lasted_check_in.created_at;
							ci.image_url = sd.lasted_check_in.image_url;
							// The check-in detail lacks the shop's id and name, so they are taken
							// from the enclosing detail.
							ci.poi_id = sd.id;
							ci.poi_name = sd.name;
							ci.user_id = sd.lasted_check_in.user_id;
							ci.reply_counts = sd.lasted_check_in.reply_counts;
							it.putExtra("check_in", ci);
							startActivity(it);
						}
						break;
					case R.id.detail_yh:
						if (sd.lasted_promotion != null) {
							it = new Intent(ShopDetailAct.this, PromDetailAct.class);
							PromInfo prom = new PromInfo();
							prom.name = sd.lasted_promotion.name;
							prom.info = sd.lasted_promotion.info;
							prom.startTime = sd.lasted_promotion.start_date;
							prom.thru_date = sd.lasted_promotion.thru_date;
							prom.img = sd.lasted_promotion.image_url;
							prom.id = sd.lasted_promotion.id;
							it.putExtra("prom", prom);
							startActivity(it);
						}
						break;
					case R.id.detail_sp:
						if (sd.lasted_goods != null) {
							it = new Intent(ShopDetailAct.this, GoodsDetailAct.class);
							GoodInfo g = new GoodInfo();
							g.id = sd.lasted_goods.id;
							g.img = sd.lasted_goods.image_url;
							g.price = sd.lasted_goods.price;
							g.name = sd.lasted_goods.name;
							it.putExtra("good", g);
							startActivity(it);
						}
						break;
					case R.id.detail_dp:
						if (sd.lasted_remark != null) {
							it = new Intent(ShopDetailAct.this, CommentReplyAct.class);
							// The remark object takes poi_name from the enclosing detail, not from
							// the remark itself.
							PoiRemarkInfo dp = new PoiRemarkInfo();
							dp.id = sd.lasted_remark.id;
							dp.created_at = sd.lasted_remark.created_at;
							dp.image_url = sd.lasted_remark.image_url;
							dp.user_name = sd.lasted_remark.user_name;
							dp.poi_name = sd.name;
							dp.user_image_url = sd.lasted_remark.user_image_url;
							dp.info = sd.lasted_remark.info;
							dp.user_id = sd.lasted_remark.user_id;
							it.putExtra("remark", dp);
							startActivity(it);
						}
						break;
				}
			}
		}
	};
}
