/*
 * Runs the main menu: it keeps its buttons disabled and a loading dialog up until the realtime
 * service reports the player's account, then shows name, avatar and chips and unlocks the buttons.
 * A connect task, started from onResume and again from onServiceBound, shows the dialog and, when
 * the service is bound and connects, resets the session and asks for account info. The reply
 * arrives as an accountUpdated broadcast. The receiver registered in onResume parses it and posts
 * the UI work to the main thread through menuhandler. Each menu button disables all buttons,
 * launches its screen and re-enables them 200 ms later.
 */
package com.quaratra.poker;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyLog;
import com.quaratra.poker.api.PokerLoginResponse;
import com.quaratra.poker.api.RTAPI;
import com.quaratra.poker.api.RealTimeApiException;
import com.quaratra.poker.api.RealTimeApiResponse;
import com.quaratra.poker.models.Player;

import org.json.JSONException;
import org.json.JSONObject;

public class MainMenuActivity extends VIPActivity {
    /**
     * Same object as this, kept so the anonymous listeners and runnables can pass the activity as
     * a Context.
     */
    private Context ctx;

    /**
     * Application-wide state shared with other screens; localPlayer, loginResponse,
     * bonusModalShown and deviceConfig are read or written here.
     */
    private PokerApplication app;
    private ImageButton playnow;
    private ImageButton getchips;
    private ImageButton lobbybutton;
    private TextView playername;
    private TextView playerchips;
    private ImageButton changebutton;
    private ImageButton emailbutton;
    private ImageView avatarimage;
    /**
     * Created on the main thread in onCreate, so runnables posted from the broadcast receiver and
     * the delayed re-enables run on the UI thread.
     */
    private Handler menuhandler;
    private Toast errortoast;
    /**
     * Shown by each connect task and only hidden when an account update arrives; dismissing it
     * finishes the menu through the listener set below.
     */
    private ProgressDialog progress;
    private BroadcastReceiver receiver;
    private LinearLayout playerinfobox;

    /**
     * Called before launching another screen so a second tap cannot start a duplicate; the buttons
     * come back through a delayed post, onActivityResult, or an account update.
     */
    private void disableButtons() {
        playnow.setEnabled(false);
        getchips.setEnabled(false);
        lobbybutton.setEnabled(false);
        changebutton.setEnabled(false);
        emailbutton.setEnabled(false);
    }

