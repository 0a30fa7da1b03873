package de.solraria.trucklot.dtco.objects;

import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/** Implements Runnable for get Data from DTCO
 *
 */
public class DtcoData implements Runnable {

    private static final String TAG = "DTCOData";
    public static final String
        /** "0022FD86" Contains 2 KB of receiving /transmitting data on the interface RTW
         */
        DTCO_TCO3AND4 = "0022FD86",
        /** "0022FD8D"
         */
        DTCO_VDO1_COUNTER = "0022FD8D",
        /** "0022F99A"
         */
        DTCO_X_XminusY = "0022F99A",
        /** "0022F99A"
         */
        DTCO_Y_XminusY = "0022F99A",
        /** "0022F907" The last 2 bytes of the result show the driver card in slot 1 (01) or card in slot 2 (0B00).
         */
        DTCO_DRIVER_CARD_DRIVER1 = "0022F907",
        /** "0022F90A" The last 2 bytes of the result show the driver card in slot 1 (01) or card in slot 2 (0B00).
         */
        DTCO_DRIVER_CARD_DRIVER2 = "0022F90A",
        /** "0022F902" Vehicle speed.
         */
        DTCO_VEHICLE_SPEED = "0022F902",
        /** "0022F916" Driver identification.
         */
        DTCO_DRIVER1_ID = "0022F916",
        /** "0022F97E" Registration number of the vehicle.
         */
        DTCO_VEHICLE_REGISTRATION = "0022F97E",
        /** "0022F912" Total distance driven in the life of the vehicle.
         */
        DTCO_VEHICLE_MILEAGE = "0022F912",
        /** "0022F925" Cumulative break time of the driver inserted in this slot.
         */
        DTCO_DRIVER1_CUMULATIVE_BREAK_TIME = "0022F925",
        /** "0022F923" Driver´s continuous driving time.
         */
        DTCO_DRIVER1_CONTINUOUS_DRIVING_TIME = "0022F923",
        /** "0022F99A" Continuous driving time in minutes.
         */
        DTCO_DRIVER1_CURRENT_DAILY_DRIVING_TIME = "0022F99A",
        /** "0022F99B" Accumulated driving time of the present week. The acquired driving time is added after every occurred ignition ON and OFF. Limits: 56h
         */
        DTCO_DRIVER1_CURRENT_WEEKLY_DRIVING_TIME = "0022F99B",
        /** "0022F99C" Continuous driving time left in minutes.
         */
        DTCO_DRIVER1_TIME_LEFT_UNTIL_NEW_REST_PERIOD = "0022F99C", // Continuous driving time left in minutes.
        DTCO_DRIVER1_TIME_LEFT = "0022F99C", // Continuous driving time left in minutes.
        /** "0022F938" Current week´s driving hours.
         */
        DTCO_DRIVER1_CUMULATED_DRIVING_TIME_PREVIOUS_AND_CURRENT_WEEK = "0022F938",
        /** "0022F9A0" Overview reports.
         */
        DTCO_DRIVER1_NUMBER_OF_TIMES_9H_DAILY_DRIVING_TIMES_EXCEEDED = "0022F9A0",
        /** "0022F97E" Driver name.
         */
        DTCO_DRIVER1_NAME = "0022F97E",
        /* Special Control Variables*/
        /** "0281" Necessary to control the DTCO
         */
        DTCO_CMD_CTR_START_CONFIG = "0281",
        /** "0282" Alternative variable
         */
        DTCO_CMD_CTR_STOP_CONFIG = "0282",
        
        DTCO_CMD_BTN_ACTIVITY_LEFT = "00BB0101",
        DTCO_CMD_BTN_ACTIVITY_RIGHT = "00BB0104",
        
        DTCO_CMD_BTN_BACK = "00BB0107",
        DTCO_CMD_BTN_DOWN = "00BB0105",
        DTCO_CMD_BTN_UP = "00BB0106",
        DTCO_CMD_BTN_OK = "00BB0108",
        
