/*
 * Holds the state of a hand in progress, such as bet limits, pot, winner data and community cards.
 * The JSON constructor fills only some fields; the rest stay at Java defaults until a setter or
 * direct field write changes them.
 */
package com.quaratra.poker.models;

import java.util.List;

import org.json.JSONObject;

public class Game {

	/**
	 * Fields are public, so callers may bypass the setters.
	 */
	public int maxBet;
	public int minBet;
	public int winChips;
	public int pot;
	public int winPotLeft;
	public int defaultBet;
	public int minBetIncrement;
	public List<Integer> winnerIds;
	public int actionPlayer;
	public String winningHands;
	public Hand communityCards;
	public String winPotName;
	public String winHandRankString;

	/**
	 * Leaves every int at 0 and every reference, including communityCards, at null.
	 */
	public Game() {}
	
	/**
	 * optInt yields 0 and optString yields "" for an absent key. pot, minBetIncrement, winnerIds,
	 * actionPlayer, winningHands and winPotName are not read here, so they stay 0 or null.
	 */
	public Game(JSONObject gjson) {
		setMaxBet(gjson.optInt("maxBet"));
		setMinBet(gjson.optInt("minBet"));
		setWinChips(gjson.optInt("winChips"));
		setWinPotLeft(gjson.optInt("winPotLeft"));
		setDefaultBet(gjson.optInt("defaultBet"));
		// optJSONArray yields null when the key is absent or not an array, and that null is what
		// Hand receives.
		setCommunityCards(new Hand(gjson.optJSONArray("communityCards")));
		// The string comes straight from the JSON, unlike winningHands and winPotName, which only
		// setters fill.
		setWinHandRankString(gjson.optString("winHandRankString"));
	}

	public int getMaxBet() {
		return maxBet;
	}

	public void setMaxBet(int maxBet) {
		this.maxBet = maxBet;
	}

	public Hand getCommunityCards() {
		return communityCards;
	}

	public void setCommunityCards(Hand communityCards) {
		this.communityCards = communityCards;
	}

	public String getWinPotName() {
		return winPotName;
	}

	public void setWinPotName(String winPotName) {
		this.winPotName = winPotName;
	}

	public String getWinningHands() {
		return winningHands;
	}

	public void setWinningHands(String winningHands) {
		this.winningHands = winningHands;
	}

	public int getDefaultBet() {
		return defaultBet;
	}

	public void setDefaultBet(int defaultBet) {
		this.defaultBet = defaultBet;
	}

	public int getMinBet() {
		return minBet;
	}

	public void setMinBet(int minBet) {
		this.minBet = minBet;
	}

	public int getMinBetIncrement() {
		return minBetIncrement;
	}

	public void setMinBetIncrement(int minBetIncrement) {
		this.minBetIncrement = minBetIncrement;
	}

	public int getWinChips() {
		return winChips;
	}

	public void setWinChips(int chips) {
		this.winChips = chips;
	}

	public String getWinHandRankString() {
		return winHandRankString;
	}

	public void setWinHandRankString(String winHandRankString) {
		this.winHandRankString = winHandRankString;
	}

	public int getPot() {
		return pot;
	}

	public void setPot(int pot) {
		this.pot = pot;
	}

	public int getWinPotLeft() {
		return winPotLeft;
	}

	public void setWinPotLeft(int winPotLeft) {
		this.winPotLeft = winPotLeft;
	}

	public List<Integer> getWinnerIds() {
		return winnerIds;
	}

	public void setWinnerIds(List<Integer> winnerIds) {
		this.winnerIds = winnerIds;
	}

	public int getActionPlayer() {
		return actionPlayer;
	}

	public void setActionPlayer(int actionPlayer) {
		this.actionPlayer = actionPlayer;
	}

}
