/*
 * Maps integer request codes to HTTP task classes and runs batches of those tasks on a shared
 * thread pool. A caller gets the singleton from getFactory, builds tasks with createTask, and
 * passes them to a sendRequest variant. Each variant queues a Worker. The Worker joins the tasks'
 * sub-URLs into one encoded query and may upload an image file as multipart data. It reads the
 * whole XML reply and parses the common <s> header for status bits. It then cuts out and parses
 * each task's own element, in task order. Results or an error message reach IHttpCallback on the
 * pool thread, and header bits may open update or location screens.
 */
package com.ralvitor.http;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.tasks.AddFavorityTask;
import com.ralvitor.http.tasks.AddFriendTask;
import com.ralvitor.http.tasks.AddSubscribeTask;
import com.ralvitor.http.tasks.AddToMyFavTask;
import com.ralvitor.http.tasks.AgreeAddFriendTask;
import com.ralvitor.http.tasks.BizCircleListTask;
import com.ralvitor.http.tasks.BookingTask;
import com.ralvitor.http.tasks.ChangeHeadTask;
import com.ralvitor.http.tasks.ChangePasswordTask;
import com.ralvitor.http.tasks.ChangePersonalInfoTask;
import com.ralvitor.http.tasks.CheckUpdateTask;
import com.ralvitor.http.tasks.CheckinDetailTask;
import com.ralvitor.http.tasks.CheckinTask;
import com.ralvitor.http.tasks.DelFavoriteTask;
import com.ralvitor.http.tasks.DelFriendTask;
import com.ralvitor.http.tasks.DelGpLetterTask;
import com.ralvitor.http.tasks.DelMyFavTask;
import com.ralvitor.http.tasks.DelNormalMsgTask;
import com.ralvitor.http.tasks.DelPrivateLetterTask;
import com.ralvitor.http.tasks.DelSharedMsgTask;
import com.ralvitor.http.tasks.DelSubscribeTask;
import com.ralvitor.http.tasks.EditCreditCardTask;
import com.ralvitor.http.tasks.ExitGroupTask;
import com.ralvitor.http.tasks.FamousStoreBuildingsTask;
import com.ralvitor.http.tasks.FindUsersTask;
import com.ralvitor.http.tasks.FriendAddTask;
import com.ralvitor.http.tasks.GetAdvertisementsTask;
import com.ralvitor.http.tasks.GetBannersTask;
import com.ralvitor.http.tasks.GetBulletinDetailTask;
import com.ralvitor.http.tasks.GetBulletinsCommentsTask;
import com.ralvitor.http.tasks.GetBulletinsListTask;
import com.ralvitor.http.tasks.GetCityListTask;
import com.ralvitor.http.tasks.GetClientDetailTask;
import com.ralvitor.http.tasks.GetCreativeFreshNewsTask;
import com.ralvitor.http.tasks.GetFamousBuildingDetailSkinTask;
import com.ralvitor.http.tasks.GetFamousBuildingDetailTask;
import com.ralvitor.http.tasks.GetFamousBuildingListTask;
import com.ralvitor.http.tasks.GetFamousBuildingProductDetailTask;
import com.ralvitor.http.tasks.GetFamousBuildingTask;
import com.ralvitor.http.tasks.GetFamousClientProductionTask;
import com.ralvitor.http.tasks.GetFamousClientPromotionTask;
import com.ralvitor.http.tasks.GetFamousStoreDetailSkinTask;
import com.ralvitor.http.tasks.GetFamousStoreDetailTask;
import com.ralvitor.http.tasks.GetFamousStoreVisitProductTask;
import com.ralvitor.http.tasks.GetFamousStoresListTask;
import com.ralvitor.http.tasks.GetFamousStoresTask;
import com.ralvitor.http.tasks.GetFavGoodsTask;
import com.ralvitor.http.tasks.GetFavPoisTask;
import com.ralvitor.http.tasks.GetFavPromsTask;
import com.ralvitor.http.tasks.GetFavoritePoiListTask;
import com.ralvitor.http.tasks.GetFreshNewsRepliesTask;
import com.ralvitor.http.tasks.GetFreshNewsTask;
import com.ralvitor.http.tasks.GetFriendFreshNewsTask;
import com.ralvitor.http.tasks.GetFriendsTask;
import com.ralvitor.http.tasks.GetGoodDetailTask;
import com.ralvitor.http.tasks.GetGoodListByPoiIdTask;
import com.ralvitor.http.tasks.GetGoodsCommentsTask;
import com.ralvitor.http.tasks.GetGoodsListByPoiTask;
import com.ralvitor.http.tasks.GetGoodsRemarkRepliesTask;
import com.ralvitor.http.tasks.GetGpLetterDetailTask;
import com.ralvitor.http.tasks.GetGpLetterTask;
import com.ralvitor.http.tasks.GetGpMyMsgTask;
import com.ralvitor.http.tasks.GetGpPublicMsgTask;
import com.ralvitor.http.tasks.GetGpUsersTask;
import com.ralvitor.http.tasks.GetHotFreshNewsTask;
import com.ralvitor.http.tasks.GetLastedFreshNewsTask;
import com.ralvitor.http.tasks.GetMessageTask;
import com.ralvitor.http.tasks.GetMyCreditCardTask;
import com.ralvitor.http.tasks.GetMyGroupsTask;
import com.ralvitor.http.tasks.GetMyPanelTask;
import com.ralvitor.http.tasks.GetMyPrivicyTask;
import com.ralvitor.http.tasks.GetOwnedCityTask;
import com.ralvitor.http.tasks.GetPersonalInfoTask;
import com.ralvitor.http.tasks.GetPoiCateTask;
import com.ralvitor.http.tasks.GetPoiCheckinListTask;
import com.ralvitor.http.tasks.GetPoiRemarksTask;
import com.ralvitor.http.tasks.GetPrivateLetterTask;
import com.ralvitor.http.tasks.GetPromDetailTask;
import com.ralvitor.http.tasks.GetPromListByPoiByArrayTask;
import com.ralvitor.http.tasks.GetPromListByPoiTask;
import com.ralvitor.http.tasks.GetPromMsgTask;
import com.ralvitor.http.tasks.GetPromotionListByPoiTask;
import com.ralvitor.http.tasks.GetPushesTask;
import com.ralvitor.http.tasks.GetRankingFreshNewsTask;
import com.ralvitor.http.tasks.GetRealMessageTask;
import com.ralvitor.http.tasks.GetRemarkRepliesTask;
import com.ralvitor.http.tasks.GetSharedMsgTask;
import com.ralvitor.http.tasks.GetSplendidAdDetailTask;
import com.ralvitor.http.tasks.GetSubscribePoisTask;
import com.ralvitor.http.tasks.GetSystimeTask;
import com.ralvitor.http.tasks.GetUserAroundTask;
import com.ralvitor.http.tasks.GetUserCheckinListTask;
import com.ralvitor.http.tasks.GetUserFavFreshNewsTask;
import com.ralvitor.http.tasks.GetUserFreshNewsTask;
import com.ralvitor.http.tasks.GetUserGoodsRemarkTask;
import com.ralvitor.http.tasks.GetUserPoiRemarksTask;
import com.ralvitor.http.tasks.GroupCheckingTask;
import com.ralvitor.http.tasks.InsuranceTypesTask;
import com.ralvitor.http.tasks.InsureClaimQueryTask;
import com.ralvitor.http.tasks.InsureConfirmTask;
import com.ralvitor.http.tasks.InsurePolicyQueryTask;
import com.ralvitor.http.tasks.InsureTask;
import com.ralvitor.http.tasks.JoinGroupTask;
import com.ralvitor.http.tasks.LeaveGpMsgTask;
import com.ralvitor.http.tasks.LoginTask;
import com.ralvitor.http.tasks.MakeFreashNewsTask;
import com.ralvitor.http.tasks.MyInsuranceTask;
import com.ralvitor.http.tasks.MyPoiPointTask;
import com.ralvitor.http.tasks.MyPoisWithPointsTask;
import com.ralvitor.http.tasks.MyPoliciesTask;
import com.ralvitor.http.tasks.MySysPointTask;
import com.ralvitor.http.tasks.PoiDetailTask;
import com.ralvitor.http.tasks.ProviderPoiDetailTask;
import com.ralvitor.http.tasks.RecommendedClientsTask;
import com.ralvitor.http.tasks.RefuseAddFriendTask;
import com.ralvitor.http.tasks.RegisterTask;
import com.ralvitor.http.tasks.RemarkBulletinTask;
import com.ralvitor.http.tasks.RemarkGoodsTask;
import com.ralvitor.http.tasks.RemarkPoiTask;
import com.ralvitor.http.tasks.SearchClientComplexTask;
import com.ralvitor.http.tasks.SearchClientGoodsesTask;
import com.ralvitor.http.tasks.SearchFamousBuildingChildrenTask;
import com.ralvitor.http.tasks.SearchFamousBuildingGoodsTask;
import com.ralvitor.http.tasks.SearchFamousStoreChildrenTask;
import com.ralvitor.http.tasks.SearchFamousStoreGoodsesTask;
import com.ralvitor.http.tasks.SearchFamousStoreProductionTask;
import com.ralvitor.http.tasks.SearchGoodsesTask;
import com.ralvitor.http.tasks.SearchPoiTask;
import com.ralvitor.http.tasks.SearchPromsTask;
import com.ralvitor.http.tasks.SendCodeTask;
import com.ralvitor.http.tasks.SendGpLettersTask;
import com.ralvitor.http.tasks.SendMessageTask;
import com.ralvitor.http.tasks.SetMyPrivicyTask;
import com.ralvitor.http.tasks.ShareTask;
import com.ralvitor.http.tasks.SynWithSnsTask;
import com.ralvitor.http.tasks.UserBindTask;
import com.ralvitor.http.tasks.UserFeedbackTask;
import com.ralvitor.http.tasks.UserInviteTask;
import com.ralvitor.http.tasks.UserRegisterTask;
import com.ralvitor.http.tasks.WeatherTask;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.base.SetMyLocAct;
import com.ralvitor.maapin.message.RtMsgTask;
import com.ralvitor.maapin.settings.UpdateAct;
import com.ralvitor.util.threads.ThreadPool;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Only the lookup table is instance state, and it is built once in the private constructor.
 * Everything else belongs to a single request inside Worker, apart from the static notified flag.
 */
