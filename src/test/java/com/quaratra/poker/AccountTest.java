/*
 * Robolectric tests that drive the account screens through host from HostedTest. They change the
 * nickname and avatar, buy a chip pack, and check the order-history table. host.must and
 * host.waitFor run the main looper so server answers and posted callbacks can arrive.
 */
package com.quaratra.poker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;

import com.quaratra.system.purchases.Consts.PurchaseState;
import com.quaratra.system.purchases.PurchaseDatabase;
import com.quaratra.system.purchases.ResponseHandler;

import org.junit.Before;
import org.junit.Test;

public class AccountTest extends HostedTest {
	private MainMenuActivity menu;

	@Before
	public void start() {
		// Every test starts at the menu with the bonus screen dismissed; the 10000-chip balances
		// asserted below assume that starting account.
		menu = host.menuPastBonus();
	}

	@Test
	public void changesNameAndAvatar() {
		menu.findViewById(R.id.changeavatar).performClick();
		ChangeAccountActivity change = host.follow(ChangeAccountActivity.class);
		Gallery gallery = (Gallery) change.findViewById(R.id.avatargallery);
		// "tophat" has no drawable
		assertEquals(6, gallery.getAdapter().getCount());
		// The selected item is the avatar id string; the new account starts on this one.
		assertEquals("android1", gallery.getSelectedItem());
		assertEquals("$10,000 chips", ((TextView) change.findViewById(R.id.chipamount)).getText().toString());

		change.findViewById(R.id.getmore).performClick();
		// Only the started intent is checked; the cashier is never launched here.
		assertEquals(CashierActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());

		// Index 2 of the gallery is the avatar whose id is asserted as "bling" after saving.
		gallery.setSelection(2);
		((EditText) change.findViewById(R.id.nicknameedit)).setText("Alice");
		((LabeledImageButton) change.findViewById(R.id.save)).button.performClick();
		// Saving finishes the screen asynchronously, so the test waits instead of checking at
		// once.
		host.must(change::isFinishing, "saved");
		// back pops the finished screen and resumes the menu, whose name label must then show the
		// new nickname.
		host.back();
		host.must(() -> ((TextView) menu.findViewById(R.id.playername)).getText().toString().equals("Alice"), "new name");
		assertEquals("bling", host.app.getLocalPlayer().getAvatarId());

		// a name of three letters or fewer is not sent; cancel sends nothing
		menu.findViewById(R.id.changeavatar).performClick();
		change = host.follow(ChangeAccountActivity.class);
		((EditText) change.findViewById(R.id.nicknameedit)).setText("Bob");
		((LabeledImageButton) change.findViewById(R.id.save)).button.performClick();
		host.must(change::isFinishing, "saved");
		host.back();
		// A condition that is never true makes this a fixed one-second pause, so any request that
		// was wrongly sent would have time to change the label.
		host.waitFor(() -> false, 1000);
		assertEquals("Alice", ((TextView) menu.findViewById(R.id.playername)).getText().toString());
		menu.findViewById(R.id.changeavatar).performClick();
		change = host.follow(ChangeAccountActivity.class);
		((LabeledImageButton) change.findViewById(R.id.cancel)).button.performClick();
		// Cancel finishes immediately, so no wait is needed.
		assertTrue(change.isFinishing());
	}

	@Test
	public void buysChipsOnlyWhenTheStoreReportsPaid() {
		menu.findViewById(R.id.getchipsbutton).performClick();
		CashierActivity cashier = host.follow(CashierActivity.class);
		GridView grid = (GridView) cashier.findViewById(R.id.gridview);
		// Four packs are listed; item 1 is checked field by field.
		assertEquals(4, grid.getAdapter().getCount());
		// A null convertView makes the adapter build a fresh row to read.
		android.view.View item = grid.getAdapter().getView(1, null, grid);
		assertEquals("Average Stack", ((TextView) item.findViewById(R.id.itemdescription)).getText().toString());
		assertEquals("+12000", ((TextView) item.findViewById(R.id.chipdescription)).getText().toString());
		assertEquals("$1.99", ((TextView) item.findViewById(R.id.price)).getText().toString());

		// the billing stand-in answers unpaid: nothing is credited
		item.performClick();
		// After a one-second pause, the unpaid answer must have left both the balance and the
		// cashier unchanged.
		host.waitFor(() -> false, 1000);
		assertFalse(cashier.isFinishing());
		assertEquals(10000, host.app.getLocalPlayer().getChips());

		// a store that reports the order paid
		ResponseHandler.purchaseResponse(cashier, PurchaseState.PURCHASED, "chips_12k", "order-1", 1L, "{\"price\":1.99}");
		// The order is recorded and posted to the registered observer, which credits 12000: 10000
		// + 12000 = 22000, shown as "22K".
		BonusActivity done = host.follow(BonusActivity.class);
		assertEquals("Purchase Complete!", ((TextView) done.findViewById(R.id.label)).getText().toString());
		assertEquals("You now have 22K chips!", ((TextView) done.findViewById(R.id.message)).getText().toString());
		assertEquals(22000, host.app.getLocalPlayer().getChips());
		assertTrue(cashier.isFinishing());
	}

	@Test
	public void purchaseDatabaseGivesTheLastOrderIdFirstColumn() {
		// Inserting a, b, a exercises the replace: two rows remain, and "a" has moved after "b".
		PurchaseDatabase db = new PurchaseDatabase(host.app);
		db.insertOrder("a", "chips_5k", PurchaseState.PURCHASED, 1, "{}");
		db.insertOrder("b", "chips_5k", PurchaseState.CANCELED, 2, "{}");
		db.insertOrder("a", "chips_5k", PurchaseState.PURCHASED, 3, "{}");
		android.database.Cursor c = db.queryAllHistoryItems();
		// The second "a" replaced the first rather than adding a third row.
		assertEquals(2, c.getCount());
		c.moveToLast();
		assertEquals("a", c.getString(0));
		c.close();
		db.close();
	}
}
