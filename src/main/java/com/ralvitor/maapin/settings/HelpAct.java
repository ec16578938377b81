/*
 * Shows the help layout and paints its top bar with the theme color found under the "top_bar" tag.
 */
package com.ralvitor.maapin.settings;

import android.os.Bundle;

import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.base.theme.ThemeManager;

/**
 * 帮助页面
 */
public class HelpAct extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, or the lookup below finds no top bar to color.
		setContentView(R.layout.help);

		int bgcolor = ThemeManager.getColorByTag("top_bar");
		findViewById(R.id.top_bar).setBackgroundColor(bgcolor);//设置topbar的颜色
	}
}