public class HttpTaskFactory {

	/**
	 * Null until the first getFactory call, which creates the only instance.
	 */
	private static HttpTaskFactory instance;
	/**
	 * Set to true after the optional-update screen has been opened once. It is static and never
	 * reset here, so that prompt appears at most once per process.
	 */
	private static boolean notified;

	/**
	 * Request codes serve only as keys of maps, so what matters is that registered codes are
	 * distinct; their numeric grouping has no effect in this class.
	 */
	public static final int REQUEST_SEARCH_POI = 0x100C;
	public static final int REQUEST_GET_SYS_TIME = 0x1000;
	public static final int REQUEAT_CHECK_IN = 0x1001;
	public static final int REQUEAT_SEND_PRIVATE_LETTER = 0x1002;
	public static final int REQUEST_GET_POI_CATE = 0x100B;
	public static final int REQUEST_GET_REAL_MESSAGE = 0x100A;
	public static final int REQUEST_MAKE_FRESH_NEW = 0x1008;
	public static final int REQUEST_GET_FAVORITE_POI_LIST = 0x1005;
	public static final int REQUEST_GET_PRIVATE_LETTER = 0x1003;
	public static final int REQUEST_ADD_FAVORITE = 0x1004;
	public static final int REQUEST_DEL_MY_FAV = 0xF0001A;
	public static final int REQUEST_REMARK_POI = 0x1007;
	public static final int REQUEST_GET_MESSAGE = 0x1009;
	public static final int REQUEST_SEARCH_GOODSES = 0x100D;
	public static final int REQUEST_POI_DETAIL = 0x100E;
	public static final int REQUEST_GET_CREATIVE_FRESH_NEWS = 0x1022;
	public static final int REQUEST_BIZ_CIRCLE_LIST = 0x100F;
	public static final int REQUEST_GET_CITY_LIST = 0x1010;
	public static final int REQUEST_GET_OWNED_CITY = 0x1011;
	public static final int REQUEST_GET_FRIENDS = 0xF00017;
	public static final int REQUEST_GET_ADIMAGE = 0x1012;
	public static final int REQUEST_GET_PERSIONAL_INFO = 0x1013;
	public static final int REQUEST_GET_USER_AROUND = 0x1014;
	public static final int REQUEST_GET_ARROUND_USER = 0xF00014;
	public static final int REQUEST_GET_MY_SYSPOINT = 0x1016;
	public static final int REQUEST_GET_USER_CHECKIN_LIST = 0x1017;
	public static final int REQUEST_GET_POI_CHECKIN_LIST = 0x1018;
	public static final int REQUEST_GET_MY_POIPOINT = 0x101B;
	public static final int REQUEST_CHANGE_PERSONAL_INFO = 0x101A;
	public static final int REQUEST_GET_CHECKIN_RPLAY = 0x101C;
	/**
	 * Declared as Integer rather than int. It still works as a map key and as a createTask
	 * argument through boxing and unboxing, but it is not a compile-time constant, so it cannot be
	 * a switch case label.
	 */
	public static final Integer REQUEST_CHANGE_HEAD = 0x1020;
	public static final int REQUEST_PROVIDER_POI_DETAIL = 0x101E;
	public static final int REQUEST_DEL_FAVORITE = 0x101D;
	public static final int REQUEST_MY_POIS_WITH_POINTS = 0x101F;
	public static final int REQUEST_GET_HOT_FRESH_NEWS = 0x1021;
	public static final int REQUEST_GET_LASTED_FRESH_NEWS = 0x1023;
	public static final int REQUEAT_CHANGE_PERSONAL_INFO = 0xF0000C;
	public static final int REQUEST_LOGIN = 0xF00001;
	public static final int REQUEST_REGISTER = 0xF00002;
	public static final int REQUEST_ADD_FRIEND = 0xF0000A;
	public static final int REQUEST_ADD_FRIENDS = 0xF00003;
	public static final int REQUEST_USER_FEEDBACK = 0xF00008;
	public static final int REQUEST_DEL_FRIEND = 0xF00018;
	public static final int REQUEST_SEND_CODE = 0xF00004;
	public static final int REQUEST_BIND_USER = 0xF00005;
	public static final int REQUEST_FIND_USERS = 0xF00006;
	public static final int REQUEST_GETPROM_LIST = 0xF00007;
	/**
	 * Private, so only this class can name it; it is still registered in initMap and reachable
	 * through createTask with the same number.
	 */
	private static final int REQUEST_GET_PROM_LIST_BY_POI_ID = 0xF00009;
	public static final int REQUEST_GET_FAV_POI_LIST = 0xF00013;
	public static final int REQUEST_GET_FAV_PROM_LIST = 0x1006;
	public static final int REQUEST_GET_FAV_GOODS_LIST = 0xF00015;
	public static final int REQUEST_GET_MY_PRIVICY = 0xF00011;
	public static final int REQUEST_INVITE = 0xF00010;
	public static final int REQUEST_SET_MY_PRIVICY = 0xF0000E;
	public static final int REQUEST_GET_GOOD_LIST_BY_POI_ID = 0xF0000D;
	public static final int REQUEST_CHANGE_PASSWORD = 0xF0000B;
	public static final int REQUEST_GET_PROM_DETAIL = 0xF00019;
	public static final int REQUEST_GET_GOODS_LIST_BY_POI = 0xF0001C;
	public static final int REQUEST_GET_PROM_LIST_BY_POI = 0xF0001D;
	public static final int REQUEST_SEND_MSG = 0xF0001B;
	public static final int REQUEST_ADD_SUBSCRIBE = 0x1024;
	public static final int REQUEST_DEL_SUBSCRIBE = 0x1025;
	public static final int REQUEST_GET_FRIEND_FRESH_NEWS = 0x102C;
	public static final int REQUEST_REFUSE = 0x102A;
	public static final int REQUEST_GET_MY_PANEL = 0x1026;
	public static final int REQUEST_GET_RANKING_FRESH_NEWS = 0x102D;
	public static final int REQUEST_SHARE = 0x1027;
	public static final int REQUEST_GET_SUBSCRIBE_POIS = 0x1028;
	public static final int REQUEST_AGREE = 0x1029;
	public static final int REQUEST_GET_USER_FAV_FREASHNEWS = 0x102E;
	public static final int REQUEST_GET_USER_FREASHNEWS = 0x102F;
	public static final int REQUEST_GET_REMARK_REPLAIES = 0x1030;
	public static final int REQUEST_GET_BOOKING = 0x1031;
	public static final int REQUEST_GET_FRESHNEWS_REPLIES = 0x1032;
	public static final int REQUEST_GET_PROM_MSG = 0x1033;
	public static final int REQUEST_GET_SHARED_MSG = 0x1034;
	public static final int REQUEST_GET_FAMOUS_BUILDING = 0x1035;
	public static final int REQUEST_GET_FAMOUS_STORE = 0x1036;
	public static final int REQUEST_SEARCH_STORE_GOODS = 0x1037;
	public static final int REQUEST_GET_FRESH_NEW = 0x1038;
	public static final int REQUEST_GET_AD_DETAIL = 0x1039;
	public static final int REQUEST_GET_WEATHER = 0x103A;
	public static final int REQUEST_GET_BANNERS = 0x103B;
	public static final int REQUEST_GET_CLIENT_DETAIL = 0x103C;
	public static final int REQUEST_SYN_WITH_SNS = 0xF0000F;
	public static final int REQUEST_GET_POI_REMARKS = 0x102B;

