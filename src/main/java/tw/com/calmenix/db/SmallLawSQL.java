/*
 * Opens a prebuilt law database kept as a file outside the app's private database area. Its
 * directory and file name come from Utils, or from fixed test values when the test flag is set.
 * The helper's create and upgrade hooks do nothing, so the schema and data must already be in that
 * file. createDataBase asks the helper for a writable database only when a read-only open of the
 * file fails. getData reopens the file on every call and keeps the handle in the shared database
 * field until close or closeDatabase.
 */
package tw.com.calmenix.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import tw.com.calmenix.andlawbankbigsixlaw.Utils;

public class SmallLawSQL extends SQLiteOpenHelper
{
	/**
	 * checkDataBase and getData join this directory and the file name with File.separator to form
	 * the full path.
	 */
	public static final String DATABASE_FILE_PATH	= Utils.bTest ? 
												      Environment.getExternalStorageDirectory().getPath()+"/Android/data/tw.com.calmenix.andlawbankbigsixlaw/files" : Utils.getExternalDBDir();
	public static final String DATABASE_NAME		= Utils.bTest ? "bigsixlaw.db" : Utils.getExternalDbFile();
	
	private SQLiteDatabase database;
	
	public SmallLawSQL(Context context) 
	{
		super(context, DATABASE_NAME, null, 1);
	}
	
	/*建立DB*/
	public void createDataBase() throws IOException
	{
		if(!checkDataBase())
		{
			this.getWritableDatabase();
		}
	}
	
	/*檢查外部DB是否可以唯讀開啟*/
	private boolean checkDataBase()
	{
		SQLiteDatabase checkDB = null;
		
		try
		{
			String myPath = DATABASE_FILE_PATH + File.separator + DATABASE_NAME;
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
		}
		catch(SQLiteException e)
		{
		}
		
		if(checkDB != null)
			checkDB.close();
		
		// True only when the read-only open succeeded; the probe handle is closed straight away in
		// that case.
		return checkDB != null ? true : false;
	}
	
	@Override
	synchronized public void close()
	{
		if(this.database!=null)
			this.database.close();
		
		super.close();
	}
	
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase)
	{
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
	{
		
	}
	
	public SQLiteDatabase getDatabase()
	{
		return this.database;
	}
	
	public Cursor getData(String sql)
	{
		try
		{
			Cursor mCursor = null;
			
			try
			{
	    		// Because the previous handle is closed first, a cursor returned by an earlier
	    		// getData call can no longer be used after getData runs again.
	    		if( this.database != null )
	    			this.database.close();
	    		
	    		String myPath = DATABASE_FILE_PATH + File.separator + DATABASE_NAME;
	    		// NO_LOCALIZED_COLLATORS opens the file read-write without setting up the locale
	    		// metadata table, which a prebuilt file may not contain.
	    		this.database = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	
	    		mCursor = this.database.rawQuery(sql, null);
			}
			catch(Exception e)
			{
				Log.v("Calmenix", e.getMessage(), e);
			}
			
			return(mCursor);
		}
		finally
		{}
	}
	
	public void closeDatabase()
	{
		if( this.database != null && this.database.isOpen() )
			this.database.close();
	}
}
