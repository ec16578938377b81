/*
 * Shows a paged list of bulletins for the id passed in the "bids" extra and opens a detail screen
 * for the tapped one. onCreate sets up the style-6 list and calls getData, which sends request 83
 * with three parameters: the number of items already held as the offset, the page size and the id.
 * The HTTP callbacks post the result to mHandler, which appends the page, toggles the empty and
 * progress views and redraws the adapter. The getting flag lets one request run at a time and is
 * cleared only in mHandler. In list mode a footer row follows the last item whenever more pages
 * exist, and tapping it loads the next page; the grid mode set up by initGridView pages with
 * previous and next buttons through the tempSize offset instead.
 */
package com.ralvitor.maapin.famous;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.BulletinInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SingleTaskHttp;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.base.theme.ThemeManager;
import com.ralvitor.maapin.bulletin.BulletinDetailAct;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.URLImageView;
import com.ralvitor.widget.ViewUtil;

/**
 * Acts as its own HTTP data callback, item-click listener and button listener.
 */
public class FamousBulletinsListSkinAct extends BaseActivity implements AdapterView.OnItemClickListener, IDataCallback<BaseListInfo<BulletinInfo>>, View.OnClickListener {

    /**
     * Style codes given to MyAdapter to pick the row layout and the fields bound: 3 for the grid,
     * 6 and 9 for the list.
     */
    private static String STYLE3 = "3";
    private static String STYLE6 = "6";
    private static String STYLE9 = "9";
    private static String SEARCH20 = "20";
    private static String SEARCH21 = "21";
    private static String searchType = "";

    /**
     * Page size sent with each request; being static it is shared by every instance and is set by
     * whichever init method ran last, 4 for the grid and 10 for the lists.
     */
    private static int count = 10;
    /**
     * The helpers test these for null, grid first, to tell which display mode is active.
     */
    private MyAdapter gvAdapter, lv6Adapter, lv9Adapter;
    /**
     * Offset of the current grid page, moved up or down by count in onClick.
     */
    private int tempSize = 0;
    /**
     * True while a request is in flight; getData does nothing until mHandler clears it on success
     * or error.
     */
    private boolean getting;
    /**
     * All loaded items; null until the first response arrives, and set back to null when getData
     * is asked to clean the current data.
     */
    private BaseListInfo<BulletinInfo> list;
    private GridView gv;
    private ListView lv;
    /**
     * Replaced in onCreate by the "bids" extra, or by an empty string when the extra is missing.
     */
    private String poi_id = "41325";

    /**
     * Load-more row under the list; getData removes it before each request and addMoreView adds it
     * again.
     */
    private View fv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        poi_id = getIntent().getStringExtra("bids");

        if (poi_id == null) poi_id = "";
        
        setContentView(R.layout.list_proms_mix);
        ((TextView) findViewById(R.id.titleBar)).setText(ThemeManager.getTextByTag("bulletin") + "列表");
        findViewById(R.id.topbarId).setBackgroundColor(ThemeManager.getColorByTag("top_bar"));

            // Only the style-6 list is set up here, so gvAdapter and lv9Adapter stay null and the
            // helpers take the style-6 branch.
            initListViewStyle6();

