/*
 * Lists the shops returned by a search for a product or a promotion and opens the shop detail
 * screen for a tapped row. onCreate reads from the intent which kind of search to run and starts
 * it; each request sends the number of shops already loaded as the offset with the "productionId"
 * extra, and its callback posts the page or the error to mHandler. mHandler appends the page to
 * bizList, attaches or removes a footer row depending on whether more pages exist, and binds a new
 * BizAdapter. The requesting flag keeps one request in flight at a time, and tapping the footer
 * fetches the next page with the same kind of search.
 */
package com.ralvitor.maapin.famous;

import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.PoiInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.search.FamousSearchLogic;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.base.theme.ThemeManager;
import com.ralvitor.maapin.search.ShopDetailAct;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.StarGradeView;
import com.ralvitor.widget.URLImageView;
import com.ralvitor.widget.ViewUtil;

import java.io.Serializable;

/**
 * 搜索结果页，以列表显示搜索到的商户
 */
public class FamousClientResultAct extends BaseActivity implements AdapterView.OnItemClickListener {

    private LayoutInflater inflater;
    private ListView listView;
    private boolean isStore = false;
    /**
     * All shops loaded so far; null before the first page arrives.
     */
    private BaseListInfo<PoiInfo> bizList;
    /**
     * Offset sent with the next request, recomputed from the size of bizList just before each
     * call.
     */
    private String start = "0";
    /**
     * Set before a request is sent and cleared by mHandler on either outcome; a search started
     * while it is set returns at once.
     */
    private boolean requesting;
    /**
     * Load-more row; non-null while it is attached to listView.
     */
    private TextView footerView;
    private BizAdapter bizAdapter;
    private FamousSearchLogic logic;
	private ColorFilter cf;
	private boolean isFromProduct = false;//判断是否为商品转到mapin
	private boolean isFromProm = false;//判断是否为优惠转到mapin
	private int searchId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.famous_client_result);

        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        logic = new FamousSearchLogic();
        inflater = LayoutInflater.from(this);
        isFromProduct = getIntent().getBooleanExtra("isFromProduct", false);
        isFromProm = getIntent().getBooleanExtra("isFromProm", false);
        initSkin();
        // When neither flag is set no search is started and the list stays empty.
        if(isFromProduct){
            doSearchClientWithProduct();
        }else if(isFromProm){
            doSearchClientWithProm();
        }
    }

    /**
     * 初始皮肤
     */
    private void initSkin() {
        setTitle("搜索商户列表");
        // The second argument of zero means the filter adds nothing and only multiplies by the
        // theme's menu color.
        cf = new LightingColorFilter(ThemeManager.getColorByTag("menu"), 0);
        ((LinearLayout) findViewById(R.id.topbar)).setBackgroundColor(ThemeManager.getColorByTag("top_bar"));
    }

	/**
     * 请求数据 优惠
	 */
	private void doSearchClientWithProm() {
	    if (requesting) return;
	    requesting = true;
        findViewById(R.id.pb).setVisibility(View.VISIBLE);
        start = bizList == null ? "0" : (bizList.size() + "");
        // Unlike the product search, the parameters here end with a fixed "2".
        logic.clientWithPromotion(new IDataCallback<BaseListInfo<PoiInfo>>() {
            @Override
            public void onError(String reason) {
                mHandler.sendMessage(mHandler.obtainMessage(4, reason));
            }
            @Override
            public void onGetData(BaseListInfo<PoiInfo> data) {
                mHandler.sendMessage(mHandler.obtainMessage(2, data));
            }
        }, new String[] { start, getIntent().getStringExtra("productionId"), "2"});		
	}

	/**
     * 请求数据 商品
	 */
    private void doSearchClientWithProduct() {
        if (requesting) return;
        requesting = true;
        findViewById(R.id.pb).setVisibility(View.VISIBLE);
        start = bizList == null ? "0" : (bizList.size() + "");
        logic.clientWithProduction(new IDataCallback<BaseListInfo<PoiInfo>>() {
            @Override
            public void onError(String reason) {
                mHandler.sendMessage(mHandler.obtainMessage(4, reason));
            }
            @Override
            public void onGetData(BaseListInfo<PoiInfo> data) {
                mHandler.sendMessage(mHandler.obtainMessage(2, data));
            }
        }, new String[] { start, getIntent().getStringExtra("productionId")});
    }

    /**
     * These match the literal 2 and 4 the search callbacks use when posting to mHandler.
     */
    private static final int MSG_SET_BIZ = 2;
    private static final int MSG_ONERROR = 4;
    
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case MSG_SET_BIZ:
                // keep earlier pages, the next request starts at the current size
                if (bizList == null) {
                    bizList = new BaseListInfo<PoiInfo>();
                }
                bizList.addAll((BaseListInfo<PoiInfo>) msg.obj);
                // A new adapter is built and set after the footer change, so the ListView picks up
                // the footer added or removed just above.
                bizAdapter = new BizAdapter();
                if (bizList.hasMore) {
                    // The footer is added once and kept while more pages remain, then removed when
                    // the last page arrives.
                    if (footerView == null) {
                        footerView = ViewUtil.getFooterView(getApplicationContext());
                        listView.addFooterView(footerView);
                    }
                } else {
                    if (footerView != null) {
                        listView.removeFooterView(footerView);
                        footerView = null;
                    }
                }
                listView.setAdapter(bizAdapter);
                findViewById(R.id.pb).setVisibility(View.GONE);
                requesting = false;
                break;
            case MSG_ONERROR:
                requesting = false;
                Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
                findViewById(R.id.pb).setVisibility(View.GONE);
                break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past bizList.size() can only be the footer row, e.g. position 20 with 20
        // shops loaded, and fetch the next page.
        if (position >= bizList.size()) {
            if(isFromProduct){
                doSearchClientWithProduct();
            }else if(isFromProm){
                doSearchClientWithProm();
            }
        } else {
                Intent it = new Intent(this, ShopDetailAct.class);
                // The detail screen receives every loaded shop as an array plus the tapped index.
                PoiInfo[] array = new PoiInfo[bizList.size()];
                it.putExtra(IntentExtras.EXTRA_POI_LIST, (Serializable) bizList.list.toArray(array));
                it.putExtra("index", position);
                startActivity(it);

        }
    }

    private class BizAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return bizList == null ? 0 : bizList.size();
        }

        @Override
        public Object getItem(int position) {
            return bizList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.famous_search_biz_item, parent, false);
            }
            // An empty or non-numeric kpi_level leaves grade at 0, and a parse failure is only
            // printed; the stars get grade / 10 by integer division, e.g. "45" gives 4.
            int grade = 0;
            PoiInfo info = bizList.get(position);
            try {
                if (!"".equals(info.kpi_level))
                    grade = Integer.parseInt(info.kpi_level);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            ((TextView) convertView.findViewById(R.id.shop_category)).setText(info.my_poi_2nd_cate_names);
            ((URLImageView) convertView.findViewById(R.id.biz_img)).setImageURL(YeetouchUtil.getSizedImg(info.image_url,
                    ImageManager.BizSize.SMALL_SIZE));
            // The product and promotion icons show unless the count string is exactly "0", so a
            // missing count also shows them.
            if (!"0".equals(info.goods_num))
                convertView.findViewById(R.id.sp_ico).setVisibility(View.VISIBLE);
            else
                convertView.findViewById(R.id.sp_ico).setVisibility(View.GONE);
            if (!"0".equals(info.promotion_num))
                convertView.findViewById(R.id.yh_ico).setVisibility(View.VISIBLE);
            else
                convertView.findViewById(R.id.yh_ico).setVisibility(View.GONE);
            ((StarGradeView) convertView.findViewById(R.id.shop_stars)).setGrade(grade / 10);
            ((TextView) convertView.findViewById(R.id.shop_location)).setText(info.addr);
            ((TextView) convertView.findViewById(R.id.shop_name)).setText(info.name);
            ((TextView) convertView.findViewById(R.id.shop_distance)).setText(info.distance + "米");
            return convertView;
        }
    }

}