	/**
	 * These small decimal codes do not collide with the hex ones: 0x1000 is 4096 and 0xF00001 is
	 * 15728641, while this block stays between 54 and 84.
	 */
	public static final int REQUEST_SEARCH_CLIENT_COMPLEX = 54;
	public static final int REQUEST_GROUP_CHECK = 56;
	public static final int REQUEST_FAMOUS_STORE_DETAIL = 57;
	public static final int REQUEST_FAMOUS_STORE_SEARCH_CHILDREN = 64;
	public static final int REQUEST_FAMOUS_STORE_SEARCH_PRODUCTION = 65;
	public static final int REQUEAT_FAMOUS_STORE_CLIENT_WITH_PRODUCT = 66;
	public static final int REQUEAT_FAMOUS_STORE_CLIENT_WITH_PROMOTION = 67;
	public static final int REQUEAT_FAMOUS_STORE_VISIT_PROMOTION = 68;
	public static final int REQUEST_FAMOUS_BUILDING_DETAIL = 69;
	public static final int REQUEST_FAMOUS_BUILDING_SEARCH_CHILDREN = 70;
	public static final int REQUEST_FAMOUS_BUILDING_GOODS = 71;
	public static final int REQEST_FAMOUS_GET_DETAIL_PRODUCTION = 72;
	public static final int REQUEST_BULLETIN_DETAIL_GET = 73;
	public static final int REQUEST_GET_PROM_LIST_BY_POI_BY_ARRAY = 55;
	public static final int REQUEST_SEARCH_CLIENT_GOODS = 0x103F;
	public static final int REQUEST_DEL_NORMAL_MSG = 0x1040;
	public static final int REQUEST_DEL_PRIVATE_LETTER = 0x1041;
	public static final int REQUEST_GET_KPI_NAMES = 0x103E;
	public static final int REQUEST_DEL_SHARED_MSG = 0x103D;
	public static final int REQUEST_GET_USER_GOODSREMARKS = 0x1043;
	public static final int REQUEST_GET_USER_POIREMARKS = 0x1042;
	public static final int REQUEST_REMARK_BULLETIN = 80;
	public static final int REQUEST_INSUREANCE_TYPES = 0x1044;
	public static final int REQUEST_MY_POLICIES = 0x1045;
	public static final int REQUEST_INSURE_CLAIM_QUERY = 0x1046;
	public static final int REQUEST_INSURE_POLICY_QUERY = 0x1048;
	public static final int REQUEST_INSURE_CONFIRM = 0x104A;
	public static final int REQUEST_INSURE = 0x1049;
	public static final int REQUEST_MY_INSUREANCE = 0x1047;
	public static final int REQUEST_RECOMMENDED_CLIENTS = 0x104B;
	public static final int REQUEST_FAMOUS_STORE_BUILDING = 0x104C;
	public static final int REQUEST_GET_FAM_STORE_LIST_SIMPLE_POI = 81;
	public static final int REQUEST_GET_FAM_BUILDING_LIST_SIMPLE_POI = 82;
	public static final int REQUEST_GET_BULLETINS_LIST = 83;
	public static final int REQUEST_GET_BULLETINS_COMMENTS = 84;
	public static final int REQUEST_GET_PUSHES = 0x104D;