        getData();
    }

    /**
     * Switches to the grid style with a page size of 4 and wires the previous and next buttons
     * handled in onClick.
     */
    private void initGridView() {
        findViewById(R.id.style_gridview).setVisibility(View.VISIBLE);
        count = 4;
        gv = (GridView) findViewById(R.id.t1_goods_c);
        gvAdapter = new MyAdapter(STYLE3);
        gv.setAdapter(gvAdapter);
        gv.setOnItemClickListener(this);
        findViewById(R.id.left_img).setOnClickListener(this);
        findViewById(R.id.right_img).setOnClickListener(this);
    }

    private void initListViewStyle6() {
        findViewById(R.id.style_listview).setVisibility(View.VISIBLE);
        count = 10;
        lv = (ListView) findViewById(R.id.list);
        lv6Adapter = new MyAdapter(STYLE6);
        lv.setAdapter(lv6Adapter);
        lv.setOnItemClickListener(this);
    }

    private void initListViewStyle9() {
        findViewById(R.id.style_listview).setVisibility(View.VISIBLE);
        count = 10;
        lv = (ListView) findViewById(R.id.list);
        lv9Adapter = new MyAdapter(STYLE9);
        lv.setAdapter(lv9Adapter);
        lv.setOnItemClickListener(this);
    }

    /**
     * Redraws only the first non-null adapter, checked in the order grid, style 6, style 9, so its
     * rows match the current contents of list.
     */
    private void changeAdapter() {
        if (gvAdapter != null) {
            gvAdapter.notifyDataSetChanged();
        } else if (lv6Adapter != null) {
            lv6Adapter.notifyDataSetChanged();
        } else if (lv9Adapter != null) {
            lv9Adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds the footer in list mode only; the adapter is set again after addFooterView so the list
     * includes the new footer.
     */
    private void addMoreView() {
        if (gvAdapter == null) {
            if (lv6Adapter != null) {
                fv = ViewUtil.getFooterView(getApplicationContext());
                lv.addFooterView(fv);
                lv.setAdapter(lv6Adapter);
            } else if (lv9Adapter != null) {
                fv = ViewUtil.getFooterView(getApplicationContext());
                lv.addFooterView(fv);
                lv.setAdapter(lv9Adapter);
            }
        }
    }

    /**
     * The bottom previous/next menu is shown only in grid mode.
     */
    private void addMenuNextView() {
		if (gvAdapter != null) {
			((LinearLayout) findViewById(R.id.bottomMenu)).setVisibility(View.VISIBLE);
		}
	}

    private void viewVisible() {

        if (gvAdapter != null) {
            findViewById(R.id.style_gridview).setVisibility(View.VISIBLE);
            findViewById(R.id.t1_goods_c).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.style_listview).setVisibility(View.VISIBLE);
        }
    }

    private void getData() {
        getData(false);
    }

    private void getData(boolean cleanCurrent) {

        // The grid views are hidden while loading and shown again by viewVisible in mHandler.
        findViewById(R.id.style_gridview).setVisibility(View.GONE);

        findViewById(R.id.t1_goods_c).setVisibility(View.GONE);

        if (!getting) {
            getting = true;
            // Taking the footer off while loading stops it being tapped again; mHandler puts it
            // back if more pages remain.
            if (fv != null) lv.removeFooterView(fv);
            // With cleanCurrent, dropping list resets the offset below to 0 and empties the
            // visible rows at once.
            if (cleanCurrent) {
                list = null;
                changeAdapter();
            }
            findViewById(R.id.pb).setVisibility(View.VISIBLE);
                IHttpTask t = HttpTaskFactory.getFactory().createTask(83);
                // The offset is the number of items already held, e.g. 20 after two pages of 10,
                // so each response continues where the last one ended.
                String start = "" + (list == null ? 0 : list.size());
                t.setParams(new String[] {
                        start, count + "", poi_id
                });
                // The result comes back through onGetData or onError on this activity.
                HttpTaskFactory.getFactory().sendRequestOfSpecialPL(new SingleTaskHttp<BaseListInfo<BulletinInfo>>(this), null, t);

            
        }
    }

    /**
     * Grid paging variant: it also hides the bottom menu and empties list.list before the request,
     * so the response is not appended to the page already shown.
     */
    private void getData(boolean cleanCurrent, int startNum) {
        findViewById(R.id.style_gridview).setVisibility(View.GONE);
        findViewById(R.id.t1_goods_c).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.bottomMenu)).setVisibility(View.GONE);

        if (!getting) {
            getting = true;
            if (cleanCurrent) {
                list = null;
                changeAdapter();
            }
            if (list != null && list.list != null) {
                list.list.clear();
            }
            findViewById(R.id.pb).setVisibility(View.VISIBLE);

            IHttpTask t = HttpTaskFactory.getFactory().createTask(83);
            String start = "" + (list == null ? 0 : list.size());
            t.setParams(new String[] {
                    start, count + "", poi_id
            });
            HttpTaskFactory.getFactory().sendRequestOfSpecialPL(new SingleTaskHttp<BaseListInfo<BulletinInfo>>(this), null, t);        
        }
    }

    /**
     * what 0 carries a page from onGetData and what 1 an error text from onError; all view and
     * list changes happen here.
     */
    private Handler mHandler = new Handler () {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            viewVisible();
            findViewById(R.id.pb).setVisibility(View.GONE);
            if (msg.what == 0) {
                BaseListInfo<BulletinInfo> tempBulletin = (BaseListInfo<BulletinInfo>) msg.obj;
                
                // On the first page a fresh list is created and records the page size in onceCount
                // before the items are added.
                if (list == null) {
                    findViewById(R.id.empty).setVisibility(View.GONE);
                    list = new BaseListInfo<BulletinInfo>();
                    list.onceCount = count;
                    list.addAll(tempBulletin);
                    if (list.isEmpty()) {
                        findViewById(R.id.empty).setVisibility(View.VISIBLE);
                    } else {
                    	findViewById(R.id.empty).setVisibility(View.GONE);
                    	addMenuNextView();
                    }
                } else {
                    list.addAll(tempBulletin);
                    if (list.isEmpty()) {
                        findViewById(R.id.empty).setVisibility(View.VISIBLE);
                    } else {
                    	findViewById(R.id.empty).setVisibility(View.GONE);
                    }
                    addMenuNextView();
                }
                
                // The footer is restored only when list reports more pages.
                if (list.hasMore) {
                    addMoreView();
                }
                changeAdapter();
                // Cleared only after the adapter is refreshed, which allows the next getData call.
                getting = false;
            } else {
                Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
                // After a failed request the footer removed in getData is restored so the user can
                // tap it to retry.
                if (list != null && list.hasMore) {
                    addMoreView();
                }
                getting = false;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In list mode a position at or past list.size() is the footer row, e.g. position 10 with
        // 10 items held, and loads the next page.
        if (gvAdapter == null) {
            if (position >= list.size()) {
                getData();
            } else {
            	
                BulletinInfo infos = list.get(position);
                Intent i = new Intent(this, BulletinDetailAct.class);

                // Only the id is copied into a fresh BulletinInfo before it goes into the intent
                // under "good".
                BulletinInfo info = new BulletinInfo();
                info.id = infos.id;
                i.putExtra("good", info);
                startActivity(i);
            }
        } else {
           BulletinInfo infos = list.get(position);
            Intent i = new Intent(this, BulletinDetailAct.class);

            BulletinInfo info = new BulletinInfo();
            info.id = infos.id;
            i.putExtra("good", info);
            startActivity(i);
        }

    }

    /**
     * Posted to mHandler so the views are changed in handleMessage rather than in this callback.
     */
    @Override
    public void onError(String reason) {
        mHandler.sendMessage(mHandler.obtainMessage(1, reason));
    }

    @Override
    public void onGetData(BaseListInfo<BulletinInfo> data) {
        mHandler.sendMessage(mHandler.obtainMessage(0, data));
    }

    @Override
    public void onClick(View v) {
         // Previous page: refused with a toast when stepping back by count would go below 0, e.g.
         // tempSize 2 with count 4; otherwise tempSize drops by count, e.g. 8 to 4.
         if (R.id.left_img == v.getId()) {
            if ((tempSize - count) < 0) {
                Toast.makeText(getApplicationContext(), "没有搜索到数据", Toast.LENGTH_SHORT).show();
                return;
            } else {
                tempSize = ((tempSize - count) <= 0) ? 0 : (tempSize - count);
                getData(false, tempSize);
            }

         } else if (R.id.right_img == v.getId()) {
            // Next page: tempSize advances first and is rolled back, with a toast, when the page
            // now held has fewer than count items, e.g. 3 items with count 4, since that page was
            // the last.
            tempSize = tempSize + count;
            if ((list != null) && ((list.list.size() < count) || (list.list.size() == 0))) {
                tempSize = tempSize - count;
                Toast.makeText(getApplicationContext(), "没有搜索到数据", Toast.LENGTH_SHORT).show();
                return;
            } else {
                getData(false, tempSize);
            }
        }
    }

    /**
     * Row adapter for all three styles; each instance keeps one type, so a recycled convertView
     * always has the layout that type inflates.
     */
    private class MyAdapter extends BaseAdapter {

        private String type = "";
        private LayoutInflater inflater;
        public MyAdapter(String type) {
            inflater = LayoutInflater.from(getApplicationContext());
            this.type = type;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        /**
         * Returns the position itself rather than the item; callers read items from list.
         */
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
                if (STYLE3.equals(type)) {
                    convertView = inflater.inflate(R.layout.launch_proms_item_one, parent, false);
                } else if (STYLE6.equals(type)) {
                    convertView = inflater.inflate(R.layout.launch_proms_item_two, parent, false);
                } else {
                    convertView = inflater.inflate(R.layout.launch_proms_item_nine, parent, false);
                }
            }
            // Style 3 binds image and name, style 6 adds created_at in the price field, and any
            // other type binds the name only.
            if (STYLE3.equals(type)) {
                BulletinInfo info = list.get(position);
                ((URLImageView) convertView.findViewById(R.id.image)).setImageURL(YeetouchUtil
                        .getSizedImg(info.image_url, ImageManager.ThemeOneSizes.GOODS_SIZE));
                ((TextView) convertView.findViewById(R.id.name)).setText(info.name);
            } else if (STYLE6.equals(type)) {
                BulletinInfo info = list.get(position);
                ((URLImageView) convertView.findViewById(R.id.image)).setImageURL(YeetouchUtil
                        .getSizedImg(info.image_url, ImageManager.ThemeTwoSizes.ALL_SIZE));
                ((TextView) convertView.findViewById(R.id.name)).setText(info.name);
                ((TextView) convertView.findViewById(R.id.price)).setText(info.created_at);
            } else {
                BulletinInfo info = list.get(position);
                ((TextView) convertView.findViewById(R.id.name)).setText(info.name);
            }
            return convertView;
        }
    }
}
