package de.solraria.trucklot.dtco.objects;

public class Dtco3and4Data extends DtcoData {
	
	private static final String TAG = "Dtco3and4Data";

	private DailyDrivingTimeInfo dailyDrivTimeInfo;
	
	public Dtco3and4Data(RawDataListener listener) {
		super(listener, DTCO_TCO3AND4); 
	}
	
	private class DailyDrivingTimeInfo {
		public DailyDrivingTimeInfo() {
			value = dtcodata.getValue();
			error = dtcodata.getError();
			if (error.equals("00")) {
				// Takes hex digits 12 to 15 of the value as one 16-bit field. For example, "1005"
				// is 4101, binary 1000000000101, and dropping the leading bit gives a driving time
				// of 5. Bit 12 is set first, so "0005" gives 5 too and "0000" gives 0.
				String temp = value.substring(12, 16);
				int tempNumber = Integer.parseInt(temp, 16);
				String binary = Integer.toBinaryString(tempNumber | 0x1000);
				// Everything after the leading bit is the driving time
				drivTime =  Integer.parseInt(binary.substring(1), 2);
				// The rest flag is set only when the field's first hex digit is 1, as in "1005".
				if (Integer.parseInt(temp.substring(0, 1), 16) == 1) restTimeExist = 1;
			}
			else drivTime = 0;
		}
		private String value = null;
		private String error = null;
		private int drivTime;
		private int restTimeExist = 0;
		
		@Override
		public String toString() {
			if (dtcodata.getError().compareTo("00") == 0)
				return "Value: " + dtcodata.getValue();
			else
				return "Error: " + dtcodata.getError();
		}
	}
}