        DTCO_CMD_BTN_EJECT_LEFT = "00BB0102",
        DTCO_CMD_BTN_EJECT_RIGHT = "00BB0103"
        ;
    /** The DTCO's web interface as host:port; the system property "dtco.address" points it elsewhere */
    private static final String DEFAULT_DTCO_ADDRESS = "192.168.0.1:8080";

    /**
     * This lock is static, so every DtcoData instance and subclass shares it. A whole batch of
     * device requests runs without interleaving with another instance's batch.
     */
    protected static final Lock lock = new ReentrantLock();

    protected DefaultHttpClient httpClient;

    protected String[] mParam;

    protected RawDataListener mListener;

    /**
     * Every dtcoGet call overwrites this, including the wake-up request, so it holds the most
     * recently parsed response.
     */
    protected RawDtcoData dtcodata;

    /** RawDtcoData containing response Data
     *
     */
    public class RawDtcoData {
        private String error;
        private String variable;
        private String value;

        public String getError() {
            return error;
        }

        public String getVariable() {
            return variable;
        }

        public String getValue() {
            return value;
        }
    }

    /** Implement for handling RawDtcoData
     *
     */
    public interface RawDataListener {
        /**@param rawDtcoData The Data received from DTCO
         */
        public void onDataReceived(RawDtcoData rawDtcoData);
        /**
         * @param variable The Variable throws the error
         * @param errormsg The Error Message
         */
        public void onError(String variable, String errormsg);
    }

    /** Implement for handling an Object
     *
     */
    public interface ObjectListener {
        /** @param object The object received from DTCO
         */
        public void onDataReceived(Object object);
        /**
         * @param variable The Variable throws the error
         * @param errormsg The Error Message
         */
        public void onError(String variable, String errormsg);
    }

    /** Implement for handling the data received from DTCO
     *
     */
    public interface DataListener {
        /**
         *
         * @param variable The received Variable
         * @param value The received Value
         */
        public void onDataReceived(String variable, String value);
        /**
         * @param variable The Variable throws the error
         * @param errormsg The Error Message
         */
        public void onError(String variable, String errormsg);
    }

    public interface RawDataBufferListener {
        /**
         * Called if all commands are processed
         * @param data The Data received from DTCO
         */
        public void onDataBufferReceived(RawDtcoData[] data);
        /**
         * Called if there is an Error handling the Request
         * @param variable The Variables throw the Errors
         */
        public void onError(String[] variable);
    }

    /**
     * @param listener Instance of the Handler
     * @param param The Variable for requesting from DTCO Card
     */
    public DtcoData(RawDataListener listener, String param) {
        mListener = listener;
        mParam = new String[1];
        mParam[0] = param;
        HttpParams myParams = new BasicHttpParams();
        // With 1000 ms connect and read timeouts, a silent device ends a request with an
        // IOException instead of holding the shared lock indefinitely.
        HttpConnectionParams.setConnectionTimeout(myParams, 1000);
        HttpConnectionParams.setSoTimeout(myParams, 1000);
        httpClient = new DefaultHttpClient(myParams);
        // The request thread starts last, after mListener, mParam and httpClient are set. Results
        // arrive only through the listener, on that thread.
        new Thread(this).start();
    }

    /**
     * @param listener Instance of the Handler
     * @param param The Variables for requesting from DTCO Card
     */
    public DtcoData(RawDataListener listener, String[] param) {
        mListener = listener;
        mParam = param;
        HttpParams myParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(myParams, 1000);
        HttpConnectionParams.setSoTimeout(myParams, 1000);
        httpClient = new DefaultHttpClient(myParams);
        new Thread(this).start();
    }

    protected DtcoData() {
        mParam = new String[0];
        HttpParams myParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(myParams, 1000);
        HttpConnectionParams.setSoTimeout(myParams, 1000);
        httpClient = new DefaultHttpClient(myParams);
        new Thread(this).start();
    }

