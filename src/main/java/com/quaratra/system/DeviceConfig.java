/*
 * Gathers the device and app facts a server request reports: fixed identifiers, OS and build
 * values, the time zone offset, and launch counters kept in the default shared preferences. It
 * also holds a realtime host, port and two sign strings that callers set and read. It supplies the
 * default service endpoint, which the "tapservice" system property can override.
 */
package com.quaratra.system;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.TimeZone;

public class DeviceConfig {

	private static final String LOGTAG = "deviceconfig";

	private TelephonyManager telephony;

	private Context context;
	
	private String realtimeHost;
	private int realtimePort;
	private String realTimeSignString1 = "SIGN_STRING_1_PLACEHOLDER";
	private String realTimeSignString2 = "SIGN_STRING_2_PLACEHOLDER";

	private static final String DEFAULT_TAPSERVICE = "http://service.example/tapservice/api/";

	private SharedPreferences prefs;

	/**
	 * The log line already calls getDeviceId, so the telephony lookup first runs during
	 * construction.
	 */
	public DeviceConfig(Context ctx) {
		Log.d(LOGTAG, "init");
		context = ctx;
		telephony = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		Log.d(LOGTAG, "device config init: " + getDeviceId());
	}

	public String getOsType() {
		return "android";
	}

	/**
	 * Reads the version name of the package that owns a fixed application class name. It returns
	 * null when that package is not found, which turns the run counter key into "runnumber-null".
	 */
	public String getSoftwareVersion() {
		String s = null;
		try {
			ComponentName comp = new ComponentName(context,
					"com.quaratra.poker.PokerApplication");
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(
					comp.getPackageName(), 0);
			s = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return s;
	}

	/**
	 * The key carries the version name, so each new version reads 0 until incrementRuns stores a
	 * value for it.
	 */
	public int getRunNumberThisVersion() {
		return prefs.getInt("runnumber-" + getSoftwareVersion(), 0);
	}

	/**
	 * Adds one launch to both the overall counter and the current version's counter in a single
	 * commit; e.g. stored values 4 and 1 become 5 and 2.
	 */
	public void incrementRuns() {
		SharedPreferences.Editor e = prefs.edit();
		int run = getRunNumber();
		int versionrun = getRunNumberThisVersion();
		versionrun++;
		run++;
		e.putInt("runnumber-all", run);
		e.putInt("runnumber-" + getSoftwareVersion(), versionrun);
		e.commit();
	}

	public int getRunNumber() {
		return prefs.getInt("runnumber-all", 0);
	}

	public String getAppId() {
		return "com.tinycorp.poker";
	}

	public String getInstallId() {
		return "01";
	}

	public String getLocale() {
		return "en-US";
	}

	public String getOSVersion() {
		return Build.VERSION.SDK;
	}

	public String getDeviceId() {
		String deviceid = telephony.getDeviceId();
		if (deviceid == null) {
			Log.d(LOGTAG, "no telephony device id, using android_id");
			deviceid = Settings.Secure.getString(context
					.getContentResolver(),
					Settings.Secure.ANDROID_ID);

		}
		return deviceid;
	}

	public String getDeviceModel() {
		return Build.DEVICE;
	}

	

	public String getRealtimeHost() {
		return realtimeHost;
	}

	public void setRealtimeHost(String realtimeHost) {
		this.realtimeHost = realtimeHost;
	}

	public int getRealtimePort() {
		return realtimePort;
	}

	public void setRealtimePort(int realtimePort) {
		this.realtimePort = realtimePort;
	}

	public String getRealTimeSignString2() {
		return realTimeSignString2;
	}

	public void setRealTimeSignString2(String realTimeSignString2) {
		this.realTimeSignString2 = realTimeSignString2;
	}

	public String getRealTimeSignString1() {
		return realTimeSignString1;
	}

	public void setRealTimeSignString1(String realTimeSignString1) {
		this.realTimeSignString1 = realTimeSignString1;
	}

	// the "tapservice" system property points the app at another server
	public static String getDefaultTapservice() {
		return System.getProperty("tapservice", DEFAULT_TAPSERVICE);
	}

	/**
	 * Raw offset in whole seconds, without daylight saving; e.g. a zone one hour east gives
	 * 3600000 ms / 1000 = "3600".
	 */
	public String getTimeZoneOffset() {
		return String.valueOf(TimeZone.getDefault().getRawOffset() / 1000);
		
	}

	
}
