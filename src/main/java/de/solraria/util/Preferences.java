/*
 * Thin static accessors over the app's default SharedPreferences, mostly get/set pairs on one key
 * from Constants or on a key the caller supplies. Each accessor that touches storage fetches the
 * preferences from the given context, so the class itself holds no state. Setters use commit,
 * which writes to disk before returning, and ignore its boolean result. Getters fall back to fixed
 * defaults when a key is absent: true for the two feature switches, false for flags, an empty
 * string for text and 0 for numbers. AppRater relies on those zero defaults to mean "not yet
 * recorded".
 */
package de.solraria.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.solraria.messaging.Constants;

public class Preferences 
{

	/**
	 * Defaults to true, so the feature counts as enabled until a false value has been stored.
	 */
	public static boolean isConnectToTisWebEnabled(Context mContext)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		return preferences.getBoolean(Constants.CONNECT_TO_TIS_WEB, true);
	}
	
	/**
	 * commit blocks the calling thread until the write finishes, including when it is called from
	 * the UI thread.
	 */
	public static void setConnectToTisWeb(Context mContext, boolean isChecked)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = preferences.edit();
		
		editor.putBoolean(Constants.CONNECT_TO_TIS_WEB, isChecked);
		editor.commit();
	}
	
	public static boolean isRateLater(Context mContext)
	{
		return false;
	}
	
	/**
	 * Reads the same key that AppRater also checks through getBooleanPreference, so both calls see
	 * the same stored flag.
	 */
	public static boolean isRateNever(Context mContext)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		return preferences.getBoolean(Constants.NEVER_RATE_APPLICATION, false);
	}
	
	public static void setRateNever(Context mContext, boolean mRateStatus)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(Constants.NEVER_RATE_APPLICATION, true);
		editor.commit();
	}

	public static void setCalendarDataDownloadDate(Context mContext, String calendarDataDownloadDate)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = preferences.edit();
		
		editor.putString(Constants.LAST_SYNCED_DATE_OF_CALENDAR_DATA, calendarDataDownloadDate);
		editor.commit();
	}
	
	/**
	 * Returns an empty string when nothing has been stored, so callers cannot tell an unset date
	 * from a stored empty one.
	 */
	public static String getCalendarDataDownloadDate(Context mContext)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		return preferences.getString(Constants.LAST_SYNCED_DATE_OF_CALENDAR_DATA, "");
	}
	
	public static void setCalendarData(Context mContext, String carlenderData)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = preferences.edit();
		
		editor.putString(Constants.CALENDAR_DATA, carlenderData);
		editor.commit();
	}
	
	/**
	 * Uses the same empty-string fallback as the download date, and returns the stored text
	 * exactly as setCalendarData saved it.
	 */
	public static String getCalendarData(Context mContext)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		return preferences.getString(Constants.CALENDAR_DATA, "");
	}
	
	public static void setOdometerStart(Context mContext, int odometerStart)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = preferences.edit();
		
		editor.putInt(Constants.ODOMETER_START, odometerStart);
		editor.commit();
	}
	
	/**
	 * 0 is returned both when the value was never set and when 0 was stored.
	 */
	public static int getOdometerStart(Context mContext)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		return preferences.getInt(Constants.ODOMETER_START, 0);
	}
	
	public static void setOdometerStop(Context mContext, int odometerStop)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = preferences.edit();
		
		editor.putInt(Constants.ODOMETER_STOP, odometerStop);
		editor.commit();
	}
	
	public static int getOdometerStop(Context mContext)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		return preferences.getInt(Constants.ODOMETER_STOP, 0);
	}
	
	/**
	 * The country is stored as the plain string given, with no check of its format.
	 */
	public static void setBeginCountry(Context mContext, String beginCountry)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = preferences.edit();
		
		editor.putString(Constants.COUNTRY_BEGIN, beginCountry);
		editor.commit();
	}
	
	public static String getBeginCountry(Context mContext)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		return preferences.getString(Constants.COUNTRY_BEGIN, "");
	}

	/**
	 * The generic accessors use whatever key the caller passes; reading a key that was stored with
	 * a different type makes SharedPreferences throw ClassCastException instead of returning the
	 * default.
	 */
	public static String getStringPreference(Context mContext, String key)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		return preferences.getString(key, "");
	}
	
	public static void setStringPreference(Context mContext, String key, String value)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = preferences.edit();
		
		editor.putString(key, value);
		editor.commit();
	}
	
	public static boolean getBooleanPreference(Context mContext, String key)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		return preferences.getBoolean(key, false);
	}
	
	public static void setBooleanPreference(Context mContext, String key, boolean value)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = preferences.edit();
		
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	/**
	 * Missing keys yield 0, matching the numeric defaults of the dedicated getters.
	 */
	public static int getIntPreference(Context mContext, String key)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		return preferences.getInt(key, 0);
	}
	
	public static void setIntPreference(Context mContext, String key, int value)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = preferences.edit();
		
		editor.putInt(key, value);
		editor.commit();
	}
	
	public static int getLastperformedActivity(Context mContext)
	{
		return 0;
	}
	
	public static void setLastPerformedActivity(Context mContext, int lastPerformedActivity)
	{
	}
	
	/**
	 * Like the connection switch, GPS data defaults to enabled when no value is stored.
	 */
	public static boolean getGPSEnabledSetting(Context mContext)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		return preferences.getBoolean(Constants.GPS_DATA_ENABLED, true);
	}
	
	public static void setGPSEnabledSetting(Context mContext, boolean isChecked)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = preferences.edit();
		
		editor.putBoolean(Constants.GPS_DATA_ENABLED, isChecked);
		editor.commit();
	}
	
	/**
	 * AppRater writes 0 here to clear the start time, and getDateOfFirstLaunch then reports it the
	 * same as a key that was never set.
	 */
	public static void setDateOfFirstLaunch(Context mContext, long milliseconds)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = preferences.edit();
		
		editor.putLong(Constants.DATE_OF_FIRST_LAUNCH, milliseconds);
		editor.commit();
	}
	
	public static long getDateOfFirstLaunch(Context mContext)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		return preferences.getLong(Constants.DATE_OF_FIRST_LAUNCH, 0);
	}
	
	/**
	 * Overwrites the count with the value given; it does not add to the stored value.
	 */
	public static void setSmartLinkConnectivityCount(Context mContext, int smartLinkConnectedCount)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = preferences.edit();
		
		editor.putInt(Constants.SMARTLINK_CONNECTIVITY_COUNT, smartLinkConnectedCount);
		editor.commit();
	}
	
	/**
	 * AppRater compares this against a threshold of five and resets it to 0 from its dialog.
	 */
	public static int getSmartLinkConnectivityCount(Context mContext)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		return preferences.getInt(Constants.SMARTLINK_CONNECTIVITY_COUNT, 0);
	}
}
