/*
 * Static helpers: version and test flags, database path getters that delegate to the Kotlin Utils
 * singleton, and a regex check that flags strings containing characters other than letters,
 * digits, underscore or hyphen.
 */
package tw.com.calmenix.andlawbankbigsixlaw;

public class Utils {
	public static boolean SecondVersion = true;	
	public static boolean bTest = false;
	
	/**
	 * The directory path comes from the Kotlin Utils singleton.
	 */
	public static String getExternalDBDir() {
		return tw.com.calmenix.Kotlin.Activity.Utils.INSTANCE.getExternalDBDir();
	}
	
	public static void setExternalDBDir(String fileDesDir) {
		Utils.fileDesDir = fileDesDir;
	}
	
	private static String fileDesDir = "";
	
	public static String getExternalDbFile() {
		return tw.com.calmenix.Kotlin.Activity.Utils.INSTANCE.getExternalDbFile();
	}
	
	public static void setExternalDbFile(String sDbFile) {
		Utils.sDbFile = sDbFile;
	}	
	
	private static String sDbFile = "";
	
	// 含英數字、底線、連字號以外的字元即視為可疑
	private static String sPattern_SQLinjection = ".*[^\\w\\d\\-].*";
	private static String sPattern_SQLinjection2 = "(\\*|＊|,|，|--|－－|'|’|\"|;|；|<|＜|&lt;|>|＞|&gt;|javascript|/\\*|\\*|\\*/|\\(|（|&#40|\\)|）|&#41|#|&#35|&|&#38|;--|@|＠|char|nchar|varchar|nvarchar|alter|begin|cast|create|cursor|declare|delete|drop|end|exec|execute|fetch|kill|open|select|insert|having|sysobjects|syscolumns|table|update)";
		
	public static String getSQLinjectionPattern() {
		return sPattern_SQLinjection;
	}
	
	/**
	 * The check is true when sTemp contains a flagged character. ab_1-2 gives false, a b gives
	 * true, and an empty string gives false because the pattern needs one character; null throws
	 * NullPointerException.
	 */
	public static boolean chkSQL_Injection(String sTemp) {
		return sTemp.matches(sPattern_SQLinjection);
	}
}
