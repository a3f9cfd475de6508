/*
 * Extends the realtime connection contract with poker actions: seating, betting, folding,
 * checking, calling, sitting in or out, leaving, watching a table, play-now, account and table
 * refresh requests, and session reset.
 */
package com.quaratra.poker.api;

public interface RealTimePokerApi extends RealTimeApi {

	public abstract void needTableSeatConfirmation(String tableId, int seat);

	public abstract void bet(int playerId, long amount);

	public abstract void fold(int playerId);

	public abstract void check(int playerId);

	public abstract void call(int playerId);

	public abstract void sitIn(int playerId);

	public abstract void sitOut(int playerId);

	public abstract void disconnect();

	public abstract void leaveTable(int playerId);

	public abstract void standUpFromTable(int playerId);

	/**
	 * Sends the buy-in amount together with the player's nickname and avatar id for the chosen
	 * table and seat.
	 */
	public abstract void sitDownAtTable(String tableId, int seat,
			long buyInAmount, int playerId, String nickname, String avatarId);

	public abstract void needUpdatedAccountInfo();

	public abstract void needUpdatedTableInfo();

	public abstract void playNow();

	public abstract void resetSession();

	public abstract void watchTable(String tableid);

}
