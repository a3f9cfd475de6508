/*
 * Keeps one TCP link to a real-time poker server, sends signed JSON game requests over it, and
 * passes server replies on to the rest of the app. connect() builds a Netty pipeline for the
 * socket and starts a background watchdog loop. Each request method builds an envelope from
 * slowpoke.createRequest(), signs and writes it through createFutureRequest, then blocks until the
 * write ends. The inner handler stamps lastMsg and lastDog, which the watchdog reads to spot
 * lagging, dead or idle links, and it posts replies to app.gameHandler and as broadcast intents.
 * disconnect() sets the disconnecting flag that ends the watchdog loop.
 */
package com.quaratra.poker.api;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.quaratra.poker.PokerApplication;
import com.quaratra.poker.models.Table;
import com.quaratra.system.DeviceConfig;
import com.quaratra.system.ServerClient;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.ChannelEvent;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.socket.oio.OioClientSocketChannelFactory;
import org.jboss.netty.handler.codec.frame.LengthFieldPrepender;
import org.jboss.netty.handler.codec.string.StringEncoder;
import org.json.JSONException;
import org.json.JSONObject;

public class RealTimePokerClient implements RealTimePokerApi {
	
	private static final String LOGTAG = "realtimepokerclient";
	
	/**
	 * Shared application object, used for config, local player data, the game handler, the table
	 * list and broadcasts.
	 */
	private PokerApplication app = PokerApplication.getApplication();
	/**
	 * Supplies the base request object; each request method adds a "data" member to it.
	 */
	private PokerServerApi slowpoke;
	/**
	 * One factory for all connects, so its cached thread pool is reused. Oio sockets block, using
	 * one thread per open channel.
	 */
	private OioClientSocketChannelFactory scf;
	
	/**
	 * Future of the latest connect attempt; null until connect() first runs, and every write
	 * reaches the Channel through it.
	 */
	private ChannelFuture pokerChannel;
	/**
	 * Result of the last connect attempt only; isConnected() also checks the live channel.
	 */
	private boolean connected;
	
	/**
	 * Volatile so the watchdog thread sees the change; connect() clears it again after a
	 * successful connect.
	 */
	public volatile boolean disconnecting = false;  //stops watchdog thread
	
	/**
	 * Held so connect() starts a new loop only when none exists or the last one has finished.
	 */
	private WatchDogThread watchDogTask;
	
	private String host;
	private int port;
	// store dog timers
	private volatile long lastMsg; // last app message sent by server
	/**
	 * Written by the I/O thread and by connect(), read by the watchdog thread, hence volatile like
	 * lastMsg.
	 */
	private volatile long lastDog; // last watchdog message sent by server
	
	/**
	 * These two strings wrap the payload before hashing; see createFutureRequest.
	 */
	private String signString1;
	private String signString2;

	/**
	 * Signing strings are read once here, while host and port are read again on every connect().
	 */
	public RealTimePokerClient() {
		DeviceConfig dconfig = app.getDeviceConfig();
		
		slowpoke = app.getPokerApi();
		
		signString1 = dconfig.getRealTimeSignString1();
		signString2 = dconfig.getRealTimeSignString2();
		
		scf = new OioClientSocketChannelFactory(Executors.newCachedThreadPool());
	}

	@Override
	public void disconnect() {
		// Set before closing so the watchdog loop exits at its next check instead of reporting the
		// closed channel.
		this.disconnecting=true;
		// Null before the first connect(); otherwise blocks until the close completes.
		if (pokerChannel != null) 
			pokerChannel.getChannel().close().awaitUninterruptibly();		
	}
	
	
	@Override
	public void reconnect()
	{
		Log.d(LOGTAG, "reconnecting...");
		// If connect() fails, disconnecting stays true, so no watchdog runs until a later connect
		// succeeds.
		disconnect();
		connect();
	}
	
