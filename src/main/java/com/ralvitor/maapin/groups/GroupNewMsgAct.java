/*
 * Lets the user write a group post with text and an optional picked image, submits it, and hands a
 * summary of the new post back to the caller. onCreate takes the request parameters from the
 * launching intent and gives the sync container and `out` to SyncLogic. A valid commit copies the
 * sync choices and the text into params, and send() passes params and filepath to GroupLogic. The
 * callback posts 224 or 225 to mHandler. On 224 it builds a GpMsgInfo, sets it as the result and
 * finishes. filepath is set after an image is picked and cleared when decoding fails or the user
 * drops the image.
 */
package com.ralvitor.maapin.groups;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.info.GpMsgInfo;
import com.ralvitor.http.params.LeaveGpMsgParam;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SyncLogic;
import com.ralvitor.logic.gp.GroupLogic;
import com.ralvitor.logic.gp.ResultInfo;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.util.ImageUtil;

/**
 * 
 *         <li>发布信息</li>
 */
public class GroupNewMsgAct extends BaseActivity implements View.OnClickListener {

	// UI
	private ImageView imageView;
	private LinearLayout sync;
	private TextView upload;
	/**
	 * Holds the sync choices; its getSns() becomes params.sns when the post is committed.
	 */
	private SyncLogic.SyncBean out;

	private LeaveGpMsgParam params;
	/**
	 * Path of the picked image; null means the post is sent as text only.
	 */
	private String filepath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE); // No title
		setContentView(R.layout.gp_new_editor);
		// The caller may pass prefilled parameters; without them an empty instance is used and
		// commit fills in info and sns.
		params = (LeaveGpMsgParam) getIntent().getSerializableExtra(
				IntentExtras.EXTRA_NEW_GP_MSG_PARAM);
		if (params == null)
			params = new LeaveGpMsgParam();

		imageView = (ImageView) findViewById(R.id.input_img);
		findViewById(R.id.btn_commit).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);

		sync = (LinearLayout) findViewById(R.id.cb_sync);
		out = new SyncLogic.SyncBean();
		SyncLogic.addSyncViews(this, sync, out);

		upload = (TextView) findViewById(R.id.btn_upload);
		upload.setOnClickListener(this);
	}

	/**
	 * Callbacks are funnelled through this Handler so the views and Toasts are touched on the
	 * thread that created the activity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 224:
				findViewById(R.id.pb).setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(),
						"" + ((ResultInfo) msg.obj).desc, Toast.LENGTH_SHORT)
						.show();

				// The returned entry is built locally from params and the server id rather than
				// fetched again, so replyNum starts at "0" and createdAt is fixed text.
				GpMsgInfo gmin = new GpMsgInfo();
				gmin.id = ((ResultInfo) msg.obj).id;
				gmin.createdAt = "刚刚";
				gmin.user = MPApplication.user;
				gmin.info = params.info;
				gmin.replyNum = "0";

				Intent intent = new Intent();
				intent.putExtra("GpMsgInfo", gmin);

				setResult(0, intent);
				finish();
				break;
			// On failure only the message is shown, and the activity stays open so the user can
			// commit again.
			case 225:
				Toast.makeText(getApplicationContext(), "" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public void send() {
		findViewById(R.id.pb).setVisibility(View.VISIBLE);

		IDataCallback<ResultInfo> callback = new IDataCallback<ResultInfo>() {

			@Override
			public void onGetData(ResultInfo data) {
				mHandler.obtainMessage(224, data).sendToTarget();
			}

			@Override
			public void onError(String errMsg) {
				mHandler.obtainMessage(225, errMsg).sendToTarget();
			}
		};

		GroupLogic logic = new GroupLogic();
		// A null filepath sends the post without an image.
		logic.leaveMsg(params, callback, filepath);
	}

	/*
	 * 结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any request code is accepted here; the upload button is what starts the image pick.
		if (resultCode == RESULT_OK && data != null) {
			// 获取图像路径路径
			Uri uri = data.getData();
			filepath = ImageUtil.getImagePath(this, uri);

			// The image is decoded with argument 60 for the preview; if that fails the path is
			// dropped so an unreadable file is never uploaded.
			Bitmap bitmap = ImageUtil.getBitmap(filepath, 60);
			if (bitmap == null)
				filepath = null;
			else
				imageView.setImageBitmap(bitmap);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit:
			String text = ((TextView) findViewById(R.id.input_text)).getText()
					.toString();
			// Whitespace-only input counts as empty and marks the field with an error instead of
			// sending.
			if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim()))
				((TextView) findViewById(R.id.input_text)).setError("您还没输入内容!");
			else {
				params.sns = out == null ? "" : out.getSns();

				params.info = text;
				send();
			}
			break;

		case R.id.btn_upload:
			ImageUtil.intentToGetImg(this, 1);
			break;
		case R.id.input_img:
			new AlertDialog.Builder(GroupNewMsgAct.this)
					.setTitle("请选择")
					.setMessage("是否取消上传图片")
					.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									imageView.setImageBitmap(null);
									// Clearing filepath is what actually removes the image from
									// the next send.
									filepath = null;
								}
							}).setNegativeButton("取消", null).show();
			break;
		case R.id.btn_cancel:
			finish();
			break;

		}
	}
}
