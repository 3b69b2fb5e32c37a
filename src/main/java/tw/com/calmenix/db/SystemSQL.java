/*
 * Keeps app configuration in a one-table SQLite database, system.db. On creation it is seeded with
 * a single Config row that holds a starting version, version code, size, info value and the date
 * of creation. getData runs reads, and update executes a caller-built SQL statement inside a
 * transaction and reports success as a boolean. Both calls store the opened handle in the shared
 * db field that getDatabase and closeDatabase use.
 */
package tw.com.calmenix.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SystemSQL extends SQLiteOpenHelper
{
    private SQLiteDatabase db	= null;

    private final static String DATABASE_NAME   = "system.db";
    private final static int 	DATABASE_VERSION  = 1;

    
    public SystemSQL(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase)
    {
        sqLiteDatabase.execSQL("CREATE TABLE [Config] ([_id] INTEGER PRIMARY KEY AUTOINCREMENT, [version] NVARCHAR(20),[versioncode] NVARCHAR(20),[size] NVARCHAR(20),[recentUpdateDate] NVARCHAR(20),[appInfo] NVARCHAR(20))");
        
        // The date is stored as eight-digit yyyyMMdd text, so text comparison of two such values
        // orders them by date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        
		sqLiteDatabase.execSQL("Insert into config (version,versioncode,size,recentUpdateDate,appinfo) values('1.0.0','1','0','"+sdf.format(new Date())+"','a101')");

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
    {	
        // Upgrading discards the stored row and seeds a new one stamped with the current date.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Config");
        this.onCreate(sqLiteDatabase);
    }

    public SQLiteDatabase getDatabase()
	{
    	return this.db;
	}
		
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
	
	public boolean update(String sql)
	{
		this.db = this.getWritableDatabase();
		
		this.db.beginTransaction();
		
		try 
		{
			this.db.execSQL(sql);
			this.db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			Log.v("CalmenixBSL", e.getMessage(), e);
			// Before false reaches the caller, the endTransaction in finally rolls back the failed
			// statement.
			return false;
		}
		finally 
		{
			this.db.endTransaction();
		}
		
		return true;
	}
	
	
	public void closeDatabase()
	{
		this.db.close();
	}
}
