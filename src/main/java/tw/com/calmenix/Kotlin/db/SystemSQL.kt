/*
 * Manages a SQLite database with one Config table: onCreate builds it and seeds a single row, and
 * onUpgrade drops and rebuilds it. getData and update open the database and store it in the
 * database property, which closeDatabase then closes, so closeDatabase needs one of them to have
 * run first.
 */
package tw.com.calmenix.Kotlin.db

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

import java.text.SimpleDateFormat
import java.util.Date

class SystemSQL(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    var database: SQLiteDatabase? = null
        private set


    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE [Config] ([_id] INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "[version] NVARCHAR(20),"
                + "[versioncode] NVARCHAR(20),"
                + "[size] NVARCHAR(20),"
                + "[recentUpdateDate] NVARCHAR(20),"
                + "[appInfo] NVARCHAR(20))")
        // The seeded row stamps recentUpdateDate with today's date as eight digits in yyyyMMdd
        // form.
        db.execSQL("Insert into config (version,versioncode,size,recentUpdateDate,appinfo) "
                + "values('1.0.0','1','0','" + SimpleDateFormat("yyyyMMdd").format(Date()) + "','a101')")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Any stored config rows are lost on upgrade; the table returns to its seeded state.
        db.execSQL("DROP TABLE IF EXISTS [Config]")
        onCreate(db)
    }

    /**
     * Returns null if opening or querying throws; the caller must close the returned cursor.
     */
    fun getData(sql: String): Cursor? {
        var cursor: Cursor? = null
        try {
            database = readableDatabase
            cursor = database!!.rawQuery(sql, null)
        } catch (e: Exception) {
            Log.v("CalmenixBSL", e.message, e)
        }

        return cursor
    }

    fun update(sql: String): Boolean {
        database = writableDatabase
        database!!.beginTransaction()
        // If execSQL throws, endTransaction in finally runs without setTransactionSuccessful, so
        // the change is rolled back and false is returned.
        try {
            database!!.execSQL(sql)
            database!!.setTransactionSuccessful()
        } catch (e: Exception) {
            Log.v("CalmenixBSL", e.message, e)
            return false
        } finally {
            database!!.endTransaction()
        }

        return true
    }

    fun closeDatabase() {
        // Throws NullPointerException if neither getData nor update has set database.
        database!!.close()
    }

    companion object {
        private var DATABASE_NAME = "system.db"
        private var DATABASE_VERSION = 1
    }

}
