package icm.com.tw.util.sqlite.tables;

import java.util.HashMap;

/**
 * One user table row, its values in the positions that the table's mapping gives.
 */
public class TruckUserTableValue {

	private String[] valueArray = new String[0];

	public void init(HashMap<String, Integer> mapping) {
		// One slot per mapped column, all null until filled; each call replaces the array.
		valueArray = new String[mapping.size()];
	}

	public String[] getValueArray() {
		return valueArray;
	}
}
