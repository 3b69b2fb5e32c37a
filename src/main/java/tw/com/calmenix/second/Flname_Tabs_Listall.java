/*
 * Shows one law's FLNAME row followed by all of its FLCA rows in a single list, and opens the
 * tapped article. onCreate reads the law's id from the "ID" extra, shows a progress dialog and
 * starts a worker thread whose UNION query merges both tables into one column layout. The worker
 * posts message 2 to bind the cursor and reset the scroll position, and message 1 to close the
 * dialog; the main-thread handler runs them in that order. Only rows with ATYPE "1" open
 * Flname_Content_Tabs, with the row id and the law id as parent.
 */
package tw.com.calmenix.second;

import tw.com.calmenix.Kotlin.Activity.Flname_Content_Tabs;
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

import tw.com.calmenix.Adapter.SimpleFlnameTabListallCursorAdapter;
import tw.com.calmenix.andlawbankbigsixlaw.R;
import tw.com.calmenix.db.SmallLawSQL;

public class Flname_Tabs_Listall extends ActivityWithMenu{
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
		
		setContentView(R.layout.second_flname_tab_listall);
		context=this;
        
		Bundle extrasActivity = getIntent().getExtras();
		sId = extrasActivity.get("ID").toString();
        
        lv = (ListView) findViewById(R.id.Flname_Lnname_List_Id);
        lv.setCacheColorHint(Color.TRANSPARENT);
        
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
            	// A cursor adapter's item is its cursor moved to that position, so the column
            	// reads below see the tapped row.
            	myCursor=(Cursor)lv.getAdapter().getItem(position);
            	
            	// The FLNAME row carries an empty ATYPE, so tapping it does nothing, as do FLCA
            	// rows of other types.
            	if (myCursor.getString(myCursor.getColumnIndex("ATYPE")).equals("1")) {
            		jumpto(myCursor.getString(myCursor.getColumnIndex("_id")),sId);
            	}
            }
        });   
        
        oSLS = new SmallLawSQL(this);

        // The dialog exists before the thread starts, so the worker's non-null check finds it and
        // asks for dismissal.
        showProgressDialog();
        runProc();		
		
	}
	
	protected void onDestroy() {
		// The cursor is closed only if still open; the database is then closed through
		// closeDatabase only when its handle is non-null and reports not open, and close() runs in
		// every case.
		if (myCursor!=null && !myCursor.isClosed()) {
			myCursor.close();
		}
		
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
		            		
		            		// Parsing to long keeps the id numeric in the SQL text; a bad id
		            		// throws, is caught below, and the dialog is still dismissed.
		            		long lId = Long.parseLong(sId.trim());
		            		// Both halves of the UNION select the same fifteen columns, filling
		            		// the other table's columns with empty strings, so one cursor and
		            		// adapter hold either kind of row. Sorting by FLNO1 puts the FLNAME
		            		// row, whose FLNO1 is empty, ahead of every FLCA row with a non-empty
		            		// FLNO1; UNION also drops rows identical in all columns.
		            		Sql = "SELECT _id,LSID,LNNAME,LNABNDN,LNODATE,LNNDATE,VALIDDATE,VALIDMEMO,FOREWORD,LNDEFINE,'' AS FLNO1,'' AS ATYPE,'' AS LCAHRCODE,'' AS FLDESC,'' AS FLDATA FROM FLNAME WHERE _id=" + lId
		            					+ " UNION SELECT _id,'' AS LSID,'' AS LNNAME,'' AS LNABNDN,'' AS LNODATE,'' AS LNNDATE,'' AS VALIDDATE,'' AS VALIDMEMO,'' AS FOREWORD,'' AS LNDEFINE,FLNO1,ATYPE,LCAHRCODE,FLDESC,FLDATA FROM FLCA WHERE FLCODE=(SELECT LSID FROM FLNAME WHERE _id=" + lId + ") ORDER BY FLNO1,ATYPE,LCAHRCODE";
		            		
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
            	
        		// Only LNNAME is mapped here, and it is empty on every FLCA row.
        		SimpleFlnameTabListallCursorAdapter adapterLaw = new SimpleFlnameTabListallCursorAdapter(Flname_Tabs_Listall.this,R.layout.flname_tab_listall_list, myCursor,
        				  new String[] { "LNNAME" },
        				  new int[] { R.id.Flname_tvLnname_Id});
        		lv.setAdapter(adapterLaw);  
        		
	    			// Called after setAdapter so the scroll reset works on the new rows.
	    			scrollToTop();
        		
                break;                
            }
            
            super.handleMessage(msg);            
        } 
    };

    /**
     * ID is the tapped FLCA row's _id and PARENTID the law's FLNAME id.
     */
    private void jumpto(String Id,String parentId) {        
        Intent intent = new Intent();
        intent.setClass(this,Flname_Content_Tabs.class);
        
        Bundle bundle = new Bundle();
        
        bundle.putString("ID", Id);
        bundle.putString("PARENTID", parentId);
        
        intent.putExtras(bundle);
        
        startActivity(intent);
    }
    
    
    private void scrollToTop() {
        // post queues the selection calls behind the current message, so they run once the list
        // has taken its new adapter.
        lv.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row, then return to the first one
                lv.setSelection(lv.getAdapter().getCount() - 1);
                lv.setSelection(0);
            }
        });
    } 
    
 
}
