/*
 * Wraps tachograph (DTCO) data requests and hands every result back on the UI thread of the
 * Activity passed as the Context. Each getter builds a DtcoData or DtcoDownloadData with an
 * anonymous listener and a parameter constant, then decodes the hex string in the answer: it skips
 * a fixed header, parses the hex and passes the text on through one of the doCallback overloads,
 * which post to runOnUiThread. getDtcoBufferData keeps its progress in instance fields that each
 * call resets, so one manager follows one batch at a time. Vdo1Counter splits a VDO1 answer into
 * fixed four-character fields, and formatTime renders minute counts as HH:MM.
 */
package de.solraria.trucklot.dtco;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import de.solraria.trucklot.dtco.objects.DtcoData;
import de.solraria.trucklot.dtco.objects.DtcoDownloadData;

import java.util.ArrayList;

/**
 * The DtcoDataManager simplifies the use of the DtcoData class with some helper functions and handling.
 * It tries to parse the received data into values with direct useable content.
 * To get data just call the implemented method. Data is returned via callback on the UI thread.
 */
public class DtcoDataManager {
    /**
     * Log tag, used only by the Vdo1Counter constructor.
     */
    private static final String TAG = "DtcoDataManager";

    /**
     * Every callback casts this to Activity to reach runOnUiThread, so a Context that is not an
     * Activity throws ClassCastException when the first result arrives.
     */
    private Context mContext;
    /**
     * Each answer goes into the slot given by bufferCounter, the number of answers already
     * received, so positions follow arrival order.
     */
    private DtcoData.RawDtcoData[] bufferData;
    /**
     * Counts answers, successes and errors alike; the batch finishes when it equals params.length.
     */
    private int bufferCounter;
    /**
     * Once any answer fails, this stays true, and the whole batch is reported through onError
     * instead of onDataBufferReceived.
     */
    private boolean bufferError;
    /**
     * Parallel to bufferData: holds a message where a request failed and null where it succeeded.
     */
    private String[] bufferErrorStrings;

    public static final int ERROR_DOWNLOAD_NODRIVERCARD = 20;

    /**
     * The Context must be an Activity, because every result is delivered through runOnUiThread.
     */
    public DtcoDataManager(Context context){
        mContext = context;
    }

    /**
     * This is the base function call.
     */
    public void getDtcoData(final DtcoData.RawDataListener listener, final String param){
        // Both raw results and transport errors go through the doCallback overloads, which move
        // delivery onto the UI thread.
        DtcoData dtcoData = new DtcoData(new DtcoData.RawDataListener() {
            @Override
            public void onDataReceived(DtcoData.RawDtcoData data) {
                // A received answer can still reach listener.onError, because doCallback treats
                // any error code other than "00" as a failure.
                doCallback(data, listener);
            }

            @Override
            public void onError(String variable, String error) {
                // Transport errors are passed on unchanged, apart from the thread switch.
                doCallback(variable, error, listener);
            }
        }, param);
    }

    /**
     * Get multiple data elements from DTCO.
     * The results are delivered together once every parameter has been answered.
     */
    public void getDtcoBufferData(final DtcoData.RawDataBufferListener listener, final String[] params){
        // All four buffer fields are replaced here, so calling again before the previous batch
        // finishes drops that batch's progress.
        bufferData = new DtcoData.RawDtcoData[params.length];
        bufferCounter = 0;
        bufferError = false;
        bufferErrorStrings = new String[params.length];
        // Unlike the single getters, the whole params array goes to one DtcoData, and its answers
        // arrive through this one listener.
        DtcoData dtcoData = new DtcoData(new DtcoData.RawDataListener() {
            @Override
            public void onError(String variable, String error) {
                bufferError = true;
                // Example: with params {"A","B"}, A succeeds and then B fails, giving bufferData
                // {A-data, null} and bufferErrorStrings {null, "Error on variable: B: ..."}, and
                // the listener gets the strings array.
                bufferErrorStrings[bufferCounter] = "Error on variable: " + variable + ": " + error;
                bufferData[bufferCounter] = null;

                // check for finish
                bufferCounter++;
                // The index is incremented before this check, so the UI callback is posted once,
                // when the last expected answer has been stored.
                if(bufferCounter == params.length){
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The flag is read when the Runnable runs, after all answers are
                            // stored, so an error in any slot selects the error path.
                            if(!bufferError){
                                listener.onDataBufferReceived(bufferData);
                            }
                            else{
                                listener.onError(bufferErrorStrings);
                            }
                        }
                    });
                }
            }