	/**
	 * Also an Integer object rather than an int constant, with the same switch-label limitation as
	 * REQUEST_CHANGE_HEAD.
	 */
	public static final Integer REQUEST_GET_GOOD_DETAIL = 0xF00016;
	public static final int REQUEST_REMARK_GOODS = 0xF0001E;
	public static final int REQUEST_ADD_TO_MY_FAV = 0xF00020;
	public static final int REQUEST_GET_GOODS_COMMENTS = 0xF00021;
	public static final int REQUEST_GET_GOODS_REMARK_REPLIES = 0xF00022;
	public static final int REQUEST_SEARCH_PROMS = 0xF00023;
	public static final int REQUEST_GET_MY_CREDIT_CARD_LIST = 0xF00024;
	public static final int REQUEST_EDIT_MY_CREDIT_CARD_LIST = 0xF00025;
	public static final int REQUEST_GET_FAM_STORE_LIST = 0xF00027;
	public static final int REQUEST_GET_FAM_BUILDING_LIST = 0xF00026;
	public static final int REQUEST_GET_RT_MSG = 0xF00028;
	public static final int REQUEST_CHECK_UPDATE = 0xF00029;
	public static final int REQUEST_GET_GP_USERS = 0xF0002A;
	public static final int REQUEST_GET_GP_MSGS = 0xF0002B;
	public static final int REQUEST_SEND_GP_MSG = 0xF0002D;
	public static final int REQUEST_LEAVE_GP_MSG = 0xF0002E;
	public static final int REQUEST_GET_MY_GP_MSGS = 0xF0002C;
	public static final int REQUEST_GET_MY_GP_LETTER = 0xF00030;
	public static final int REQUEST_GET_GP_LETTER_DETAIL = 0xF00031;
	public static final int REQUEST_GET_MY_GROUPS = 0xF00032;
	public static final int REQUEST_EXIT_GROUP = 0xF00033;
	public static final int REQUEST_JOIN_GROUP = 0xF00034;
	public static final int REQUEST_DEL_GP_LETTER = 0xF00035;
	/**
	 * Filled only from the constructor and only read by createTask. A code that was never put here
	 * makes get return null, which createTask turns into a null task.
	 */
	private Map<Integer, Class<? extends IHttpTask>> maps = new HashMap<Integer, Class<? extends IHttpTask>>();
	private static final String TAG = "HttpTaskFactory";
	/**
	 * Private and distinct from REQUEST_REGISTER (0xFF0001 versus 0xF00002), so the two register
	 * codes create different task classes.
	 */
	private static final int REQUEST_USER_REGISTER = 0xFF0001;
	/**
	 * 128 * 1024 = 131072 bytes. Upload files larger than this are decoded with subsampling and
	 * re-encoded as PNG; smaller ones are copied byte for byte.
	 */
	private static final int MAX_UPLOAD_IMG_SIZE = 128 * 1024;

	/**
	 * Private, so getFactory is the only way to obtain a factory, and the table is built exactly
	 * once per instance.
	 */
	private HttpTaskFactory() {
		initMap();
	}

