/*
 * Enumerates the realtime message types; fromString maps an incoming type string to a constant,
 * comparing case-insensitively.
 */
package com.quaratra.poker.api;

public enum RTAPI {

	networkTrouble, disconnected, reconnect, receivedBonus, watchdog, gameStartFailed, bigBlindPosted, handStarted, smallBlindPosted, handFinished, potWon, communityCardDealt, bettingFinished, bettingStarted, playerCalled, playerChecked, playerFolded, playerBet, actionToPlayer, startedWatchingTable, satOut, satIn, satDownAtTable, antePosted, buyInFailed, reservedSeat, stoodUpFromTable, updatedTableInfo, tableSeatConfirmationReply, accountUpdated, playNowResponse, cardsDealt;

	// for comparing with incoming string values
	@Override
	public String toString() {
		return super.toString().toLowerCase();
	}

	/**
	 * Example: "HandStarted" and "handstarted" both match handStarted, while null or an unknown
	 * name returns null, which RealTimeApiResponse turns into an exception.
	 */
	public static RTAPI fromString(String text) {
		if (text != null) {
			for (RTAPI b : RTAPI.values()) {
				if (text.equalsIgnoreCase(b.toString())) {
					return b;
				}
			}
		}
		return null;
	}

}
