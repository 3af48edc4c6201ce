package icm.com.tw.util.sqlite.tables;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A table's name, its column names and the rows added to it. Subclasses set TABLE_NAME and
 * HEADER, then call init().
 */
public class Table {

	public String TABLE_NAME = "";
	public String[] HEADER = null;
	public ArrayList<String[]> values = new ArrayList<String[]>();

	private HashMap<String, Integer> mapping = new HashMap<String, Integer>();

	/**
	 * Maps each column name to its position in HEADER.
	 */
	protected void init() {
		mapping.clear();
		// HEADER must be set first, or this throws NullPointerException. A repeated name keeps its
		// last position.
		for (int i = 0; i < HEADER.length; i++) {
			mapping.put(HEADER[i], i);
		}
	}

	public HashMap<String, Integer> getMapping() {
		return mapping;
	}
}
