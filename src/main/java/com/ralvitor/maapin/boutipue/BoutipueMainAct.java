/*
 * Shows two paged lists, famous buildings and famous stores, under two tabs. Both share one
 * ListView and one adapter, and the adapter reads whichever list the current tab selects.
 * doGetData asks FamousLogic for the next page of the current tab. Its callback maps each record
 * into the common Item shape and posts the batch to mHandler, tagged with the tid value from
 * request time. The handler drops replies whose tag no longer equals tid, so replies from before a
 * tab switch are ignored. Accepted batches are appended, advance that tab's Page and redraw the
 * list. A footer row is shown while more pages exist, and tapping it loads the next page.
 */
package com.ralvitor.maapin.boutipue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvitor.http.HttpConfig;
import com.ralvitor.http.params.AddFavParams;
import com.ralvitor.http.tasks.GetFamousBuildingTask;
import com.ralvitor.http.tasks.GetFamousStoresTask;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.fam.FamousLogic;
import com.ralvitor.logic.fam.Page;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.famous.FamousBuildingAct;
import com.ralvitor.maapin.famous.FamousStoreAct;
import com.ralvitor.maapin.settings.account.LoginAct;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.URLImageView;
import com.ralvitor.widget.ViewUtil;

import java.util.ArrayList;

/**
 * 名城名店：名楼、名店列表
 */
