/*
 * Mutable holder with public fields for first and last use times (longs) and start and end
 * odometer readings (ints).
 */
package de.solraria.pojo;

public class VehiclesUsed {

	public long vehicleFirstUse;
	public long vehicleLastUse;
	public int odometerBegin;
	public int odometerEnd;

	/** no args constructor */
	public VehiclesUsed() {

	}

}
