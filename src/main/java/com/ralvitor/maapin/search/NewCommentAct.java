/*
 * Lets the user review a place with three star grades, text, an optional image and sync targets.
 * The three grade labels come from the intent when it carries at least three names; otherwise they
 * come from a server request whose reply reaches mHandler as MSG_KPI_NAMES. send() validates the
 * text, builds RemarkPoiParams with each grade times ten, and posts through
 * SearchLogic.postRemarkPoi. On success mHandler builds a PoiRemarkInfo from the saved params and
 * the current grades and returns it as the activity result before finishing. The commit flag
 * blocks repeat submits until a callback arrives.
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
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.KpiNameInfo;
import com.ralvitor.http.info.PoiRemarkInfo;
import com.ralvitor.http.params.RemarkPoiParams;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SingleTaskHttp;
import com.ralvitor.logic.SyncLogic;
import com.ralvitor.logic.gp.ResultInfo;
import com.ralvitor.logic.search.SearchLogic;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.base.theme.ThemeManager;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.ImageUtil;
import com.ralvitor.util.TimeStringUtil;
import com.ralvitor.widget.BgDrawable;
import com.ralvitor.widget.StarGradeView;

/**
 * 点评店铺 (三项评分)
 */
public class NewCommentAct extends BaseActivity implements View.OnClickListener, IDataCallback<ResultInfo> {
	private static final int MSG_OK = 0;
	private static final int MSG_ERROR = 1;
	/**
	 * MSG_KPI_NAMES only relabels the grade rows and leaves the progress bar alone; MSG_OK and
	 * MSG_ERROR end a submission.
	 */
	private static final int MSG_KPI_NAMES = 2;
	/**
	 * Parallel arrays: GRADE_IDS[i] is the star view whose label is NAME_IDS[i], and getLevel
	 * divides by GRADE_IDS.length.
	 */
	private static final int[] GRADE_IDS = { R.id.grade_1, R.id.grade_2, R.id.grade_3 };
	private static final int[] NAME_IDS = { R.id.text0, R.id.text1, R.id.text2 };

