/*
 * Shows a grid of goods for the "bids" extra and the search text, six per page from HTTP task
 * 4159, and opens a detail screen for a tapped good. A getData overload sets getting, and the
 * reply arrives through onGetData or onError. It is then posted to mHandler, which updates the
 * list and views on the main thread. Arrow paging stores the requested offset in pendingStart;
 * only a successful reply clears the old items and commits that offset to shownStart, while a
 * failure rolls tempSize back to shownStart. A top bar swaps the user's avatar for a login button
 * according to MPApplication.isLogin(), rechecks this on every resume, and links to the user's
 * page, a ground screen and the login screen.
 */
package com.ralvitor.maapin.base;

import android.content.Intent;
import android.graphics.ColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.ClientDetailInfo;
import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SingleTaskHttp;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.theme.ThemeManager;
import com.ralvitor.maapin.goods.GoodsDetailThreeAct;
import com.ralvitor.maapin.my.MyMapingAct;
import com.ralvitor.maapin.settings.account.LoginAct;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.URLImageView;

public class LaunchGoodsThreeAct extends BaseActivity implements AdapterView.OnItemClickListener, IDataCallback<BaseListInfo<GoodInfo>>,
        View.OnClickListener {
    private MyAdapter adapter;
    private GridView gv;
    private BaseListInfo<GoodInfo> list;
    private boolean getting;
    private String pid;
    private ColorFilter cf;
    /**
     * Page size of six, sent as the fourth request parameter and used as the arrow step.
     */
    private static final int count = 6;
    private View fv;
    /**
     * Offset the arrows have moved to; it changes before the reply arrives.
     */
    private int tempSize = 0;
    /**
     * Start offset of an arrow request still in flight. It is -1 when no such request is pending,
     * and also for appends and searches.
     */
    private int pendingStart = -1;
    /**
     * Offset of the page last loaded by the arrows, or 0 after a search; a failed arrow request
     * copies it back into tempSize.
     */
    private int shownStart = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch_goods_three);
        setTitle(MPApplication.getSkin().goods + "列表");
        initSkin();
        initLogin();
        gv = (GridView) findViewById(R.id.t1_goods_c);
        adapter = new MyAdapter();
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(this);
        pid = getIntent().getStringExtra("bids");
        // The search listener is registered before performClick below, so that click runs onClick
        // and loads with the keyword already in the box.
        findViewById(R.id.search_btn).setOnClickListener(this);
        String keyword = getIntent().getStringExtra("kw");
        if (!TextUtils.isEmpty(keyword)) {
            ((TextView) findViewById(R.id.search_text)).append(keyword);
            findViewById(R.id.search_btn).performClick();
        } else {
            getData();
        }
        findViewById(R.id.left_img).setOnClickListener(this);
        findViewById(R.id.right_img).setOnClickListener(this);
        
        findViewById(R.id.btn_ground).setOnClickListener(this);
        findViewById(R.id.my_icon).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }
    
    /**
     * When logged in, shows the avatar container and hides the login button, and when logged out
     * does the reverse. The avatar is the container's first child and gets a null URL when there
     * is no user object.
     */
    private void initLogin(){
        if(MPApplication.isLogin()){
            ViewGroup vg=(ViewGroup) findViewById(R.id.my_icon);
            vg.setVisibility(View.VISIBLE);
            findViewById(R.id.btn_login).setVisibility(View.GONE);
            URLImageView i=(URLImageView) vg.getChildAt(0);
            i.setImageURL(MPApplication.user==null?null:MPApplication.user.image);
        }else{
            findViewById(R.id.my_icon).setVisibility(View.GONE);
            findViewById(R.id.btn_login).setVisibility(View.VISIBLE);
        }
    }

    private void initSkin() {
        // Only the title bar is tinted here, with the skin's top_bar colour.
        ClientDetailInfo.Skin sk = MPApplication.getSkin();
        ((TextView) findViewById(R.id.titleBar)).setBackgroundColor(ThemeManager.getColor(sk.bgcolors
                .get("top_bar")));
    }

    private void getData() {
        getData(false);
    }

    /**
     * Appends the next page from an offset equal to the number of items held, for example 6 after
     * one full page. With cleanCurrent the list is dropped first, so the grid empties and the
     * offset is 0.
     */
    private void getData(boolean cleanCurrent) {
        if (!getting) {
            getting = true;
            if (cleanCurrent) {
                list = null;
                adapter.notifyDataSetChanged();
            }
            findViewById(R.id.pb).setVisibility(View.VISIBLE);
            IHttpTask t = HttpTaskFactory.getFactory().createTask(4159);
            String start = (list == null ? 0 : list.size()) + "";
            t.setParams(new String[] { start, pid, getKeyword() , count+""});
            HttpTaskFactory.getFactory().sendRequestOfSpecialPL(new SingleTaskHttp<BaseListInfo<GoodInfo>>(this), null, t);
        }
    }

    /**
     * Loads the page starting at startNum for the arrow buttons. The grid and bottom bar are
     * hidden before the getting check, so they stay hidden until any running request's reply is
     * handled.
     */
    private void getData(boolean cleanCurrent, int startNum) {
        gv.setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.bottomMenu)).setVisibility(View.GONE);
        if (!getting) {
            getting = true;
            if (cleanCurrent) {
                list = null;
                adapter.notifyDataSetChanged();
            }
            // The old items are not cleared here. pendingStart tells mHandler to clear them only
            // once this reply succeeds.
            pendingStart = startNum;
            findViewById(R.id.pb).setVisibility(View.VISIBLE);
            IHttpTask t = HttpTaskFactory.getFactory().createTask(4159);
            t.setParams(new String[] { "" + startNum, pid, getKeyword(), count + "" });
            HttpTaskFactory.getFactory().sendRequestOfSpecialPL(new SingleTaskHttp<BaseListInfo<GoodInfo>>(this), null,
                    t);
        }
    }

    private String getKeyword() {
        String str = ((TextView) findViewById(R.id.search_text)).getText().toString();
        return str;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position past the loaded items loads the next page instead of opening a detail screen.
        if (position >= list.size()) {
            getData();
        } else {
            GoodInfo g = list.get(position);
            Intent it = new Intent(this, GoodsDetailThreeAct.class);
            it.putExtra("good", g);
            // The "bids" extra is passed on to the detail screen as received.
            it.putExtra("bids", getIntent().getStringExtra("bids"));
            startActivity(it);
        }
    }

    @Override
    public void onError(String reason) {
        // mHandler is built without a Looper while the activity is constructed, so posting to it
        // moves the view work onto the main thread.
        mHandler.sendMessage(mHandler.obtainMessage(1, reason));
    }

    @Override
    public void onGetData(BaseListInfo<GoodInfo> data) {
        mHandler.sendMessage(mHandler.obtainMessage(0, data));
    }

    /**
     * Message 0 carries a BaseListInfo reply and message 1 an error text. Either way the progress
     * bar hides, the grid and bottom bar reappear, and getting is cleared.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            findViewById(R.id.pb).setVisibility(View.GONE);
            gv.setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.bottomMenu)).setVisibility(View.VISIBLE);
            if (msg.what == 0) {
                // A successful arrow reply replaces the page, so the old items are cleared and its
                // offset becomes shownStart. Appends and searches leave pendingStart at -1 and
                // skip this step.
                if (pendingStart >= 0) {
                    if (list != null) {
                        list.list.clear();
                    }
                    shownStart = pendingStart;
                    pendingStart = -1;
                }
                if (list == null) {
                    findViewById(R.id.empty).setVisibility(View.GONE);
                    list = new BaseListInfo<GoodInfo>();
                    // A fresh list gets onceCount set to count before the reply's items are added.
                    list.onceCount = count;
                    list.addAll((BaseListInfo<GoodInfo>) msg.obj);
                    if (list.hasMore) {
                    }
                    if (list.isEmpty()) {
                        findViewById(R.id.empty).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.empty).setVisibility(View.GONE);
                    }
                } else {
                    list.addAll((BaseListInfo<GoodInfo>) msg.obj);
                    if (list.isEmpty()) {
                        findViewById(R.id.empty).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.empty).setVisibility(View.GONE);
                    }
                }
                adapter.notifyDataSetChanged();
                getting = false;
            } else {
                Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
                // Only a failed arrow request rolls back. With shownStart 6 and a failed move to
                // 12, tempSize returns to 6.
                if (pendingStart >= 0) {
                    tempSize = shownStart;
                    pendingStart = -1;
                }
                getting = false;
            }
        }
    };
    
    @Override
    protected void onResume() {
        super.onResume();
        // The login state is read again because it may have changed while another screen, such as
        // LoginAct, was in front.
        initLogin();
    }

    @Override
    public void onClick(View v) {
        if (R.id.search_btn == v.getId()) {
            // Search starts over at offset 0 and drops the list through getData(true).
            tempSize = 0;
            shownStart = 0;
            getData(true);
        } else if (R.id.left_img == v.getId()) {
            // Going back from offset 0 would give a negative start, so only a "no data found"
            // toast is shown. From 12, the next request starts at 6.
            if((tempSize-count) <0){
                Toast.makeText(getApplicationContext(), "没有搜索到数据", Toast.LENGTH_SHORT).show();
            }else{
                tempSize = tempSize-count <= 0 ? 0 : tempSize-count;
                getData(false,tempSize); 
            }
           
        } else if (R.id.right_img == v.getId()) {
            // Advances first, then undoes the move if the shown page held fewer than six items,
            // which is taken to mean it was the last page. With no list yet, the request is sent
            // anyway.
            tempSize = tempSize+count;
            if(list != null && (list.list.size() < count || list.list.size() == 0)){
                tempSize = tempSize-count;
                Toast.makeText(getApplicationContext(), "没有搜索到数据", Toast.LENGTH_SHORT).show();
            }else{
                getData(false,tempSize); 
            }
        }else if(R.id.my_icon==v.getId()){
            Intent it=new Intent(this,MyMapingAct.class);
            startActivity(it);
        }else if(R.id.btn_ground==v.getId()){
            Intent it=new Intent(this,MapinGroundAct.class);
            startActivity(it);
        }else if(R.id.btn_login==v.getId()){
            // The same button opens the login screen when logged out and logs out otherwise,
            // refreshing the bar right away.
            if(!MPApplication.isLogin()){
                startActivity(new Intent(this,LoginAct.class));
            }else{
                MPApplication.appContext.logout();
                initLogin();
            }
        }
    }

    /**
     * Reads straight from the list field, so notifyDataSetChanged must follow every change to that
     * field.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public MyAdapter() {
            inflater = LayoutInflater.from(getApplicationContext());
        }

        public final int getCount() {
            return list == null ? 0 : list.size();
        }

        /**
         * Returns the position rather than the GoodInfo; onItemClick and getView read list
         * directly.
         */
        public final Object getItem(int position) {
            return position;
        }

        public final long getItemId(int position) {
            return position;
        }

        public final View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when the grid has no recycled one to give.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.launch_goods_item_three, parent, false);
            }
            // The image URL is resized for GOODS_SIZE through YeetouchUtil, and the price is
            // placed between the currency sign and the 元 suffix.
            GoodInfo info = list.get(position);
            ((URLImageView) convertView.findViewById(R.id.image)).setImageURL(YeetouchUtil.getSizedImg(
                    info.img, ImageManager.ThemeOneSizes.GOODS_SIZE));
            ((TextView) convertView.findViewById(R.id.price)).setText(String.format("￥%s元", info.price));
            ((TextView) convertView.findViewById(R.id.name)).setText(info.name);
            return convertView;
        }
    }
}
