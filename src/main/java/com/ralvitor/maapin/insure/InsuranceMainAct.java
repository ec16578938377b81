/*
 * Shows a menu of five entries. The first three open other insurance screens and pass the "bids"
 * extra along. The last two fetch a list of insurance agents through InsureLogic behind a
 * cancellable progress dialog, then show the agent names in a pick list; picking one opens that
 * agent's url through a browser chooser. Every fetch is tagged with the `task` counter, so results
 * that arrive after a cancel or a newer request are dropped. Callbacks post results to mHandler,
 * which builds each list dialog once and reuses it on later taps.
 */
package com.ralvitor.maapin.insure;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.InsuranceAgent;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.InsureLogic;
import com.ralvitor.maapin.R;

public class InsuranceMainAct extends InsureBaseAct implements View.OnClickListener {

	private InsureLogic logic;
	private ProgressDialog pg;
	private String poi;
	private LayoutInflater inflater;

	/**
	 * Request generation counter. Each fetch captures ++task, and its callbacks deliver only if
	 * the value still matches. For example, a fetch captures 1, the user cancels so task becomes
	 * 2, and the late callback sees 1 != 2 and posts nothing.
	 */
	private int task;
	/**
	 * Built from the first successful claim result and kept afterwards, so later taps reshow it
	 * without a new request.
	 */
	private Dialog claimDialog;
	private Dialog policyDialog;
	/**
	 * Created on the activity's thread, so handleMessage touches the dialogs there. Code 0 carries
	 * the policy agent list, 1 the claim agent list, and any other code a reason shown as a toast.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			pg.dismiss();
			if (msg.what == 0) {
				if (policyDialog == null) {
					// The names array is sized by data.size() but filled from data.list, so both
					// must hold the same count for index `which` to map back to data.get(which).
					final BaseListInfo<InsuranceAgent> data = (BaseListInfo<InsuranceAgent>) msg.obj;
					String[] them = new String[data.size()];
					int i = 0;
					for (InsuranceAgent ie : data.list) {
						them[i++] = ie.name;
					}
					// The click listener captures this first `data`, so later reshows of the
					// cached dialog keep using these agents.
					policyDialog = new AlertDialog.Builder(InsuranceMainAct.this).setTitle("选择你要查询的保险公司").setInverseBackgroundForced(true)
							.setItems(them, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The agent's url string is parsed as-is, and the chooser lets
									// the user pick which browser opens it.
									Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(data.get(which).url));
									startActivity(Intent.createChooser(it, "请选择浏览器"));
								}
							}).create();
				}
				policyDialog.setOwnerActivity(InsuranceMainAct.this);
				policyDialog.show();
			} else if (msg.what == 1) {
				// Same flow as code 0, but the result is cached in claimDialog.
				if (claimDialog == null) {
					final BaseListInfo<InsuranceAgent> data = (BaseListInfo<InsuranceAgent>) msg.obj;
					String[] them = new String[data.size()];

					int i = 0;
					for (InsuranceAgent ie : data.list) {
						them[i++] = ie.name;
					}
					claimDialog = new AlertDialog.Builder(InsuranceMainAct.this).setTitle("选择你要查询的保险公司").setInverseBackgroundForced(true)
							.setItems(them, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(data.get(which).url));
									startActivity(Intent.createChooser(it, "请选择浏览器"));

								}
							}).create();
				}
				claimDialog.setOwnerActivity(InsuranceMainAct.this);
				claimDialog.show();

			} else {
				pg.dismiss();
				// "" + msg.obj shows a null reason as the text "null" instead of throwing.
				Toast.makeText(getApplicationContext(), "" + msg.obj, Toast.LENGTH_SHORT).show();
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.insurance);
		// Forwarded unchanged to the three sub-screens opened from menu_1 to menu_3.
		poi = getIntent().getStringExtra("bids");
		inflater = LayoutInflater.from(getApplicationContext());
		findViewById(R.id.menu_1).setOnClickListener(this);
		findViewById(R.id.menu_2).setOnClickListener(this);
		findViewById(R.id.menu_3).setOnClickListener(this);
		findViewById(R.id.menu_4).setOnClickListener(this);
		findViewById(R.id.menu_5).setOnClickListener(this);
		logic = new InsureLogic();

		// Shared by both fetch entries; cancelling it bumps `task` so the pending result is
		// ignored.
		pg = new ProgressDialog(this);
		pg.setMessage("获取数据中，请稍候……");

		pg.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// makes the pending request's result be ignored
				task++;
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_1:
			Intent it1 = new Intent(this, InsureMeAct.class);
			it1.putExtra("bids", poi);
			startActivity(it1);
			break;
		case R.id.menu_2:
			Intent it2 = new Intent(this, InsurePriceAct.class);
			it2.putExtra("bids", poi);
			startActivity(it2);
			break;
		case R.id.menu_3:
			Intent it3 = new Intent(this, MyPoliciesAct.class);
			it3.putExtra("bids", poi);
			startActivity(it3);
			break;
		case R.id.menu_4:
		{
			// A cached dialog that is not visible is simply reshown. Otherwise (no dialog yet, or
			// it is already showing) the progress dialog appears and a new request is made.
			if (policyDialog != null && !policyDialog.isShowing()) {
				policyDialog.show();
				break;
			} else {
				pg.show();
			}
			// Captured before the request so the callbacks can tell whether they are still the
			// latest.
			final int t = ++task;
			logic.policyQuery(new IDataCallback<BaseListInfo<InsuranceAgent>>() {

				@Override
				public void onGetData(BaseListInfo<InsuranceAgent> data) {
					if (t == task) {
						mHandler.sendMessage(mHandler.obtainMessage(0, data));
					}

				}

				@Override
				public void onError(String reason) {
					if (t == task) {
						mHandler.sendMessage(mHandler.obtainMessage(2, reason));
					}
				}
			});
		}
			break;
		case R.id.menu_5:
		{
			// Same as menu_4, but for the claim list, delivered with message code 1.
			if (claimDialog != null && !claimDialog.isShowing()) {
				claimDialog.show();
				break;
			} else {
				pg.show();
			}
			final int t = ++task;
			logic.claimQuery(new IDataCallback<BaseListInfo<InsuranceAgent>>() {

				@Override
				public void onGetData(BaseListInfo<InsuranceAgent> data) {
					if (t == task) {
						mHandler.sendMessage(mHandler.obtainMessage(1, data));
					}
				}

				@Override
				public void onError(String reason) {
					if (t == task) {
						mHandler.sendMessage(mHandler.obtainMessage(2, reason));
					}

				}
			});
		}
			break;
		}
	}
}
