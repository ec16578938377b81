/*
 * Shows one bulletin's details. A BulletinInfo arrives in the "good" intent extra, and its id is
 * used to fetch the full record through BulletionLogic. Each background callback posts a message
 * to mHandler, which calls hidePs and then either fills the views or shows a toast. The comment
 * and share buttons check login first, then open a comment dialog or a share chooser. While the
 * comment dialog is open, an image picked through onActivityResult is stored in filePath, which is
 * read when the comment is submitted.
 */
package com.ralvitor.maapin.bulletin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvitor.http.HttpConfig;
import com.ralvitor.http.info.BulletinInfo;
import com.ralvitor.http.params.AddFavParams;
import com.ralvitor.http.params.GoodsRemarkParams;
import com.ralvitor.http.params.ShareParam;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SyncLogic;
import com.ralvitor.logic.bulletin.BulletionLogic;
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

public class BulletinDetailAct extends BaseActivity implements View.OnClickListener
{
	private ColorFilter cf;
	private BulletionLogic logic = new BulletionLogic();
	private BulletinInfo extraBullet = new BulletinInfo();
	private BulletinInfo bulletInfo = new BulletinInfo();
	private String tempId = "";
	/**
	 * The fetch uses the literal codes 224 and 225 for success and error; the constants here cover
	 * favourites, comments and sharing, and each case only shows msg.obj as a toast.
	 */
	protected static final int MSG_ADD_FAV_OK = 0xee0;
	protected static final int MSG_ADD_FAV_ERR = 0xee1;
	private static final int MSG_SEND_COMMENT_OK = 0xee3;
	private static final int MSG_SEND_COMMENT_ERR = 0xee4;
	private static final int MSG_SHARE_GOODS_OK = 0xee5;
	private static final int MSG_SHARE_GOODS_ERR = 0xee6;
	private String filePath;

