/*
 * Decodes hex-encoded fields into text and codes for display: card numbers, driver activity,
 * names, registrations, begin/end flags and hourglass images. The card number, activity, name and
 * registration decoders each ignore the first six hex digits and read their payload from digit 6
 * on, two digits per byte. The name and registration decoders first take a code page byte, map it
 * through a switch to a Java charset name, then copy the following bytes into fixed-size arrays
 * and decode them with that charset. The remaining helpers convert between strings, hex and binary
 * text.
 */
package de.solraria.util;

import de.solraria.messaging.Constants;
import de.solraria.russian.activity.R;

import java.nio.charset.Charset;

public final class SmartlinkUtils
{
	private SmartlinkUtils()
	{
		
	}
	
	/**
	 * Each char becomes its hex code with no zero padding, so "AB" gives "4142", but a char below
	 * 0x10 contributes a single digit and the result cannot always be split back into two-digit
	 * pairs.
	 */
	public static String stringToAscii(String message)
	{
		StringBuilder mBuilder = new StringBuilder();
		char charArr[] = message.toCharArray();
		int[] ascii = new int[charArr.length];
		for (int i=0; i<ascii.length; i++)
		{
			ascii[i]=charArr[i];
		}
		for (int code:ascii)
		{
			mBuilder.append(Integer.toHexString(code));
		}
		return mBuilder.toString();
	}
	
	/**
	 * Decodes each byte from hex digit 6 onward as one char. For "AABBCC414243" the loop reads
	 * "41" and "42" while i stays below the length minus 8, then appends the final "43", giving
	 * "ABC". A null input returns an empty string.
	 */
	public static String getDriverCardNumber(String sourceHexString)
	{
		String output = "";
		
		if(sourceHexString!=null)
		{
			for(int i=0; i<sourceHexString.length()-8; i=i+2)
			{	
				if((i+8)==sourceHexString.length())
					output=output+(char)Integer.parseInt(sourceHexString.substring(i+6), 16);
				else
					output=output+(char)Integer.parseInt(sourceHexString.substring(i+6, i+8), 16);
			}				
			output = output+(char)Integer.parseInt(sourceHexString.substring(sourceHexString.length()-2), 16);
		}
		return output;
	}
	
	/**
	 * Only the fourth byte, hex digits 6 to 8, is examined. "00" through "03" map to rest,
	 * availability, work and driving, and any other pair keeps the not-available value. Inputs
	 * shorter than eight digits throw from substring.
	 */
	public static int getDriverActivity(String hexStringDriverActivity)
	{
		int driverActivity = Constants.DTCO.DRIVER_ACTIVITY_NOT_AVAILABLE;
		
		if(hexStringDriverActivity.substring(6,8).equals("00"))
		{
			driverActivity = Constants.DTCO.DRIVER_ACTIVITY_REST_OR_BREAK;
		}
		else if(hexStringDriverActivity.substring(6,8).equals("01"))
		{
			driverActivity = Constants.DTCO.DRIVER_ACTIVITY_AVAILABILITY;
		}
		else if(hexStringDriverActivity.substring(6,8).equals("02"))
		{
			driverActivity = Constants.DTCO.DRIVER_ACTIVITY_WORK;
		}
		
		else if(hexStringDriverActivity.substring(6,8).equals("03"))
		{
			driverActivity = Constants.DTCO.DRIVER_ACTIVITY_DRIVING;
		}
		

		return driverActivity;
		
	}
	
