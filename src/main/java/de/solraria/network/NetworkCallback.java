package de.solraria.network;

public interface NetworkCallback {

	/**
	 * If the request is sent successfully
	 * 
	 * @param response
	 * response received from the server
	 */
	public void onSuccess(String response);

	/**
	 * If the request is failed to send.
	 * @param exc
	 * exception to be shared to the listener
	 */
	public void onFailure(Exception exc);

}