	/**
	 * A no-argument Handler binds to the looper of the thread that builds it, here the activity's
	 * thread, so callbacks arriving on other threads reach the views only through these messages.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// hidePs runs for every message, including replies to requests where showPs was never
			// called; in this class only doGetData calls showPs.
			hidePs();
			switch (msg.what)
			{
			case 224:
				// 224 is posted only after doGetData has stored the fetched record in bulletInfo,
				// so setData renders the new data.
				setData();
				break;
			case 225:
				showToast((CharSequence) msg.obj);
				break;
			case MSG_SEND_COMMENT_OK:
				showToast((CharSequence) msg.obj);
				break;
			case MSG_SEND_COMMENT_ERR:
				showToast((CharSequence) msg.obj);
				break;
			case MSG_SHARE_GOODS_OK:
				showToast((CharSequence) msg.obj);
				break;
			case MSG_SHARE_GOODS_ERR:
				showToast((CharSequence) msg.obj);
				break;
			case MSG_ADD_FAV_OK:
				showToast((CharSequence) msg.obj);
				break;
			case MSG_ADD_FAV_ERR:
				showToast((CharSequence) msg.obj);
				break;
			}
		}
	};

	@Override
	protected void initContext()
	{
		setContentView(R.layout.bulletin_detail);
		
		((TextView)findViewById(R.id.titleBar)).setText(ThemeManager.getTextByTag("bulletin")+"详情");
		
		initSkin();
		// Without extras there is no id to fetch, so the activity finishes instead of showing
		// empty views.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			extraBullet = (BulletinInfo) bundle.getSerializable("good");
			setTitle(ThemeManager.getTextByTag("bulletin")+"详情");
			// The id of the passed item is the only input to the detail request; it is sent as a
			// one-element String array.
			tempId = extraBullet.id;
			// The listeners are registered only when extras exist; each action has an icon button
			// and a text button, and onClick routes both to the same method.
			findViewById(R.id.btnComm).setOnClickListener(this);
			findViewById(R.id.btnShare).setOnClickListener(this);
			findViewById(R.id.btnCommTx).setOnClickListener(this);
			findViewById(R.id.btnShareTx).setOnClickListener(this);
			doGetData();
		}
		else
		{
			finish();
			showToast("访问异常");
		}

	}
	private void initSkin(){
		// A LightingColorFilter multiplies each pixel by the theme's "menu" colour and adds 0.
		cf = new LightingColorFilter(ThemeManager.getColorByTag("menu"), 0);
		((LinearLayout)findViewById(R.id.topbarId)).setBackgroundColor(ThemeManager.getColorByTag("top_bar"));
		((ImageView)findViewById(R.id.top_bg)).setVisibility(View.GONE);
	}
	
	private void doGetData()
	{
		showPs();
		logic.getBulletinDetail(new IDataCallback<BulletinInfo>()
		{

			@Override
			public void onError(String reason)
			{
				mHandler.obtainMessage(225, reason).sendToTarget();
			}

			@Override
			public void onGetData(BulletinInfo data)
			{
				// bulletInfo is replaced on the callback's thread before the message is posted,
				// and the handler reads it only afterwards.
				bulletInfo = data;
				mHandler.obtainMessage(224).sendToTarget();
			}

		}, new String[] { tempId });
	}

	private void setData()
	{
		setTitle(bulletInfo.name);
		URLImageView goodsImg = (URLImageView) this.findViewById(R.id.img);
		goodsImg.setImageURL(YeetouchUtil.getSizedImg(bulletInfo.image_url, ImageManager.ThemeThreeSizes.ALL_SIZE));

		TextView infoView = (TextView) findViewById(R.id.goods_info);
		infoView.setText( bulletInfo.info);
		TextView title_create = (TextView) findViewById(R.id.createAt);
		title_create.setText(bulletInfo.created_at);

		// The latest-remark block is shown only when that remark has a non-empty id; otherwise the
		// whole block is hidden.
		if (!TextUtils.isEmpty(bulletInfo.remark.id))
		{
			findViewById(R.id.comment_item).setVisibility(View.VISIBLE);
			TextView titleView = (TextView) findViewById(R.id.title_comment);
			// reply_counts is appended to the text the view already holds, so every call to
			// setData adds the count again.
			titleView.setText(titleView.getText() + bulletInfo.reply_counts);
			titleView.setOnClickListener(this);
			((LinearLayout) findViewById(R.id.comment_item)).setOnClickListener(this);
			URLImageView headImg = (URLImageView) findViewById(R.id.head_img);
			headImg.setImageURL(bulletInfo.remark.user.getUserImage());
			TextView nameView = (TextView) findViewById(R.id.user_name);
			nameView.setText(bulletInfo.remark.user.username);
			TextView commView = (TextView) findViewById(R.id.comment_text);
			commView.setText(bulletInfo.remark.info);
			TextView timeView = (TextView) findViewById(R.id.comment_time);
			timeView.setText(bulletInfo.remark.getCreatedTime());

		}
		else
		{
			findViewById(R.id.comment_item).setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the highlight images of the comment and share buttons, so that only the one about to
	 * be shown is visible.
	 */
	private void initBottomView()
	{

		((ImageView) findViewById(R.id.btnCommbg)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.btnSharebg)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.btnSharebg)).setVisibility(View.GONE);

	}

	private void goComm()
	{
		// If the user is not logged in, they get a toast and the login screen, and no dialog
		// opens.
		if (!HttpConfig.checkLogin())
		{
			showToast("您还未登陆，请先登陆！");
			startActivity(LoginAct.class);
		}
		else
		{
			initBottomView();
			((ImageView) findViewById(R.id.btnCommbg)).setVisibility(View.VISIBLE);

			GoodsRemarkParams goodsRemarkParams = new GoodsRemarkParams();
			// pid is fixed to "0", and gid comes from the fetched record, not from the extra.
			goodsRemarkParams.pid = "0";
			goodsRemarkParams.gid = bulletInfo.id;
			// AlertDialog.show returns at once, so the highlight is hidden again while the dialog
			// is still open.
			showCommentDialog(goodsRemarkParams);

			((ImageView) findViewById(R.id.btnCommbg)).setVisibility(View.GONE);
		}

	}

	private void goShare()
	{
		if (!HttpConfig.checkLogin())
		{
			showToast("您还未登陆，请先登陆！");
			startActivity(LoginAct.class);
		}
		else
		{
			initBottomView();
			((ImageView) findViewById(R.id.btnSharebg)).setVisibility(View.VISIBLE);
			// Item 0 opens the sync dialog for microblog sharing; item 1 opens ShareAct with the
			// bulletin tab name, the bulletin id and EXTRA_FROMPL set to true.
			new AlertDialog.Builder(baseContext).setInverseBackgroundForced(true).setTitle("分享").setIcon(R.drawable.b8).setItems(new String[] { "微博社区", "站内信" }, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if(which==1){
						Intent it = new Intent(baseContext, ShareAct.class);
						ShareParam sp = new ShareParam();
						sp.tab_name = AddFavParams.TabName.bulletin.toString();
						sp.tab_id = bulletInfo.id;
						it.putExtra("share", sp);
						it.putExtra(IntentExtras.EXTRA_FROMPL, true);
						startActivity(it);
					}else{
						SyncLogic.createSyncDialog(baseContext, new IDataCallback<String>() {
							
							@Override
							public void onGetData(String data) {
								String sns = data;
								// If the sync dialog returns an empty choice, nothing is sent and
								// no message is posted.
								if (!TextUtils.isEmpty(sns)) {
									IDataCallback<String> callback = new IDataCallback<String>() {
										@Override
										public void onGetData(String n)
										{
											mHandler.obtainMessage(MSG_SHARE_GOODS_OK, n).sendToTarget();
										}

										@Override
										public void onError(String error)
										{
											mHandler.obtainMessage(MSG_SHARE_GOODS_ERR, error).sendToTarget();
										}
									};
									logic.shareBulletionWithWeiBoPL(sns, bulletInfo.id, callback);
								}
							}
							
							@Override
							public void onError(String reason) {
								mHandler.obtainMessage(MSG_SHARE_GOODS_ERR, reason).sendToTarget();
							}
						}).show();
					}
				}
			}).show();
			((ImageView) findViewById(R.id.btnSharebg)).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v)
	{
		// One Intent is created per click, but only the two remark-list cases use it; both start
		// the list with request code 123.
		Intent i = new Intent();
		switch (v.getId())
		{
		case R.id.comment_item:
			i.setClass(this, BulletinRemarkListAct.class);
			i.putExtra("good", bulletInfo);
			startActivityForResult(i, 123);
			break;
		case R.id.title_comment:
			i.setClass(this, BulletinRemarkListAct.class);
			i.putExtra("good", bulletInfo);
			startActivityForResult(i, 123);
			break;
		case R.id.btnComm:
			goComm();
			break;
		case R.id.btnCommTx:
			goComm();
			break;
		case R.id.btnShare:
			goShare();
			break;
		case R.id.btnShareTx:
			goShare();
			break;
		}
	}

	/**
	 * Each call to showCommentDialog replaces this callback, so a picked image goes to the
	 * ImageView of the most recently opened dialog.
	 */
	private ImageCallBack imageCallBack;
	
	private void showCommentDialog(final GoodsRemarkParams params) {
		if (null != params) {
			// Cleared so that an image picked for an earlier dialog is not sent with this comment.
			filePath = null;
			final View commentView = LayoutInflater.from(baseContext).inflate(R.layout.bulletins_comment_new,null);
			commentView.findViewById(R.id.titleBar).setVisibility(View.GONE);
			commentView.findViewById(R.id.main).setBackgroundDrawable(new BgDrawable(this));
			LinearLayout syncLayout = (LinearLayout) commentView.findViewById(R.id.cb_sync);
			final SyncLogic.SyncBean syncBean = new SyncLogic.SyncBean();
			// addSyncViews fills syncLayout with sync options kept in syncBean, and getSns reads
			// them when the comment is submitted.
			SyncLogic.addSyncViews(this, syncLayout,syncBean);
			final Dialog commentDialog = new AlertDialog.Builder(baseContext)
					.setTitle(ThemeManager.getTextByTag("bulletin")+"留言")
					.setView(commentView)
					.setInverseBackgroundForced(false).create();
			final ImageView imageView = (ImageView) commentView.findViewById(R.id.input_img);
			imageCallBack = new ImageCallBack() {
				public void onResult(Bitmap bitmap) {
					imageView.setImageBitmap(bitmap);
				}
			};
			commentView.findViewById(R.id.btn_upload).setOnClickListener(new View.OnClickListener() {//上传
				public void onClick(View v) {
					// Request code 1 is passed, but onActivityResult does not check it; any
					// RESULT_OK with data is treated as a picked image.
					ImageUtil.intentToGetImg(BulletinDetailAct.this, 1);
				}
			});
			commentView.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {//发布
				public void onClick(View v) {
					TextView editView = (TextView)commentView.findViewById(R.id.input_text);
					String str = editView.getText().toString();
					// Empty text and text under 10 characters are rejected on the field itself;
					// for example, 9 characters fail and 10 pass, with length counted in UTF-16
					// units.
					if (TextUtils.isEmpty(str)) {
						editView.setError("您还没输入内容!");
					} else if (str.length() < 10) {
						editView.setError("至少输入10个字符!");
					} else {
						// syncBean is a final local that is always set, so the empty-string branch
						// never runs here.
						params.sns = syncBean == null ? "" : syncBean.getSns();
						params.info = str;
						IDataCallback<String> dataCallback = new IDataCallback<String>() {
							@Override
							public void onGetData(String data)
							{
								mHandler.obtainMessage(MSG_SEND_COMMENT_OK, data).sendToTarget();
							}

							@Override
							public void onError(String error)
							{
								mHandler.obtainMessage(MSG_SEND_COMMENT_ERR, error).sendToTarget();
							}
						};
						// A null filePath means no image is attached. The dialog closes as soon as
						// the request starts, and the result arrives later as a toast.
						logic.remarkBullsPL(params, dataCallback, filePath);
						commentDialog.dismiss();
					}
				}
			});
			commentDialog.show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK) {
			if (data != null) {
				// The path is resolved from the returned URI and then test-decoded; if decoding
				// gives no bitmap, filePath is cleared so the submit goes without an image.
				filePath = ImageUtil.getImagePath(this,data.getData());
                Bitmap bm = ImageUtil.getBitmap(filePath, 60);
                if(bm == null) {
                	filePath = null;
                } else if(imageCallBack != null) {
                	imageCallBack.onResult(bm);
                }
            }
		} else if(resultCode == 0x03) {
			// the remark list reports the updated comment count
			if (data != null) {
				 TextView titleView = (TextView) findViewById(R.id.title_comment);
				 // This replaces the whole label rather than appending, unlike setData, so the
				 // count shows only once.
				 titleView.setText("相关评论："+data.getStringExtra("totalCount"));
			}
		}
	}
	
	/**
	 * Connects onActivityResult, which gets the picked image, to the preview ImageView inside
	 * whichever comment dialog is currently set up.
	 */
	private interface ImageCallBack {
		void onResult(Bitmap bitmap);
	}
}
