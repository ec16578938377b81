/*
 * Shows one goods item's details next to a horizontal list of related goods, and lets the user
 * comment on, share or favourite it. Work happens in the background through GoodLogic, MyFavLogic
 * and an HTTP task. Each result is posted to mHandler, which updates the views on the thread that
 * created it. tempGoodId picks which item is loaded and highlighted, and goodInfo holds the last
 * loaded detail. Clicking a list row swaps tempGoodId and reloads the detail. isCanDo blocks the
 * buttons while a detail load is pending.
 */
package com.ralvitor.maapin.goods;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvitor.http.HttpConfig;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.http.params.AddFavParams;
import com.ralvitor.http.params.GoodsRemarkParams;
import com.ralvitor.http.params.ShareParam;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SingleTaskHttp;
import com.ralvitor.logic.SyncLogic;
import com.ralvitor.logic.fav.MyFavLogic;
import com.ralvitor.logic.goods.GoodLogic;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.base.theme.ThemeManager;
import com.ralvitor.maapin.search.ShareAct;
import com.ralvitor.maapin.settings.account.LoginAct;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.ImageUtil;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.BgDrawable;
import com.ralvitor.widget.URLImageView;

public class GoodsDetailThreeAct extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, IDataCallback<BaseListInfo<GoodInfo>>{
	/**
	 * Message codes for mHandler, derived in a chain: 3808, 3809, then comment 3811/3812 and share
	 * 3813/3814. The image list uses 3815/3816, and the detail uses the literals 224/225. All
	 * values must stay distinct because one switch handles them.
	 */
	protected static final int MSG_ADD_FAV_OK = 3808;// 成功添加收藏

	protected static final int MSG_ADD_FAV_ERR = MSG_ADD_FAV_OK + 1;// 添加收藏出错

	private static final int MSG_SEND_COMMENT_OK = MSG_ADD_FAV_ERR + 2;// 发表评论成功
	private static final int MSG_SEND_COMMENT_ERR = MSG_SEND_COMMENT_OK + 1;// 发表评论出错
	private static final int MSG_SHARE_GOODS_OK = MSG_SEND_COMMENT_OK + 2;// 发表内容成功
	private static final int MSG_SHARE_GOODS_ERR = MSG_SEND_COMMENT_OK + 3;// 发表内容出错

	
	private static final int MSG_GOOD_IMAGE_LIST = 3815; // 图片列表
	private static final int MSG_GOOD_IMAGE_LIST_ERROR = 3816; // 图片列表获取错误
	
	private MyAdapter adapter;
	private GoodLogic logic = new GoodLogic();
	/**
	 * The item passed in under the "good" extra; only its id is used, to seed tempGoodId.
	 */
	private GoodInfo extraGoods = new GoodInfo();
	/**
	 * The most recently loaded detail; comment and share use its id, and the comment-list screen
	 * receives the whole object.
	 */
	private GoodInfo goodInfo = new GoodInfo();
	/**
	 * Id of the item whose detail is shown and whose list row is highlighted; favouriting uses
	 * this id.
	 */
	private String tempGoodId = "";
	/**
	 * False from the start of a detail load until message 224 arrives. After a 225 error it stays
	 * false, so onClick ignores every button until a later load succeeds.
	 */
	private boolean isCanDo = true;
	private ListView lv;
	/**
	 * Null until the first list page arrives; its size is also the next request's start offset.
	 */
	private BaseListInfo<GoodInfo> infos;
	private ColorFilter cf;
	
	@Override
	protected void initContext() {
		setContentView(R.layout.goods_detail_three);
		
		setTitle( ThemeManager.getTextByTag("goods") + "详情");
		
		// Without extras there is no item id to load, so the screen closes at once.
		Bundle b = getIntent().getExtras();
		if(b != null){
			extraGoods = (GoodInfo) b.getSerializable("good");
			tempGoodId = extraGoods.id;
			
			initSkin(); 
			
			findViewById(R.id.btnComm).setOnClickListener(this);
			findViewById(R.id.btnShare).setOnClickListener(this);
			findViewById(R.id.btnFavor).setOnClickListener(this);
			findViewById(R.id.btnCommList).setOnClickListener(this);

			lv = ((ListView) findViewById(R.id.list));
			lv.setOnItemClickListener(this);
			adapter = new MyAdapter();
			// Both requests call showPs, but the handler hides the progress on whichever message
			// arrives first.
			doGetListData();
			doGetData();
		}else{
			finish();
			showToast("访问异常");
		}
		
		
	}

	private void initSkin() {
		((TextView)findViewById(R.id.titleBar)).setBackgroundColor(ThemeManager.getColorByTag("top_bar"));
	}
	
