package com.quaratra.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the game's servers, which can't be had here. It is not the real server: it runs
 * the tapservice (HTTP form posts of "request" and "chksum") and the realtime server (TCP frames
 * of a 4-byte length and text; answers gzip-compressed) on this machine's loopback address. It
 * keeps accounts, tables and seats in memory, moves chips with buy-ins, bets and purchases, and
 * plays hold'em hands in which its own seated players (bots) check or call.
 */
public class StandInServer {
	public static final long START_CHIPS = 10000;
	public static final long BONUS_CHIPS = 1000;
	static final String[] AVATARS = { "android1", "android2", "bling", "chipstack", "fedora", "shades", "tophat" };
	static final String[] HAND_NAMES = { "High Card", "Pair", "Two Pair", "Three of a Kind", "Straight", "Flush",
			"Full House", "Four of a Kind", "Straight Flush" };

	private final HttpServer http;
	private final ServerSocket realtime;
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
	private final Map<String, Account> accountsByDevice = new HashMap<String, Account>();
	private final Map<Integer, Account> accounts = new HashMap<Integer, Account>();
	private final Map<String, Table> tables = new LinkedHashMap<String, Table>();
	private final Map<String, JSONObject> products = new LinkedHashMap<String, JSONObject>();
	private final Set<String> orders = new HashSet<String>();
	private final List<Conn> conns = new CopyOnWriteArrayList<Conn>();
	private int nextPlayerId = 1001;
	private int nextBotId = 9001;

	/** Delays each watchdogack, as a lagging network would. */
	public volatile long watchdogLag = 0;
	/** Shuffles the decks; a seed makes the deals repeat. */
	public volatile Random random = new Random();
	/** The pause before a bot acts and between hands, in ms. */
	public volatile long pause = 300;

