/*
 * Lists the promotions for the POI ids passed in the "bids" extra and loads them page by page.
 * Each page comes from HTTP task 55, called with the parameters start, count and poi_id. The
 * activity is its own IDataCallback, and onGetData and onError post to mHandler. The handler
 * merges each page into the shared list, switches the empty view, footer and bottom menu, and
 * refreshes whichever adapter exists. onCreate sets up list style 6. The grid (style 3) and style
 * 9 setups pick a different page size and item layout. Every adapter check tries grid, then style
 * 6, then style 9, and uses the first that is not null.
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
import com.ralvitor.http.info.PromInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SingleTaskHttp;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.base.theme.ThemeManager;
import com.ralvitor.maapin.promotion.PromDetailOneAct;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.URLImageView;
import com.ralvitor.widget.ViewUtil;

public class FamousPromotionsListAct extends BaseActivity implements AdapterView.OnItemClickListener, IDataCallback<BaseListInfo<PromInfo>>, View.OnClickListener {
    private ListView lv;
    private GridView gv;
    /**
     * Holds every item loaded so far and is shared by all three adapters. It is null before the
     * first reply and after a clean reload.
     */
    private BaseListInfo<PromInfo> list;
    /** 展示的是九宫格式时的adapter */
    private MyAdapter gvAdapter;
    /** 展示的是list列表式时的adapter */
    private MyAdapter lv6Adapter;
    /** 展示的是list列表式时的adapter */
    private MyAdapter lv9Adapter;

    // 每页显示的个数
    private static int count = 10;
    /**
     * These style tags choose the item layout and binding in MyAdapter.
     */
    private static String STYLE3 = "3";
    private static String STYLE6 = "6";
    private static String STYLE9 = "9";
    private static String SEARCH20 = "20";
    private static String SEARCH21 = "21";
    private static String searchType = "";
    /**
     * While this is true, further getData calls do nothing. Both branches of mHandler clear it, so
     * only one request runs at a time.
     */
    private boolean getting;

    /**
     * The start offset used by the grid's previous and next page buttons.
     */
    private int tempSize = 0;
    /**
     * The "load more" footer. It is removed before each getData(boolean) request and added again
     * by the handler when more items remain.
     */
    private View fv;
    private String poi_id = "41325";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "bids" extra becomes an empty string, so the request always carries a non-null
        // poi_id.
        poi_id = getIntent().getStringExtra("bids");
        if (poi_id == null)
            poi_id = "";
        setContentView(R.layout.list_proms_mix_famous);
        TextView tv = (TextView) findViewById(R.id.titleBar);
        tv.setText("优惠列表");
        findViewById(R.id.topbarId).setBackgroundColor(ThemeManager.getColorByTag("top_bar"));

        // 初始化listview(6样式)
        initListViewStyle6();
        getData();
    }

    /**
     * 初始化GridView控件
     */
    private void initGridView() {
        findViewById(R.id.style_gridview).setVisibility(View.VISIBLE);
        // The grid shows four items a page. Because count is static, the value stays for later
        // instances until another setup method resets it.
        count = 4;
        gv = (GridView) findViewById(R.id.t1_goods_c);
        gvAdapter = new MyAdapter(STYLE3);
        gv.setAdapter(gvAdapter);
        gv.setOnItemClickListener(this);

        // 加入上下页逻辑。
        findViewById(R.id.left_img).setOnClickListener(this);
        findViewById(R.id.right_img).setOnClickListener(this);
    }

    /**
     * 初始化ListView控件
     */
    private void initListViewStyle6() {
        findViewById(R.id.style_listview).setVisibility(View.VISIBLE);
        count = 10;
        lv = (ListView) findViewById(R.id.list);
        lv6Adapter = new MyAdapter(STYLE6);
        lv.setAdapter(lv6Adapter);
        lv.setOnItemClickListener(this);
    }

    /**
     * 初始化ListView控件
     */
    private void initListViewStyle9() {
        findViewById(R.id.style_listview).setVisibility(View.VISIBLE);
        count = 10;
        lv = (ListView) findViewById(R.id.list);
        lv9Adapter = new MyAdapter(STYLE9);
        lv.setAdapter(lv9Adapter);
        lv.setOnItemClickListener(this);
    }

    /**
     * 改变adapter数据
     */
    private void changeAdapter() {
        // Only the first adapter that is not null is notified, in the order grid, style 6, style
        // 9.
        if (gvAdapter != null) {
            gvAdapter.notifyDataSetChanged();
        } else if (lv6Adapter != null) {
            lv6Adapter.notifyDataSetChanged();
        } else if (lv9Adapter != null) {
            lv9Adapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置adapter数据
     */
    private void setAdapter() {
        if (gvAdapter != null) {
            gv.setAdapter(gvAdapter);
        } else if (lv6Adapter != null) {
            lv.setAdapter(lv6Adapter);
        } else if (lv9Adapter != null) {
            lv.setAdapter(lv9Adapter);
        }
    }

    /**
     * 展示是否是加载更多的view
     */
    private void addMoreView() {
        // The footer is used only in the two list modes. The grid pages with its arrow buttons
        // instead.
        if (gvAdapter == null) {
            // listview样式6
            if (lv6Adapter != null) {
                fv = ViewUtil.getFooterView(getApplicationContext());
                lv.addFooterView(fv);
                // The adapter is set again after addFooterView, so the list binds the adapter
                // together with the new footer.
                lv.setAdapter(lv6Adapter);
            } else if (lv9Adapter != null) {// listview样式9
                fv = ViewUtil.getFooterView(getApplicationContext());
                lv.addFooterView(fv);
                lv.setAdapter(lv9Adapter);
            }
        }
    }

    /**
     * 展示上下页菜单
     */
    private void addMenuNextView() {
        // The previous and next page menu appears only in grid mode.
        if (gvAdapter != null) {
            LinearLayout ll = (LinearLayout) findViewById(R.id.bottomMenu);
            ll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 展示控件(区别于grid或list)
     */
    private void viewVisible() {
        if (gvAdapter != null) {
            findViewById(R.id.style_gridview).setVisibility(View.VISIBLE);
            findViewById(R.id.t1_goods_c).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.style_listview).setVisibility(View.VISIBLE);
        }
    }

    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            viewVisible();
            findViewById(R.id.pb).setVisibility(View.GONE);
            if (msg.what == 0) {
                // setAdapter below binds the list again. The scroll position is saved here and
                // restored with setSelection, so appending a page does not jump the list back to
                // the top.
                int firstPos = lv != null ? lv.getFirstVisiblePosition() : 0;
                BaseListInfo<PromInfo> tempProm = (BaseListInfo<PromInfo>) msg.obj;
                // A null list means a first or clean load. A new BaseListInfo is created and its
                // onceCount is taken from the current page size.
                if (list == null) {
                    findViewById(R.id.empty).setVisibility(View.GONE);
                    list = new BaseListInfo<PromInfo>();
                    list.onceCount = count;
                    list.addAll(tempProm);
                    if (list.isEmpty()) {
                        findViewById(R.id.empty).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.empty).setVisibility(View.GONE);
                        addMenuNextView();
                    }

                } else {
                    list.addAll(tempProm);
                    if (list.isEmpty()) {
                        findViewById(R.id.empty).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.empty).setVisibility(View.GONE);
                    }

                    addMenuNextView();
                }
                // When more items remain, a footer row is added. Tapping it loads the next page
                // through onItemClick.
                if (list.hasMore) {
                    addMoreView();
                }
                setAdapter();
                changeAdapter();
                if (gvAdapter == null && lv != null)
                    lv.setSelection(firstPos);
                getting = false;

            } else {
                // Concatenation turns a null reason into the text "null" rather than throwing.
                Toast.makeText(getApplicationContext(), "" + msg.obj, Toast.LENGTH_SHORT).show();
                getting = false;
            }
        }
    };

    // 获取数据开始
    private void getData() {
        getData(false);
    }

    /**
     * Appends the next page, or starts over when cleanCurrent is true. The start offset is the
     * number of items already held, so with 20 loaded and count 10 the request is "20", "10",
     * poi_id.
     */
    private void getData(boolean cleanCurrent) {
        findViewById(R.id.style_gridview).setVisibility(View.GONE);
        findViewById(R.id.t1_goods_c).setVisibility(View.GONE);
        if (!getting) {
            getting = true;
            // fv is only set in the list modes, so lv exists whenever a footer has to be removed.
            if (fv != null)
                lv.removeFooterView(fv);
            if (cleanCurrent) {
                list = null;
                // Notifying straight after clearing makes getCount report 0, so the old rows
                // disappear before the new ones arrive.
                changeAdapter();
            }
            findViewById(R.id.pb).setVisibility(View.VISIBLE);
            IHttpTask t = HttpTaskFactory.getFactory().createTask(55);

            String start = "" + (list == null ? 0 : list.size());

            t.setParams(new String[] { start, count + "", poi_id });
            HttpTaskFactory.getFactory().sendRequestOfSpecialPL(new SingleTaskHttp<BaseListInfo<PromInfo>>(this), null, t);
        }
    }

    /**
     * 
     * @param cleanCurrent
     * @param startNum
     */
    private void getData(boolean cleanCurrent, int startNum) {
        findViewById(R.id.style_gridview).setVisibility(View.GONE);
        findViewById(R.id.t1_goods_c).setVisibility(View.GONE);
        findViewById(R.id.bottomMenu).setVisibility(View.GONE);
        if (!getting) {
            getting = true;
            if (cleanCurrent) {
                list = null;
                changeAdapter();
            }
            if (list != null && list.list != null)
                list.list.clear();
            findViewById(R.id.pb).setVisibility(View.VISIBLE);
            IHttpTask t = HttpTaskFactory.getFactory().createTask(55);

            String start = "" + (list == null ? 0 : list.size());

            t.setParams(new String[] { start, count + "", poi_id });
            HttpTaskFactory.getFactory().sendRequestOfSpecialPL(new SingleTaskHttp<BaseListInfo<PromInfo>>(this), null, t);
        }
    }

    // 获取数据结束

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PromInfo g;
        if (gvAdapter == null) {
            // In the list modes the footer sits just past the data, so with 10 items position 10
            // is the footer. Tapping it loads more instead of opening a detail.
            if (position >= list.size()) {
                getData();
            } else {
                g = (PromInfo) list.get(position);
                Intent i = new Intent(baseContext, FamousPromDetailTwoAct.class);
                // FamousPromDetailTwoAct reads this extra back under the same "prom" key.
                i.putExtra("prom", g);
                startActivity(i);
            }
        } else {
            // In grid mode, a tap opens PromDetailOneAct rather than FamousPromDetailTwoAct.
            g = (PromInfo) list.get(position);
            Intent it = new Intent(this, PromDetailOneAct.class);
            it.putExtra("prom", g);
            startActivity(it);
        }
    }

    /**
     * Reads rows straight from the activity's list field. The type tag fixes a single row layout
     * for each adapter instance, so any recycled convertView already has the right layout.
     */
    private class MyAdapter extends BaseAdapter {

        private String type = "";

        private LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

        public MyAdapter(String type) {
            this.type = type;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the PromInfo. Callers read list directly instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                if (STYLE3.equals(type))
                    convertView = inflater.inflate(R.layout.launch_proms_item_one, parent, false);
                else if (STYLE6.equals(type)) {
                    convertView = inflater.inflate(R.layout.launch_proms_item_two_famous, parent, false);
                } else {
                    convertView = inflater.inflate(R.layout.launch_proms_item_nine, parent, false);
                }
            }
            if (STYLE3.equals(type)) {
                PromInfo info = list.get(position);
                ((URLImageView) convertView.findViewById(R.id.image)).setImageURL(YeetouchUtil.getSizedImg(info.img, ImageManager.ThemeOneSizes.GOODS_SIZE));
                ((TextView) convertView.findViewById(R.id.name)).setText(info.name);
            } else if (STYLE6.equals(type)) {
                PromInfo info = list.get(position);
                ((URLImageView) convertView.findViewById(R.id.image)).setImageURL(YeetouchUtil.getSizedImg(info.img, ImageManager.ThemeTwoSizes.ALL_SIZE));
                ((TextView) convertView.findViewById(R.id.name)).setText(info.name);

            } else {
                // Style 9 rows show only the name, with no image.
                PromInfo info = list.get(position);
                ((TextView) convertView.findViewById(R.id.name)).setText(info.name);
            }
            return convertView;
        }

    }

    @Override
    public void onError(String reason) {
        // Both callbacks go through mHandler. Code 0 carries a page and 1 carries an error text,
        // and views change only on the handler's thread.
        mHandler.sendMessage(mHandler.obtainMessage(1, reason));
    }

    @Override
    public void onGetData(BaseListInfo<PromInfo> data) {
        mHandler.sendMessage(mHandler.obtainMessage(0, data));
    }

    @Override
    public void onClick(View v) {

        if (R.id.left_img == v.getId()) {
            // Moving back is refused when it would go below offset 0. For example, with tempSize 8
            // and count 4 the offset becomes 4.
            if ((tempSize - count) < 0) {
                Toast.makeText(getApplicationContext(), "没有搜索到数据", Toast.LENGTH_SHORT).show();
            } else {

                tempSize = tempSize - count <= 0 ? 0 : tempSize - count;
                getData(false, tempSize);
            }
        } else if (R.id.right_img == v.getId()) {
            // The offset moves forward first and is rolled back when the current page holds fewer
            // than count items. With count 4, a page of 3 means it is the last page. A null list
            // lets the request go ahead.
            tempSize = tempSize + count;

            if (list != null && (list.list.size() < count || list.list.size() == 0)) {
                tempSize = tempSize - count;
                Toast.makeText(getApplicationContext(), "没有搜索到数据", Toast.LENGTH_SHORT).show();

            } else {
                getData(false, tempSize);
            }
        }

    }
}