	/**
	 * Laid out for 150 hex digits: the prefix, a forename code page at 6–8, 35 forename bytes, a
	 * surname code page at 78–80 and 35 surname bytes. Forename byte k is read at i = 2k+2 from
	 * digits i+6 to i+8, so byte 0 comes from 8–10 and byte 34 from 76–78. At i = 74, surname byte
	 * 0 is read from 80–82. Each part is trimmed, which drops zero padding and spaces, and the two
	 * are joined with Constants.SPACE.
	 */
	public static String getDriverNameWithEncoding2(String sourceHexString)
	{
		byte[] byteArraySurname = new byte[35];
		byte[] byteArrayForename = new byte[35];
				
		// Code pages are parsed base 10 from the two digits, so "15" selects ISO-8859-15 and any
		// unlisted number falls back to ISO-8859-1. A pair containing a hex letter throws
		// NumberFormatException.
		int codePageFN = Integer.parseInt(sourceHexString.substring(6,8));
		int codePageSN = Integer.parseInt(sourceHexString.substring(78,80));
		String encodingFN;
		String encodingSN;
		
		switch(codePageFN)
		{
		case 2:
			encodingFN = "ISO-8859-2";
			break;
		case 3:
			encodingFN = "ISO-8859-3";
			break;
		case 5:
			encodingFN = "ISO-8859-5";
			break;
		case 7:
			encodingFN = "ISO-8859-7";
			break;
		case 9:
			encodingFN = "ISO-8859-9";
			break;
		case 13:
			encodingFN = "ISO-8859-13";
			break;
		case 15:
			encodingFN = "ISO-8859-15";
			break;
		case 16:
			encodingFN = "Windows-1250";
			break;
		case 80:
			encodingFN = "Cyrillic";
			break;
		case 85:
			encodingFN = "Cyrillic";
			break;
		default:
			encodingFN = "ISO-8859-1";
			break;
		}
		
		switch(codePageSN)
		{
		case 2:
			encodingSN = "ISO-8859-2";
			break;
		case 3:
			encodingSN = "ISO-8859-3";
			break;
		case 5:
			encodingSN = "ISO-8859-5";
			break;
		case 7:
			encodingSN = "ISO-8859-7";
			break;
		case 9:
			encodingSN = "ISO-8859-9";
			break;
		case 13:
			encodingSN = "ISO-8859-13";
			break;
		case 15:
			encodingSN = "ISO-8859-15";
			break;
		case 16:
			encodingSN = "Windows-1250";
			break;
		case 80:
			encodingSN = "Cyrillic";
			break;
		case 85:
			encodingSN = "Cyrillic";
			break;
		default:
			encodingSN = "ISO-8859-1";
			break;
		}
			
		if(sourceHexString!=null)
		{
			// skip the code page bytes at offsets 0 and 72; forename before, surname after
			for(int i=0; i<=sourceHexString.length()-8; i=i+2)
			{	
				if((i != 0) && (i != 72))
				{
					if((i+8)==sourceHexString.length())
						byteArraySurname[(i/2)-1-36] = (byte)Integer.parseInt(sourceHexString.substring(i+6), 16);
					else if((i>0)&&(i<72))
						byteArrayForename[(i/2)-1] = (byte)Integer.parseInt(sourceHexString.substring(i+6, i+8), 16);
					else if(i>=74)
						byteArraySurname[(i/2)-1-36] = (byte)Integer.parseInt(sourceHexString.substring(i+6, i+8), 16);
				}
			}
		}
		String surname = new String(byteArraySurname, Charset.forName(encodingSN));
		String forename = new String(byteArrayForename, Charset.forName(encodingFN));
		String wholeName = forename.trim()+Constants.SPACE+surname.trim();
		return wholeName;
	}
	
	/**
	 * One code page byte sits at hex 6–8, followed by up to 13 text bytes. More than 34 hex digits
	 * overrun the array. Zero padding is not trimmed here, unlike in the name readers.
	 */
	public static String getRegistrationWithEncoding2(String sourceHexString)
	{
		byte[] byteArray = new byte[13];
		        
		int codePage = Integer.parseInt(sourceHexString.substring(6,8));
		String encoding;
		switch(codePage)
		{
		case 2:
			encoding = "ISO-8859-2";
			break;
		case 3:
			encoding = "ISO-8859-3";
			break;
		case 5:
			encoding = "ISO-8859-5";
			break;
		case 7:
			encoding = "ISO-8859-7";
			break;
		case 9:
			encoding = "ISO-8859-9";
			break;
		case 13:
			encoding = "ISO-8859-13";
			break;
		case 15:
			encoding = "ISO-8859-15";
			break;
		case 16:
			encoding = "Windows-1250";
			break;
		case 80:
			encoding = "Cyrillic";
			break;
		case 85:
			encoding = "Cyrillic";
			break;
		default:
			encoding = "ISO-8859-1";
			break;
		}
		
		if(sourceHexString!=null)
		{
			// Byte k is read at i = 2k+2 from digits 2k+8 to 2k+10, so byte 0 comes from 8–10 and
			// byte 12 from 32–34.
			for(int i=0; i<=sourceHexString.length()-8; i=i+2)
			{	
				if(i != 0)
				{
					if((i+8)==sourceHexString.length())
						byteArray[(i/2)-1] = (byte)Integer.parseInt(sourceHexString.substring(i+6), 16);
					else
						byteArray[(i/2)-1] = (byte)Integer.parseInt(sourceHexString.substring(i+6, i+8), 16);
				}
				
			}
		}
		String name = new String(byteArray, Charset.forName(encoding));
		return name;
	}
	
	/**
	 * True for activity codes 0, 2 and 4 and false for every other value, including negatives.
	 */
	public static boolean returnBeginOrEnd(int cardActivity)
	{
		boolean beginOrEnd = false;
		if(cardActivity == 0 || cardActivity == 2 || cardActivity == 4){
			beginOrEnd = true;
		} else {
			beginOrEnd = false;
		}
		return beginOrEnd;
	}
	
