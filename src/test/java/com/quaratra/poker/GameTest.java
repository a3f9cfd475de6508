/*
 * End-to-end table tests against the host's server, whose random source is seeded identically each
 * time. openTable goes from the menu through the lobby to a table, and sitDown goes through
 * BuyInDialog. text and bar read the current screen. Each test then plays one flow: watching and
 * sitting, lacking chips, a full hand, leaving, play now, and busting out.
 */
package com.quaratra.poker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quaratra.poker.api.RTAPI;
import com.quaratra.poker.models.Player;
import com.quaratra.poker.models.Table;

import java.lang.reflect.Field;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GameTest extends HostedTest {
	private GameActivity game;

	@Before
	public void seed() {
		// A fixed seed repeats the server's random choices, which the hand-dependent waits (a
		// winner, a bust within 20 hands) rely on.
		host.server.random = new Random(7);
	}

	/**
	 * Every row with the matching name is clicked, not just the first.
	 */
	private GameActivity openTable(String name) {
		host.menuPastBonus().findViewById(R.id.lobbybutton).performClick();
		LobbyActivity lobby = host.follow(LobbyActivity.class);
		ListView list = (ListView) lobby.findViewById(R.id.tableslist);
		host.must(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, "tables");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((Table) list.getAdapter().getItem(i)).getName().equals(name)) {
				list.getAdapter().getView(i, null, list).performClick();
			}
		}
		game = host.follow(GameActivity.class);
		// The layout is checked for null first because the table view may not exist yet when
		// polling starts.
		host.must(() -> game.findViewById(R.id.tablelayout) != null && game.findViewById(R.id.tablelayout).getVisibility() == View.VISIBLE, "table");
		return game;
	}

	private String text(int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	/**
	 * As the tests use it, child 2 shows the action buttons, 3 the raise controls, and 0 appears
	 * once an action has been sent.
	 */
	private int bar() {
		return ((ViewFlipper) game.findViewById(R.id.bottombarflipper)).getDisplayedChild();
	}

	/**
	 * After the buy-in, back hands the dialog's result to GameActivity; the wait ends when seat
	 * 1's label shows the local nickname.
	 */
	private void sitDown(int seatButton, int progress) {
		game.findViewById(seatButton).performClick();
		BuyInDialog buyin = host.follow(BuyInDialog.class);
		((SeekBar) buyin.findViewById(R.id.seekbar)).setProgress(progress);
		buyin.findViewById(R.id.buyinbutton).performClick();
		host.back();
		host.must(() -> text(R.id.player1text).equals(host.app.getLocalPlayer().getNickname()), "seated");
	}

	/**
	 * A LabeledImageButton takes clicks on its inner button, not on itself.
	 */
	private void click(int id) {
		((LabeledImageButton) game.findViewById(id)).button.performClick();
	}

	@Test
	public void watchesAndSitsDownThroughBuyIn() throws Exception {
		openTable("Sunset");
		assertEquals("Bot 1", text(R.id.player0text));
		assertEquals("TAP A SIT BUTTON TO PLAY", text(R.id.callout));
		NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 1 is already posted while only watching.
		assertNotNull(shadowOf(nm).getNotification(1));

		game.findViewById(R.id.player1sitbutton).performClick();
		BuyInDialog buyin = host.follow(BuyInDialog.class);
		// The dialog gets its limits from the intent: a 400 minimum and a 10000 balance, with
		// $2,000 shown as the maximum.
		assertEquals(400, buyin.getIntent().getLongExtra("min_buy_in", 0));
		assertEquals(10000, buyin.getIntent().getLongExtra("player_chips", 0));
		assertEquals("$400", ((TextView) buyin.findViewById(R.id.amount)).getText().toString());
		assertEquals("$2,000", ((TextView) buyin.findViewById(R.id.maxamount)).getText().toString());
		((SeekBar) buyin.findViewById(R.id.seekbar)).setProgress(50);
		assertEquals("$1,000", ((TextView) buyin.findViewById(R.id.amount)).getText().toString());
		buyin.findViewById(R.id.buyinbutton).performClick();
		host.back();
		host.must(() -> text(R.id.player1text).equals(host.app.getLocalPlayer().getNickname()), "seated");
		assertEquals(View.VISIBLE, game.findViewById(R.id.standup).getVisibility());
		// soundPool is private, so it is read by reflection to check that the chair sound played.
		assertTrue(shadowOf((SoundPool) field(host.app.soundManager, "soundPool")).wasResourcePlayed(R.raw.chair));

		// a snapshot that carries no table is dropped
		Message m = host.app.gameHandler.obtainMessage();
		m.obj = RTAPI.startedWatchingTable;
		m.getData().putString("response", "{\"data\":{\"type\":\"startedWatchingTable\",\"info\":{}}}");
		m.sendToTarget();
		// idle runs the message sent to gameHandler before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(game.isFinishing());
	}

	/**
	 * getDeclaredField searches only the runtime class, so a field declared in a superclass is not
	 * found.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void underFundedAndFailedBuyIn() {
		openTable("Highroller");
		game.findViewById(R.id.player1sitbutton).performClick();
		UnderFundedActivity under = host.follow(UnderFundedActivity.class);
		// The 10,000 extra chips asked for here fits the 20000 buy-in used below.
		assertEquals("You need $10,000 more chips in order to join this table!", ((TextView) under.findViewById(R.id.text)).getText().toString());
		under.findViewById(R.id.okbutton).performClick();
		host.back();

		// a seat that was taken meanwhile
		host.service.getClient().sitDownAtTable("Highroller", 0, 20000, host.app.getLocalPlayer().getPlayerId(), "me", "android1");
		// The failure shows up only as a toast, so the test polls for its text.
		host.must(() -> "buy in failed!".equals(ShadowToast.getTextOfLatestToast()), "buy in failed");
	}

	@Test
	public void playsAHand() throws Exception {
		openTable("Sunset");
		// Progress 0 buys in with the table minimum.
		sitDown(R.id.player1sitbutton, 0);
		// preflop: the bot on the button calls, the local player owes the rest of the small blind
		host.must(() -> bar() == 2, "action to the player");
		assertEquals("Call $10", ((LabeledImageButton) game.findViewById(R.id.callcheck)).textview.getText().toString());
		assertEquals("Fold", ((LabeledImageButton) game.findViewById(R.id.fold)).textview.getText().toString());
		Notification n = shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("Action required at Sunset!!", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// the seat timer runs for the acting player
		assertEquals(true, field(game.findViewById(R.id.player1box), "drawing"));

		// The raise panel first shows "40" without a dollar sign. A plus step adds 20 to make $60.
		// Two minus steps give $40 and not $20, so 40 is the floor.
		click(R.id.raise);
		assertEquals(3, bar());
		assertEquals("40", text(R.id.raiseamount));
		click(R.id.raiseplus);
		assertEquals("$60", text(R.id.raiseamount));
		click(R.id.raiseminus);
		click(R.id.raiseminus);
		assertEquals("$40", text(R.id.raiseamount));
		click(R.id.raisecancel);
		assertEquals(2, bar());
		click(R.id.raise);
		click(R.id.raisesubmit);
		// Submitting sends the raise and leaves child 0 until the action returns.
		assertEquals(0, bar());
		// the ticked box checks at once when the action comes back on the flop
		((android.widget.CheckBox) game.findViewById(R.id.check)).setChecked(true);
		host.must(() -> !((android.widget.CheckBox) game.findViewById(R.id.check)).isChecked(), "pre-action check");
		// A drawable on community2 means the flop has been dealt.
		assertNotNull(((ImageView) game.findViewById(R.id.community2)).getDrawable());
		assertTrue(text(R.id.potlabel).startsWith("$"));
		// Calls or checks each time the action returns. It stops once a winner string appears, or
		// when 15 seconds pass with neither.
		while (host.waitFor(() -> bar() == 2 || text(R.id.winnerstring).length() > 0, 15000) && bar() == 2) {
			click(R.id.callcheck);
		}
		host.must(() -> text(R.id.winnerstring).contains(" won Main Pot $"), "winner");
		// The winning hand type is shown along with the winner string.
		assertEquals(View.VISIBLE, game.findViewById(R.id.winHandType).getVisibility());
	}

	@Test
	public void leavesTheTable() {
		openTable("Sunset");
		sitDown(R.id.player1sitbutton, 0);
		// Standing up frees the seat and brings back the sit prompt.
		game.findViewById(R.id.standup).performClick();
		host.must(() -> text(R.id.callout).equals("TAP A SIT BUTTON TO PLAY"), "stood up");

		game.findViewById(R.id.lobbybutton).performClick();
		AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Are you sure you want to leave?", shadowOf(quit).getMessage().toString());
		// Leaving also removes notification 1.
		quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.must(game::isFinishing, "left");
		NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(nm).getNotification(1));

		host.back();
		// Reopening goes straight to GameActivity with intent extras, bypassing the lobby.
		GameActivity again = openTableAgain("Sunset");
		// A reconnect broadcast must close the table and show a toast.
		host.app.sendBroadcast(new Intent("reconnect"));
		host.must(again::isFinishing, "closed on reconnect");
		assertEquals("Network error!", ShadowToast.getTextOfLatestToast());
	}

	private GameActivity openTableAgain(String name) {
		Intent go = new Intent(host.app, GameActivity.class);
		go.putExtra("table", name);
		go.putExtra("num_seats", 9);
		go.putExtra("speed", "normal");
		game = host.launch(GameActivity.class, go);
		host.must(() -> game.findViewById(R.id.tablelayout).getVisibility() == View.VISIBLE, "table");
		return game;
	}

	@Test
	public void playsNow() {
		host.menuPastBonus().findViewById(R.id.playnowbutton).performClick();
		game = host.follow(GameActivity.class);
		// Play now starts GameActivity and then a joined summary: table, 10/20 blinds, and a 2K
		// buy-in.
		JoinedActivity joined = host.follow(JoinedActivity.class);
		assertEquals("Sunset", ((TextView) joined.findViewById(R.id.table)).getText().toString());
		assertEquals("Blinds: 10/20", ((TextView) joined.findViewById(R.id.blinds)).getText().toString());
		assertEquals("You bought in with: 2K", ((TextView) joined.findViewById(R.id.buyin)).getText().toString());
		assertEquals(View.VISIBLE, game.findViewById(R.id.tablelayout).getVisibility());
		joined.findViewById(R.id.okbutton).performClick();
		host.back();

		// back at the menu, with every chip at another table no seat fits
		game.onBackPressed();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.must(game::isFinishing, "left");
		// back pops the finished table and resumes the menu, returned here cast to its class.
		MainMenuActivity menu = (MainMenuActivity) host.back();
		host.must(() -> !ShadowDialog.getLatestDialog().isShowing(), "account info");
		Player me = host.app.getLocalPlayer();
		// Sitting at another table directly through the client with every chip leaves play now
		// with nothing to buy in with.
		host.service.getClient().sitDownAtTable("Harbor", 0, me.getChips(), me.getPlayerId(), "me", "android1");
		menu.findViewById(R.id.playnowbutton).performClick();
		GameActivity second = host.follow(GameActivity.class);
		host.must(second::isFinishing, "no seat");
		// With no seat available, the new table closes with a toast.
		assertEquals("no suitable seat found!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bustsOutAndBuysBackIn() {
		openTable("Sunset");
		sitDown(R.id.player1sitbutton, 0);
		// Read after sitting down, so the buy-in is already deducted.
		long chipsBefore = host.app.getLocalPlayer().getChips();
		for (int hand = 0; hand < 20; hand++) {
			// peekNextStartedActivity leaves the intent queued, so follow can still find the
			// bust-out screen. Up to 20 hands are played all-in at progress 100; the loop stops as
			// soon as some activity is pending or the wait times out.
			if (!host.waitFor(() -> bar() == 2 || shadowOf(host.app).peekNextStartedActivity() != null, 20000)
					|| shadowOf(host.app).peekNextStartedActivity() != null) {
				break;
			}
			click(R.id.raise);
			((SeekBar) game.findViewById(R.id.raiseseek)).setProgress(100);
			click(R.id.raisesubmit);
		}
		BustOutActivity bust = host.follow(BustOutActivity.class);
		assertEquals("$1000", ((TextView) bust.findViewById(R.id.amount)).getText().toString());
		// The bust-out screen's $1000 has already been added to the balance.
		assertEquals(chipsBefore + 1000, host.app.getLocalPlayer().getChips());
		bust.findViewById(R.id.getmorebutton).performClick();
		// The cashier is closed at once so back resumes the table.
		host.follow(CashierActivity.class).finish();
		host.back();
		host.must(() -> text(R.id.callout).equals("TAP A SIT BUTTON TO PLAY"), "stood up");
		game.findViewById(R.id.sitinbuyback).performClick();
		BuyInDialog buyin = host.follow(BuyInDialog.class);
		// Buy back reuses seat 1, the seat taken earlier.
		assertEquals(1, buyin.getIntent().getIntExtra("seatnum", -1));
		assertFalse(buyin.isFinishing());
	}
}