public class BoutipueMainAct extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	/**
	 * Tab codes are compared only with the tab field; the MSG_ codes below are separate and are
	 * used only as Message.what values.
	 */
	private static final int TAB_BUILDING = 1;
	private static final int TAB_STORE = 2;
	private static final int MSG_BUILDINGS = 1;
	private static final int MSG_STORES = 2;
	private static final int MSG_ERROR = 3;
	private static final int MSG_ADD_FAV = 4;

	private FamousLogic logic = new FamousLogic();
	private ListView mListView;
	private TextView footerView;
	private MyAdapter mAdapter;
	/**
	 * tab decides which list, Page and detail screen every other method uses.
	 */
	private int tab = TAB_BUILDING;
	/** 丢弃切换标签前发出的请求 */
	private int tid;
	/**
	 * Allows only one page request at a time. It is cleared when a reply with the current tid
	 * arrives and when the tab changes.
	 */
	private boolean requesting;
	/**
	 * Each tab keeps its own items and Page, so switching back shows what was already loaded
	 * without fetching again.
	 */
	private Page buildingPage = new Page();
	private Page storePage = new Page();
	private ArrayList<Item> buildings = new ArrayList<Item>();
	private ArrayList<Item> stores = new ArrayList<Item>();

	/** 名楼/名店的共同项 */
	private static class Item {
		String poi_id = "";
		String name = "";
		String position = "";
		String image_url = "";
	}

	/**
	 * This handler is created on the thread that builds the activity, so list and toast updates
	 * run there even though the callbacks post from elsewhere.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_BUILDINGS:
			case MSG_STORES:
				// A stale reply is dropped without touching requesting, because changeTab already
				// reset it for the new tab.
				if (msg.arg1 != tid) {
					return;
				}
				hidePs();
				requesting = false;
				ArrayList<Item> data = (ArrayList<Item>) msg.obj;
				Page page = msg.what == MSG_BUILDINGS ? buildingPage : storePage;
				(msg.what == MSG_BUILDINGS ? buildings : stores).addAll(data);
				// start moves by the number of items received, for example from 0 to 20 after a
				// batch of 20.
				page.start += data.size();
				// A full page suggests more may follow: with pageSize 20, a batch of 20 keeps
				// hasNext true and a batch of 13 ends paging.
				page.hasNext = data.size() >= page.pageSize;
				showList();
				break;
			case MSG_ERROR:
				// Errors from an earlier tab are ignored just like stale data.
				if (msg.arg1 == tid) {
					hidePs();
					requesting = false;
					showToast((CharSequence) msg.obj);
				}
				break;
			// Favourite replies carry no tid, so they are shown whichever tab is open.
			case MSG_ADD_FAV:
				showToast((CharSequence) msg.obj);
				break;
			}
		}
	};

	@Override
	protected void initContext() {
		setContentView(R.layout.boutipue_main);
		setTitle("名城名店");
		mListView = (ListView) findViewById(R.id.list);
		mAdapter = new MyAdapter();
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		findViewById(R.id.tab_1).setOnClickListener(this);
		findViewById(R.id.tab_2).setOnClickListener(this);
		// Opening with TAB_BUILDING also triggers the first fetch through changeTab.
		changeTab(TAB_BUILDING);
	}

	private ArrayList<Item> current() {
		return tab == TAB_BUILDING ? buildings : stores;
	}

	private Page currentPage() {
		return tab == TAB_BUILDING ? buildingPage : storePage;
	}

	private void changeTab(int t) {
		tab = t;
		// Raising tid makes every reply still on its way marked as stale.
		tid++;
		// A request still running for the old tab must not block the new tab, so the guard is
		// cleared here.
		requesting = false;
		hidePs();
		findViewById(R.id.tab_1).setSelected(t == TAB_BUILDING);
		findViewById(R.id.tab_2).setSelected(t == TAB_STORE);
		// A fetch starts only when this tab has nothing loaded yet and its Page still reports
		// more. In every other case the list already held for the tab is shown unchanged.
		if (current().isEmpty() && currentPage().hasNext) {
			showList();
			doGetData();
		} else {
			showList();
		}
	}

	/** 按当前标签刷新列表和"更多" */
	private void showList() {
		// The old footer is removed first, so at most one footer is ever attached.
		if (footerView != null) {
			mListView.removeFooterView(footerView);
			footerView = null;
		}
		// The footer is shown only when there are already items and more remain, so an empty list
		// has no "more" row.
		if (currentPage().hasNext && !current().isEmpty()) {
			footerView = ViewUtil.getFooterView(this);
			mListView.addFooterView(footerView);
		}
		// The adapter is set again after the footer change so the list redraws from the current
		// tab's data.
		mListView.setAdapter(mAdapter);
	}

	private void doGetData() {
		if (requesting) {
			return;
		}
		requesting = true;
		showPs();
		// The tid is captured now so the reply can be checked against whatever tid is current when
		// it arrives.
		final int id = tid;
		// 每次请求用新的Page，成功后再推进start
		Page page = new Page(currentPage().pageSize, currentPage().start);
		// The copied Page carries the current pageSize and start, and the shared Page is advanced
		// only in the handler after success.
		if (tab == TAB_BUILDING) {
			logic.getFamBuildings(page, new IDataCallback<ArrayList<GetFamousBuildingTask.BuildingInfo>>() {
				@Override
				public void onGetData(ArrayList<GetFamousBuildingTask.BuildingInfo> data) {
					ArrayList<Item> items = new ArrayList<Item>();
					// Building and store records are copied field by field into Item, so the
					// adapter and click handlers deal with one type.
					for (GetFamousBuildingTask.BuildingInfo b : data) {
						Item item = new Item();
						item.poi_id = b.poi_id;
						item.name = b.name;
						item.position = b.position;
						item.image_url = b.image_url;
						items.add(item);
					}
					mHandler.obtainMessage(MSG_BUILDINGS, id, 0, items).sendToTarget();
				}

				@Override
				public void onError(String error) {
					mHandler.obtainMessage(MSG_ERROR, id, 0, error).sendToTarget();
				}
			});
		} else {
			logic.getFamStores(page, new IDataCallback<ArrayList<GetFamousStoresTask.FamStoreInfo>>() {
				@Override
				public void onGetData(ArrayList<GetFamousStoresTask.FamStoreInfo> data) {
					ArrayList<Item> items = new ArrayList<Item>();
					for (GetFamousStoresTask.FamStoreInfo s : data) {
						Item item = new Item();
						item.poi_id = s.poi_id;
						item.name = s.name;
						item.position = s.position;
						item.image_url = s.image_url;
						items.add(item);
					}
					mHandler.obtainMessage(MSG_STORES, id, 0, items).sendToTarget();
				}

				@Override
				public void onError(String error) {
					mHandler.obtainMessage(MSG_ERROR, id, 0, error).sendToTarget();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_1:
			if (tab != TAB_BUILDING) {
				changeTab(TAB_BUILDING);
			}
			break;
		case R.id.tab_2:
			if (tab != TAB_STORE) {
				changeTab(TAB_STORE);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer comes right after the items, so a position equal to the item count is the
		// "more" row and loads the next page.
		if (position >= current().size()) {
			doGetData();
			return;
		}
		Item item = current().get(position);
		// Entries without a poi_id do not open a detail screen.
		if (TextUtils.isEmpty(item.poi_id)) {
			return;
		}
		// The detail screen depends on the tab: FamousBuildingAct for buildings, FamousStoreAct
		// for stores.
		Intent i = new Intent(this, tab == TAB_BUILDING ? FamousBuildingAct.class : FamousStoreAct.class);
		i.putExtra("isFromGround", true);
		i.putExtra("poi_id", item.poi_id);
		startActivity(i);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning false for the footer leaves the long press unhandled, so no dialog opens.
		if (position >= current().size()) {
			return false;
		}
		final Item item = current().get(position);
		new AlertDialog.Builder(this).setTitle(item.name).setItems(new String[] { "收藏" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				addToMyFav(item);
			}
		}).show();
		return true;
	}

	private void addToMyFav(Item item) {
		// Without a login the user is sent to LoginAct, and the favourite is not retried
		// afterwards.
		if (!HttpConfig.checkLogin()) {
			showToast("您还未登陆，请先登陆！");
			startActivity(LoginAct.class);
			return;
		}
		AddFavParams params = new AddFavParams();
		// Buildings and stores are both saved under the pois table name, keyed by poi_id.
		params.tabName = AddFavParams.TabName.pois.toString();
		params.tabId = item.poi_id;
		logic.addToMyFav(params, new IDataCallback<String>() {
			@Override
			public void onGetData(String data) {
				// Success text and error text both end up as a plain toast.
				mHandler.obtainMessage(MSG_ADD_FAV, data).sendToTarget();
			}

			@Override
			public void onError(String error) {
				mHandler.obtainMessage(MSG_ADD_FAV, error).sendToTarget();
			}
		});
	}

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

		@Override
		public int getCount() {
			// Count and rows follow current(), so after a tab change the same adapter serves the
			// other list once showList sets it again.
			return current().size();
		}

		@Override
		public Object getItem(int position) {
			return current().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflating with parent and false keeps the row's layout params without adding it
				// to the list.
				convertView = inflater.inflate(R.layout.boutipue_list_item, parent, false);
			}
			Item item = current().get(position);
			((URLImageView) convertView.findViewById(R.id.icon)).setImageURL(YeetouchUtil.getSizedImg(item.image_url,
					ImageManager.PoiIconSizes.getSize()));
			((TextView) convertView.findViewById(R.id.label)).setText(item.name);
			((TextView) convertView.findViewById(R.id.addr)).setText(item.position);
			return convertView;
		}
	}
}
