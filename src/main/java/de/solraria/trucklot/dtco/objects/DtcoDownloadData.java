/*
 * Downloads a driver card's data from the DTCO over its HTTP interface in one background run,
 * collecting the response blocks as hex strings. The inherited no-argument constructor starts
 * run() on a new thread. run() holds the lock shared by every DtcoData, so it never overlaps
 * another DtcoData run. It checks slot 1 for a card, sends a fixed command sequence and pulls
 * blocks until one is shorter than 255 bytes. It then hands the list to the DtcoDownloadListener,
 * or reports one error message.
 */
package de.solraria.trucklot.dtco.objects;

import android.util.Log;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DtcoDownloadData extends DtcoData {
	
	private static final String TAG = "DtcoDownloadData";
	
    public interface DtcoDownloadListener  {

		public void onDownloadDataReceived(ArrayList<String> output);

		public void onError(String errormsg);

    }

    protected DtcoDownloadListener mDownloadListener;

    /**
     * By the time this body runs, the superclass constructor has already started run() on a new
     * thread; the client is then replaced by one whose timeouts of 0 mean no time limit.
     */
    public DtcoDownloadData(DtcoDownloadListener listener) {
        mDownloadListener = listener;
        HttpParams myParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(myParams, 0);
        HttpConnectionParams.setSoTimeout(myParams, 0);
        httpClient = new DefaultHttpClient(myParams);
    }

    @Override
    public void run() {
        lock.lock();
        // Each entry is one block's value as a hex string, two characters per byte.
        ArrayList<String> output = new ArrayList<String>();
        try {
            // Driver 1 Card Inserted?
            if (dtcoGet(DTCO_DRIVER_CARD_DRIVER1).getValue().substring(6).equals("01")) {
                // These responses are only logged, but any error code other than 00 or 08 makes
                // dtcoGet throw, which ends the download in a catch branch.
                Log.d(TAG, dtcoGet("0181").getValue());
                Log.d(TAG, dtcoGet("011081").getValue());
                Log.d(TAG, dtcoGet("0187010101").getValue());
                Log.d(TAG, dtcoGet("01870203").getValue());
                Log.d(TAG, dtcoGet("01350000000000FFFFFFFF").getValue());
                Log.d(TAG, dtcoGet("01BE01").getValue());
                RawDtcoData buff = dtcoGet("013606");
                Log.d(TAG, buff.getValue());
                // A value of "7F3678" is answered by sending "0378", whose value is stored in its
                // place; "7F8378" is handled the same way inside the loop.
                if (buff.getValue().compareTo("7F3678") == 0) {
                    RawDtcoData buff2 = dtcoGet("0378");
                    Log.d(TAG, buff2.toString());
                    output.add(buff2.getValue());
                } else {
                    output.add(buff.getValue());
                }
                // Keep requesting blocks while the last one was full (255 bytes)
                for (int i = 0; output.get(i).length() / 2 == 255; i++) {
                    // A block of exactly 510 hex characters asks for the next one. Numbers start
                    // at 2, padded to four hex digits, so i = 0 requests "0183760002" and i = 14
                    // requests "0183760010".
                    String index = Integer.toHexString(i+2);
                    while (index.length() < 4) index = "0" + index;
                    RawDtcoData buff2 = dtcoGet("018376" + index);
                    Log.d(TAG, buff2.toString());
                    if (buff2.getValue().compareTo("7F8378") == 0) {
                        RawDtcoData buff3 = dtcoGet("0378");
                        Log.d(TAG, buff3.toString());
                        output.add(buff3.getValue());
                    } else {
                        output.add(buff2.getValue());
                    }
                }
                Log.d(TAG, dtcoGet("0137").toString());
                Log.d(TAG, dtcoGet("0182").toString());
                Log.d(TAG, dtcoGet("0081").toString());
                // The listener gets the blocks only after the three closing requests succeed.
                mDownloadListener.onDownloadDataReceived(output);
            } else mDownloadListener.onError("No driver card inserted in slot 1.");
        } catch (UnknownHostException e) {
            // Each failure reports one message prefixed by the exception type, and blocks
            // collected so far are not delivered.
            Log.d(TAG,"ERROR " + e);
            mDownloadListener.onError("Unknown Error " + e.getMessage());
        } catch (IOException e) {
            Log.d(TAG,"ERROR " + e);
            mDownloadListener.onError("IOException " + e.getMessage());
        } catch (InterruptedException e) {
            Log.d(TAG,"ERROR " + e);
            mDownloadListener.onError("InterruptedException " + e.getMessage());
        } finally {
            // Released in finally, so a failed download does not block later DtcoData runs.
            lock.unlock();
        }
    }
}
