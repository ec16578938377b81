/*
 * Runs a form for submitting an insurance request. On creation it asks InsureLogic for the
 * insurance types available for poi and fills a spinner with them. Confirm validates the phone and
 * info fields, then submits the user id, poi, the chosen type, the info and the phone. Callbacks
 * post to mHandler: code 0 fills the spinner, 1 toasts the server reply and closes the screen, and
 * 2 toasts an error while the form stays open.
 */
package com.ralvitor.maapin.insure;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.InsureLogic;
import com.ralvitor.maapin.R;

public class InsureMeAct extends InsureBaseAct implements View.OnClickListener {

	private InsureLogic logic;
	private EditText phone;
	private EditText info;
	private String poi;

	/**
	 * Stays null until the type list arrives; checkTexts blocks submission while it is null.
	 */
	private String[] insureTypes;
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				// The array copied in getData; its order gives the spinner positions.
				String[] types = (String[]) msg.obj;

				final Spinner sp = (Spinner) findViewById(R.id.spinner);
				ArrayAdapter<String> adpAdapter = new ArrayAdapter<String>(InsureMeAct.this.getApplicationContext(), android.R.layout.simple_spinner_item, types);
				sp.setAdapter(adpAdapter);
				adpAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				break;

			case 1:
				Toast.makeText(InsureMeAct.this.getApplicationContext(), "" + msg.obj, Toast.LENGTH_SHORT).show();
				InsureMeAct.this.finish();
				break;
			case 2:
				Toast.makeText(InsureMeAct.this.getApplicationContext(), "" + msg.obj, Toast.LENGTH_SHORT).show();

				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.new_insurance);

		logic = new InsureLogic();
		poi = getIntent().getStringExtra("bids");
		getData();
		phone = (EditText) findViewById(R.id.phone);
		info = (EditText) findViewById(R.id.info);
		findViewById(R.id.confirm).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);

	}

	private void getData() {
		logic.getInsureTypes(poi, new IDataCallback<BaseListInfo<String>>() {

			@Override
			public void onGetData(BaseListInfo<String> data) {

				// Copied into a plain array because the spinner adapter and the submit lookup both
				// index it by position.
				insureTypes = new String[data.size()];
				for (int i = 0; i < insureTypes.length; i++) {
					insureTypes[i] = data.get(i);
				}

				mHandler.sendMessage(mHandler.obtainMessage(0, insureTypes));
			}

			@Override
			public void onError(String reason) {
				mHandler.sendMessage(mHandler.obtainMessage(2, reason));
			}

		});
	}

	@Override
	public void onClick(View v) {
		if (R.id.confirm == v.getId()) {
			if (checkTexts()) {
				// The type string is taken from insureTypes at the index the spinner reports, so
				// it relies on spinner rows matching array order.
				logic.submitInsurance(MPApplication.appContext.userId, poi, insureTypes[((Spinner) findViewById(R.id.spinner)).getFirstVisiblePosition()], info.getText()
						.toString(), phone.getText().toString(), new IDataCallback<String>() {

					@Override
					public void onGetData(String data) {
						mHandler.sendMessage(mHandler.obtainMessage(1, data));

					}

					@Override
					public void onError(String reason) {
						mHandler.sendMessage(mHandler.obtainMessage(2, reason));

					}
				});
			}
		} else if (R.id.cancel == v.getId()) {
			// Cancel behaves exactly like the back key.
			onBackPressed();
		}
	}

	/**
	 * Returns false with a toast when no types are loaded. Otherwise the phone is checked first
	 * and the info only when the phone is filled, so at most one field error appears per tap.
	 */
	private boolean checkTexts() {
		boolean result = true;

		if (insureTypes == null) {
			Toast.makeText(getApplicationContext(), "没有获取到可选择的险种。", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (TextUtils.isEmpty(phone.getText())) {
			phone.setError("请填写联系方式!");
			result = false;

		} else if (TextUtils.isEmpty(info.getText())) {
			info.setError("请填写投保意向!");
			result = false;
		}


		return result;
	}
}
