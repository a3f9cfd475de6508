/*
 * Wraps a server JSON reply, keeping its "data" object and the "info" object nested in it for
 * direct access. toJSON hands back the whole reply.
 */
package com.quaratra.system;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse implements Serializable {

	
	private static final long serialVersionUID = 1L;
	protected JSONObject data;
	protected JSONObject info;
	private JSONObject jsonObject;

	public ApiResponse() {
	}

	/**
	 * Throws JSONException when "data" or "data"."info" is missing or is not an object.
	 */
	public ApiResponse(JSONObject json) throws JSONException {
    	jsonObject=json;    	
    	data = jsonObject.getJSONObject("data");
    	info=data.getJSONObject("info");
    	
    }
    JSONObject toJSON() {
    	return(jsonObject);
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

	
	}
