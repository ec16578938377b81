/*
 * Screen for writing a text review of a goods item, with an optional image picked from elsewhere.
 * onCreate takes the remark params from the intent, wires the commit and upload buttons, and
 * builds the sync views into a SyncBean. onActivityResult stores the chosen image's path, and
 * onClick checks the text, copies it and the sync selection into params, then calls send. send
 * posts the request through GoodLogic, whose callbacks return through mHandler to the UI thread,
 * where the progress bar is hidden, the message is shown, and the screen closes only on success.
 */
package com.ralvitor.maapin.goods;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.http.params.GoodsRemarkParams;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SyncLogic;
import com.ralvitor.logic.goods.GoodLogic;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.util.ImageUtil;
import com.ralvitor.widget.BgDrawable;

/**
 * 商品点评
 * 
 * 
 */
public class GoodsCommentAct extends BaseActivity implements View.OnClickListener {
	private GoodsRemarkParams params;

	private ImageView imageView;
	private TextView upload;
	private LinearLayout sync;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.goods_comment_new);
		findViewById(R.id.main).setBackgroundDrawable(new BgDrawable(this));
		// Without a "goodRemark" extra, empty params are used so the later field writes do not hit
		// null.
		params = (GoodsRemarkParams) getIntent().getSerializableExtra("goodRemark");
		if (params == null) {
			params = new GoodsRemarkParams();
		}
		findViewById(R.id.btn_commit).setOnClickListener(this);
		sync = (LinearLayout) findViewById(R.id.cb_sync);
		out = new SyncLogic.SyncBean();
		SyncLogic.addSyncViews(this, sync, out);
		upload = (TextView) findViewById(R.id.btn_upload);
		upload.setOnClickListener(this);
		imageView = (ImageView) findViewById(R.id.input_img);
	}

	/**
	 * Result codes: 224 is success and 225 is error; both show msg.obj, and only 224 closes the
	 * screen.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			findViewById(R.id.pb).setVisibility(View.GONE);
			// String concatenation turns a null obj into the text "null" instead of throwing.
			Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();

			if (msg.what == 224) {
				finish();
			}
		}
	};

	public void send() {
		findViewById(R.id.pb).setVisibility(View.VISIBLE);
		IDataCallback<String> dataCallback = new IDataCallback<String>() {

			public void onGetData(String data) {
				mHandler.obtainMessage(224, data).sendToTarget();
			}

			public void onError(String reason) {
				mHandler.obtainMessage(225, reason).sendToTarget();
			}
		};
		GoodLogic mLogic = new GoodLogic();
		// filepath is null when no image was picked, when the pick could not be decoded, or when
		// the image was removed.
		mLogic.remarkGoods(params, dataCallback, filepath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so any OK result that carries data is treated as an
		// image pick.
		if (resultCode == Activity.RESULT_OK && data != null) {
			filepath = ImageUtil.getImagePath(this, data.getData());
			Bitmap bm = ImageUtil.getBitmap(filepath, 60);
			// If the file cannot be decoded, the path is dropped so the review is sent without an
			// image.
			if (bm == null) {
				filepath = null;
			} else {
				imageView.setImageBitmap(bm);
			}
		}
	}

	private String filepath;
	private SyncLogic.SyncBean out;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_commit) {
			// Rules: empty text shows one error, and 1 to 9 characters shows the "at least 10"
			// error, so "abc" is rejected and "abcdefghij" is accepted.
			String str = ((TextView) findViewById(R.id.input_text)).getText().toString();

			// 验证数据
			if (TextUtils.isEmpty(str)) {
				((TextView) findViewById(R.id.input_text)).setError("您还没输入内容!");
			} else if (str.length() < 10) {
				((TextView) findViewById(R.id.input_text)).setError("至少输入10个字符!");
			} else {
				// Sync targets come from the SyncBean filled by the views built in onCreate, and
				// an empty string is used if no bean exists.
				params.sns = out == null ? "" : out.getSns();
				params.info = str;
				send();
			}
		} else if (v.getId() == R.id.btn_upload) {
			// Request code 1; the picked image comes back in onActivityResult.
			ImageUtil.intentToGetImg(this, 1);
		} else if (v.getId() == R.id.input_img) {
			// Asks before removing the image; confirming clears both the preview and filepath, so
			// the next send carries no image.
			new AlertDialog.Builder(this).setTitle("请选择").setMessage("是否取消上传图片").setPositiveButton("确认", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					imageView.setImageBitmap(null);
					filepath = null;
				}
			}).setNegativeButton("取消", null).show();
		}
	}
}