	private void doGetData() {
		isCanDo = false;
		initViewGone();
		showPs();
		
		
		IDataCallback<GoodInfo> callBack = new IDataCallback<GoodInfo>() {

			@Override
			public void onGetData(GoodInfo data) {
				goodInfo = data;
				mHandler.obtainMessage(224).sendToTarget();
			}

			@Override
			public void onError(String msg) {
				mHandler.obtainMessage(225, msg).sendToTarget();
			}
		};
		
		logic.getGoodDetailPL(tempGoodId, callBack);
	}
	
	private void doGetListData(){
		showPs();
		
		IHttpTask task = HttpTaskFactory.getFactory().createTask(4159);
		
		// The offset is the number of rows already held, e.g. "0" on the first call or "12" after
		// twelve rows.
		String start = infos == null ? 0+"" : infos.size() + "";
		
		task.setParams(new String[] { start,
				this.getIntent().getStringExtra("bids"), "", "10000"});
		
		// Passing this as the callback means the results come back through onGetData and onError
		// below.
		HttpTaskFactory.getFactory().sendRequestOfSpecialPL(new SingleTaskHttp<BaseListInfo<GoodInfo>>(this), null, task);
	}
	
	
	private void setImageList(Message msg) {
		// The first page creates the list and attaches the adapter; later pages are appended to
		// the same list.
		if(infos == null){
			infos = new BaseListInfo<GoodInfo>();
			infos.addAll((BaseListInfo<GoodInfo>) msg.obj);
			if (infos.hasMore || !infos.isEmpty()){
				
			}
			lv.setAdapter(adapter);
		}else{
			infos.addAll((BaseListInfo<GoodInfo>) msg.obj);
		}
		adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Hides the detail views so fields from the previous item don't linger while the next one
	 * loads. setData then shows only those fields that are non-empty.
	 */
	private void initViewGone(){
		findViewById(R.id.img).setVisibility(View.GONE);
		findViewById(R.id.priceLayId).setVisibility(View.GONE);
		findViewById(R.id.name).setVisibility(View.GONE);
		findViewById(R.id.goods_info).setVisibility(View.GONE);
	}
	
	private void setData(){
			
		
		// Each field is shown only when non-empty, so an item without a price keeps the price row
		// hidden.
		if(!TextUtils.isEmpty(goodInfo.img)){
			findViewById(R.id.img).setVisibility(View.VISIBLE);
			((URLImageView) findViewById(R.id.img)).setImageURL(YeetouchUtil.getSizedImg(goodInfo.img,ImageManager.ThemeThreeSizes.ALL_SIZE));
		}
		

		if (!TextUtils.isEmpty(goodInfo.price)) {
			findViewById(R.id.priceLayId).setVisibility(View.VISIBLE);
			findViewById(R.id.goods_price).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.goods_price)).setText(String.format(" %s元", goodInfo.price));
		}

