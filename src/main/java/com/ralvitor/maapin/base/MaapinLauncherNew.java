/*
 * Runs the start screen that shows one client's detail, either the app's own client when the
 * intent has no "bids" extra or the merchant named by that extra (poiId), and routes every tap on
 * it to the matching screen. onCreate starts a detail request through HttpTaskFactory, and in
 * own-client mode with nothing cached it also plays a splash fade-in. Network callbacks post to
 * mHandler, which stores the result in detail and calls initViews. initViews builds the page only
 * once three gates hold: animeEnd, getting cleared, and detail non-null. The page is built from
 * detail.skinNew: a menu layout, then a list of themed blocks. State is shared through
 * MPApplication: clientDetail, clientTemp and the checkOrRemarked flag, which makes onResume fetch
 * the detail again.
 */
package com.ralvitor.maapin.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.HttpConfig;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpCallback;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BulletinInfo;
import com.ralvitor.http.info.ClientDetailInfo;
import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.http.info.PoiInfo;
import com.ralvitor.http.info.PromInfo;
import com.ralvitor.http.info.SkinNew;
import com.ralvitor.http.params.ShareParam;
import com.ralvitor.http.tasks.CheckUpdateTask;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.LogoManager;
import com.ralvitor.logic.SingleTaskHttp;
import com.ralvitor.logic.SyncLogic;
import com.ralvitor.logic.gp.GroupLogic;
import com.ralvitor.logic.search.SearchLogic;
import com.ralvitor.logic.search.ShopDetailBean;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.theme.IItemTheme;
import com.ralvitor.maapin.base.theme.IMainViewListener;
import com.ralvitor.maapin.base.theme.IThemeData;
import com.ralvitor.maapin.base.theme.MenuTheme;
import com.ralvitor.maapin.base.theme.SearchTheme;
import com.ralvitor.maapin.base.theme.ThemeManager;
import com.ralvitor.maapin.bulletin.BulletinDetailAct;
import com.ralvitor.maapin.bulletin.BulletinsListSkinAct;
import com.ralvitor.maapin.famous.FamousPromDetailTwoAct;
import com.ralvitor.maapin.famous.FamousStoreProductDetailRequest;
import com.ralvitor.maapin.goods.GoodsDetailTwoAct;
import com.ralvitor.maapin.goods.GoodsListSkinAct;
import com.ralvitor.maapin.groups.GroupsMain;
import com.ralvitor.maapin.insure.InsuranceMainAct;
import com.ralvitor.maapin.my.CheckinListAct;
import com.ralvitor.maapin.my.MyMapingAct;
import com.ralvitor.maapin.promotion.PromDetailTwoAct;
import com.ralvitor.maapin.promotion.PromotionsListSkinAct;
import com.ralvitor.maapin.search.ShareAct;
import com.ralvitor.maapin.search.ShopCommentAct;
import com.ralvitor.maapin.search.ShopDetailAct;
import com.ralvitor.maapin.search.ShopMapAct;
import com.ralvitor.maapin.settings.FeedBackAct;
import com.ralvitor.maapin.settings.UpdateAct;
import com.ralvitor.maapin.settings.account.LoginAct;
import com.ralvitor.maapin.settings.friends.InviteFriendsMainAct;
import com.ralvitor.maapin.traffic.TrafficExtra;
import com.ralvitor.maapin.traffic.TrafficMainAct;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.util.gps.GPSConstInfo;
import com.ralvitor.widget.BannerView;
import com.ralvitor.widget.URLImageView;

import java.io.File;

/**
 * Implements the listener interfaces of the themed views and menus, so each menu, item, banner and
 * search action built in initViews calls back into this activity.
 */
