/*
 * Composes and sends a new post made of text, an optional photo, an optional place name and the
 * chosen sync targets. A worker thread from ThreadPool looks up the current place name when the
 * screen opens and again on every GPS change, then posts it to mHandler as message 2. Sending
 * builds MakeFreshNewsParams, hands it to HttpTaskFactory with the photo path, and gets the result
 * back through onGetData or onError. Those two methods post message 0 or 1 to the handler, and
 * message 0 closes the screen. The commit flag blocks a second send while one is running.
 */
package com.ralvitor.maapin.freshnews;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.PromInfo;
import com.ralvitor.http.params.MakeFreshNewsParams;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SingleTaskHttp;
import com.ralvitor.logic.SyncLogic;
import com.ralvitor.logic.map.MapLogic;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.ImageUtil;
import com.ralvitor.util.gps.GPSConstInfo;
import com.ralvitor.util.threads.ThreadPool;
import com.ralvitor.widget.BgDrawable;

public class NewFreshNewsAct extends BaseActivity implements View.OnClickListener, IDataCallback<String> {
	private PromInfo info;
	private TextView myLoc;
	private ImageView imageView;
	private String filepath;
	private LinearLayout sync;
	private SyncLogic.SyncBean out;
	private ThreadPool pool;
	private Button useLogBtn;
	private boolean useLoc;
	private TextView upload;
	/**
	 * True from the moment a send starts until a result or error returns.
	 */
	private boolean commit;