		if (!TextUtils.isEmpty(goodInfo.name)) {
			findViewById(R.id.name).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.name)).setText(goodInfo.name);
		}

		if (!TextUtils.isEmpty(goodInfo.info)) {
			findViewById(R.id.goods_info).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.goods_info)).setText(goodInfo.info);
		}
		
		// A missing count shows "0", so the label is never blank.
		if(!TextUtils.isEmpty(goodInfo.remarkCount)){
			((TextView) findViewById(R.id.btnCommListNum)).setText(goodInfo.remarkCount);
		}else{
			((TextView) findViewById(R.id.btnCommListNum)).setText("0");
		}
	}
	

	private void goComm() {
		if (!HttpConfig.checkLogin()) {
			showToast("您还未登陆，请先登陆！");
			startActivity(LoginAct.class);
		} else {
			GoodsRemarkParams params = new GoodsRemarkParams();
			// pid "0" is sent with the item's gid for a comment on the goods itself.
			params.pid = "0";
			params.gid = goodInfo.id;
			showCommentDialog(params);
		}
	}

	private void goShare() {
		if (!HttpConfig.checkLogin()) {
			showToast("您还未登陆，请先登陆！");
			startActivity(LoginAct.class);
		} else {
			new AlertDialog.Builder(baseContext)
			.setInverseBackgroundForced(true)
			.setTitle("分享").setIcon(R.drawable.b8)
			.setItems(new String[]{"微博社区" ,"站内信"}, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Index 1 opens ShareAct with the goods table name and id. Index 0 first asks
					// SyncLogic for target sns and shares only if it returns a non-empty value.
					if (which == 1) {
						Intent it = new Intent(baseContext, ShareAct.class);
						ShareParam sp = new ShareParam();
						sp.tab_name = AddFavParams.TabName.biz_base_goodses.toString();
						sp.tab_id = goodInfo.id;
						it.putExtra("share", sp);
						it.putExtra(IntentExtras.EXTRA_FROMPL, true);
						startActivity(it);
					} else {
						SyncLogic.createSyncDialog(baseContext,
								new IDataCallback<String>() {

									@Override
									public void onGetData(String sns) {
										if (!TextUtils.isEmpty(sns)) {
											IDataCallback<String> callBack = new IDataCallback<String>() {

												@Override
												public void onGetData(String msg) {
													mHandler.obtainMessage(
															MSG_SHARE_GOODS_OK,
															msg).sendToTarget();
												}

												@Override
												public void onError(String msg) {
													mHandler.obtainMessage(
															MSG_SHARE_GOODS_ERR,
															msg).sendToTarget();
												}
											};
											logic.shareGoodsWithWeiBoPL(
													sns, goodInfo.id,
													callBack);
										}
									}

									@Override
									public void onError(String msg) {
										mHandler.obtainMessage(
												MSG_SHARE_GOODS_ERR, msg)
												.sendToTarget();
									}
								}).show();
					}
				}
			}).show();
		}
	}

	private void goFavor() {// 收藏

		if (!HttpConfig.checkLogin()) {
			showToast("您还未登陆，请先登陆！");
			startActivity(LoginAct.class);
		} else {
			IDataCallback<String> callBack = new IDataCallback<String>() {
				@Override
				public void onGetData(String msg) {
					mHandler.obtainMessage(MSG_ADD_FAV_OK, msg).sendToTarget();
				}

				@Override
				public void onError(String msg) {
					mHandler.obtainMessage(MSG_ADD_FAV_ERR, msg).sendToTarget();
				}
			};

			AddFavParams params = new AddFavParams();
			params.tabName = AddFavParams.TabName.biz_base_goodses.toString();
			params.tabId = tempGoodId;
			new MyFavLogic().addToMyFavPL(params, callBack);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message ends a pending request, so the progress indicator is hidden before the
			// switch.
			hidePs();
			switch (msg.what) {
			case MSG_SEND_COMMENT_OK:
				try {
					// The new count is the loaded remarkCount plus one, e.g. "5" gives 6. A second
					// comment still shows 6, since goodInfo is not updated. A non-numeric count
					// throws, and the label keeps its old text.
					int remarkCount = Integer.parseInt(goodInfo.remarkCount);
					TextView view = (TextView) findViewById(R.id.btnCommListNum);
					view.setText(String.valueOf(remarkCount + 1));
				} catch (Exception e) {
				}
				showToast((String) msg.obj); 
				break;
			case MSG_SEND_COMMENT_ERR:
				showToast((String) msg.obj); 
				break;
			case MSG_SHARE_GOODS_OK:
				showToast((String) msg.obj); 
				break;
			case MSG_SHARE_GOODS_ERR:
				showToast((String) msg.obj); 
				break;
			case 224: // goods detail loaded
				// Only a successful detail load re-enables the buttons.
				setData();
				isCanDo = true;
				break;
			case 225: // goods detail failed
				showToast((String) msg.obj);
				break;
			case MSG_ADD_FAV_OK:
				showToast((String) msg.obj);
				break;
			case MSG_ADD_FAV_ERR:
				showToast((String) msg.obj);
				break;
				
			case MSG_GOOD_IMAGE_LIST:
				setImageList(msg);
				break;
			case MSG_GOOD_IMAGE_LIST_ERROR:
				showToast((String) msg.obj);
				
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		// Clicks are dropped while a detail load is in progress.
		if (isCanDo) {
			Intent i = new Intent();
			switch (v.getId()) {
			case R.id.btnComm:
				goComm();
				break;
			case R.id.btnShare:
				goShare();
				break;
			case R.id.btnFavor:
				goFavor();
				break;

			case R.id.btnCommList:
				i.setClass(this, GoodsRemarkListThreeAct.class);
				i.putExtra("good", goodInfo);
				// Passes the label's current text, which may differ from goodInfo.remarkCount
				// after comments or a returned total.
				i.putExtra("CommNum",
						((TextView) findViewById(R.id.btnCommListNum))
								.getText().toString());
				// Request 123; the remark screen can send back resultCode 3 with a "totalCount"
				// extra that updates the label.
				startActivityForResult(i, 123);
				break;
			}
		}
	}

	private void showCommentDialog(final GoodsRemarkParams params) {
		if(params == null){
			return;
		}
		
		View commentView = LayoutInflater.from(baseContext).inflate(R.layout.goods_comment_new, null);
		commentView.findViewById(R.id.titleBar).setVisibility(View.GONE);
		
		commentView.findViewById(R.id.main).setBackgroundDrawable(new BgDrawable(this));
		
		LinearLayout syncLayout = (LinearLayout) commentView.findViewById(R.id.cb_sync);
		final SyncLogic.SyncBean syncBean = new SyncLogic.SyncBean();
		SyncLogic.addSyncViews(this, syncLayout, syncBean);
		
		final Dialog commentDialog = new AlertDialog.Builder(baseContext)
				.setTitle(ThemeManager.getTextByTag("goods") + "点评")
				.setView(commentView)
				.setInverseBackgroundForced(false)
				.create();
		final ImageView imageView = (ImageView) commentView.findViewById(R.id.input_img);
		// Clears any image picked for an earlier dialog, and routes the next picked bitmap to this
		// dialog's preview.
		filePath = null;
		imageCallBack = new ImageCallBack() {
			
			@Override
			public void onResult(Bitmap bitmap) {
				imageView.setImageBitmap(bitmap);
			}
		};
		
		commentView.findViewById(R.id.btn_upload).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Launches image picking; the result reaches onActivityResult, which sets filePath
				// and calls imageCallBack.
				ImageUtil.intentToGetImg(GoodsDetailThreeAct.this, 1);
			}
		});
		
		commentView.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView editView = (TextView) commentView.findViewById(R.id.input_text);
				String str = editView.getText().toString();
				if (TextUtils.isEmpty(str)) {
					editView.setError("您还没输入内容!");
				} else if (str.length() < 10) {
					editView.setError("至少输入10个字符!");
				} else {
					params.sns = syncBean == null ? "" : syncBean.getSns();
					params.info = str;

					IDataCallback<String> callBack = new IDataCallback<String>() {

						@Override
						public void onGetData(String msg) {
							mHandler.obtainMessage(MSG_SEND_COMMENT_OK, msg)
									.sendToTarget();
						}

						@Override
						public void onError(String msg) {
							mHandler.obtainMessage(MSG_SEND_COMMENT_ERR, msg)
									.sendToTarget();
						}
					};
					// filePath is null unless an image was picked and decoded. The dialog closes
					// right away and does not wait for the result.
					new GoodLogic().remarkGoodsPL(params, callBack,filePath);

					commentDialog.dismiss();
				}
			}
		});
		
		commentDialog.show();
	}
	
	private ImageCallBack imageCallBack;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK with data is treated as a picked image, whichever request started the
		// activity.
		if (resultCode == RESULT_OK) {
			if (data != null) {
				filePath = ImageUtil.getImagePath(this, data.getData());
				Bitmap bm = ImageUtil.getBitmap(filePath, 60);
				if (bm == null) {
					// An image that cannot be decoded is dropped, so the comment is sent without a
					// file.
					filePath = null;
				} else {
					if (imageCallBack != null) {
						imageCallBack.onResult(bm);
					}
				}
			}
		}else if(resultCode == 3){
			if(data !=null){
				String commNum = data.getStringExtra("totalCount");
				((TextView) findViewById(R.id.btnCommListNum)).setText(commNum);
			}
		}
	}

	private interface ImageCallBack {
		void onResult(Bitmap bitmap);
	}
	
	private String filePath;
	
	
	