	/**
	 * Same layout, code page mapping and decoding as getDriverNameWithEncoding2.
	 */
	public static String getDriverNameWithEncoding(String sourceHexString)
	{
		byte[] byteArraySurname = new byte[35];
		byte[] byteArrayForename = new byte[35];
				
		int codePageFN = Integer.parseInt(sourceHexString.substring(6,8));
		int codePageSN = Integer.parseInt(sourceHexString.substring(78,80));
		String encodingFN;
		String encodingSN;
		
		switch(codePageFN)
		{
		case 2:
			encodingFN = "ISO-8859-2";
			break;
		case 3:
			encodingFN = "ISO-8859-3";
			break;
		case 5:
			encodingFN = "ISO-8859-5";
			break;
		case 7:
			encodingFN = "ISO-8859-7";
			break;
		case 9:
			encodingFN = "ISO-8859-9";
			break;
		case 13:
			encodingFN = "ISO-8859-13";
			break;
		case 15:
			encodingFN = "ISO-8859-15";
			break;
		case 16:
			encodingFN = "Windows-1250";
			break;
		case 80:
			encodingFN = "Cyrillic";
			break;
		case 85:
			encodingFN = "Cyrillic";
			break;
		default:
			encodingFN = "ISO-8859-1";
			break;
		}
		
		switch(codePageSN)
		{
		case 2:
			encodingSN = "ISO-8859-2";
			break;
		case 3:
			encodingSN = "ISO-8859-3";
			break;
		case 5:
			encodingSN = "ISO-8859-5";
			break;
		case 7:
			encodingSN = "ISO-8859-7";
			break;
		case 9:
			encodingSN = "ISO-8859-9";
			break;
		case 13:
			encodingSN = "ISO-8859-13";
			break;
		case 15:
			encodingSN = "ISO-8859-15";
			break;
		case 16:
			encodingSN = "Windows-1250";
			break;
		case 80:
			encodingSN = "Cyrillic";
			break;
		case 85:
			encodingSN = "Cyrillic";
			break;
		default:
			encodingSN = "ISO-8859-1";
			break;
		}
			
		if(sourceHexString!=null)
		{
			// skip the code page bytes at offsets 0 and 72; forename before, surname after
			for(int i=0; i<=sourceHexString.length()-8; i=i+2)
			{	
				if((i != 0) && (i != 72))
				{
					if((i+8)==sourceHexString.length())
						byteArraySurname[(i/2)-1-36] = (byte)Integer.parseInt(sourceHexString.substring(i+6), 16);
					else if((i>0)&&(i<72))
						byteArrayForename[(i/2)-1] = (byte)Integer.parseInt(sourceHexString.substring(i+6, i+8), 16);
					else if(i>=74)
						byteArraySurname[(i/2)-1-36] = (byte)Integer.parseInt(sourceHexString.substring(i+6, i+8), 16);
				}
			}
		}
		String surname = new String(byteArraySurname, Charset.forName(encodingSN));
		String forename = new String(byteArrayForename, Charset.forName(encodingFN));
		String wholeName = forename.trim()+Constants.SPACE+surname.trim();
		return wholeName;
	}
	
	
	/**
	 * Parses the given hex slice and picks the first threshold it does not exceed. 1–15 gives the
	 * red hourglass, 16–45 and 121–660 the green one, 46–120 the rest hourglass, and 0 the last
	 * image. For "005A" the value is 90, so only i = 2 matches and hourglassrest2 is returned.
	 * Values above 660 match nothing and return 0.
	 */
	public static int getProgressRestBreakImage(String activityDurationHexString, int indexOfStart, int indexOfEnd)
	{
		int parsedInt = Integer.parseInt(activityDurationHexString.substring(indexOfStart, indexOfEnd), 16);
		
		int resvalue = 0;
		
		int[] listOfImage = new int[]{R.drawable.hourglassrednew,R.drawable.hourglassgreenenw,R.drawable.hourglassrest2, R.drawable.hourglassgreenenw,R.drawable.hourglass12};
		int[] minutes = {15,45,120,660};
		for (int i = 0; i < minutes.length; i++) {
			if((i != 0) && (parsedInt != 0) && (parsedInt <= minutes[i]) && (parsedInt > minutes[i-1]))
			{
				resvalue = listOfImage[i];
			}
			else if((parsedInt != 0) && (parsedInt <= minutes[i]) && (i == 0))
			{
				resvalue = listOfImage[i];
			}
			else if(parsedInt == 0)
			{
				resvalue = listOfImage[listOfImage.length - 1];
			}
		}
		return resvalue;			
	}
	
	
	public static void writeStringToTextFile(String input, String path)
	{
	}
	 
	
	
	/**
	 * Maps every hex digit to four bits, left-padded with zeros, so "0x1F" becomes "1F" and then
	 * "00011111". Only the first lowercase "0x" is removed, and any other non-hex character makes
	 * parseInt throw.
	 */
	public static String hexToBin(String hex)
	{
		String bin = "";

		hex = hex.trim().replaceFirst("0x","");

		for(int i = 0; i < hex.length(); i++)
		{
			String binFragment = Integer.toBinaryString(Integer.parseInt(hex.charAt(i) + "",16));

			while (binFragment.length() < 4)
			{
			  binFragment = "0" + binFragment;
			}

			bin += binFragment;
		}

		return bin;
	}
	
}
