package com.ralvitor.maapin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.ralvitor.application.MPApplication;
import com.ralvitor.maapin.base.Launcher;
import com.ralvitor.maapin.base.MaapinLauncherNew;

/**
 * The start (README): Robolectric hosts the app. Runs the stand-in backend, launches base.Launcher,
 * follows the activity it starts (the merchant's home) and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		AppRun.startBackend();
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		MaapinLauncherNew home = AppRun.follow(launcher, MaapinLauncherNew.class);
		// Waits for the client detail the home loads; a timeout is ignored, so the print still
		// runs.
		AppRun.runUntil(() -> MPApplication.clientDetail != null, 20000);
		// A condition that never holds gives a plain two-second run of the looper and workers, so
		// later loads can settle before printing.
		AppRun.runUntil(() -> false, 2000);
		System.out.println("==== " + home.getClass().getSimpleName() + " ====");
		System.out.println(AppRun.texts(home));
	}
}
