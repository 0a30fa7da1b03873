/*
 * Formats the current moment as a medium date and medium time for the given language and country,
 * always expressed in the CET time zone.
 */
package de.solraria.util;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class  Util {
    public static String getDateTimeCode(String languageCode,String countryCode) {
    	DateFormat dateTimeInstance;
    	String date;
    	Locale locale = new Locale(languageCode, countryCode);
    	dateTimeInstance = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.MEDIUM, locale);
        dateTimeInstance.setTimeZone(TimeZone.getTimeZone("CET" ));
        date = dateTimeInstance.format(new Date());

    	return date;
    }

}
