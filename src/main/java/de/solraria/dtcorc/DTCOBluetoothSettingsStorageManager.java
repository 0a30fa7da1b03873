package de.solraria.dtcorc;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.preference.PreferenceManager;

/**
 * This class manages persistent storage of the DTCO's bluetooth settings like device name which is used to connect to the device, and password used for secured connection.
 *
 */
public class DTCOBluetoothSettingsStorageManager {
	
	/**
	 * A reference to Bluetooth settings in shared preferences for Android
	 */
	protected SharedPreferences m_storedSetting;
	
	/**
	 * Application resources for this particular application
	 */
	protected Resources m_appResources;
	
	/**
	 * A key part to extract the DTCO's device name from shared preferences
	 */
	protected static final String DTCO_DEVICE_NAME_KEY = "DeviceName";
	
	/**
	 * A key part to extract the DTCO's password from shared preferences
	 */
	protected static final String DTCO_PASSWORD_KEY = "BTPassword";
	
	
	/**
	 * Creates a instance of this class to give access to stored settings
	 * 
	 * @param context
	 */
	public DTCOBluetoothSettingsStorageManager (Context context){
		m_appResources = context.getResources();
		// Uses the context's default shared preferences, so other code reading those default
		// preferences sees these keys too.
		m_storedSetting = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	/**
	 * Removes all previous saved settings from shared preferences
	 */
	public void clearSetting (){
		// Both keys are removed in one edit and committed together. Afterwards
		// isValidSettingsStored returns false.
		m_storedSetting.edit().remove(DTCO_DEVICE_NAME_KEY).remove(DTCO_PASSWORD_KEY).commit();
	}
	
	/**
	 * Removes all previous saved password from shared preferences
	 */
	public void clearPassword (){
		Editor settingsEditor = m_storedSetting.edit();  
		// Writes an empty string instead of removing the key, so getDTCOBluetoothPin then returns
		// "" rather than "Default".
		settingsEditor.putString(DTCO_PASSWORD_KEY, "");  
		settingsEditor.commit();
	}
	
	/**
	 * Removes all previous saved session pin
	 */
	public void clearSessionPin (){
		Editor settingsEditor = m_storedSetting.edit();  
		// Writes the same key as clearPassword, so the two methods have the same effect.
		settingsEditor.putString(DTCO_PASSWORD_KEY, "");  
		settingsEditor.commit();
	}
	
	/**
	 * Checks if any setting has been saved.
	 * 
	 * @return {@code true} if valid setting string is available in the shared preferences. {@code false} otherwise
	 */
	public boolean isValidSettingsStored() {
		
		// Only the device name key counts. A stored password without a name still gives false.
		return m_storedSetting.contains(DTCO_DEVICE_NAME_KEY);
	}
	
	/**
	 * Gets the stored device device name from shared preferences
	 *
	 * @return Stored device Name
	 */
	public String getDTCODeviceName(){
		
		// Returns "Default" when no name has been stored.
		return m_storedSetting.getString(DTCO_DEVICE_NAME_KEY, "Default");
	}
	
	
	/**
	 * Gets the stored DTCO password from shared preferences
	 * 
	 * @return Stored password
	 */
	public String getDTCOBluetoothPin(){
		
		return m_storedSetting.getString(DTCO_PASSWORD_KEY, "Default");
	}
	
	public void storeDTCODeviceName (String ssid) {
		Editor settingsEditor = m_storedSetting.edit();  
		settingsEditor.putString(DTCO_DEVICE_NAME_KEY, ssid);  
		// commit writes to storage before returning. The boolean it returns is not used.
		settingsEditor.commit();
	}
	
	
	public void storeDTCOBluetoothPin (String passwd) {
		Editor settingsEditor = m_storedSetting.edit();  
		settingsEditor.putString(DTCO_PASSWORD_KEY, passwd);  
		settingsEditor.commit();
	}
}