            @Override
            public void onDataReceived(DtcoData.RawDtcoData data) {
                // Success is recorded without looking at data.getError(), so a device error code
                // stays inside the stored RawDtcoData.
                bufferData[bufferCounter] = data;
                // Clearing the slot keeps bufferErrorStrings aligned with bufferData.
                bufferErrorStrings[bufferCounter] = null;

                // check for finish
                bufferCounter++;
                // Same completion test as in onError; whichever callback handles the final answer
                // posts the result.
                if(bufferCounter == params.length){
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(!bufferError){
                                listener.onDataBufferReceived(bufferData);
                            }
                            else{
                                listener.onError(bufferErrorStrings);
                            }
                        }
                    });
                }
            }
        }, params);
    }

    /**
     * Forwards both outcomes of a card download to the caller on the UI thread; the data list is
     * passed along as received.
     */
    public void getCardDownload(final DtcoDownloadData.DtcoDownloadListener listener){
        DtcoDownloadData cardDownloadData = new DtcoDownloadData(new DtcoDownloadData.DtcoDownloadListener() {
            @Override
            public void onError(final String error) {
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Posted to the UI thread, so listeners may touch views directly.
                        listener.onError(error);
                    }
                });
            }

            @Override
            public void onDownloadDataReceived(final ArrayList<String> dataList) {
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadDataReceived(dataList);
                    }
                });
            }
        });
    }

    /**
     * returns the vehicle registration from DTCO as a string.
     */
    public void getVehicleRegistration(final DtcoData.DataListener listener){
        DtcoData dtcoData = new DtcoData(new DtcoData.RawDataListener() {
            @Override
            public void onDataReceived(DtcoData.RawDtcoData data) {
                // hex pairs after the header are character codes
                String tmpId = data.getValue().substring(8);
                StringBuilder sb = new StringBuilder();
                // Stopping at length-1 keeps i+2 inside the string, so an odd trailing hex digit
                // is ignored; "41424" gives "AB".
                for(int i=0; i<tmpId.length()-1; i=i+2){
                    int temp = Integer.parseInt(tmpId.substring(i, i + 2), 16);
                    sb.append((char)temp);
                }

                // No error code is checked here; the decoded text is always delivered as a
                // success.
                doCallback(false, data.getVariable(), sb.toString(), listener);
            }

            @Override
            public void onError(String variable, String error) {
                // The error text travels in the data argument, and the true flag routes it to
                // listener.onError.
                doCallback(true, variable, error, listener);
            }
        }, DtcoData.DTCO_VEHICLE_REGISTRATION);
    }

    /**
     * Returns the vehicle odometer in DTCO.
     */
    public void getVehicleOdometer(final DtcoData.DataListener listener){
        DtcoData dtcoData = new DtcoData(new DtcoData.RawDataListener() {
            @Override
            public void onDataReceived(DtcoData.RawDtcoData data) {
                double temp = 0;
                String s = "";

                // Everything after the 6-character header is parsed as one hex int; more than 8
                // hex digits, or values above 7FFFFFFF, throw NumberFormatException.
                int my_int = Integer.parseInt(data.getValue().substring(6), 16);
                temp = Double.parseDouble(Integer.toString(my_int));
                // The result is the raw value divided by 200, rounded to one decimal: 12345 ->
                // 6172.5 -> 61.725 -> Math.round(617.25) = 617 -> 61.7.
                temp = Math.round(((temp / 2) / 100) * 10) / 10.0d;
                // Double.toString switches to exponent notation from 10^7 upward, so very large
                // readings come out like "1.07E7".
                s = Double.toString(temp);
                doCallback(false, data.getVariable(), "" + s, listener);
            }

            @Override
            public void onError(String variable, String error) {
                doCallback(true, variable, error, listener);
            }
        }, DtcoData.DTCO_VEHICLE_MILEAGE);
    }

    /**
     * returns vehicle speed.
     */
    public void getVehicleSpeed(final DtcoData.DataListener listener){
        DtcoData dtcoData = new DtcoData(new DtcoData.RawDataListener() {
            @Override
            public void onDataReceived(DtcoData.RawDtcoData data) {
                // Only the two hex digits after the header are read, so the speed is always 0 to
                // 255 and any further characters are ignored.
                int my_int = Integer.parseInt(data.getValue().substring(6, 8), 16);
                String s = Integer.toString(my_int);
                doCallback(false, data.getVariable(), "" + s, listener);
            }

            @Override
            public void onError(String variable, String error) {
                doCallback(true, variable, error, listener);
            }
        }, DtcoData.DTCO_VEHICLE_SPEED);
    }

    /**
     * Returns in minutes the continuous driving time for driver 1
     */
    public void getDriver1ContinuousDrivingTime(final DtcoData.DataListener listener){
        DtcoData dtcoData = new DtcoData(new DtcoData.RawDataListener() {
            @Override
            public void onDataReceived(DtcoData.RawDtcoData data) {
                int my_int = 0;
                // The payload after the 6-character header is read as hex minutes; "xxxxxx00F0"
                // gives 240, which formatTime renders as "04:00".
                int temp = Integer.parseInt(data.getValue().substring(6), 16);
                my_int = temp;
                String s = Integer.toString(my_int);
                doCallback(false, data.getVariable(), "" + s, listener);
            }

            @Override
            public void onError(String variable, String error) {
                doCallback(true, variable, error, listener);
            }
        }, DtcoData.DTCO_DRIVER1_CONTINUOUS_DRIVING_TIME);
    }

    /**
     * Returns in minutes the cumulated driving time for driver 1 for the previous and current week
     */
    public void getDriver1CumulatedDrivingTimePreviousAndCurrentWeek(final DtcoData.DataListener listener){
        DtcoData dtcoData = new DtcoData(new DtcoData.RawDataListener() {
            @Override
            public void onDataReceived(DtcoData.RawDtcoData data) {
                int my_int = 0;
                // Same decoding as the continuous driving time: hex after the header becomes a
                // decimal string of minutes.
                int temp = Integer.parseInt(data.getValue().substring(6), 16);
                my_int = temp;
                String s = Integer.toString(my_int);
                doCallback(false, data.getVariable(), "" + s, listener);
            }

            @Override
            public void onError(String variable, String error) {
                doCallback(true, variable, error, listener);
            }
        }, DtcoData.DTCO_DRIVER1_CUMULATED_DRIVING_TIME_PREVIOUS_AND_CURRENT_WEEK);
    }

    /**
     * Returns in minutes the cumulative break time for driver 1
     */
    public void getDriver1CumulativeBreakTime(final DtcoData.DataListener listener){
        DtcoData dtcoData = new DtcoData(new DtcoData.RawDataListener() {
            @Override
            public void onDataReceived(DtcoData.RawDtcoData data) {
                int my_int = 0;
                // Same header skip and hex-to-decimal conversion as the other driver 1 time
                // getters.
                int temp = Integer.parseInt(data.getValue().substring(6), 16);
                my_int = temp;
                String s = Integer.toString(my_int);
                doCallback(false, data.getVariable(), "" + s, listener);
            }

            @Override
            public void onError(String variable, String error) {
                doCallback(true, variable, error, listener);
            }
        }, DtcoData.DTCO_DRIVER1_CUMULATIVE_BREAK_TIME);
    }

    /**
     * Returns in minutes the current daily driving time for driver 1
     */
    public void getDriver1CurrentDailyDrivingTime(final DtcoData.DataListener listener){
        DtcoData dtcoData = new DtcoData(new DtcoData.RawDataListener() {
            @Override
            public void onDataReceived(DtcoData.RawDtcoData data) {
                int my_int = 0;
                // Decoded like the other driver 1 counters; the caller gets the minute count as a
                // decimal string.
                int temp = Integer.parseInt(data.getValue().substring(6), 16);
                my_int = temp;
                String s = Integer.toString(my_int);
                doCallback(false, data.getVariable(), "" + s, listener);
            }

            @Override
            public void onError(String variable, String error) {
                doCallback(true, variable, error, listener);
            }
        }, DtcoData.DTCO_DRIVER1_CURRENT_DAILY_DRIVING_TIME);
    }

    /**
     * Returns in minutes the current weekly driving time for driver 1
     */
    public void getDriver1CurrentWeeklyDrivingTime(final DtcoData.DataListener listener){
        DtcoData dtcoData = new DtcoData(new DtcoData.RawDataListener() {
            @Override
            public void onDataReceived(DtcoData.RawDtcoData data) {
                int my_int = 0;
                // Same decoding; for example, a payload of "0A8C" after the header gives "2700".
                int temp = Integer.parseInt(data.getValue().substring(6), 16);
                my_int = temp;
                String s = Integer.toString(my_int);
                doCallback(false, data.getVariable(), "" + s, listener);
            }

            @Override
            public void onError(String variable, String error) {
                doCallback(true, variable, error, listener);
            }
        }, DtcoData.DTCO_DRIVER1_CURRENT_WEEKLY_DRIVING_TIME);
    }

    /**
     * Returns the number of times of 9h daily driving times have been exceeded for driver 1
     */
    public void getDriver1NumberOfTimes9hDailyDrivingTimesExceeded(final DtcoData.DataListener listener){
        DtcoData dtcoData = new DtcoData(new DtcoData.RawDataListener() {
            @Override
            public void onDataReceived(DtcoData.RawDtcoData data) {
                int my_int = 0;
                // Here the decoded number is a count, not minutes, but the hex-to-decimal
                // conversion is the same.
                int temp = Integer.parseInt(data.getValue().substring(6), 16);
                my_int = temp;
                String s = Integer.toString(my_int);
                doCallback(false, data.getVariable(), "" + s, listener);
            }

            @Override
            public void onError(String variable, String error) {
                doCallback(true, variable, error, listener);
            }
        }, DtcoData.DTCO_DRIVER1_NUMBER_OF_TIMES_9H_DAILY_DRIVING_TIMES_EXCEEDED);
    }

    /**
     * Returns in minutes the driver 1 time left unti a new rest period begins
     */
    public void getDriver1TimeLeftUntilNewRestPeriod(final DtcoData.DataListener listener){
        DtcoData dtcoData = new DtcoData(new DtcoData.RawDataListener() {
            @Override
            public void onDataReceived(DtcoData.RawDtcoData data) {
                int my_int = 0;
                // Same decoding as the other driver 1 minute values.
                int temp = Integer.parseInt(data.getValue().substring(6), 16);
                my_int = temp;
                String s = Integer.toString(my_int);
                doCallback(false, data.getVariable(), "" + s, listener);
            }

            @Override
            public void onError(String variable, String error) {
                doCallback(true, variable, error, listener);
            }
        }, DtcoData.DTCO_DRIVER1_TIME_LEFT_UNTIL_NEW_REST_PERIOD);
    }

    /**
     * Implements a vdo1 counter object
     */
    public class Vdo1Counter{
        /**
         * Each field keeps its four hex characters unparsed; conversion happens only in the
         * getters, and only two fields have one.
         */
        private String mRemainingCurrentDrivingTime;
        private String mRemainingTimeTillNextRestBreak;
        private String mDurationOfNextRestBreak;
        private String mRemainingDurationOfCurrentBreakRest;
        private String mTimeBeforeStartOfNextDrivingPeriod;
        private String mDurationOfNextDrivingPeriod;
        private String mRemainingCurrentDailyDrivingTime;
        private String mRemainingTimeTillNextDailyRestPeriod;
        private String mDurationOfNextDailyRestPeriod;
        private String mRemainingDrivingTimeOfCurrentWeek;
        private String mRemainingTimeTillNextWeeklyRestPeriod;
        private String mDurationOfNextWeeklyRestPeriod;
        private String mOpenCompensationInTheLastWeek;
        private String mOpenCompensationInTheWeekBeforeLast;
        private String mOpenCompensationInThe2ndWeekBeforeLast;
        private String mAdditionalInfoOnVDO1;

        /**
         * data must hold at least 64 characters, or substring throws
         * StringIndexOutOfBoundsException; characters after index 64 are ignored.
         */
        public Vdo1Counter(final String data){
            // Logs the raw string and the parsed second field at warning level; a non-hex second
            // field throws here, before any field is set.
            Log.w(TAG, data);
            Log.w(TAG, "" + Integer.parseInt(data.substring(4, 8), 16));
            mRemainingCurrentDrivingTime = data.substring(0, 4);
            mRemainingTimeTillNextRestBreak = data.substring(4, 8);
            mDurationOfNextRestBreak = data.substring(8, 12);
            mRemainingDurationOfCurrentBreakRest = data.substring(12, 16);
            mTimeBeforeStartOfNextDrivingPeriod = data.substring(16, 20);
            mDurationOfNextDrivingPeriod = data.substring(20, 24);
            mRemainingCurrentDailyDrivingTime = data.substring(24, 28);
            mRemainingTimeTillNextDailyRestPeriod = data.substring(28, 32);
            mDurationOfNextDailyRestPeriod = data.substring(32, 36);
            mRemainingDrivingTimeOfCurrentWeek = data.substring(36, 40);
            mRemainingTimeTillNextWeeklyRestPeriod = data.substring(40, 44);
            mDurationOfNextWeeklyRestPeriod = data.substring(44, 48);
            mOpenCompensationInTheLastWeek = data.substring(48, 52);
            mOpenCompensationInTheWeekBeforeLast = data.substring(52, 56);
            mOpenCompensationInThe2ndWeekBeforeLast = data.substring(56, 60);
            mAdditionalInfoOnVDO1 = data.substring(60, 64);
        }

        /**
         * Returns -1 for the "FFFF" marker and the parsed hex otherwise; "00F0" gives 240.
         */
        public int getRemainingCurrentDrivingTime() {
            int value = -1;
            // The match is case-sensitive, so "ffff" is parsed to 65535 rather than mapped to -1.
            if(!mRemainingCurrentDrivingTime.equals("FFFF")){
                value = Integer.parseInt(mRemainingCurrentDrivingTime, 16);
            }
            return value;
        }

        /**
         * Same "FFFF" to -1 rule as getRemainingCurrentDrivingTime.
         */
        public int getRemainingTimeTillNextRestBreak() {
            int value = -1;
            if(!mRemainingTimeTillNextRestBreak.equals("FFFF")){
                value = Integer.parseInt(mRemainingTimeTillNextRestBreak, 16);
            }
            return value;
        }
    }

    /**
     * Get the VDO1 counter data.
     */
    public void getVdo1Counter(final DtcoData.ObjectListener listener){
        DtcoData dtcoData = new DtcoData(new DtcoData.RawDataListener() {
            @Override
            public void onDataReceived(final DtcoData.RawDtcoData data) {

                // The 6-character header is cut off on the calling thread, before the error code
                // is checked.
                final String vdo1string = data.getValue().substring(6);
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // "00" is the success code; only then is the Vdo1Counter built, so the
                        // 64-character parse runs on the UI thread.
                        if(data.getError().equals("00")){
                            listener.onDataReceived(new Vdo1Counter(vdo1string));
                        }
                        else{
                            // A device-reported error goes to onError with the variable name, just
                            // like a transport error.
                            listener.onError(data.getVariable(), data.getError());
                        }
                    }
                });
            }

            @Override
            public void onError(final String variable, final String error) {
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(variable, error);
                    }
                });
            }
        }, DtcoData.DTCO_VDO1_COUNTER);
    }

    /**
     * This is a helper callback function of getDtcoData() to put it on UI Thread.
     */
    private void doCallback(final DtcoData.RawDtcoData data, final DtcoData.RawDataListener listener){
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This is the only place where a raw result passed straight to the caller is
                // checked for the success code "00".
                if (data.getError().equals("00")) {
                    listener.onDataReceived(data);
                } else {
                    listener.onError(data.getVariable(), data.getError());
                }
            }
        });
    }

    /**
     * This is a helper callback function of getDtcoData() to put it on UI Thread.
     */
    private void doCallback(final String variable, final String error, final DtcoData.RawDataListener listener){
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Moves a transport error onto the UI thread without changing it.
                listener.onError(variable, error);
            }
        });
    }

    /**
     * Callback to UI Thread.
     */
    private void doCallback(final boolean error,
                                   final String variable,
                                   final String data,
                                   final DtcoData.DataListener listener){
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The data string carries either the decoded value or the error text, depending on
                // this flag.
                if(!error) {
                    listener.onDataReceived(variable, data);
                }
                else{
                    listener.onError(variable, data);
                }
            }
        });
    }

    /**
     * Gives a string of time format (00:00) from a minute number.
     */
    public static final String formatTime(final int time ) {
        // Expects a non-negative minute count: 135 gives hours 2 and minutes 15, which becomes
        // "02:15"; 45 gives "00:45".
        long hours = 0;
        long minutes = 0;
        final StringBuilder sb = new StringBuilder();

        // For values below 60, no division is needed and hours stays 0.
        if (time < 60) {
            minutes = time;
        } else {
            hours = time / 60;
            // Equivalent to time % 60; for 60 it gives hours 1 and minutes 0, which becomes
            // "01:00".
            minutes = (int) (time - hours * 60);
        }

        // Hours is 0 only when time is below 60; more than 99 hours prints extra digits, so 6000
        // gives "100:00".
        if (hours > 0) {
            sb.append(formatDigits(hours)).append(":").append(formatDigits(minutes));
        } else {
            // minutes
            sb.append("00:").append(formatDigits(minutes));
        }

        return sb.toString();
    }

    private static final String formatDigits(final long num){
        // Pads single digits with a leading zero so that each part has at least two digits.
        return (num < 10) ? "0" + num : new Long(num).toString();
    }

}
