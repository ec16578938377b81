package com.ralvitor.maapin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.widget.AdapterView;
import android.widget.EditText;

import java.net.URI;
import java.util.function.Consumer;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.HttpConfig;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.maapin.settings.account.LoginAct;
import com.ralvitor.util.gps.GPSConstInfo;

import standin.Backend;
import standin.MapHosts;

/** Runs the app under Robolectric against the stand-in backend (stubs/server). */
public final class AppRun {
	/**
	 * Static, so one backend serves every test class in the JVM; startBackend is synchronized
	 * around it.
	 */
	private static Backend backend;

	private AppRun() {
	}

	/** Starts the stand-in backend on the port that R.string.server_url names (once per JVM). */
	public static synchronized void startBackend() {
		if (backend != null) {
			return;
		}
		MapHosts.start();
		// The backend listens on the port in the app's own server_url, so the app's requests reach
		// it without changing the app.
		int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
		try {
			backend = Backend.start(port);
		} catch (RuntimeException e) {
			// Only a BindException cause is taken as an earlier sandbox already serving; other
			// failures propagate. backend then stays null, so each later call tries again and
			// lands here again.
			if (!(e.getCause() instanceof java.net.BindException)) {
				throw e;
			}
			// already serving from an earlier sandbox of this JVM
		}
	}

	/** Lets the main looper and the app's worker threads run until cond holds or ms pass. */
	public static boolean runUntil(BooleanSupplier cond, long ms) {
		// Wall clock, not the looper clock, because worker threads and the backend run in real
		// time.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			// Advances the main looper 100 ms each pass, running the callbacks and delayed
			// messages that fall due within it.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (cond.getAsBoolean()) {
				return true;
			}
			try {
				// The short sleep gives worker threads real time for network work before the next
				// pass.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		// One last check after the deadline, so a condition that came true during the last sleep
		// still counts.
		return cond.getAsBoolean();
	}

	/** What a logic call handed to its IDataCallback: data, or the error text. */
	public static final class Result<T> implements IDataCallback<T> {
		/**
		 * volatile, as the test thread polls values a callback on another thread may have written.
		 */
		public volatile T data;
		public volatile String error;
		volatile boolean done;

		@Override
		public void onGetData(T d) {
			data = d;
			// done is written after data or error, so a reader that sees done also sees the value.
			done = true;
		}

		@Override
		public void onError(String msg) {
			error = msg;
			done = true;
		}
	}

	/** Runs one of the app's logic calls and waits for its callback. */
	public static <T> Result<T> call(Consumer<IDataCallback<T>> logicCall) {
		Result<T> r = new Result<T>();
		logicCall.accept(r);
		// Throws after 20 s without a callback, so a lost callback fails the test instead of
		// hanging it; a callback that already ran returns after one looper pass.
		if (!runUntil(() -> r.done, 20000)) {
			throw new AssertionError("no answer from the logic call");
		}
		return r;
	}

	/** Signs in through the login screen, as a user does. */
	public static void login(String uid, String pass) {
		LoginAct act = Robolectric.buildActivity(LoginAct.class).setup().get();
		((EditText) act.findViewById(R.id.edit_uid)).setText(uid);
		((EditText) act.findViewById(R.id.edit_pass)).setText(pass);
		act.findViewById(R.id.btn_login).performClick();
		// Waits for both the session and the login screen finishing; failure names the user.
		if (!runUntil(() -> MPApplication.isLogin() && act.isFinishing(), 20000)) {
			throw new AssertionError("login failed for " + uid);
		}
	}

	/** Lets a LocalActivityManager (tabs hosting activities) run: it needs the system context and sandbox package name
	 * that Robolectric leaves unset. */
	public static void allowLocalActivities() throws Exception {
		Object at = ReflectionHelpers.callStaticMethod(ActivityThread.class, "currentActivityThread");
		ReflectionHelpers.setField(at, "mSystemContext", RuntimeEnvironment.getApplication().getBaseContext());
		Object pm = RuntimeEnvironment.getApplication().getPackageManager();
		Object orig = ReflectionHelpers.getField(pm, "mPM");
		Class<?> ipm = Class.forName("android.content.pm.IPackageManager");
		// The proxy forwards every package manager call to the original and answers only
		// getSdkSandboxPackageName itself.
		ReflectionHelpers.setField(pm, "mPM", java.lang.reflect.Proxy.newProxyInstance(ipm.getClassLoader(), new Class<?>[] { ipm },
				(p, m, a) -> "getSdkSandboxPackageName".equals(m.getName()) ? "com.android.sdksandbox" : m.invoke(orig, a)));
	}

	/** A finger's tap at (x, y) on the screen, down and up through the activity. */
	public static void tap(Activity a, float x, float y) {
		// Both events share downTime t and the up comes 50 ms later, so they read as a short tap,
		// not a long press.
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Sets a static field of the app, as an earlier run of the app would have left it. */
	public static void setStatic(Class<?> c, String name, Object v) throws Exception {
		// getDeclaredField finds only fields declared on c itself, not inherited ones; set(null,
		// v) needs a static field.
		java.lang.reflect.Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, v);
	}

	/** My position as GPSConstInfo keeps it. */
	public static void here(double lat, double lon) throws Exception {
		// The values arrive boxed as Double and Field.set unwraps them, so these fields must take
		// a double.
		setStatic(GPSConstInfo.class, "latitude", lat);
		setStatic(GPSConstInfo.class, "longitude", lon);
	}

	/** A parameter of the head the app's next request carries. */
	public static String head(String key) {
		// key goes into the regex unescaped; the value comes back still URL-encoded, e.g.
		// "?a=1&b=2" with key "b" gives "2", and null when the key is absent.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[?&]" + key + "=([^&]*)").matcher(HttpConfig.reqHeadUrl(false));
		return m.find() ? m.group(1) : null;
	}

	/** Taps row pos of the list or gallery id once the app has filled it. */
	public static void clickItem(Activity a, int id, int pos) {
		AdapterView<?> av = (AdapterView<?>) a.findViewById(id);
		// Row pos exists once getCount() > pos, e.g. pos 2 needs 3 rows.
		if (!runUntil(() -> av.getAdapter() != null && av.getAdapter().getCount() > pos, 20000)) {
			throw new AssertionError("no row " + pos);
		}
		// A fresh row view from getView, with pos passed as both position and id.
		av.performItemClick(av.getAdapter().getView(pos, null, av), pos, pos);
	}

	/** Taps menu item i of a famous place's home. */
	public static void menu(Activity a, int i) {
		((ViewGroup) ((ViewGroup) a.findViewById(R.id.menu_linear1)).getChildAt(i)).getChildAt(0).performClick();
	}

	/** Starts the activity that act started last, as Android would. */
	public static <T extends Activity> T follow(Activity act, Class<T> cls) {
		// getNextStartedActivity removes the intent it returns, so each call sees the next started
		// activity.
		Intent it = shadowOf(act).getNextStartedActivity();
		if (it == null || !cls.getName().equals(it.getComponent().getClassName())) {
			throw new AssertionError("expected " + cls.getName() + " to start, got " + it);
		}
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	/** The texts a user sees on the screen, one line a view. */
	public static String texts(Activity act) {
		StringBuilder sb = new StringBuilder();
		collect(act.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// A hidden view's whole subtree is skipped, even children marked visible.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts add no line.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}
}
