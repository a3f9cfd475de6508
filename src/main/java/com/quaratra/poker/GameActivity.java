/*
 * Runs the screen for one cash-game table: it shows the seats, cards, bets and pot, and sends the
 * local user's sit, act, stand-up and leave requests through the real-time API. onCreate reads the
 * intent extras, clears the application's shared players, game and table JSON, and installs
 * app.gameHandler. Once the service is bound, onServiceBound either builds the layout and watches
 * the named table, or asks for play-now, whose response builds the layout later. Each event
 * message merges its diffs into that shared JSON, runs its event-specific UI step, then redraws
 * the seats with updateTable and the pot with updatePot. Seat views are reached through parallel
 * arrays indexed by layout seat, and playerIndexToSeat maps each server player index to one of
 * those seats.
 */
package com.quaratra.poker;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.quaratra.poker.api.RTAPI;
import com.quaratra.poker.api.RealTimeApiException;
import com.quaratra.poker.api.RealTimeApiResponse;
import com.quaratra.poker.api.RealTimePokerApi;
import com.quaratra.poker.models.Card;
import com.quaratra.poker.models.Hand;
import com.quaratra.poker.models.Player;
import com.quaratra.poker.models.Table;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity extends VIPActivity {
	
	/** game activity, displays in-progress cash game UI and game data */
	
	private PokerApplication app;
	
	private Context context;
	/**
	 * Set by prepareExit. While it is true the game handler drops every event, so nothing is drawn
	 * into a screen that is finishing.
	 */
	protected boolean exitWanted;
	private String tablename;
	private AlertDialog quitalert;
	/**
	 * Copied from the application's local player in bindLayoutNames. findLocalPlayer and the
	 * action-bar buttons use it to find and act for the user's seat.
	 */
	private int localplayerId;
	
	private static final String LOGTAG = "GameActivity";
	
	/**
	 * Drawable that updateTable picks before openSeat runs. openSeat also uses it to decide
	 * whether an empty seat's button gets a buy-in listener.
	 */
	private int sitbuttonres;
	
	/**
	 * Taken from the "playnow" extra. When true, onServiceBound asks for auto-join instead of
	 * watching a table. The flag is cleared after the joined screen has been shown once.
	 */
	private boolean playnow = false;
	/**
	 * Passed to each seat's timer in drawPlayerTimer. It comes from the intent when a table is
	 * watched, or from the Table built by playNowResponse.
	 */
	private String speed;
	
    private RealTimePokerApi rtapi;
    private ImageButton lobbybutton;
    private ImageButton getchipsbutton;
    private Button buyinsitback;
    private TextView timertext;
    private TextView calloutText;
    
    /**
     * Seat count, 9 unless the intent or a play-now table says otherwise. It picks the layout and
     * bounds every per-seat loop, so the per-seat arrays must hold at least this many entries.
     */
    private int numseats;
    /**
     * Result code that onActivityResult needs before it sends a sit-down request.
     */
    private static final int BUYINOK = 0;
    /**
     * Request code for every BuyInDialog launch, so onActivityResult can tell buy-in results
     * apart.
     */
    private static final int BUYINREQUEST = 1;
    /**
     * Player id the server last named in actionToPlayer. It stays -1 until the first such event.
     */
    protected int actionPlayerId = -1;
    private FrameLayout tablelayout;
    private ImageView potChipsStack;
    private TextView winnerString;
    private TextView winHandString;
    private TextView potlabel;
    private CheckBox callany;
    private CheckBox checkfold;
    private CheckBox check;
    private ViewFlipper actionbarFlipper;
    private SeekBar raiseseek;
    private TextView raiseamount;
    private LabeledImageButton raiseminus;
    private LabeledImageButton raiseplus;
    private TextView raiseminamount;
    private TextView raisemaxamount;
    /**
     * Raise amount shared by the slider, the plus and minus buttons and the submit button. It is a
     * double, and it is cast to long when shown or sent.
     */
    private double raiseamt;
    /**
     * Maps a server player index, the position in app.playersJson, to a layout seat index used
     * with the per-seat view arrays. gameInit fills it as the identity, so index i maps to seat i.
     */
    private List<Integer> playerIndexToSeat;
    /**
     * Set when the slider reaches 97 or more, so the raise is all chips plus the current bet. The
     * submit button resets it.
     */
    private boolean allin = false;
    private LabeledImageButton callcheckbutton;
    private LabeledImageButton foldbutton;
    private LabeledImageButton raisesubmit;
    private LabeledImageButton raisecancel;
    private LabeledImageButton raisebutton;
	private ImageButton standupbutton;
	/**
	 * Layout seat of the last buy-in sent to the server. It is set to -1 when the server reports
	 * the buy-in failed.
	 */
	private int requestedSeat;
	private BroadcastReceiver netReceiver;
	/**
	 * Key made of the winner's nickname and the pot name. updatePot compares against it so the
	 * win-chip animation plays once per pot. handStarted clears it.
	 */
	private String lastAnimated = "";
	private ImageView community0;
	private ImageView community1;
	private ImageView community2;
	private ImageView community3;
	private ImageView community4;
	private FrameLayout player0container;
	private TextView player0text;
	private TextView player0chips;
	private ImageView player0action;
	private ImageView player0image;
	private TextView player0bet;
	private ImageView player0dealtin;
	private ImageButton player0sitbutton;
	private ImageView player0dealerbutton;
	private ImageView player0card0;
	private ImageView player0card1;
	private ImageView player0chipsimage;
	private FrameLayout player1container;
	private TextView player1text;
	private TextView player1chips;
	private ImageView player1action;
	private ImageView player1image;
	private TextView player1bet;
	private ImageView player1dealtin;
	private ImageButton player1sitbutton;
	private ImageView player1dealerbutton;
	private ImageView player1card0;
	private ImageView player1card1;
	private ImageView player1chipsimage;
	private FrameLayout player2container;
	private TextView player2text;
	private TextView player2chips;
	private ImageView player2action;
	private ImageView player2image;
	private TextView player2bet;
	private ImageView player2dealtin;
	private ImageButton player2sitbutton;
	private ImageView player2dealerbutton;
	private ImageView player2card0;
	private ImageView player2card1;
	private ImageView player2chipsimage;
	private FrameLayout player3container;

	private TextView player3text;
	private TextView player3chips;
	private ImageView player3action;
	private ImageView player3image;
	private TextView player3bet;
	private ImageView player3dealtin;
	private ImageButton player3sitbutton;
	private ImageView player3dealerbutton;
	private ImageView player3card0;
	private ImageView player3card1;
	private ImageView player3chipsimage;
	private FrameLayout player4container;

	private TextView player4text;
	private TextView player4chips;
	private ImageView player4action;
	private ImageView player4image;
	private TextView player4bet;
	private ImageView player4dealtin;
	private ImageButton player4sitbutton;
	private ImageView player4dealerbutton;
	private ImageView player4card0;
	private ImageView player4card1;
	private ImageView player4chipsimage;
	private FrameLayout player5container;

	private TextView player5text;
	private TextView player5chips;
	private ImageView player5action;
	private ImageView player5image;
	private TextView player5bet;
	private ImageView player5dealtin;
	private ImageButton player5sitbutton;
	private ImageView player5dealerbutton;
	private ImageView player5card0;
	private ImageView player5card1;
	private ImageView player5chipsimage;
	private FrameLayout player6container;

	private TextView player6text;
	private TextView player6chips;
	private ImageView player6action;
	private ImageView player6image;
	private TextView player6bet;
	private ImageView player6dealtin;
	private ImageButton player6sitbutton;
	private ImageView player6dealerbutton;
	private ImageView player6card0;
	private ImageView player6card1;
	private ImageView player6chipsimage;
	private FrameLayout player7container;

	private TextView player7text;
	private TextView player7chips;
	private ImageView player7action;
	private ImageView player7image;
	private TextView player7bet;
	private ImageView player7dealtin;
	private ImageButton player7sitbutton;
	private ImageView player7dealerbutton;
	private ImageView player7card0;
	private ImageView player7card1;
	private ImageView player7chipsimage;
	private FrameLayout player8container;
	private TextView player8text;
	private TextView player8chips;
	private ImageView player8action;
	private ImageView player8image;
	private TextView player8bet;
	private ImageView player8dealtin;
	private ImageButton player8sitbutton;
	private ImageView player8dealerbutton;
	private ImageView player8card0;
	private ImageView player8card1;
	private ImageView player8chipsimage;
	private PlayerTimerBackground player0box;
	private PlayerTimerBackground player1box;
	private PlayerTimerBackground player2box;
	private PlayerTimerBackground player3box;
	private PlayerTimerBackground player4box;
	private PlayerTimerBackground player5box;
	private PlayerTimerBackground player6box;
	private PlayerTimerBackground player7box;
	private PlayerTimerBackground player8box;
	/**
	 * The arrays below are built in bindLayoutNames and are indexed by layout seat. Their order
	 * differs between the 5-seat and 9-seat layouts.
	 */
	private PlayerTimerBackground[] playersLayout;
	private TextView[] playersText;
	private TextView[] playersChipsText;
	private TextView[] playersBetText;
	private ImageView[] playersAction;
	private ImageView[] playersImage;
	private ImageButton[] playersSitButton;
	private ImageView[] communityCards;
	private ImageView[] playersCardBack;
	private FrameLayout[] playersBetBox;
	private FrameLayout player0betbox;
	private FrameLayout player1betbox;
	private FrameLayout player2betbox;
	private FrameLayout player3betbox;
	private FrameLayout player4betbox;
	private FrameLayout player5betbox;
	private FrameLayout player6betbox;
	private FrameLayout player7betbox;
	private FrameLayout player8betbox;
	private ImageView[] playersDealerButton;
	/**
	 * First hole-card view of each seat; players1Card holds the second.
	 */
	private ImageView[] players0Card;
	private ImageView[] players1Card;
	private ImageView[] playersBetChips;
	private FrameLayout[] playersContainer;

	/**
	 * Runs once the base class has bound the real-time service, so rtapi can be used from here on.
	 * The watch path builds the layout before subscribing, so the first table snapshot has views
	 * to draw into.
	 */
	@Override
	public void onServiceBound() {
		super.onServiceBound();
		// Keeps the base class's API under the name this screen uses.
		rtapi = realTime;
		if (!playnow) {
	        Log.d(LOGTAG, "invoked with table: " + tablename);
	        Log.d(LOGTAG, "numseats: " + numseats);
			gameInit();
	        rtapi.watchTable(tablename);
		} else {
			// autojoin a table
			rtapi.playNow();
		}		
	}
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only setup happens here. Views are bound later in gameInit, after the service is bound
        // or the play-now table is known.
        super.onCreate(savedInstanceState);
        app = PokerApplication.getApplication();
        context = this;
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Clearing the shared state stops diffs for this table from being merged into data left by
        // an earlier table.
        app.playersJson = new JSONArray();
        app.tableJson = new JSONObject();
        app.gameJson = new JSONObject();

        Intent caller = this.getIntent();
        tablename = caller.getStringExtra("table");
        // The default of 9 applies when the extra is absent.
        numseats = caller.getIntExtra("num_seats", 9); // 9 or 5 seats
        playnow = caller.getBooleanExtra("playnow", false);

        // Ongoing notification for this table. onDestroy and prepareExit remove it, and
        // actionToPlayer updates its text.
        app.notifications.show("VIP Poker", "VIP: Game In Progress", "At Table "+tablename, R.drawable.card_icon_spade, GameActivity.class);

        
        // Reacts to the reconnect broadcast with a toast and an exit. onResume registers it for
        // that one action, and onPause unregisters it.
        netReceiver = new BroadcastReceiver() {
        	@Override
        	public void onReceive(Context context, Intent intent) {
        		String action = intent.getAction();
    			if (action.equals(RTAPI.networkTrouble.toString())) {
    				Log.d(LOGTAG, "networktrouble broadcast receiver");
    			} else if (action.equals(RTAPI.reconnect.toString())) {
    				Log.d(LOGTAG, "disconnect broadcast receiver");
    				Toast.makeText(GameActivity.this, "Network error!", Toast.LENGTH_LONG).show();
    				prepareExit();
				}
			}
		};
		
		// The base class's network dialog ends the game: closing it leaves this screen.
		networkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				prepareExit();
			}
		});
        
		/** handles incoming messages containing game data,
		 * showing the UI for the action to this user
		 */
        app.gameHandler = new Handler() {

        	// Every server event passes through here on the handler's thread. The order is: exit
        	// guard, merge of the diffs into shared JSON, the event-specific step, then the full
        	// redraw unless the event turned redraw off.
        	public void handleMessage(Message msg) {
        		super.handleMessage(msg);
        		
    			if (exitWanted) {
    				// during exit cycle, dont display anything
    				Log.d(LOGTAG, "ignoring event: " + msg.obj);
    			} else {
    				// Hides the base class's dialog on each event that gets past the exit guard.
    				hidedialog();
                    long then = System.currentTimeMillis();
                    
    				boolean updateable = true;

    				// msg.obj carries the event type, and the bundle's "response" string carries
    				// the raw JSON payload.
    				RTAPI gamemsg = (RTAPI)msg.obj;
    				String resp = msg.getData().getString("response");
    				
    				Log.d(LOGTAG, "displayHandler: " + resp);
    				
    				try {

	    				// A payload that is not valid JSON throws JSONException here. The catch
	    				// below drops the whole event, including the redraw.
	    				RealTimeApiResponse response = new RealTimeApiResponse(new JSONObject(resp));
	        			
	        			// The merge runs before the switch so that each case reads the state after
	        			// this event. startedWatchingTable and reservedSeat then replace that
	        			// state with a full snapshot.
	        			RealTimeApiResponse.applyArrayDiff(app.playersJson, response.getPlayersJSON());
	        			RealTimeApiResponse.applyObjectDiff(app.gameJson, response.getGameJSON());
	        			RealTimeApiResponse.applyObjectDiff(app.tableJson, response.getTableJSON());
	    				
	        			switch(gamemsg) {
	        	        	// Bonus flow: the bonus amount is credited locally, a bonus screen is
	        	        	// shown, the user is stood up, and the sit-back button is armed to buy
	        	        	// back into the same seat.
	        	        	case receivedBonus:
	        	    			JSONObject bo = response.getInfo();

	        	    			// collect our bonus
	        	    			JSONObject jo = bo.optJSONObject("bonus_ui");
	        	    			String title = jo.optString("titleLabel.text");
	        	    			String bonus = jo.optString("bonusLabel.text");
	        	    			
	        	    			try {
	        	    				// The first character of the bonus label is dropped before
	        	    				// parsing, so a label such as "$500" adds 500 chips. If
	        	    				// parsing fails, the catch skips both the credit and the bonus
	        	    				// screen.
	        	    				StringBuffer b = new StringBuffer(bonus);
	        	    				b.deleteCharAt(0);
	        	    				app.localPlayer.setChips(app.localPlayer.getChips() + Long.parseLong(b.toString()));
	        	    				String message = jo.optString("messageLabel.text");

	        	    				Intent bonusintent = new Intent(context, BustOutActivity.class);
	        	    				bonusintent.putExtra("label", title);
	        	    				bonusintent.putExtra("amount", bonus);
	        	    				bonusintent.putExtra("message", message);
	        	    				startActivity(bonusintent);
	        	    			} catch (Exception e) {
	        	    				// the bonus text could not be turned into an amount
	        	    				e.printStackTrace();
	        	    			}

	        	    			// Stands the user up only if they are still seated. The seat
	        	    			// captured here is the server index from getIndex, and it is sent
	        	    			// as the seat number on sit-back.
	        	    			final Player lp = findLocalPlayer();
	        	    			if (lp != null) {
	        	    				final int seat = lp.getIndex();

	        	    				rtapi.standUpFromTable(lp.getPlayerId());

	        	    				buyinsitback.setOnClickListener(new OnClickListener() {
	        	    					@Override
	        	    					public void onClick(View view) {
											// Buying back in needs at least minBuyIn chips. With
											// minBuyIn 2000 and 1500 chips, needed is 500 and the
											// under-funded screen opens with the Get Chips option
											// instead of the buy-in dialog.
											if (app.tableJson.optLong("minBuyIn") > app.localPlayer.getChips()) {
												Intent under = new Intent(context, UnderFundedActivity.class);
												long needed = (app.tableJson.optLong("minBuyIn") - app.localPlayer.getChips());
												String msg = "You need " + MoneyFormatting.formatMoney(needed)+" more chips in order to join this table!";
												under.putExtra("text", msg);
												under.putExtra("getchips", true);
												startActivity(under);
												buyinsitback.setVisibility(View.INVISIBLE);
											} else {
												Intent buyinintent = new Intent(context, BuyInDialog.class);
												buyinintent.putExtra("min_buy_in", app.tableJson.optLong("minBuyIn"));
												buyinintent.putExtra("max_buy_in", app.tableJson.optLong("maxBuyIn"));
												buyinintent.putExtra("player_chips", app.localPlayer.chips);
												buyinintent.putExtra("tablename", tablename);
												buyinintent.putExtra("seatnum", seat);
												startActivityForResult(buyinintent, BUYINREQUEST);
												buyinsitback.setVisibility(View.INVISIBLE);
												// Returns the action bar to its first page while the
												// buy-in dialog is open.
												actionbarFlipper.setDisplayedChild(0);
											}
	        	    					}
	        	    				});
	        	    			}
	        	        		break;
	        	        	case handStarted:
	        	        		// Clearing the key lets the coming hand's winner animation play
	        	        		// even if the same player wins a pot of the same name.
	        	        		lastAnimated = "";
        	        			potChipsStack.setVisibility(View.INVISIBLE);
        	        			clearBetBars();
	        	        		break;
	        	        	case handFinished:
	        	        		clearBetBars();
	        	        		break;
	        	        	case potWon:
	        	        		app.soundManager.play("clapping");
	        	        		break;
	        	        	// Each player's timer is cancelled. Chips fly from every visible bet
	        	        	// box to the pot before clearBetBars hides those boxes, because the
	        	        	// animation reads the bet chips' screen position.
	        	        	case bettingFinished:
	        	        		// withdraw animated chips into pot 
	        	        		for (Player p : getPlayers()) {
	        	        			cancelPlayerTimer(p);
	        	        			if (playersBetBox[p.getSeat()].getVisibility() == View.VISIBLE) {
        	        					animateChipsFromPlayer(p.getSeat());	
	        	        				app.soundManager.play("onechip");
	        	        			}
	        	        		} 	        		
	        	        		clearBetBars();
	        	        		break;
	        	        	case playerCalled:
        	        				app.soundManager.play("onechip");	        	        		
	        	        		break;
	        	        	case playerChecked:
        	        				app.soundManager.play("tap");	        	        		
	        	        		break;
	        	        	case playerBet:
        	        				app.soundManager.play("onechip");	        	        		
	        	        		break;
	        	        	// Each seated player's timer is redrawn if they are the acting player
	        	        	// and cancelled otherwise, so only one seat shows a running timer.
	        	        	case actionToPlayer:
	        							app.notifications.update("At Table "+tablename);  
	        	        			actionPlayerId = response.getPlayerId();
	        	        			for (Player p : getPlayers()) {
	        	        				if (p.getPlayerId() == actionPlayerId) {
	        	        					// redraw the timer each time
	        	        					drawPlayerTimer(p);
	        	        				} else {
		        	        				cancelPlayerTimer(p);
	        	        				}
	        	        			}
	        						// The action bar opens only when the user is the acting
	        						// player; the loop stops there. Otherwise each other player
	        						// visited resets the bar to page 0.
	        						for (Player p : getPlayers()) {
	        							if(p.getPlayerId() == app.localPlayer.getPlayerId() && p.getPlayerId() == actionPlayerId) {
	        								showActionBar(p);
	        								app.notifications.update("Action required at "+tablename+"!!");
	        								break;
	        							} else {
	        								actionbarFlipper.setDisplayedChild(0);
	        							}
	        						}
	        	        		break;
	        	        	case startedWatchingTable:
    							// This replaces the stored state outright instead of merging a
    							// diff, because it is the first full snapshot of the table. A
    							// missing table or "players" array throws JSONException and the
    							// event is dropped.
    							app.tableJson = response.getTableJSON();
    							if (app.tableJson == null) {
    								app.tableJson = new JSONObject();
    								app.gameJson = new JSONObject();
    							} else {
    								// The snapshot may have no "game" object. updatePot replaces a
    								// null gameJson with an empty one before reading it.
    								app.gameJson = app.tableJson.optJSONObject("game");
    							}
    							app.playersJson = app.tableJson.getJSONArray("players");
    							// Speed comes from the intent in the watch path; playNowResponse
    							// sets it from the table instead.
    							speed = getIntent().getStringExtra("speed");
    							
    							winnerString.setText(null);
    		        			potChipsStack.setVisibility(View.INVISIBLE);
    							// gameInit left the table invisible. It fades in over 900 ms now
    							// that real data is present.
    							tablelayout.setAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
    							tablelayout.getAnimation().setDuration(900);

    							tablelayout.setVisibility(View.VISIBLE);

        	        			clearBetBars();
	        					break;
	        	        	case satOut:
          	        			app.soundManager.play("chair");
	        	        		break;
	        	        	
	        	        	// you've bought in and sat down
	        	        	case satDownAtTable:
	        	        		// For auto-join only, the joined screen shows the user's chips and
	        	        		// the blinds. smallBlind 10 and bigBlind 20 give "10/20". playnow
	        	        		// is then cleared so later sit-downs skip this screen.
	        	        		if (playnow) {
	        	        			// run joined screen
	        	        			Intent joined = new Intent(context, JoinedActivity.class);
	        	        			joined.putExtra("buyin", findLocalPlayer().getChips());
	        	        			// getLong throws JSONException if a blind is missing, and the
	        	        			// catch below then drops the event.
	        	        			joined.putExtra("blinds", String.valueOf(app.tableJson.getLong("smallBlind"))+"/"+String.valueOf(app.tableJson.getLong("bigBlind")));
	        	        			joined.putExtra("tablename", tablename);
									startActivity(joined);
	        	        			playnow = false;
	        	        		}
	        	        		Player pl = findLocalPlayer();
	        	        		if (pl != null && pl.getPlayerId() == localplayerId) {
	        	        			// Restores the user's own seat background. drawPlayerTimer and
	        	        			// cancelPlayerTimer leave the local seat's background as set
	        	        			// here.
	        	        			playersLayout[pl.getSeat()].setBackgroundResource(R.drawable.player_bg);
	        	        		}
	        	        		app.soundManager.play("chair");
	        	        		Log.d(LOGTAG, "player seat map::"+playerIndexToSeat.toString());
	        	        		break;
	        	        	case buyInFailed:
	        	        		// No seat is pending any more, and the toast tells the user.
	        	        		requestedSeat = -1;
								Toast.makeText(GameActivity.this.context, "buy in failed!", Toast.LENGTH_LONG).show();
	        	        		break;
	        	        	case reservedSeat:
	        	        		// Only the auto-join flow handles this event. It loads the full
	        	        		// table snapshot the same way startedWatchingTable does, and it
	        	        		// falls back to an empty game object when "game" is absent.
	        	        		if (playnow) {
	    							app.tableJson = response.getTableJSON();
	    							if (app.tableJson != null) {
	    								app.gameJson = app.tableJson.optJSONObject("game");
	    							}
	    							if (app.gameJson == null) {
	    								app.gameJson = new JSONObject();
	    							}
	    							app.playersJson = app.tableJson.getJSONArray("players");
	    							
	    							winnerString.setText(null);
	    		        			potChipsStack.setVisibility(View.INVISIBLE);
	    		        			Animation fade = AnimationUtils.loadAnimation(context, android.R.anim.fade_in); 
	    							tablelayout.setAnimation(fade);
	    							tablelayout.getAnimation().setDuration(900);

	    							tablelayout.setVisibility(View.VISIBLE);

	        	        			clearBetBars();
	        	        		}
	        	        		break;
	        	        	case stoodUpFromTable:
	        	        		app.soundManager.play("chair");
	        	        		break;
	        	        	// Auto-join result. On failure, a toast is shown, the redraw is
	        	        	// skipped and the screen finishes. On success, the returned table sets
	        	        	// seat count, name and speed, and gameInit builds the matching layout
	        	        	// before the redraw below.
	        	        	case playNowResponse:
	        	        		// autojoin failed or success?
	        	        		JSONObject info = response.getInfo();
	        	        		if (!info.optBoolean("success", false)) {
									Toast.makeText(context, "no suitable seat found!", Toast.LENGTH_LONG).show();
	        	        			updateable = false;
	        	        			finish();
	        	        			break;
	        	        		}
	        	        		
	        	        		// we got a table back
	        	        		Table t = new Table(info.optJSONObject("table"));
                    			// numseats must be set before gameInit, which picks the layout and
                    			// sizes playerIndexToSeat from it.
                    			numseats = t.getNumSeats();
                    			tablename = t.getName();
                    			speed = t.getSpeedString();
                    			gameInit();
	        	        		break;
	        	        }
	            		// The redraw runs for every event that is not turned off. updateTable
	            		// draws the seats, then updatePot draws the pot from the merged state.
	            		if (updateable) {
	    					updateTable(); // on ui thread    					
		        			updatePot();		        			
	            		}
             	
    				} catch (JSONException e) {
    					// drop the event if the gamejson is missing/bad
    					e.printStackTrace();
    				} catch (RealTimeApiException e) {
						// drop the event if theres an error
						e.printStackTrace();
					}
                    
                    Log.d(LOGTAG, "displayHandler elapsed: " + (System.currentTimeMillis() - then));

                }
        	}
        };
    }
    
    /**
     * Redraws every seat from app.playersJson. Empty entries become open seats, seated players get
     * their views, the dealer button is placed and the callout text at the top is set.
     */
    private void updateTable() {
    	final Player local = findLocalPlayer();
        
    	// set sit button for seats
        if (local != null) {
			// When the user is seated, open seats show a plain container and openSeat removes
			// their click listener, so the user cannot take a second seat.
			sitbuttonres = R.drawable.background_openseat_container;
			standupbutton.setVisibility(View.VISIBLE);
        } else {
        	// local player not found in local data
        	standupbutton.setVisibility(View.INVISIBLE);
			sitbuttonres = R.drawable.sitbuttonstate;

        }
        
        // draw open seat buttons for empty seats
        for (int i = 0; i < this.numseats; i++) {
        	JSONObject player = app.playersJson.optJSONObject(i);
        	if (player == null || !player.has("playerId")) {
        		// open seat - draw sit here button
        		openSeat(playerIndexToSeat.get(i));
        	}
        }

        // draw player visuals for players found
        for (Player p : getPlayers()) {
        	drawPlayerUI(p);
        	
            // draw dealer buttons
        	drawDealerButton(p);
        }
        
        // hovering stays true only when no seated player is the user, which means they are only
        // watching.
        boolean hovering = true;
        for (Player p : getPlayers()) {
        	if (p.isLocalPlayer(app.localPlayer)) {
        		hovering = false;
        	}
        }
        
        if (hovering) {
        	calloutText.setText("TAP A SIT BUTTON TO PLAY");
        } else {
        	// The user is seated but has no part in the current hand: not dealt in, not folded and
        	// nothing in the pot.
        	if (local != null && !local.isDealtIn() && !local.isFolded() && local.getInPot() == 0) {
        		calloutText.setText("WAITING FOR NEXT HAND");        		
        	} else {
        		calloutText.setText("");
        	}
        }
    }
    
    /**
     * Hides each seat's bet chips, amount and dealer button. Seats whose layout has no bet box are
     * skipped. updateTable shows the dealer button again for a seated dealer.
     */
    private void clearBetBars() {
        for (int i = 0; i < numseats; i++) {
        	if (playersBetBox[i] != null) {
        		playersBetChips[i].setVisibility(View.INVISIBLE);
        		playersBetBox[i].setVisibility(View.INVISIBLE);
        		playersBetText[i].setVisibility(View.INVISIBLE);
        		playersDealerButton[i].setVisibility(View.INVISIBLE);
        	}
        }
    }

	/**
	 * Starts the countdown on the acting player's seat. Other players' seats also get the active
	 * background, and the user's own seat keeps its own background.
	 */
	private void drawPlayerTimer(Player p) {
		final int seat = p.getSeat();
		if (!p.isLocalPlayer(app.localPlayer)) {
			playersLayout[seat].setBackgroundResource(R.drawable.background_active_playercontainer);
		}
		Log.d(LOGTAG, "starting timer for :"+p.getSeat());
		PlayerTimerBackground layout = playersLayout[seat];
		layout.drawTimer(speed);
	}
    
	/**
	 * Stops a seat's countdown and restores the idle background. The user's own seat background is
	 * left as it is.
	 */
	private void cancelPlayerTimer(Player p) {
		final int seat = p.getSeat();
		PlayerTimerBackground layout = playersLayout[seat];
    	layout.cancelTimer();
		if (!p.isLocalPlayer(app.localPlayer)) {
			playersLayout[seat].setBackgroundResource(R.drawable.background_playercontainer);
		}
	}
	
    /**
     * Called when the action is on the user. If a pre-action box is ticked, that action is sent at
     * once. Otherwise the bar's page 2 is shown, with labels set from the amount to call and the
     * raise limits.
     */
    private void showActionBar(Player p) {
    	
    	if (p == null) {
    		// player not found (might be gone)
    		return;
    	}
    	long cmt = callAmount();
    	// callAmount returns the highest bet on the table, capped at the user's stack. Subtracting
    	// the user's own bet gives what is still owed: highest 200 and own bet 50 give 150.
    	long callamount = cmt - p.getCurrentBet();
    	
        if (!p.isFolded()) {
        	// The listeners in gameInit let at most one of these boxes be ticked, so the order of
        	// checks here only matters if that rule changes.
        	if (checkfold.isChecked()) {
        		// process fold
        		rtapi.fold(p.getPlayerId());
        		uncheckall();
        		actionbarFlipper.setDisplayedChild(0);

        	} else if (check.isChecked()) {
    	    	rtapi.check(p.getPlayerId());
        		uncheckall();
        		actionbarFlipper.setDisplayedChild(0);

        	} else if (callany.isChecked()) {
		    	rtapi.call(p.getPlayerId());
        		uncheckall();
        		actionbarFlipper.setDisplayedChild(0);
				
			} else {
		        
		    	final long raisemax;
		    	final long raisemin;

				Log.d(LOGTAG, "setting actionbar to raise/check/call buttons");
				actionbarFlipper.setDisplayedChild(2); // raise,check,call buttons
				boolean raiseable = true;
		    	
		    	foldbutton.setLabel("Fold");
		    	// Owing exactly the whole stack makes calling an all-in, so raising is hidden.
		    	// Owing 0 shows Check, and any other amount shows the call amount.
		    	if (callamount == p.getChips()) {
		    		// allin
		    		raiseable = false;
		    		callcheckbutton.setLabel("All In");
		    	} else if (callamount > 0) {
		    		// call is possible, p has enuff chips
			    	callcheckbutton.setLabel("Call $" + MoneyFormatting.abbreviatedNumberString(callamount, 4));
		    	} else {
			    	callcheckbutton.setLabel("Check");
		    	}
		        
		    	if (!raiseable) {
		    		raisebutton.setVisibility(View.GONE);
		    	} else {
		    		raisebutton.setVisibility(View.VISIBLE);
		    		
		    		// Opens the slider page starting at the minimum bet. setProgress(0) runs the
		    		// slider listener when the progress changes, which sets raiseamt back to
		    		// raisemin.
		    		raisebutton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
			        		allin = false;
                            raiseamt = app.gameJson.optLong("minBet");
                            raiseseek.setMax(100);
                            raiseseek.setProgress(0);
		            	  	raiseamount.setText(MoneyFormatting.abbreviatedNumberString((long)raiseamt, 4));
		            	  	actionbarFlipper.setDisplayedChild(3);
		            	  	uncheckall();
						}
					});
		    		
			        // Label rules: if the stack plus the current bet exceeds minBet, the button
			        // reads "Raise to". Otherwise the only raise is all chips. If that total is
			        // above maxBet the label shows maxBet; if not, a tap bets the whole stack plus
			        // the current bet. With chips 300, bet 100 and minBet 500, 400 is not above
			        // 500, so the all-in branch is taken.
			        if (p.currentBet + p.chips > app.gameJson.optLong("minBet")) {
	                	// regular raise
	                	raisebutton.setLabel("Raise to");
	                } else {
	                	// raise to known allin - only if > call amount
	                	if (p.chips > callamount) {
	                		if ((p.chips + p.currentBet) > app.gameJson.optLong("maxBet")) {
	    						// max limit is less than all chips
		    					raisebutton.setLabel("Raise to "+app.gameJson.optLong("maxBet"));
   						} else {
		                        raisebutton.setLabel("All In");
		                        // This replaces the slider-opening listener set above, so a tap
		                        // raises to all chips plus the current bet without showing the slider.
		                        raisebutton.setOnClickListener(new OnClickListener() {
		    					    @Override
									public void onClick(View view) {
		    							rtapi.bet(p.getPlayerId(), p.chips + p.currentBet);
		                      	  		actionbarFlipper.setDisplayedChild(0);
									}
		    						});
	                		}
	                	}
	                }
		    	}


		        // These limits are read once when the bar is shown, and the listeners below use
		        // these values for this turn.
		        raisemax = app.gameJson.optLong("maxBet");
		        raisemin = app.gameJson.optLong("minBet");
	    		
                // raise button events
        	    raiseplus.setOnClickListener(new OnClickListener() {
        			@Override
        			public void onClick(View view) {
        				// Each tap adds minBetIncrement and stops at raisemax. With 400, an
        				// increment of 100 and a max of 450, the result is 450.
        				raiseamt += app.gameJson.optLong("minBetIncrement");
                    	if (raiseamt > raisemax) {
                    		raiseamt = raisemax;
                    	}
    	            	raiseamount.setText(MoneyFormatting.formatMoney((long)raiseamt));
        			}
        		});				    
        		
        		// raise button events
        	    raiseminus.setOnClickListener(new OnClickListener() {
        			@Override
        			public void onClick(View view) {
        				// Each tap subtracts minBetIncrement and stops at raisemin.
        				raiseamt -= app.gameJson.optLong("minBetIncrement");
                    	if (raiseamt < raisemin) {
                    		raiseamt = raisemin;
                    	}
    	            	raiseamount.setText(MoneyFormatting.formatMoney((long)raiseamt));
        			}
        		});
        	    
        		// raise seekbar events
	            raiseseek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						// Progress is a percentage of raisemax. With raisemax 1000, progress 50
						// gives 500.
						raiseamt = (long)(raisemax * (progress/100.0));
    	            	
    	            	raiseminamount.setText(MoneyFormatting.formatMoney(raisemin));
    	            	raisemaxamount.setText(MoneyFormatting.formatMoney(raisemax));
    	            	// At 97 or more the amount is the user's full stack plus the current bet,
    	            	// whatever raisemax is, and the all-in flag is set.
    	            	if (raiseseek.getProgress() >= 97) {
    	                    // force allin up to 100% chips (+ bet)
    	            		raiseamt = p.getChips() + p.getCurrentBet();
    	            		allin  = true;
    		            	raiseamount.setText(MoneyFormatting.formatMoney((long)raiseamt));
    	            	} else {
    	            	
    	            		// boost amounts at or below the minimum raise
    		            	if (raiseamt <= raisemin) {
    		            		// Amounts at or below the minimum are shifted up by it. With
    		            		// raisemin 200 and progress 10 of 1000, 100 becomes 300, so the
    		            		// lowest slider positions still give a legal raise.
    		            		raiseamt = (raisemin + raiseamt);
    		            	}
    		            	// keep within the maximum bet
    		            	if (raiseamt > raisemax) {
    		            		raiseamt = raisemax;
    		            	}
    	            		
		            	  	raiseamount.setText(MoneyFormatting.formatMoney((long)raiseamt));
    	            	}
					}
	            	
	            });
                
	            // Moving the slider to the middle runs the listener when the progress changes.
	            // That fills the min and max labels and sets raiseamt before the user touches
	            // anything.
	            raiseseek.setProgress(50);

				Log.d(LOGTAG, "showing: " + actionbarFlipper.getDisplayedChild());
		    }
        }
    }
    
    /**
     * Draws one seated player into their layout seat: avatar, name, chip count, bet box, action
     * badge and either card backs or face-up hole cards. Each call first hides the hole cards, so
     * stale cards never stay on screen.
     */
    private void drawPlayerUI(Player p) {
    	int localseat = p.getSeat();
        
        playersImage[localseat].setVisibility(View.VISIBLE);
        playersImage[localseat].setImageResource(p.getAvatarResource());
        playersText[localseat].setVisibility(View.VISIBLE);
        playersChipsText[localseat].setVisibility(View.VISIBLE);
        playersAction[localseat].setVisibility(View.VISIBLE);
        playersSitButton[localseat].setVisibility(View.INVISIBLE);
        players0Card[localseat].setVisibility(View.INVISIBLE);
        players1Card[localseat].setVisibility(View.INVISIBLE);
        
        playersText[localseat].setText(p.getNickname());
        playersChipsText[localseat].setText("$" + MoneyFormatting.abbreviatedNumberString(p.getChips(), 3));
        
        // The bet box is only shown here. clearBetBars hides it when betting rounds end or a hand
        // starts.
        if (p.getCurrentBet() > 0) {
            playersBetBox[localseat].setVisibility(View.VISIBLE);
            playersBetChips[localseat].setVisibility(View.VISIBLE);
            playersBetText[localseat].setVisibility(View.VISIBLE);
        	playersBetText[localseat].setText(MoneyFormatting.abbreviatedNumberString(p.getCurrentBet(), 3));
        	playersBetChips[localseat].setImageResource(R.drawable.chip_betcontainer);
        }
        
        /**
         * determine appropriate action label
         */
        String playeraction = null;
        // Badge rules: sit-out comes first, then fold unless sitting out, then all-in when the
        // player is dealt in with no chips left, and only then the last action sent by the server.
        if (p.isSitOut()) {
        	playeraction = "sitout";
        } else if (!p.isDealtIn()) {
        	playeraction = null;
        	playersCardBack[localseat].setVisibility(View.INVISIBLE);
        } else if  (p.isDealtIn()) {
        	playersCardBack[localseat].setVisibility(View.VISIBLE);	
        }
        if (p.isFolded() && !p.isSitOut()) {
        	playeraction = "fold";
        	playersCardBack[localseat].setVisibility(View.INVISIBLE);
        } else if (p.getChips() == 0 && p.isDealtIn()) {
        	playeraction = "allin";
        }
        
        
        if (playeraction == null) {
        	playeraction = p.getLastAction();
        }
        
        // The literal text "null" counts as no action, and the badge image is cleared.
        if (playeraction != null && !playeraction.equals("null")) {
        	if (playeraction.equalsIgnoreCase("call")) {
        		playersAction[localseat].setImageResource(R.drawable.playeraction_call);
			} else if (playeraction.equalsIgnoreCase("check")) {
        		playersAction[localseat].setImageResource(R.drawable.playeraction_check);
			} else if (playeraction.equalsIgnoreCase("smallblind")) {
        		playersAction[localseat].setImageResource(R.drawable.playeraction_smallblind);
			} else if (playeraction.equalsIgnoreCase("bigblind")) {
        		playersAction[localseat].setImageResource(R.drawable.playeraction_bigblind);
			} else if (playeraction.equalsIgnoreCase("fold")) {
        		playersAction[localseat].setImageResource(R.drawable.playeraction_fold);
			} else if (playeraction.equalsIgnoreCase("allin")) {
        		playersAction[localseat].setImageResource(R.drawable.playeraction_allin);
			} else if (playeraction.equalsIgnoreCase("raise")) {
        		playersAction[localseat].setImageResource(R.drawable.playeraction_raise);
			} else if (playeraction.equalsIgnoreCase("ante")) {
        		playersAction[localseat].setImageResource(R.drawable.playeraction_ante);
			} else if (playeraction.equals("sitout")) {
        		playersAction[localseat].setImageResource(R.drawable.playeraction_sitout);
			}
        } else {
        	playersAction[localseat].setImageBitmap(null);
        }
            
        // Known hole cards replace the card backs and the avatar. The code reads cards 0 and 1, so
        // a non-empty hand must hold at least two cards.
        if (!p.getHand().getCards().isEmpty()) {
        	// we have cards
			playersCardBack[localseat].setVisibility(View.INVISIBLE);

    		Hand h = p.getHand();
    		List<Card> cards = h.getCards();
    		if (!cards.isEmpty()) {
    	        playersImage[localseat].setVisibility(View.GONE);

    			players0Card[localseat].setImageBitmap(h.getCards().get(0).getPlayerCardImage());
    			players0Card[localseat].setVisibility(View.VISIBLE);
    			players1Card[localseat].setImageBitmap(h.getCards().get(1).getPlayerCardImage());
    			players1Card[localseat].setVisibility(View.VISIBLE);
    		} else {
    			// no hand.. show the avatar
    			players0Card[localseat].setVisibility(View.INVISIBLE);
    			players1Card[localseat].setVisibility(View.INVISIBLE);
    			
    			playersImage[localseat].setVisibility(View.VISIBLE);
    		}
        }
        // The acting player's badge background is cleared.
        if (p.getPlayerId() == actionPlayerId) {
        	playersAction[localseat].setBackgroundDrawable(null);
        }
    }

	/**
	 * Used around a sit tap so that further taps on any seat are ignored for 150 ms.
	 */
	private void disableSeatButtons() {
		for (int i = 0; i < numseats; i++) {
			playersSitButton[i].setEnabled(false);
		}
	}

	private void enableSeatButtons() {
		for (int i = 0; i < numseats; i++) {
			playersSitButton[i].setEnabled(true);
		}
	}

	/**
	 * Resets one layout seat to empty: timer stopped, player views hidden, sit button shown. The
	 * click listener set here replaces the one gameInit gave this seat.
	 */
	private void openSeat(final int localseat) {
    	playersLayout[localseat].setBackgroundResource(R.drawable.background_playercontainer);
    	playersLayout[localseat].cancelTimer();
    	playersImage[localseat].setVisibility(View.INVISIBLE);
        playersText[localseat].setVisibility(View.INVISIBLE);
        playersChipsText[localseat].setVisibility(View.INVISIBLE);
        playersBetBox[localseat].setVisibility(View.INVISIBLE);
        playersAction[localseat].setVisibility(View.INVISIBLE);
        playersSitButton[localseat].setImageResource(sitbuttonres    );
        playersSitButton[localseat].setVisibility(View.VISIBLE);
        // Only a user who is not seated gets a working sit button. The seat number sent to the
        // buy-in dialog is the layout seat.
        if (sitbuttonres == R.drawable.sitbuttonstate) {
        	final int index = localseat;
        	playersSitButton[localseat].setOnClickListener(new View.OnClickListener() {        		
            	@Override
            	public void onClick(View view) {
            		disableSeatButtons();
					// user clicked sit button - try to join table
					if (app.tableJson.optLong("minBuyIn") > app.localPlayer.getChips()) {
						Intent under = new Intent(context, UnderFundedActivity.class);
						long needed = (app.tableJson.optLong("minBuyIn") - app.localPlayer.getChips());
						String msg = "You need " + MoneyFormatting.formatMoney(needed)+" more chips in order to join this table!";
						under.putExtra("text", msg);
						startActivity(under);
					} else {
						Intent buyinintent = new Intent(context, BuyInDialog.class);
						buyinintent.putExtra("min_buy_in", app.tableJson.optLong("minBuyIn"));
						buyinintent.putExtra("max_buy_in", app.tableJson.optLong("maxBuyIn"));
						buyinintent.putExtra("player_chips", app.localPlayer.chips);
						buyinintent.putExtra("tablename", tablename);
						buyinintent.putExtra("seatnum", index);
						startActivityForResult(buyinintent, BUYINREQUEST);
					}
					// Re-enables the seat buttons 150 ms after the tap, on the game handler.
					app.gameHandler.postDelayed(new Runnable() {
						public void run() {
							enableSeatButtons();
						}
					}, 150);						
            	}
            });
        } else {
        	// user is seated - disable sitbutton
        	playersSitButton[localseat].setOnClickListener(null);
        }
        playersCardBack[localseat].setVisibility(View.INVISIBLE);
        players0Card[localseat].setVisibility(View.INVISIBLE);
        players1Card[localseat].setVisibility(View.INVISIBLE);
    }	 
    
    /**
     * Draws the board and the middle of the table from gameJson: community cards, then either the
     * winner line with chip animations or the current pot.
     */
    private void updatePot() {
    		    	
        // gameJson can be null after a snapshot with no "game" object. An empty object makes every
        // read below take its default.
        if (app.gameJson == null) {
        	app.gameJson = new JSONObject();
        }

        // reveal new community cards (if any)
        JSONArray communityjson = app.gameJson.optJSONArray("communityCards");
        if (communityjson != null) {
    		Hand community = new Hand(communityjson);
    		
    		// Known community cards fill the first slots and the rest of the five are blanked. A
    		// three-card flop fills slots 0 to 2 and clears 3 and 4.
    		for (int i = 0; i < community.getCards().size(); i++) {
    			Bitmap b = community.getCards().get(i).getCardImage();
    			communityCards[i].setImageBitmap(b);
    		}
    		for (int i = community.getCards().size(); i < 5; i++) {
    			communityCards[i].setImageDrawable(null);
    		}
        }
        
		// no winners yet
        winnerString.setText(null);
        
        // show pot string in center
        JSONArray winners = app.gameJson.optJSONArray("winnerIds");
        // Each winner id is matched against the seated players. Ids with no seated player are
        // skipped, and when there are several winners the last matched one's line is the one left
        // showing.
        if (winners != null) {
    		// show winner
    		for (int i = 0; i < winners.length(); i++) {
    			for (Player p : getPlayers()) {
    				if (winners.optInt(i) == p.getPlayerId()) {
    					final String winner = p.getNickname();
    			        String amt = MoneyFormatting.abbreviatedNumberString(app.gameJson.optLong("winChips"), 4);
    					// show winner in center
    					Spannable text = new SpannableString(winner + " won " + app.gameJson.optString("winPotName")+" $"+amt);
    					// Two yellow spans: one over the winner's name, one from the last '$' to
    					// the end, which covers the amount.
    					text.setSpan(new ForegroundColorSpan(Color.YELLOW), 0, winner.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
           	    		text.setSpan(new ForegroundColorSpan(Color.YELLOW), text.toString().lastIndexOf('$'), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

           	    		winnerString.setText(text);
    					potlabel.setVisibility(View.GONE);
    					// only animate if this is the first time running this for this pot
    					if (!lastAnimated.equals(winner + app.gameJson.optString("winPotName"))) {
    						int delay = 0;
    						app.soundManager.play("manychips");
    						for (int c = 0; c < 3; c++) {
    							app.gameHandler.postDelayed(new Runnable() {
    								@Override
    								public void run() {
    				               		animateChipsToSeat(p.getSeat());	        
    								}
    							}, delay);
    	            			delay+=90;
    						}
    					}
    					lastAnimated = winner + app.gameJson.optString("winPotName");		
    					

    					// show winning hand name if game-provided
    					String whs = app.gameJson.optString("winHandRankString");
    	   	    		// The hand name is shown only when the server sent one. "null" text counts
    	   	    		// as absent.
    	   	    		if (whs != null && !whs.equals("null")) {
    	   	    			winHandString.setBackgroundResource(R.drawable.background_tablemessage);
    	   	    			winHandString.setGravity(Gravity.CENTER);
    	   	    			winHandString.setVisibility(View.VISIBLE);
    	   	    			winHandString.setText(whs);
    	   	    		}
    				}    				
    			}
    		}       	
        } else {
        	// no winners, show the pot
            long potl = app.gameJson.optLong("pot", 0);
    		winHandString.setVisibility(View.GONE);
            
        	if (potl > 0) {
        		// show pot
	            String pot = MoneyFormatting.formatMoney(potl);
    	        potlabel.setText(pot);
				potlabel.setGravity(Gravity.CENTER);
				potlabel.setVisibility(View.VISIBLE); 	            	
            	potlabel.setBackgroundResource(R.drawable.background_tablemessage);  
       	        potChipsStack.setVisibility(View.VISIBLE);
        	}                    	
        }
        
    }

	/**
	 * Returns null when the user is not seated at this table. Callers use that to tell watching
	 * from playing.
	 */
	private Player findLocalPlayer() {
		// find local player among the seated players
		
		for (Player p : getPlayers()) {
			if (p.getPlayerId() == localplayerId) {
				return p;
			}
		}
		return null;
	}
	
	/**
	 * dealerSeat is a server index and is mapped to a layout seat before the comparison. A missing
	 * value, read as -1, leaves the dealer button's visibility unchanged.
	 */
	private void drawDealerButton(Player p) {
        int dealerSeat = app.tableJson.optInt("dealerSeat", -1);
        if (dealerSeat != -1) {
        	int localDealerSeat = playerIndexToSeat.get(dealerSeat);
        	if (localDealerSeat == p.getSeat()) {
        		Log.d(LOGTAG, "dealer seat = " + localDealerSeat);
                playersDealerButton[p.getSeat()].setVisibility(View.VISIBLE);
        	} else {
        		playersDealerButton[p.getSeat()].setVisibility(View.INVISIBLE);
        	}
        }
	}
		
	/**
	 * Looks up a player's server index from the shared players array, or -1 when no entry has that
	 * id.
	 */
	private int findPlayerIndexById(int id) {
		
		for (int i = 0; i < numseats; i++) {
        	JSONObject player = app.playersJson.optJSONObject(i);
			if (player != null) {
				if (player.optInt("playerId") == id) {
					return i;
				}
			}
		}
		
		return -1;
	}
	
	/**
	 * Result is the largest currentBet over the first numseats entries, capped at what the user
	 * could put in: chips plus their current bet. Highest 500 with local chips 200 and bet 100
	 * gives 300. showActionBar subtracts the user's bet to get what is still owed.
	 */
	private long callAmount() {
		long callamount = 0;

        // highest current bet at the table
    	for (int i = 0; i < numseats; i++) {
        	JSONObject player = app.playersJson.optJSONObject(i);
        	Player p = new Player(player);
        	if (p.currentBet > callamount) {
        		callamount = p.currentBet;
        	}
        }
        
    	// handle exceeding chips if we are to call the raise
    	JSONObject local = app.playersJson.optJSONObject(findPlayerIndexById(localplayerId));
    	Player pl = new Player(local);
		if (callamount > pl.chips + pl.currentBet) {
			callamount = pl.chips + pl.currentBet;
		}
        
    	return callamount;
	}
	
	/**
	 * Builds fresh Player objects from the shared JSON on each call, so changes made to them do
	 * not persist. Each one carries its server index and its mapped layout seat.
	 */
	private List<Player> getPlayers() {
		List<Player> players = new ArrayList<Player>();
		for (int i = 0; i < numseats; i++) { 
			JSONObject player = app.playersJson.optJSONObject(i);
			if (player != null && player.has("playerId")) {
				Player p = new Player(player);
				p.setIndex(i);
				// map server index to table layout seat
				p.setSeat(this.playerIndexToSeat.get(i));
				players.add(p);
			}
		}
		return players;
	}
	
	/**
	 * Flies one chip image from the pot's screen position to a seat's bet chips. Clipping is
	 * turned off on the bet box, seat container and table so the chip can cross their bounds.
	 */
	private void animateChipsToSeat(int i) {
		final View target = playersBetChips[i];
		int[] loc = new int[2];
		target.getLocationOnScreen(loc); 
		
		int[] srcloc = new int[2];
		potChipsStack.getLocationOnScreen(srcloc);
		
		playersBetBox[i].setClipChildren(false);
		playersContainer[i].setClipChildren(false);
		tablelayout.setClipChildren(false);
		
        final ImageView animchip = new ImageView(context);
        TranslateAnimation ta = new TranslateAnimation(Animation.ABSOLUTE, srcloc[0], Animation.ABSOLUTE, loc[0] + 5, 
        		Animation.ABSOLUTE, srcloc[1], Animation.ABSOLUTE, loc[1]);
        // A repeat count of 1 plays the 200 ms flight twice before the end callback runs.
        ta.setRepeatCount(1);
        ta.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// remove the chip once the animation ends
				app.gameHandler.post(new Runnable() {
					public void run() {
                        animchip.setVisibility(View.GONE);
                        tablelayout.removeView(animchip);
					}
					});	
			}        	
        });
        ta.setInterpolator(new AccelerateInterpolator(0.8f));
        ta.setDuration(200);

        animchip.setLayoutParams(playersBetChips[i].getLayoutParams());
        // The 30 by 30 size replaces the layout params copied from the seat's chip view just
        // above.
        animchip.setLayoutParams(new ViewGroup.LayoutParams(30, 30));
        animchip.setImageResource(R.drawable.chip_betcontainer);

        tablelayout.addView(animchip);
        animchip.setAnimation(ta);
	}
	
	/**
	 * Flies one chip image from a seat's bet chips to the pot's screen position, once, over 200
	 * ms. It mirrors animateChipsToSeat.
	 */
	private void animateChipsFromPlayer(int i) {
		final View target = potChipsStack;
		int[] loc = new int[2];
		target.getLocationOnScreen(loc); 
		
		int[] srcloc = new int[2];
		playersBetChips[i].getLocationOnScreen(srcloc);
		
		playersBetBox[i].setClipChildren(false);
		playersContainer[i].setClipChildren(false);
		tablelayout.setClipChildren(false);
		
        final ImageView animchip = new ImageView(context);
        TranslateAnimation ta = new TranslateAnimation(Animation.ABSOLUTE, srcloc[0], Animation.ABSOLUTE, loc[0] + 5, 
        		Animation.ABSOLUTE, srcloc[1], Animation.ABSOLUTE, loc[1]);
        ta.setRepeatCount(0);
        ta.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// remove the chip once the animation ends
				app.gameHandler.post(new Runnable() {
					public void run() {
                        animchip.setVisibility(View.GONE);
                        tablelayout.removeView(animchip);
					}
					});	
			}        	
        });
        ta.setInterpolator(new AccelerateInterpolator(1.0f));
        ta.setDuration(200);

        animchip.setLayoutParams(playersBetChips[i].getLayoutParams());
        animchip.setLayoutParams(new ViewGroup.LayoutParams(30, 30));
        animchip.setImageResource(R.drawable.chip_betcontainer);

        tablelayout.addView(animchip);
        animchip.setAnimation(ta);
	}
	
	/**
	 * The wakelock, the reconnect receiver and the unsilenced sound hold only between resume and
	 * pause. onPause undoes each of them, so both methods must change together.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(LOGTAG, "acquiring wakelock...");
		// Keeps the device awake while the table is in the foreground.
		app.getWakelock().acquire();
        IntentFilter filter = new IntentFilter();
        filter.addAction(RTAPI.reconnect.toString());
        registerReceiver(netReceiver, filter);
		if (app.soundManager != null) {
			app.soundManager.unsilence();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(LOGTAG, "releasing wakelock...");
		// Releases the lock taken in onResume. Each pause is paired with one earlier resume.
		app.getWakelock().release();
		unregisterReceiver(netReceiver);
		if (app.soundManager != null) {
			app.soundManager.silence();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the game-in-progress notification posted in onCreate.
		app.notifications.remove();
	}
	
	/**
	 * Takes the buy-in dialog's result and sends the sit-down request. The outcome comes back
	 * later as satDownAtTable or buyInFailed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == BUYINREQUEST && resultCode == BUYINOK && data != null) {
	        String table = data.getStringExtra("tablename");
	        int seat = data.getIntExtra("seatnum", 0);
	        // The amount arrives as a double and is truncated, so 250.75 sends 250. A missing seat
	        // number defaults to 0.
	        long buyin = (long)data.getDoubleExtra("buyin", 0);
			
			requestedSeat = seat;
			
			rtapi.sitDownAtTable(table, seat, buyin, app.localPlayer.getPlayerId(), app.localPlayer.getNickname(), app.localPlayer.getAvatarId());
		}
	}

	@Override
	public void onBackPressed() {
		// quitalert exists once gameInit has run. Before that, for example while auto-join is
		// still pending, back exits at once.
		if (quitalert != null) {
			quitalert.show();
		} else {
			prepareExit();
		}
	}
	
	/**
	 * exitWanted is set first so events already queued are ignored while the screen finishes.
	 */
	private void prepareExit() {
		exitWanted = true; // blocks subsequent ui events
		app.resetHandler();
		app.notifications.remove();
		finish();
	}
	
	/**
	 * Builds the table UI for numseats and wires the static listeners. Exactly 9 seats uses the
	 * 9-seat layout, and any other count uses the 5-seat one. bindLayoutNames must run before any
	 * listener is set, because it fills the view fields they use.
	 */
	private void gameInit() {
		
    	// initialize ui
    	if (numseats == 9) {
    		setContentView(R.layout.pokertable);
    	} else {
    		setContentView(R.layout.pokertable5);
    	}
		
		// get server to seat position map
        playerIndexToSeat = new ArrayList<Integer>();
        for (int i = 0; i < numseats; i++) {
        	playerIndexToSeat.add(i);        	
        }

		bindLayoutNames();
		
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure you want to leave?")
		.setCancelable(false)
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			// Leaving stands the user up, resets the API session and then closes the screen.
			public void onClick(DialogInterface dialog, int id) {
        		rtapi.standUpFromTable(localplayerId);
				rtapi.resetSession();
				prepareExit();
			}
		})
		.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		quitalert = builder.create();
        
        // set hidden - show when actual data arrives
        tablelayout.setVisibility(View.INVISIBLE);
        timertext.setVisibility(View.INVISIBLE);
        
        // action bar button presses
        foldbutton.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View view) {
        		rtapi.fold(localplayerId);
        		actionbarFlipper.setDisplayedChild(0);
        	}
        });
        callcheckbutton.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View view) {
        		rtapi.check(localplayerId);
        		actionbarFlipper.setDisplayedChild(0);
        		uncheckall();
        	}
        });
        
        // raise slider commit
        raisesubmit.setOnClickListener(new OnClickListener() {
        	// Sends the slider amount truncated to a whole number. The all-in flag is cleared once
        	// it has been logged.
        	@Override
        	public void onClick(View view) {
	            if (allin) {
	            	Log.d(LOGTAG, "XXX " + raiseamt + " " + findLocalPlayer().getChips());
	   				allin = false;
            	}
        		rtapi.bet(localplayerId, (long)raiseamt);
        		actionbarFlipper.setDisplayedChild(0);
        		uncheckall();
        	}
        });
        raisesubmit.setBackgroundResource(R.drawable.raisestate);
        
        // raise cancel
        raisecancel.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View view) {
        		// Cancelling goes back from the slider page to the fold, check or call and raise
        		// page.
        		actionbarFlipper.setDisplayedChild(2);
        	}
        });
        raisecancel.setBackgroundResource(R.drawable.raisecancelstate);
            	
        for (int i = 0; i < numseats; i++) {
        	
        	final int seatnum = i;
            
            Log.d("playersaction:", "-> "+seatnum);
            
            playersAction[seatnum].setImageBitmap(null);
            
            // show sit button
            playersSitButton[seatnum].setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent buyinintent = new Intent(context, BuyInDialog.class);
                    buyinintent.putExtra("min_buy_in", app.tableJson.optLong("minBuyIn"));
                    buyinintent.putExtra("max_buy_in", app.tableJson.optLong("maxBuyIn"));
                    buyinintent.putExtra("tablename", tablename);
                    buyinintent.putExtra("seatnum", seatnum);
                    buyinintent.putExtra("player_chips", app.localPlayer.getChips());
        			startActivityForResult(buyinintent, BUYINREQUEST);
                }
            });         
		}
		// header button events
        lobbybutton.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View view) {
        		quitalert.show();
        	}
        });
        
        // get chips button
        getchipsbutton.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View view) {
        		startActivity(new Intent(context, CashierActivity.class));
        	}
        });
        
        // standup button
        standupbutton.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View view) {
        		// Disabled for 300 ms after a tap, on the game handler.
        		standupbutton.setEnabled(false);
        		rtapi.standUpFromTable(localplayerId);
        		app.gameHandler.postDelayed(new Runnable() {
        			@Override
					public void run() {
        				standupbutton.setEnabled(true);
					}
        		}, 300);
        			
        	}
        });

        // Ticking one pre-action box unticks the other two, so at most one is ticked when
        // showActionBar reads them. Unticking changes nothing.
        callany.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					check.setChecked(false);
					checkfold.setChecked(false);
				}
			}
		});
        
        check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					callany.setChecked(false);
					checkfold.setChecked(false);
				}
			}
		});
        
        checkfold.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					check.setChecked(false);
					callany.setChecked(false);
				}
			}
		});
	}	
	
	/**
	 * Each setChecked(false) runs a box listener with isChecked false, which does nothing, so
	 * clearing all three is simple.
	 */
	private void uncheckall() {
		callany.setChecked(false);
		check.setChecked(false);
		checkfold.setChecked(false);
	}
	
	/**
	 * Looks up every view of the current layout and builds the per-seat arrays. It must run after
	 * setContentView, and it also reads the user's player id.
	 */
	private void bindLayoutNames() {
        // table ui
        tablelayout = (FrameLayout) findViewById(R.id.tablelayout);
        localplayerId = app.getLocalPlayer().getPlayerId();
        buyinsitback = (Button) findViewById(R.id.sitinbuyback);
        timertext = (TextView) findViewById(R.id.sittimer);
        calloutText = (TextView) findViewById(R.id.callout);
        actionbarFlipper = (ViewFlipper) findViewById(R.id.bottombarflipper);
        		
        lobbybutton = (ImageButton) findViewById(R.id.lobbybutton);
        standupbutton = (ImageButton) findViewById(R.id.standup);
        getchipsbutton = (ImageButton) findViewById(R.id.getchips);
        
        potlabel = (TextView) findViewById(R.id.potlabel);
        raisebutton = (LabeledImageButton) findViewById(R.id.raise);
        callcheckbutton = (LabeledImageButton) findViewById(R.id.callcheck);
        foldbutton = (LabeledImageButton) findViewById(R.id.fold);
        
        player0container = (FrameLayout) findViewById(R.id.player0container);
        player0box = (PlayerTimerBackground) findViewById(R.id.player0box);
        player0text = (TextView) findViewById(R.id.player0text);
        player0chips = (TextView) findViewById(R.id.player0chipslabel);
        player0action = (ImageView) findViewById(R.id.player0action);
        player0image = (ImageView) findViewById(R.id.player0image);
        player0bet = (TextView) findViewById(R.id.player0betlabel);
        player0dealtin = (ImageView) findViewById(R.id.player0dealtin);
        player0betbox = (FrameLayout) findViewById(R.id.player0betbox);
        player0sitbutton = (ImageButton) findViewById(R.id.player0sitbutton);
        player0dealerbutton = (ImageView) findViewById(R.id.player0dealerbutton);
        player0card0 = (ImageView) findViewById(R.id.player0card0);
        player0card1 = (ImageView) findViewById(R.id.player0card1);
        player0chipsimage = (ImageView) findViewById(R.id.player0chips);
        

        player1container = (FrameLayout) findViewById(R.id.player1container);
        player1box = (PlayerTimerBackground) findViewById(R.id.player1box);
        player1text = (TextView) findViewById(R.id.player1text);
        player1chips = (TextView) findViewById(R.id.player1chipslabel);
        player1action = (ImageView) findViewById(R.id.player1action);
        player1image = (ImageView) findViewById(R.id.player1image);
        player1bet = (TextView) findViewById(R.id.player1betlabel);
        player1dealtin = (ImageView) findViewById(R.id.player1dealtin);
        player1betbox = (FrameLayout) findViewById(R.id.player1betbox);
        player1sitbutton = (ImageButton) findViewById(R.id.player1sitbutton);
        player1dealerbutton = (ImageView) findViewById(R.id.player1dealerbutton);
        player1card0 = (ImageView) findViewById(R.id.player1card0);
        player1card1 = (ImageView) findViewById(R.id.player1card1);
        player1chipsimage = (ImageView) findViewById(R.id.player1chips);

        player2container = (FrameLayout) findViewById(R.id.player2container);
        player2box = (PlayerTimerBackground) findViewById(R.id.player2box);
        player2text = (TextView) findViewById(R.id.player2text);
        player2chips = (TextView) findViewById(R.id.player2chipslabel);
        player2action = (ImageView) findViewById(R.id.player2action);
        player2image = (ImageView) findViewById(R.id.player2image);
        player2bet = (TextView) findViewById(R.id.player2betlabel);
        player2dealtin = (ImageView) findViewById(R.id.player2dealtin);
        player2betbox = (FrameLayout) findViewById(R.id.player2betbox);
        player2sitbutton = (ImageButton) findViewById(R.id.player2sitbutton);
        player2dealerbutton = (ImageView) findViewById(R.id.player2dealerbutton);
        player2card0 = (ImageView) findViewById(R.id.player2card0);
        player2card1 = (ImageView) findViewById(R.id.player2card1);
        player2chipsimage = (ImageView) findViewById(R.id.player2chips);

        player3container = (FrameLayout) findViewById(R.id.player3container);
        player3box = (PlayerTimerBackground) findViewById(R.id.player3box);
        player3text = (TextView) findViewById(R.id.player3text);
        player3chips = (TextView) findViewById(R.id.player3chipslabel);
        player3action = (ImageView) findViewById(R.id.player3action);
        player3image = (ImageView) findViewById(R.id.player3image);
        player3bet = (TextView) findViewById(R.id.player3betlabel);
        player3dealtin = (ImageView) findViewById(R.id.player3dealtin);
        player3betbox = (FrameLayout) findViewById(R.id.player3betbox);
        player3sitbutton = (ImageButton) findViewById(R.id.player3sitbutton);
        player3dealerbutton = (ImageView) findViewById(R.id.player3dealerbutton);
        player3card0 = (ImageView) findViewById(R.id.player3card0);
        player3card1 = (ImageView) findViewById(R.id.player3card1);
        player3chipsimage = (ImageView) findViewById(R.id.player3chips);

        player4container = (FrameLayout) findViewById(R.id.player4container);
        player4box = (PlayerTimerBackground) findViewById(R.id.player4box);
        player4text = (TextView) findViewById(R.id.player4text);
        player4chips = (TextView) findViewById(R.id.player4chipslabel);
        player4action = (ImageView) findViewById(R.id.player4action);
        player4image = (ImageView) findViewById(R.id.player4image);
        player4bet = (TextView) findViewById(R.id.player4betlabel);
        player4dealtin = (ImageView) findViewById(R.id.player4dealtin);
        player4betbox = (FrameLayout) findViewById(R.id.player4betbox);
        player4sitbutton = (ImageButton) findViewById(R.id.player4sitbutton);
        player4dealerbutton = (ImageView) findViewById(R.id.player4dealerbutton);
        player4card0 = (ImageView) findViewById(R.id.player4card0);
        player4card1 = (ImageView) findViewById(R.id.player4card1);
        player4chipsimage = (ImageView) findViewById(R.id.player4chips);

        player5container = (FrameLayout) findViewById(R.id.player5container);
        player5box = (PlayerTimerBackground) findViewById(R.id.player5box);
        player5text = (TextView) findViewById(R.id.player5text);
        player5chips = (TextView) findViewById(R.id.player5chipslabel);
        player5action = (ImageView) findViewById(R.id.player5action);
        player5image = (ImageView) findViewById(R.id.player5image);
        player5bet = (TextView) findViewById(R.id.player5betlabel);
        player5dealtin = (ImageView) findViewById(R.id.player5dealtin);
        player5betbox = (FrameLayout) findViewById(R.id.player5betbox);
        player5sitbutton = (ImageButton) findViewById(R.id.player5sitbutton);
        player5dealerbutton = (ImageView) findViewById(R.id.player5dealerbutton);
        player5card0 = (ImageView) findViewById(R.id.player5card0);
        player5card1 = (ImageView) findViewById(R.id.player5card1);
        player5chipsimage = (ImageView) findViewById(R.id.player5chips);

        player6container = (FrameLayout) findViewById(R.id.player6container);
        player6box = (PlayerTimerBackground) findViewById(R.id.player6box);
        player6text = (TextView) findViewById(R.id.player6text);
        player6chips = (TextView) findViewById(R.id.player6chipslabel);
        player6action = (ImageView) findViewById(R.id.player6action);
        player6image = (ImageView) findViewById(R.id.player6image);
        player6bet = (TextView) findViewById(R.id.player6betlabel);
        player6dealtin = (ImageView) findViewById(R.id.player6dealtin);
        player6betbox = (FrameLayout) findViewById(R.id.player6betbox);
        player6sitbutton = (ImageButton) findViewById(R.id.player6sitbutton);
        player6dealerbutton = (ImageView) findViewById(R.id.player6dealerbutton);
        player6card0 = (ImageView) findViewById(R.id.player6card0);
        player6card1 = (ImageView) findViewById(R.id.player6card1);
        player6chipsimage = (ImageView) findViewById(R.id.player6chips);

        player7container = (FrameLayout) findViewById(R.id.player7container);
        player7box = (PlayerTimerBackground) findViewById(R.id.player7box);
        player7text = (TextView) findViewById(R.id.player7text);
        player7chips = (TextView) findViewById(R.id.player7chipslabel);
        player7action = (ImageView) findViewById(R.id.player7action);
        player7image = (ImageView) findViewById(R.id.player7image);
        player7bet = (TextView) findViewById(R.id.player7betlabel);
        player7dealtin = (ImageView) findViewById(R.id.player7dealtin);
        player7betbox = (FrameLayout) findViewById(R.id.player7betbox);
        player7sitbutton = (ImageButton) findViewById(R.id.player7sitbutton);
        player7dealerbutton = (ImageView) findViewById(R.id.player7dealerbutton);
        player7card0 = (ImageView) findViewById(R.id.player7card0);
        player7card1 = (ImageView) findViewById(R.id.player7card1);
        player7chipsimage = (ImageView) findViewById(R.id.player7chips);

        player8container = (FrameLayout) findViewById(R.id.player8container);
        player8box = (PlayerTimerBackground) findViewById(R.id.player8box);
        player8text = (TextView) findViewById(R.id.player8text);
        player8chips = (TextView) findViewById(R.id.player8chipslabel);
        player8action = (ImageView) findViewById(R.id.player8action);
        player8image = (ImageView) findViewById(R.id.player8image);
        player8bet = (TextView) findViewById(R.id.player8betlabel);
        player8dealtin = (ImageView) findViewById(R.id.player8dealtin);
        player8betbox = (FrameLayout) findViewById(R.id.player8betbox);
        player8sitbutton = (ImageButton) findViewById(R.id.player8sitbutton);
        player8dealerbutton = (ImageView) findViewById(R.id.player8dealerbutton);
        player8card0 = (ImageView) findViewById(R.id.player8card0);
        player8card1 = (ImageView) findViewById(R.id.player8card1);
        player8chipsimage = (ImageView) findViewById(R.id.player8chips);
        
        potChipsStack = (ImageView) findViewById(R.id.potChipStack);

        winnerString = (TextView) findViewById(R.id.winnerstring);
        winHandString = (TextView) findViewById(R.id.winHandType);
 
        community0 = (ImageView) findViewById(R.id.community0);
        community1 = (ImageView) findViewById(R.id.community1);
        community2 = (ImageView) findViewById(R.id.community2);
        community3 = (ImageView) findViewById(R.id.community3);
        community4 = (ImageView) findViewById(R.id.community4);


        // bottom buttons
        raisecancel = (LabeledImageButton) findViewById(R.id.raisecancel);
        raisesubmit = (LabeledImageButton) findViewById(R.id.raisesubmit);
        raiseseek = (SeekBar) findViewById(R.id.raiseseek);
                                   
        // pre-action header checkbox
        checkfold = (CheckBox) findViewById(R.id.checkfold);
        check = (CheckBox) findViewById(R.id.check);
        callany = (CheckBox) findViewById(R.id.callany);

        // bet slider interaction
        raiseamount = (TextView) findViewById(R.id.raiseamount);
        raisemaxamount = (TextView) findViewById(R.id.raisemaxamount);
        raiseminamount = (TextView) findViewById(R.id.raiseminamount);
        raiseplus = (LabeledImageButton) findViewById(R.id.raiseplus);
        raiseminus = (LabeledImageButton) findViewById(R.id.raiseminus);
        
        
        /**
         * player container arrays
         */
        if (numseats == 5) {
            playersText = new TextView[] { player0text, player1text, player2text, player3text, player4text, player5text,
            		player7text, player6text, player8text };
            playersLayout = new PlayerTimerBackground[] { player0box, player1box, player2box, player3box, player4box,
            		player5box, player7box, player6box, player8box };
            playersChipsText = new TextView[] { player0chips, player1chips, player2chips, player3chips, player4chips,
            		player5chips, player7chips, player6chips, player8chips };
            playersBetText = new TextView[] { player0bet, player1bet, player2bet, player3bet, player4bet,
            		player5bet, player7bet, player6bet, player8bet };
            playersAction = new ImageView[] {player0action, player1action, player2action, player3action, player4action,
            		player5action, player7action, player6action, player8action };
            playersImage = new ImageView[] { player0image, player1image, player2image, player3image, player4image, 
            		player5image, player7image, player6image, player8image };
            playersSitButton = new ImageButton[] { player0sitbutton, player1sitbutton, player2sitbutton, player3sitbutton,
            		player4sitbutton, player5sitbutton, player7sitbutton, player6sitbutton, player8sitbutton };
            communityCards = new ImageView[] { community0, community1, community2, community3, community4 };
            playersCardBack = new ImageView[] { player0dealtin, player1dealtin, player2dealtin, player3dealtin, player4dealtin,
            		player5dealtin, player7dealtin, player6dealtin, player8dealtin };
            playersBetBox = new FrameLayout[] { player0betbox, player1betbox, player2betbox, player3betbox, player4betbox,
            		player5betbox, player7betbox, player6betbox, player8betbox };
            playersDealerButton = new ImageView[] { player0dealerbutton, player1dealerbutton, player2dealerbutton, player3dealerbutton, player4dealerbutton,
            		player5dealerbutton, player7dealerbutton, player6dealerbutton, player8dealerbutton };
            players0Card = new ImageView[] { player0card0, player1card0, player2card0, player3card0, player4card0,
            		player5card0, player7card0, player6card0, player8card0 };
            players1Card = new ImageView[] { player0card1, player1card1, player2card1, player3card1, player4card1,
            		player5card1, player7card1, player6card1, player8card1 };
            playersBetChips = new ImageView[] { player0chipsimage, player1chipsimage, player2chipsimage, player3chipsimage, player4chipsimage,
            		player5chipsimage, player7chipsimage, player6chipsimage, player8chipsimage };
            playersContainer = new FrameLayout[] { player0container, player1container, player2container, player3container, player4container,
            		player5container, player7container, player6container, player8container };
        } else if (numseats == 9) {        	
            // In the 9-seat layout, slot 2 uses the player3 views and slot 3 the player2 views,
            // and slots 6 and 7 use player7 and player6. A server index mapped to seat 2 is
            // therefore drawn in the player3 position.
            playersText = new TextView[] { player0text, player1text, player3text, player2text, player4text, player5text,
            		player7text, player6text, player8text };
            playersLayout = new PlayerTimerBackground[] { player0box, player1box, player3box, player2box, player4box,
            		player5box, player7box, player6box, player8box };
            playersChipsText = new TextView[] { player0chips, player1chips, player3chips, player2chips, player4chips,
            		player5chips, player7chips, player6chips, player8chips };
            playersBetText = new TextView[] { player0bet, player1bet, player3bet, player2bet, player4bet,
            		player5bet, player7bet, player6bet, player8bet };
            playersAction = new ImageView[] {player0action, player1action, player3action, player2action, player4action,
            		player5action, player7action, player6action, player8action };
            playersImage = new ImageView[] { player0image, player1image, player3image, player2image, player4image, 
            		player5image, player7image, player6image, player8image };
            playersSitButton = new ImageButton[] { player0sitbutton, player1sitbutton, player3sitbutton, player2sitbutton,
            		player4sitbutton, player5sitbutton, player7sitbutton, player6sitbutton, player8sitbutton };
            communityCards = new ImageView[] { community0, community1, community2, community3, community4 };
            playersCardBack = new ImageView[] { player0dealtin, player1dealtin, player3dealtin, player2dealtin, player4dealtin,
            		player5dealtin, player7dealtin, player6dealtin, player8dealtin };
            playersBetBox = new FrameLayout[] { player0betbox, player1betbox, player3betbox, player2betbox, player4betbox,
            		player5betbox, player7betbox, player6betbox, player8betbox };
            playersDealerButton = new ImageView[] { player0dealerbutton, player1dealerbutton, player3dealerbutton, player2dealerbutton, player4dealerbutton,
            		player5dealerbutton, player7dealerbutton, player6dealerbutton, player8dealerbutton };
            players0Card = new ImageView[] {player0card0, player1card0, player3card0, player2card0, player4card0, player5card0,
            		player7card0, player6card0, player8card0 };
            players1Card = new ImageView[] {player0card1, player1card1, player3card1, player2card1, player4card1, player5card1,
            		player7card1, player6card1, player8card1 };
            playersBetChips = new ImageView[] { player0chipsimage, player1chipsimage, player3chipsimage, player2chipsimage, player4chipsimage,
            		player5chipsimage, player7chipsimage, player6chipsimage, player8chipsimage };
            playersContainer = new FrameLayout[] { player0container, player1container, player3container, player2container, player4container,
            		player5container, player7container, player6container, player8container };
        }
	}
}
