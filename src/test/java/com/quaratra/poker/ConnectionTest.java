/*
 * Tests three areas: the realtime link's watchdog against the host's server, the image and file
 * loaders against a throwaway local HTTP server, and the empty settings screen. broadcast scans
 * Robolectric's record of sent broadcasts, so an action that was sent at any earlier point in the
 * test counts.
 */
package com.quaratra.poker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quaratra.poker.api.RealTimePokerClient;
import com.quaratra.system.FileLoader;
import com.quaratra.system.FileLoaderCallBack;
import com.quaratra.system.ImageLoader;
import com.quaratra.system.ImageLoaderCallBack;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ConnectionTest extends HostedTest {

	private boolean broadcast(String action) {
		// the network threads add to the list as it is read
		List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
		synchronized (sent) {
			for (Intent i : sent) {
				if (action.equals(i.getAction())) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void watchdogReportsLagSilenceAndIdleness() throws Exception {
		host.startToMainMenu();
		RealTimePokerClient client = host.service.getClient();
		// Each watchdogLag value must bring its own reaction from the client: 5000 a
		// networktrouble broadcast, and 60000 a reconnect broadcast with the client marked as
		// disconnecting.
		host.server.watchdogLag = 5000;
		assertTrue(host.waitFor(() -> broadcast("networktrouble"), 15000));
		host.server.watchdogLag = 60000;
		assertTrue(host.waitFor(() -> broadcast("reconnect"), 25000));
		assertTrue(client.disconnecting);

		// Resetting the lag keeps the next connection from being flagged straight away.
		host.server.watchdogLag = 0;
		// the old watchdog ends before the connection is made again
		host.waitFor(() -> false, 1500);
		assertTrue(client.connect());
		// Moving the private lastMsg 61 seconds into the past makes the link look idle without
		// waiting a minute; a disconnected broadcast must follow within 5 seconds.
		Field lastMsg = RealTimePokerClient.class.getDeclaredField("lastMsg");
		lastMsg.setAccessible(true);
		lastMsg.setLong(client, System.currentTimeMillis() - 61000);
		assertTrue(host.waitFor(() -> broadcast("disconnected"), 5000));

		// the server drops the link
		assertTrue(client.connect());
		// Stopping the server must be noticed by the client without any call from the test.
		host.server.stop();
		host.must(() -> !client.isConnected(), "dropped link");
	}

	@Test
	public void loadersFetchAndCache() throws Exception {
		// The width assertion of 48 below depends on this file's pixel size.
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png"));
		AtomicInteger requests = new AtomicInteger();
		// Port 0 lets the system pick a free port on loopback; base is built from the port
		// actually bound.
		HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		files.createContext("/", ex -> {
			requests.incrementAndGet();
			boolean missing = ex.getRequestURI().getPath().equals("/missing.bin");
			// The header always announces the full length. cut.bin then sends only 10 bytes, and
			// missing.bin sends a whole body under a 404.
			ex.sendResponseHeaders(missing ? 404 : 200, png.length);
			// a download cut off part way
			ex.getResponseBody().write(png, 0, ex.getRequestURI().getPath().equals("/cut.bin") ? 10 : png.length);
			ex.close();
		});
		files.start();
		String base = "http://" + files.getAddress().getHostString() + ":" + files.getAddress().getPort();
		try {
			ImageLoader images = host.app.getImageloader();
			Bitmap first = images.getBitmap(base + "/a.png");
			// Request counting: the first a.png fetch is request 1. The repeat is served from
			// memory, and after clearCaches it is served from disk, so the count stays 1.
			assertEquals(48, first.getWidth());
			images.getBitmap(base + "/a.png");
			images.clearCaches();
			assertNotNull(images.getBitmap(base + "/a.png"));
			assertEquals("memory, then disk", 1, requests.get());
			AtomicReference<Bitmap> got = new AtomicReference<>();
			images.getBitmapAsync(base + "/b.png", new ImageLoaderCallBack() {
				public void gotImage(String url, Bitmap b) {
					got.set(b);
				}

				public void setTag(String tag) {
				}
			});
			// Fetching b.png makes request 2.
			assertTrue(host.waitFor(() -> got.get() != null, 5000));

			FileLoader loader = new FileLoader();
			File f = loader.getFile(base + "/c.bin");
			assertEquals(png.length, f.length());
			loader.getFile(base + "/c.bin");
			// c.bin is fetched once and then served from its cache, bringing the total to 3; the
			// d.bin fetch starts only after this check.
			assertEquals(3, requests.get());
			AtomicReference<File> file = new AtomicReference<>();
			loader.getFileAsync(base + "/d.bin", (url, cached) -> file.set(cached));
			assertTrue(host.waitFor(() -> file.get() != null, 5000));

			// an image view is filled on the main thread
			AtomicReference<Thread> shownOn = new AtomicReference<>();
			// The override records which thread delivers the bitmap, so the test can compare it
			// with the main looper's thread.
			ImageView view = new ImageView(host.app) {
				@Override
				public void setImageBitmap(Bitmap bm) {
					shownOn.set(Thread.currentThread());
					super.setImageBitmap(bm);
				}
			};
			// The view is placed in an activity's content so it belongs to a window.
			Robolectric.buildActivity(SettingsActivity.class).setup().get().setContentView(view);
			images.getBitmapAsync(base + "/e.png", view);
			host.must(() -> shownOn.get() != null, "image shown");
			assertEquals(Looper.getMainLooper().getThread(), shownOn.get());
			// an error answer or a cut-off download is not kept as the file
			assertNull(loader.getFile(base + "/missing.bin"));
			assertNull(loader.getFile(base + "/cut.bin"));
			assertNull(loader.getFile(base + "/cut.bin"));
		} finally {
			// Stopped in finally so a failed assertion does not leave the port open.
			files.stop(0);
		}
		// With the server gone, both loaders must return null for a URL they never cached.
		String gone = base + "/gone.png";
		assertNull(host.app.getImageloader().getBitmap(gone));
		assertNull(new FileLoader().getFile(gone));
	}

	@Test
	public void settingsScreenIsEmpty() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Zero children means nothing was added to the content frame.
		assertEquals(0, ((ViewGroup) settings.findViewById(android.R.id.content)).getChildCount());
	}
}
