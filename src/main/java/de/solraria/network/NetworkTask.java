/*
 * Runs one HTTP GET off the main thread and reports the result back on the main thread.
 * doInBackground fetches the first URL and returns the body joined line by line, or null.
 * onPostExecute then calls onSuccess with the body or onFailure with the stored exception. For
 * request code 1, a progress dialog is shown before the request and dismissed afterwards. A
 * non-200 status gives null with no exception, so onFailure can receive null.
 */
package de.solraria.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import de.solraria.messaging.Constants;
import de.solraria.russian.activity.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetworkTask extends AsyncTask<URL, Void, String> {

	private NetworkCallback callback = null;
	private Exception exception = null;
	private ProgressDialog progress = null;
	/**
	 * Limits only how long establishing the connection may take, in milliseconds.
	 */
	private final int CONNECTION_TIMEOUT = 60000;
	private Context activityContext;
	/**
	 * Only the value 1 shows the progress dialog.
	 */
	private int requestCode = 0;


	public NetworkTask(Context context, NetworkCallback callback,int rqCode) {
		super();
		this.callback = callback;
		this.progress = new ProgressDialog(context);
		this.activityContext = context;
		requestCode = rqCode;
	}

	@Override
	protected String doInBackground(URL... params) {

		HttpGet httpGet = null;
		HttpResponse responseBody = null;
		DefaultHttpClient httpClient = null;
		InputStream inputStream = null;
		StringBuilder stringBuilder = null;

		try {
			httpClient = new DefaultHttpClient();

			HttpParams httpParameters = new BasicHttpParams();

			// Set the timeout in milliseconds until a connection is
			// established.
			HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);

			httpClient.setParams(httpParameters);

			httpGet = new HttpGet();
			// Only the first URL is used; any further arguments are ignored.
			String strUrl = params[0].toString();
			Log.d("URI", strUrl);
			URI uri = new URI(strUrl);
			httpGet.setURI(uri);
			responseBody = httpClient.execute(httpGet);

			int statusCode = -1;

			if (null != responseBody) {
				statusCode = responseBody.getStatusLine().getStatusCode();
			}

			if (HttpStatus.SC_OK == statusCode) {

				stringBuilder = new StringBuilder();
				if (null != responseBody) {
					Log.d("Response", responseBody.toString());
					inputStream = responseBody.getEntity().getContent();
					BufferedReader bufferreader = new BufferedReader(
							new InputStreamReader(inputStream));
					String readLine = null;

					while (null != (readLine = bufferreader.readLine())) {
						// readLine strips line breaks, so a body of "a\nb" becomes "ab".
						stringBuilder.append(readLine);
					}

					// Close the stream.
					inputStream.close();
				}
			}

		} catch (Exception e) {
			if (e != null) {
				// Kept for onPostExecute. If the failure happens while reading, the builder
				// already exists, so the text read so far is returned and onSuccess is called
				// instead.
				exception = e;
			}
		} finally {
			if (null != inputStream) {
				try {
					inputStream.close();
				} catch (IOException e) {
					if (e != null) {
						Log.v(Constants.EXCEPTION_TAG, e.getMessage());
					}
				}
			}
		}

		// Null only when no 200 body was started; a 200 with an empty body gives "", which counts
		// as success.
		String str = null;
		if (null != stringBuilder) {
			str = stringBuilder.toString();
		}

		return str;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (requestCode == 1) {
			progress.setMessage(activityContext.getString(R.string.bluetooth_progrssdlg_message));
			progress.setCanceledOnTouchOutside(false);
			progress.show();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (null != result) {
			callback.onSuccess(result);
		} else {
			callback.onFailure(exception);
		}

		// The isShowing check covers request codes other than 1, whose dialog was never shown.
		if (progress.isShowing()) {
			progress.dismiss();
		}

	}

}
