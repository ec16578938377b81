/*
 * Exercises the insurance screens and InsureLogic as demo for merchant "959", starting from an
 * InsuranceMainAct that setUp builds fresh for each test with a bids extra. apply fills the
 * application form and then finds the resulting offer through getMyInsuranceList by its unique
 * text. One test agrees to that offer on the price screen and looks for the policy; another
 * refuses it through InsureLogic and checks that no policy appears and a later answer is rejected.
 * The rest open the two agent-list dialogs and the seeded policy of merchant "973".
 */
package com.ralvitor.maapin.insure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.InsureOffer;
import com.ralvitor.logic.InsureLogic;
import com.ralvitor.maapin.AppRun;
import com.ralvitor.maapin.R;

@RunWith(RobolectricTestRunner.class)
public class InsureTest {
	/**
	 * Used to read or answer offers and policies without going through the screens.
	 */
	private final InsureLogic logic = new InsureLogic();
	/**
	 * Rebuilt in setUp, so no menu state carries over between tests.
	 */
	private InsuranceMainAct main;

	@Before
	public void setUp() {
		AppRun.startBackend();
		AppRun.login("demo", "123456");
		// as MaapinLauncherNew.onInsureClicked starts it for the merchant
		Intent it = new Intent().setClassName("com.ralvitor.maapin", InsuranceMainAct.class.getName()).putExtra("bids", "959");
		main = Robolectric.buildActivity(InsuranceMainAct.class, it).setup().get();
	}

	/** Applies through the form, so an offer comes; returns it. */
	private InsureOffer apply(String text) {
		main.findViewById(R.id.menu_1).performClick();
		InsureMeAct me = AppRun.follow(main, InsureMeAct.class);
		Spinner types = (Spinner) me.findViewById(R.id.spinner);
		// The type list loads from the server; it must reach two entries before the default, the
		// first, is checked.
		assertTrue(AppRun.runUntil(() -> types.getCount() == 2, 20000));
		assertEquals("餐饮责任险", types.getSelectedItem());
		((EditText) me.findViewById(R.id.phone)).setText("13900001111");
		((EditText) me.findViewById(R.id.info)).setText(text);
		me.findViewById(R.id.confirm).performClick();
		// The form finishes only once the application is accepted, so the offer list read next
		// already holds it.
		assertTrue(AppRun.runUntil(me::isFinishing, 20000));
		BaseListInfo<InsureOffer> offers = AppRun.<BaseListInfo<InsureOffer>>call(cb -> logic.getMyInsuranceList("959", cb)).data;
		// Matches by containment on the offer's info; get() throws if no offer holds the text,
		// which fails the test.
		return offers.stream().filter(o -> o.info.contains(text)).findFirst().get();
	}

	@Test
	public void applyThenAgreeMakesAPolicy() {
		String text = "投保" + System.nanoTime();
		InsureOffer offer = apply(text);
		main.findViewById(R.id.menu_2).performClick();
		InsurePriceAct prices = AppRun.follow(main, InsurePriceAct.class);
		assertTrue(AppRun.runUntil(() -> AppRun.texts(prices).contains(text), 20000));
		ListView list = (ListView) prices.findViewById(R.id.list);
		list.performItemClick(null, 0, 0); // the newest offer is on top; a tap shows its buttons
		// The condition never holds, so this only waits 300 ms for the tapped row to show its
		// buttons; the result is ignored.
		AppRun.runUntil(() -> false, 300);
		// Child 0 is row 0's view, where the tap revealed the confirm button.
		list.getChildAt(0).findViewById(R.id.confirm).performClick();
		assertTrue(AppRun.runUntil(() -> "已确认投保，保单已生成！".equals(ShadowToast.getTextOfLatestToast()), 20000));
		// An agreed offer must leave the price list.
		assertFalse(AppRun.texts(prices).contains(text));

		main.findViewById(R.id.menu_3).performClick();
		MyPoliciesAct policies = AppRun.follow(main, MyPoliciesAct.class);
		// The policy line starts with the offer id padded to four digits: id "17" gives "0017："
		// then the type; parseInt needs a numeric id.
		String no = String.format("%04d：餐饮责任险", Integer.parseInt(offer.id));
		assertTrue(AppRun.runUntil(() -> AppRun.texts(policies).contains(no), 20000));
	}

	@Test
	public void refusedOfferMakesNoPolicy() {
		String text = "拒保" + System.nanoTime();
		InsureOffer offer = apply(text);
		// The refuse result is not checked; the assertions that follow show its effect.
		AppRun.<String>call(cb -> logic.refuseInsure(offer.id, cb));
		assertFalse(AppRun.<BaseListInfo<InsureOffer>>call(cb -> logic.getMyInsuranceList("959", cb)).data.stream()
				.anyMatch(o -> o.id.equals(offer.id)));
		// No policy line may start with this offer's padded number.
		assertFalse(AppRun.<BaseListInfo<String>>call(cb -> logic.getMyPolicesList("959", cb)).data.stream()
				.anyMatch(p -> p.contains(String.format("%04d：", Integer.parseInt(offer.id)))));
		// a second answer to the same offer is refused by the server
		assertEquals("没有该报价。", AppRun.<String>call(cb -> logic.agreeInsure(offer.id, cb)).error);
	}

	@Test
	public void queriesListTheAgents() {
		main.findViewById(R.id.menu_4).performClick();
		assertTrue(AppRun.runUntil(() -> listShown(null), 20000)); // the progress dialog comes first
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The first agent dialog lists two entries.
		assertEquals(2, d.getListView().getCount());
		assertEquals("中国平安", d.getListView().getAdapter().getItem(0));
		// Dismissing it leaves d as the dialog the next wait must see replaced.
		d.dismiss();
		main.findViewById(R.id.menu_5).performClick();
		// Passing d makes the wait hold only once a different list dialog appears.
		assertTrue(AppRun.runUntil(() -> listShown(d), 20000));
		assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
	}

	/**
	 * True when the latest dialog exists, is not before, and has a list view; a progress dialog
	 * has none, so it never counts. A null before accepts any list dialog.
	 */
	private static boolean listShown(AlertDialog before) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d != before && d.getListView() != null;
	}

	@Test
	public void policyRowOpensItsText() {
		// demo's seeded policy at poi 973, reached as InsuranceMainAct menu_3 and a row tap
		Intent it = new Intent().setClassName("com.ralvitor.maapin", InsuranceMainAct.class.getName()).putExtra("bids", "973");
		// A separate main screen for merchant "973", where the demo account has a seeded policy.
		InsuranceMainAct car = Robolectric.buildActivity(InsuranceMainAct.class, it).setup().get();
		car.findViewById(R.id.menu_3).performClick();
		MyPoliciesAct policies = AppRun.follow(car, MyPoliciesAct.class);
		String text = "保单号 PA20230001：车险，保费 4200 元，有效期至次年";
		assertTrue(AppRun.runUntil(() -> AppRun.texts(policies).contains(text), 20000));
		ListView list = (ListView) policies.findViewById(R.id.list);
		// Row 0's view is passed so the click goes through the list as a real tap would.
		list.performItemClick(list.getChildAt(0), 0, 0);
		MyPolicyDetailAct detail = AppRun.follow(policies, MyPolicyDetailAct.class);
		// The detail screen shows the policy's full text, the same as its row.
		assertEquals(text, ((TextView) detail.findViewById(R.id.text)).getText().toString());
	}
}
