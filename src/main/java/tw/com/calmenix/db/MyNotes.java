/*
 * Stores the user's note folders in one local SQLite table, MyFolder, which is created and seeded
 * with six top-level folder rows the first time the helper opens the database. Callers read
 * through getData or select and write through insert or delete. Each of these calls reopens the
 * database through the helper and keeps the handle in the shared db field, which getDatabase
 * returns and closeDatabase closes. Any version change drops the table and rebuilds it, so stored
 * rows are not kept across an upgrade.
 */
package tw.com.calmenix.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MyNotes extends SQLiteOpenHelper 
{
    /**
     * Holds the handle opened by the most recent read or write call and stays null until one of
     * them runs, so getDatabase and closeDatabase rely on an earlier call.
     */
    private SQLiteDatabase db    = null;

    private final static String DATABASE_NAME   = "mynote.db";
    private final static int DATABASE_VERSION   = 1;
    
    public MyNotes(Context context)
    {
    	
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        
    }

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase)
	{
		String sql;
		sql = 
				"CREATE TABLE [MyFolder] (";
		sql += "[FDINFO] varchar(10), ";
		// delete matches rows on _id, and Android cursor adapters require a column with this exact
		// name.
		sql += "[_id] INTEGER PRIMARY KEY AUTOINCREMENT, ";
		sql += "[FDTYPE] char(1), ";
		sql += "[DATA_TYPE] char(2), ";
		sql += "[FDLINK] varchar(255), ";//網址
		sql += "[FDNAME] varchar(512), ";//名稱
		sql += "[FDPARENT] int";
		sql += ")";
		
		sqLiteDatabase.execSQL(sql);
		//create folder
        sqLiteDatabase.execSQL("Insert into MyFolder (FDTYPE,FDNAME) values ('f','法規')");
        sqLiteDatabase.execSQL("Insert into MyFolder (FDTYPE,FDNAME) values ('f','法條')");
        sqLiteDatabase.execSQL("Insert into MyFolder (FDTYPE,FDNAME) values ('f','大法官解釋')");
        sqLiteDatabase.execSQL("Insert into MyFolder (FDTYPE,FDNAME) values ('f','最高法院民事判例')");
        sqLiteDatabase.execSQL("Insert into MyFolder (FDTYPE,FDNAME) values ('f','最高法院刑事判例')");
        sqLiteDatabase.execSQL("Insert into MyFolder (FDTYPE,FDNAME) values ('f','最高行政法院判例')");        
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
	{
		// User rows are lost, and the six seed folders are inserted again.
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS MyFolder");
		this.onCreate(sqLiteDatabase);
	}
	
	public SQLiteDatabase getDatabase()
	{
		return this.db;
	}

	
	/**
	 * Returns null instead of throwing when opening the database or running the query fails; the
	 * error is only logged.
	 */
	public Cursor getData(String sql)
	{
		Cursor mCursor = null;

		try 
		{
    		this.db = this.getReadableDatabase();

    		mCursor = db.rawQuery(sql, null);  
		} 
		catch (Exception e) 
		{
			Log.v("CalmenixBSL", e.getMessage(), e);
		}
		
		return mCursor;
	}
	
	public Cursor select(String table_name)
	{
		this.db = this.getReadableDatabase();
		
		Cursor mCursor = this.db.query(table_name, null, null, null, null, null, null);
		
		return mCursor;
	}
	
	public boolean insert(String sql)
	{
		this.db = this.getWritableDatabase();
		
		// If execSQL throws, setTransactionSuccessful is skipped, the endTransaction in finally
		// rolls the statement back, and the caller gets false.
		this.db.beginTransaction();
		
		try 
		{
			this.db.execSQL(sql);
			this.db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			Log.v("CalmenixBSL", e.getMessage(), e);
			return false;
		}
		finally 
		{
			this.db.endTransaction();
		}
		
		return true;
	}
	
    public void delete(String _id) 
    {
        this.db = this.getWritableDatabase();
    	// Deletes at most one row because _id is the primary key; an id that matches nothing
    	// deletes nothing.
    	db.delete("MYFOLDER", "_id = ?", new String[] {_id});
    }	
	
	public void closeDatabase()
	{
		this.db.close();
	}
}
