/*
 * Splash screen that logs the player in to the poker server and then opens the main menu. A
 * handler on the UI thread works as a small state machine: LOADING starts a background login task,
 * and the task reports back through the shared PokerApplication's loginResponse. On success the
 * local player and realtime server settings are stored and DONE launches MainMenuActivity; on
 * failure, ERROR retries the whole login ten seconds later. Each step is skipped once the activity
 * is finishing.
 */
package com.quaratra.poker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.quaratra.poker.api.PokerLoginResponse;
import com.quaratra.poker.api.PokerServerApi;
import com.quaratra.system.ApiException;
import com.quaratra.system.DeviceConfig;

import org.json.JSONObject;

public class StartupActivity extends Activity {

	private static final int LOADING = 0;
	private static final int DONE = 1;
	private static final int HIDEPROGRESS = 2;
	private static final int SHOWPROGRESS = 3;
    private static final int ERROR = 4;

	private Handler startupHandler;
	private Context ctx;
	private ProgressDialog dialog;
	private PokerApplication app;
	private ImageView logo;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.startup);
		ctx = this;

		this.logo = (ImageView) this.findViewById(R.id.logo);
		this.app = PokerApplication.getApplication();
		this.dialog = new ProgressDialog(ctx);
		this.dialog.setTitle(null);
		// Dismissing the dialog, whether the user does it or the DONE step does, ends this
		// activity.
		this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});

		// Created on the UI thread, so messages that the login task sends from its worker thread
		// are handled here, where the dialog and views can be touched.
		this.startupHandler = new Handler() {
			public void handleMessage(Message message) {
				super.handleMessage(message);
				// Delayed messages, such as a pending retry, can arrive after finish(); this check
				// drops them.
				if (!isFinishing()) {
					switch (message.what) {
						case LOADING:
							// login to poker server
							dialog.setMessage("");
							new PokerServerLoginTask().execute();
							break;
						case DONE:
							dialog.dismiss();
							Intent mainMenu = new Intent(ctx, MainMenuActivity.class);
							// CLEAR_TOP removes any activities that sit above an existing
							// main-menu instance in the task.
							mainMenu.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(mainMenu);
							finish();
							break;
						case HIDEPROGRESS:
							dialog.hide();
							break;
						case SHOWPROGRESS:
							dialog.setMessage("connecting...");
							dialog.show();
							break;
                        case ERROR:
                            // retry the login after a delay
                            dialog.setMessage("network error!");
                            // On failure, ERROR is posted 1s after the task ends and LOADING
                            // follows 10s later, starting a fresh task, so attempts repeat roughly
                            // every 11s plus request time until one succeeds.
                            sendEmptyMessageDelayed(LOADING, 10000);
					}
				}
			}
		};

		// Starts the first login attempt through the handler.
		this.startupHandler.sendEmptyMessage(StartupActivity.LOADING);
	}

	private class PokerServerLoginTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// show progress
			startupHandler.sendEmptyMessage(SHOWPROGRESS);

			// send player login request
			PokerServerApi pokerApi = app.getPokerApi();
			// Runs on a worker thread, so sendRequest may block without freezing the UI.
			JSONObject request = pokerApi.createPokerLoginRequest();

			try {
				JSONObject response = pokerApi.sendRequest(request);
				// Set on success. After an ApiException it is cleared, so an earlier login is
				// not taken for this one.
				app.loginResponse = new PokerLoginResponse(response);
			} catch (ApiException e) {
				app.loginResponse = null;
				e.printStackTrace();
			}
			return null;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the login starts and fades the logo in over one second.
			logo.setAnimation(AnimationUtils.loadAnimation(ctx, android.R.anim.fade_in));
			logo.getAnimation().setDuration(1000);
			logo.setVisibility(View.VISIBLE);
		}

		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Null means this login failed.
			if (app.loginResponse == null) {
                startupHandler.sendEmptyMessageDelayed(ERROR, 1000);
			} else {
				// Runs on the UI thread after doInBackground, so the field read above is the one
				// written for this attempt.
				app.setLocalPlayer(app.loginResponse.player);

				// handle realtime server config from response
				DeviceConfig dc = app.getDeviceConfig();
				// The realtime host and port from the login response are stored in the shared
				// DeviceConfig.
				dc.setRealtimeHost(app.loginResponse.getRealtimeServer());
				dc.setRealtimePort(app.loginResponse.getRealtimePort());

				logo.setAnimation(AnimationUtils.loadAnimation(ctx, android.R.anim.fade_out));
				logo.getAnimation().setDuration(1000);
				logo.setVisibility(View.INVISIBLE);
				startupHandler.sendEmptyMessage(DONE);
			}

		}
	}

}
