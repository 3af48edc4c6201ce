package icm.com.tw.util.sqlite.values;

import java.util.Locale;

/**
 * Settings row for "SettingTable". The MD5 column is derived from the other values.
 */
public class SettingValue extends Value {
	
	/**
	 * Order is significant. getDefaultValue hashes the columns by position, so reordering or
	 * inserting headers changes every stored MD5.
	 */
	public static final String[] headers = { //
		"setting_table_id", "VG", "VC", "NG1", "NG2", "VA", "NC", "AG", //
		"IC", "BZ", "BZC", "Kf3", "CO2", "VID", "MD5" //
	};
	
	private final String mTableName = "SettingTable"; //$NON-NLS-1$
	
	public SettingValue() {
		super();
		this.tableName = mTableName;
		this.mHeaders = headers;
		this.init();
	}
	
	public SettingValue getDefaultValue() {
		setContent("setting_table_id", "S_00000000");  //$NON-NLS-1$//$NON-NLS-2$
		setContent("VG", Integer.toString(85)); //$NON-NLS-1$
		setContent("VC", Integer.toString(5)); //$NON-NLS-1$
		setContent("NG1", Integer.toString(65)); //$NON-NLS-1$
		setContent("NG2", Integer.toString(80)); //$NON-NLS-1$
		setContent("VA", Integer.toString(50)); //$NON-NLS-1$
		setContent("NC", Integer.toString(2)); //$NON-NLS-1$
		setContent("AG", Integer.toString(90)); //$NON-NLS-1$
		setContent("IC", Integer.toString(5)); //$NON-NLS-1$
		setContent("BZ", "0"); //$NON-NLS-1$
		setContent("BZC", Integer.toString(10)); //$NON-NLS-1$
		// Three decimals with a point in every locale: 1.0 becomes "1.000", which is what gets
		// hashed.
		setContent("Kf3", String.format(Locale.US, "%.03f", 1.0)); //$NON-NLS-1$
		setContent("CO2", "1"); //$NON-NLS-1$
		setContent("VID", ""); //$NON-NLS-1$
		
		// join every value between the id and VID/MD5 with commas, then hash it
		String resultStr = ""; //$NON-NLS-1$
		// With 15 headers this covers indexes 1..12 (VG through CO2), skipping the id, VID and
		// MD5. The result is "85,5,65,80,50,2,90,5,0,10,1.000,1", with no trailing comma.
		for (int i = 1; i < mContents.length - 2; i++) {
			resultStr += getContent(mHeaders[i]);
			if (i < (mContents.length - 2) - 1)
				resultStr += ","; //$NON-NLS-1$
		}
		String md5Str = getMD5String(resultStr);
		setContent("MD5", md5Str); //$NON-NLS-1$
		
		return this;
	}
	
	@Override
	protected SettingValue clone() throws CloneNotSupportedException {
		return (SettingValue) super.clone();
	}
	
}
