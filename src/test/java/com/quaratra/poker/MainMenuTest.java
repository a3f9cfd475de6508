/*
 * Checks the main menu after login. The bonus screen opens on the first start only, the launch
 * count reaches 1, and the support button builds a mail chooser. Back and the options menu's Exit
 * item must finish the menu, stop the service and leave the client disconnected or disconnecting.
 * Item 0 of the options menu toggles mute and its title follows the state.
 */
package com.quaratra.poker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

public class MainMenuTest extends HostedTest {

	@Test
	public void showsAccountBonusAndSupportThenExitsOnBack() {
		MainMenuActivity menu = host.startToMainMenu();
		assertEquals(R.drawable.avatar_android1_big, shadowOf(((android.widget.ImageView) menu.findViewById(R.id.avatarimage)).getDrawable()).getCreatedFromResId());
		BonusActivity bonus = host.follow(BonusActivity.class);
		assertEquals("Welcome to VIP Poker", ((TextView) bonus.findViewById(R.id.label)).getText().toString());
		assertEquals(1, menu.getSharedPreferences("apprater", 0).getLong("launch_count", 0));
		bonus.findViewById(R.id.okbutton).performClick();
		assertTrue(bonus.isFinishing());
		// The check on the next line waits a full second with a condition that never holds, so a
		// second bonus screen would have had time to start and fail the assertion.
		host.back();
		// the bonus screen opens once only
		host.waitFor(() -> false, 1000);
		assertEquals(null, shadowOf(host.app).getNextStartedActivity());

		menu.findViewById(R.id.emailsupport).performClick();
		Intent chooser = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The plus sign in the address arrives percent-encoded as %2B.
		assertEquals("mailto:support%2Bapp@studio.example", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

		menu.onBackPressed();
		host.must(menu::isFinishing, "exit");
		// Either state is accepted, since the disconnect may still be under way when the activity
		// finishes.
		host.must(() -> !host.service.getClient().isConnected() || host.service.getClient().disconnecting, "disconnect");
		assertTrue(shadowOf(host.service).isStoppedBySelf());
	}

	@Test
	public void optionsMenuMutesAndExits() {
		MainMenuActivity menu = host.startToMainMenu();
		// The menu starts empty; each onPrepareOptionsMenu call fills it or updates it, so the
		// titles are read only after that call.
		RoboMenu options = new RoboMenu(menu);
		menu.onPrepareOptionsMenu(options);
		assertEquals("Mute Sound", options.getItem(0).getTitle().toString());
		menu.onOptionsItemSelected(options.getItem(0));
		// A fresh SoundManager reads back the mute, so the setting is not held only inside one
		// instance.
		assertTrue(new SoundManager(host.app).isMuted());
		menu.onPrepareOptionsMenu(options);
		assertEquals("Unmute Sound", options.getItem(0).getTitle().toString());
		menu.onOptionsItemSelected(options.getItem(0));
		assertFalse(host.app.soundManager.isMuted());

		menu.onPrepareOptionsMenu(options);
		assertEquals("Exit Game", options.getItem(1).getTitle().toString());
		menu.onOptionsItemSelected(options.getItem(1));
		host.must(menu::isFinishing, "exit");
		assertTrue(shadowOf(host.service).isStoppedBySelf());
		assertTrue(host.service.getClient().disconnecting);
	}
}
