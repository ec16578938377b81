/*
 * Shows the route options passed in as an array of TrafficDetailInfo, one collapsible item per
 * route with its title, start, end and one row per step. Tapping a route's body returns its index
 * as "route_index" on the launching intent with RESULT_OK and finishes. Tapping a title toggles
 * the body's visibility and swaps its arrow icon. The routes are kept in mInfos and written to
 * saved state, because the intent extra is removed once the views are built.
 */
package com.ralvitor.maapin.traffic;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvitor.logic.map.MapLogic;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;

public class TrafficDetailAct extends BaseActivity implements View.OnClickListener {
	
	private int mode;
	private ViewGroup content;
	
	private TrafficDetailInfo[] mInfos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_detial);
		content = (ViewGroup) findViewById(R.id.traffic_ways);
		// The mode defaults to 0 and decides which step icons initSteps draws.
		mode = getIntent().getIntExtra("traffic_mode", 0);
		Object[] objs = (Object[]) getIntent().getSerializableExtra("route_list");
		// After recreation the extra is gone, since it is removed at the end of onCreate, so the
		// routes come only from the saved bundle.
		if(objs == null && savedInstanceState != null) {
			objs = (Object[]) savedInstanceState.getSerializable("route_list");
		}
		((TextView) findViewById(R.id.overview)).setText(String.format("共找到%d条路线", objs.length));
		mInfos = new TrafficDetailInfo[objs.length];
		LayoutInflater inflater = LayoutInflater.from(this);
		for(int i = 0; i < objs.length; i++) {
			TrafficDetailInfo info = (TrafficDetailInfo)objs[i];
			mInfos[i] = info;
			ViewGroup item = (ViewGroup) inflater.inflate(R.layout.traffic_detail_item, null);
			View itemContent = item.findViewById(R.id.tric_content);
			// The route's index is stored as the tag and read back in onClick as the result index.
			itemContent.setTag(i);
			TextView title = (TextView) item.findViewById(R.id.tric_title);
			title.setText(info.describe);
			initSteps((ViewGroup)item.findViewById(R.id.tric_steps), info);
			((TextView) itemContent.findViewById(R.id.start)).setText(info.start);
			((TextView) itemContent.findViewById(R.id.end)).setText(info.end);
			itemContent.setOnClickListener(this);
			// findViewById also matches the view itself, so this sets the listener on title.
			title.findViewById(R.id.tric_title).setOnClickListener(this);
			content.addView(item);
		}
		// Removing the extra keeps the array out of the intent that is later handed back through
		// setResult.
		getIntent().removeExtra("route_list");
	}
	
	/**
	 * Fills a step container with one text row per step. Index 0 is skipped because steps[0] holds
	 * the distance and time summary. In walking or driving mode every row gets the matching icon.
	 * In bus mode, steps starting with "步行" (walking) get the walk icon and all others the bus
	 * icon. Any other mode leaves dRes at 0, which means no icon.
	 */
	private void initSteps(ViewGroup i, TrafficDetailInfo info) {
		int dRes = 0;
		if(MapLogic.TrafficMode.isWalking(mode)) {
			dRes = R.drawable.tric_walk;
		}
		else if(MapLogic.TrafficMode.isDriving(mode)) {
			dRes = R.drawable.tric_drive;
		}
		// Density converts dp to pixels; for example, at density 2.0 the 15 dp left padding
		// becomes 30 px.
		float scale = getResources().getDisplayMetrics().density;
		for(int j = 1; j < info.steps.length; j++) {
			String str = info.steps[j];
			if(MapLogic.TrafficMode.isBus(mode)) {
				if(str.startsWith("步行")) {
					dRes = R.drawable.tric_walk;
				}
				else {
					dRes = R.drawable.tric_bus;
				}
			}
			TextView t = new TextView(this, null, R.style.traffic_item);
			t.setTextSize(14f);
			t.setGravity(Gravity.CENTER_VERTICAL);
			t.setTextColor(getResources().getColor(R.color.content_black));
			t.setPadding((int)(15 * scale), (int)(8 * scale), 0, 0);
			t.setCompoundDrawablePadding((int)(5 * scale));
			t.setText(str);
			t.setCompoundDrawablesWithIntrinsicBounds(dRes, 0, 0, 0);
			i.addView(t);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the routes that onCreate falls back to when the intent extra is missing.
		outState.putSerializable("route_list", mInfos);
	}
	
	@Override
	protected void onDestroy() {
		mInfos = null;
		System.gc();
		super.onDestroy();
	}
	
	public void onClick(View v) {
		if(v.getId() == R.id.tric_content) {
			getIntent().putExtra("route_index", (Integer)v.getTag());
			setResult(RESULT_OK, getIntent());
			finish();
		}
		else if(v.getId() == R.id.tric_title) {
			// The body is looked up through the title's parent, so each title toggles only its own
			// route.
			View content = ((ViewGroup)v.getParent()).findViewById(R.id.tric_content);
			if(content.getVisibility() == View.VISIBLE) {
				content.setVisibility(View.GONE);
				((TextView)v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.tric_c, 0, 0, 0);
			}
			else {
				content.setVisibility(View.VISIBLE);
				((TextView)v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.tric_e, 0, 0, 0);
			}
		}
	}
}
