/*
 * Represents one seated player, parsed from a JSON object into public fields through the setters.
 * The player's betting status, chip counts, hand and timers come from JSON. The seat and index are
 * assigned afterwards by callers. Helpers derive whether the player is acting, compare identity by
 * id, and resolve an avatar drawable id.
 */
package com.quaratra.poker.models;

import com.quaratra.poker.PokerApplication;

import org.json.JSONObject;

public class Player {

	public String nickname;
	public int playerid;
	public int sitOutTimeLeft;
	public boolean sitOut;
	public boolean folded;
	public boolean dealtIn;
	/**
	 * The JSON key "pot" is what fills this field.
	 */
	public long inPot;
	public long chips;
	public long currentBet;
	public boolean needsBettingAction;
	public Hand hand;
	public String avatarId;
	public String lastAction;
	public int handsWon;
	/**
	 * A positive value is what marks this player as the one to act.
	 */
	public long actionTimeLeft;
	/**
	 * seat and index are never read from JSON; they stay 0 until setSeat and setIndex are called.
	 */
	private int seat;
	private int index;
	
	/**
	 * A null object leaves every field at its Java default, as the no-arg constructor does.
	 */
	public Player(JSONObject jo) {
		if(jo != null) {
		    // Missing keys give 0, false or "" through the opt getters, so absent data is not told
		    // apart from explicit zeros.
		    this.setPlayerId(jo.optInt("playerId"));
		    this.setAvatarId(jo.optString("avatarId"));
		    this.setNickname(jo.optString("nickname"));
		    this.setFolded(jo.optBoolean("folded"));
		    this.setDealtIn(jo.optBoolean("dealtIn"));
		    this.setInPot(jo.optLong("pot"));
		    this.setChips(jo.optLong("chips"));
		    this.setXp(jo.optLong("xp"));
		    this.setPremiumCurrencyBought(jo.optInt("premiumCurrencyBought"));
		    this.setPremiumCurrencyEarned(jo.optInt("premiumCurrencyEarned"));
		    this.setNeedsBettingAction(jo.optBoolean("needsBettingAction"));
		    this.setCurrentBet(jo.optLong("currentBet"));
		    this.setSitOut(jo.optBoolean("sitOut"));
		    this.setSitOutTimeLeft(jo.optInt("sitOutTimeLeft"));
		    // optJSONArray gives null for a missing "hand", and that null is what Hand receives.
		    this.setHand(new Hand(jo.optJSONArray("hand")));
		    this.setLastAction(jo.optString("lastAction"));
		    this.setHandsWon(jo.optInt("handsWon"));
		    this.setActionTimeLeft(jo.optLong("actionTimeLeft"));
		}
	}
	
	public Player() {}

	/**
	 * Writes the same field as setNickname.
	 */
	public void setName(String name) {
		this.nickname = name;
	}
	
	public String getNickname() {
		// The fallback applies only when nickname is null. A JSON object without "nickname" stores
		// "" from optString, so it returns "" and not "android".
		return nickname == null ? "android" : nickname;
	}

	public void setNickname(String name) {
		this.nickname = name;
	}
	
	public int getPlayerId() {
		return playerid;
	}
	
	public void setPlayerId(int id) {
		this.playerid = id;
	}

	public int getSitOutTimeLeft() {
		return sitOutTimeLeft;
	}

	public void setSitOutTimeLeft(int sitOutTimeLeft) {
		this.sitOutTimeLeft = sitOutTimeLeft;
	}

	public boolean isSitOut() {
		return sitOut;
	}

	public void setSitOut(boolean sitOut) {
		this.sitOut = sitOut;
	}

	public boolean isFolded() {
		return folded;
	}

	public void setFolded(boolean folded) {
		this.folded = folded;
	}

	public boolean isDealtIn() {
		return dealtIn;
	}

	public void setDealtIn(boolean dealtIn) {
		this.dealtIn = dealtIn;
	}

	public long getInPot() {
		return inPot;
	}

	public void setInPot(long inPot) {
		this.inPot = inPot;
	}

	public long getChips() {
		return chips;
	}

	public void setChips(long chips) {
		this.chips = chips;
	}

	public boolean isNeedsBettingAction() {
		return needsBettingAction;
	}

	public void setNeedsBettingAction(boolean needsBettingAction) {
		this.needsBettingAction = needsBettingAction;
	}

	public long getCurrentBet() {
		return currentBet;
	}

	public void setCurrentBet(long currentBet) {
		this.currentBet = currentBet;
	}

	public Hand getHand() {
		return hand;
	}

	public void setHand(Hand hand) {
		this.hand = hand;
	}

	public String getAvatarId() {
		return avatarId;
	}

	public void setAvatarId(String avatarId) {
		this.avatarId = avatarId;
	}

	public String getLastAction() {
		return lastAction;
	}

	public void setLastAction(String lastAction) {
		this.lastAction = lastAction;
	}

	public void setHandsPlayed(int handsPlayed) {
	}

	public void setXp(long xp) {
	}

	public void setPremiumCurrencyBought(int premiumCurrencyBought) {
	}

	public void setPremiumCurrencyEarned(int premiumCurrencyEarned) {
	}

	public int getHandsWon() {
		return handsWon;
	}

	public void setHandsWon(int handsWon) {
		this.handsWon = handsWon;
	}

	public boolean isWinner() {
		return false;
	}

	public boolean isActionPlayer() {
		// Derived from the timer, not from a flag: actionTimeLeft 0 means not acting, and 1500
		// means acting.
		return actionTimeLeft > 0;
	}

	/**
	 * Identity is by player id alone. Passing null throws NullPointerException.
	 */
	public boolean isLocalPlayer(Player player) {
		return this.getPlayerId() == player.getPlayerId();
	}

	public int getAvatarResource() {
		
		// An avatarId of "3" looks up "avatar_3_big". A null avatarId gives "avatar_null_big".
		// getIdentifier returns 0 when no drawable matches.
		String avatarname = "avatar_"+getAvatarId()+"_big";
		int resId = PokerApplication.getApplication().getResources().getIdentifier(avatarname,  "drawable", PokerApplication.getApplication().getPackageName());
		return resId;
	}

	/**
	 * seat, index and actionTimeLeft are left out of the text.
	 */
	@Override
	public String toString() {
		return "Player [nickname=" + nickname + ", playerid=" + playerid
				+ ", sitOutTimeLeft=" + sitOutTimeLeft + ", sitOut=" + sitOut
				+ ", folded=" + folded + ", dealtIn=" + dealtIn + ", inPot="
				+ inPot + ", chips=" + chips + ", currentBet=" + currentBet
				+ ", needsBettingAction=" + needsBettingAction + ", hand="
				+ hand + ", avatarId=" + avatarId + ", lastAction="
				+ lastAction + ", handsWon=" + handsWon + "]";
	}

	public int getSeat() {
		return seat;
	}

	public void setSeat(int seat) {
		this.seat = seat;
	}

	/**
	 * The stored long is widened to float on return.
	 */
	public float getActionTimeLeft() {
		return actionTimeLeft;
	}

	public void setActionTimeLeft(long actionTimeLeft) {
		this.actionTimeLeft = actionTimeLeft;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