	/**
	 * Every class registered here needs an accessible no-argument constructor, because createTask
	 * creates instances reflectively with newInstance. Several classes are registered under more
	 * than one code.
	 */
	private void initMap() {
		maps.put(REQUEST_LOGIN, LoginTask.class);
		maps.put(REQUEST_REGISTER, RegisterTask.class);
		maps.put(REQUEST_GET_SYS_TIME, GetSystimeTask.class);
		maps.put(REQUEAT_CHECK_IN, CheckinTask.class);
		maps.put(REQUEST_SEARCH_POI, SearchPoiTask.class);
		maps.put(REQUEST_GET_REAL_MESSAGE, GetRealMessageTask.class);
		maps.put(REQUEST_GET_POI_CATE, GetPoiCateTask.class);
		maps.put(REQUEST_MAKE_FRESH_NEW, MakeFreashNewsTask.class);
		maps.put(REQUEST_GET_PRIVATE_LETTER, GetPrivateLetterTask.class);
		maps.put(REQUEST_ADD_FAVORITE, AddFavorityTask.class);
		maps.put(REQUEST_GET_FAVORITE_POI_LIST,
				GetFavoritePoiListTask.class);
		maps.put(REQUEST_REMARK_POI, RemarkPoiTask.class);
		maps.put(REQUEST_GET_MESSAGE, GetMessageTask.class);
		maps.put(REQUEST_SEARCH_GOODSES, SearchGoodsesTask.class);
		maps.put(REQUEST_POI_DETAIL, PoiDetailTask.class);
		maps.put(REQUEST_DEL_MY_FAV, DelMyFavTask.class);
		maps.put(REQUEST_GET_CITY_LIST, GetCityListTask.class);
		maps.put(REQUEST_GET_OWNED_CITY, GetOwnedCityTask.class);
		maps.put(REQUEST_GET_ADIMAGE, GetAdvertisementsTask.class);
		// ChangePersonalInfoTask is also registered below under REQUEST_CHANGE_PERSONAL_INFO, so
		// either code creates the same kind of task.
		maps.put(REQUEAT_CHANGE_PERSONAL_INFO,
				ChangePersonalInfoTask.class);
		maps.put(REQUEST_USER_REGISTER, UserRegisterTask.class);
		maps.put(REQUEST_GET_FRIENDS, GetFriendsTask.class);
		maps.put(REQUEST_DEL_FRIEND, DelFriendTask.class);
		maps.put(REQUEST_GET_USER_AROUND, GetUserAroundTask.class);
		maps.put(REQUEST_GET_PERSIONAL_INFO, GetPersonalInfoTask.class);
		maps.put(REQUEST_GET_MY_SYSPOINT, MySysPointTask.class);
		maps.put(REQUEST_GET_USER_CHECKIN_LIST,
				GetUserCheckinListTask.class);
		maps.put(REQUEST_GET_POI_CHECKIN_LIST,
				GetPoiCheckinListTask.class);
		maps.put(REQUEST_DEL_FAVORITE, DelFavoriteTask.class);
		maps.put(REQUEST_GET_CHECKIN_RPLAY, CheckinDetailTask.class);
		maps.put(REQUEST_CHANGE_HEAD, ChangeHeadTask.class);
		maps.put(REQUEST_PROVIDER_POI_DETAIL, ProviderPoiDetailTask.class);
		maps.put(REQUEST_CHANGE_PERSONAL_INFO,
				ChangePersonalInfoTask.class);
		maps.put(REQUEST_MY_POIS_WITH_POINTS, MyPoisWithPointsTask.class);
		maps.put(REQUEST_GET_MY_POIPOINT, MyPoiPointTask.class);
		maps.put(REQUEST_GET_HOT_FRESH_NEWS, GetHotFreshNewsTask.class);
		maps.put(REQUEST_GET_CREATIVE_FRESH_NEWS,
				GetCreativeFreshNewsTask.class);
		maps.put(REQUEST_GET_LASTED_FRESH_NEWS,
				GetLastedFreshNewsTask.class);
		maps.put(REQUEST_GET_FRIEND_FRESH_NEWS,
				GetFriendFreshNewsTask.class);
		maps.put(REQUEST_GET_RANKING_FRESH_NEWS,
				GetRankingFreshNewsTask.class);
		maps.put(REQUEST_BIZ_CIRCLE_LIST, BizCircleListTask.class);
		maps.put(REQUEST_SEND_MSG, SendMessageTask.class);
		maps.put(REQUEST_ADD_FRIEND, AddFriendTask.class);
		maps.put(REQUEST_CHANGE_PASSWORD, ChangePasswordTask.class);
		maps.put(REQUEST_GET_PROM_DETAIL, GetPromDetailTask.class);
		maps.put(REQUEST_GET_GOODS_LIST_BY_POI, GetGoodsListByPoiTask.class);
		maps.put(REQUEST_GET_PROM_LIST_BY_POI, GetPromListByPoiTask.class);
		// REQUEST_GETPROM_LIST creates GetPromListByPoiByArrayTask, the same class that
		// REQUEST_GET_PROM_LIST_BY_POI_BY_ARRAY creates further down.
		maps.put(REQUEST_GETPROM_LIST, GetPromListByPoiByArrayTask.class);
		maps.put(REQUEST_DEL_SUBSCRIBE, DelSubscribeTask.class);
		maps.put(REQUEST_SHARE, ShareTask.class);
		maps.put(REQUEST_ADD_SUBSCRIBE, AddSubscribeTask.class);
		maps.put(REQUEST_ADD_FRIENDS, FriendAddTask.class);
		maps.put(REQUEST_USER_FEEDBACK, UserFeedbackTask.class);
		maps.put(REQUEST_SEND_CODE, SendCodeTask.class);
		maps.put(REQUEST_BIND_USER, UserBindTask.class);
		maps.put(REQUEST_FIND_USERS, FindUsersTask.class);
		maps.put(REQUEST_GET_PROM_LIST_BY_POI_ID, GetPromotionListByPoiTask.class);
		maps.put(REQUEST_GET_GOOD_LIST_BY_POI_ID, GetGoodListByPoiIdTask.class);
		maps.put(REQUEST_GET_FAV_POI_LIST, GetFavPoisTask.class);
		maps.put(REQUEST_GET_FAV_PROM_LIST, GetFavPromsTask.class);
		maps.put(REQUEST_GET_FAV_GOODS_LIST, GetFavGoodsTask.class);
		maps.put(REQUEST_SET_MY_PRIVICY, SetMyPrivicyTask.class);
		maps.put(REQUEST_GET_MY_PRIVICY, GetMyPrivicyTask.class);
		maps.put(REQUEST_INVITE, UserInviteTask.class);
		maps.put(REQUEST_SYN_WITH_SNS, SynWithSnsTask.class);
		maps.put(REQUEST_GET_GOOD_DETAIL, GetGoodDetailTask.class);
		maps.put(REQUEST_GET_POI_REMARKS, GetPoiRemarksTask.class);
		maps.put(REQUEST_REMARK_GOODS, RemarkGoodsTask.class);
		maps.put(REQUEST_ADD_TO_MY_FAV, AddToMyFavTask.class);
		maps.put(REQUEST_GET_GOODS_COMMENTS, GetGoodsCommentsTask.class);
		maps.put(REQUEST_GET_GOODS_REMARK_REPLIES,
				GetGoodsRemarkRepliesTask.class);
		maps.put(REQUEST_GET_MY_PANEL, GetMyPanelTask.class);
		maps.put(REQUEST_GET_SUBSCRIBE_POIS, GetSubscribePoisTask.class);
		maps.put(REQUEST_AGREE, AgreeAddFriendTask.class);
		maps.put(REQUEST_REFUSE, RefuseAddFriendTask.class);
		maps.put(REQUEST_GET_USER_FAV_FREASHNEWS,
				GetUserFavFreshNewsTask.class);
		maps.put(REQUEST_GET_USER_FREASHNEWS, GetUserFreshNewsTask.class);
		maps.put(REQUEST_GET_REMARK_REPLAIES, GetRemarkRepliesTask.class);
		maps.put(REQUEST_GET_BOOKING, BookingTask.class);
		maps.put(REQUEST_GET_FRESHNEWS_REPLIES,
				GetFreshNewsRepliesTask.class);
		maps.put(REQUEST_GET_PROM_MSG, GetPromMsgTask.class);
		maps.put(REQUEST_GET_SHARED_MSG, GetSharedMsgTask.class);
		maps.put(REQUEST_GET_FAMOUS_BUILDING,
				GetFamousBuildingDetailTask.class);
		maps.put(REQUEST_GET_FAMOUS_STORE,
				GetFamousStoreDetailTask.class);
		maps.put(REQUEST_SEARCH_STORE_GOODS,
				SearchFamousStoreGoodsesTask.class);
		maps.put(REQUEST_GET_FRESH_NEW, GetFreshNewsTask.class);
		maps.put(REQUEST_GET_AD_DETAIL, GetSplendidAdDetailTask.class);
		maps.put(REQUEST_GET_WEATHER, WeatherTask.class);
		maps.put(REQUEST_GET_BANNERS, GetBannersTask.class);
		maps.put(REQUEST_GET_CLIENT_DETAIL, GetClientDetailTask.class);
		maps.put(REQUEST_DEL_SHARED_MSG, DelSharedMsgTask.class);
		maps.put(REQUEST_DEL_GP_LETTER, DelGpLetterTask.class);
		maps.put(REQUEST_GROUP_CHECK, GroupCheckingTask.class);
		maps.put(REQUEST_GET_KPI_NAMES, GetKpiNameTask.class);
		maps.put(REQUEST_SEARCH_CLIENT_GOODS, SearchClientGoodsesTask.class);
		maps.put(REQUEST_DEL_NORMAL_MSG, DelNormalMsgTask.class);
		maps.put(REQUEST_DEL_PRIVATE_LETTER, DelPrivateLetterTask.class);
		maps.put(REQUEST_SEARCH_CLIENT_COMPLEX,
				SearchClientComplexTask.class);
		maps.put(REQUEST_GET_USER_POIREMARKS, GetUserPoiRemarksTask.class);
		maps.put(REQUEST_GET_USER_GOODSREMARKS, GetUserGoodsRemarkTask.class);
		maps.put(REQUEST_GET_PROM_LIST_BY_POI_BY_ARRAY,
				GetPromListByPoiByArrayTask.class);
		maps.put(REQUEST_FAMOUS_STORE_DETAIL,
				GetFamousStoreDetailSkinTask.class);
		maps.put(REQUEST_FAMOUS_STORE_SEARCH_CHILDREN,
				SearchFamousStoreChildrenTask.class);
		maps.put(REQUEST_FAMOUS_STORE_SEARCH_PRODUCTION,
				SearchFamousStoreProductionTask.class);
		maps.put(REQUEAT_FAMOUS_STORE_CLIENT_WITH_PRODUCT,
				GetFamousClientProductionTask.class);
		maps.put(REQUEAT_FAMOUS_STORE_CLIENT_WITH_PROMOTION,
				GetFamousClientPromotionTask.class);
		maps.put(REQUEAT_FAMOUS_STORE_VISIT_PROMOTION,
				GetFamousStoreVisitProductTask.class);
		maps.put(REQUEST_FAMOUS_BUILDING_DETAIL,
				GetFamousBuildingDetailSkinTask.class);
		maps.put(REQUEST_FAMOUS_BUILDING_SEARCH_CHILDREN,
				SearchFamousBuildingChildrenTask.class);
		maps.put(REQUEST_FAMOUS_BUILDING_GOODS,
				SearchFamousBuildingGoodsTask.class);
		maps.put(REQEST_FAMOUS_GET_DETAIL_PRODUCTION,
				GetFamousBuildingProductDetailTask.class);
		maps.put(REQUEST_BULLETIN_DETAIL_GET,
				GetBulletinDetailTask.class);
		maps.put(REQUEST_REMARK_BULLETIN,
				RemarkBulletinTask.class);
		maps.put(REQUEST_SEARCH_PROMS, SearchPromsTask.class);
		maps.put(REQUEST_GET_MY_CREDIT_CARD_LIST, GetMyCreditCardTask.class);
		maps.put(REQUEST_EDIT_MY_CREDIT_CARD_LIST, EditCreditCardTask.class);
		maps.put(REQUEST_GET_FAM_BUILDING_LIST,
				GetFamousBuildingTask.class);
		maps.put(REQUEST_GET_FAM_STORE_LIST,
				GetFamousStoresTask.class);
		// RtMsgTask comes from the message package rather than http.tasks, but it must still be an
		// IHttpTask subtype to fit the map's value type.
		maps.put(REQUEST_GET_RT_MSG, RtMsgTask.class);
		maps.put(REQUEST_CHECK_UPDATE, CheckUpdateTask.class);
		maps.put(REQUEST_GET_GP_USERS, GetGpUsersTask.class);
		maps.put(REQUEST_GET_GP_MSGS, GetGpPublicMsgTask.class);
		maps.put(REQUEST_GET_MY_GP_MSGS, GetGpMyMsgTask.class);
		maps.put(REQUEST_SEND_GP_MSG, SendGpLettersTask.class);
		maps.put(REQUEST_LEAVE_GP_MSG, LeaveGpMsgTask.class);
		maps.put(REQUEST_GET_MY_GP_LETTER, GetGpLetterTask.class);
		maps.put(REQUEST_GET_GP_LETTER_DETAIL, GetGpLetterDetailTask.class);
		maps.put(REQUEST_GET_MY_GROUPS, GetMyGroupsTask.class);
		maps.put(REQUEST_JOIN_GROUP, JoinGroupTask.class);
		maps.put(REQUEST_EXIT_GROUP, ExitGroupTask.class);
		maps.put(REQUEST_INSUREANCE_TYPES, InsuranceTypesTask.class);
		maps.put(REQUEST_MY_POLICIES, MyPoliciesTask.class);
		maps.put(REQUEST_INSURE_CLAIM_QUERY, InsureClaimQueryTask.class);
		maps.put(REQUEST_INSURE_CONFIRM, InsureConfirmTask.class);
		maps.put(REQUEST_INSURE, InsureTask.class);
		maps.put(REQUEST_INSURE_POLICY_QUERY, InsurePolicyQueryTask.class);
		maps.put(REQUEST_MY_INSUREANCE, MyInsuranceTask.class);
		maps.put(REQUEST_RECOMMENDED_CLIENTS, RecommendedClientsTask.class);
		maps.put(REQUEST_FAMOUS_STORE_BUILDING,
				FamousStoreBuildingsTask.class);
		maps.put(REQUEST_GET_FAM_STORE_LIST_SIMPLE_POI,
				GetFamousStoresListTask.class);
		maps.put(REQUEST_GET_FAM_BUILDING_LIST_SIMPLE_POI,
				GetFamousBuildingListTask.class);
		maps.put(REQUEST_GET_BULLETINS_LIST, GetBulletinsListTask.class);
		maps.put(REQUEST_GET_BULLETINS_COMMENTS, GetBulletinsCommentsTask.class);
		maps.put(REQUEST_GET_PUSHES, GetPushesTask.class);
	}

