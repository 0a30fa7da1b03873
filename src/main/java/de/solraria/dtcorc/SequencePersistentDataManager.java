/*
 * Keeps two per-sequence printout options in the app's default SharedPreferences: whether times
 * are printed in UTC and whether the printout covers the current day. Each of three sequence IDs
 * maps to its own pair of keys, so every read, write or check switches on the ID and touches only
 * that ID's keys. Reads return true when a key was never stored, and `isValidSettingsStored` tells
 * callers whether either key of a pair has been saved. The single instance is created on the first
 * `getInstance` call and keeps that context's resources and preferences.
 */
package de.solraria.dtcorc;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

public class SequencePersistentDataManager
{
  /**
   * These strings are the stored preference names, so renaming one leaves values saved under the
   * old name unread, and each read then falls back to its default of true.
   */
  protected static final String PRINTOUT_DRIVER_DAY_UTC_TIME = "isDriverDayUTCTime";
  protected static final String PRINTOUT_DRIVER_ACTIVITIES_UTC_TIME = "isDriverActUTCTime";
  protected static final String PRINTOUT_VEHICLE_VDIAGRAM_UTC_TIME = "isVehicleDiagActUTCTime";
  protected static final String PRINTOUT_DRIVER_DAY_CURRENT_DAY = "isDriverDayCurrDay";
  protected static final String PRINTOUT_DRIVER_ACTIVITIES_CURRENT_DAY = "isDriverActCurrDay";
  protected static final String PRINTOUT_VEHICLE_VDIAGRAM_CURRENT_DAY = "isVehicleDiagActCurrDay";
  
  /**
   * Created lazily by `getInstance` and shared by all callers afterwards.
   */
  protected static SequencePersistentDataManager mInstance = null;
  protected Resources mAppResources;
  protected SharedPreferences mStoredSettings;

  /** returns the singleton instance of the manager */ 
  public static SequencePersistentDataManager getInstance(Context context)
  {
    /* check if the instance is already created */
    if(mInstance == null) 
    {
      // Only the first caller's context is used; the context passed on later calls is ignored.
      mInstance = new SequencePersistentDataManager(context);
    }
    
    /* return the singleton instance */
    return mInstance;
  }

  /* constructor is private, because only this class can use it */
  private SequencePersistentDataManager(Context context)
  {
    // read the start up parameters
    mAppResources = context.getResources();
    
    // read the stored settings of the application
    mStoredSettings = PreferenceManager.getDefaultSharedPreferences(context);
  }
  
  /**
   * Reports true when either key of the ID's pair exists, even if the other was never written. For
   * example, after only `storePrintoutTimeUTC(eSequenceID_Driver24HPrintout, false)`, this returns
   * true for that ID. Any other ID returns false.
   */
  public boolean isValidSettingsStored(ISequenceExecutor.SequenceID sequenceType)
  {
    boolean returnValue = false;
    switch(sequenceType)
    {
      case eSequenceID_Driver24HPrintout:
      {
        if((mStoredSettings.contains(PRINTOUT_DRIVER_DAY_UTC_TIME) == true) || 
           (mStoredSettings.contains(PRINTOUT_DRIVER_DAY_CURRENT_DAY) == true))
        {
          returnValue = true;
        }
        break;
      }  
      case eSequenceID_DriverActivitiesPrintout:
      {
        if((mStoredSettings.contains(PRINTOUT_DRIVER_ACTIVITIES_UTC_TIME) == true) || 
           mStoredSettings.contains(PRINTOUT_DRIVER_ACTIVITIES_CURRENT_DAY) == true)
        {
          returnValue = true;
        }
        break;
      }
      case eSequenceID_VehicleDiagramPrintout:
      {
        if((mStoredSettings.contains(PRINTOUT_VEHICLE_VDIAGRAM_UTC_TIME) == true) ||
           (mStoredSettings.contains(PRINTOUT_VEHICLE_VDIAGRAM_CURRENT_DAY) == true))
        {
          returnValue = true;
        }
        break;
      }  
      default: break;  
    }
    
    return returnValue;
  }
  
