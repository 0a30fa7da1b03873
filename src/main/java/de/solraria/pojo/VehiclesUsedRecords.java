/*
 * Pairs a list of VehiclesUsed entries with an index field, built the same way as PlaceRecords.
 */
package de.solraria.pojo;

import java.util.ArrayList;

public class VehiclesUsedRecords {

	public int newestVehiclesUsedRecordIndex;
	public ArrayList<VehiclesUsed> vehiclesUsedRecordsList;

	public VehiclesUsedRecords(int tempVehiclesRecordsSize) {
		// The index is set to the requested capacity, so new VehiclesUsedRecords(3) has index 3
		// while its list has no elements; a negative size makes the ArrayList constructor throw
		// IllegalArgumentException.
		newestVehiclesUsedRecordIndex = tempVehiclesRecordsSize;
		// Initial capacity
		vehiclesUsedRecordsList = new ArrayList<VehiclesUsed>(
				tempVehiclesRecordsSize);
	}

}
