/*
 * Collects seven driver-1 tachograph values as strings through DataListener callbacks requested in
 * the constructor, and derives from them the remaining allowed driving time, the time to the next
 * break and the next break type. Values land in fields only via onDataReceived, and every
 * computing getter parses them with Integer.parseInt on each call, so a field not yet delivered,
 * or non-numeric, throws NumberFormatException. getTimeToNextBreak builds on
 * getAllowedDailyDrivingTimeLeft.
 */
package de.solraria.trucklot.dtco;

import android.content.Context;
import android.util.Log;

import de.solraria.trucklot.dtco.objects.DtcoData;

public class DtcoBreakCalculator implements DtcoData.DataListener {
    
    private boolean ready = true;
    
    private Context mContext;
    
    private static final String TAG = "DtcoBreakCalculator";
    
    /**
     * Constructor for setting current context. Requests the driver values from DtcoDataManager
     * 
     * @param context
     */
    public DtcoBreakCalculator(Context context) {
        mContext = context;
        dtcoDataMgr = new DtcoDataManager(mContext);
        // Each request names this object as listener; results arrive in onDataReceived and
        // failures only in onError.
        dtcoDataMgr.getDriver1ContinuousDrivingTime(this);
        dtcoDataMgr.getDriver1CumulativeBreakTime(this);
        dtcoDataMgr.getDriver1CurrentWeeklyDrivingTime(this);
        dtcoDataMgr.getDriver1CumulatedDrivingTimePreviousAndCurrentWeek(this);
        dtcoDataMgr.getDriver1NumberOfTimes9hDailyDrivingTimesExceeded(this);
        dtcoDataMgr.getDriver1TimeLeftUntilNewRestPeriod(this);
        dtcoDataMgr.getDriver1CurrentDailyDrivingTime(this);
    }
    
    /**
     * To get current status
     * 
     * @return string with current values all together
     */
    public String getDrivingTime() {
        String returnSTring = "";
        if (ready) {
            // Missing values appear as the text null; lines follow the request order of the
            // constructor.
            returnSTring = "" + continousDrivingTime + "\n" + cumulativeBreakTime + "\n" + currentWeeklyDrivingTime
                    + "\n" + cumulatedDrivingTimePreviousAndCurrentWeek + "\n" + numberOfTimes9hDailyDrivingTimesExceeded
                    + "\n" + timeLeftUntilNewRestPeriod + "\n" + currentDailyDrivingTime;
        } else {
        	returnSTring = "error";
        }
        return returnSTring;
    }
    
    public static enum DriverStatus {
        WARN_WEEK_OVERDRIVE, WARN_2WEEKS_OVERDRIVE
    }
    
    String continousDrivingTime = null;
    String cumulativeBreakTime = null;
    String currentWeeklyDrivingTime = null;
    String cumulatedDrivingTimePreviousAndCurrentWeek = null;
    String numberOfTimes9hDailyDrivingTimesExceeded = null;
    String timeLeftUntilNewRestPeriod = null;
    String currentDailyDrivingTime = null;
    
    public int getAllowedDailyDrivingTimeLeft() {
        // Stays -1 when the weekly value exceeds 3360 or the two-week value exceeds 5400.
        int timeLeft = -1;
        
        if (Integer.parseInt(currentWeeklyDrivingTime) <= 3360 && Integer.parseInt(cumulatedDrivingTimePreviousAndCurrentWeek) <= 5400) {
            
            // Example: weekly 3000, two-week 5000, exceeded count 1, daily 200 gives 600 - 200 =
            // 400, capped to 3360 - 3000 = 360; the two-week remainder 400 is not smaller, so 360
            // is returned.
            if (Integer.parseInt(numberOfTimes9hDailyDrivingTimesExceeded) < 2) {
                timeLeft = 600 - Integer.parseInt(currentDailyDrivingTime);
            } else {
                // A count of 2 or more lowers the base to 540; a daily value above the base gives
                // a negative result, e.g. 620 against 600 gives -20.
                timeLeft = 540 - Integer.parseInt(currentDailyDrivingTime);
            }
            
            if ((3360 - Integer.parseInt(currentWeeklyDrivingTime)) < timeLeft) {
                timeLeft = 3360 - Integer.parseInt(currentWeeklyDrivingTime);
            }
            
            if ((5400 - Integer.parseInt(cumulatedDrivingTimePreviousAndCurrentWeek)) < timeLeft) {
                timeLeft = 5400 - Integer.parseInt(cumulatedDrivingTimePreviousAndCurrentWeek);
            }
        }
        
        return timeLeft;
    }
    
