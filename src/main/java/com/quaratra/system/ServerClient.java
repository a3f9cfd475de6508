/*
 * Sends JSON requests as a form POST to the endpoint from DeviceConfig.getDefaultTapservice and
 * parses the JSON reply. createRequest builds the common envelope from DeviceConfig values with an
 * empty "data" array, and addCommandToRequest replaces that array. sendRequest then posts the
 * result together with an MD5 checksum over the salted text. Logout and save-game requests are not
 * built here and return null.
 */
package com.quaratra.system;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerClient implements ServerApi {

	public static final String DEFAULT_SALT1 = "SALT1_PLACEHOLDER";
	public static final String DEFAULT_SALT2 = "SALT2_PLACEHOLDER";

	public HttpClient httpclient;

	public DeviceConfig deviceConfig;

	public ServerClient(DeviceConfig c) {
		httpclient = new DefaultHttpClient();
		deviceConfig = c;
	}

	/**
	 * Posts two form fields: "request" holds the JSON text, and "chksum" is md5sum of
	 * DEFAULT_SALT1 + that text + DEFAULT_SALT2. A non-200 status becomes ApiException with that
	 * status, an I/O failure becomes -1, and an unparseable body becomes -2.
	 */
	public JSONObject sendRequest(JSONObject reqjson) throws ApiException {
		HttpPost post = new HttpPost(DeviceConfig.getDefaultTapservice());
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// The text is taken once, so the checksum covers exactly the text that is sent.
		String jsonstring = reqjson.toString();
		pairs.add(new BasicNameValuePair("request", jsonstring));
		pairs.add(new BasicNameValuePair("chksum", md5sum(DEFAULT_SALT1
				+ jsonstring + DEFAULT_SALT2)));
		try {
			post.setEntity(new UrlEncodedFormEntity(pairs));
			HttpResponse response = httpclient.execute(post);

			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				// frees the connection for the next request
				if (response.getEntity() != null)
					response.getEntity().consumeContent();
				throw new ApiException(response.getStatusLine().getStatusCode(),
						"reason");
			}

			InputStream is = response.getEntity().getContent();
			String jsonResponse = ServerClient.streamToString(is);
			JSONObject jo = new JSONObject(jsonResponse);
			return jo;
		} catch (IOException e) {
			throw new ApiException(-1, "server error");
		} catch (JSONException e) {
			throw new ApiException(-2, "parse error");
		}
	}

	public JSONObject createRequest() {
		// Milliseconds since the epoch, as a string.
		String timestamp = Long.toString(System.currentTimeMillis());
		JSONObject request = new JSONObject();
		try {

			request.put("install_id", deviceConfig.getInstallId());
			request.put("locale", deviceConfig.getLocale());
			request.put("os_version", deviceConfig.getOSVersion());
			request.put("device_id", deviceConfig.getDeviceId());
			request.put("device_model", deviceConfig.getDeviceModel());
			// The counters are only read here; DeviceConfig.incrementRuns advances them.
			request.put("run_number", deviceConfig.getRunNumber());
			request.put("run_number_this_version", deviceConfig
					.getRunNumberThisVersion());
			request.put("timezone_gmt_offset", deviceConfig.getTimeZoneOffset());
			request.put("client_timestamp", timestamp);
			request.put("appid", deviceConfig.getAppId());
			request.put("software_version", deviceConfig.getSoftwareVersion());
			request.put("os_type", deviceConfig.getOsType());
			request.put("data", new JSONArray());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * Replaces any earlier "data" value rather than appending to it.
	 */
	protected void addCommandToRequest(JSONObject request, JSONArray addme)
			throws JSONException {
		request.put("data", addme);
	}

	public JSONObject logoutRequest() {

		return null;
	}

	public JSONObject saveGameRequest() {

		return null;
	}

	/**
	 * Lower-case hex of the MD5 of the string's default-charset bytes, always 32 characters;
	 * returns null if the digest cannot be set up.
	 */
	public static String md5sum(String str) {
		try {
			StringBuilder sbMd5Hash = new StringBuilder();
			MessageDigest m = MessageDigest.getInstance("MD5");
			m.update(str.getBytes());
			byte[] data = m.digest();
			for (byte element : data) {
				sbMd5Hash.append(Character.forDigit((element >> 4) & 15, 16));
				sbMd5Hash.append(Character.forDigit(element & 15, 16));
			}
			return sbMd5Hash.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Decodes the stream as UTF-8 in chunks of up to 65536 characters until read returns -1; the
	 * stream is left open.
	 */
	public static String streamToString(final InputStream is)
			throws IOException {
		final char[] buffer = new char[0x10000];
		StringBuilder out = new StringBuilder();
		Reader in = new InputStreamReader(is, "UTF-8");
		int read;
		do {
			read = in.read(buffer, 0, buffer.length);
			if (read > 0) {
				out.append(buffer, 0, read);
			}
		} while (read >= 0);

		return out.toString();
	}
}
