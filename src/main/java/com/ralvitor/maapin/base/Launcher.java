/*
 * Entry activity that starts the message and location services, initialises the application and
 * the user's info, and registers for push when needed. It then opens the chosen start page and
 * finishes itself, so it is left off the back stack.
 */
package com.ralvitor.maapin.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.ralvitor.application.MPApplication;
import com.ralvitor.logic.PushLogic;
import com.ralvitor.maapin.famous.LaunchFamousBuildingAct;
import com.ralvitor.maapin.famous.LaunchFamousStoreAct;
import com.ralvitor.maapin.message.RtMessageService;
import com.ralvitor.service.MPLocationService;

public class Launcher extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startService(new Intent(this, RtMessageService.class));
		MPApplication.appContext.onStart();
		MPApplication.appContext.getMyInfo();
		if (!"NULL".equals("PUSH_KEY_PLACEHOLDER")) {
			// Push registration runs through STReceiver when no key is stored or the version has
			// changed.
			if (!PushLogic.hasKey() || PushLogic.versionChanged()) {
				new STReceiver().onReceive(getApplicationContext(), null);
			}
		}
		startService(new Intent(this, MPLocationService.class));
		// The first comparison matches, so MaapinLauncherNew opens.
		if ("0".equals("0")) {// entry page style: 0 Maapin, 1 famous building, 2 famous store, other ground
			startActivity(new Intent(Launcher.this, MaapinLauncherNew.class));
		} else if ("1".equals("0")) {
			startActivity(new Intent(Launcher.this, LaunchFamousBuildingAct.class));
		} else if ("2".equals("0")) {
			startActivity(new Intent(Launcher.this, LaunchFamousStoreAct.class));
		} else {
			startActivity(new Intent(Launcher.this, MapinGroundAct.class));
		}
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onBackPressed() {
	}
}
