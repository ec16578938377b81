/*
 * Map-screen base built on the mapabc MapActivity. It shares the exit broadcast and home menu of
 * the other base activities, but its receiver only finishes the screen, without saving login state
 * or hiding the title. The receiver lives from onCreate to onDestroy.
 */
package com.ralvitor.maapin.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.ralvitor.maapin.R;
import com.ralvitor.maapin.famous.LaunchFamousBuildingAct;
import com.ralvitor.maapin.famous.LaunchFamousStoreAct;
import com.mapabc.mapapi.MapActivity;

public class BaseMapAct extends MapActivity{
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			if (ctx.getPackageName().equals(getPackageName())) {
				finish();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		IntentFilter filter = new IntentFilter("com.eoutch.maapin.kill_progressgoldwind15");
		// Only senders holding the EXIT permission reach this receiver. onDestroy unregisters it,
		// pairing each registration with one removal.
		registerReceiver(receiver, filter, "com.ralvitor.maapin.permission.EXIT", null);
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the item titled as in onCreateOptionsMenu goes home. Its first branch compares two
		// equal literals, so MaapinLauncherNew starts with clear-top and single-top flags. Any
		// other item is passed to MapActivity.
		if (item.getTitle().equals("\u4e3b\u9875")) {
			Intent it = new Intent();
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			{
	    		if ("0".equals("0")) {
					it.setClass(this, MaapinLauncherNew.class);
					startActivity(it);
				} else if ("1".equals("0")) {
					it.setClass(this, LaunchFamousBuildingAct.class);
					startActivity(it);
				} else if ("2".equals("0")) {
					it.setClass(this, LaunchFamousStoreAct.class);
					startActivity(it);
				} else {
					it.setClass(this, MapinGroundAct.class);
					startActivity(it);
				}
			}
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		} 
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, 0, 0, "\u4e3b\u9875").setIcon(R.drawable.ic_menu_home);
		return true;
	}
}
