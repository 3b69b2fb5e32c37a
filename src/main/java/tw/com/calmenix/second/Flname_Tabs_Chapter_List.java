/*
 * Lists the FLCA rows of one law whose FLNO1 falls inside a chapter's article range and opens the
 * tapped article. onCreate requires the "ID", "FLNO" and "FLNOE" extras, sets up the custom title
 * bar and the bottom menu, then shows a progress dialog and starts a worker thread. The worker
 * pads both range bounds to FLNO1's fixed width, runs the query, and posts message 2 to bind the
 * cursor and message 1 to close the dialog, which the main-thread handler runs in that order. Only
 * rows with ATYPE "1" open Flname_Content_Tabs, with the row id and the law id as parent.
 */
package tw.com.calmenix.second;

import tw.com.calmenix.Kotlin.Activity.Flname_Content_Tabs;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import tw.com.calmenix.Adapter.SimpleFlnameTabChapterListCursorAdapter;
import tw.com.calmenix.andlawbankbigsixlaw.R;
import tw.com.calmenix.db.SmallLawSQL;

public class Flname_Tabs_Chapter_List extends ActivityWithMenu{
	Cursor myCursor;
	ProgressDialog myProgressDialog = null;
	SmallLawSQL oSLS = null;
	String sId="0";
	String sFlno="0";
	String sFlnoe="0";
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
		
	    // A custom title must be requested before setContentView adds content; setTitleStatus then
	    // installs the title layout.
	    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);		
	    
		setContentView(R.layout.second_flname_tab_chapter_list_selected);
		context=this;
        
		Bundle extrasActivity = getIntent().getExtras();
		
		sId = extrasActivity.get("ID").toString();
		sFlno = extrasActivity.get("FLNO").toString();
		// These bounds arrive as the raw FLNO and FLNOE columns of the chapter row and are padded
		// only when the query is built.
		sFlnoe = extrasActivity.get("FLNOE").toString();
	        
        setTitleStatus();
        setMenu();
        
        lv = (ListView) findViewById(R.id.Flca_List_Id);
        lv.setCacheColorHint(Color.TRANSPARENT);
        
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
            	myCursor=(Cursor)lv.getAdapter().getItem(position);
            	
            	// Rows with any other ATYPE are shown but ignore taps.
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
		            		
		            	// Parsing to long keeps the id numeric in the SQL text; a bad id throws,
		            	// is caught below, and the dialog is still dismissed.
		            	long lId = Long.parseLong(sId.trim());
		            	// FLNO1 is compared as text, so both bounds are padded to its width first:
		            	// bounds "1" and "12" become "   1" and "  12", while an unpadded "12"
		            	// would sort above "100" because '2' follows '0'. sqlEscapeString quotes
		            	// each bound, and the sub-select adds the law's LNDEFINE as an extra
		            	// column on every row.
		            	Sql = "SELECT *,(SELECT LNDEFINE FROM FLNAME WHERE _id=" + lId + ") AS LNDEFINE FROM FLCA WHERE FLCODE=(SELECT LSID FROM FLNAME WHERE _id=" + lId + ") AND FLNO1>=" 
	    	            	      + DatabaseUtils.sqlEscapeString(transFlnoAndFlnoe(sFlno)) + " AND FLNO1<=" + DatabaseUtils.sqlEscapeString(transFlnoAndFlnoe(sFlnoe)) + " ORDER BY FLNO1,ATYPE,LCAHRCODE";
	        	            
		            		myCursor = oSLS.getData(Sql);
		            		// With no rows no adapter is set; the dialog still closes through
		            		// message 1.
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
        		SimpleFlnameTabChapterListCursorAdapter adapterLaw = new SimpleFlnameTabChapterListCursorAdapter(Flname_Tabs_Chapter_List.this,R.layout.flname_tab_chapter_list_selected_layout, myCursor,
        				  new String[] { "FLDATA" },
        				  new int[] { R.id.Flname_tvFldata_Id});
        		lv.setAdapter(adapterLaw);  
        		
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
    
    // Pads the article number (and its sub-number after "-") with leading spaces to match FLNO1
    private String transFlnoAndFlnoe(String sFlno){
    	String sReturnValue = "";
    	
    	// Without "-" the whole value is padded to width 4, so "12" becomes "  12"; otherwise the
    	// piece before the first "-" is padded to 4 and the next piece to 2, so "12-1" becomes "
    	// 12- 1", and any later pieces are dropped.
    	if (sFlno.indexOf("-")==-1) {
    		sReturnValue = spaceAdd(sFlno,4);
    	}else{
    		String[] sItem = sFlno.split("-");
    		sReturnValue = spaceAdd(sItem[0],4) + "-" + spaceAdd(sItem[1],2);
    	}
    	
    	return sReturnValue;
    }
    
    /**
     * Left-pads with spaces to exactly iTotal characters; a value already iTotal long comes back
     * unchanged.
     */
    private String spaceAdd(String sSource,int iTotal){
    	String sReturnValue = sSource;
    	
    	// A value longer than the width yields an empty string rather than being cut, e.g.
    	// spaceAdd("12345",4) returns "".
    	if (iTotal < sSource.length()) {
    		return "";
    	}
    	
    	// Runs iTotal minus the length times; for "7" and width 4 it prepends three spaces.
    	for(int i=0;i<iTotal-sSource.length();i++){
    		sReturnValue = " " + sReturnValue;
    	}
    	
    	
    	return sReturnValue;
    }
    
    private void setTitleStatus(){  	    	
    	// Depends on FEATURE_CUSTOM_TITLE having been requested in onCreate; the title button and
    	// text view exist only once this layout is installed.
    	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title); 
    	btnBookmarker = (Button) findViewById(R.id.btnBookmarker);
    	tvTitle=(TextView)findViewById(R.id.Common_Title_Id);

    	// Hands the title views and a fixed caption to the superclass.
    	super.setTitle(tvTitle, btnBookmarker,"編章節");
    }    
    
    private void setMenu(){
    	TextView tvLaw=(TextView) findViewById(R.id.tvMainmenuLaw);
    	TextView tvNote=(TextView) findViewById(R.id.tvMainmenuNote);
    	TextView tvSearch=(TextView) findViewById(R.id.tvMainmenuSearch);
    	TextView tvAbout=(TextView) findViewById(R.id.tvMainmenuAbout);
    	TextView tvFcourt=(TextView) findViewById(R.id.tvMainmenuFcourt);
    	
    	Button ivMainmenu1 = (Button)findViewById(R.id.img_mainmenu_law);
    	Button ivMainmenu2 = (Button)findViewById(R.id.img_mainmenu_note);
    	Button ivMainmenu3 = (Button)findViewById(R.id.img_mainmenu_search);
    	Button ivMainmenu4 = (Button)findViewById(R.id.img_mainmenu_about);
    	Button ivMainmenu5 = (Button)findViewById(R.id.img_mainmenu_fcourt);

    	// The two arrays pair each menu label with its button by index, both in the order law,
    	// note, search, about, fcourt.
    	TextView[] tvAry={tvLaw,tvNote,tvSearch,tvAbout,tvFcourt};
    	Button[] ivAry={ivMainmenu1,ivMainmenu2,ivMainmenu3,ivMainmenu4,ivMainmenu5};

    	super.setMenu(tvAry,ivAry,0);
    }     
}
