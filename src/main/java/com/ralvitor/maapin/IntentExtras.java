/*
 * Gathers in one place the string keys that activities use to put values into an Intent and read
 * them back on the other side. Every member is a static String constant and there are no methods,
 * so a sender and a receiver agree on an extra only by naming the same field. The value, not the
 * field name, is what travels in the Intent, so two fields with equal values address the same
 * extra. Changing a value changes the key for every caller that goes through the field.
 */
package com.ralvitor.maapin;

import com.ralvitor.http.info.GpMsgInfo;
import com.ralvitor.http.params.GpLetterParam;
import com.ralvitor.http.params.LeaveGpMsgParam;

/**
 *所有String相关的Intent在这里交代
 */
public class IntentExtras {
    
    /**
     * 根据id去取
     */
    public static final String EXTRA_ID="id";
    public static final String EXTRA_POI_ID="poiId";    
    public static final String EXTRA_GOOD_ID="goodId";
    public static final String EXTRA_CHECKIN_ID="checkin_id";
    public static final String EXTRA_USER="user";   //"user@email"
    /**
     * 其实这个参数是有问题的，因为有时候需要shop的id，来showDetail有时候需要name
     */
    public static final String EXTRA_SHOP = "shop";
    /**
     * Stored under "sp_name", a key separate from EXTRA_SHOP, so a shop name passed here does not
     * overwrite a shop value in the same Intent.
     */
    public static final String EXTRA_SHOP_NAME = "sp_name";
    public static String EXTRA_POI_LIST = "poi_list";
    public static String EXTRA_POI = "poi";
    public static String EXTRA_CYCLES = "cycles";
    public static String EXTRA_CYCLES_INDEX = "cyc_index";

    public static String EXTRA_PROM_ID = "promId";  //美惠ID
    public static final String EXTRA_CHECKIN = "check_in";  //签到
    public static final String EXTRA_ROUTE_INDEX = "route_index"; //路线
    public static final String EXTRA_SEARCH_CONDITION = "conditions";
    public static final String EXTRA_KEYWORD = "kw";
    
    public static String EXTRA_FRESH_NEWS = "fresh_news";
    public static String EXTRA_TRAFFIC = "traffic_extra";
    
    public static final String EXTRA_ROUTELIST = "route_list";
    public static final String EXTRA_TRAFFIC_MODE = "traffic_mode";

    //是否要清除特色路线数据
    public static String EXTRA_FORCE_UPDATE="force";
    
    //特色路线的名称
    public static String EXTRA_SPECIAL = "sp_pl";
    //实时播报
    public static final String EXTRA_MSG_TYPE = "msg_type";
    
    public static final String IS_FROM_REGISTER = "isFromRegister";
    
    //from menu page
    public static String EXTRA_AD = "ad";
    public static String EXTRA_KPI_NAMES = "kpi_names";
    //根据price 和 discount两个字段计算出的值。在美惠与商品之间传递。
    public static final String EXTRA_PROM = "prom";
    public static String EXTRA_FROMPL = "from_pl"; 
    /**
     * The key string is "is_from_menu" whatever the field is called, so a receiver must look it up
     * through this field or that exact string.
     */
    public static String EXTRA_FROM_OTHERMN = "is_from_menu"; 
    public static String EXTRA_MSG_COUNTS = "msg_c"; 

    
    /**
     * imgview用来看大图的参数，loc是位置，dtl是描述，diff用来判读是artical还是discb
     */
    public static String EXTRA_LOCATION = "loc";
    public static String EXTRA_DETAIL = "dtl";
    public static final String DIFF = "diff";
    
    /*
     * search商家onactivityResult的时候从哪里来的判断。如果是图形的就把接收到的比如全岸的参数放到标题上，如果是从菜单来的
     * 就不要加标题了
     */
    public static String EXTRA_FROM_SEARCH="from_search";
    
    /*从哪个商店出发去的服务台*/
    public static String EXTRA_FROM_BUILDING="isFromBuilding";
    
    /*看store还是room*/
    public static String EXTRA_ISSTORE  = "isStore";
    
    /**
     * 判断特色路线是都有更新 新美惠
     */
    public static final String UPD_INFO = "updInfo";
    public static final String RT_MSG = "rtMsg";
    public static String EXTRA_PROM_NAME="PROMS_NAME";
    public static String EXTRA_GOODS_NAME="GOODS_NAME";
    
    /**
     * 是否要设置CheckIn对象中的myLoca 
     * 1.社区中->添加路线,不走5001接口;
     * 2.头像点击->足迹空间;
     */
    public static String EXTRA_SET_MYLOC = "set_myloca";
    
    //下载地址
    public static final String DOWNLOAD_URL = "dldUrl";
    
    public static final String FROM_MAAPIN = "fromMaapin"; //from new map 

    /**
     * 获取社区图文id数组的key值
     * 1”社区中”-->添加路线-->发图集->至美品
     */
    public static final String EXTRA_BID = "bids"; 
    /**
     * Uses the plain string "index", so any other extra put under that literal in the same Intent
     * would share this slot.
     */
    public static final String EXTRA_BIDINDEX = "index"; 
    
    /**
     * The key is the simple class name, "GpLetterParam", so renaming that class changes the key;
     * senders and readers must use this field rather than a literal.
     */
    public static final String EXTRA_NEW_GP_LETTER = GpLetterParam.class.getSimpleName(); //写信
    public static final String EXTRA_NEW_GP_MSG_PARAM = LeaveGpMsgParam.class.getSimpleName(); //写留言
    /**
     * Resolves to "GpMsgInfo", the same string as GP_MSG_INFO below, so the two fields address one
     * and the same extra.
     */
    public static final String EXTRA_GP_MSG = GpMsgInfo.class.getSimpleName();
    public static final String GP_MSG_INFO = "GpMsgInfo";
    //传递商品名称For提醒页面(服务台功能)
    public static final String EXTRA_GOOD_NAME = "goodName";
    //传递商品备注For提醒页面(服务台功能)
    public static final String EXTRA_GOOD_REMARK = "goodRemark";
    /**
     * EXTRA_REMARK ("remark") and EXTRA_GOOD_REMARK ("goodRemark") are separate keys, and a value
     * written under one is not visible under the other.
     */
    public static final String EXTRA_REMARK = "remark";

    public static final String EXTRA_GOOD = "good";
    //“社区中”-->照片集&文章分享动态-->商品
    public static final String EXTRA_SHARE = "share";//判断是从社区中活动列表跳转过来的
    
    public static final String EXTRA_FROM_VIP = "fromVip";//判断是从会员中跳转到 美惠和商品列表 
    
    public static final String EXTRA_ICON_PATH="icon";
}
