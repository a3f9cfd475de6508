package com.quaratra.poker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;

import com.quaratra.standin.StandInServer;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app under Robolectric against the stand-in server, doing the host's part: what Android
 * applies for the manifest's target SDK, creating VIPService when an activity binds to it, and
 * starting, pausing and resuming the activities the app asks for.
 */
public class AppHost {
	public final StandInServer server;
	public final PokerApplication app;
	public final VIPService service;
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

	public AppHost() throws IOException {
		server = new StandInServer();
		System.setProperty("tapservice", server.tapserviceUrl());
		app = (PokerApplication) RuntimeEnvironment.getApplication();
		// Android runs AsyncTasks side by side for apps that target HONEYCOMB_MR1 or lower
		if (app.getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.HONEYCOMB_MR1) {
			AsyncTask.setDefaultExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		service = Robolectric.setupService(VIPService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VIPService.class),
				service.onBind(new Intent(app, VIPService.class)));
	}

	/** Lets the main thread run, with its clock, until the condition holds. */
	public boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		return false;
	}

	public void must(BooleanSupplier condition, String what) {
		assertTrue("timed out waiting: " + what, waitFor(condition, 15000));
	}

	public <T extends Activity> T launch(Class<T> cls, Intent intent) {
		if (!stack.isEmpty() && !stack.peek().get().isFinishing()) {
			stack.peek().pause();
		}
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		stack.push(controller);
		return controller.setup().get();
	}

	/** Starts the app from its launcher activity and follows it to the main menu. */
	public MainMenuActivity startToMainMenu() {
		StartupActivity startup = launch(StartupActivity.class, new Intent(app, StartupActivity.class));
		must(startup::isFinishing, "login");
		MainMenuActivity menu = follow(MainMenuActivity.class);
		must(() -> menu.findViewById(R.id.playnowbutton).isEnabled(), "account info");
		return menu;
	}

	/** The main menu once the first-run bonus screen is closed and the account has come again. */
	public MainMenuActivity menuPastBonus() {
		MainMenuActivity menu = startToMainMenu();
		follow(BonusActivity.class).finish();
		back();
		must(() -> !ShadowDialog.getLatestDialog().isShowing(), "account info");
		return menu;
	}

	/** Starts the activity of that class that the app asked for last. */
	public <T extends Activity> T follow(Class<T> cls) {
		Intent[] next = new Intent[1];
		must(() -> {
			Intent i;
			while ((i = shadowOf(app).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
					next[0] = i;
				}
			}
			return next[0] != null;
		}, "start of " + cls.getSimpleName());
		return launch(cls, next[0]);
	}

	/**
	 * Closes the finished activities on top and resumes the one under them, handing it the result
	 * of one it started for a result, as Android does.
	 */
	public Activity back() {
		while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
			Activity done = stack.pop().pause().stop().destroy().get();
			Intent result = shadowOf(done).getResultIntent();
			if (!stack.isEmpty() && result != null) {
				shadowOf(stack.peek().get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), result);
			}
		}
		return stack.peek().resume().get();
	}

	public void stop() throws IOException {
		// the top activity is resumed, the ones under it paused
		boolean top = true;
		for (ActivityController<? extends Activity> c : stack) {
			(top ? c.pause() : c).stop().destroy();
			top = false;
		}
		if (service.getClient() != null) {
			service.getClient().disconnect();
		}
		server.stop();
	}
}
