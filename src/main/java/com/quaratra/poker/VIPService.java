package com.quaratra.poker;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.quaratra.poker.api.RealTimePokerClient;

/**
 * Holds one RealTimePokerClient shared by every activity bound to it. It stays alive while bound
 * or started.
 */
public class VIPService extends Service {
    // Use this to bind from an activity.
    private final IBinder mBinder = new ApiBinder();
    private RealTimePokerClient client;
    private static final String LOGTAG = "VipService";

    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // One client per service instance, kept across unbinds and rebinds.
        if (this.client == null){
            this.client = new RealTimePokerClient();
        }
    }

    /**
     * START_STICKY asks the system to recreate the service if it is killed after being started.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(LOGTAG, "Received start id " + startId + ": " + intent);
        // START_STICKY - keep this Service running until it is explicitly stopped
        return START_STICKY;
    }

    public void onRebind(Intent intent) {
        Log.i(LOGTAG, "Received rebind" + intent);
        super.onRebind(intent);
    }

    public RealTimePokerClient getClient(){
        return this.client;
    }

    // onUnbind will return true here, so that rebind does occur
    public boolean onUnbind(Intent intent) {
        Log.i(LOGTAG, "Received unbind" + intent);
        return true;
    }

    /**
     * Class used for the client Binder.  Because we know this service always
     * runs in the same process as its clients, we don't need to deal with IPC.
     */
    public class ApiBinder extends Binder {
        /**
         * Returns the service itself, so callers in this process use it directly.
         */
        VIPService getService() {
            // Return this instance of VIPService so clients can call public methods
            return VIPService.this;
        }
    }
}
