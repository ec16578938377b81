/*
 * Hosts the group screens as child activities inside one container and switches between them with
 * a bar of tab buttons. onCreate reads poiId and the fromMaapin flag, then picks one of two
 * layouts and the matching tab listener. initTheme must run first, because initButtonBar attaches
 * whatever listener it installed. Picking a tab starts its child through the LocalActivityManager
 * and puts the child's decor view into container; the home button starts MapinShopAct as a
 * separate activity instead. The non-Maapin layout is tinted with the theme's top bar color, which
 * is also stored in Gp, where the member list adapter reads it.
 */
package com.ralvitor.maapin.groups;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.MapinShopAct;
import com.ralvitor.maapin.base.theme.ThemeManager;

/**
 * 商户群类容主界面
 * 
 */
public class GroupsMain extends ActivityGroup {
	/**
	 * Id of the selected tab button. It starts at 0, so the first performClick always passes the
	 * listeners' change check.
	 */
	private int	currentState;
	private LinearLayout	container;
	private LocalActivityManager	localAM	= null;
	private GroupsMain	mAct	= null;
	/**
	 * Static, so a poiId read by one instance stays for later instances launched without extras.
	 * Every child gets it as the poiId extra.
	 */
	private static String poiId = "40641";
	
	/**
	 * Default listener; initTheme replaces it in both branches before initButtonBar attaches it.
	 */
	private View.OnClickListener	onButtonBarlistener	= new View.OnClickListener() {
		public void onClick(final View v) {
			if (currentState != v.getId()) {
				currentState = v.getId();
				changeTab();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before findViewById and initButtonBar, since it sets the content view and the
		// tab listener they use.
		initTheme();
		mAct = this;
		localAM = getLocalActivityManager();
		container = (LinearLayout) findViewById(R.id.container);
		initButtonBar();
	}
	
	/**
	 * LightingColorFilter multiplies each pixel by the first color and adds the second, so these
	 * tint a background per channel. The non-Maapin branch rebuilds mFilter from the top bar
	 * color.
	 */
	private ColorFilter mFilter = new LightingColorFilter(0xFFFF0000, 0);
	private ColorFilter mDefFilter = new LightingColorFilter(0xFFFFFFFF, 0);
	private void initTheme()
	{
		Bundle bundle = getIntent().getExtras();
		// Without extras, poiId and Gp.MaapinState keep their earlier static values; with extras
		// but no poiId key, getString gives null.
		if(bundle != null)
		{
			poiId = bundle.getString("poiId");
			Gp.MaapinState = bundle.getBoolean("fromMaapin", false);
		}
		if(Gp.MaapinState)
		{
			setContentView(R.layout.groups1);
			onButtonBarlistener = new View.OnClickListener() {
				public void onClick(final View v) {
					// Home always passes this check, so tapping it again opens the shop screen
					// again even while it is the current state.
					if (currentState != v.getId() || v.getId() == R.id.btnHome) {
						currentState = v.getId();
						changeTab1();
					}
				}
			};
		}else
		{
			// Stored in Gp so that code reading Gp.TopBarColor, such as the member list adapter,
			// gets the theme color.
			Gp.TopBarColor = ThemeManager.getColorByTag("top_bar");
			setContentView(R.layout.groups2);
			mFilter = new LightingColorFilter(Gp.TopBarColor, 0);
			Gp.setTopBarColor(findViewById(R.id.titleBar));
			findViewById(R.id.titleBar).getBackground().setColorFilter(mFilter);
			findViewById(R.id.sep).getBackground().setColorFilter(mFilter);
			findViewById(R.id.btnNew).getBackground().setColorFilter(mFilter);
			findViewById(R.id.btnMsg).getBackground().setColorFilter(mFilter);
			findViewById(R.id.btnNews).getBackground().setColorFilter(mFilter);
			findViewById(R.id.btnGroup).getBackground().setColorFilter(mFilter);
			
			onButtonBarlistener = new View.OnClickListener() {
				public void onClick(final View v) {
					if (currentState != v.getId()) {
						currentState = v.getId();
						changeTab2();
					}
				}
			};
		}
	}
	private TextView tabText;
	private void initButtonBar() {
		tabText = (TextView)findViewById(R.id.textTab);
		TextView btnHome = (TextView) findViewById(R.id.btnHome);
		TextView btnNew = (TextView) findViewById(R.id.btnNew);
		TextView btnMsg = (TextView) findViewById(R.id.btnMsg);
		TextView btnNews = (TextView) findViewById(R.id.btnNews);
		TextView btnGroup = (TextView) findViewById(R.id.btnGroup);
		btnHome.setOnClickListener(onButtonBarlistener);
		btnNew.setOnClickListener(onButtonBarlistener);
		btnMsg.setOnClickListener(onButtonBarlistener);
		btnNews.setOnClickListener(onButtonBarlistener);
		btnGroup.setOnClickListener(onButtonBarlistener);
		// Selects the first tab at start; this runs the listener and loads the first child.
		btnNew.performClick();
	}

	protected void changeTab1() {
		Intent intent = new Intent();
		intent.putExtra("poiId", poiId);
		switch (currentState) {
		case R.id.btnHome:
			intent.putExtra("bids", poiId); // MaapinLauncherNew 读 "bids"
			// Home starts a separate activity instead of a child, so container keeps the screen it
			// had.
			intent.setClass(this, MapinShopAct.class);
			startActivity(intent);
			break;
		case R.id.btnNew:
			intent.setClass(mAct, GroupMsgAct.class);
			// The string id keys the child inside the LocalActivityManager. With
			// FLAG_ACTIVITY_CLEAR_TOP, a child already under that id is finished and started
			// again, so going back to a tab relaunches it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Old child views are removed first so container holds only the selected screen.
			container.removeAllViews();
			container.addView(localAM.startActivity("1", intent).getDecorView());
			break;
		case R.id.btnMsg:
			intent.setClass(mAct, GroupMyMsgAct.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			container.removeAllViews();
			container.addView(localAM.startActivity("2", intent).getDecorView());
			break;
		case R.id.btnNews:
			intent.setClass(mAct, GroupLettersAct.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			container.removeAllViews();
			container.addView(localAM.startActivity("3", intent).getDecorView());
			break;
		case R.id.btnGroup:
			intent.setClass(mAct, GroupUserAct.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			container.removeAllViews();
			container.addView(localAM.startActivity("4", intent).getDecorView());
			break;
		default:
			break;
		}
	}
	
	/**
	 * Home has no branch here: with btnHome selected, no child is started and all four btnX2 views
	 * are shown.
	 */
	protected void changeTab2() {
		Intent intent = new Intent();
		intent.putExtra("poiId", poiId);
		// Separate ifs, not else-if, so every btnX2 view is updated: the selected tab's is hidden
		// and the other three shown. Selecting btnMsg hides btnMsg2 and shows btnNew2, btnNews2
		// and btnGroup2.
		if (currentState == R.id.btnNew) {
			intent.setClass(mAct, GroupMsgAct.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			container.removeAllViews();
			container.addView(localAM.startActivity("1", intent).getDecorView());
			findViewById(R.id.btnNew2).setVisibility(View.INVISIBLE);
		}else
		{
			findViewById(R.id.btnNew2).setVisibility(View.VISIBLE);
		}
		if (currentState == R.id.btnMsg) {
			intent.setClass(mAct, GroupMyMsgAct.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			container.removeAllViews();
			container.addView(localAM.startActivity("2", intent).getDecorView());
			findViewById(R.id.btnMsg2).setVisibility(View.INVISIBLE);
		}else
		{
			findViewById(R.id.btnMsg2).setVisibility(View.VISIBLE);
		}
		if (currentState == R.id.btnNews) {
			intent.setClass(mAct, GroupLettersAct.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			container.removeAllViews();
			container.addView(localAM.startActivity("3", intent).getDecorView());
			findViewById(R.id.btnNews2).setVisibility(View.INVISIBLE);
		}else
		{
			findViewById(R.id.btnNews2).setVisibility(View.VISIBLE);
		}
		if (currentState == R.id.btnGroup) {
			intent.setClass(mAct, GroupUserAct.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			container.removeAllViews();
			container.addView(localAM.startActivity("4", intent).getDecorView());
			findViewById(R.id.btnGroup2).setVisibility(View.INVISIBLE);
		}else
		{
			findViewById(R.id.btnGroup2).setVisibility(View.VISIBLE);
		}
		
	}
	/**
	 * Makes the same launches as changeTab1 without the bids extra, and also writes the tab's
	 * title into tabText.
	 */
	private void changeTab() {
		Intent intent = new Intent();
		intent.putExtra("poiId", poiId);
		switch (currentState) {
		case R.id.btnHome:
			intent.setClass(this, MapinShopAct.class);
			startActivity(intent);
			break;
		case R.id.btnNew:
				intent.setClass(mAct, GroupMsgAct.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				tabText.setText("群留言");
				container.removeAllViews();
				container.addView(localAM.startActivity("1", intent).getDecorView());
			break;
		case R.id.btnMsg:
				intent.setClass(mAct, GroupMyMsgAct.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				tabText.setText("我的留言");
				container.removeAllViews();
				container.addView(localAM.startActivity("2", intent).getDecorView());
			break;
		case R.id.btnNews:
				intent.setClass(mAct, GroupLettersAct.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				tabText.setText("群消息");
				container.removeAllViews();
				container.addView(localAM.startActivity("3", intent).getDecorView());
			break;
		case R.id.btnGroup:
				intent.setClass(mAct, GroupUserAct.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				tabText.setText("群成员");
				container.removeAllViews();
				container.addView(localAM.startActivity("4", intent).getDecorView());
			break;
		default:
			break;
		}
	}

}
