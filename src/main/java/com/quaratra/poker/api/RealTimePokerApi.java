package com.quaratra.poker.api;

public interface RealTimePokerApi extends RealTimeApi {

	/**
	 * Table ids are String in some methods and int in others, so callers convert as needed.
	 */
	public abstract void needTableSeatConfirmation(String tableId, int seat);

	public abstract void bet(int tableId, long amount);

	public abstract void fold(int tableId);

	public abstract void check(int tableId);

	public abstract void call(int tableId);

	public abstract void sitIn(int tableId);

	public abstract void sitOut(int tableId);

	public abstract void disconnect();

	public abstract void leaveTable(int tableId);

	public abstract void standUpFromTable(int tableId);

	/**
	 * The buy-in is a long, matching chip counts elsewhere.
	 */
	public abstract void sitDownAtTable(String tableId, int seat,
			long buyInAmount, int provider_id, String track, String avatar);

	public abstract void needUpdatedAccountInfo();

	public abstract void needUpdatedTableInfo();

	public abstract void playNow();

	public abstract void resetSession();

	public abstract void watchTable(String tableid);

}
