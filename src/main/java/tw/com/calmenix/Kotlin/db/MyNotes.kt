/*
 * Manages the local mynote.db, whose MyFolder table holds folders and links. onCreate builds the
 * table and seeds six folder rows, and onUpgrade adds FDSORT when moving from version 1 to 2.
 * Every access method opens the database through the helper and keeps it in database, which
 * getDatabase and closeDatabase then use. Callers pass raw SQL. getFlnameList maps rows into
 * BookmarkerFlname through getRecord, while insert and update run one statement in a transaction
 * and report success as a boolean.
 */
package tw.com.calmenix.Kotlin.db

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

class MyNotes(context: Context) :
        SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * Set by every access method; closeDatabase dereferences it with !!, so it must follow one of
     * them.
     */
    internal var database: SQLiteDatabase? = null

    /**
     * Returns null when the query throws; the cursor is not closed here, so the caller has to
     * close it.
     */
    fun getData(sql: String): Cursor? {
        var myCursor: Cursor? = null
        try {
            database = this.getReadableDatabase()
            myCursor = database!!.rawQuery(sql, null)
        } catch (e: Exception) {
            Log.v("CalmenixBSL", e.message, e)
        }

        return myCursor
    }

    /**
     * The query must put _id, FDLINK and FDNAME in columns 0 to 2, since getRecord reads by index;
     * on any exception the list read so far is returned, possibly empty.
     */
    fun getFlnameList(sql: String): MutableList<BookmarkerFlname> {
        val myFlnameList = ArrayList<BookmarkerFlname>()
        try {
            database = this.getReadableDatabase()
            val myCursor = database!!.rawQuery(sql, null)
            while (myCursor.moveToNext()) {
                myFlnameList.add(getRecord(myCursor))
            }
            myCursor.close()
        } catch (e: Exception) {
            Log.v("CALMENIX_DEBUG", e.message, e)
        }

        return myFlnameList
    }

    override fun onCreate(db: SQLiteDatabase) {
        // FDSORT is already in this statement, so a fresh install at version 2 never needs the
        // ALTER in onUpgrade.
        db.execSQL("CREATE TABLE [MyFolder] ([FDINFO] varchar(10), [_id] INTEGER PRIMARY KEY AUTOINCREMENT, [FDTYPE] char(1), [DATA_TYPE] char(2), [FDLINK] varchar(255), [FDNAME] varchar(512), [FDPARENT] int,"+
        "[FDSORT] int DEFAULT 0)")
        // Seeds six folders of type 'f' with only FDTYPE and FDNAME set; in the new table
        // AUTOINCREMENT gives them _id 1 to 6, and FDSORT defaults to 0.
        db.execSQL("Insert into MyFolder (FDTYPE,FDNAME) values ('f','法規')")
        db.execSQL("Insert into MyFolder (FDTYPE,FDNAME) values ('f','法條')")
        db.execSQL("Insert into MyFolder (FDTYPE,FDNAME) values ('f','大法官解釋')")
        db.execSQL("Insert into MyFolder (FDTYPE,FDNAME) values ('f','最高法院民事判例')")
        db.execSQL("Insert into MyFolder (FDTYPE,FDNAME) values ('f','最高法院刑事判例')")
        db.execSQL("Insert into MyFolder (FDTYPE,FDNAME) values ('f','最高行政法院判例')")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Only the step from 1 to 2 is handled; any other pair of versions leaves the schema
        // unchanged.
        if (oldVersion == 1 && newVersion == 2) {
            db.execSQL("ALTER TABLE [MyFolder] ADD COLUMN [FDSORT] int DEFAULT 0")
        }
    }

    /**
     * Returns every row and column of the named table; the cursor is left open for the caller.
     */
    fun select(TABLE_NAME: String): Cursor {
        database = this.getReadableDatabase()
        return database!!.query(TABLE_NAME, null, null, null, null, null, null)

    }

    /**
     * On an exception setTransactionSuccessful is skipped, so endTransaction in finally rolls
     * back, and false is returned; finally runs even on that early return.
     */
    fun insert(sql: String): Boolean {
        database = this.getWritableDatabase()
        database!!.beginTransaction()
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

    /**
     * Works the same way as insert, logging under a different tag.
     */
    fun update(sql: String): Boolean {
        database = this.getWritableDatabase()
        database!!.beginTransaction()
        try {
            database!!.execSQL(sql)
            database!!.setTransactionSuccessful()
        } catch (e: Exception) {
            Log.v("CALMENIX_DEBUG", e.message, e)
            return false
        } finally {
            database!!.endTransaction()
        }

        return true
    }

    fun delete(id: String) {
        database = this.getWritableDatabase()
        // SQLite table names ignore case, so MYFOLDER matches MyFolder; the id is bound as an
        // argument and the deleted count is discarded.
        database!!.delete("MYFOLDER", "_id = ?", arrayOf(id))
    }

    fun getDatabase(): SQLiteDatabase? {
        return database
    }

    fun closeDatabase() {
        database!!.close()
    }

    /**
     * Reads by column position rather than name: 0 becomes _id, 1 FDLINK and 2 FDNAME.
     */
    fun getRecord(myCursor: Cursor): BookmarkerFlname {
        val myRec = BookmarkerFlname()
        myRec._id = myCursor.getInt(0)
        myRec.FDLINK = myCursor.getString(1)
        myRec.FDNAME = myCursor.getString(2)
        return myRec
    }

    companion object {

        private var DATABASE_NAME = "mynote.db"
        /**
         * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs with the old and
         * new numbers.
         */
        private var DATABASE_VERSION = 2
    }
}
