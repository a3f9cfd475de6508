/*
 * Builds request objects and sends them to the server, returning its JSON reply.
 */
package com.quaratra.system;

import org.json.JSONObject;

public interface ServerApi {

	public JSONObject createRequest();
	
	public JSONObject saveGameRequest();
	
	public JSONObject sendRequest(JSONObject req) throws ApiException;

	public JSONObject logoutRequest();


}
