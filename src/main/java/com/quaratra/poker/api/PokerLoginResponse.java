/*
 * Parses the login reply into ready-to-use fields: the player comes from the last element of the
 * "response" array, and the first element's adHocConfigs supplies the realtime server settings,
 * the avatar list, optional splash modals and an optional billing catalog. All parsing happens
 * once in the constructor, and the getters and public fields then expose the results. Required
 * parts (Realtime, Avatar) are read with throwing getters, while optional ones use opt calls.
 */
package com.quaratra.poker.api;

import com.quaratra.poker.models.Player;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public  class PokerLoginResponse {
		/**
		 * Popup content taken from the splash config; the parser fills only title, bonus and text.
		 */
		public class ServerModal
		{
			public String title;
			public String bonus;
			public String text;
			public boolean morechipsButton;
			public boolean okbutton;
			
			public ServerModal(String title,String bonus,String text,boolean moreChips,boolean ok)
			{
				super();
				this.title=title;
				this.bonus=bonus;
				this.text=text;
				morechipsButton=moreChips;
				okbutton=ok;
			}
			public ServerModal()
			{
				
			}
		}
		/**
		 * One purchasable item from the billing config; the parser fills productid, description,
		 * price, chips and image, and leaves imageres at zero.
		 */
		public class CatalogEntry {
			public String productid;
			public String image;
			public double price;
			public String description;
			public long chips;
			public int imageres;
			
			public CatalogEntry(String productid,double price,long chips,String description,int imageresource)
			{
				super();
				this.productid=productid;
				this.price=price;
				this.chips=chips;
				this.description=description;
				this.imageres=imageresource;
			}
			public CatalogEntry() 
			{
			}

		}

		
		public JSONObject adhocs;
		public List<String> avatars;
		public List<CatalogEntry> itemCatalog;
		public List<ServerModal> modals;
		public String realtimeServer;
		public int realtimePort;
		
		/**
		 * Read as longs from Realtime.watchdogInterval and inactiveInterval; there is no setter,
		 * so only the constructor writes these two.
		 */
		private long realtimeWatchdog;
		private long realtimeInactive;
		public JSONArray iapconfig;
		
		public Player player;
		public String moreGamesConfig;

		public PokerLoginResponse(JSONObject jo) {
			try {
				// Defaults are set first so that if a JSONException stops parsing early, player,
				// avatars and modals are still non-null and hold whatever was parsed before the
				// failure.
				player = new Player();
				avatars = new ArrayList<String>();
				modals = new ArrayList<ServerModal>();
				JSONArray responses = jo.getJSONArray("response");
				// Example: with three entries in "response", the player comes from index 2, while
				// adhocs comes from index 0.
				JSONObject data = (JSONObject) responses.get(responses.length() - 1);
				player=new Player(data);
				adhocs = responses.getJSONObject(0).getJSONObject("adHocConfigs").getJSONObject("adhocs");
				itemCatalog=new ArrayList<CatalogEntry>();
				
				// getJSONObject, getString, getInt and getLong throw if Realtime or any of its
				// four keys is missing, which skips the rest of parsing, including avatars, modals
				// and the catalog.
				JSONObject realtime = adhocs.getJSONObject("Realtime");
				realtimeServer = realtime.getString("host");
				realtimePort = realtime.getInt("port");
				realtimeWatchdog = realtime.getLong("watchdogInterval");
				realtimeInactive = realtime.getLong("inactiveInterval");
				
				JSONArray avatararray = adhocs
						.getJSONObject("Avatar")
						.getJSONArray("available");
				for (int i = 0; i < avatararray.length(); i++) {
					String avatar = avatararray.getString(i);
					avatars.add(avatar);
				}
				// Splash and its android_modals array are optional; when either is absent, modals
				// stays empty.
				JSONObject splash = adhocs.optJSONObject("splash");
				if (splash!=null)
				{
					JSONArray modalsjson = splash.optJSONArray("android_modals");
					if (modalsjson!=null)
						for (int i = 0; i < modalsjson.length(); i++) {
							ServerModal m = new ServerModal();
							JSONObject model=modalsjson.optJSONObject(i);
							JSONObject ui=model==null ? null : model.optJSONObject("ui");
							// An entry that is not an object or has no ui is skipped.
							if (ui==null)
								continue;
							// optString turns a missing key into empty text rather than null, so a
							// modal without a bonus is still added.
							m.title=ui.optString("title");
							m.bonus=ui.optString("bonus");
							m.text=ui.optString("message");

							modals.add(m);
						}
				}


				
				
				// A missing android_billing leaves iapconfig null and itemCatalog empty;
				// getJSONObject(i) throws on a non-object element, which ends the loop but keeps
				// the entries already added.
				iapconfig = adhocs.optJSONArray("android_billing");
				if (iapconfig!=null)
				{
					for (int i = 0; i < iapconfig.length(); i++) {
						CatalogEntry ce=new CatalogEntry();
						ce.productid=iapconfig.getJSONObject(i).optString("productid");
						ce.description=iapconfig.getJSONObject(i).optString("description");
						// optDouble gives NaN and optLong gives zero when the key is missing.
						ce.price=iapconfig.getJSONObject(i).optDouble("price");
						ce.chips=iapconfig.getJSONObject(i).optLong("chips");
						ce.image=iapconfig.getJSONObject(i).optString("image");
						
						itemCatalog.add(ce);
					}
				}
		
				
			} catch (JSONException e) {
				// The exception is only printed, so the constructor still returns an object
				// holding whatever was parsed up to that point.
				e.printStackTrace();
			}
		}
 
		public List<String> getAvatars() {
			return avatars;
		}

		public String getRealtimeServer() {
			return realtimeServer;
		}

		public int getRealtimePort() {
			return realtimePort;
		}
		
		public JSONObject getAdhocs() {
			return adhocs;
		}

		public Player getPlayer() {
			return player;
		}

		public long getRealtimeWatchdog() {
			return realtimeWatchdog;
		}

		public long getRealtimeInactive() {
			return realtimeInactive;
		}


		


		/**
		 * The constructor never assigns moreGamesConfig, so it prints as null unless a caller sets
		 * it.
		 */
		@Override
		public String toString() {
			return "PokerLoginResponse [adhocs=" + adhocs + ", player=" + player
					+ ", moreGamesConfig=" + moreGamesConfig + ", avatars=" + avatars
					+ ", realtimeServer=" + realtimeServer + ", realtimePort="
					+ realtimePort + ", realtimeWatchdog=" + realtimeWatchdog
					+ ", realtimeInactive=" + realtimeInactive + "]";
		}

		public List<CatalogEntry> getItemCatalog() {
			return itemCatalog;
		}

		public List<ServerModal> getModals() {
			return modals;
		}

		
}
