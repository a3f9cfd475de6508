/*
 * Describes one table as listed from JSON, with its name, speed, seat count, blinds and buy-in
 * limits, plus lists of players and hands. The JSON constructor starts both lists empty. It leaves
 * dealer seat, action timeout and the raw JSON for setters. Tables sort by minimum buy-in through
 * compareTo.
 */
package com.quaratra.poker.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Table implements Comparable<Table>{

	public List<Player> players;
	public List<Hand> hands;
	public String name;
	public int dealer_seat;
	/**
	 * Buy-ins and small blind are stored as long, but their setters take int and the constructor
	 * reads them with optInt, so values pass through int range before widening.
	 */
	public long max_buy_in;
	public long min_buy_in;
	/**
	 * big_blind is an int while small_blind is a long.
	 */
	public int big_blind;
	public int actionTimeout;
	public int seated_count;
	public String speed_string;
	public long small_blind;
	public int num_seats;
	public int speed;
	/**
	 * Not filled by the JSON constructor; only setTablejson or a direct write sets it.
	 */
	public JSONObject tablejson;

	/**
	 * Absent keys give 0 or "" through optInt and optString. A null jtable throws
	 * NullPointerException on the first read.
	 */
	public Table(JSONObject jtable) {
		// Both lists start empty here so callers can add to them at once.
		this.players = new ArrayList<Player>();
		this.hands = new ArrayList<Hand>();
		this.setName(jtable.optString("name"));
		this.setSpeed(jtable.optInt("speed"));
		this.setSeatedCount(jtable.optInt("seated_count"));
		this.setSpeedString(jtable.optString("speed_string"));
		this.setSmallBlind(jtable.optInt("small_blind"));
		this.setBigBlind(jtable.optInt("big_blind"));
		this.setMaxBuyIn(jtable.optInt("max_buy_in"));
		this.setMinBuyIn(jtable.optInt("min_buy_in"));
		this.setNumSeats(jtable.optInt("num_seats"));
	}

	/**
	 * Leaves players and hands null, unlike the JSON constructor.
	 */
	public Table() {
	}

	public List<Player> getPlayers() {
		return players;
	}

	public void setPlayers(List<Player> players) {
		this.players = players;
	}

	public List<Hand> getHands() {
		return hands;
	}

	public void setHands(List<Hand> hands) {
		this.hands = hands;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDealerSeat() {
		return dealer_seat;
	}

	public void setDealerSeat(int dealerSeat) {
		this.dealer_seat = dealerSeat;
	}

	public long getMaxBuyIn() {
		return max_buy_in;
	}

	public void setMaxBuyIn(int buyin) {
		this.max_buy_in = buyin;
	}

	public long getMinBuyIn() {
		return min_buy_in;
	}

	public void setMinBuyIn(int min_buy_in) {
		this.min_buy_in = min_buy_in;
	}

	public int getBigBlind() {
		return big_blind;
	}

	public void setBigBlind(int bigBlind) {
		this.big_blind = bigBlind;
	}

	public int getSeatedCount() {
		return seated_count;
	}

	public void setSeatedCount(int seated_count) {
		this.seated_count = seated_count;
	}

	public String getSpeedString() {
		return speed_string;
	}

	public void setSpeedString(String speed_string) {
		this.speed_string = speed_string;
	}

	public long getSmallBlind() {
		return small_blind;
	}

	public void setSmallBlind(int small_blind) {
		this.small_blind = small_blind;
	}

	public int getNumSeats() {
		return num_seats;
	}

	public void setNumSeats(int maxPlayers) {
		this.num_seats = maxPlayers;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public int getActionTimeout() {
		return actionTimeout;
	}

	public void setActionTimeout(int actionTimeout) {
		this.actionTimeout = actionTimeout;
	}

	public JSONObject getTablejson() {
		return tablejson;
	}

	public void setTablejson(JSONObject tablejson) {
		this.tablejson = tablejson;
	}

	@Override
	public int compareTo(Table another) {
		// Sorts ascending by minimum buy-in: 100 against 500 gives -400, so the cheaper table
		// comes first, and equal buy-ins compare as 0.
		return (int) (getMinBuyIn() - another.getMinBuyIn());
	}
}
