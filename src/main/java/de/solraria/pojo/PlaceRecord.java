/*
 * Mutable holder with public fields for one place entry: a long entry time, a begin flag, and
 * country and region names.
 */
package de.solraria.pojo;

public class PlaceRecord {

	public long entryTime;
	public boolean isBegin;
	public String countryName;
	public String regionName;

	/** no args constructor */
	public PlaceRecord() {

	}

}
