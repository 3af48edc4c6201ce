/*
 * Stores one table row as parallel arrays. Subclasses set mHeaders and tableName, then must call
 * init, which sizes mContents and fills mHeader2IndexMap so setContent and getContent can reach a
 * column by name. getMD5String turns a string into a lowercase hex MD5 digest, and clone gives
 * each copy its own contents array.
 */
package icm.com.tw.util.sqlite.values;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;

public class Value implements Cloneable {
	
	protected String[] mHeaders = null; // 欄位名稱
	protected String[] mContents = null; // 對應到欄位的值
	public String tableName = ""; //$NON-NLS-1$
	
	/**
	 * Maps each header name to its column index; if a header appears twice, the later index wins.
	 */
	HashMap<String, Integer> mHeader2IndexMap = new HashMap<String, Integer>();
	
	public int length = 0;
	
	public boolean containsKey(String key) {
		return mHeader2IndexMap.containsKey(key);
	}
	
	public boolean containsValue(String value) {
		return Arrays.asList(mContents).contains(value);
	}
	
	public String[] getHeaders() {
		return mHeaders;
	}
	
	/**
	 * 初始化這個值,所有的類別都需要呼叫此方法
	 */
	protected boolean init() {
		if (mHeaders != null) {
			this.length = mHeaders.length;
			mContents = new String[mHeaders.length];
			for (int i = 0; i < mContents.length; i++) {
				mHeader2IndexMap.put(mHeaders[i], i);
			}
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 設定對應欄位的字串 例如, 欄位是account,會對應到accounts陣列中的位置,這裡會把對應的內容塞進去contents
	 * 
	 * @param key
	 * @param value
	 */
	public void setContent(String key, String value) {
		// A key that is not in the map gives a null index, and unboxing it throws
		// NullPointerException; getContent behaves the same way. Before init has run, mContents is
		// null.
		mContents[mHeader2IndexMap.get(key)] = value;
	}
	
	/**
	 * 取得對應欄位的字串 例如, 欄位是account,會對應到accounts陣列中的位置,這裡會把對應的內容拿出來
	 * 
	 * @param key
	 */
	public String getContent(String key) {
		return mContents[mHeader2IndexMap.get(key)];
	}
	
	/**
	 * 清理value,會將contents都清掉
	 */
	public boolean clear() {
		try {
			for (int i = 0; i < mContents.length; i++) {
				mContents[i] = ""; //$NON-NLS-1$
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public String getMD5String(String text) {
		String md5Str = "ERROR_MD5"; //$NON-NLS-1$
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5"); //$NON-NLS-1$
			// getBytes uses the platform default charset, so non-ASCII text can hash differently
			// on different platforms. Each digest byte becomes two lowercase hex digits, giving 32
			// characters.
			byte[] textByteArray = md.digest(text.getBytes());
			StringBuffer sb = new StringBuffer();
			for (byte b : textByteArray) {
				sb.append(String.format("%02x", b & 0xff));
			}
			md5Str = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return md5Str;
	}
	
	/**
	 * The clone has its own mContents array and shares the header map with the original.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		Value value = (Value) super.clone();
		if (mContents != null) {
			value.mContents = mContents.clone();
		}
		return value;
	}
	
}