	private GPSConstInfo.ILoctaionListener listener = new GPSConstInfo.ILoctaionListener() {
		@Override
		public void onLocChanged(double latitude, double longitude) {
			fetchLocation();
		}
	};
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// While a send is running, location updates must not hide the spinner. onError and
			// onGetData clear commit before posting, so their messages do hide it.
			if (!commit) {
				findViewById(R.id.pb).setVisibility(View.GONE);
			}
			if (msg.what == 2) {
				myLoc.setText(msg.obj + "");
			} else {

				Toast.makeText(getApplicationContext(), "" + msg.obj, Toast.LENGTH_SHORT).show();
				if (msg.what == 0) {
					finish();
				}
			}
		};
	};

	private void fetchLocation() {
		pool.addTask(new Runnable() {
			@Override
			public void run() {
				// Runs on a pool thread, and the name is passed back through the handler so the
				// TextView is updated on the handler's thread.
				String name = MapLogic.getMyLocName(getApplicationContext());
				mHandler.sendMessage(mHandler.obtainMessage(2, name));
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_speak);

		// When a "prom" extra is present, the position row is hidden and the text is prefilled
		// with the name between '#' marks. send then attaches that place's poi.
		info = (PromInfo) getIntent().getSerializableExtra("prom");
		if (info != null) {

			findViewById(R.id.lay_position).setVisibility(View.GONE);
			((EditText) findViewById(R.id.input_text)).setText("#" + info.name + "#");
		}
		findViewById(R.id.main).setBackgroundDrawable(new BgDrawable(this));
		findViewById(R.id.btn_commit).setOnClickListener(this);
		upload = (TextView) findViewById(R.id.btn_upload);
		upload.setOnClickListener(this);
		sync = (LinearLayout) findViewById(R.id.cb_sync);
		out = new SyncLogic.SyncBean();
		SyncLogic.addSyncViews(this, sync, out);
		myLoc = (TextView) findViewById(R.id.loc_text);
		useLogBtn = (Button) findViewById(R.id.cb_specker);
		useLogBtn.setOnClickListener(this);
		imageView = (ImageView) findViewById(R.id.input_img);
		imageView.setOnClickListener(this);
		pool = ThreadPool.getInstance();
		GPSConstInfo.addListener(listener);
		fetchLocation();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Code 2 is the camera request started from the upload dialog. The bitmap in the
			// "data" extra is saved to a file named with the current time in milliseconds, because
			// only a file path is uploaded.
			if (requestCode == 2) {
				if (data != null) {
					Bitmap b = (Bitmap) data.getParcelableExtra("data");
					if (b != null) {
						if (ImageUtil.isSDCardExists()) {
							filepath = ImageManager.SDCARD_IMG_PATH + System.currentTimeMillis() + ".jpg";
							ImageUtil.saveBitmap(b, filepath);
							imageView.setImageBitmap(ImageUtil.getScaleBm(60, b));
						} else {
							Toast.makeText(this, "SD卡不可用，无法存下图片", Toast.LENGTH_SHORT).show();
						}
					}
				}
			} else if (data != null) {
				filepath = ImageUtil.getImagePath(this, data.getData());
				Bitmap b = ImageUtil.getBitmap(filepath, 60);
				if (b == null) {
					// If the chosen image cannot be decoded, the path is cleared so no image is
					// sent.
					filepath = null;
				} else {
					imageView.setImageBitmap(b);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The listener is removed here because it holds this activity and would keep receiving GPS
		// updates after it is destroyed.
		GPSConstInfo.removeListener(listener);
		super.onDestroy();
	}

	public void send(String text, String snsName, boolean specialLoc) {
		// Ignores repeated taps while a send is running.
		if (commit)
			return;
		if (TextUtils.isEmpty(text)) {
			((TextView) findViewById(R.id.input_text)).setError("您还没输入内容!");
		} else {
			findViewById(R.id.pb).setVisibility(View.VISIBLE);
			commit = true;
			HttpTaskFactory fac = HttpTaskFactory.getFactory();
			IHttpTask task = fac.createTask(4104);
			MakeFreshNewsParams params = new MakeFreshNewsParams();
			params.info = text;
			params.sns_names = snsName;
			// The user's own location takes precedence over the place from the "prom" extra; with
			// neither, no place is sent.
			if (specialLoc) {
				params.name_or_addr = myLoc.getText().toString();
			} else if (info != null) {
				params.name_or_addr = info.poi.name;
				params.poi_id = info.poi.id;
			}
			task.setParams(params);
			// filepath is null when no photo was chosen or the photo was removed.
			fac.sendRequest(new SingleTaskHttp(this), filepath, task);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_commit) {
			String text = ((TextView) findViewById(R.id.input_text)).getText().toString();
			send(text, out == null ? "" : out.getSns(), useLoc);
		} else if (v.getId() == R.id.btn_upload) {
			new AlertDialog.Builder(this).setItems(new String[] { "拍一张", "去图片库" }, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int type) {
					// Item 0 uses request code 2 (camera) and item 1 uses request code 1
					// (gallery), matching the checks in onActivityResult.
					if (type == 0) {
						ImageUtil.toGetImgFromCamera(NewFreshNewsAct.this, 2);
					} else {
						ImageUtil.intentToGetImg(NewFreshNewsAct.this, 1);
					}
				}
			}).show();
		} else if (v.getId() == R.id.input_img) {
			new AlertDialog.Builder(this).setTitle("请选择").setMessage("是否取消上传图片").setPositiveButton("确认", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Confirming removes both the preview and the path, so send uploads no image.
					imageView.setImageBitmap(null);
					filepath = null;
				}
			}).setNegativeButton("取消", null).show();
		} else if (v.getId() == R.id.cb_specker) {
			// Using the location can only be toggled once a place name has arrived. Until then a
			// toast says either that GPS has no fix (latitude 0) or that the address is still
			// loading.
			if(!TextUtils.isEmpty(myLoc.getText())){
				useLoc = !useLoc;
				useLogBtn.setCompoundDrawablesWithIntrinsicBounds(useLoc ? R.drawable.checkbox_1 : R.drawable.checkbox_0, 0, 0, 0);
			}else{
				if (GPSConstInfo.getLatitudeE6() == 0) {
					Toast.makeText(this, "无法获取您的地址，请检查GPS是否打开。", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "正在获取您的地址信息...", Toast.LENGTH_SHORT).show();
				}
			}

		}
	}

	@Override
	public void onError(String msg) {
		// Clearing commit before posting lets the handler hide the spinner and lets the user send
		// again.
		commit = false;
		mHandler.sendMessage(mHandler.obtainMessage(1, msg));
	}

	@Override
	public void onGetData(String data) {
		commit = false;
		mHandler.sendMessage(mHandler.obtainMessage(0, data));
	}

}