    public int getTimeToRest() {
        return 0;
    }
    
    public int getTimeToNextBreak() throws Exception {
        // An allowance below zero, such as -1, throws.
        if (0 > getAllowedDailyDrivingTimeLeft() || (Integer.parseInt(continousDrivingTime) > 270)) {
            // no more driving
            throw new Exception("Tageslenkzeit nicht eingehalten!");
        } else {
            // Example: allowance 300 and continuous 100 gives 170; allowance 200 and continuous
            // 100 gives 170 too, and allowance 100 gives 100.
            if (getAllowedDailyDrivingTimeLeft() >= 270) {
                return (270 - Integer.parseInt(continousDrivingTime));
            } else {
                return Math.min(getAllowedDailyDrivingTimeLeft(), 270 - Integer.parseInt(continousDrivingTime));
                
            }
        }
    }
    
    public int getNextBreakType() {
        int breakType = -1;
        // Example: 20 gives 0, 15 or 10 give 1, and 45 or more gives -1.
        if ((Integer.parseInt(cumulativeBreakTime) < 45) && (Integer.parseInt(cumulativeBreakTime) > 15)) {
            breakType = 0;
        } else if (Integer.parseInt(cumulativeBreakTime) < 45) {
            breakType = 1;
        }
        return breakType;
    }
    
    private DtcoDataManager dtcoDataMgr;
    
    @Override
    public void onDataReceived(String variable, String data) {
        
        // The checks are independent; an unmatched name is ignored and a repeat for the same name
        // overwrites the stored value.
        if (variable.equals(DtcoData.DTCO_DRIVER1_CONTINUOUS_DRIVING_TIME)) {
            continousDrivingTime = data;
            
        }
        
        if (variable.equals(DtcoData.DTCO_DRIVER1_CUMULATIVE_BREAK_TIME)) {
            cumulativeBreakTime = data;
        }
        
        if (variable.equals(DtcoData.DTCO_DRIVER1_CURRENT_WEEKLY_DRIVING_TIME)) {
            currentWeeklyDrivingTime = data;
            
        }
        
        if (variable.equals(DtcoData.DTCO_DRIVER1_CUMULATED_DRIVING_TIME_PREVIOUS_AND_CURRENT_WEEK)) {
            cumulatedDrivingTimePreviousAndCurrentWeek = data;
        }
        
        if (variable.equals(DtcoData.DTCO_DRIVER1_NUMBER_OF_TIMES_9H_DAILY_DRIVING_TIMES_EXCEEDED)) {
            numberOfTimes9hDailyDrivingTimesExceeded = data;
            
        }
        
        if (variable.equals(DtcoData.DTCO_DRIVER1_TIME_LEFT_UNTIL_NEW_REST_PERIOD)) {
            timeLeftUntilNewRestPeriod = data;
        }
        
        if (variable.equals(DtcoData.DTCO_DRIVER1_CURRENT_DAILY_DRIVING_TIME)) {
            currentDailyDrivingTime = data;
        }
    }
    
    @Override
    public void onError(String variable, String error) {
        // Only logs, so the field keeps its previous value, null if nothing arrived.
        Log.d(TAG, "ERROR " + error + "while fetching data for variable: " + variable);
        
    }
    
}
