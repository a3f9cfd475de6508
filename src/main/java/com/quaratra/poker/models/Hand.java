package com.quaratra.poker.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Cards read from a JSON array of {"suit": s, "number": n} objects. A null array gives an empty
 * hand, and entries that are not objects are skipped.
 */
public class Hand {

	private List<Card> cards = new ArrayList<Card>();

	public Hand(JSONArray jcards) {
		if (jcards != null) {
			for (int i = 0; i < jcards.length(); i++) {
				JSONObject jcard = jcards.optJSONObject(i);
				if (jcard != null) {
					cards.add(new Card(jcard.optInt("suit"), jcard.optInt("number")));
				}
			}
		}
	}

	public List<Card> getCards() {
		return cards;
	}
}
