/*
 * Runs the promotion station screen, which has three bottom tabs: a paged promotion search list, a
 * groupon layout, and a list of the user's bank cards. Searches go through PromLogic using the
 * shared conditions object. Each callback posts a message to mHandler, so list updates happen on
 * the thread that created the activity. Every search is tagged with searchId so that late replies
 * from older searches are dropped, and requesting stops a second page load while one is in flight.
 * The card panel is inflated on its first visit and loaded once; the checked cards are then
 * submitted as a comma-separated id string.
 */
package com.ralvitor.maapin.promotion;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvitor.http.HttpConfig;
import com.ralvitor.http.info.CreditCardInfo;
import com.ralvitor.http.info.PromInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.promStation.PromLogic;
import com.ralvitor.logic.promStation.PromSerarchConditions;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.settings.account.LoginAct;
import com.ralvitor.widget.ViewUtil;

import java.util.ArrayList;

/**
 * 优惠站：附近优惠搜索、团购、我的银行卡
 */
public class StationMain extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * MSG_ERROR is shared by all requests. Search errors carry their search id in arg1, while card
	 * load and card edit errors are posted with obtainMessage(what, obj), which leaves arg1 at 0.
	 */
	private static final int MSG_PROMS = 1;
	private static final int MSG_CARDS = 2;
	private static final int MSG_EDIT_CARDS = 3;
	private static final int MSG_ERROR = 4;

	private PromLogic logic = new PromLogic();
	private PromSerarchConditions conditions = new PromSerarchConditions();
	private ArrayList<PromInfo> proms = new ArrayList<PromInfo>();
	private ArrayList<CreditCardInfo> cards;
	private ListView mListView;
	private TextView footerView;
	private PromAdapter mAdapter;
	private CardAdapter cardAdapter;
	private View cardView;
	private LayoutInflater inflater;
	/** 丢弃过期的搜索结果 */
	private int searchId;
	/**
	 * Set by doSearch and cleared only by a matching search reply or search error. It blocks only
	 * page loads (doSearch(false)); a new search always goes ahead.
	 */
	private boolean requesting;

	/**
	 * Created without a Looper argument, so it binds to the thread that builds the activity. The
	 * logic callbacks route all view changes through it.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROMS:
				// arg1 is the sid captured when the request was sent. For example, if page request
				// 3 is in flight and the user picks a new category, searchId becomes 4, and when
				// reply 3 arrives it is ignored.
				if (msg.arg1 != searchId) {
					return;
				}
				hidePs();
				requesting = false;
				ArrayList<PromInfo> data = (ArrayList<PromInfo>) msg.obj;
				proms.addAll(data);
				// The offset for the next page is the number of items loaded so far. For example,
				// after two pages of 20 it is 40.
				conditions.start = proms.size();
				if (footerView != null) {
					mListView.removeFooterView(footerView);
					footerView = null;
				}
				// A page that fills the requested size may have more behind it, so a load-more
				// footer is added. A shorter page marks the end, so no footer is added.
				if (data.size() >= conditions.num) {
					footerView = ViewUtil.getFooterView(StationMain.this);
					mListView.addFooterView(footerView);
				}
				// The adapter is attached again after the footer change so the list rebuilds with
				// the current footer.
				mListView.setAdapter(mAdapter);
				findViewById(R.id.empty).setVisibility(proms.isEmpty() ? View.VISIBLE : View.GONE);
				break;
			case MSG_CARDS:
				hidePs();
				// Replaces the whole card list. cardAdapter is non-null here because showCards
				// creates it before it sends this request.
				cards = (ArrayList<CreditCardInfo>) msg.obj;
				cardAdapter.notifyDataSetChanged();
				break;
			case MSG_EDIT_CARDS:
				hidePs();
				showToast((CharSequence) msg.obj);
				break;
			case MSG_ERROR:
				// searchId is incremented before every search, so search ids start at 1. An arg1
				// of 0 therefore marks a card error, which is always shown, while a search error
				// whose id is no longer current is dropped.
				if (msg.arg1 != 0 && msg.arg1 != searchId) {
					return;
				}
				hidePs();
				// Only search errors clear requesting; card errors leave it alone.
				if (msg.arg1 != 0) {
					requesting = false;
				}
				showToast((CharSequence) msg.obj);
				break;
			}
		}
	};

	@Override
	protected void initContext() {
		setContentView(R.layout.prom_station_main);
		setTitle("优惠站");
		inflater = LayoutInflater.from(this);
		mListView = (ListView) findViewById(R.id.list);
		mAdapter = new PromAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		((TextView) findViewById(R.id.btn_category)).setText(PromSerarchConditions.CONDITION_CATE[0][1]);
		((TextView) findViewById(R.id.btn_distance)).setText(PromSerarchConditions.CONDITION_DIST[0][0]);
		((TextView) findViewById(R.id.btn_order)).setText(PromSerarchConditions.CONDITION_SORT[0][0]);
		findViewById(R.id.search_btn).setOnClickListener(this);
		findViewById(R.id.btn_category).setOnClickListener(this);
		findViewById(R.id.btn_distance).setOnClickListener(this);
		findViewById(R.id.btn_order).setOnClickListener(this);
		findViewById(R.id.btnProm).setOnClickListener(this);
		findViewById(R.id.btnGroupon).setOnClickListener(this);
		findViewById(R.id.btnCoupon).setOnClickListener(this);
		changeState(R.id.btnProm);
		doSearch(true);
	}

	/** 底部标签切换内容 */
	private void changeState(int id) {
		// Only one tab button is selected at a time, and its content panel is shown while the
		// other two are hidden.
		findViewById(R.id.btnProm).setSelected(id == R.id.btnProm);
		findViewById(R.id.btnGroupon).setSelected(id == R.id.btnGroupon);
		findViewById(R.id.btnCoupon).setSelected(id == R.id.btnCoupon);
		findViewById(R.id.lay_promotions).setVisibility(id == R.id.btnProm ? View.VISIBLE : View.GONE);
		findViewById(R.id.lay_groupons).setVisibility(id == R.id.btnGroupon ? View.VISIBLE : View.GONE);
		// cardView stays null until showCards first inflates it.
		if (cardView != null) {
			cardView.setVisibility(id == R.id.btnCoupon ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * reSearch true starts again from the first page. False fetches the next page at
	 * conditions.start and is ignored while a request is outstanding.
	 */
	private void doSearch(boolean reSearch) {
		if (!reSearch && requesting) {
			return;
		}
		// The id is bumped before sending, so any reply still pending from an earlier request no
		// longer matches and is dropped.
		searchId++;
		requesting = true;
		hideInputMethod();
		// A fresh search clears the offset, the items and the footer so the list empties at once
		// while the request runs.
		if (reSearch) {
			conditions.start = 0;
			proms.clear();
			if (footerView != null) {
				mListView.removeFooterView(footerView);
				footerView = null;
			}
			mAdapter.notifyDataSetChanged();
		}
		// The keywords are read again from the search box on every call, page loads included.
		conditions.keyWords = ((TextView) findViewById(R.id.search_text)).getText().toString().trim();
		findViewById(R.id.empty).setVisibility(View.GONE);
		showPs();
		// sid freezes this request's id, because searchId keeps changing as later searches start.
		final int sid = searchId;
		logic.searchProms(conditions, new IDataCallback<ArrayList<PromInfo>>() {
			@Override
			public void onGetData(ArrayList<PromInfo> data) {
				mHandler.obtainMessage(MSG_PROMS, sid, 0, data).sendToTarget();
			}

			@Override
			public void onError(String error) {
				mHandler.obtainMessage(MSG_ERROR, sid, 0, error).sendToTarget();
			}
		});
	}

	private void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(findViewById(R.id.search_text).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/** 分类、距离、排序选择框 */
	private void showConditionDialog(final int id) {
		// The category names are pulled from column 1 of each pair. Distance and sort reuse their
		// names row as is.
		final String[] names;
		if (id == R.id.btn_category) {
			names = new String[PromSerarchConditions.CONDITION_CATE.length];
			for (int i = 0; i < names.length; i++) {
				names[i] = PromSerarchConditions.CONDITION_CATE[i][1];
			}
		} else if (id == R.id.btn_distance) {
			names = PromSerarchConditions.CONDITION_DIST[0];
		} else {
			names = PromSerarchConditions.CONDITION_SORT[0];
		}
		new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((TextView) findViewById(id)).setText(names[which]);
				// The tapped index picks the matching request value. For category it is column 0
				// of that row; for distance and sort it is the entry at the same index in the
				// values row.
				if (id == R.id.btn_category) {
					conditions.cateId1 = PromSerarchConditions.CONDITION_CATE[which][0];
				} else if (id == R.id.btn_distance) {
					conditions.distance = PromSerarchConditions.CONDITION_DIST[1][which];
				} else {
					conditions.sortId = PromSerarchConditions.CONDITION_SORT[1][which];
				}
				// Any change of condition restarts the search from the first page.
				doSearch(true);
			}
		}).show();
	}

	/** 我的银行卡 */
	private void showCards() {
		// When not logged in, the user gets a toast and the login screen, and the tab does not
		// switch.
		if (!HttpConfig.checkLogin()) {
			showToast("您还未登陆，请先登陆！");
			startActivity(LoginAct.class);
			return;
		}
		// On the first visit the card layout is inflated into containerBody. It is inflated with
		// attachToRoot false and then added by hand, and the adapter and handlers are wired once.
		if (cardView == null) {
			ViewGroup body = (ViewGroup) findViewById(R.id.containerBody);
			cardView = inflater.inflate(R.layout.list_my_credit_card, body, false);
			body.addView(cardView);
			cardAdapter = new CardAdapter();
			ListView lv = (ListView) cardView.findViewById(R.id.list);
			lv.setAdapter(cardAdapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Ticking a card only flips its local isChecked flag; the server sees the
					// change only on commit.
					CreditCardInfo info = cards.get(position);
					info.isChecked = !info.isChecked;
					cardAdapter.notifyDataSetChanged();
				}
			});
			// The commit button is routed to this activity's onClick, which calls commitCards.
			cardView.findViewById(R.id.btn_commit).setOnClickListener(this);
		}
		changeState(R.id.btnCoupon);
		// The cards are fetched only while the list is null. After a successful load, later visits
		// reuse it; after an error it stays null, so the next visit fetches again.
		if (cards == null) {
			showPs();
			logic.getCardList(new IDataCallback<ArrayList<CreditCardInfo>>() {
				@Override
				public void onGetData(ArrayList<CreditCardInfo> data) {
					mHandler.obtainMessage(MSG_CARDS, data).sendToTarget();
				}

				@Override
				public void onError(String error) {
					mHandler.obtainMessage(MSG_ERROR, error).sendToTarget();
				}
			});
		}
	}

	/**
	 * Joins the ids of the checked cards with commas. For example, if card 12 is unchecked and
	 * cards 15 and 20 are checked, the string is "15,20". If none are checked, an empty string is
	 * sent. Nothing is sent if the cards were never loaded.
	 */
	private void commitCards() {
		if (cards == null) {
			return;
		}
		StringBuilder ids = new StringBuilder();
		for (CreditCardInfo info : cards) {
			if (info.isChecked) {
				if (ids.length() > 0) {
					ids.append(',');
				}
				ids.append(info.id);
			}
		}
		showPs();
		logic.editCardList(ids.toString(), new IDataCallback<String>() {
			@Override
			public void onGetData(String data) {
				mHandler.obtainMessage(MSG_EDIT_CARDS, data).sendToTarget();
			}

			@Override
			public void onError(String error) {
				mHandler.obtainMessage(MSG_ERROR, error).sendToTarget();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnProm:
		case R.id.btnGroupon:
			changeState(v.getId());
			break;
		case R.id.btnCoupon:
			showCards();
			break;
		case R.id.search_btn:
			doSearch(true);
			break;
		case R.id.btn_category:
		case R.id.btn_distance:
		case R.id.btn_order:
			showConditionDialog(v.getId());
			break;
		case R.id.btn_commit:
			commitCards();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions at or past the item count can only be the footer row, so a tap there loads the
		// next page.
		if (position >= proms.size()) {
			doSearch(false);
		} else {
			Intent it = new Intent(this, PromDetailAct.class);
			it.putExtra(IntentExtras.EXTRA_PROM, proms.get(position));
			startActivity(it);
		}
	}

	/**
	 * Turns a distance in metres into a label. For example, "850" gives "850米" and "1530" gives
	 * "1.5公里". Text that is not an integer, or null, gives an empty string.
	 */
	private static String getDistance(String distance) {
		int i;
		try {
			i = Integer.parseInt(distance);
		} catch (Exception e) {
			return "";
		}
		if (i < 1000) {
			return i + "米";
		}
		return String.format("%.1f公里", i / 1000f);
	}

	private class PromAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return proms.size();
		}

		@Override
		public Object getItem(int position) {
			return proms.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and every field is set again so no stale text remains.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_prom_station, parent, false);
			}
			PromInfo info = proms.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(info.name);
			((TextView) convertView.findViewById(R.id.shop_name)).setText(info.poi.name);
			((TextView) convertView.findViewById(R.id.shop_distance)).setText(getDistance(info.poi.distance));
			return convertView;
		}
	}

	/**
	 * The count stays 0 until the card list has loaded, so the list is empty rather than failing
	 * before then.
	 */
	private class CardAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return cards == null ? 0 : cards.size();
		}

		@Override
		public Object getItem(int position) {
			return cards.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_credit_card, parent, false);
			}
			CreditCardInfo info = cards.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(info.name);
			((CheckBox) convertView.findViewById(R.id.checkBox)).setChecked(info.isChecked);
			return convertView;
		}
	}
}
