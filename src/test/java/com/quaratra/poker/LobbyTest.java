package com.quaratra.poker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quaratra.poker.models.Table;

import java.util.List;

import org.junit.Test;

public class LobbyTest extends HostedTest {

	@Test
	public void listsFiltersAndOpensTables() throws Exception {
		MainMenuActivity menu = host.startToMainMenu();
		menu.findViewById(R.id.lobbybutton).performClick();
		LobbyActivity lobby = host.follow(LobbyActivity.class);
		ListView list = (ListView) lobby.findViewById(R.id.tableslist);
		// The list is filled only once the table answer arrives, so the test polls until it has
		// rows. The expected order is Royal (min 200), Sunset (400), Highroller (20000), with
		// Harbor left out because no one sits there.
		host.must(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, "tables");
		// empty tables are hidden by default, the rest sorted by minimum buy-in
		assertEquals("Royal Sunset Highroller", names(list.getAdapter()));

		((CheckBox) lobby.findViewById(R.id.hidefull)).setChecked(true);
		// Hiding full tables also drops Royal, whose five seats are all held by bots.
		host.must(() -> names(list.getAdapter()).equals("Sunset Highroller"), "full tables hidden");
		((CheckBox) lobby.findViewById(R.id.hideempty)).setChecked(false);
		// Showing empty tables brings Harbor back, placed by its 2000 minimum between Sunset and
		// Highroller, while Royal stays hidden.
		host.must(() -> names(list.getAdapter()).equals("Sunset Harbor Highroller"), "empty tables shown");
		assertTrue(PreferenceManager.getDefaultSharedPreferences(host.app).getBoolean("hidefull", false));

		lobby.findViewById(R.id.refresh).performClick();
		// Both filter choices still hold after the refresh, so the fresh answer must again give
		// those same three tables.
		host.must(() -> list.getAdapter().getCount() == 3, "refresh");

		// another message that comes in before the list is drawn leaves the tables as they came
		long accounts = accountUpdates();
		host.service.getClient().needUpdatedTableInfo();
		host.service.getClient().needUpdatedAccountInfo();
		// The account request goes out second, so this waits up to 5 s (500 polls of 10 ms) for a
		// new accountupdated broadcast. It then drains the main looper so any queued list update
		// has run before the count is checked.
		for (int wait = 0; wait < 500 && accountUpdates() == accounts; wait++) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, list.getAdapter().getCount());

		lobby.findViewById(R.id.getmorechips).performClick();
		assertEquals(CashierActivity.class.getName(), shadowOf(lobby).getNextStartedActivity().getComponent().getClassName());

		// Row 0 is Sunset, so the intent must carry that table's 9 seats and normal speed.
		list.getAdapter().getView(0, null, list).performClick();
		Intent go = shadowOf(host.app).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), go.getComponent().getClassName());
		assertEquals("Sunset", go.getStringExtra("table"));
		assertEquals(9, go.getIntExtra("num_seats", 0));
		assertEquals("normal", go.getStringExtra("speed"));

		lobby.findViewById(R.id.backbutton).performClick();
		assertTrue(lobby.isFinishing());
	}

	/**
	 * Counts recorded broadcasts whose action is exactly accountupdated, holding the list's lock
	 * while streaming it.
	 */
	private long accountUpdates() {
		List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
		synchronized (sent) {
			return sent.stream().filter(i -> "accountupdated".equals(i.getAction())).count();
		}
	}

	/**
	 * Joins the names with single spaces, with no trailing space. An empty adapter gives "".
	 * RulesTest reuses this helper.
	 */
	static String names(ListAdapter adapter) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			s.append(i > 0 ? " " : "").append(((Table) adapter.getItem(i)).getName());
		}
		return s.toString();
	}
}
