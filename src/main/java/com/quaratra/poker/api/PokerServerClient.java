/*
 * Builds poker server requests by taking the base request from ServerClient's createRequest and
 * appending command arrays to its "data" array. Each array holds a command name followed by its
 * arguments. A builder returns the request even when a JSONException interrupts it, so the caller
 * can receive it with fewer commands.
 */
package com.quaratra.poker.api;

import com.quaratra.poker.PokerApplication;
import com.quaratra.system.DeviceConfig;
import com.quaratra.system.ServerClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PokerServerClient extends ServerClient implements PokerServerApi {

	public PokerServerClient(DeviceConfig c) {
		super(c);
	}

	@Override
	public JSONObject createPokerLoginRequest() {
		JSONObject request = createRequest();
		try {
			JSONArray data = request.getJSONArray("data");

			// Three commands are appended in this order: ["config", 0], ["login"], then
			// ["getOrCreatePokerAccount", device model]. PokerLoginResponse reads adhocs from the
			// first reply entry and the player from the last.
			JSONArray config = new JSONArray();
			config.put("config");
			config.put(0);

			JSONArray login = new JSONArray();
			login.put("login");

			JSONArray args = new JSONArray();
			args.put("getOrCreatePokerAccount");
			args.put(deviceConfig.getDeviceModel());

			data.put(config);
			data.put(login);
			data.put(args);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return request;
	}

	@Override
	public JSONObject updateNicknameRequest(String nick) {
		JSONObject request = createRequest();
		try {

			JSONArray data = request.getJSONArray("data");

			JSONArray update = new JSONArray();
			update.put("updateNickname");
			// The player id comes from the application's local player at the time of the call, not
			// from a parameter.
			update.put(PokerApplication.getApplication().getLocalPlayer()
					.getPlayerId());
			update.put(nick);

			data.put(update);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return request;
	}

	@Override
	public JSONObject updateAvatarRequest(String avatarid) {
		JSONObject request = createRequest();
		try {

			JSONArray data = request.getJSONArray("data");

			JSONArray update = new JSONArray();
			update.put("updateAvatar");
			update.put(PokerApplication.getApplication().getLocalPlayer()
					.getPlayerId());
			update.put(avatarid);

			data.put(update);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return request;
	}

	@Override
	public JSONObject saveInAppPurchaseRequest(String productId, Double price,
			String verificationData) {

		JSONObject request = createRequest();
		try {

			JSONArray data = request.getJSONArray("data");

			JSONArray update = new JSONArray();
			// Argument order: command name, current time in milliseconds, product id, price, the
			// fixed locale "en_US", then verificationData in both of the last two slots.
			update.put("savePremiumCurrencyPurchase");
			update.put(System.currentTimeMillis());
			update.put(productId);
			update.put(price);
			update.put("en_US");
			update.put(verificationData);
			update.put(verificationData);
			data.put(update);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return request;
	}

}
