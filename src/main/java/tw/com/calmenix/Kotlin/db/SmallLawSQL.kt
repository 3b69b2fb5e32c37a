/*
 * Gives read access to a law database file at a path and name chosen once in the companion init.
 * When Utils.bTest is set, a fixed external-storage path and name are used; otherwise the values
 * come from Utils.externalDBDir and Utils.externalDbFile. getData opens that file directly,
 * closing any earlier handle first, and keeps it in database for getDatabase, closeDatabase and
 * close. The helper's onCreate and onUpgrade do nothing. createDataBase only asks the helper for a
 * writable database when checkDataBase cannot open the file.
 */
package tw.com.calmenix.Kotlin.db

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import android.os.Environment
import android.util.Log
import java.io.File
import java.io.IOException
import tw.com.calmenix.Kotlin.Activity.Utils

class SmallLawSQL (context: Context) :
        SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {

    internal var database: SQLiteDatabase? = null


    @Throws(IOException::class)
    fun createDataBase() {

        val dbExist = checkDataBase()

        if (dbExist) {
            // do nothing
        } else {
            // Accessing writableDatabase makes SQLiteOpenHelper open or create its database,
            // running the empty onCreate if it is new; the result is discarded.
            this.writableDatabase
        }

    }

    /**
     * Opens the file read-only only to test that it exists and is a readable database, and closes
     * it at once; any SQLiteException yields false.
     */
    private fun checkDataBase(): Boolean {

        var checkDB: SQLiteDatabase? = null;

        try {
            val myPath = DATABASE_FILE_PATH + File.separator + DATABASE_NAME
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (e: SQLiteException) {
            // do nothing - database does not exist yet
        }

        if (checkDB != null) {
            checkDB.close();
        }

        return if (checkDB != null) true else false;
    }


    /**
     * Closes the handle opened by getData before letting the base class close its own database.
     */
    @Synchronized
    override fun close() {

        if (database != null)
            database!!.close()

        super.close()

    }


    fun getDatabase(): SQLiteDatabase? {
        return database
    }

    /**
     * Closes any handle from an earlier call before reopening the file, so at most one such handle
     * is held; returns null on any error.
     */
    fun getData(sql: String): Cursor? {

        var myCursor: Cursor? = null
        try {
            if (database != null)
                database!!.close()

            // NO_LOCALIZED_COLLATORS opens read-write without the localized collator, and without
            // CREATE_IF_NECESSARY a missing file throws instead of being created.
            database = SQLiteDatabase.openDatabase(DATABASE_FILE_PATH + File.separator
                    + DATABASE_NAME, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS)

            myCursor = database!!.rawQuery(sql, null)

        } catch (e: Exception) {
            Log.v("Calmenix", e.message, e)
        }

        return myCursor
    }

    /**
     * Unlike close, this leaves the helper's own database alone and does nothing when no handle is
     * open.
     */
    fun closeDatabase() {
        if (database != null) {
            if (database!!.isOpen) {
                database!!.close()
            }
        }
    }

    /**
     * Empty because the schema comes with the existing file rather than being built here.
     */
    override fun onCreate(db: SQLiteDatabase) {
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }


    companion object {

        val DATABASE_FILE_PATH : String
        val DATABASE_NAME : String

        /**
         * Runs once, on first use of the companion, and both values follow the same flag.
         */
        init {
            if (Utils.bTest) {
                val path = Environment.getExternalStorageDirectory()
                DATABASE_FILE_PATH = path.path + "/Android/data/tw.com.calmenix.andlawbankbigsixlaw/files"
            } else {
                DATABASE_FILE_PATH = Utils.externalDBDir
            }
            if (Utils.bTest) {
                DATABASE_NAME = "bigsixlaw.db"
            } else {
                DATABASE_NAME = Utils.externalDbFile
            }
        }
    }
}