/**
 * Adapter over infos. The row of the current tempGoodId gets a higher alpha than the others.
 */
private class MyAdapter extends BaseAdapter {
		
		LayoutInflater inflater;

		public MyAdapter() {
			inflater = LayoutInflater.from(getApplicationContext());
		}

		@Override
		public int getCount() {
			// Returns 0 before the first page so the list can be empty safely.
			return infos == null ? 0 : infos.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the GoodInfo; rows read infos directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.goods_detail_item_three, parent, false);
			}

			GoodInfo info = infos.get(position);
			((URLImageView) convertView.findViewById(R.id.image)).setImageURL(YeetouchUtil.getSizedImg(info.img,ImageManager.ThemeThreeSizes.GOODS_SIZE_SMALL));
			
			// Alpha is set on both branches because recycled rows keep whatever alpha they had
			// before.
			if(tempGoodId.equals(info.id)){
				(((URLImageView) convertView.findViewById(R.id.image))).setAlpha(200);
			}else{
				(((URLImageView) convertView.findViewById(R.id.image))).setAlpha(100);
			}
			return convertView;
		}
	}

	@Override
	public void onError(String msg) {
		// Called by the list request's SingleTaskHttp; posting to mHandler moves the result onto
		// its thread before any views are touched.
		mHandler.sendMessage(mHandler.obtainMessage(MSG_GOOD_IMAGE_LIST_ERROR, msg));
	}

	@Override
	public void onGetData(BaseListInfo<GoodInfo> data) {
		mHandler.sendMessage(mHandler.obtainMessage(MSG_GOOD_IMAGE_LIST, data));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			// Switches the shown item. Reloading the detail blocks the buttons, and the refresh
			// moves the highlight to the tapped row.
			tempGoodId = infos.get(position).id;
			doGetData();
			adapter.notifyDataSetChanged();
	}
}