	/**
	 * Double-checked creation. The outer test skips the lock once the instance exists. The inner
	 * test stops a second thread, which also saw null before taking the lock, from building a
	 * second factory.
	 */
	public static HttpTaskFactory getFactory() {
		if (instance == null) {
			synchronized (HttpTaskFactory.class) {
				if (instance == null) {
					instance = new HttpTaskFactory();
				}
			}
		}
		return instance;
	}

	/**
	 * Each call returns a new task instance, so tasks are not shared between requests. If the code
	 * is unregistered (get returns null, so the call throws NullPointerException) or instantiation
	 * fails, the exception is logged and null is returned. Callers must check for null before
	 * sending.
	 */
	public IHttpTask<?> createTask(int req) {
		IHttpTask<?> httpTask = null;
		try {
			httpTask = maps.get(req).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "FIX ME->req:" + req);
		}
		return httpTask;
	}

	/**
	 * Passing null as msgInfo means no file is uploaded, and the request uses the non-special URL
	 * head.
	 */
	public void sendRequest(IHttpCallback callback, IHttpTask<?>... tasks) {
		sendRequest(callback, null, tasks);
	}

	/**
	 * msgInfo is treated by Worker as a local file path. If the file exists, it is sent as a
	 * multipart image upload along with the task query.
	 */
	public void sendRequest(final IHttpCallback callback, String msgInfo,
			IHttpTask<?>... tasks) {
		handleRequest(callback, tasks, msgInfo, false);
	}

	/**
	 * Same as sendRequest, except that specialPL is true, which is passed to HttpConfig when the
	 * URL head is built.
	 */
	public void sendRequestOfSpecialPL(final IHttpCallback callback,
			String msgInfo, IHttpTask<?>... tasks) {
		handleRequest(callback, tasks, msgInfo, true);
	}

	/**
	 * Uses the Worker constructor that clears spNotMaapin, so the URL head comes from
	 * HttpConfig.reqHeadUrlSPMaapin instead of the pl-substituted reqHeadUrl.
	 */
	public void sendRequestOfSpecialPLMaapin(final IHttpCallback callback, String msgInfo,
			IHttpTask<?>... tasks) {
		handleRequestMaapin(callback, tasks, msgInfo, true);
	}

	/**
	 * Fetches raw bytes from a full URL on the pool thread, with no task XML and no header
	 * parsing. Success delivers a one-element array holding the byte[]. Any failure, including a
	 * malformed URL, goes to onError with the exception message, which may be null.
	 */
	public void sendRequest(final IHttpCallback callback, final String url) {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				HttpURLConnection conn = null;
				InputStream is = null;
				try {
					URL url1 = new URL(url);
					conn = (HttpURLConnection) url1.openConnection();
					conn.connect();
					is = conn.getInputStream();
					// available() is only a starting size for the buffer and may be 0; the buffer
					// grows as bytes are written.
					ByteArrayOutputStream bos = new ByteArrayOutputStream(
							is.available());
					byte[] b = new byte[512];
					int i = 0;
					// InputStream.read with a 512-byte buffer blocks until at least one byte
					// arrives or returns -1 at end of stream, so this loop ends only at end of
					// stream.
					while ((i = is.read(b)) > 0) {
						bos.write(b, 0, i);
					}
					bos.close();
					if (callback != null) {
						callback.onGetData(new Object[] { bos.toByteArray() });
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (callback != null) {
						callback.onError(e.getMessage());
					}
				} finally {
					// Runs on success and on failure, closing the stream before dropping the
					// connection.
					close(is);
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		};
		ThreadPool.getInstance().addTask(r);
	}

	/**
	 * Uses the four-argument Worker constructor, so spNotMaapin stays true and the pl-substituted
	 * URL head is used.
	 */
	private void handleRequest(IHttpCallback callback, IHttpTask<?>[] tasks,
			String msgInfo, boolean specialPL) {
		Worker wk = new Worker(callback, tasks, msgInfo, specialPL);
		ThreadPool.getInstance().addTask(wk);
	}

	private void handleRequestMaapin(IHttpCallback callback, IHttpTask<?>[] tasks,
			String msgInfo, boolean specialPL){
		Worker w = new Worker(callback, tasks, msgInfo, specialPL, false);
		ThreadPool.getInstance().addTask(w);
	}

	/**
	 * One Worker per request, run on a pool thread. It holds the callback, the ordered task array,
	 * the optional upload path, the specialPL flag passed to HttpConfig, and the choice of URL
	 * builder. Results are delivered on the pool thread, not the UI thread.
	 */
	private static class Worker implements Runnable {

		private IHttpCallback cb;
		private IHttpTask<?>[] tks;
		private String path;
		private boolean sp;
		/**
		 * Defaults to true. Only the five-argument constructor sets it to false, and that
		 * constructor does not read its last parameter, so calling it with any value selects
		 * reqHeadUrlSPMaapin.
		 */
		private boolean spNotMaapin = true;

		public Worker(IHttpCallback callback, IHttpTask<?>[] tasks,
				String msgInfo, boolean specialPL) {
			cb = callback;
			tks = tasks;
			path = msgInfo;
			sp = specialPL;
		}

		public Worker(IHttpCallback callback, IHttpTask<?>[] tasks,
					  String msgInfo, boolean specialPL, boolean b) {
			cb = callback;
			tks = tasks;
			path = msgInfo;
			sp = specialPL;
			spNotMaapin = false;
		}

		@Override
		public void run() {
			HttpURLConnection url_con = null;
			FileInputStream fileInputStream = null;
			try {
				// An encoding failure while building the URL is caught by the generic clause below
				// and reported as a plain request failure.
				String urlStr = getURlString(tks, spNotMaapin);
				URL url = new URL(urlStr);
				url_con = (HttpURLConnection) url.openConnection();
				// 设置读取响应超时
				url_con.setReadTimeout(20 * 1000);
				// 设置连接主机超时
				url_con.setConnectTimeout(20 * 1000);
				// Logs the full encoded URL, including the joined sub-URLs of every task.
				Log.d(TAG, urlStr);
				// 以下为上传图片
				if (!TextUtils.isEmpty(path)) {
					// 判断文件是否存在
					File file = new File(path);
					// A path whose file does not exist is skipped without error; the request then
					// stays a plain GET carrying only the query string.
					if (file.exists()) {
						url_con.setRequestMethod("POST");
						url_con.setDoOutput(true);
						url_con.setDoInput(true);
						url_con.setUseCaches(false);
						// The body is framed as CRLF, "--*****", CRLF, the disposition header, a
						// blank line, the image bytes, CRLF, then "--*****--" and CRLF. The
						// boundary has to match the one declared in the Content-Type header.
						String end = "\r\n";
						String twoHyphens = "--";
						String boundary = "*****";
						url_con.setRequestProperty("Connection", "Keep-Alive");
						url_con.setRequestProperty("Charset", "UTF-8");
						url_con.setRequestProperty("Content-Type",
								"multipart/form-data; boundary=" + boundary);
						// getOutputStream commits the request headers, so all setRequestProperty
						// calls must come before it.
						DataOutputStream ds = new DataOutputStream(url_con.getOutputStream());
						ds.writeBytes(end + twoHyphens + boundary + end);
						ds.writeBytes("Content-Disposition: form-data; name=\"image_file\"; filename=\"image_file.png\""
								+ end);
						ds.writeBytes(end);
						// 如果图片大于128K，重定义图片大小
						if (file.length() > MAX_UPLOAD_IMG_SIZE) {
							BitmapFactory.Options op = new BitmapFactory.Options();
							// Integer division happens before the square root. For a
							// 1,000,000-byte file, 1000000 / 131072 = 7, sqrt(7) = 2.64, cast to
							// 2, plus 1 gives 3. For a 200 KB file, 204800 / 131072 = 1, sqrt = 1,
							// giving 2. Each image dimension is divided by the sample size.
							op.inSampleSize = (int) (Math.sqrt(file.length()
									/ MAX_UPLOAD_IMG_SIZE)) + 1;
							Bitmap bitmap = BitmapFactory
									.decodeFile(path, op);
							// Re-encodes as PNG whatever the source format was; PNG is lossless,
							// so the quality argument 0 has no effect. If the file cannot be
							// decoded, decodeFile returns null and this call throws, ending in the
							// generic request-failed error.
							bitmap.compress(Bitmap.CompressFormat.PNG, 0, ds);
							bitmap.recycle();
						} else {
							fileInputStream = new FileInputStream(file);
							byte[] buffer = new byte[512];
							int count = 0;
							while ((count = fileInputStream.read(buffer)) >= 0) {
								ds.write(buffer, 0, count);
							}
						}
						ds.writeBytes(end);
						ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
						ds.flush();
						// The multipart body must be complete and closed before getResponseCode,
						// which waits for the server's reply.
						ds.close();
					}
				}
				// Only 4xx and 5xx statuses are mapped to fixed messages and end the request. Any
				// other status, including 3xx, goes on to read the body as if it were a successful
				// reply.
				int code = url_con.getResponseCode();
				if (code >= 500) {
					if (cb != null) {
						cb.onError("服务器正在维护中，请稍后再试。");
					}
					return;
				}
				if (400 <= code && code < 500) {
					if (cb != null) {
						cb.onError("请求失败。");
					}
					return;
				}

				// 获取流
				BufferedReader sb = new BufferedReader(new InputStreamReader(
						url_con.getInputStream()));
				StringBuffer buffer = new StringBuffer("");
				String s;
				while ((s = sb.readLine()) != null) {
					buffer.append(s).append("\n");
				}
				sb.close();
				String response = buffer.toString();
				XMLReader xr = SAXParserFactory.newInstance().newSAXParser()
						.getXMLReader();
				// Namespace processing makes the reader fill in localName, which HeadParser and
				// the task parsers compare against element names.
				xr.setFeature("http://xml.org/sax/features/namespaces", true); // 解析器按 localName 取元素名
				// The header slice runs from "<s>" through the end of "</s>". If "<s>" is missing,
				// beg is -1 and substring throws, which becomes the generic request-failed error.
				// If only "</s>" is missing, end is -1 + 4 = 3.
				int beg = response.indexOf("<s>");
				int end = response.indexOf("</s>") + "</s>".length();

				String head = response.substring(beg, end);
				HeadInfo h = new HeadInfo();
				HeadParser hp = new HeadParser(h);
				xr.setContentHandler(hp);
				// The header is parsed on its own first, so that status bits can stop the request
				// before any task parser runs.
				xr.parse(new InputSource(new StringReader(head)));

				// An empty or missing mt element leaves whatever value HttpConfig already holds.
				if (!TextUtils.isEmpty(h.mt)) {
					HttpConfig.setMmt(h.mt);
				}

				// The code element is read as binary text. For example, "110" gives 6, which sets
				// both the 0x02 and 0x04 bits. With 0x02 set, the force-update screen opens and
				// run returns without calling the callback at all, so the caller gets neither data
				// nor an error.
				if (h.code != 0) {
					if ((h.code & 0x02) != 0) { // 强制更新
						Intent it = new Intent(MPApplication.appContext,
								UpdateAct.class);
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						it.putExtra(IntentExtras.EXTRA_FORCE_UPDATE, true);
						it.putExtra("dldUrl", h.dldUrl);
						it.putExtra("updInfo", h.updInfo);
						MPApplication.appContext.startActivity(it);
						return;
					}

					// The optional-update screen is opened only if it has not been shown before in
					// this process. After that, execution falls through, so data can still be
					// delivered when 0x04 is the only bit set.
					if ((h.code & 0x04) != 0) { // 提示更新
						if (!notified) {
							Intent it = new Intent(MPApplication.appContext,
									UpdateAct.class);
							it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_SINGLE_TOP);
							it.putExtra("dldUrl", h.dldUrl);
							it.putExtra("updInfo", h.updInfo);
							MPApplication.appContext.startActivity(it);
							notified = true;
						}
					}

					// Any bit other than 0x04 counts as an error. For example, code 5 (binary
					// "101") gives 5 & ~4 = 1, so the error path is taken, while code 4 alone
					// gives 0 and parsing continues. When cb is null, nothing is reported and
					// execution goes on to parse the task data.
					if ((h.code & ~0x04) != 0) {
						// 判断错误原因
						String str = checkHead(h);
						if (cb != null) {
							// One specific coordinate-validity message is handled specially: it
							// opens SetMyLocAct with a slightly different message text and reports
							// a shorter error. If checkHead returned null, str.length() throws and
							// the generic request-failed error is reported instead.
							if (str.length() == 19
									&& str.equals("经纬度不合法，请到地图中设置您的位置！")) {
								Intent it = new Intent(
										MPApplication.appContext,
										SetMyLocAct.class);
								it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_SINGLE_TOP);
								it.putExtra(IntentExtras.EXTRA_SET_MYLOC,
										"经纬度不合法，请在地图中设置您的位置！");
								MPApplication.appContext.startActivity(it);
								cb.onError("经纬度不合法");
							} else {
								cb.onError(str);
							}
							return;
						}
					}
				}
				// objs[i] holds the parsed result for tks[i], so callers read results by the same
				// positions they used when passing the tasks.
				Object[] objs = new Object[tks.length];
				int i = 0;
				for (IHttpTask<?> ht : tks) {
					// The slice starts at "<label>" and stops before the closing tag, which is
					// then re-appended inside a new eml root with an XML declaration. A missing
					// label makes indexOf return -1, substring throws, and the request fails. If
					// two tasks share a label, both read the first occurrence.
					String tt = response.substring(
							response.indexOf("<" + ht.getLabel() + ">"),
							response.indexOf("</" + ht.getLabel() + ">"));
					tt = "<?xml version=\"1.0\" encoding=\"UTF-8\"?> <eml servername=\"ubuntu\" xmlns=\"http://api.mapservice.example/api2\">"
							+ tt + "</" + ht.getLabel() + "></eml>";
					// The single XMLReader is reused for every task by swapping its content
					// handler. Each task supplies its own parser, and the parser's collected data
					// becomes that task's result.
					AbsHandler<?> parser = ht.getParser();
					xr.setContentHandler(parser);
					xr.parse(new InputSource(new StringReader(tt)));
					objs[i++] = parser.getParseredData();
				}
				if (cb != null) {
					cb.onGetData(objs);
				}
			} catch (UnknownHostException e1) {
				e1.printStackTrace();
				if (cb != null) {
					cb.onError("请检查网络是否正常!");
				}
			} catch (SocketException e1) {
				e1.printStackTrace();
				if (cb != null) {
					cb.onError("请检查网络是否正常!");
				}
			} catch (SocketTimeoutException e1) {
				e1.printStackTrace();
				if (cb != null) {
					cb.onError("请求超时，网络不稳定!");
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (cb != null) {
					cb.onError("请求失败!");
				}
			} finally {
				// The upload stream is closed here because the byte-copy loop can throw before it
				// finishes; the connection is released on every path.
				close(fileInputStream);
				if (url_con != null) {
					url_con.disconnect();
				}
			}
		}

		/**
		 * Concatenates the sub-URLs in task order inside <il>…</il>, then URL-encodes the result.
		 * For example, sub-URLs "<a/>" and "<b/>" become "<il><a/><b/></il>", which encodes to
		 * "%3Cil%3E%3Ca%2F%3E%3Cb%2F%3E%3C%2Fil%3E". "UTF8" is a charset alias that Java accepts.
		 */
		private String getURlString(IHttpTask<?>[] tasks, boolean isNotMaapin)
				throws UnsupportedEncodingException {
			StringBuilder sb = new StringBuilder("<il>");
			for (IHttpTask<?> task : tasks) {
				sb.append(task.getSubUrl());
			}
			sb.append("</il>");
			Log.d(TAG, sb.toString());
			String urlStr = "";
			if (isNotMaapin) {
				// Only the literal "&pl=NULL" is rewritten to "&pl=maapin"; a head URL without
				// that substring is used unchanged.
				urlStr = HttpConfig.reqHeadUrl(sp).replace("&pl=NULL", "&pl=maapin") + URLEncoder.encode(sb.toString(), "UTF8");
			} else {
				urlStr = HttpConfig.reqHeadUrlSPMaapin(sp) + URLEncoder.encode(sb.toString(), "UTF8");
			}
			return urlStr;
		}

		/**
		 * Returns the first non-empty appInfo entry in index order, or null when all six are
		 * empty. If the header had no <aps> element, appInfo is null and the loop throws, which
		 * ends as the generic request-failed error.
		 */
		private String checkHead(HeadInfo h) {
			String a = null;
			for (String x : h.appInfo) {
				if (!TextUtils.isEmpty(x)) {
					a = x;
					break;
				}
			}
			return a;
		}
	}

	/**
	 * Accepts null so that callers can pass streams that were never opened. A failure to close is
	 * printed and not rethrown, so it cannot mask the request's result.
	 */
	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Collects character data into sb and acts only on end tags. Because sb is cleared after every
	 * end tag, an element's text includes only what came after its last child closed. It writes
	 * into the HeadInfo it was given and returns that same object.
	 */
	private static class HeadParser extends AbsHandler<HeadInfo> {
		private HeadInfo mh;
		StringBuilder sb = new StringBuilder();

		public HeadParser(HeadInfo h) {
			mh = h;
		}

		@Override
		public void startElement(String uri, String localName, String qName,
								 Attributes atts) throws SAXException {
			super.startElement(uri, localName, qName, atts);
			// Each <aps> start allocates a fresh six-slot array. Any numbered code element must
			// appear after <aps> opens, or storing into appInfo fails on a null array.
			if ("aps".equals(localName)) {
				mh.appInfo = new String[6];
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			// Parsed in base 2, so "110" becomes 6. Text that is not binary throws
			// NumberFormatException, which leaves the SAX parse and reaches Worker's generic
			// catch.
			if ("code".equals(localName))
				mh.code = Integer.parseInt(sb.toString().trim(), 2);
			else if ("mt".equals(localName))
				mh.mt = sb.toString().trim();
			else if (localName.indexOf("code") != -1)
				mh.appInfo[Integer.parseInt(localName.substring(4))] = sb
						.toString().trim();
			// A separate if chain from the one above, so code2 and code3 also fill updInfo as well
			// as their appInfo slot. When both appear, the later one wins.
			if ("download_url".equals(localName))
				mh.dldUrl = sb.toString().trim();
			else if ("code2".equals(localName) || "code3".equals(localName))
				mh.updInfo = sb.toString().trim();
			// Cleared after every end tag so that the next element's text starts empty.
			sb.setLength(0);
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			// SAX may deliver one element's text in several chunks, so chunks are appended rather
			// than replacing sb.
			sb.append(ch, start, length);
		}

		@Override
		public HeadInfo getParseredData() {
			return mh;
		}
	}

	/**
	 * Filled by HeadParser and read only by Worker.run and checkHead. A code of 0, the default
	 * when no code element appears, means no flags are set and no error is reported.
	 */
	private static class HeadInfo {
		int code;
		String mt;
		String[] appInfo; // 保留的六个字段
		/**
		 * Starts as "" rather than null, so an update screen opened without a download_url element
		 * receives an empty string.
		 */
		String dldUrl = ""; // 客户端下载地址
		String updInfo; // 客户端版本提示
	}
}
