/*
 * Shows the about screen: it fills in the version and company text, colors the top bar with the
 * theme's "top_bar" color and makes the top overlay visible.
 */
package com.ralvitor.maapin.base;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.theme.ThemeManager;

public class About extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This comes after super.onCreate, so the no-title window feature that the base class
		// requests is already set before the content view.
		setContentView(R.layout.about_new);
		((TextView)findViewById(R.id.version)).setText("2.0.0.0");
		((TextView)findViewById(R.id.company)).setText(getResources().getString(R.string.company_name));

		int bgcolor = ThemeManager.getColorByTag("top_bar");
		findViewById(R.id.top_bar).setBackgroundColor(bgcolor);//设置topbar的颜色
		
		findViewById(R.id.top_overlay).setVisibility(View.VISIBLE);
	}
}
