/*
 * Base for game screens that share one background realtime connection. onCreate binds to
 * VIPService; when the binding completes, the service and its realtime client are cached and
 * onServiceBound() is called, which subclasses override to start work that needs them. Every
 * subclass also gets a Mute/Exit options menu. Exit sends a broadcast that each registered screen
 * handles by removing the notification, disconnecting the client, stopping the service and
 * finishing. In onDestroy the receiver is unregistered and the binding released.
 */
package com.quaratra.poker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.quaratra.poker.api.RealTimePokerClient;

public abstract class VIPActivity extends Activity {
	protected static final String LOGTAG = "VIPActivity";
	protected static final int MENU_MUTE = 0;
	protected static final int MENU_EXIT = 1;

    public static final String BROADCAST_EXIT_WANTED = "exitWanted";

    protected VIPService pokerService;

	protected PokerApplication mApp;

    protected RealTimePokerClient realTime;

    protected BroadcastReceiver exitReceiver;

    protected ServiceConnection mConnection;

	protected static final int MSG_HIDE = 0;
    protected Handler networkHandler;

    protected ProgressDialog networkDialog;

    protected boolean serviceBound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Connection callbacks arrive on the main thread. onServiceDisconnected runs only when the
        // service's process dies unexpectedly, not on unbind, so unbindVIP clears serviceBound
        // itself.
        this.mConnection = new ServiceConnection(){
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                Log.d(LOGTAG, className+" onServiceConnected");
                // We've bound to VIPService, cast the IBinder and get the VIPService instance
                VIPService.ApiBinder binder = (VIPService.ApiBinder) service;
                pokerService = binder.getService();
                realTime = pokerService.getClient();                 // Returns the underlying realtime client
                serviceBound = true;
                onServiceBound();
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                pokerService = null;
                realTime = null;
                serviceBound = false;
            }
        };
		this.networkHandler = new Handler();
        this.networkDialog = new ProgressDialog(this);
		this.networkDialog.setTitle(null);
		this.networkDialog.setIndeterminate(true);
		// Hiding the dialog does not trigger this listener; only a dismiss, such as the user
		// cancelling it, finishes the activity.
		this.networkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});

        this.exitReceiver = new BroadcastReceiver() {
            public void onReceive(Context ctx, Intent callback) {
                // Every VIPActivity with its receiver registered handles the same broadcast, so
                // these shutdown steps can run once per open screen.
                if (callback.getAction().equals(BROADCAST_EXIT_WANTED)) {
                    Log.d(LOGTAG, "exit broadcast received, shutting down");
                    mApp.notifications.remove();
                    // Requires pokerService to be set, which happens only after the binding has
                    // completed.
                    pokerService.getClient().disconnect();
                    pokerService.stopSelf();
                    finish();
                }
            }
        };
		this.mApp = PokerApplication.getApplication();

        this.bindVIP();
	}

	/**
	 * Shows the dialog with the waiting message; if the user dismisses it while waiting, the
	 * activity finishes.
	 */
	public void netdialog(){
		networkDialog.hide();
		networkDialog.setMessage("waiting for network...");
		networkDialog.show();
	}
	
	public void hidedialog(){
		// Posted through the handler created on the main thread in onCreate, so this may be called
		// from other threads; the zero delay only queues the hide.
		networkHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				networkDialog.hide();
			}
		}, 0);
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Cleared and rebuilt each time the menu opens, so the mute label follows the stored
        // preference.
        menu.clear();
        if (mApp.soundManager.isMuted()) {
            menu.add(0, MENU_MUTE, 0, "Unmute Sound").setIcon(
                    android.R.drawable.ic_lock_silent_mode);
        } else {
            menu.add(0, MENU_MUTE, 0, "Mute Sound").setIcon(
                    android.R.drawable.ic_lock_silent_mode_off);
        }
        menu.add(0, MENU_EXIT, 1, "Exit Game").setIcon(
                android.R.drawable.ic_menu_close_clear_cancel);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case MENU_MUTE:
                // Toggles the persisted mute state, which also sets or clears the sound manager's
                // silenced flag.
                if (mApp.soundManager.isMuted()) {
                    mApp.soundManager.unmute();
                } else {
                    mApp.soundManager.mute();
                }
                handled = true;
                break;

            case MENU_EXIT:
                // Goes to every registered VIPActivity, this one included, and each then runs the
                // shutdown in exitReceiver.
                sendBroadcast(new Intent(BROADCAST_EXIT_WANTED));
                handled = true;
                break;
        }
        return handled;
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

    public void unbindVIP(){
        // Pairs with the bind in onCreate; unbinding a connection that is not bound throws
        // IllegalArgumentException.
        this.unbindService(mConnection);
        this.serviceBound = false;
    }

    public void bindVIP(){
        Intent intent = new Intent(this, VIPService.class);
        // BIND_AUTO_CREATE creates the service if needed; the connection callback fires later,
        // asynchronously.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Hook for subclasses; runs once pokerService and realTime are set.
     */
    public void onServiceBound(){
        Log.d(LOGTAG, "service bound");
    }

    @Override
	protected void onStop() {
		super.onStop();
		Log.d(LOGTAG, "onStop()");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(LOGTAG, "onResume()");
		IntentFilter f = new IntentFilter();
		f.addAction(BROADCAST_EXIT_WANTED);
		// Registered here and unregistered in onDestroy.
		this.registerReceiver(exitReceiver, f);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(LOGTAG, "onDestroy()");
		// Unregistering stops exit broadcasts reaching this destroyed screen, and unbinding
		// releases its hold on the service.
		this.unregisterReceiver(exitReceiver);
        this.unbindVIP();
	}
}
