package com.quaratra.poker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StartupTest extends HostedTest {

	/** The start: logs in to the stand-in server and prints what the main menu shows. */
	@Test
	public void logsInToMainMenu() {
		MainMenuActivity menu = host.startToMainMenu();
		String name = ((TextView) menu.findViewById(R.id.playername)).getText().toString();
		String chips = ((TextView) menu.findViewById(R.id.playercash)).getText().toString();
		System.out.println("Main menu: " + name + ", chips " + chips);
		assertEquals(host.app.getLocalPlayer().getNickname(), name);
		assertEquals("$10,000", chips);
		assertTrue(host.app.getDeviceConfig().getRealtimePort() > 0);
	}

	@Test
	public void retriesWithoutServer() throws Exception {
		// The server is stopped before the startup screen launches, so its first request fails.
		host.server.stop();
		StartupActivity startup = host.launch(StartupActivity.class, new Intent(host.app, StartupActivity.class));
		host.must(() -> "network error!".equals(message()), "network error");
		// This advances the main looper's clock by 10 s so that a delayed retry can run without
		// real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		host.must(() -> "connecting...".equals(message()), "second try");
		host.must(() -> "network error!".equals(message()), "second network error");
		assertEquals(false, startup.isFinishing());
	}

	private static String message() {
		// A null message turns into the text "null" rather than throwing, so the poll can keep
		// comparing.
		return String.valueOf(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
	}
}
