/*
 * Pairs a list of PlaceRecord objects with an index field.
 */
package de.solraria.pojo;

import java.util.ArrayList;

public class PlaceRecords {

	public ArrayList<PlaceRecord> placeRecordContainer;
	public int newestRecordIndex;

	public PlaceRecords(int tempSize) {
		// The index starts equal to the given size while the list starts empty, so PlaceRecords(5)
		// has index 5 and size 0.
		newestRecordIndex = tempSize;
		// Initial capacity
		placeRecordContainer = new ArrayList<PlaceRecord>(tempSize);
	}

}