	public StandInServer() throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		product("chips_5k", "Short Stack", 0.99, 5000, "buybutton_shortstack");
		product("chips_12k", "Average Stack", 1.99, 12000, "buybutton_averagestack");
		product("chips_30k", "Stash of Chips", 4.99, 30000, "buybutton_stashofchips");
		product("chips_70k", "Tower of Chips", 9.99, 70000, "buybutton_towerofchips");
		table("Sunset", 9, 10, 20, 400, 2000, "normal", 2);
		table("Harbor", 5, 50, 100, 2000, 10000, "fast", 0);
		table("Royal", 5, 5, 10, 200, 1000, "slow", 5);
		table("Highroller", 9, 500, 1000, 20000, 100000, "normal", 1);
		realtime = new ServerSocket(0, 50, loopback);
		http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		http.createContext("/", this::serveHttp);
		http.start();
		Thread accept = new Thread(this::acceptRealtime, "standin-realtime");
		accept.setDaemon(true);
		accept.start();
	}

	public String tapserviceUrl() {
		return "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort() + "/tapservice/api/";
	}

	public void stop() throws IOException {
		http.stop(0);
		realtime.close();
		for (Conn c : conns) {
			c.socket.close();
		}
		timer.shutdownNow();
	}

	private void product(String id, String description, double price, long chips, String image) {
		JSONObject p = new JSONObject();
		put(p, "productid", id, "description", description, "price", price, "chips", chips, "image", image);
		products.put(id, p);
	}

	private void table(String name, int seats, long sb, long bb, long min, long max, String speed, int bots) {
		Table t = new Table(name, seats, sb, bb, min, max, speed);
		for (int i = 0; i < bots; i++) {
			Seat s = new Seat();
			s.playerId = nextBotId++;
			s.nickname = "Bot " + (s.playerId - 9000);
			s.avatarId = AVATARS[s.playerId % 6];
			s.chips = max;
			t.seats[i * seats / bots] = s;
		}
		tables.put(name, t);
	}

	// ---- tapservice ----

	private void serveHttp(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		int status = 200;
		byte[] out;
		try {
			JSONObject request = new JSONObject(form.get("request"));
			JSONArray answers = new JSONArray();
			synchronized (this) {
				Account acct = account(request.optString("device_id"));
				JSONArray calls = request.getJSONArray("data");
				for (int i = 0; i < calls.length(); i++) {
					answers.put(call(acct, calls.getJSONArray(i)));
				}
			}
			out = new JSONObject().put("response", answers).toString().getBytes(StandardCharsets.UTF_8);
		} catch (JSONException | NullPointerException e) {
			status = 400;
			out = ("bad request: " + e.getMessage()).getBytes(StandardCharsets.UTF_8);
		}
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private Account account(String deviceId) {
		Account a = accountsByDevice.get(deviceId);
		if (a == null) {
			a = new Account();
			a.playerId = nextPlayerId++;
			a.nickname = "Player" + a.playerId;
			a.avatarId = AVATARS[0];
			a.chips = START_CHIPS;
			accountsByDevice.put(deviceId, a);
			accounts.put(a.playerId, a);
		}
		return a;
	}

	private Object call(Account acct, JSONArray call) throws JSONException {
		String name = call.getString(0);
		if (name.equals("config")) {
			return new JSONObject().put("adHocConfigs", new JSONObject().put("adhocs", adhocs()));
		} else if (name.equals("login")) {
			return new JSONObject().put("success", true).put("playerId", acct.playerId);
		} else if (name.equals("getOrCreatePokerAccount")) {
			return acct.toJSON();
		} else if (name.equals("updateNickname") || name.equals("updateAvatar")) {
			Account target = accounts.get(call.getInt(1));
			if (target == null) {
				return new JSONObject().put("success", false);
			}
			if (name.equals("updateNickname")) {
				target.nickname = call.getString(2);
			} else {
				target.avatarId = call.getString(2);
			}
			return new JSONObject().put("success", true).put("account", target.toJSON());
		} else if (name.equals("savePremiumCurrencyPurchase")) {
			JSONObject product = products.get(call.getString(2));
			String orderId = call.getString(5);
			JSONObject answer = new JSONObject();
			if (product == null) {
				put(answer, "success", false, "duplicate", false, "title", "Unknown item", "message", "No such item: " + call.getString(2));
			} else if (!orders.add(orderId)) {
				put(answer, "success", false, "duplicate", true, "title", "Already credited", "message", "Order " + orderId + " was credited before.");
			} else {
				acct.chips += product.getLong("chips");
				put(answer, "success", true, "duplicate", false, "title", "Thank you!", "message", product.getLong("chips") + " chips added.");
			}
			return answer.put("account", acct.toJSON());
		}
		return new JSONObject().put("success", false).put("message", "unknown call " + name);
	}

	private JSONObject adhocs() throws JSONException {
		JSONObject rt = new JSONObject();
		put(rt, "host", realtime.getInetAddress().getHostAddress(), "port", realtime.getLocalPort(), "watchdogInterval", 1000, "inactiveInterval", 60000);
		JSONObject ui = new JSONObject();
		put(ui, "title", "Welcome to VIP Poker", "bonus", "$" + START_CHIPS, "message", "Every new player starts with " + START_CHIPS + " chips.");
		JSONObject adhocs = new JSONObject();
		adhocs.put("Realtime", rt);
		adhocs.put("Avatar", new JSONObject().put("available", new JSONArray(java.util.Arrays.asList(AVATARS))));
		adhocs.put("splash", new JSONObject().put("android_modals", new JSONArray().put(new JSONObject().put("ui", ui))));
		adhocs.put("android_billing", new JSONArray(products.values()));
		return adhocs;
	}

	// ---- realtime ----

	private void acceptRealtime() {
		while (!realtime.isClosed()) {
			try {
				Conn c = new Conn(realtime.accept());
				conns.add(c);
				Thread t = new Thread(c, "standin-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private class Conn implements Runnable {
		final Socket socket;
		final DataOutputStream out;
		int playerId;
		Table watching;

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new DataOutputStream(socket.getOutputStream());
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					byte[] frame = new byte[in.readInt()];
					in.readFully(frame);
					String text = new String(frame, StandardCharsets.UTF_8);
					if (text.equals("watchdog")) {
						if (watchdogLag > 0) {
							timer.schedule(() -> send("watchdogack"), watchdogLag, TimeUnit.MILLISECONDS);
						} else {
							send("watchdogack");
						}
					} else {
						// "<md5 signature> <json>"
						JSONObject data = new JSONObject(text.substring(text.indexOf(' ') + 1)).getJSONObject("data");
						synchronized (StandInServer.this) {
							handle(this, data);
						}
					}
				}
			} catch (IOException | JSONException | RuntimeException e) {
				if (!(e instanceof IOException)) {
					e.printStackTrace();
				}
				conns.remove(this);
				try {
					socket.close();
				} catch (IOException ignored) {
				}
			}
		}

		void send(String text) {
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				GZIPOutputStream gz = new GZIPOutputStream(bytes);
				gz.write(text.getBytes(StandardCharsets.UTF_8));
				gz.close();
				synchronized (out) {
					out.writeInt(bytes.size());
					bytes.writeTo(out);
					out.flush();
				}
			} catch (IOException e) {
				conns.remove(this);
			}
		}

		void send(String type, int playerId, JSONObject info) {
			try {
				info.put("player_id", playerId);
				JSONObject data = new JSONObject().put("type", type).put("player_id", playerId).put("info", info);
				send(new JSONObject().put("data", data).toString());
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private void handle(Conn c, JSONObject data) throws JSONException {
		String type = data.getString("type");
		JSONObject info = data.optJSONObject("info");
		c.playerId = data.optInt("player_id");
		Account acct = accounts.get(c.playerId);
		Table t = info != null && info.has("table_id") ? tables.get(info.getString("table_id")) : seatedTable(c.playerId);
		if (acct == null) {
			return;
		}
		if (type.equals("resetSession")) {
			c.watching = null;
		} else if (type.equals("needUpdatedAccountInfo")) {
			c.send("accountUpdated", c.playerId, new JSONObject().put("account", acct.toJSON()));
		} else if (type.equals("needUpdatedTableInfo")) {
			JSONArray list = new JSONArray();
			for (Table each : tables.values()) {
				list.put(each.summary());
			}
			c.send("updatedTableInfo", c.playerId, new JSONObject().put("tables", list));
		} else if (type.equals("watchTable") && t != null) {
			c.watching = t;
			c.send("startedWatchingTable", c.playerId, new JSONObject().put("table", t.full(c.playerId)));
		} else if (type.equals("playNow")) {
			playNow(c, acct);
		} else if (type.equals("sitDownAtTable") && t != null) {
			if (!sitDown(t, acct, info.getInt("seat_num"), info.getLong("buy_in"))) {
				c.send("buyInFailed", c.playerId, new JSONObject().put("success", false));
			}
		} else if ((type.equals("standUpFromTable") || type.equals("leaveTable")) && t != null) {
			standUp(t, acct);
			if (type.equals("leaveTable")) {
				c.watching = null;
			}
		} else if ((type.equals("sitIn") || type.equals("sitOut")) && t != null && t.seatOf(c.playerId) >= 0) {
			t.seats[t.seatOf(c.playerId)].sitOut = type.equals("sitOut");
			broadcast(t, type.equals("sitOut") ? "satOut" : "satIn", c.playerId);
			startHandLater(t);
		} else if (t != null && t.inHand && t.actionSeat == t.seatOf(c.playerId)) {
			if (type.equals("playerFolded")) {
				fold(t, t.seats[t.actionSeat]);
			} else if (type.equals("playerCalled")) {
				call(t, t.seats[t.actionSeat]);
			} else if (type.equals("playerBet")) {
				bet(t, t.seats[t.actionSeat], info.getLong("amount"));
			}
		}
	}

	private Table seatedTable(int playerId) {
		for (Table t : tables.values()) {
			if (t.seatOf(playerId) >= 0) {
				return t;
			}
		}
		return null;
	}

	private void playNow(Conn c, Account acct) throws JSONException {
		Table best = null;
		for (Table t : tables.values()) {
			if (t.seatOf(acct.playerId) < 0 && t.freeSeat() >= 0 && t.minBuyIn <= acct.chips
					&& (best == null || t.seated() > best.seated())) {
				best = t;
			}
		}
		if (best == null) {
			c.send("playNowResponse", c.playerId, new JSONObject().put("success", false));
			return;
		}
		c.watching = best;
		c.send("playNowResponse", c.playerId, new JSONObject().put("success", true).put("table", best.summary()));
		c.send("reservedSeat", c.playerId, new JSONObject().put("table", best.full(c.playerId)));
		sitDown(best, acct, best.freeSeat(), Math.min(acct.chips, best.maxBuyIn));
	}

	private boolean sitDown(Table t, Account acct, int seat, long buyIn) {
		if (seat < 0 || seat >= t.seats.length || t.seats[seat] != null || t.seatOf(acct.playerId) >= 0
				|| buyIn < t.minBuyIn || buyIn > t.maxBuyIn || buyIn > acct.chips) {
			return false;
		}
		Seat s = new Seat();
		s.account = acct;
		s.playerId = acct.playerId;
		s.nickname = acct.nickname;
		s.avatarId = acct.avatarId;
		s.chips = buyIn;
		acct.chips -= buyIn;
		t.seats[seat] = s;
		broadcast(t, "satDownAtTable", acct.playerId);
		startHandLater(t);
		return true;
	}

	private void standUp(Table t, Account acct) {
		int i = t.seatOf(acct.playerId);
		if (i < 0) {
			return;
		}
		Seat s = t.seats[i];
		if (t.inHand && s.dealtIn && !s.folded) {
			if (t.actionSeat == i) {
				fold(t, s);
			} else {
				s.folded = true;
			}
		}
		t.seats[i] = null;
		acct.chips += s.chips;
		broadcast(t, "stoodUpFromTable", acct.playerId);
		if (t.inHand && t.active().size() < 2) {
			finishHand(t);
		}
	}

	// ---- the hand ----

	private void startHandLater(Table t) {
		if (!t.inHand && !t.starting && t.ready().size() >= 2) {
			t.starting = true;
			timer.schedule(() -> {
				synchronized (StandInServer.this) {
					t.starting = false;
					if (!t.inHand && t.ready().size() >= 2) {
						startHand(t);
					}
				}
			}, pause, TimeUnit.MILLISECONDS);
		}
	}

	private void startHand(Table t) {
		t.inHand = true;
		t.deck = new ArrayList<int[]>();
		for (int suit = 1; suit <= 4; suit++) {
			for (int number = 2; number <= 14; number++) {
				t.deck.add(new int[] { suit, number });
			}
		}
		Collections.shuffle(t.deck, random);
		t.community.clear();
		t.pot = 0;
		t.winnerIds = null;
		t.street = 0;
		List<Seat> ready = t.ready();
		for (Seat s : t.seats) {
			if (s != null) {
				s.dealtIn = ready.contains(s);
				s.folded = false;
				s.inPot = 0;
				s.currentBet = 0;
				s.lastAction = "";
				s.hand.clear();
				if (s.dealtIn) {
					s.hand.add(t.deck.remove(0));
					s.hand.add(t.deck.remove(0));
				}
			}
		}
		t.dealer = t.next(t.dealer);
		broadcast(t, "handStarted", 0);
		int sb = t.next(t.dealer);
		int bb = t.next(sb);
		post(t, sb, t.smallBlind, "smallblind", "smallBlindPosted");
		post(t, bb, t.bigBlind, "bigblind", "bigBlindPosted");
		t.highBet = t.bigBlind;
		t.acted.clear();
		t.actionSeat = bb;
		broadcast(t, "bettingStarted", 0);
		advance(t);
	}

	private void post(Table t, int seat, long amount, String action, String type) {
		Seat s = t.seats[seat];
		pay(s, amount);
		s.lastAction = action;
		broadcast(t, type, s.playerId);
	}

	private void pay(Seat s, long amount) {
		long paid = Math.min(amount, s.chips);
		s.chips -= paid;
		s.currentBet += paid;
	}

	private void fold(Table t, Seat s) {
		s.folded = true;
		s.lastAction = "fold";
		t.acted.add(s);
		broadcast(t, "playerFolded", s.playerId);
		advance(t);
	}

	private void call(Table t, Seat s) {
		boolean check = s.currentBet >= t.highBet;
		pay(s, t.highBet - s.currentBet);
		s.lastAction = check ? "check" : s.chips == 0 ? "allin" : "call";
		t.acted.add(s);
		broadcast(t, check ? "playerChecked" : "playerCalled", s.playerId);
		advance(t);
	}

	/** A bet names what the player's bet comes to, at least the highest bet plus the big blind. */
	private void bet(Table t, Seat s, long amount) {
		long to = Math.min(Math.max(amount, t.highBet + t.bigBlind), s.chips + s.currentBet);
		if (to <= t.highBet) {
			call(t, s);
			return;
		}
		pay(s, to - s.currentBet);
		t.highBet = to;
		s.lastAction = s.chips == 0 ? "allin" : "raise";
		t.acted.clear();
		t.acted.add(s);
		broadcast(t, "playerBet", s.playerId);
		advance(t);
	}

	/** Passes the action to the next player who owes one, or ends the betting round. */
	private void advance(Table t) {
		if (t.active().size() < 2) {
			finishHand(t);
			return;
		}
		int i = t.actionSeat;
		for (int n = 0; n < t.seats.length; n++) {
			i = (i + 1) % t.seats.length;
			Seat s = t.seats[i];
			if (s != null && s.dealtIn && !s.folded && s.chips > 0 && (!t.acted.contains(s) || s.currentBet < t.highBet)) {
				if (t.canAct() < 2 && s.currentBet >= t.highBet) {
					break; // no one left to bet against
				}
				t.actionSeat = i;
				broadcast(t, "actionToPlayer", s.playerId);
				if (s.account == null) {
					final Seat bot = s;
					final int street = t.street;
					timer.schedule(() -> {
						synchronized (StandInServer.this) {
							if (t.inHand && t.street == street && t.actionSeat >= 0 && t.seats[t.actionSeat] == bot) {
								call(t, bot);
							}
						}
					}, pause, TimeUnit.MILLISECONDS);
				}
				return;
			}
		}
		endRound(t);
	}

	private void endRound(Table t) {
		collectBets(t);
		t.highBet = 0;
		t.acted.clear();
		broadcast(t, "bettingFinished", 0);
		t.street++;
		if (t.street == 4) {
			finishHand(t);
			return;
		}
		for (int n = t.street == 1 ? 3 : 1; n > 0; n--) {
			t.community.add(t.deck.remove(0));
			broadcast(t, "communityCardDealt", 0);
		}
		t.actionSeat = t.dealer;
		broadcast(t, "bettingStarted", 0);
		advance(t);
	}

	/** Moves the bets of the round into the pot. */
	private void collectBets(Table t) {
		for (Seat s : t.seats) {
			if (s != null) {
				s.inPot += s.currentBet;
				t.pot += s.currentBet;
				s.currentBet = 0;
			}
		}
	}

	private void finishHand(Table t) {
		collectBets(t);
		List<Seat> active = t.active();
		List<Seat> winners = new ArrayList<Seat>();
		long best = -1;
		t.winHandRank = null;
		for (Seat s : active) {
			long score = active.size() == 1 ? 0 : bestScore(s.hand, t.community);
			if (score > best) {
				winners.clear();
				best = score;
			}
			if (score == best) {
				winners.add(s);
			}
		}
		if (active.size() > 1) {
			t.winHandRank = HAND_NAMES[(int) (best / 759375)];
			t.showdown = true;
		}
		t.winnerIds = new JSONArray();
		t.winChips = winners.isEmpty() ? 0 : t.pot / winners.size();
		for (Seat w : winners) {
			w.chips += t.winChips;
			t.winnerIds.put(w.playerId);
		}
		t.actionSeat = -1;
		broadcast(t, "potWon", winners.isEmpty() ? 0 : winners.get(0).playerId);
		t.inHand = false;
		broadcast(t, "handFinished", 0);
		t.showdown = false;
		t.pot = 0;
		for (Seat s : t.seats) {
			if (s != null && s.chips == 0) {
				if (s.account == null) {
					s.chips = t.minBuyIn; // a bot buys in again
				} else {
					s.account.chips += BONUS_CHIPS;
					JSONObject ui = new JSONObject();
					put(ui, "titleLabel.text", "Out of chips!", "bonusLabel.text", "$" + BONUS_CHIPS, "messageLabel.text",
							"Here are " + BONUS_CHIPS + " free chips to get you back in the game.");
					for (Conn c : conns) {
						if (c.playerId == s.playerId) {
							JSONObject info = t.info(c.playerId);
							put(info, "bonus_ui", ui);
							c.send("receivedBonus", s.playerId, info);
						}
					}
				}
			}
		}
		startHandLater(t);
	}

	private void broadcast(Table t, String type, int playerId) {
		for (Conn c : conns) {
			if (c.watching == t) {
				c.send(type, playerId, t.info(c.playerId));
			}
		}
	}

	// ---- hand ranking ----

	/** Ranks the best five of the seven cards: category * 15^5 plus the ranks that break ties. */
	static long bestScore(List<int[]> hand, List<int[]> community) {
		List<int[]> all = new ArrayList<int[]>(hand);
		all.addAll(community);
		long best = 0;
		for (int mask = 0; mask < 1 << all.size(); mask++) {
			if (Integer.bitCount(mask) == 5) {
				List<int[]> five = new ArrayList<int[]>();
				for (int i = 0; i < all.size(); i++) {
					if ((mask & 1 << i) != 0) {
						five.add(all.get(i));
					}
				}
				best = Math.max(best, score5(five));
			}
		}
		return best;
	}

	static long score5(List<int[]> cards) {
		int[] count = new int[15];
		boolean flush = true;
		for (int[] c : cards) {
			count[c[1]]++;
			flush &= c[0] == cards.get(0)[0];
		}
		List<Integer> order = new ArrayList<Integer>();
		for (int times = 4; times >= 1; times--) {
			for (int r = 14; r >= 2; r--) {
				if (count[r] == times) {
					order.add(r);
				}
			}
		}
		int high = order.get(0);
		boolean straight = order.size() == 5 && (high - order.get(4) == 4 || (high == 14 && order.get(1) == 5));
		if (straight && high == 14 && order.get(1) == 5) {
			order.remove(0);
			order.add(1);
		}
		int category;
		if (straight && flush) category = 8;
		else if (count[high] == 4) category = 7;
		else if (count[high] == 3 && order.size() == 2) category = 6;
		else if (flush) category = 5;
		else if (straight) category = 4;
		else if (count[high] == 3) category = 3;
		else if (count[high] == 2 && order.size() == 3) category = 2;
		else if (count[high] == 2) category = 1;
		else category = 0;
		long score = category;
		for (int i = 0; i < 5; i++) {
			score = score * 15 + (i < order.size() ? order.get(i) : 0);
		}
		return score;
	}

	// ---- state ----

	static class Account {
		int playerId;
		String nickname, avatarId;
		long chips;

		JSONObject toJSON() {
			JSONObject o = new JSONObject();
			put(o, "playerId", playerId, "nickname", nickname, "avatarId", avatarId, "chips", chips);
			return o;
		}
	}

	static class Seat {
		Account account; // null for the stand-in's own players
		int playerId;
		String nickname, avatarId, lastAction = "";
		long chips, currentBet, inPot;
		boolean folded, dealtIn, sitOut;
		final List<int[]> hand = new ArrayList<int[]>();
	}

	class Table {
		final String name, speed;
		final Seat[] seats;
		final long smallBlind, bigBlind, minBuyIn, maxBuyIn;
		final List<int[]> community = new ArrayList<int[]>();
		final Set<Seat> acted = new HashSet<Seat>();
		List<int[]> deck;
		boolean inHand, starting, showdown;
		int dealer = -1, actionSeat = -1, street;
		long pot, highBet, winChips;
		JSONArray winnerIds;
		String winHandRank;

		Table(String name, int seats, long sb, long bb, long min, long max, String speed) {
			this.name = name;
			this.seats = new Seat[seats];
			this.smallBlind = sb;
			this.bigBlind = bb;
			this.minBuyIn = min;
			this.maxBuyIn = max;
			this.speed = speed;
		}

		int seatOf(int playerId) {
			for (int i = 0; i < seats.length; i++) {
				if (seats[i] != null && seats[i].playerId == playerId) {
					return i;
				}
			}
			return -1;
		}

		int freeSeat() {
			for (int i = 0; i < seats.length; i++) {
				if (seats[i] == null) {
					return i;
				}
			}
			return -1;
		}

		int seated() {
			return seated(s -> true).size();
		}

		List<Seat> seated(Predicate<Seat> which) {
			List<Seat> l = new ArrayList<Seat>();
			for (Seat s : seats) {
				if (s != null && which.test(s)) {
					l.add(s);
				}
			}
			return l;
		}

		List<Seat> ready() {
			return seated(s -> s.chips > 0 && !s.sitOut);
		}

		List<Seat> active() {
			return seated(s -> s.dealtIn && !s.folded);
		}

		int canAct() {
			return seated(s -> s.dealtIn && !s.folded && s.chips > 0).size();
		}

		int next(int from) {
			for (int n = 1; n <= seats.length; n++) {
				int i = (from + n + seats.length) % seats.length;
				if (seats[i] != null && seats[i].dealtIn) {
					return i;
				}
			}
			return from;
		}

		long speedMillis() {
			return speed.equals("fast") ? 10000 : speed.equals("slow") ? 30000 : 15000;
		}

		JSONObject summary() {
			JSONObject o = new JSONObject();
			put(o, "name", name, "num_seats", seats.length, "seated_count", seated(), "speed_string", speed,
					"small_blind", smallBlind, "big_blind", bigBlind, "min_buy_in", minBuyIn, "max_buy_in", maxBuyIn);
			return o;
		}

		JSONObject full(int viewer) {
			JSONObject o = summary();
			put(o, "smallBlind", smallBlind, "bigBlind", bigBlind, "minBuyIn", minBuyIn, "maxBuyIn", maxBuyIn, "dealerSeat",
					dealer, "players", players(viewer), "game", game());
			return o;
		}

		JSONArray players(int viewer) {
			JSONArray a = new JSONArray();
			for (int i = 0; i < seats.length; i++) {
				Seat s = seats[i];
				if (s == null) {
					a.put(JSONObject.NULL);
					continue;
				}
				JSONArray cards = new JSONArray();
				if (s.playerId == viewer || (showdown && !s.folded)) {
					cards = cards(s.hand);
				}
				JSONObject p = new JSONObject();
				put(p, "playerId", s.playerId, "nickname", s.nickname, "avatarId", s.avatarId, "chips", s.chips, "currentBet",
						s.currentBet, "pot", s.inPot, "folded", s.folded, "dealtIn", s.dealtIn, "sitOut", s.sitOut, "lastAction",
						s.lastAction, "needsBettingAction", i == actionSeat, "actionTimeLeft", i == actionSeat ? speedMillis() : 0, "hand", cards);
				a.put(p);
			}
			return a;
		}

		JSONObject game() {
			Seat acting = actionSeat >= 0 ? seats[actionSeat] : null;
			JSONObject g = new JSONObject();
			put(g, "pot", pot, "minBet", highBet + bigBlind, "maxBet", acting == null ? 0 : acting.chips + acting.currentBet,
					"minBetIncrement", bigBlind, "defaultBet", bigBlind, "communityCards", cards(community), "winnerIds",
					winnerIds == null ? JSONObject.NULL : winnerIds, "winChips", winChips, "winPotName", "Main Pot",
					"winHandRankString", winHandRank == null ? JSONObject.NULL : winHandRank);
			return g;
		}

		JSONObject info(int viewer) {
			JSONObject info = new JSONObject();
			put(info, "players", players(viewer), "table", full(viewer), "game", game());
			return info;
		}
	}

	static JSONArray cards(List<int[]> cards) {
		JSONArray a = new JSONArray();
		for (int[] c : cards) {
			JSONObject card = new JSONObject();
			put(card, "suit", c[0], "number", c[1]);
			a.put(card);
		}
		return a;
	}

	static void put(JSONObject o, Object... keysAndValues) {
		try {
			for (int i = 0; i < keysAndValues.length; i += 2) {
				o.put((String) keysAndValues[i], keysAndValues[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
