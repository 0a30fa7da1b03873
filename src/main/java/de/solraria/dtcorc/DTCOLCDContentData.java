/*
 * Turns a hex-encoded state reply into display text. Init must run first: it reads an asset file
 * into a map from four-hex-digit codes to one-character strings. getLCDContent then cuts a fixed
 * window out of the reply and looks up each code in that map.
 */
package de.solraria.dtcorc;

import android.content.res.AssetManager;
import android.util.Log;

import de.solraria.messaging.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.TreeMap;

public class DTCOLCDContentData {

	public static final String DTCO_INTERNAL_STATE_INFORMATION = "22FD02";

	protected static final int DTCO_INTERNAL_STATE_INFORMATION_DATA_LENGTH = 250;
	protected static final int DTCO_LCDCONTENT_DATA_LENGTH = 64;
	protected static final int DTCO_LCDCONTENT_DATA_MARKER = 246;
	protected TreeMap<Integer, String> m_LCDSymols = new TreeMap<Integer, String>();

	/**
	 * Each non-empty line needs a four-character hex key, one separator character, then a hex code
	 * point; spaces and tabs in the value are dropped. Returns true only when the whole file
	 * parsed, and entries read before a failure stay in the map.
	 */
	public boolean Init(AssetManager assetMgr, String fileName) {

		boolean result = false;

		try {
			BufferedReader fileBuf;
			String textLine;
			String temp;
			int item[] = new int[1];

			fileBuf = new BufferedReader(new InputStreamReader(assetMgr.open(fileName)));

			for (textLine = fileBuf.readLine(); textLine != null; textLine = fileBuf.readLine()) {
				if (textLine.length() != 0) {
					temp = textLine.substring(0, 4);

					// Example: the line "1A2B\t0041" gives key 0x1A2B and code point 0x41, which
					// is stored as the string "A".
					item[0] = Integer.parseInt(textLine.substring(temp.length() + 1).replaceAll(" ", "").replaceAll("\t", ""), 16);
					m_LCDSymols.put(Integer.valueOf(temp, 16), new String(item, 0, 1));
				}
			}

			fileBuf.close();
			result = true;

		} catch (IOException e) {

			if (e != null) {
				Log.v(Constants.EXCEPTION_TAG, e.getMessage());
			} else {
				e.printStackTrace();
			}

		} catch (NumberFormatException e) {

			if (e != null) {
				Log.v(Constants.EXCEPTION_TAG, e.getMessage());
			} else {
				e.printStackTrace();
			}

		}

		return result;
	}

	public String getLCDContent(String data) {

		int index = 0;
		String lcdContent = new String();

		// 64 times 2 is 128 hex characters, which is 32 four-digit codes.
		int maxDataPos = index + (DTCO_LCDCONTENT_DATA_LENGTH * 2);

		// The reply must hold at least 500 characters; shorter input yields null instead of text.
		if (data.length() >= (DTCO_INTERNAL_STATE_INFORMATION_DATA_LENGTH * 2)) {
			// The window starts at character offset 246 and ends before offset 374.
			CharSequence lcdData = data.subSequence(DTCO_LCDCONTENT_DATA_MARKER, DTCO_LCDCONTENT_DATA_MARKER + maxDataPos);
			for (; index < maxDataPos; index += 4) {
				String temp = lcdData.subSequence(index, index + 4).toString();
				// Both codes render as a blank without a map lookup.
				if (temp.equals("0120") || temp.equals("0020")) {
					lcdContent += " ";
				} else {
					lcdContent += m_LCDSymols.get(Integer.parseInt(temp, 16));
				}
			}
		} else {
			lcdContent = null;
		}

		return lcdContent;
	}
}