	@Override
	public synchronized boolean connect() {
		
		if (pokerChannel != null && pokerChannel.getChannel().isConnected()) {
			Log.d(LOGTAG,"poker rt already connected");
			return true; //already connected
		}
		
		ClientBootstrap bootstrap = new ClientBootstrap(scf);
	    // Reset before connecting so the watchdog's 4 s and 10 s windows start now, not from an
	    // old ack.
	    lastDog = System.currentTimeMillis();
	    
	    // Configure the socket options.
	    bootstrap.setOption("tcpNoDelay", true);
	    bootstrap.setOption("keepAlive", true);		
	    // Bounds the blocking wait below to about ten seconds when the host does not answer.
	    bootstrap.setOption("connectTimeoutMillis", 10000);
	    
	    // Set up the event pipeline factory.
	    bootstrap.setPipelineFactory(new RealTimePokerPipelineFactory());
	    
	    // get connection settings
	    host = app.getDeviceConfig().getRealtimeHost();
	    port = app.getDeviceConfig().getRealtimePort();
	    
	    Log.d(LOGTAG, "connecting to " + host + ":" + port);
	    // connect() returns at once; the next line blocks until the attempt succeeds or fails.
	    this.pokerChannel = bootstrap.connect(new InetSocketAddress(host, port));

	    // wait for the connection attempt to finish
	    this.pokerChannel.awaitUninterruptibly().getChannel();
	    this.connected = this.pokerChannel.isSuccess();
	    if (!this.connected)
	    {
	    	// A failed future carries its cause; it is only printed and false is returned.
	    	pokerChannel.getCause().printStackTrace();	    	
	    }	    
	    else
	    {
	    	disconnecting = false;
	    	// If the old task is still sleeping after a quick reconnect, the flag cleared above
	    	// keeps its loop running, and that task is reused.
	    	if (watchDogTask == null 
	    			|| watchDogTask.getStatus() == AsyncTask.Status.FINISHED)
	    	{
	    		watchDogTask = new WatchDogThread();
	    		watchDogTask.execute();
	    	}
	    	// Starts the 60 s idle window at connect time.
	    	lastMsg = System.currentTimeMillis();
	    }
	    
	    return this.connected;
	}
	
	
	/**
	 * Called by the handler on each "watchdogack" reply.
	 */
	public void watchDogReceived()
	{
		lastDog = System.currentTimeMillis();
	}

	
	/**
	 * Sends data as "<md5 of signString1 + data + signString2> <data>", with one space between
	 * hash and payload, so the hash covers exactly the text after the space. Returns null when
	 * connect() fails, and every caller checks for that.
	 */
	private ChannelFuture createFutureRequest(String data)
	{
		// no request is written to a channel that could not connect
		if (!this.connect())
			return null;
		String signature = ServerClient.md5sum(signString1 + data + signString2);		
		ChannelFuture future = pokerChannel.getChannel().write(signature + ' ' + data);
		return future;
	}
	


