/*
 * Lists the chapter headings of one law and opens the article range of the tapped chapter.
 * onCreate reads the law's row id from the "ID" extra, shows a progress dialog and starts a worker
 * thread that queries the FLCA rows whose FLCODE matches that law's LSID. The worker never touches
 * views: it posts message 2 to bind the cursor to the list and message 1 to close the dialog, and
 * the handler runs both on the main thread in that order. A tap passes the law id and the row's
 * FLNO and FLNOE to Flname_Tabs_Chapter_List.
 */
package tw.com.calmenix.second;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import tw.com.calmenix.Adapter.SimpleFlnameTabChpaterCursorAdapter;
import tw.com.calmenix.andlawbankbigsixlaw.R;
import tw.com.calmenix.db.SmallLawSQL;

public class Flname_Tabs_Chapter extends ActivityWithMenu{
	/**
	 * Holds the query result shown by the list; the click listener reassigns it to the tapped row,
	 * and onDestroy closes whatever it holds at that point.
	 */
	Cursor myCursor;
	ProgressDialog myProgressDialog = null;
	SmallLawSQL oSLS = null;
	String sId="0";
	ListView lv = null;
	Button btnBookmarker = null;
	TextView tvTitle = null;

	
	@Override 
	public void onConfigurationChanged(Configuration newConfig) { 
		super.onConfigurationChanged(newConfig); 
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.second_flname_tab_chapter);
		context=this;
        
		Bundle extrasActivity = getIntent().getExtras();
		// The "ID" extra must be present; toString accepts any stored type, and the worker later
		// parses the text as a long.
		sId = extrasActivity.get("ID").toString();
        
        lv = (ListView) findViewById(R.id.Flname_Chapter_List_Id);
        lv.setCacheColorHint(Color.TRANSPARENT);
        
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
            	// A cursor adapter's item is its cursor moved to that position, so the column
            	// reads below see the tapped row.
            	myCursor=(Cursor)lv.getAdapter().getItem(position);
            	
            	// FLNO and FLNOE become the lower and upper FLNO1 bounds used by the next screen's
            	// query.
            	jumpto(sId,myCursor.getString(myCursor.getColumnIndex("FLNO")),myCursor.getString(myCursor.getColumnIndex("FLNOE")));
            }
        });   
        
        oSLS = new SmallLawSQL(this);

        // The dialog is created before the thread starts, so the worker's non-null check finds it
        // and asks for dismissal.
        showProgressDialog();
        runProc();		
		
	}
	
	protected void onDestroy() {
		if (myCursor!=null && !myCursor.isClosed()) {
			myCursor.close();
		}
		
		// The database is closed through closeDatabase only when getDatabase returns a non-null
		// handle that reports not open; close() runs in every case and the reference is dropped.
		if (oSLS != null) {
			SQLiteDatabase db = oSLS.getDatabase();
			if (db != null && !db.isOpen()) {
				oSLS.closeDatabase();
			}
			oSLS.close();
			oSLS = null;
		}
		super.onDestroy();
	}

    private void showProgressDialog() {
        this.myProgressDialog = new ProgressDialog(this);
        this.myProgressDialog.setMessage("資料讀取中 ");
        this.myProgressDialog.show();
    }   
    
    private void dismissProgressDialog() {
        this.myProgressDialog.dismiss();
    }
    
    private void runProc() {
		Thread thread = new Thread() {
	        @Override
	        public void run() {
	            try {
	            		String Sql;
		            	
	            	   try{
		            		
		            		// Parsing to long first means only a number is concatenated into the
		            		// SQL; a non-numeric id throws, is caught below, and the dialog is
		            		// still dismissed.
		            		long lId = Long.parseLong(sId.trim());
		            		// Keeps rows with ATYPE '0' and LCAHRCODE other than '0', sorted by
		            		// FLNO1, then ATYPE, then LCAHRCODE.
		            		Sql = "SELECT * FROM FLCA WHERE FLCODE=(SELECT LSID FROM FLNAME WHERE _id=" + lId + ") AND ATYPE='0' AND LCAHRCODE<>'0' ORDER BY FLNO1,ATYPE,LCAHRCODE";
	
		            		myCursor = oSLS.getData(Sql);
		            		// With no rows no adapter is set, so the list stays empty while the
		            		// dialog still closes.
		            		if (myCursor != null && myCursor.getCount() > 0) {
		            			handler.sendEmptyMessage(2);
		            		}
		            		if (myProgressDialog != null) {
		            			handler.sendEmptyMessage(1);
		            		}
		            		
	            	}catch (Exception e) {
	            		Log.v("CalmenixBSL", e.getMessage(), e);
	            		if (myProgressDialog != null) handler.sendEmptyMessage(1);
	                }        		                   		
	            }
	            finally {

	            }
	        }    		
		};

		thread.start();     
    	
    }     

    /**
     * Built without a Looper during field initialisation, so it is bound to the main thread and
     * may update the list and dialog.
     */
    private Handler handler = new Handler () {
        @Override
        public void handleMessage(Message msg) {
        	
            switch(msg.what) {
            case 1:
        		if (myProgressDialog!=null) {
        			dismissProgressDialog();
        		}            	
                break;                
            case 2:
            	
        		// Maps the FLDATA column of each row to the text view in the row layout.
        		SimpleFlnameTabChpaterCursorAdapter adapterLaw = new SimpleFlnameTabChpaterCursorAdapter(Flname_Tabs_Chapter.this,R.layout.flname_tab_chapter_list, myCursor,
        				  new String[] { "FLDATA" },
        				  new int[] { R.id.Flname_tvFldata_Id});
        		lv.setAdapter(adapterLaw);  
        		
                break;                
            }
            
            super.handleMessage(msg);            
        } 
    };

    private void jumpto(String Id,String flno,String flnoe) {
        Intent intent = new Intent();
        intent.setClass(this,Flname_Tabs_Chapter_List.class);
        
        Bundle bundle = new Bundle();
        
        bundle.putString("ID", Id);
        bundle.putString("FLNO", flno);
        bundle.putString("FLNOE", flnoe);
        
        intent.putExtras(bundle);
        
        startActivity(intent);
    }    
 
}
