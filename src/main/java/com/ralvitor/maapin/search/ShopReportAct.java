/*
 * Lets the user report on the entries passed in the "bids" extra. Three radio options with the
 * first checked at start, and a free-text field. On commit, the typed text, or the checked
 * option's label when the field is empty, goes to send with that extra, and the screen closes. The
 * buttons are kept mutually exclusive by hand, and each one's tag carries its label.
 */
package com.ralvitor.maapin.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.widget.BgDrawable;

@Deprecated
public class ShopReportAct extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	private String bid;
	private RadioButton[] btns;
	private String text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_report);
		findViewById(R.id.main).setBackgroundDrawable(new BgDrawable(this));
		btns = new RadioButton[] { (RadioButton) findViewById(R.id.rbtn_1), (RadioButton) findViewById(R.id.rbtn_2),
				(RadioButton) findViewById(R.id.rbtn_3) };
		btns[0].setChecked(true);
		bid = getIntent().getStringExtra("bids");
		for (RadioButton v : btns) {
			v.setOnCheckedChangeListener(this);
			// Expects each radio button's parent to hold the label TextView as its first child;
			// that label becomes the button's tag and then the report text.
			TextView tv = (TextView) ((ViewGroup) v.getParent()).getChildAt(0);
			v.setTag(tv.getText().toString());
		}
		findViewById(R.id.btn_commit).setOnClickListener(this);
	}

	public void onCheckedChanged(CompoundButton btn, boolean checked) {
		// Only checking reacts; unchecking the others in the loop calls back with false and is
		// ignored, so the loop does not recurse.
		if (checked) {
			text = btn.getTag() + "";
			for (RadioButton v : btns)
				v.setChecked(v == btn);
		}
	}

	public void send(String str, String bid, boolean[] bools) {
		Log.d("abc", "send->" + str + "  bid->" + bid);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit:
			String str = ((TextView) findViewById(R.id.input_text)).getText().toString();
			send(TextUtils.isEmpty(str) ? text : str, bid, null);
			finish();
		}
	}
}