	private String poiId;
	private boolean special;
	private ImageView imageView;
	private String filepath;
	private SyncLogic.SyncBean out;
	private boolean commit;
	/**
	 * Kept after send() so that toRemark can copy the submitted text into the returned review.
	 */
	private RemarkPoiParams params;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_KPI_NAMES) {
				KpiNameInfo k = (KpiNameInfo) msg.obj;
				setKpiNames(new String[] { k.kpi1_name, k.kpi2_name, k.kpi3_name });
				return;
			}
			findViewById(R.id.pb).setVisibility(View.GONE);
			if (msg.what == MSG_OK) {
				ResultInfo ri = (ResultInfo) msg.obj;
				Toast.makeText(getApplicationContext(), TextUtils.isEmpty(ri.desc) ? "点评成功!" : ri.desc, Toast.LENGTH_SHORT).show();
				// The caller gets the new review in EXTRA_REMARK, built locally by toRemark around
				// the id from the server result.
				setResult(RESULT_OK, new Intent().putExtra(IntentExtras.EXTRA_REMARK, toRemark(ri)));
				finish();
			} else {
				Toast.makeText(getApplicationContext(), "" + msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		poiId = getIntent().getStringExtra(IntentExtras.EXTRA_BID);
		special = getIntent().getBooleanExtra(IntentExtras.EXTRA_SPECIAL, false);
		// EXTRA_FROM_VIP, not the special flag, chooses the layout here; special is only forwarded
		// to the post call and stored in the returned review.
		if (getIntent().getBooleanExtra(IntentExtras.EXTRA_FROM_VIP, false)) {
			setContentView(R.layout.remark_create2);
			findViewById(R.id.top_bar).setBackgroundColor(ThemeManager.getColorByTag("top_bar"));
		} else {
			setContentView(R.layout.shop_comment_new);
			findViewById(R.id.main).setBackgroundDrawable(new BgDrawable(this));
		}
		// Each grade view is marked clickable; how a tap changes its grade is up to StarGradeView.
		for (int id : GRADE_IDS) {
			findViewById(id).setClickable(true);
		}
		String[] names = getIntent().getStringArrayExtra(IntentExtras.EXTRA_KPI_NAMES);
		// Falls back to the server when the names are missing, fewer than three, or the first one
		// is empty, since setKpiNames reads indexes 0 to 2.
		if (names == null || names.length < 3 || TextUtils.isEmpty(names[0])) {
			getKpiNames();
		} else {
			setKpiNames(names);
		}
		findViewById(R.id.btn_commit).setOnClickListener(this);
		findViewById(R.id.btn_upload).setOnClickListener(this);
		imageView = (ImageView) findViewById(R.id.input_img);
		imageView.setOnClickListener(this);
		out = new SyncLogic.SyncBean();
		SyncLogic.addSyncViews(this, (LinearLayout) findViewById(R.id.cb_sync), out);
	}

	private void setKpiNames(String[] names) {
		// names must have at least NAME_IDS.length entries.
		for (int i = 0; i < NAME_IDS.length; i++) {
			((TextView) findViewById(NAME_IDS[i])).setText(names[i]);
		}
	}

	/**
	 * 没带评分项名称时向服务器取
	 */
	private void getKpiNames() {
		HttpTaskFactory factory = HttpTaskFactory.getFactory();
		IHttpTask t = factory.createTask(HttpTaskFactory.REQUEST_GET_KPI_NAMES);
		// Errors are ignored, so on failure the labels keep what the layout shows.
		factory.sendRequest(new SingleTaskHttp<KpiNameInfo>(new IDataCallback<KpiNameInfo>() {
			@Override
			public void onGetData(KpiNameInfo data) {
				mHandler.sendMessage(mHandler.obtainMessage(MSG_KPI_NAMES, data));
			}

			@Override
			public void onError(String reason) {
			}
		}), t);
	}

	/**
	 * Builds the review locally instead of reloading it: the id from the server, the text from
	 * params, the average level from the star views, the current time, zero replies, and the
	 * signed-in user's fields when there is one.
	 */
	private PoiRemarkInfo toRemark(ResultInfo ri) {
		PoiRemarkInfo info = new PoiRemarkInfo();
		info.id = ri.id;
		info.poi_id = poiId;
		info.info = params.info;
		info.isSpecial = special;
		info.kpi_level = getLevel();
		info.created_at = TimeStringUtil.getDatetime(System.currentTimeMillis());
		info.reply_counts = "0";
		// With no logged-in user the user fields stay unset.
		if (MPApplication.user != null) {
			info.user_id = MPApplication.user.userid;
			info.user_name = MPApplication.user.getName();
			info.user_image_url = MPApplication.user.image;
		}
		return info;
	}

	/**
	 * 总评: 三项的平均值 (kpi_level 以10为一颗星的一半)
	 */
	private String getLevel() {
		// Example: grades 4, 3 and 5 sum to 12, and 12 * 10 / 3 gives "40"; grades 4, 4 and 5 give
		// 130 / 3 = 43, truncated by integer division.
		int sum = 0;
		for (int id : GRADE_IDS) {
			sum += ((StarGradeView) findViewById(id)).getGrade();
		}
		// Multiplying before dividing keeps one more digit: averaging first, 13 / 3 * 10 would
		// give 40 instead of 43.
		return sum * 10 / GRADE_IDS.length + "";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			// The camera result (code 2) is saved to a timestamped jpg so that a path can be
			// uploaded; a gallery result is resolved to a path and dropped if no bitmap loads from
			// it.
			if (requestCode == 2) {
				Bitmap b = (Bitmap) data.getParcelableExtra("data");
				if (b != null) {
					if (ImageUtil.isSDCardExists()) {
						filepath = ImageManager.SDCARD_IMG_PATH + System.currentTimeMillis() + ".jpg";
						ImageUtil.saveBitmap(b, filepath);
						imageView.setImageBitmap(ImageUtil.getScaleBm(60, b));
					} else {
						// Without an SD card the shot is dropped and filepath keeps its previous
						// value.
						Toast.makeText(this, "SD卡不可用，无法存下图片", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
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
		// Trimmed text is checked, so whitespace-only input shows the error and nothing is sent.
		if (TextUtils.isEmpty(text)) {
			((TextView) findViewById(R.id.input_text)).setError("您还没输入内容!");
			return;
		}
		commit = true;
		findViewById(R.id.pb).setVisibility(View.VISIBLE);
		// A fresh params object on each submit; toRemark later reads its info field.
		params = new RemarkPoiParams();
		params.poi_id = poiId;
		// Each grade is sent times ten, the same scale getLevel uses; for example, 4 stars becomes
		// "40".
		params.kpi1_level = ((StarGradeView) findViewById(R.id.grade_1)).getGrade() * 10 + "";
		params.kpi2_level = ((StarGradeView) findViewById(R.id.grade_2)).getGrade() * 10 + "";
		params.kpi3_level = ((StarGradeView) findViewById(R.id.grade_3)).getGrade() * 10 + "";
		params.info = text;
		params.sns_names = out == null ? "" : out.getSns();
		// filepath may be null, which posts the review without an image.
		new SearchLogic().postRemarkPoi(this, params, filepath, special);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit:
			send();
			break;
		case R.id.btn_upload:
			// Item 0 uses the camera with request code 2 and item 1 the gallery with code 1,
			// matching the checks in onActivityResult.
			new AlertDialog.Builder(this).setItems(new String[] { "拍一张", "去图片库" }, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int type) {
					if (type == 0) {
						ImageUtil.toGetImgFromCamera(NewCommentAct.this, 2);
					} else {
						ImageUtil.intentToGetImg(NewCommentAct.this, 1);
					}
				}
			}).show();
			break;
		case R.id.input_img:
			// Removal is offered only when an image is attached; confirming clears both the
			// preview and filepath.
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
		// Clearing commit lets the user submit again after an error.
		commit = false;
		mHandler.sendMessage(mHandler.obtainMessage(MSG_ERROR, reason));
	}

	@Override
	public void onGetData(ResultInfo data) {
		commit = false;
		// 首页回来时刷新点评数
		MPApplication.checkOrRemarked = true;
		// The whole ResultInfo is passed so that the handler can use both its desc and its id.
		mHandler.sendMessage(mHandler.obtainMessage(MSG_OK, data));
	}
}