    /**
     * Requests every parameter in array order while holding the shared lock. A failure is reported
     * through onError for that parameter only, and the loop goes on with the next one.
     */
    public void run() {
        lock.lock();
        try {
            for (int i=0; i<mParam.length; i++) {
                Log.d(TAG, mParam[i]);
                try {
                    mListener.onDataReceived(dtcoGet(mParam[i]));
                } catch (UnknownHostException e) {
                    Log.d(TAG,"ERROR "+e);
                    mListener.onError(mParam[i], e.getMessage());
                } catch (IOException e) {
                    Log.d(TAG,"ERROR "+e);
                    mListener.onError(mParam[i], e.getMessage());
                } catch (InterruptedException e) {
                    Log.d(TAG,"ERROR "+e);
                    mListener.onError(mParam[i], e.getMessage());
                }
            }
        } finally {
            // This runs even when a listener callback or an unchecked exception ends the loop
            // early, so other instances are not blocked forever.
            lock.unlock();
        }
    }

    /**
     * Sends "0081" and waits 500 ms so the device is ready before the caller resends its request.
     * A reply other than "00" or "08" to the wake-up is thrown from dtcoGet.
     */
    protected void wakeUpDtco() throws InterruptedException, ClientProtocolException, IOException {
        RawDtcoData buff = dtcoGet("0081");
        Log.d(TAG, "Wake up DTCO: "+buff.getError());
        Thread.sleep(500);
    }

    /**
     * Sends one variable request and returns the parsed response only for error code "00" or "08".
     * Any other code is thrown as an IOException whose message is the error, the variable and the
     * value separated by spaces.
     */
    protected RawDtcoData dtcoGet(String param) throws UnknownHostException, IOException, InterruptedException {
        Map<String,String> params = new HashMap<String, String>();
        params.clear();
        params.put("get",param);
        String dtcoAddress = System.getProperty("dtco.address", DEFAULT_DTCO_ADDRESS);
        InetAddress addr = InetAddress.getByName(dtcoAddress.split(":")[0]);
        addr.isReachable(100);

        //Set url and the parameters for GET
        Log.d(TAG, "fire... now!!");
        String url = "http://" + dtcoAddress + "/cgi-bin/cgi";
        int i=0;
        // The map holds only the "get" entry, so the URL is the interface's address followed by "?get=" and
        // the encoded parameter, e.g. http://192.168.0.1:8080/cgi-bin/cgi?get=0022F902.
        for (Map.Entry<String, String> entry:params.entrySet()) {
            if (i==0)
                url+="?";
            else
                url+="&";
            url+=entry.getKey()+"="+URLEncoder.encode(entry.getValue(),"UTF-8");
            i++;
        }
        Log.d(TAG, url);

        //Prepare and fire HTTP GET
        HttpGet httpGet = new HttpGet(url);
        HttpResponse response;
        String ret = null;

            //Execute HTTP GET Request
            response = httpClient.execute(httpGet);
            ret = EntityUtils.toString(response.getEntity());
            dtcodata = new Gson().fromJson(ret, RawDtcoData.class);
            // On error "06" wake up the DTCO and resend the request.
            if (dtcodata.getError().equals("06")) {
                Log.d(TAG,dtcodata.error+" "+dtcodata.variable+" "+dtcodata.value);
                wakeUpDtco();
                // The same HttpGet is executed once more. A second "06" is not retried and is
                // thrown as an IOException below.
                response = httpClient.execute(httpGet);
                ret = EntityUtils.toString(response.getEntity());
                dtcodata = new Gson().fromJson(ret, RawDtcoData.class);
            }
            Log.d(TAG,dtcodata.error+" "+dtcodata.variable+" "+dtcodata.value);
        // "08" is returned to the caller just like "00".
        if (dtcodata.getError().equals("00") || dtcodata.getError().equals("08"))	return dtcodata;
        else {
            throw new IOException(dtcodata.getError()+" "+dtcodata.getVariable()+" "+dtcodata.getValue());
        }
    }

    /**@return The Data received from DTCO
     */
    public RawDtcoData getRawData() {
        // Returns the response of the last request on this instance, or null before any response
        // has been parsed.
        return dtcodata;
    }
    @Override
    public String toString() {
        return "ERROR: "+dtcodata.getError()+", VARIABLE: "+dtcodata.getVariable()+", VALUE: "+dtcodata.getValue();
    }

}