  public boolean isUTCPrintoutTime(ISequenceExecutor.SequenceID sequenceType)
  {
    /* default returnValue is set to local time */
    boolean returnValue = false;
    
    switch(sequenceType)
    {
      case eSequenceID_Driver24HPrintout:
      {
        // A known ID with no stored key reads as true (UTC). Only IDs outside the three cases keep
        // the initial false.
        returnValue = mStoredSettings.getBoolean(PRINTOUT_DRIVER_DAY_UTC_TIME, true);
        break;
      }
      case eSequenceID_DriverActivitiesPrintout:
      {
        returnValue = mStoredSettings.getBoolean(PRINTOUT_DRIVER_ACTIVITIES_UTC_TIME, true);
        break;
      }
      
      case eSequenceID_VehicleDiagramPrintout:
      {
        returnValue = mStoredSettings.getBoolean(PRINTOUT_VEHICLE_VDIAGRAM_UTC_TIME, true); 
        break;
      }
      default: break;
    }
    
    return returnValue;
  }
  
  /** returns whether the print out is made for the current day */
  public boolean printoutCurrentDay(ISequenceExecutor.SequenceID sequenceType)
  {
    // As with the UTC option, an unsaved key reads as true and an unlisted sequence ID gives
    // false.
    boolean returnValue = false;
    
    switch(sequenceType)
    {
      case eSequenceID_Driver24HPrintout:
      {
        returnValue = mStoredSettings.getBoolean(PRINTOUT_DRIVER_DAY_CURRENT_DAY, true);
        break;
      }
      case eSequenceID_DriverActivitiesPrintout:
      {
        returnValue = mStoredSettings.getBoolean(PRINTOUT_DRIVER_ACTIVITIES_CURRENT_DAY, true);
        break;
      }
      
      case eSequenceID_VehicleDiagramPrintout:
      {
        returnValue = mStoredSettings.getBoolean(PRINTOUT_VEHICLE_VDIAGRAM_CURRENT_DAY, true); 
        break;
      }
      default: break;
    }
    
    return returnValue;
  }
  
  /**
   * Writes only the UTC key of the given ID. For an unlisted ID the editor stays empty, but it is
   * still committed.
   */
  public void storePrintoutTimeUTC(ISequenceExecutor.SequenceID sequenceType, boolean useUTC)
  {
    SharedPreferences.Editor editor = mStoredSettings.edit();
    
    switch(sequenceType)
    {
      case eSequenceID_Driver24HPrintout:
      {
        editor.putBoolean(PRINTOUT_DRIVER_DAY_UTC_TIME, useUTC);
        break;
      }
      case eSequenceID_DriverActivitiesPrintout:
      {
        editor.putBoolean(PRINTOUT_DRIVER_ACTIVITIES_UTC_TIME, useUTC); 
        break;
      }
      case eSequenceID_VehicleDiagramPrintout:
      {
        editor.putBoolean(PRINTOUT_VEHICLE_VDIAGRAM_UTC_TIME, useUTC);
        break;
      }
      default: break;
    }
    
    /* make sure editor is stored and made available */
    editor.commit();
  }
  
  /**
   * Counterpart of `storePrintoutTimeUTC` for the current-day keys. Either store call alone is
   * enough to make `isValidSettingsStored` true for that ID.
   */
  public void storePrintoutCurrentDay(ISequenceExecutor.SequenceID sequenceType, boolean currDay)
  {
    SharedPreferences.Editor editor = mStoredSettings.edit();
    
    switch(sequenceType)
    {
      case eSequenceID_Driver24HPrintout:
      {
        editor.putBoolean(PRINTOUT_DRIVER_DAY_CURRENT_DAY, currDay);
        break;
      }
      case eSequenceID_DriverActivitiesPrintout:
      {
        editor.putBoolean(PRINTOUT_DRIVER_ACTIVITIES_CURRENT_DAY, currDay); 
        break;
      }
      case eSequenceID_VehicleDiagramPrintout:
      {
        editor.putBoolean(PRINTOUT_VEHICLE_VDIAGRAM_CURRENT_DAY, currDay);
        break;
      }
      default: break;
    }
    
    /* make sure editor is stored and made available */
    editor.commit();
  }
}
