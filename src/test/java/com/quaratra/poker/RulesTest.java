package com.quaratra.poker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quaratra.poker.api.PokerGZIPFrameDecoder;
import com.quaratra.poker.api.PokerLoginResponse;
import com.quaratra.poker.api.RealTimeApiResponse;
import com.quaratra.poker.models.Hand;
import com.quaratra.poker.models.Table;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.handler.codec.embedder.DecoderEmbedder;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void moneyIsAbbreviatedAndFormatted() {
		assertEquals("1.5M", MoneyFormatting.abbreviatedNumberString(1500000, 3));
		assertEquals("12.34K", MoneyFormatting.abbreviatedNumberString(12345, 4));
		// Below a thousand the number stays as written.
		assertEquals("999", MoneyFormatting.abbreviatedNumberString(999, 4));
		assertEquals("$1,234,567", MoneyFormatting.formatMoney(1234567));
	}

	/**
	 * Builds a table from only the four JSON keys the lobby adapter filters and sorts on.
	 */
	private static Table table(String name, int minBuyIn, int seated, int seats) throws Exception {
		return new Table(new JSONObject().put("name", name).put("min_buy_in", minBuyIn).put("seated_count", seated).put("num_seats", seats));
	}

	@Test
	public void lobbyFiltersAndSortsTables() throws Exception {
		List<Table> tables = new ArrayList<>();
		tables.add(table("full", 300, 5, 5));
		tables.add(table("empty", 100, 0, 9));
		tables.add(table("some", 200, 3, 9));
		// The third flag hides full tables and the fourth hides empty ones. With both flags on,
		// only "some" is left (3 of 9 seats taken).
		LobbyListAdapter both = new LobbyListAdapter(RuntimeEnvironment.getApplication(), tables, true, true);
		assertEquals("some", LobbyTest.names(both));
		LobbyListAdapter none = new LobbyListAdapter(RuntimeEnvironment.getApplication(), tables, false, false);
		// With no filters, all three tables come back sorted by minimum buy-in: 100, 200, 300.
		assertEquals("empty some full", LobbyTest.names(none));
		// Hiding only full tables drops "full" (5 of 5 seats) and keeps "empty".
		assertEquals("empty some", LobbyTest.names(new LobbyListAdapter(RuntimeEnvironment.getApplication(), tables, true, false)));
	}

	@Test
	public void diffsMergeIntoTheState() throws Exception {
		JSONObject game = new JSONObject("{\"pot\":10,\"minBet\":20}");
		// A key in the diff overwrites or adds to the game object; keys the diff lacks, such as
		// minBet, stay as they were.
		RealTimeApiResponse.applyObjectDiff(game, new JSONObject("{\"pot\":30,\"maxBet\":90}"));
		assertEquals("{\"pot\":30,\"minBet\":20,\"maxBet\":90}", game.toString());

		JSONArray players = new JSONArray("[{\"playerId\":1,\"chips\":5},{\"playerId\":2},{\"playerId\":3}]");
		// Element 0 merges (playerId 1 kept, chips 5 becomes 7) and a null element nulls its slot.
		// Element 2 lies past the diff's end and is left alone.
		RealTimeApiResponse.applyArrayDiff(players, new JSONArray("[{\"chips\":7},null]"));
		assertEquals(1, players.getJSONObject(0).getInt("playerId"));
		assertEquals(7, players.getJSONObject(0).getInt("chips"));
		assertTrue(players.isNull(1));
		assertEquals(3, players.getJSONObject(2).getInt("playerId"));
	}

	@Test
	public void buyInStaysBetweenMinimumAndCappedMaximum() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BuyInDialog.class);
		// The table allows up to 2000 but the player holds only 1500, so the shown maximum is
		// capped at $1,500.
		i.putExtra("min_buy_in", 400L).putExtra("max_buy_in", 2000L).putExtra("player_chips", 1500L);
		BuyInDialog d = Robolectric.buildActivity(BuyInDialog.class, i).setup().get();
		assertEquals("$1,500", ((TextView) d.findViewById(R.id.maxamount)).getText().toString());
		SeekBar seek = (SeekBar) d.findViewById(R.id.seekbar);
		// a share of the maximum below the minimum buys in at the minimum
		seek.setProgress(10);
		assertEquals("$400", ((TextView) d.findViewById(R.id.amount)).getText().toString());
		seek.setProgress(100);
		d.findViewById(R.id.buyinbutton).performClick();
		assertEquals(1500.0, org.robolectric.Shadows.shadowOf(d).getResultIntent().getDoubleExtra("buyin", 0), 0);
	}

	@Test
	public void aNewTurnTimerStopsTheOldOne() throws Exception {
		// The timer is laid out and drawn once first, so the bar has a 500 px width to shrink
		// over.
		PlayerTimerBackground timer = new PlayerTimerBackground(RuntimeEnvironment.getApplication());
		timer.layout(0, 0, 500, 10);
		timer.draw(new Canvas(Bitmap.createBitmap(500, 10, Bitmap.Config.ARGB_8888)));
		// fast: 10 s of 20 ms ticks over 500 px is 1 px a tick
		long start = System.currentTimeMillis();
		// Started twice in a row; if the first timer kept running, the two together would shrink
		// the bar about twice as fast.
		timer.drawTimer("fast");
		timer.drawTimer("fast");
		Thread.sleep(600);
		Field delta = PlayerTimerBackground.class.getDeclaredField("delta");
		delta.setAccessible(true);
		// The private delta field is read by reflection; it grows negative as the bar shrinks.
		double shrunk = -delta.getDouble(timer);
		// After about 600 ms, one timer at 1 px per 20 ms tick shrinks about 30 px, and the bound
		// allows up to about 32. Two live timers would reach about 60 px and fail.
		assertTrue("shrunk " + shrunk, shrunk <= (System.currentTimeMillis() - start) / 20 + 2);
		timer.cancelTimer();
	}

	@Test
	public void loginSkipsASplashModalWithoutUi() throws Exception {
		// Of the three modals, only the third has a ui object: the first lacks one and "x" is not
		// an object. One billing product is given.
		JSONObject adhocs = new JSONObject("{\"Realtime\":{\"host\":\"h\",\"port\":1,\"watchdogInterval\":1,\"inactiveInterval\":1},"
				+ "\"Avatar\":{\"available\":[\"bling\"]},\"splash\":{\"android_modals\":[{\"id\":1},\"x\",{\"ui\":{\"title\":\"Hi\"}}]},"
				+ "\"android_billing\":[{\"productid\":\"chips_5k\"}]}");
		JSONObject login = new JSONObject().put("response", new JSONArray().put(new JSONObject().put("adHocConfigs", new JSONObject().put("adhocs", adhocs))));
		PokerLoginResponse r = new PokerLoginResponse(login);
		// Only the modal with a ui survives, carrying its title, and the single billing entry
		// becomes one catalog item.
		assertEquals(1, r.modals.size());
		assertEquals("Hi", r.modals.get(0).title);
		assertEquals(1, r.itemCatalog.size());
	}

	@Test
	public void appRaterAsksFromTheFifthLaunchUntilToldNever() {
		android.app.Activity a = Robolectric.buildActivity(BonusActivity.class).setup().get();
		// Four launches must not prompt, and the fifth must show the dialog.
		for (int i = 0; i < 4; i++) {
			AppRater.app_launched(a);
		}
		assertEquals(null, org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
		AppRater.app_launched(a);
		android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		// The negative button is pressed, then the main looper is drained so its click handling
		// completes.
		ask.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		AppRater.app_launched(a);
		// After the negative answer, the sixth launch leaves the stored count at 5, so launches
		// are no longer counted.
		assertEquals(5, a.getSharedPreferences("apprater", 0).getLong("launch_count", 0));
	}

	@Test
	public void gzipFramesDecodeToText() throws Exception {
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(zipped);
		gz.write("{\"data\":1}".getBytes(StandardCharsets.UTF_8));
		gz.close();
		byte[] body = zipped.toByteArray();
		DecoderEmbedder<String> decoder = new DecoderEmbedder<>(new PokerGZIPFrameDecoder(512000, 0, 4, 0, 4));
		// The (byte) cast keeps only the low byte of the length, which holds the whole value only
		// while the gzip body stays under 256 bytes. Here the length header arrives with just two
		// body bytes.
		decoder.offer(ChannelBuffers.wrappedBuffer(new byte[] { 0, 0, 0, (byte) body.length }, new byte[] { body[0], body[1] }));
		// A frame with only part of its body yields nothing yet.
		assertEquals(null, decoder.poll());
		decoder.offer(ChannelBuffers.wrappedBuffer(body, 2, body.length - 2));
		// Once the rest of the body arrives, the whole frame decodes at once to the original text.
		assertEquals("{\"data\":1}", decoder.poll());
	}

	@Test
	public void handsReadCardsAndAMissingArrayIsEmpty() throws Exception {
		// A null array gives an empty hand rather than an error, and so does a player whose JSON
		// has no hand.
		assertTrue(new Hand(null).getCards().isEmpty());
		assertTrue(new com.quaratra.poker.models.Player(new JSONObject()).getHand().getCards().isEmpty());
		Hand h = new Hand(new JSONArray("[{\"suit\":3,\"number\":10},{\"suit\":4,\"number\":14}]"));
		assertEquals(2, h.getCards().size());
		assertEquals(14, h.getCards().get(1).getNumber());
		assertNotNull(h.getCards().get(0).getCardImage());
		assertNotNull(h.getCards().get(1).getPlayerCardImage());
	}
}
