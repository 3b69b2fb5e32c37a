/*
 * Holds process-wide mutable settings for the database version, test mode and external database
 * paths, along with a keyword check built on SQLinjectionPattern.
 */
package tw.com.calmenix.Kotlin.Activity

object Utils {
    //最新的動態參數
    var secondVersion = true//是否為新版資料庫(true)或舊版(false)
    var bTest = false//是否為測試模式(true)或發行模式(false)
    var externalDBDir = "";//外部DB檔案所在資料夾絕對路徑
    var externalDbFile = ""//外部DB檔案絕對路徑
    val SQLinjectionPattern = ".*[^\\w\\d\\-].*" // 含非文字、數字或-的字元即視為失敗


    private val sPattern_SQLinjection2 = "(\\*|＊|,|，|--|－－|'|’|\"|;|；|<|＜|&lt;|>|＞|&gt;|javascript|/\\*|\\*|\\*/|\\(|（|&#40|\\)|）|&#41|#|&#35|&|&#38|;--|@|＠|char|nchar|varchar|nvarchar|alter|begin|cast|create|cursor|declare|delete|drop|end|exec|execute|fetch|kill|open|select|insert|having|sysobjects|syscolumns|table|update)"

    /** 檢查關鍵字是否有隱碼攻擊 */
    fun chkSQL_Injection(s: String): Boolean {
        // The whole string must match, so this is true only when s holds at least one character
        // outside \w and '-': "abc-1" gives false, "a b" gives true, and "" gives false.
        return Regex(SQLinjectionPattern).matches(s)
    }//end fun chkSQL_Injection(s:String):Boolean{
}
