/*
 * Wraps one realtime JSON message: the constructor reads data.type and data.info, resolves the
 * type to an RTAPI constant and pulls out the account, table, game, tables and players parts,
 * taking either the full or the "_diff" form. The static applyObjectDiff and applyArrayDiff merge
 * such diff parts into existing JSON in place.
 */
package com.quaratra.poker.api;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Typed representation of a realtime JSON response from the server.
 */
public class RealTimeApiResponse {
	
	private static final String LOGTAG = "ApiResponse";
	
	private static final long serialVersionUID = 1L;
	private JSONObject jsonObject;
	private JSONObject data;
	private JSONObject info;
	private RTAPI msgtype;
	private int playerId;
	private boolean success;
	private JSONObject accountjson;
	private JSONObject tablejson;
	private JSONObject gamejson;
	private JSONArray tablesjson;
	private JSONArray playersjson;

	public RealTimeApiResponse() {
	}

	/**
	 * data, data.info and data.type must be present or JSONException is thrown; a type unknown to
	 * RTAPI throws RealTimeApiException with code 404.
	 */
	public RealTimeApiResponse(JSONObject json) throws JSONException,
			RealTimeApiException {
		this.jsonObject = json;

		this.data = this.jsonObject.getJSONObject("data");
		this.info = this.data.getJSONObject("info");

		String type = this.data.getString("type");
		// A missing player_id gives 0, and a missing success gives false.
		playerId = this.info.optInt("player_id", 0);

		this.msgtype = RTAPI.fromString(type);

		if (msgtype == null) {
			throw new RealTimeApiException(404, "unhandled message type:" + type);

		}

		// Each part prefers its full key and falls back to the "_diff" key, so the getter returns
		// whichever form arrived; tables has no diff fallback.
		accountjson = info.optJSONObject("account");
		if (accountjson==null)
			accountjson = info.optJSONObject("account_diff");
		tablejson = info.optJSONObject("table");
		if (tablejson==null)
			tablejson = info.optJSONObject("table_diff");
		gamejson = info.optJSONObject("game");
		if (gamejson==null)
			gamejson = info.optJSONObject("game_diff");
		
		tablesjson = info.optJSONArray("tables");
		playersjson = info.optJSONArray("players");
		if (playersjson==null)
			playersjson = info.optJSONArray("players_diff");
		success = info.optBoolean("success",false);

	}

	/**
	 * Shallow merge: every key in newobject overwrites the same key in oldobject, so a nested
	 * object is replaced whole. Example: old {a:1,b:{x:1}} and new {b:{y:2}} give {a:1,b:{y:2}}. A
	 * null newobject leaves everything unchanged.
	 */
	public static void applyObjectDiff(JSONObject oldobject, JSONObject newobject)
	{
		if (newobject==null)
			return;
		if (oldobject==null)
			oldobject=new JSONObject();
		for(Iterator<String> updatedKeys = newobject.keys(); updatedKeys.hasNext();) {
			String key = updatedKeys.next();
			try {
				oldobject.put(key, newobject.get(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Merges by index: a non-null new element is shallow-merged into the old object at that index,
	 * which is created when the slot is empty or not an object, and a null new element clears the
	 * old slot. Example: old [{a:1},{c:3}] and new [{b:2},null] give [{a:1,b:2},null].
	 */
	public static void applyArrayDiff(JSONArray oldarray, JSONArray newarray)
	{
		if (newarray==null)
			return;
		if (oldarray==null)
			oldarray=new JSONArray();
		
		for(int i=0;i<newarray.length();i++) {
			
			if (!newarray.isNull(i))
			{
			JSONObject jo=oldarray.optJSONObject(i);
			JSONObject no=newarray.optJSONObject(i);
			if (jo==null)
			{
				jo=new JSONObject();
				try {
					oldarray.put(i,jo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			applyObjectDiff(jo,no);
			}
			else //new object null, remove existing object
			{
				if (!oldarray.isNull(i))
					try {
						oldarray.put(i,null);
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}

			
		}
	}
	
	/**
	 * Returns the whole original message; only code in this package can call it.
	 */
	JSONObject toJSON() {
		return jsonObject;
	}

	public JSONObject getData() {
		return data;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}

	public JSONObject getInfo() {
		return info;
	}

	public void setInfo(JSONObject info) {
		this.info = info;
	}

	public RTAPI getMsgType() {
		return msgtype;
	}

	public void setMsgtype(RTAPI msgtype) {
		this.msgtype = msgtype;
	}

	public void setPlayersJSON(JSONArray playersJSon) {
		playersjson=playersJSon;
	}
	public JSONObject getAccountJSON() {
		return accountjson;
	}

	public void setAccountJSON(JSONObject accountjson) {
		this.accountjson=accountjson;
	}

	public JSONObject getTableJSON() {
		return tablejson;
	}

	public void setTableJSON(JSONObject tablejson) {
		this.tablejson=tablejson;
	}
	
	public JSONObject getGameJSON() {
		return gamejson;
	}
	public void setGameJSON(JSONObject gamejson) {
		this.gamejson=gamejson;
	}
	

	public JSONArray getPlayersJSON() {
		return playersjson;
	}

	public JSONArray getTablesJSON() {
		return tablesjson;
	}

	public void setTablesjson(JSONArray tablesjson) {
		this.tablesjson=tablesjson;
	}
	public int getPlayerId() {
		return playerId;
	}

	public void setPlayerId(int playerId) {
		this.playerId=playerId;
	}

	public boolean isSuccess() {
		return success;
	}
}
