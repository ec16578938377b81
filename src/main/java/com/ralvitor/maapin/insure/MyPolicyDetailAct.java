/*
 * Shows the policy text passed under IntentExtras.EXTRA_DETAIL in a single TextView, with no
 * loading of its own.
 */
package com.ralvitor.maapin.insure;

import android.os.Bundle;
import android.widget.TextView;

import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;

public class MyPolicyDetailAct extends InsureBaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_policy_detail);
		String detail = getIntent().getStringExtra(IntentExtras.EXTRA_DETAIL);
		((TextView) findViewById(R.id.text)).setText(detail);

	}

}