	@Override
	public void resetSession() {
		
		// Every request has the same shape: the base request with "data" holding player_id, type
		// and info. A JSONException is only printed, and the possibly partial request is still
		// sent.
		JSONObject request = slowpoke.createRequest();
		JSONObject data = new JSONObject();
		try {
			
			data.put("info", new JSONObject());			
			data.put("player_id", app.getLocalPlayer().getPlayerId());
			data.put("type", "resetSession");
			request.put("data", data);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		ChannelFuture future = this.createFutureRequest(request.toString());  //create channelfuture
		// Waits for the write to finish, whether it succeeds or fails; the outcome is not checked.
		if (future != null)	future.awaitUninterruptibly();
		
	}

	@Override
	public void watchTable(String tableid) {
		
		JSONObject request = slowpoke.createRequest();
		JSONObject data = new JSONObject();
		
		try {

			JSONObject info = new JSONObject();
			// The table id goes in info, not at the top of data.
			info.put("table_id", tableid);
			data.put("info", info);					
			data.put("player_id", app.getLocalPlayer().getPlayerId());
			data.put("type", "watchTable");
			request.put("data", data);

			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ChannelFuture future = this.createFutureRequest(request.toString());  //create channelfuture
		if (future != null)	future.awaitUninterruptibly();


	}

	@Override
	public void playNow() {
		
		JSONObject request = slowpoke.createRequest();

		JSONObject data = new JSONObject();
		
		try {
			
			JSONObject info = new JSONObject();
			// Nickname and avatar come from the local player, not from arguments as in
			// sitDownAtTable.
			info.put("nickname", app.getLocalPlayer().getNickname());
			info.put("avatar_id", app.getLocalPlayer().getAvatarId());
			data.put("player_id", app.getLocalPlayer().getPlayerId());
			data.put("type", "playNow");
			data.put("info", info);
			request.put("data", data);

			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ChannelFuture future = this.createFutureRequest(request.toString());  //create channelfuture
		if (future != null)	future.awaitUninterruptibly();

	}



	@Override
	public void needUpdatedTableInfo() {

		JSONObject request = slowpoke.createRequest();
		
		JSONObject data = new JSONObject();

		try {
			
				data.put("player_id", app.getLocalPlayer().getPlayerId());
				data.put("info", new JSONObject());
				data.put("type", "needUpdatedTableInfo");
				request.put("data", data);
					
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ChannelFuture future = this.createFutureRequest(request.toString());  //create channelfuture
		if (future != null)	future.awaitUninterruptibly();
	}



	@Override
	public void needUpdatedAccountInfo() {

		JSONObject request = slowpoke.createRequest();
		
		JSONObject data = new JSONObject();

		try {
			
				data.put("player_id", app.getLocalPlayer().getPlayerId());
				data.put("info", new JSONObject());
				data.put("type", "needUpdatedAccountInfo");
				request.put("data", data);
					
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ChannelFuture future = this.createFutureRequest(request.toString());  //create channelfuture
		if (future != null)	future.awaitUninterruptibly();
	}

	@Override
	public void sitDownAtTable(String id, int seatnum, long buyin, int playerId, String nickname, String avatarid) {

		JSONObject request = slowpoke.createRequest();
		
		JSONObject data = new JSONObject();

		try {
			
				JSONObject info = new JSONObject();
				info.put("table_id", id);
				info.put("buy_in", buyin);
				info.put("nickname", nickname);
				info.put("seat_num", seatnum);
				info.put("avatar_id", avatarid);
				// Uses the player id passed in rather than the local player's.
				data.put("player_id", playerId);
				data.put("info", info);
				data.put("type", "sitDownAtTable");
				request.put("data", data);
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ChannelFuture future = this.createFutureRequest(request.toString());  //create channelfuture
		if (future != null)	future.awaitUninterruptibly();
	}

	@Override
	public void standUpFromTable(int playerid) {

		JSONObject request = slowpoke.createRequest();
		
		JSONObject data = new JSONObject();
		
		try {
			
			// An empty info object is still sent, as with the other seat actions below.
			JSONObject info = new JSONObject();
			data.put("player_id", playerid);
			data.put("info", info);
			data.put("type", "standUpFromTable");
			request.put("data", data);
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ChannelFuture future = this.createFutureRequest(request.toString());  //create channelfuture
		if (future != null)	future.awaitUninterruptibly();
	}

	@Override
	public void leaveTable(int playerid) {
		JSONObject request = slowpoke.createRequest();
		
		JSONObject data = new JSONObject();
		
		try {
			
			JSONObject info = new JSONObject();
			data.put("player_id", playerid);
			data.put("info", info);
			data.put("type", "leaveTable");
			request.put("data", data);
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ChannelFuture future = this.createFutureRequest(request.toString());  //create channelfuture
		if (future != null)	future.awaitUninterruptibly();
	}



	@Override
	public void sitIn(int playerid) {

		JSONObject request = slowpoke.createRequest();
		
		JSONObject data = new JSONObject();
		
		try {
			
			JSONObject info = new JSONObject();
			data.put("player_id", playerid);
			data.put("info", info);
			data.put("type", "sitIn");
			request.put("data", data);
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ChannelFuture future = this.createFutureRequest(request.toString());  //create channelfuture
		if (future != null)	future.awaitUninterruptibly();
		
	}



	@Override
	public void sitOut(int playerId) {

		JSONObject request = slowpoke.createRequest();
		
		JSONObject data = new JSONObject();
		
		try {
			
			JSONObject info = new JSONObject();		
			data.put("player_id", playerId);
			data.put("info", info);
			data.put("type", "sitOut");
			request.put("data", data);
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ChannelFuture future = this.createFutureRequest(request.toString());  //create channelfuture
		if (future != null)	future.awaitUninterruptibly();
		
	}
	
	

	private String generateGuid() {
		
		return "---";
	}

	@Override
	public void bet(int playerid, long amount) {
		
		JSONObject request = slowpoke.createRequest();
		
		JSONObject data = new JSONObject();
		
		try {

			JSONObject info = new JSONObject();
			// The only request here that carries an amount; it is sent with type "playerBet".
			info.put("amount", amount);
			data.put("player_id", playerid);
			data.put("info", info);
			data.put("type", "playerBet");
			request.put("data", data);
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ChannelFuture future = this.createFutureRequest(request.toString());  //create channelfuture
		if (future != null)	future.awaitUninterruptibly();
		
	}


	@Override
	public void call(int playerid) {
		// Call and check both send "playerCalled".
		this.check(playerid);
	}


	@Override
	public void check(int playerid) {

		JSONObject request = slowpoke.createRequest();

		JSONObject data = new JSONObject();
		
		try {

			JSONObject info = new JSONObject();
			data.put("player_id", playerid);			
			data.put("info", info);
			data.put("type", "playerCalled");
			request.put("data", data);
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		

		ChannelFuture future = this.createFutureRequest(request.toString());  //create channelfuture
		if (future != null)	future.awaitUninterruptibly();

	}



	@Override
	public void fold(int playerid) {

		JSONObject request = slowpoke.createRequest();
		
		JSONObject data = new JSONObject();
		
		
		try {

			JSONObject info = new JSONObject();
			data.put("player_id", playerid);
			data.put("info", info);
			data.put("type", "playerFolded");
			request.put("data", data);
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		ChannelFuture future = this.createFutureRequest(request.toString());  //create channelfuture
		if (future != null)	future.awaitUninterruptibly();

	}


	/**
	 * Builds and sends nothing.
	 */
	@Override
	public void needTableSeatConfirmation(String tableid, int seatnum) {
		
	}
	
	
	
	/**
	 * While connected is false, the && stops evaluation, so a null pokerChannel is never
	 * dereferenced.
	 */
	@Override
	public boolean isConnected()
	{
		// the link can drop after connect, from either end
		return connected && pokerChannel.getChannel().isConnected();
	}
	
	
	/** Settings not supported by this client; no-ops **/
	
	public void setDelimiterData(String regex) {
	}

	@Override
	public void setMaxMessageLength(int intvl) {
	}

	@Override
	public void setWatchdogInterval(int intvl) {
		
	}

	@Override
	public void setInactiveInterval(int intvl) {
	}

	@Override
	public void setReconnectInterval(int intvl) {
	}

	
	@Override
	public void resetWatchDogTimer()
	{
	}
	
	@Override
	public void resetInactiveTimer()
	{
	}	
	
	
	
	/**
	 * Builds a new pipeline, with its own handler, for each connect() call.
	 */
	private class RealTimePokerPipelineFactory implements ChannelPipelineFactory {

		@Override
		public ChannelPipeline getPipeline() throws Exception {
			
			// Create a default pipeline implementation.
			ChannelPipeline pipeline = Channels.pipeline();
			
			//start the gzip pipeline for the actual game
			pipeline.addLast("frameEncoder", new LengthFieldPrepender(4));
			// Outgoing writes pass through the handlers from last to first, so StringEncoder turns
			// the String into bytes before LengthFieldPrepender adds the 4-byte length.
			pipeline.addLast("encoder", new StringEncoder());
			// The handler casts every message to String, so this decoder must pass up Strings.
			pipeline.addLast("frameDecoder", new PokerGZIPFrameDecoder(512000, 0, 4, 0, 4) );
			//end the gzip pipeline for the actual game
		
			pipeline.addLast("handler", new RealTimePokerHandler());
			return pipeline;
		}

	}
	
	

	/**
	 * Runs on the socket's I/O thread; lastMsg and lastDog are volatile for the watchdog thread
	 * that reads them.
	 */
	private class RealTimePokerHandler extends SimpleChannelUpstreamHandler {

		@Override
		public void messageReceived(ChannelHandlerContext ctx, final MessageEvent e) throws Exception {
			
			try {
			
				// A non-String message throws ClassCastException, which the catches below do not
				// handle, so it reaches exceptionCaught and closes the channel.
				String msg = (String) e.getMessage();
								
				// Reply to the "watchdog" string the watchdog loop writes. It updates lastDog
				// only, so watchdog traffic never counts as activity for the 60 s idle check.
				if (msg.equals("watchdogack"))
				{
					watchDogReceived();
				}
				else
				{  //possibly json

					lastMsg = System.currentTimeMillis();

				// Non-JSON text throws JSONException here; it is caught below and the message is
				// dropped.
				JSONObject jo = new JSONObject(msg);
				RealTimeApiResponse response = new RealTimeApiResponse(jo);
						
				// The message type goes in obj and the full JSON text under "response", for the
				// game handler to read.
				Message gamemsg = app.gameHandler.obtainMessage();
				gamemsg.obj = response.getMsgType();
				
				Bundle data = new Bundle();
				data.putString("response", jo.toString());

				gamemsg.setData(data);
				app.gameHandler.sendMessage(gamemsg);
				
				// The table list is built apart and handed over whole, so the screen that reads
				// app.tables never sees it part built or emptied by a message without tables.
				if (response.getTablesJSON() != null)
				{
					List<Table> tables = new ArrayList<Table>();
					for (int i=0; i<response.getTablesJSON().length(); i++)
					{	
						JSONObject t = response.getTablesJSON().getJSONObject(i);
						Table table = new Table(t);
						tables.add(table);
					}
					app.tables = tables;
				}
				// Only these two types are broadcast as well; the updatedTableInfo intent has no
				// "data" extra.
				if (response.getMsgType() == RTAPI.accountUpdated || 
					response.getMsgType() == RTAPI.updatedTableInfo)
				{
					Intent intent = new Intent();
					intent.setAction(response.getMsgType().toString());
					if (response.getMsgType()!=RTAPI.updatedTableInfo)
						intent.putExtra("data", response.toJSON().toString());
					app.sendBroadcast(intent);
					
				}
				
				}
			} catch (JSONException je)
			{
				je.printStackTrace();
			}
			catch (IndexOutOfBoundsException ioobe)
			{
				ioobe.printStackTrace();
				Log.d(LOGTAG, "checksum/json split error");
			}
            
		}

		
		
		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
			// Close the connection when an exception is raised.
			super.exceptionCaught(ctx, e);
			// Closes the channel and tells listeners with an empty JSON payload; the watchdog then
			// logs the closed channel until disconnect() is called.
			e.getChannel().close();
			Intent intent = new Intent();
			intent.setAction(RTAPI.disconnected.toString());
			intent.putExtra("data", "{}");
			
			app.sendBroadcast(intent);
			
			Log.d(LOGTAG, e.toString());
		}

		@Override
		public void handleUpstream(ChannelHandlerContext ctx, ChannelEvent e)
				throws Exception {
			super.handleUpstream(ctx, e);
		}
		
	}
	
	/**
	 * Background loop that pings the server about once a second and judges link health from the
	 * time since the last ack and the last real message.
	 */
	private class WatchDogThread extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params) {
			
			//set watchdog on auto resend thread
			while (!disconnecting)
			{
			
				try {
					// An interrupt only cuts one sleep short; the loop keeps running until
					// disconnecting is set.
					Thread.sleep(1000L);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
				
				
				// A closed channel is only logged; the loop goes on and skips the health checks.
				if (pokerChannel != null && !pokerChannel.getChannel().isConnected())
				{
					Log.d(LOGTAG, "disconnected channel");
				}
				else
				{
					Log.d(LOGTAG, "sending watchdog...");
					// Blocks until the ping is written, so each cycle lasts the second of sleep
					// plus the write time.
					ChannelFuture future = pokerChannel.getChannel().write("watchdog");
					future.awaitUninterruptibly();								
							
				
					//check if zombie connection
					if (System.currentTimeMillis() - lastDog > 10000L) //10 seconds
					{
						Log.d(LOGTAG, "zombie connection...");
						// disconnect() sets disconnecting, so this loop ends after this pass; the
						// listener that receives the broadcast decides whether to reconnect.
						disconnect();
						Intent intent = new Intent();
						intent.setAction(RTAPI.reconnect.toString());
						intent.putExtra("data", "{}");
						
						app.sendBroadcast(intent);
					}
					else if (System.currentTimeMillis() - lastDog > 4000L) //4 seconds
					{
						Log.d(LOGTAG, "lagged connection...");
						Intent intent = new Intent();
						intent.setAction(RTAPI.networkTrouble.toString());
						intent.putExtra("data", "{}");
						
						app.sendBroadcast(intent);
					}
					else if (System.currentTimeMillis() - lastMsg > 60000L)
					{
						Log.d(LOGTAG, "idle connection...");
						disconnect();
						
						Log.d(LOGTAG, "killed.");
						Intent intent = new Intent();
						intent.setAction(RTAPI.disconnected.toString());
						intent.putExtra("data", "{}");
						
						app.sendBroadcast(intent);
					}
				}
			}
			
			// Reached only after disconnecting is set, either by disconnect() or by the zombie and
			// idle branches above.
			Log.d(LOGTAG, "disconnecting");
			return null;
		}
		
	}



}
