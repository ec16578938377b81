/*
 * Lets the user post a check-in for the place whose id arrives in the intent: the user types text,
 * may attach a camera shot or a gallery image, picks sync targets, and submits. send() passes the
 * text, image path and sync selection to SearchLogic.postCheckinPoi with this activity as the
 * callback. onGetData or onError then posts a message to mHandler, which hides the progress bar
 * and shows a toast, closing the screen only on success. The commit flag is set in send() and
 * cleared in both callbacks, so a second submit cannot start while one is pending.
 */
package com.ralvitor.maapin.search;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.params.CheckinParams;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SyncLogic;
import com.ralvitor.logic.search.SearchLogic;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.base.theme.ThemeManager;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.ImageUtil;
import com.ralvitor.widget.BgDrawable;

/**
 * 签到
 */
public class NewCheckinAct extends BaseActivity implements View.OnClickListener, IDataCallback<String> {
	/**
	 * Message codes for mHandler: only MSG_OK finishes the activity, and any other code just shows
	 * msg.obj as a toast.
	 */
	private static final int MSG_OK = 0;
	private static final int MSG_ERROR = 1;
	private String poiId;
	private boolean special;
	private ImageView imageView;
	/**
	 * Path of the image to upload, or null for none; set in onActivityResult and cleared from the
	 * remove-image dialog.
	 */
	private String filepath;
	/**
	 * Filled by SyncLogic.addSyncViews in onCreate; its getSns() becomes the sync list sent with
	 * the check-in.
	 */
	private SyncLogic.SyncBean out;
	/**
	 * True from a validated send() until either callback arrives.
	 */
	private boolean commit;

	/**
	 * The data callbacks only post messages, so the view and toast work runs here on the thread
	 * that built the handler, which is the activity's UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			findViewById(R.id.pb).setVisibility(View.GONE);
			// Concatenating with an empty string turns any message object, including a null
			// reason, into printable text.
			Toast.makeText(getApplicationContext(), "" + msg.obj, Toast.LENGTH_SHORT).show();
			if (msg.what == MSG_OK) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		poiId = getIntent().getStringExtra(IntentExtras.EXTRA_BID);
		special = getIntent().getBooleanExtra(IntentExtras.EXTRA_SPECIAL, false);
		// The special flag picks the layout here and is also forwarded to postCheckinPoi.
		if (special) {
			setContentView(R.layout.checkin_create2);
			findViewById(R.id.top_bar).setBackgroundColor(ThemeManager.getColorByTag("top_bar"));
		} else {
			setContentView(R.layout.checkin_create1);
			findViewById(R.id.main).setBackgroundDrawable(new BgDrawable(this));
		}
		findViewById(R.id.btn_commit).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_upload).setOnClickListener(this);
		imageView = (ImageView) findViewById(R.id.input_img);
		imageView.setOnClickListener(this);
		out = new SyncLogic.SyncBean();
		SyncLogic.addSyncViews(this, (LinearLayout) findViewById(R.id.cb_sync), out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			// Request code 2 is the camera request started from the upload dialog; every other
			// code, including 1 for the gallery, takes the else branch.
			if (requestCode == 2) {
				// The camera returns a bitmap in the "data" extra. It is written to a timestamped
				// jpg so that a file path can be uploaded, and only a scaled copy is shown.
				Bitmap b = (Bitmap) data.getParcelableExtra("data");
				if (b != null) {
					if (ImageUtil.isSDCardExists()) {
						filepath = ImageManager.SDCARD_IMG_PATH + System.currentTimeMillis() + ".jpg";
						ImageUtil.saveBitmap(b, filepath);
						imageView.setImageBitmap(ImageUtil.getScaleBm(60, b));
					} else {
						// Without an SD card the shot is dropped and filepath keeps whatever value
						// it had before.
						Toast.makeText(this, "SD卡不可用，无法存下图片", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				// For a gallery pick the uri is resolved to a file path; if no bitmap loads from
				// it, filepath is reset so that nothing is uploaded.
				filepath = ImageUtil.getImagePath(this, data.getData());
				Bitmap b = ImageUtil.getBitmap(filepath, 60);
				if (b == null) {
					filepath = null;
				} else {
					imageView.setImageBitmap(b);
				}
			}
		}
	}

	private void send() {
		// Ignores taps while a submission is pending.
		if (commit) {
			return;
		}
		String text = ((TextView) findViewById(R.id.input_text)).getText().toString().trim();
		// The text is trimmed first, so whitespace-only input counts as empty and shows the error
		// instead of posting.
		if (TextUtils.isEmpty(text)) {
			((TextView) findViewById(R.id.input_text)).setError("您还没输入内容!");
			return;
		}
		// Set only after validation, so a failed check does not lock the button.
		commit = true;
		findViewById(R.id.pb).setVisibility(View.VISIBLE);
		CheckinParams params = new CheckinParams();
		params.poi_id = poiId;
		params.info = text;
		params.sns_names = out == null ? "" : out.getSns();
		// filepath may be null, which sends the check-in without an image.
		new SearchLogic().postCheckinPoi(this, params, filepath, special);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit:
			send();
			break;
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_upload:
			// Item 0 opens the camera with request code 2 and item 1 opens the gallery with code
			// 1; onActivityResult tells them apart by these codes.
			new AlertDialog.Builder(this).setItems(new String[] { "拍一张", "去图片库" }, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int type) {
					if (type == 0) {
						ImageUtil.toGetImgFromCamera(NewCheckinAct.this, 2);
					} else {
						ImageUtil.intentToGetImg(NewCheckinAct.this, 1);
					}
				}
			}).show();
			break;
		case R.id.input_img:
			// Tapping the preview offers removal only when an image is attached; confirming clears
			// both the preview and filepath.
			if (filepath != null) {
				new AlertDialog.Builder(this).setTitle("请选择").setMessage("是否取消上传图片").setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						imageView.setImageBitmap(null);
						filepath = null;
					}
				}).setNegativeButton("取消", null).show();
			}
			break;
		}
	}

	@Override
	public void onError(String reason) {
		// Clearing commit lets the user retry after an error.
		commit = false;
		mHandler.sendMessage(mHandler.obtainMessage(MSG_ERROR, reason));
	}

	@Override
	public void onGetData(String data) {
		commit = false;
		// 首页回来时刷新访问量
		MPApplication.checkOrRemarked = true;
		// An empty server reply is replaced by a default success text.
		mHandler.sendMessage(mHandler.obtainMessage(MSG_OK, TextUtils.isEmpty(data) ? "签到成功!" : data));
	}
}
