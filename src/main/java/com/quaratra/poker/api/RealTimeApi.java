/*
 * Declares the lifecycle of the realtime connection: connect, reconnect and status, plus the
 * watchdog, inactivity and reconnect intervals, timer resets and a message length limit.
 */
package com.quaratra.poker.api;

public interface RealTimeApi {

	public abstract void setInactiveInterval(int realtimeInactive);

	public abstract void setWatchdogInterval(int realtimeWatchdog);

	public abstract void resetWatchDogTimer();

	public abstract void resetInactiveTimer();

	public abstract void setReconnectInterval(int reconnectinterval);

	public abstract void reconnect();

	public abstract boolean connect();
	public abstract void setMaxMessageLength(int l);

	public abstract boolean isConnected();

}
