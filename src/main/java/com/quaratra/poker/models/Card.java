/*
 * Models one playing card as a suit code and a rank number, and builds the lowercase drawable
 * names used to load its face images. The constructor derives both names once. Each image getter
 * then looks its name up in the application's resources and decodes the bitmap on every call.
 */
package com.quaratra.poker.models;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quaratra.poker.PokerApplication;

public class Card {
	
	/**
	 * Ranks 2 to 10 are stored as their face values, and these constants continue that scale, so
	 * ace ranks highest at 14.
	 */
	public static final int ACE = 14;
	public static final int KING = 13;
	public static final int QUEEN = 12;
	public static final int JACK = 11;
	
	public static final int CLUB = 2;
	public static final int DIAMOND = 1;
	public static final int HEART = 3;
	public static final int SPADE = 4;
	
	/**
	 * Both defaults are always overwritten by the constructor.
	 */
	private int number = ACE;
	private int suit = CLUB;
	public boolean showing;
	
	private String cardname;
	private String playercardname;

	public Card(int suit, int number) {
		this.number = number;
		this.suit = suit;
		this.showing = false;
		// Card(HEART, QUEEN) gives "card_Q_of_H", lowered to "card_q_of_h", and the player variant
		// becomes "playercard_q_of_h". A suit outside 1 to 4 makes stringForSuit return null,
		// which concatenates as the text "null".
		this.cardname = "card_" + stringForRank(number) + "_of_" + stringForSuit(suit);
		this.cardname = cardname.toLowerCase();
		this.playercardname = "player"+this.cardname;
	}
	
	public Bitmap getCardImage() {
		Resources res = PokerApplication.getApplication().getResources();
		// getIdentifier returns 0 when no drawable has this name.
		int resID = res.getIdentifier(cardname,  "drawable", PokerApplication.getApplication().getPackageName());
		return BitmapFactory.decodeResource(res, resID);
	}
	
	public Bitmap getPlayerCardImage() {
		Resources res = PokerApplication.getApplication().getResources();
		int resID = res.getIdentifier(playercardname,  "drawable", PokerApplication.getApplication().getPackageName());
		return BitmapFactory.decodeResource(res, resID);
	}

	private String stringForSuit(int suit) {
		switch(suit) {
		case DIAMOND: return "D"; 
		case CLUB: return "C"; 
		case HEART: return "H"; 
		case SPADE: return "S"; 
		}
		return null;
	}

	private String stringForRank(int rank) {
		String result;
		switch (rank) {
			case JACK: result = "J"; break;
			case QUEEN: result = "Q"; break;
			case KING: result = "K"; break;
			case ACE: result = "A"; break;
			// Any other rank is written as its decimal digits, so 10 becomes "10".
			default: result = Integer.toString(rank);
		}
		return result;
	}

	public int getSuit() {
		return suit;
	}

	public int getNumber() {
		return number;
	}
	
}
