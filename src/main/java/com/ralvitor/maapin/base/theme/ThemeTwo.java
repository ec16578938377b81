/*
 * Builds and drives one launcher home-screen theme. It inflates a layout once, fills it from a
 * ClientDetailInfo with skin colours, counters and text, and adds promotion and goods sections
 * whose look is chosen by each section's style code. User actions go to the IMainViewListener held
 * in mLis. The detail, cf, goodsInfo and promInfo fields are shared across the methods, and the
 * galleries tell goods from promotions by a Boolean tag. createViews must run before update,
 * initTags or the gallery callbacks, because they all use the inflated parent.
 */
package com.ralvitor.maapin.base.theme;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.info.ClientDetailInfo;
import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.http.info.PromInfo;
import com.ralvitor.maapin.R;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.BannerView;
import com.ralvitor.widget.URLImageView;
import com.ralvitor.widget.ViewUtil;

class ThemeTwo extends AbsTheme  implements AdapterView.OnItemSelectedListener,AdapterView.OnItemClickListener
{
    /**
     * Set by createViews and replaced by update. MyAdapter and the selection handlers read this
     * field each time they are called, so they see whichever detail was stored last.
     */
    private ClientDetailInfo detail;
    /**
     * A multiply-only lighting filter built from the skin's "menu" colour and applied to every
     * menu icon. It stays null when createViews received null info.
     */
    private ColorFilter cf;
    /**
     * Each id in menus must be a ViewGroup with at least three children. Children 0 and 2 are
     * shown only on the clicked tab and hidden on all the others; child 1 is never touched.
     */
    private View.OnClickListener menuListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // highlight only the clicked menu tab
            for (int i : menus) {
                ViewGroup vg = (ViewGroup) parent.findViewById(i);
                if (i != v.getId()) {
                    vg.getChildAt(0).setVisibility(View.GONE);
                    vg.getChildAt(2).setVisibility(View.GONE);
                } else {
                    vg.getChildAt(0).setVisibility(View.VISIBLE);
                    vg.getChildAt(2).setVisibility(View.VISIBLE);

                }
            }
            // menu_1 has no case here, so clicking it only changes the highlight. This is what
            // lets createViews and returnToMain select the first tab without calling the listener.
            switch (v.getId()) {
                case R.id.menu_2:
                    mLis.onGoodsMenuCliecked(v);
                    break;
                case R.id.menu_3:
                    mLis.onGroupMenuCliecked(v);
                    break;
                case R.id.menu_4:
                    mLis.onMoreMenuCliecked(v);
                    break;
                case R.id.menu_bx:
                     mLis.onInsureClicked();
                     break;
                default:
                break;
            }
        }
    };
    private View.OnClickListener mListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_show_menus) {
                parent.findViewById(R.id.menus).setVisibility(View.VISIBLE);
            } else if (v.getId() == R.id.btn_login) {
                mLis.onLoginClicked(v);
            } else if (v.getId() == R.id.btn_ground) {
                mLis.onGroundClicked(v);
            } else if (v.getId() == R.id.menu_1) {
                mLis.onMainMenuCliecked(v);
            } else if (v.getId() == R.id.menu_2) {
                mLis.onGoodsMenuCliecked(v);
            } else if (v.getId() == R.id.menu_3) {
                mLis.onGroupMenuCliecked(v);
            } else if (v.getId() == R.id.menu_4) {
                mLis.onMoreMenuCliecked(v);
            } else if (v.getId() == R.id.btn_remark) {
                mLis.onRemarkCliecked(v);
            } else if (v.getId() == R.id.btn_checkin) {
                mLis.onCheckinCliecked(v);
            } else if (v.getId() == R.id.search_btn) {
                // The query is trimmed, so input made only of spaces counts as empty. Empty input
                // sets an error on the field and does not call the listener.
                String str = ((EditText) parent.findViewById(R.id.input_text)).getText().toString().trim();
                if (TextUtils.isEmpty(str)) {
                    ((TextView) parent.findViewById(R.id.input_text)).setError("请输入搜索关键字。");
                } else {
                    mLis.onSearchCliecked(str, v);
                }
            } else if (v.getId() == R.id.shop_logo) {
                mLis.onShopImageClicked();
            } else if (v.getId() == R.id.banner_ad) {
                // The cast holds only because banner_ad is the one view given this listener that
                // reaches this branch, and it must be a BannerView.
                mLis.onBannerCliecked((BannerView) v);
            }
        }
    };
    /**
     * The order of this array matters: menus[0] is the tab that createViews and returnToMain
     * select by a simulated click.
     */
    private final int[] menus = {R.id.menu_1, R.id.menu_2, R.id.menu_bx, R.id.menu_3, R.id.menu_4};
   
    public ThemeTwo(LayoutInflater inflater,IMainViewListener lis) {
        super(inflater,lis);
    }



    @Override
    public View createViews(ClientDetailInfo info) {
        // The layout is inflated only once. Later calls skip the skin setup but still run
        // setListener and select the first tab again.
        if (parent == null) {
            parent = inflater.inflate(R.layout.launcher_theme_2, null);
            // With null info the layout keeps its defaults, no sections are added and cf stays
            // null.
            if (info != null) {
                detail = info;
                ClientDetailInfo.Skin sk = detail.skin;
                // LightingColorFilter(mul, 0) scales each channel by mul/255 and adds nothing. For
                // example, 0x80FF00 on a white icon gives about half red, full green and no blue.
                cf = new LightingColorFilter(ThemeManager.getColor(sk.bgcolors.get("menu")),0);
                ((URLImageView)parent.findViewById(R.id.shop_logo)).setImageURL(YeetouchUtil.getSizedImg(detail.skin.logo_image_url,ImageManager.ThemeTwoSizes.ALL_SIZE));
                parent.findViewById(R.id.top_bar).setBackgroundColor(ThemeManager.getColor(sk.bgcolors.get("top_bar")));
                ((TextView)parent.findViewById(R.id.title)).setText(info.name);
                ((TextView)parent.findViewById(R.id.shop_tj)).setText(detail.skin.banner);
                parent.findViewById(R.id.shop_tj).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The detail screen opens only when the banner text wraps past three
                        // lines. Shorter text ignores the tap.
                        if ( ((TextView)v).getLineCount() > 3) {
                            mLis.onShopDetailClicked();
                        }
                    }
                });
                ((Button)parent.findViewById(R.id.btn_remark)).setText("点评：" + detail.remark_num);
                ((Button)parent.findViewById(R.id.btn_checkin)).setText("访问量：" + detail.visit_counts);
                parent.findViewById(R.id.banner_ad).setOnClickListener(mListener);
                ViewGroup content = (ViewGroup) parent.findViewById(R.id.content);
                // A missing function entry falls back to style "8", the horizontal gallery.
                ClientDetailInfo.Function gf = sk.functions.get("goods");
                ClientDetailInfo.Function pf = sk.functions.get("promotion");
                View  gv= null;
                View pv = null;
                // A section is built only when its list is non-null and non-empty.
                if (detail.recommended_goodses != null && !detail.recommended_goodses.isEmpty())
                    gv = initGoods(gf == null ? "8" : gf.style);
                if (detail.promotions != null && !detail.promotions.isEmpty())
                    pv = initProm(pf == null? "8" : pf.style);
                // The promotion section is always placed above the goods section, even though
                // goods is built first.
                if (pv != null)
                    content.addView(pv);
                if (gv != null)
                    content.addView(gv);
                
            }
        }
        // This must run after the skin setup, because it applies cf to the menu icons.
        setListener();
        parent.findViewById(menus[0]).performClick();
        return parent;
    }
    private void setListener() {
        parent.findViewById(R.id.shop_logo).setOnClickListener(mListener);
        parent.findViewById(R.id.btn_login).setOnClickListener(mListener);
        parent.findViewById(R.id.btn_ground).setOnClickListener(mListener);
        parent.findViewById(R.id.btn_remark).setOnClickListener(mListener);
        parent.findViewById(R.id.btn_checkin).setOnClickListener(mListener);
        parent.findViewById(R.id.search_btn).setOnClickListener(mListener);
        for (int i : menus) {
            ViewGroup v = (ViewGroup) parent.findViewById(i);
            v.setOnClickListener(menuListener);
            ((ImageView)v.getChildAt(0)).setColorFilter(cf);
        }
    }
    private View.OnClickListener goodsItemClick = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            mLis.onGoodsClicked((Integer)v.getTag());
        }
    };
    private View.OnClickListener promItemClick = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            mLis.onPromClicked((Integer)v.getTag());
        }
    };
    /**
     * Style "8" gives the plain gallery and "7" gives the gallery with a detail panel. Style "9"
     * gives a vertical text list on a rounded background. Any other code returns null, so no
     * promotion section is added.
     */
    private View initProm(String theme) {
        View promView = null;
        if ("8".equals(theme)) {
            promView = getThemeA(false);
        } else if ("7".equals(theme)) {
            promView = getThemeB(false);
        } else if ("9".equals(theme)) {
            // p is 8dp in pixels; at density 1.5, for example, it comes to 12.
            int p = (int)(8 * MPApplication.density);
            FrameLayout fl = new FrameLayout(MPApplication.appContext);
            LinearLayout.LayoutParams fp  = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            fp.topMargin = p;
            fl.setLayoutParams(fp);
            // background image sized exactly to the enclosing frame
            ImageView iv = new ImageView(fl.getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    super.onMeasure(MeasureSpec.EXACTLY | ((ViewGroup)getParent()).getMeasuredWidth(), MeasureSpec.EXACTLY | ((ViewGroup)getParent()).getMeasuredHeight());
                }
            };
            iv.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            iv.setBackgroundResource(R.drawable.t2_round_bg);
            fl.addView(iv);
            LinearLayout linear= new LinearLayout(fl.getContext());
            linear.setOrientation(LinearLayout.VERTICAL);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); 
            linear.setLayoutParams(params);
            TextView tv = new TextView(MPApplication.appContext);
            tv.setTextColor(Color.RED);
            tv.setTextSize(16);
            tv.setText(detail.skin.promotion);
            tv.setPadding(p, p, p, p);
            linear.addView(tv);
            // The divider gets p/3 of horizontal padding, which is 4px when p is 12.
            View v = ViewUtil.getDivider(linear.getContext(), R.drawable.black_line);
            v.setPadding(p / 3, 0, p / 3, 0);
            linear.addView(v);
            int i = 0;
            for (PromInfo pi : detail.promotions) {
                String s = pi.name;
                TextView item = new TextView(linear.getContext());
                item.setText(s);
                item.setTextColor(linear.getContext().getResources().getColor(R.color.content_black));
                item.setLines(1);
                item.setCompoundDrawablePadding((int)(6 * MPApplication.density));
                item.setCompoundDrawablesWithIntrinsicBounds(R.drawable.t2_point, 0, 0, 0);
                linear.addView(item);
                item.setPadding(p, p, p, p);
                // The tag is the index into detail.promotions that promItemClick passes to
                // onPromClicked.
                item.setTag(i);
                item.setOnClickListener(promItemClick);
                i ++ ;
                // Dividers go only between items. For example, three promotions get two dividers
                // here, plus the one under the title.
                if (i != detail.promotions.size()) {
                    v = ViewUtil.getDivider(linear.getContext(), R.drawable.black_line);
                    v.setPadding(p / 3, 0, p / 3, 0);
                    linear.addView(v);
                }
            }
            fl.addView(linear);
            promView = fl;
        }
        return promView;
    }
    /**
     * Styles "8" and "7" reuse the galleries, and "6" builds a vertical list of inflated rows. Any
     * other code returns null and adds no goods section.
     */
    private View initGoods(String theme) {
        View goodsView = null;
        if ("8".equals(theme)) {
            goodsView = getThemeA(true);
        } else if ("7".equals(theme)) {
            goodsView = getThemeB(true);
        }else if ("6".equals(theme)) {
            int p = (int)(8 * MPApplication.density);
            LinearLayout linear= new LinearLayout(MPApplication.appContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); 
            linear.setLayoutParams(params);
            linear.setOrientation(LinearLayout.VERTICAL);
            TextView tv = new TextView(MPApplication.appContext);
            tv.setTextColor(Color.RED);
            tv.setTextSize(16);
            tv.setCompoundDrawablePadding((int)(4 * MPApplication.density));
            tv.setPadding(0, p, p, p);
            tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.t2_arrow, 0, 0, 0);
            tv.setText(detail.skin.recommended_goods);
            linear.addView(tv);
            int i = 0;
            for (GoodInfo g : detail.recommended_goodses) {
                // Passing linear with attachToRoot false gives the row LinearLayout params without
                // adding it yet; it is added further down.
                View v = inflater.inflate(R.layout.t2_listitem_b, linear, false); 
                ((URLImageView)v.findViewById(R.id.image)).setImageURL(YeetouchUtil.getSizedImg(g.img,ImageManager.ThemeTwoSizes.ALL_SIZE));
                ((TextView)v.findViewById(R.id.name)).setText(g.name);
                ((TextView)v.findViewById(R.id.price)).setText(String.format("￥%s元", g.price));
                // The row's tag is its index into recommended_goodses, which goodsItemClick reads.
                v.setTag(i);
                v.setOnClickListener(goodsItemClick);
                linear.addView(v);
                i++;
            }
            goodsView = linear;
        }
        return goodsView;
    }
    /**
     * Only a click listener is set here, with no selection listener, so this style shows no detail
     * panel. The Boolean tag tells onItemClick which list the gallery shows.
     */
    private View getThemeA(boolean goods) {
        View v = inflater.inflate(R.layout.t2_list_a, null);
        ((TextView)v.findViewById(R.id.item_text)).setText(goods ? detail.skin.recommended_goods : detail.skin.promotion);
        Gallery g = ((Gallery)v.findViewById(R.id.gallery));
        g.setTag(goods);
        g.setOnItemClickListener(this);
        g.setAdapter(new MyAdapter(goods));
        return v;
    }
    /**
     * One of the two panels is hidden, and the visible one is stored in goodsInfo or promInfo for
     * onItemSelected to fill. If goods and promotions both use style "7", each field holds the
     * panel from its own inflated view.
     */
    private View getThemeB(boolean goods) {
        View v = inflater.inflate(R.layout.t2_list_b, null);
        if (goods) {
            v.findViewById(R.id.prom_info).setVisibility(View.GONE);
            goodsInfo = v.findViewById(R.id.goods_info);
            ((TextView) v.findViewById(R.id.cb)).setText(detail.skin.recommended_goods);
        } else {
            promInfo = v.findViewById(R.id.prom_info);
            v.findViewById(R.id.goods_info).setVisibility(View.GONE);
            ((TextView) v.findViewById(R.id.cb)).setText(detail.skin.promotion);
        }
        Gallery g = ((Gallery)v.findViewById(R.id.goods_gallery));
        g.setAdapter(new MyAdapter(goods));
        g.setTag(goods);
        g.setOnItemClickListener(this);
        g.setOnItemSelectedListener(this);
        return v;
    }
    private View goodsInfo;
    private View promInfo;
    /**
     * Holds only a goods-or-promotions flag and reads the list from detail on every call. getItem
     * returns the position itself, not the data object.
     */
    class MyAdapter  extends BaseAdapter {
        private final boolean goods;
        public MyAdapter(boolean isGoods) {goods = isGoods;}
        @Override
        public int getCount() {
            // A null list gives a count of zero, so the gallery shows nothing and getView is never
            // called.
            return goods ? (detail.recommended_goodses == null ? 0 : detail.recommended_goodses.size())
                    :  detail.promotions == null ? 0 : detail.promotions.size();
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
            // A recycled row is reused as it is; only its image URL is reset for the new position.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.t2_listitem_a, parent, false);
            }
            String url;
            if (goods) {
                url = detail.recommended_goodses.get(position).img;
            } else {
                url = detail.promotions.get(position).img;
            }
            ((URLImageView)convertView.findViewById(R.id.item_img)).setImageURL(YeetouchUtil.getSizedImg(url,ImageManager.ThemeTwoSizes.ALL_SIZE));
            return convertView;
        }
        
    }



    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The tag is set by getThemeA or getThemeB. Only getThemeB galleries register this
        // listener, so only they reach this method.
        boolean goods = (Boolean) parent.getTag();
        if (goods) {
            if (goodsInfo != null) {
                GoodInfo g = detail.recommended_goodses.get(position);
                ((TextView) goodsInfo.findViewById(R.id.goods_name)).setText(g.name);
                ((TextView) goodsInfo.findViewById(R.id.price)).setText(String.format("￥%s元", g.price));
                ((TextView) goodsInfo.findViewById(R.id.goods_desc)).setText(g.info);
            }
        } else {
            // promInfo is still null when the promotion section is not style "7", and then the
            // selection is ignored.
            if (promInfo != null) {
                PromInfo p = detail.promotions.get(position);
                ((TextView) promInfo.findViewById(R.id.prom_name)).setText(p.name);
                ((TextView) promInfo.findViewById(R.id.time)).setText(String.format("有效期：%s 至 %s", p.startTime.substring(0,10),p.thru_date.substring(0, 10)));
                ((TextView) promInfo.findViewById(R.id.prom_desc)).setText(p.info);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Galleries from both getThemeA and getThemeB come here, and position is the same index
        // that the row tags carry.
        boolean goods = (Boolean) parent.getTag();
        if (goods)
        mLis.onGoodsClicked(position);
        else 
        mLis.onPromClicked(position);
    }



    @Override
    public void returnToMain() {
        super.returnToMain();
        // Before createViews, parent is null and there is no tab to select.
        if (parent != null)
            parent.findViewById(menus[0]).performClick();
    }



    /**
     * Fills the goods, group and more tab labels from the skin. It needs parent to be inflated
     * already.
     */
    @Override
    protected void initTags(ClientDetailInfo.Skin info) {
        ((TextView)parent.findViewById(R.id.tag_menu_group)).setText(info.group);
        ((TextView)parent.findViewById(R.id.tag_menu_more)).setText(info.more);
        ((TextView)parent.findViewById(R.id.tag_menu_goods)).setText(info.goods);
        
    }



    /**
     * Needs parent from createViews. It refreshes only the two counter buttons and does not
     * rebuild the sections. The second button now shows check_in_num with a different label than
     * createViews gave it with visit_counts.
     */
    @Override
    public void update(ClientDetailInfo info) {
        super.update(info);
        detail = info;
        ((Button)parent.findViewById(R.id.btn_remark)).setText("点评：" + detail.remark_num);
        ((Button)parent.findViewById(R.id.btn_checkin)).setText("签到：" + detail.check_in_num);
    }
}
