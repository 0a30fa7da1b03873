package de.solraria.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.solraria.messaging.Constants;

/**
 * Static wrappers over the app's default SharedPreferences. Every setter uses commit(), which
 * writes to disk on the calling thread before returning. Its success result is ignored.
 */
public class Preferences 
{

	public static boolean isConnectToTisWebEnabled(Context mContext)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		// A missing key reads as true, so the option stays on until the user turns it off.
		boolean mIsConnectToTiSWeb = preferences.getBoolean(Constants.CONNECT_TO_TIS_WEB, true);
		return mIsConnectToTiSWeb;
	}
	
	public static void setConnectToTisWeb(Context mContext, boolean isChecked)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = preferences.edit();
		
		editor.putBoolean(Constants.CONNECT_TO_TIS_WEB, isChecked);
		editor.commit();
	}
	
	public static boolean isRateLater(Context mContext)
	{
		boolean isRateLater = false;
		return isRateLater;
	}
	
	public static boolean isRateNever(Context mContext)
	{
		boolean mIsRateNever = false;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		mIsRateNever = preferences.getBoolean(Constants.NEVER_RATE_APPLICATION, false);
		return mIsRateNever;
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
	
	public static String getCalendarDataDownloadDate(Context mContext)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		String calendarDataDownloadDate = preferences.getString(Constants.LAST_SYNCED_DATE_OF_CALENDAR_DATA, "");
		return calendarDataDownloadDate;
	}
	
	public static void setCalendarData(Context mContext, String carlenderData)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = preferences.edit();
		
		editor.putString(Constants.CALENDAR_DATA, carlenderData);
		editor.commit();
	}
	
	public static String getCalendarData(Context mContext)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		String calendarData = preferences.getString(Constants.CALENDAR_DATA, "");
		return calendarData;
	}
	
	public static void setOdometerStart(Context mContext, int odometerStart)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = preferences.edit();
		
		// This key contains a space. Renaming any key here leaves values already stored under the
		// old name unreadable.
		editor.putInt(Constants.ODOMETER_START, odometerStart);
		editor.commit();
	}
	
	public static int getOdometerStart(Context mContext)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		int odometerStart = preferences.getInt(Constants.ODOMETER_START, 0);
		return odometerStart;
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
		int odometerStop = preferences.getInt(Constants.ODOMETER_STOP, 0);
		return odometerStop;
	}
	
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
		String beginCountry = preferences.getString(Constants.COUNTRY_BEGIN, "");
		return beginCountry;
	}

	/**
	 * A missing key and a stored empty string both return "". Reading a key stored with another
	 * type throws ClassCastException, because SharedPreferences does not convert types.
	 */
	public static String getStringPreference(Context mContext, String key)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		String lastSyncedDateAndTime = preferences.getString(key, "");
		return lastSyncedDateAndTime;
	}
	
	public static void setStringPreference(Context mContext, String key, String value)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = preferences.edit();
		
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * A missing key reads as false, the same as a stored false.
	 */
	public static boolean getBooleanPreference(Context mContext, String key)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		boolean isBoolean = preferences.getBoolean(key, false);
		return isBoolean;
	}
	
	public static void setBooleanPreference(Context mContext, String key, boolean value)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = preferences.edit();
		
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	/**
	 * A missing key reads as 0, the same as a stored zero.
	 */
	public static int getIntPreference(Context mContext, String key)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		int pref = preferences.getInt(key, 0);
		return pref;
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
		int lastperformedActivity = 0;
		return lastperformedActivity;
	}
	
	public static void setLastPerformedActivity(Context mContext, int lastPerformedActivity)
	{
	}
	
	public static boolean getGPSEnabledSetting(Context mContext)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		// A missing key reads as true, so GPS data sending is on by default.
		boolean isGpsEnabled = preferences.getBoolean(Constants.GPS_DATA_ENABLED, true);
		return isGpsEnabled;
	}
	
	public static void setGPSEnabledSetting(Context mContext, boolean isChecked)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = preferences.edit();
		
		editor.putBoolean(Constants.GPS_DATA_ENABLED, isChecked);
		editor.commit();
	}
	
	/**
	 * Stored in milliseconds since the epoch. AppRater treats 0 as not yet recorded and writes 0
	 * to restart its wait.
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
		long milliseconds = preferences.getLong(Constants.DATE_OF_FIRST_LAUNCH, 0);
		return milliseconds;
	}
	
	/**
	 * AppRater prompts once this reaches five, and resets it to zero when the user postpones or
	 * declines.
	 */
	public static void setSmartLinkConnectivityCount(Context mContext, int smartLinkConnectedCount)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = preferences.edit();
		
		editor.putInt(Constants.SMARTLINK_CONNECTIVITY_COUNT, smartLinkConnectedCount);
		editor.commit();
	}
	
	public static int getSmartLinkConnectivityCount(Context mContext)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		int smartLinkConnectedCount = preferences.getInt(Constants.SMARTLINK_CONNECTIVITY_COUNT, 0);
		return smartLinkConnectedCount;
	}
}