    private void enableButtons() {
        playnow.setEnabled(true);
        getchips.setEnabled(true);
        lobbybutton.setEnabled(true);
        changebutton.setEnabled(true);
        emailbutton.setEnabled(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // localPlayer is null until login data exists; when set, its chip count is shared app
        // state, so the label is refreshed on every start to show any change made while this
        // screen was stopped.
        if (app.localPlayer != null) {
            String chips = MoneyFormatting.formatMoney(app.localPlayer.getChips());
            playerchips.setText(chips);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainmenu);
        ctx = this;

        app = (PokerApplication) this.getApplicationContext();
        menuhandler = new Handler();
        // areas we need to update once we know the player name & chips
        playnow = (ImageButton) findViewById(R.id.playnowbutton);
        getchips = (ImageButton) findViewById(R.id.getchipsbutton);
        lobbybutton = (ImageButton) findViewById(R.id.lobbybutton);
        playerinfobox = (LinearLayout) findViewById(R.id.playerinfo);
        avatarimage = (ImageView) findViewById(R.id.avatarimage);
        playername = (TextView) findViewById(R.id.playername);
        playerchips = (TextView) findViewById(R.id.playercash);
        changebutton = (ImageButton) findViewById(R.id.changeavatar);
        emailbutton = (ImageButton) findViewById(R.id.emailsupport);

        // Hidden until an account update fills in name, avatar and chips, which then slides it in.
        playerinfobox.setVisibility(LinearLayout.INVISIBLE);

        errortoast = Toast.makeText(ctx, "failure connecting to realtime api",
                Toast.LENGTH_SHORT);

        // disable the buttons until we load the account info
        // we could stil let you play even w/o this, but
        // the client would be outta synch w/ the server
        disableButtons();

        // progress dialog shown while connecting so we can get
        // the player name/chips. also so users know
        // we are doing something!
        progress = new ProgressDialog(ctx);
        progress.setMessage("loading...");
        progress.setTitle(null);
        // hide() does not trigger this listener, so only a back press on the dialog or a dismiss()
        // call reaches it.
        progress.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // if the user presses back without us finishing loading,
                // terminate the app
                MainMenuActivity.this.finish();
            }
        });

        // Set up Tapjoy
        TapjoyLog.enableLogging(true);
        TapjoyConnect.getTapjoyConnectInstance(this);

        // broadcast receiver for account updates from the realtime api
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The action string selects the RTAPI value; only accountUpdated is handled,
                // matching the single action the filter in onResume registers.
                RTAPI msg = RTAPI.fromString(intent.getAction());
                switch (msg) {
                    case accountUpdated:
                        try {
                            String resp = intent.getStringExtra("data");
                            // The extra holds the response JSON as text; a JSONException or
                            // RealTimeApiException here skips the whole UI update, so the dialog
                            // stays up and the buttons stay disabled.
                            final RealTimeApiResponse response = new RealTimeApiResponse(new JSONObject(resp));
                            final Player account = new Player(response.getAccountJSON());

                            // run ui stuff in foreground
                            menuhandler.post(new Runnable() {
                                public void run() {
                                    // update our player model
                                    if (account.getNickname() != null && !account.getNickname().equals("")) {
                                        app.getLocalPlayer().setNickname(account.getNickname());
                                    }
                                    if (account.getAvatarId() != null && !account.getAvatarId().equals("")) {
                                        app.getLocalPlayer().setAvatarId(account.getAvatarId());
                                    }
                                    playername.setText(app.localPlayer.getNickname());
                                    avatarimage.setImageResource(app.localPlayer.getAvatarResource());
                                    playerchips.setText(MoneyFormatting.formatMoney(account.getChips()));
                                    app.localPlayer.chips = account.getChips();

                                    playerinfobox.setAnimation(AnimationUtils.makeInChildBottomAnimation(ctx));
                                    playerinfobox.getAnimation().setDuration(500);
                                    playerinfobox.setVisibility(LinearLayout.VISIBLE);

                                    // hide() rather than dismiss(), so the listener that finishes
                                    // the menu does not fire.
                                    progress.hide();
                                    menuhandler.postDelayed(new Runnable() {
                                        public void run() {
                                            // Shows only the first server modal, and only once per
                                            // application lifetime through bonusModalShown;
                                            // loginResponse must already be set when this runs.
                                            if (!app.bonusModalShown && app.loginResponse.modals.size() > 0) {
                                                PokerLoginResponse.ServerModal m = app.loginResponse.modals.get(0);
                                                Intent bonusintent = new Intent(ctx, BonusActivity.class);
                                                bonusintent.putExtra("amount", m.bonus);
                                                bonusintent.putExtra("label", m.title);
                                                bonusintent.putExtra("message", m.text);
                                                startActivity(bonusintent);
                                                app.bonusModalShown = true;
                                            }
                                        }
                                    }, 150);
                                    // Runs 50 ms after the bonus check, so any bonus screen is
                                    // started before the buttons become usable.
                                    menuhandler.postDelayed(new Runnable() {
                                        public void run() {
                                            enableButtons();
                                            // check if we should rate this app
                                            AppRater.app_launched(MainMenuActivity.this);
                                        }
                                    }, 200);
                                }
                            });
                        } catch (JSONException j) {
                            j.printStackTrace();
                        } catch (RealTimeApiException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };

        // button listeners
        changebutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                disableButtons();
                Intent changeactivity = new Intent(ctx, ChangeAccountActivity.class);
                // Started for a result so that onActivityResult also re-enables the buttons when
                // the account screen returns, besides the 200 ms post below.
                startActivityForResult(changeactivity, 0);
                menuhandler.postDelayed(new Runnable() {
                    public void run() {
                        enableButtons();
                    }
                }, 200);
            }
        });

        playnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableButtons();
                Intent game = new Intent(ctx, GameActivity.class);

                // No table is chosen here: the name "unknown", seat count -1 and playnow=true are
                // passed for GameActivity to act on.
                game.putExtra("table", "unknown");
                game.putExtra("num_seats", -1);
                game.putExtra("playnow", true);

                startActivity(game);
                menuhandler.postDelayed(new Runnable() {
                    public void run() {
                        enableButtons();
                    }
                }, 200);
            }
        });

        getchips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableButtons();
                Intent chips = new Intent(ctx, CashierActivity.class);
                startActivity(chips);
                menuhandler.postDelayed(new Runnable() {
                    public void run() {
                        enableButtons();
                    }
                }, 200);
            }
        });

        lobbybutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableButtons();
                Intent lobby = new Intent(ctx, LobbyActivity.class);
                startActivity(lobby);
                menuhandler.postDelayed(new Runnable() {
                    public void run() {
                        enableButtons();
                    }
                }, 200);

            }
        });

        // Send support email button
        emailbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support%2Bapp@studio.example"));
                // The subject carries the device id and software version so a support mail
                // identifies the install.
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "VIP Poker Support Android #" + app.deviceConfig.getDeviceId() + " " +  app.deviceConfig.getSoftwareVersion());

                ctx.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            }
        });
    }

    /**
     * Runs for any request code or result code, including a cancelled account change.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // returning from the change account screen
        enableButtons();
    }

    @Override
    public void onServiceBound() {
        super.onServiceBound();
        // The first real connect happens here, because a task started from onResume before binding
        // finds serviceBound false and requests nothing.
        new RealTimeServerConnectTask().execute();
    }

    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(RTAPI.accountUpdated.toString());
        // Registered only between onResume and onPause, so updates broadcast while paused are
        // missed; the connect task below requests a fresh one on each resume.
        registerReceiver(receiver, filter);
        // if we are resuming, refresh the account info since
        // the user can now change their name / avatar
        new RealTimeServerConnectTask().execute();
    }

    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // this quits the app
        sendBroadcast(new Intent(BROADCAST_EXIT_WANTED));
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loading dialog is only ever hidden. It is dismissed with the menu, without the
        // listener that would finish the menu again.
        progress.setOnDismissListener(null);
        progress.dismiss();
        // Releases the Tapjoy connection obtained in onCreate.
        TapjoyConnect.getTapjoyConnectInstance(ctx).finalize();
    }

    // connect to the realtime api and request updated account info
    private class RealTimeServerConnectTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work, so the dialog appears even when
            // the connection is skipped or fails.
            progress.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // if we are connected, ask for the account details
            // so the player model gets updated
            if (serviceBound) {

                // connect() blocks on the background thread; when it returns false, or the service
                // is unbound, no account request is sent and the dialog stays shown.
                boolean status = realTime.connect();
                if (status) {
                    realTime.resetSession();
                    realTime.needUpdatedAccountInfo();
                }
            }
            return null;
        }

    }
}