public class MaapinLauncherNew extends BaseActivity implements IDataCallback<ClientDetailInfo>, View.OnClickListener,
        IMainViewListener, MenuTheme.OnMenuItemClicked, IItemTheme.ItemClieck {

    /**
     * Detail currently shown; null until the first response arrives, or copied from
     * MPApplication.clientDetail at start. Most tap handlers check it before use.
     */
    private ClientDetailInfo detail;
    /**
     * One of the three gates of initViews; set when the splash fade ends, or at once on the paths
     * that show no splash.
     */
    private boolean animeEnd;
    /**
     * True once the main layout has been built; later initViews calls then only refresh the
     * counters.
     */
    private boolean inited;
    /**
     * Created only on the splash path, so onGetData caches a new startup image only in that case.
     */
    private LogoManager lm;
    /**
     * Kept in a field because the handler in onGroupMenuCliecked reads it after the join request
     * returns.
     */
    private String extPoiId;

    /**
     * Picks one of three start modes. With "bids", it shows the loading layout, skips the splash
     * and requests. Without "bids" and with no cached client detail, the splash and the request
     * run side by side, and whichever finishes last builds the page. With a cached detail, it
     * builds at once with no request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStringExtra can return null. Every check uses TextUtils.isEmpty, so null and "" both
        // mean own-client mode.
        poiId = this.getIntent().getStringExtra("bids");
        // Created before any request because favorite, subscribe and share in moreLis call it.
        logic = new SearchLogic();
        if (!TextUtils.isEmpty(poiId)) {
            setContentView(R.layout.mapin_loading);
            // No splash in merchant mode, so the animation gate is opened here before the request.
            animeEnd = true;
            getDetail();
        } else {
            if (MPApplication.clientDetail == null) {
                lm = new LogoManager();
                showImageAnime(lm.getBitmapForShow());
                getDetail();
            } else {
                // The cached detail is reused as is; getting stays false, so initViews passes all
                // gates right away.
                animeEnd = true;
                detail = MPApplication.clientDetail;
                initViews();
            }
        }
    }

    /**
     * Empty means own-client mode; a non-empty value is the merchant id sent with requests and
     * extras.
     */
    private String poiId = "";

    /**
     * On each return to the foreground, syncs the login button and avatar in own-client mode, and
     * fetches the detail again when another screen has set MPApplication.checkOrRemarked.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (TextUtils.isEmpty(poiId)) {
            // The login views exist only after initViews has set mapin_main; before that the
            // splash or loading layout is showing.
            if (inited) {
                if (MPApplication.isLogin()) {
                    findViewById(R.id.btn_login).setVisibility(View.GONE);
                    findViewById(R.id.my_icon).setVisibility(View.VISIBLE);
                    URLImageView v = (URLImageView) ((ViewGroup) findViewById(R.id.my_icon)).getChildAt(0);
                    v.setImageURL(MPApplication.user.getUserImage());
                }
                // Publishes this activity's detail as MPApplication.clientTemp again every time it
                // resumes.
                MPApplication.clientTemp = detail;
                if (MPApplication.checkOrRemarked) {
                    getDetail();
                    // The flag is cleared even when getDetail ignores the call because a request
                    // is already in flight.
                    MPApplication.checkOrRemarked = false;
                }
            }
        } else {
            if (MPApplication.checkOrRemarked) {
                getDetail();
                MPApplication.checkOrRemarked = false;
            }
        }
    }

    /**
     * True while a detail request is in flight. It blocks duplicate requests and holds back
     * initViews, and both handler branches clear it.
     */
    private boolean getting;

    /**
     * Both modes create the same task type, and SingleTaskHttp wraps this activity so the result
     * arrives in onGetData or onError. Own-client mode sends through sendRequestOfSpecialPL with
     * null params; merchant mode passes poiId as the task parameter.
     */
    private void getDetail() {
        if (!getting) {
            getting = true;

            if (TextUtils.isEmpty(poiId)) {
                IHttpTask t = HttpTaskFactory.getFactory().createTask(4156);
                HttpTaskFactory.getFactory().sendRequestOfSpecialPL(new SingleTaskHttp<ClientDetailInfo>(this),
                        null, t);
            } else {
                IHttpTask t = HttpTaskFactory.getFactory().createTask(4156);
                t.setParams(poiId);
                HttpTaskFactory.getFactory().sendRequest(new SingleTaskHttp<>(this), t);
            }
        }
    }

    /**
     * One listener for the top bar buttons, the shop description dialog rows, the banner text and
     * the menu-layer views, told apart by view id.
     */
    @Override
    public void onClick(View v) {
        if (R.id.shop_loc == v.getId()) {
            // The route entry sits at index 3 of more and index 0 of more2, so the index matching
            // the mode reuses moreLis's route case; the null dialog argument is not read there.
            moreLis.onClick(null, TextUtils.isEmpty(poiId) ? 3 : 0); // 路线查询: 商户模式的列表里是 0
            shopDesc.dismiss();
        } else if (R.id.shop_tel == v.getId()) {
            // The dialog holding this row is only built when detail is non-null, so detail can be
            // read here.
            String str = detail.view_more.phone;
            if (TextUtils.isEmpty(str)) {
                Toast.makeText(this, "没有此店电话!", Toast.LENGTH_SHORT).show();
            } else {
                // A device with no dialer throws when starting ACTION_DIAL; the catch turns that
                // into a toast.
                try {
                    Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + str));
                    startActivity(it);
                } catch (Exception e) {
                    Toast.makeText(this, "您的设备不支持电话功能。", Toast.LENGTH_SHORT).show();
                }
            }
            shopDesc.dismiss();
        } else if (R.id.btn_login == v.getId()) {
            onLoginClicked(v);
        } else if (R.id.my_icon == v.getId()) {
            onUserImageClicked();
        } else if (R.id.btn_ground == v.getId()) {
            onGroundClicked(v);
        } else if (R.id.btn_remark == v.getId()) {
            onRemarkCliecked(v);
        } else if (R.id.shop_tj == v.getId()) {
            TextView t = (TextView) v;
            // The full banner dialog opens only when the text spans more than three lines; shorter
            // text gets no action.
            if (t.getLineCount() > 3) {
                onShopDetailClicked();
            }
        } else if (R.id.menu_remark == v.getId()) {
            onRemarkCliecked(v);
        } else if (R.id.menu_logo == v.getId()) {
            onShopImageClicked();
        }
    }

    /**
     * Copies the fields the check-in and comment screens read from the current detail. Needs
     * detail and detail.view_more to be non-null; isSpecial is set only in own-client mode.
     */
    private PoiInfo getPoiFromDetail() {
        PoiInfo poi = new PoiInfo();
        poi.name = detail.name;
        poi.addr = detail.view_more.addr;
        poi.poi_lat = detail.poi_lat;
        poi.poi_lon = detail.poi_lon;
        poi.id = detail.id;
        poi.image_url = detail.image_url;
        if (TextUtils.isEmpty(poiId)) {
            poi.isSpecial = true;
        }
        poi.kpi1_name = detail.kpi1_name;
        poi.kpi2_name = detail.kpi2_name;
        poi.kpi3_name = detail.kpi3_name;
        return poi;
    }

    /**
     * May be called off the UI thread, so the reason goes to mHandler as message 1.
     */
    @Override
    public void onError(String reason) {
        mHandler.sendMessage(mHandler.obtainMessage(1, reason));
    }

    /**
     * Posts the data for view building first, then works out on the calling thread whether to
     * cache a new startup image. Only the file name after the last "/" is compared with the saved
     * one: for ".../img/s1.jpg" it compares "s1.jpg". If the names differ, it saves from the full
     * URL and a sized variant of that name. Nothing is cached when lm is null, that is in merchant
     * mode or when starting from a cached detail.
     */
    @Override
    public void onGetData(ClientDetailInfo data) {
        mHandler.sendMessage(mHandler.obtainMessage(0, data));
        String url = data.startup_image_url;
        if (lm != null && !TextUtils.isEmpty(url)) {
            int i = url.lastIndexOf("/");
            if (i != -1) {
                url = url.substring(i + 1);
            }
            String str = lm.getSavedName();
            if (!url.equals(str)) {
                lm.saveBitmap(data.startup_image_url,
                        YeetouchUtil.getSizedImg(url, ImageManager.StartPageSize.getSize()));
            }
        }
    }

    /**
     * Message 0 carries a ClientDetailInfo, 1 a request error, and 2 a text to toast from
     * favorite, subscribe or share.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                detail = (ClientDetailInfo) msg.obj;
                // getting must be cleared before initViews, which returns at once while a request
                // is marked in flight.
                getting = false;
                initViews();
            } else if (msg.what == 1) {
                getting = false;
                // An error dialog appears only when nothing has been shown yet; a failed refresh
                // keeps the old page and only clears getting.
                if (detail == null) {
                    Dialog d = new AlertDialog.Builder(MaapinLauncherNew.this).setTitle("出错啦").setMessage("" + msg.obj)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming exits the whole app in own-client mode, and
                                    // closes only this screen in merchant mode.
                                    if (TextUtils.isEmpty(poiId)) {
                                        YeetouchUtil.exit(MaapinLauncherNew.this);
                                    } else {
                                        finish();
                                    }
                                }
                            }).create();
                    // show can throw BadTokenException if the activity's window is already gone,
                    // for example while finishing.
                    try {
                        d.show();
                    } catch (WindowManager.BadTokenException e) {
                        e.printStackTrace();
                    }
                }
            } else if (msg.what == 2) {
                // Toasts through the application context so the message does not depend on this
                // activity's window.
                Toast.makeText(getApplicationContext(), "" + msg.obj, Toast.LENGTH_SHORT).show();
            }
        };
    };

    /**
     * Called from onCreate, the splash end and mHandler; the gates make it build only once the
     * request and splash are both done. The first pass builds the whole page; later passes refresh
     * only the counters.
     */
    private void initViews() {
        if (animeEnd && !getting && detail != null) {
            if (!inited) {
                // The layout is set only on the first pass, so a refresh does not throw away the
                // built views.
                setContentView(R.layout.mapin_main);
            }
            if (MPApplication.clientDetail == null) {
                // Only the first detail loaded in the process is stored here, whichever mode
                // loaded it; later modes read its id as a fallback.
                MPApplication.clientDetail = detail;
            }
            MPApplication.clientTemp = detail;

            if (inited) {
                TextView tv = (TextView) findViewById(R.id.btn_remark);
                // Finding btn_remark picks where the counters are shown; without it, the
                // menu-layer text menu_tj holds the visit count.
                if (tv != null) {
                    tv.setText("点评：" + detail.remark_num);
                    ((TextView) findViewById(R.id.btn_checkin)).setText("访问量：" + detail.visit_counts);
                } else {
                    ((TextView) findViewById(R.id.menu_tj)).setText("访问量\n" + detail.visit_counts);
                }
                return;
            }

            // Set before building, so any later call, such as a refetch from onResume, takes the
            // refresh branch above.
            inited = true;

            if (TextUtils.isEmpty(poiId)) {
                ((TextView) findViewById(R.id.title)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            View tip = findViewById(R.id.tip);
            if (TextUtils.isEmpty(poiId)) {
                tip.setVisibility(View.GONE);
            } else {
                // showed is static, so the tip fades only on the first merchant screen in the
                // process. It waits 3000 ms, fades over 1000 ms, and fillAfter keeps it invisible;
                // later screens hide it at once.
                if (!showed) {
                    AlphaAnimation a = new AlphaAnimation(1, 0);
                    a.setDuration(1000);
                    a.setStartOffset(3000);
                    a.setFillAfter(true);
                    tip.startAnimation(a);
                    showed = true;
                } else {
                    tip.setVisibility(View.GONE);
                }

                // In merchant mode a tap on the title asks for confirmation, then opens
                // detail.download_url in a viewer, or toasts if the URL is empty.
                findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(MaapinLauncherNew.this).setTitle("下载提示")
                                .setMessage("您确定要下载 " + detail.name + " 的客户端吗？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (TextUtils.isEmpty(detail.download_url)) {
                                            Toast.makeText(getApplicationContext(), "暂时没有获取到下载地址。", Toast.LENGTH_SHORT)
                                                    .show();
                                        } else {
                                            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(detail.download_url));
                                            startActivity(it);
                                        }
                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                });
            }
            ((TextView) findViewById(R.id.title)).setText(detail.name);

            // The top bar colour comes from the theme's "top_bar" tag.
            findViewById(R.id.top_bar).setBackgroundColor(ThemeManager.getColorByTag("top_bar"));
            // Login, avatar and ground buttons are wired only in own-client mode; merchant mode
            // hides all three.
            if (TextUtils.isEmpty(poiId)) {
                findViewById(R.id.btn_login).setOnClickListener(this);
                findViewById(R.id.my_icon).setOnClickListener(this);
                findViewById(R.id.btn_ground).setOnClickListener(this);
                if (MPApplication.isLogin()) {
                    ViewGroup vg = ((ViewGroup) findViewById(R.id.my_icon));
                    vg.setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_login).setVisibility(View.GONE);

                    URLImageView v = (URLImageView) vg.getChildAt(0);
                    v.setImageURL(MPApplication.user.getUserImage());

                } else {
                    findViewById(R.id.btn_login).setVisibility(View.VISIBLE);
                    findViewById(R.id.my_icon).setVisibility(View.GONE);
                }
            } else {
                findViewById(R.id.btn_login).setVisibility(View.GONE);
                findViewById(R.id.my_icon).setVisibility(View.GONE);
                findViewById(R.id.btn_ground).setVisibility(View.GONE);
            }

            // An sns position of "2" selects the menu-layer layout with a toggle button and hides
            // menu_1 and content. Any other value selects the logo and banner layout with menus in
            // menu_linear1.
            if ("2".equals(detail.skinNew.sns.position)) {
                findViewById(R.id.btn_show_menus).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The toggle flips the menus container inside menu_linear2 between visible
                        // and gone.
                        View view = findViewById(R.id.menu_linear2).findViewById(R.id.menus);
                        if (view.getVisibility() == View.VISIBLE) {
                            view.setVisibility(View.GONE);
                        } else {
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                });

                findViewById(R.id.menu_1).setVisibility(View.GONE);
                findViewById(R.id.content).setVisibility(View.GONE);

                View menuLayer = findViewById(R.id.menu_linear2);
                // MenuTheme fills the container from the skin and reports taps to this activity's
                // onMenuClicked.
                MenuTheme.getMenuView(detail.skinNew, this, (ViewGroup) menuLayer.findViewById(R.id.menus));
                URLImageView iv = (URLImageView) menuLayer.findViewById(R.id.menu_logo);
                iv.setImageURL(YeetouchUtil.getSizedImg(detail.logo_image_url, ImageManager.LOGOSize.getSize()));
                iv.setOnClickListener(this);
                TextView tj = (TextView) findViewById(R.id.menu_tj);
                tj.setText("访问量\n" + detail.visit_counts);
                menuLayer.findViewById(R.id.menu_remark).setOnClickListener(this);
            } else {
                // The marker file makes the usage tip appear only on the first start
                File f = new File(getFilesDir() + "/tip");
                // The marker is created before the tip is shown; if creating it fails, the error
                // is ignored and the tip shows again on the next start.
                if (!f.exists()) {
                    try {
                        f.getParentFile().mkdirs();
                        f.createNewFile();
                    } catch (Exception e) {
                    }
                    View tipView = findViewById(R.id.tip_linear);
                    tipView.setVisibility(View.VISIBLE);
                    tipView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            v.setVisibility(View.GONE);
                        }
                    });
                }

                URLImageView logo = (URLImageView) findViewById(R.id.shop_logo);
                logo.setImageURL(YeetouchUtil.getSizedImg(detail.logo_image_url, ImageManager.LOGOSize.getSize()));
                logo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onShopImageClicked();
                    }
                });

                // Blinks the logo: alpha is 1 minus a sine of 4 cycles over 2000 ms, about 500 ms
                // per blink. The sine is zero at the end, and there is no fillAfter, so the logo
                // ends fully opaque.
                AlphaAnimation a = new AlphaAnimation(1, 0);
                a.setDuration(2000);
                CycleInterpolator i = new CycleInterpolator(4);
                a.setInterpolator(i);
                logo.startAnimation(a);

                findViewById(R.id.btn_remark).setOnClickListener(this);
                ((TextView) findViewById(R.id.btn_checkin)).setText("访问量：" + detail.visit_counts);
                findViewById(R.id.menu_linear2).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.btn_remark)).setText("点评：" + detail.remark_num);
                ((TextView) findViewById(R.id.shop_tj)).setText(detail.banner);
                findViewById(R.id.shop_tj).setOnClickListener(this);
                // In this layout the menus go into menu_linear1, and taps come back through
                // onMenuClicked as in the other layout.
                MenuTheme.getMenuView(detail.skinNew, this, (ViewGroup) findViewById(R.id.menu_linear1));
            }

            // Adds one block to b_area for each function, in the order the skin lists them.
            // "search" builds a search bar. Every other function needs a theme item for its style:
            // a style with no item is skipped, and a known style with an unknown name adds no
            // view.
            SkinNew.functions[] fs = detail.skinNew.functions;
            ViewGroup vg = (ViewGroup) findViewById(R.id.b_area);
            for (SkinNew.functions f : fs) {
                View v = null;
                if ("search".equals(f.function.name)) {
                    v = SearchTheme.getSearchBar(f.function.style, new SearchTheme.OnSearchListener() {

                        @Override
                        public void onSearch(EditText edit, String key) {
                            // A blank or whitespace-only key sets an error on the field instead of
                            // searching.
                            if (TextUtils.isEmpty(key) || key.trim().length() == 0) {
                                edit.setError("请输入关键字。");
                            } else {
                                onSearchCliecked(key, edit);
                            }
                        }
                    });
                } else {
                    IItemTheme t = ThemeManager.getItem(f.function.style);
                    if (t == null) {
                    	continue;
                    } else if ("promotion".equals(f.function.name)) {
                        // Each block title is a fixed prefix plus the skin's tag name, and the
                        // list comes from the matching detail field.
                        v = t.getView("推荐"+detail.skinNew.tags.promotion, detail.promotions);
                    } else if ("goods".equals(f.function.name)) {
                        v = t.getView("推荐"+detail.skinNew.tags.goods, detail.recommended_goodses);
                    } else if ("bulletin".equals(f.function.name)) {
                        v = t.getView("最新"+detail.skinNew.tags.bulletin, detail.recommended_bulletions);
                    } else if ("focus_pic".equals(f.function.name)) {
                        v = t.getView("最新焦点", detail.focuses);
                    }
                    // Item taps in each themed block come back through onItemClicked with the
                    // tapped position.
                    t.setOnItemClieck(this);
                }
                if (v != null) {
                    vg.addView(v);
                }
            }
        }
    }

    /**
     * Static, so it lasts across instances of this activity for the whole process.
     */
    private static boolean showed = false;

    /**
     * Shows the cached startup bitmap full screen and fades it in over 3000 ms. When the fade
     * ends, animeEnd is set and initViews is tried; if the detail has not arrived yet, the later
     * handler message builds the page instead.
     */
    private void showImageAnime(Bitmap bm) {
        ImageView iv = new ImageView(this);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setImageBitmap(bm);
        setContentView(iv);

        AlphaAnimation a = new AlphaAnimation(0, 1);
        a.setDuration(3000);
        a.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animeEnd = true;
                initViews();
            }
        });
        iv.startAnimation(a);
    }

    /**
     * Merchant mode just closes. Own-client mode asks before exiting the app, and the confirmation
     * dialog is built once and reused.
     */
    @Override
    public void onBackPressed() {
        if (!TextUtils.isEmpty(poiId)) {
            finish();
        } else {
            if (exitDialog == null) {
                exitDialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("您要退出程序吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                YeetouchUtil.exit(MaapinLauncherNew.this);
                            }
                        }).setNegativeButton("取消", null).create();
            }
            exitDialog.show();
        }
    }

    private Dialog exitDialog;

    @Override
    public void onBannerCliecked(BannerView v) {
        String str = v.getCurrentLink();
        if (str != null) {
            try {
                Intent it = new Intent(Intent.ACTION_VIEW);
                it.setData(Uri.parse(str));
                startActivity(Intent.createChooser(it, "请选择浏览器。"));
            } catch (Exception e) {
            }
        }

    }

    @Override
    public void onCheckinCliecked(View v) {
        Intent it = new Intent(this, CheckinListAct.class);
        it.putExtra(IntentExtras.EXTRA_POI, getPoiFromDetail());
        startActivity(it);
    }

    /**
     * The list screen gets poiId in merchant mode, else the cached own client's id; nothing
     * happens before the detail has loaded.
     */
    @Override
    public void onGoodsMenuCliecked(View v) {
        if (detail != null) {
            Intent it = new Intent(MaapinLauncherNew.this, GoodsListSkinAct.class);
            if(!TextUtils.isEmpty(poiId)){
                it.putExtra("bids", poiId);
            }else{
                it.putExtra("bids", MPApplication.clientDetail.id);
            }
            startActivity(it);
        }
    }

    /**
     * Same id choice as the goods menu, for the promotions list.
     */
    public void onPromotionsMenuCliecked() {
        if (detail != null) {
            Intent it = new Intent(MaapinLauncherNew.this, PromotionsListSkinAct.class);
            if(!TextUtils.isEmpty(poiId)){
                it.putExtra("bids", poiId);
            }else{
                it.putExtra("bids", MPApplication.clientDetail.id);
            }
            
            startActivity(it);
        }
    }

    /**
     * Same id choice as the goods menu, for the bulletins list.
     */
    public void onBulletinsMenuCliecked() {
        if (detail != null) {
            Intent it = new Intent(MaapinLauncherNew.this, BulletinsListSkinAct.class);
            if (!TextUtils.isEmpty(poiId)) {
                it.putExtra("bids", poiId);
            } else {
                it.putExtra("bids", MPApplication.clientDetail.id);
            }
            startActivity(it);
        }
    }

    @Override
    public void onGroundClicked(View v) {
        Intent it = new Intent(this, MapinGroundAct.class);
        startActivity(it);
    }

    /**
     * Runs only when HttpConfig.checkAndToLogin returns false. It joins the group of poiId in
     * merchant mode, else of the cached own client. The local handler is created on the calling
     * thread, so the join callback's result switches back to it before opening GroupsMain or
     * toasting the error.
     */
    @Override
    public void onGroupMenuCliecked(View v) {
        if (!HttpConfig.checkAndToLogin(this)) {
            extPoiId = MPApplication.clientDetail.id;
            if (!TextUtils.isEmpty(poiId)) {
                extPoiId = poiId;
            }
            Handler localHandler = new Handler() {
                public void handleMessage(Message msg) {
                    hidePsDialog();
                    if (msg.what == 0) {
                        Intent intent = new Intent(baseContext, GroupsMain.class);
                        intent.putExtra("poiId", extPoiId);
                        startActivity(intent);
                    } else
                        showToast((CharSequence) msg.obj);
                }
            };
            IDataCallback<String> dataCallback = new IDataCallback<String>() {

                @Override
                public void onGetData(String data) {
                    localHandler.sendEmptyMessage(0);
                }

                @Override
                public void onError(String reason) {
                    localHandler.sendMessage(localHandler.obtainMessage(1, reason));
                }
            };
            new GroupLogic().JoinGroup(extPoiId, dataCallback);
        }
    }

    /**
     * Toggles the login state: it opens the login screen when logged out, and logs out otherwise.
     * In own-client mode it then puts the login button back in place of the avatar.
     */
    @Override
    public void onLoginClicked(View v) {
        if (!MPApplication.isLogin()) {
            startActivity(new Intent(this, LoginAct.class));
        } else {
            MPApplication.appContext.logout();
            if (TextUtils.isEmpty(poiId)) {
                findViewById(R.id.my_icon).setVisibility(View.GONE);
                findViewById(R.id.btn_login).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onMainMenuCliecked(View v) {
    }

    /**
     * Turns a degree string into integer microdegrees, for example "39.5" gives 39500000. Empty or
     * unparsable input gives 0.
     */
    private int strToE6(String poiLat) {
        int i = 0;

        if (!TextUtils.isEmpty(poiLat)) {
            try {
                i = (int) (Double.parseDouble(poiLat) * 1E6);
            } catch (Exception e) {
            }
        }

        return i;

    }

    /**
     * The dialog is rebuilt on each open so that entry 0 of more shows the current login state. A
     * second tap while it is showing is ignored.
     */
    @Override
    public void onMoreMenuCliecked(View v) {
        if ((moreDialog == null) || (!moreDialog.isShowing())) {
            more[0] = MPApplication.isLogin() ? "注销" : "登陆";
            moreDialog = new AlertDialog.Builder(this).setItems(TextUtils.isEmpty(poiId) ? more : more2, moreLis)
                    .create();
            moreDialog.show();
        }
    }

    private AlertDialog moreDialog;
    /**
     * Positions must match the own-client switch cases in moreLis; entry 0 is rewritten on each
     * open.
     */
    private String[] more = new String[] { "注销", "用户邀请", "用户反馈", "路线查询", "设置我的位置", "检查更新", "关于" };
    /**
     * Positions must match the merchant switch cases in moreLis.
     */
    private String[] more2 = new String[] { "路线查询", "转发", "收藏", "订阅" };

    /**
     * which indexes more in own-client mode and more2 in merchant mode, so each case number
     * depends on the mode checked first.
     */
    private DialogInterface.OnClickListener moreLis = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (TextUtils.isEmpty(poiId)) {
                switch (which) {
                case 0:
                    onLoginClicked(null);
                    break;
                case 1:
                    // Built once and reused. Choice 0 opens an SMS composer with the client name
                    // and download URL filled in; choice 1 opens the friend-invite screen.
                    if (inviteDialog == null) {
                        inviteDialog = new AlertDialog.Builder(MaapinLauncherNew.this).setItems(new String[] { "短信邀请",
                                "邮件邀请" }, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    String text = detail.name + "，功能很不错，我正在用。免费下载地址：" + detail.download_url;
                                    Intent it = new Intent(Intent.ACTION_VIEW);
                                    it.putExtra("sms_body", text);
                                    it.setType("vnd.android-dir/mms-sms");
                                    startActivity(Intent.createChooser(it, "请选择"));
                                    return;
                                } else {
                                    startActivity(new Intent(MaapinLauncherNew.this, InviteFriendsMainAct.class));
                                }
                            }
                        }).create();
                    }

                    inviteDialog.show();

                    break;
                case 2:
                    // Feedback opens only when checkAndToLogin returns false.
                    if (HttpConfig.checkAndToLogin(MaapinLauncherNew.this)) break;
                    startActivity(new Intent(MaapinLauncherNew.this, FeedBackAct.class));
                    break;
                case 3:
                    if (detail == null) {
                        Toast.makeText(getApplicationContext(), "没有获取到商家信息。", Toast.LENGTH_SHORT).show();
                    } else {
                        // A latitude of 0 counts as no location fix, so only the shop map opens,
                        // with a toast; otherwise a transit route to the shop opens.
                        if (GPSConstInfo.getLatitudeE6() == 0) {
                            // 地图
                            Toast.makeText(getApplicationContext(), "无法获取您的位置。", Toast.LENGTH_SHORT).show();
                            Intent it = new Intent(getApplicationContext(), ShopMapAct.class);
                            ShopDetailBean p = new ShopDetailBean();
                            p.addr = detail.view_more.addr;
                            p.name = detail.name;
                            p.lat = strToE6(detail.poi_lat);
                            p.lng = strToE6(detail.poi_lon);
                            it.putExtra("shop", p);

                            startActivity(it);
                        } else {
                            // 公交
                            Intent it = new Intent(getApplicationContext(), TrafficMainAct.class);
                            // SINGLE_TOP reuses a TrafficMainAct already on top instead of
                            // stacking a new one.
                            it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            TrafficExtra e = new TrafficExtra();
                            e.addr = detail.view_more.addr;
                            e.name = detail.name;
                            e.targetLat = strToE6(detail.poi_lat);
                            e.targetLon = strToE6(detail.poi_lon);
                            it.putExtra(IntentExtras.EXTRA_TRAFFIC, e);
                            startActivity(it);
                        }
                    }
                    break;
                case 4:
                    Intent it = new Intent(MaapinLauncherNew.this, SetMyLocAct.class);
                    startActivity(it);
                    break;
                case 5:
                    checkUpdate();
                    break;
                case 6:
                    it = new Intent(MaapinLauncherNew.this, About.class);
                    startActivity(it);
                    break;
                default:
                    break;
                }
            } else {
                switch (which) {
                case 0:
                    if (detail == null) {
                        Toast.makeText(getApplicationContext(), "没有获取到商家信息。", Toast.LENGTH_SHORT).show();
                    } else {
                        // Same fix check as the own-client route case.
                        if (GPSConstInfo.getLatitudeE6() == 0) {
                            // 地图
                            Toast.makeText(getApplicationContext(), "无法获取您的位置。", Toast.LENGTH_SHORT).show();
                            Intent it = new Intent(getApplicationContext(), ShopMapAct.class);
                            ShopDetailBean p = new ShopDetailBean();
                            p.addr = detail.view_more.addr;
                            p.name = detail.name;
                            p.lat = strToE6(detail.poi_lat);
                            p.lng = strToE6(detail.poi_lon);
                            it.putExtra("shop", p);

                            startActivity(it);
                        } else {
                            // 公交
                            Intent it = new Intent(getApplicationContext(), TrafficMainAct.class);

                            it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            TrafficExtra e = new TrafficExtra();
                            e.addr = detail.view_more.addr;
                            e.name = detail.name;
                            e.targetLat = strToE6(detail.poi_lat);
                            e.targetLon = strToE6(detail.poi_lon);
                            it.putExtra(IntentExtras.EXTRA_TRAFFIC, e);
                            startActivity(it);
                        }
                    }
                    break;
                case 1: // 分享
                    // Sharing needs the login check to return false. The choice dialog is built
                    // once and its choice is handled by shareLis.
                    if (!HttpConfig.checkAndToLogin(MaapinLauncherNew.this)) {
                        if (share == null) {
                            share = new AlertDialog.Builder(MaapinLauncherNew.this).setInverseBackgroundForced(true)
                                    .setTitle("分享").setIcon(R.drawable.b8)
                                    .setItems(new String[] { "站内信", "微博社区" }, shareLis).create();
                        }
                        share.show();
                    }
                    break;
                case 2: // 收藏该店
                    if (!HttpConfig.checkAndToLogin(MaapinLauncherNew.this)) {
                        // Success text and error text both go to mHandler as message 2 and end up
                        // as a toast.
                        logic.addFavoitePoi(poiId, new IDataCallback<String>() {

                            @Override
                            public void onError(String reason) {
                                mHandler.sendMessage(mHandler.obtainMessage(2, reason));
                            }

                            @Override
                            public void onGetData(String data) {
                                mHandler.sendMessage(mHandler.obtainMessage(2, data));
                            }
                        });
                    }
                    break;
                case 3:
                    if (!HttpConfig.checkAndToLogin(MaapinLauncherNew.this)) {
                        // Subscribes to poiId; the reply is toasted the same way as favorite.
                        logic.addSubscribe(poiId, new IDataCallback<String>() {
                            @Override
                            public void onError(String reason) {
                                mHandler.sendMessage(mHandler.obtainMessage(2, reason));
                            }

                            @Override
                            public void onGetData(String data) {
                                mHandler.sendMessage(mHandler.obtainMessage(2, data));
                            }
                        });
                    }
                default:
                    break;
                }
            }
        }
    };

    /**
     * Choice 0 opens the in-app share screen for this merchant under the "pois" tab. Any other
     * choice opens the sync dialog, and a non-empty sns string from it shares poiId there. Errors
     * from the sync dialog are ignored.
     */
    private DialogInterface.OnClickListener shareLis = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == 0) {
                Intent it = new Intent(MaapinLauncherNew.this, ShareAct.class);
                ShareParam sp = new ShareParam();
                sp.tab_name = "pois";
                sp.tab_id = poiId;
                it.putExtra("share", sp);
                startActivity(it);
            } else {
                SyncLogic.createSyncDialog(MaapinLauncherNew.this, new IDataCallback<String>() {

                    @Override
                    public void onGetData(String data) {
                        String sns = data;
                        if (!TextUtils.isEmpty(sns)) {
                            logic.sharePoi(null, sns, poiId, new IDataCallback<String>() {

                                @Override
                                public void onError(String reason) {
                                    mHandler.sendMessage(mHandler.obtainMessage(2, reason));
                                }

                                @Override
                                public void onGetData(String data) {
                                    mHandler.sendMessage(mHandler.obtainMessage(2, data));
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(String reason) {
                    }
                }).show();
            }
        }
    };

    private Dialog inviteDialog;
    private Dialog share;
    private SearchLogic logic;

    @Override
    public void onRemarkCliecked(View v) {
        Intent it = new Intent(this, ShopCommentAct.class);
        it.putExtra(IntentExtras.EXTRA_POI, getPoiFromDetail());
        it.putExtra("fromVip", true);
        startActivity(it);
    }

    /**
     * Shows a progress dialog and sends the update-check task. The raw callback unwraps the first
     * handler, and an empty or null result becomes an error. Both outcomes reach updateHandler,
     * which hides the dialog.
     */
    private void checkUpdate() {
        showPsDialog("检查更新……");
        IDataCallback<CheckUpdateTask.CheckUpdateHandler> callback = new IDataCallback<CheckUpdateTask.CheckUpdateHandler>() {

            @Override
            public void onGetData(CheckUpdateTask.CheckUpdateHandler handler) {
                updateHandler.sendMessage(updateHandler.obtainMessage(1, handler));
            }

            @Override
            public void onError(String reason) {
                updateHandler.sendMessage(updateHandler.obtainMessage(2, reason));
            }
        };
        CheckUpdateTask task = (CheckUpdateTask) HttpTaskFactory.getFactory().createTask(15728681);
        HttpTaskFactory.getFactory().sendRequest(new IHttpCallback() {
            @Override
            public void onGetData(Object[] taskHandlers) {
                if (taskHandlers == null || taskHandlers.length == 0 || taskHandlers[0] == null) {
                    onError("获取数据失败，请检查网络状态。");
                } else {
                    callback.onGetData((CheckUpdateTask.CheckUpdateHandler) taskHandlers[0]);
                }
            }

            @Override
            public void onError(String reason) {
                callback.onError(reason);
            }
        }, task);
    }

    /**
     * code is a bit set: bit 2 means a forced update and bit 4 an optional one, checked in that
     * order. So code 6 opens a forced update, code 4 an optional one, and code 0 does nothing.
     * NEW_TASK is needed because the screen starts from the application context.
     */
    private Handler updateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            hidePsDialog();
            switch (msg.what) {
            case 1:
                CheckUpdateTask.CheckUpdateHandler handler = (CheckUpdateTask.CheckUpdateHandler) msg.obj;
                if (handler.code != 0) {
                    if ((handler.code & 2) != 0) {
                        Intent it = new Intent(MPApplication.appContext, UpdateAct.class);
                        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        it.putExtra(IntentExtras.EXTRA_FORCE_UPDATE, true);
                        it.putExtra("dldUrl", handler.dldUrl);
                        it.putExtra("updInfo", handler.desc);
                        MPApplication.appContext.startActivity(it);
                    } else if ((handler.code & 4) != 0) {
                        Intent it = new Intent(MPApplication.appContext, UpdateAct.class);
                        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        it.putExtra("dldUrl", handler.dldUrl);
                        it.putExtra("updInfo", handler.desc);
                        MPApplication.appContext.startActivity(it);
                    }
                }
                break;
            case 2:
                showToast((CharSequence) msg.obj);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Passes this detail's id, the skin's promotion and goods tag names, and the keyword to the
     * search screen.
     */
    @Override
    public void onSearchCliecked(String keyWord, View v) {
        if (detail != null) {
            Intent it = new Intent(MaapinLauncherNew.this, LaunchSearchClientComplexAct.class);
            it.putExtra("bids", detail.id);
            it.putExtra(IntentExtras.EXTRA_PROM_NAME,detail.skinNew.tags.promotion );
            it.putExtra(IntentExtras.EXTRA_GOODS_NAME, detail.skinNew.tags.goods);
            it.putExtra("kw", keyWord);
            startActivity(it);
        }
    }

    /**
     * postion indexes recommended_goodses, the same list the goods block was built from.
     */
    @Override
    public void onGoodsClicked(int postion) {
    	if (detail != null) {
            Intent it = new Intent(baseContext, GoodsDetailTwoAct.class);
            it.putExtra("good", detail.recommended_goodses.get(postion));
            startActivity(it);
        }
    }

    @Override
    public void onPromClicked(int postion) {
    	 // postion indexes detail.promotions, the list given to the promotion block.
    	 if (detail != null) {
             Intent i = new Intent(baseContext, PromDetailTwoAct.class);
             i.putExtra("prom", detail.promotions.get(postion));
             startActivity(i);
         }
    }

    /**
     * Only the bulletin id is passed; the detail screen works from that id alone.
     */
    public void onBulletinDetail(int postion) {
        Intent i = new Intent(baseContext, BulletinDetailAct.class);
        BulletinInfo info = new BulletinInfo();
        info.id = detail.recommended_bulletions.get(postion).id;
        i.putExtra("good", info);
        startActivity(i);
    }

    /**
     * name is the focus's action_name. A "link" action type opens that name as a URL in a browser
     * chooser. Otherwise the name picks the target screen, which gets the focus's tab_id. An empty
     * name or an unmatched name does nothing.
     */
    public void onFocusDetail(String name, int position) {
        if (!TextUtils.isEmpty(name)) {
            if (detail.focuses.get(position).action_type.equals("link")) {
                Intent it = new Intent(Intent.ACTION_VIEW);
                it.setData(Uri.parse(detail.focuses.get(position).action_name));
                startActivity(Intent.createChooser(it, "请选择浏览器。"));
            } else if (name.equals("get_promotion_detail")) {
                Intent i = new Intent(this, FamousPromDetailTwoAct.class);
                PromInfo p = new PromInfo();
                p.id = detail.focuses.get(position).tab_id;
                i.putExtra("prom", p);
                startActivity(i);
            } else if (name.equals("get_production_detail")) {
                Intent i = new Intent(this, FamousStoreProductDetailRequest.class);
                i.putExtra("productId", detail.focuses.get(position).tab_id);
                startActivity(i);
            } else if (name.equals("get_my_poi_detail")) {
                Intent it = new Intent(this, ShopDetailAct.class);
                PoiInfo p = new PoiInfo();
                p.name = "";
                p.id = detail.focuses.get(position).tab_id;
                it.putExtra(IntentExtras.EXTRA_POI_LIST, new PoiInfo[] { p });
                it.putExtra("index", 0);
                startActivity(it);
            } else if (name.equals("get_goods_detail")) {
                GoodInfo goodInfo = new GoodInfo();
                goodInfo.id = detail.focuses.get(position).tab_id;
                Intent it = new Intent(baseContext, GoodsDetailTwoAct.class);
                it.putExtra(IntentExtras.EXTRA_FROM_BUILDING, true);
                it.putExtra("good", goodInfo);
                startActivity(it);
            } else if (name.equals("get_bulletin_detail")) {
                Intent i = new Intent(this, BulletinDetailAct.class);
                BulletinInfo info = new BulletinInfo();
                info.id = detail.focuses.get(position).tab_id;
                i.putExtra("good", info);
                startActivity(i);
            }
        }
    }

    /**
     * The dialog is built once, but its texts are refreshed on every open so they match the latest
     * detail. Taps on its phone and address rows go to onClick, which also dismisses it.
     */
    @Override
    public void onShopImageClicked() {
        if (detail == null) {
            Toast.makeText(getApplicationContext(), "没有获取到商家信息。", Toast.LENGTH_SHORT).show();
        } else {
            if (shopDesc == null) {
                shopDesc = new Dialog(this, R.style.my_panel);
                shopDesc.setContentView(R.layout.shop_dec);
                shopDesc.setCanceledOnTouchOutside(true);
            }

            ((TextView) shopDesc.findViewById(R.id.desc)).setText("商家介绍：" + detail.view_more.info);
            ((TextView) shopDesc.findViewById(R.id.shop_tel)).setText("电话：" + detail.view_more.phone);
            ((TextView) shopDesc.findViewById(R.id.shop_loc)).setText("地址：" + detail.view_more.addr);
            ((TextView) shopDesc.findViewById(R.id.traffic_ways)).setText("周边公交：" + detail.view_more.traffic_around);
            ((TextView) shopDesc.findViewById(R.id.time)).setText(detail.view_more.getBizTime());

            shopDesc.findViewById(R.id.shop_tel).setOnClickListener(this);
            shopDesc.findViewById(R.id.shop_loc).setOnClickListener(this);
            shopDesc.show();
        }
    }

    private Dialog shopDesc;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onUserImageClicked() {
        Intent it = new Intent(this, MyMapingAct.class);
        startActivity(it);
    }

    /**
     * The dialog is built on the first call with the banner text of that moment and reused after.
     * The width of 280 is scaled by screen density.
     */
    @Override
    public void onShopDetailClicked() {
        if (banner == null) {
            banner = new Dialog(this, R.style.my_panel);
            TextView tv = new TextView(this);
            tv.setWidth((int) (280 * MPApplication.density));
            tv.setText(detail.banner);
            tv.setTextColor(Color.BLACK);
            banner.setContentView(tv);
            tv.setBackgroundResource(R.drawable.dialog_box);
            banner.setCanceledOnTouchOutside(true);
        }
        banner.show();
    }

    private Dialog banner;

    @Override
    public void onInsureClicked() {
        Intent it = new Intent(this, InsuranceMainAct.class);
        it.putExtra("bids", detail.id);
        startActivity(it);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * A null type is ignored, and types with no case do nothing.
     */
    @Override
    public void onMenuClicked(View v, MenuTheme.MenuType type) {
        if (type != null) {
            switch (type) {
            case TYPE_BULLETIN:
                onBulletinsMenuCliecked();
                break;
            case TYPE_GOODS:
                onGoodsMenuCliecked(v);
                break;
            case TYPE_GROUP:
                onGroupMenuCliecked(v);
                break;
            case TYPE_INSURE:
                onInsureClicked();
                break;
            case TYPE_MORE:
                onMoreMenuCliecked(v);
                break;
            case TYPE_PROM:
                onPromotionsMenuCliecked();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Dispatches by the block's data type. For focus items it passes that item's action_name as
     * the name onFocusDetail checks.
     */
    @Override
    public void onItemClicked(int position, IThemeData data) {
        if (data.getType() != null) {
            switch (data.getType()) {
			case TYPE_GOODS:
				onGoodsClicked(position);
				break;
			case TYPE_PROM:
				onPromClicked(position);
				break;
			case TYPE_BULLETIN_DETAIL:
				onBulletinDetail(position);
				break;
			case TYPE_FOCUS_DETAIL:
				onFocusDetail(detail.focuses.get(position).action_name, position);
				break;
			default:
				break;
			}
        }
    }

}
