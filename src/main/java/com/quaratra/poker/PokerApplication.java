/*
 * Process-wide holder that Android creates before any activity. onCreate builds the shared
 * services (device config, image loader, poker server client, screen wake lock, notifications and
 * sounds) and empty game-state containers, then stores itself in a static field so activities can
 * reach it through getApplication(). StartupActivity writes the login response and local player
 * here, and VIPActivity reads the sound manager and notifications. The static reference exists
 * only after onCreate has run.
 */
package com.quaratra.poker;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.quaratra.poker.api.PokerLoginResponse;
import com.quaratra.poker.api.PokerServerApi;
import com.quaratra.poker.api.PokerServerClient;
import com.quaratra.poker.models.Player;
import com.quaratra.poker.models.Table;
import com.quaratra.system.DeviceConfig;
import com.quaratra.system.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PokerApplication extends Application {
	protected static final String LOGTAG = "pokerapplication";
	
	// initialization artifacts
	protected static PokerApplication app;
	
	// system singletons
	protected PokerLoginResponse loginResponse;
	protected DeviceConfig deviceConfig;
	protected PokerServerApi tapService;
	protected NotificationHelper notifications;
	protected ImageLoader imageLoader;
	protected PowerManager powerManager;
	protected PowerManager.WakeLock wakelock;
	public SoundManager soundManager;

	// game data artifacts
	protected Player localPlayer;
	protected JSONArray playersJson;
	protected JSONObject tableJson;
	protected JSONObject gameJson;
	protected boolean bonusModalShown;
	public List<Table> tables;
	protected boolean serviceBound;

	// handler for posting updates to the view from the networking thread
	public Handler gameHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		deviceConfig = new DeviceConfig(this);
		imageLoader = new ImageLoader(this);
		// Game-state containers start empty rather than null.
		this.playersJson = new JSONArray();
		this.tableJson = new JSONObject();
		this.gameJson = new JSONObject();
		this.tables = new ArrayList<Table>();

		// Installs a placeholder handler that only logs until another handler is assigned to
		// gameHandler.
		this.resetHandler();

		this.powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		// The server client is given the same DeviceConfig instance that getDeviceConfig()
		// returns.
		this.tapService = new PokerServerClient(this.deviceConfig);

		// SCREEN_DIM_WAKE_LOCK keeps the screen on but dimmed while it is held; the lock is only
		// created here and is not acquired.
		this.wakelock = this.powerManager
				.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "pokerWakeLock");

		this.notifications = new NotificationHelper(this);

		this.soundManager = new SoundManager(this);
        // Counted once per process start, because Application.onCreate runs once per process.
        this.deviceConfig.incrementRuns();
    }

    /**
     * Returns true at the first reported network whose state is CONNECTED; a missing connectivity
     * service or a null list gives false.
     */
    public boolean isNetworkAvailable() {
        boolean isOnline = false;
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        isOnline = true;
                        break;
                    }
                }
            }
        }
        return isOnline;
    }

    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	
	public DeviceConfig getDeviceConfig(){
    	return this.deviceConfig;
    }
    
    public void setDeviceConfig( DeviceConfig deviceConfig ) {
    	this.deviceConfig = deviceConfig;
    }

	/*
	 * Public accessors
	 */
	public static PokerApplication getApplication() {
		// Null until onCreate has run.
		return app;
	}

	public PokerServerApi getPokerApi() {
		return this.tapService;
	}

	public Player getLocalPlayer() {
		return this.localPlayer;
	}

	public void setLocalPlayer(Player localPlayer) {
		this.localPlayer = localPlayer;
	}

	public PowerManager getPowerManager() {
		return this.powerManager;
	}

	public void setPowerManager(PowerManager powerManager) {
		this.powerManager = powerManager;
	}

	public PowerManager.WakeLock getWakelock() {
		return this.wakelock;
	}

	public void setWakelock(PowerManager.WakeLock wakeLock) {
		this.wakelock = wakeLock;
	}

	public ImageLoader getImageloader() {
		return this.imageLoader;
	}

	public void setImageloader(ImageLoader imageloader) {
		this.imageLoader = imageloader;
	}

	/**
	 * The no-argument Handler binds to the Looper of the calling thread, so this must run on a
	 * thread that has one, such as the main thread in onCreate; messages sent to the new handler
	 * are only logged.
	 */
	public synchronized void resetHandler() {
		gameHandler = new Handler() {
			public void handleMessage(Message message) {
				super.handleMessage(message);
				Log.d(LOGTAG, "unregistered display handler");
			}
		};
	}
	
	public NotificationHelper getNotifications() {
		return this.notifications;
	}
}
