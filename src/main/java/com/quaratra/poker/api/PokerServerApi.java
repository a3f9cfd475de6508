/*
 * Declares the poker-specific request builders on top of ServerApi; each returns a JSON request
 * for login, avatar, nickname or purchase.
 */
package com.quaratra.poker.api;

import com.quaratra.system.ServerApi;

import org.json.JSONObject;

public interface PokerServerApi extends ServerApi {
	
	public JSONObject createPokerLoginRequest();

	public JSONObject updateAvatarRequest(String avatarid);
	public JSONObject updateNicknameRequest(String nick);
	public JSONObject saveInAppPurchaseRequest(String productId, Double price,
			String verificationData);
}
