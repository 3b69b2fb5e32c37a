/*
 * Lists interpretation rows from the FCOURT table, newest date first, and opens the tapped one in
 * Fcourt_Content. With no LSID extra it lists every row; with one, it lists only rows linked
 * through FCRELA to that LSID and the FLNO extra. onCreate shows a progress dialog and calls
 * runProc, whose worker thread stores the query result in myCursor and posts message 2 and then
 * message 1. The handler then binds the list adapter and dismisses the dialog on the main thread,
 * and onDestroy closes the cursor and the database helper.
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import tw.com.calmenix.Adapter.SimpleFCourtCursorAdapter;
import tw.com.calmenix.andlawbankbigsixlaw.R;
import tw.com.calmenix.db.SmallLawSQL;

public class Fcourt2 extends ActivityWithMenu{
	
    /**
     * Shared by the worker thread, which assigns the query result, and the handler, which gives it
     * to the adapter; the click listener replaces it with the adapter's cursor at the tapped row,
     * and onDestroy closes whichever it refers to last.
     */
    Cursor myCursor;
    ProgressDialog myProgressDialog = null; 
    SmallLawSQL oSLS = null;
    ListView lv = null;
    Button btnBookmarker = null;		//書籤屬性
    TextView tvTitle = null;			//側邊標籤
    
    /**
     * All three stay empty unless the matching extra is present; a non-empty sLsid selects the
     * related-rules query.
     */
    String sLsid = "";			// 由類似法規查詢進入
    String sFlno = "";			// 由法規查詢進入
    String sTitle = "";			// 由法規查詢進入
    
    
	// 設定 Handler 讓 Thread 可以跟 GUI 介面溝通
	private Handler handler = new Handler() {
		// Runs on the main thread because the Handler is created while the activity is constructed
		// there; what 1 dismisses the dialog, what 2 binds myCursor to the list, and other codes
		// are ignored.
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if (myProgressDialog != null) {
						dismissProgressDialog();
					}
					break;
				case 2:
					// The three selected columns fill the row's three views in order; TITLE is the
					// case label that the query builds, not a stored column.
					SimpleFCourtCursorAdapter adapter = new SimpleFCourtCursorAdapter(Fcourt2.this, R.layout.fcourt_list_content, myCursor, 
		            														new String[] {"CISSUE","TITLE","CDATE"}, 
				        													new int[] {R.id.Fcourt_tvCISSUE_Id, R.id.Fcourt_tvCCASE_Mix_Id, R.id.Fcourt_tvCDATE_Id},"","");
					lv.setAdapter(adapter);
					break;
			}
			super.handleMessage(msg);
		}
	};
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }
    
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle extras = getIntent().getExtras();
    	if (extras != null) {
			sLsid = (extras.get("LSID") != null) ? extras.get("LSID").toString() : "";
			sFlno = (extras.get("FLNO") != null) ? extras.get("FLNO").toString() : "";
			sTitle = (extras.get("TITLE") != null) ? extras.get("TITLE").toString() : "";
		}
    	
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.second_fcourt);
        
        // 非明確指向單一解釋文,執行第一次查詢解釋文的動作
        if(sLsid == null || sLsid.equals("")) { 
        	setTitleStatus();			// 顯示在左邊的project標籤欄 
        	oSLS = new SmallLawSQL(this);
        	showProgressDialog();
        	runProc(1);   
        }else { 	// 若指向單一解釋文進入,即從類似法規查詢跳轉過來
        	setTitleStatus(sTitle);		// 顯示在左邊的project標籤欄 
        	oSLS = new SmallLawSQL(this);
        	showProgressDialog();
        	runProc(2);
        }
        
        context = this;
        setMenu();
        
        // 點擊項目,轉入Fcourt_Content 詳細內容
        lv=(ListView)findViewById(R.id.Fcourt_list_Id);	
        lv.setCacheColorHint(Color.TRANSPARENT);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The cast relies on the adapter returning its Cursor moved to the tapped
				// position, so the getString calls read that row.
				myCursor = (Cursor) lv.getAdapter().getItem(position);
				jumpto(myCursor.getString(myCursor.getColumnIndex("_id")), myCursor.getString(myCursor.getColumnIndex("TITLE")), myCursor.getString(myCursor.getColumnIndex("FDLINK")));	
			}
		});
        
    }
    
  
    protected void onDestroy() {
    	if(myCursor != null && !myCursor.isClosed()) {
			myCursor.close();
		}
    	if(oSLS != null) {
    		SQLiteDatabase db = oSLS.getDatabase();
    		if(db != null && db.isOpen()) {
    			oSLS.closeDatabase();
    		}
    		oSLS.close();
    		oSLS = null;
    	}
    	
		super.onDestroy();
	}
	
	private void showProgressDialog() {
		myProgressDialog = new ProgressDialog(this);
		myProgressDialog.setMessage("資料讀取中 ");
		myProgressDialog.show();
	}
	private void dismissProgressDialog() {
		myProgressDialog.dismiss();
	}
	
	/**
	 * Runs the query chosen by iSwitch (1 all rows, 2 related rows) on a new thread; Handler
	 * messages are delivered in the order sent, so the list is bound before the dialog is
	 * dismissed.
	 */
	private void runProc(final int iSwitch) {
		Thread thread = new Thread() {
		public void run() {
			try {
                switch(iSwitch){
    				case 1:			// 查詢大法官解釋，select grid
    					// TITLE is concatenated, e.g. CCASE 'A' and CNO '12' give 'A字第12號'; rows
    					// sort by CDATE, then CNO, both descending.
    					myCursor = oSLS.getData("SELECT _id,FDLINK,CISSUE AS CISSUE,CCASE,CNO," +
    										"CDATE,CCASE || '字第' || CNO || '號' AS TITLE " +
    										"FROM FCOURT ORDER BY CDATE DESC,CNO DESC");
    					break;
    				case 2:			// 查詢同一類似法規下的大法官解釋
    					// Joins FCRELA rows matching the extras to FCOURT on code and trimmed
    					// number; quotes are doubled to stay inside the SQL literals, DISTINCT
    					// drops repeats when several links name one row, and a link with no FCOURT
    					// match yields nulls.
    					myCursor = oSLS.getData("SELECT DISTINCT B._id AS _id,B.FDLINK AS FDLINK,B.CISSUE AS CISSUE," +
            								  "B.CCASE AS CCASE,B.CNO AS CNO,B.CDATE AS CDATE," +
            								  "B.CCASE || '字第' || B.CNO || '號' AS TITLE " +
    										  "FROM FCRELA AS A LEFT JOIN FCOURT AS B " +
    										  "ON A.RCCODE=B.CCODE AND TRIM(A.RCNO)=B.CNO WHERE A.RLSID='" + sLsid.replace("'", "''") + "' AND TRIM(A.NEWNO)='" + sFlno.replace("'", "''") + "' " +
    										  "ORDER BY B.CDATE DESC,B.CNO DESC");
    					
					break;
                } //end of switch
				
				handler.sendEmptyMessage(2);

				if(myProgressDialog != null) {
					handler.sendEmptyMessage(1);
				}
		    } catch (Exception e) {
		    	// On an exception only the dismiss message is sent, so the list stays unbound and
		    	// the dialog closes.
		    	Log.v("CalmenixBSL", e.getMessage(), e);
		    	if(myProgressDialog != null) handler.sendEmptyMessage(1);
		    }
		}
		};    
		    thread.start();
	}

	/**
	 * Passes the row's ID and TITLE as extras; Fcourt_Content looks the row up by ID when it
	 * receives no FDLINK.
	 */
	private void jumpto(String id, String title, String fdlink){
		Intent intent = new Intent();
		intent.setClass(this, Fcourt_Content.class);

		Bundle bundle = new Bundle();
		
		bundle.putString("ID", id);	
		bundle.putString("TITLE", title);	
		intent.putExtras(bundle);

		startActivity(intent);			
	}
	
	/**
	 * Installs the custom title layout, which needs the FEATURE_CUSTOM_TITLE request made in
	 * onCreate, and gives the inherited setTitle an empty title.
	 */
	private void setTitleStatus() {
		//載入title
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		
		btnBookmarker = (Button) findViewById(R.id.Common_btnBookmarker);
		tvTitle = (TextView) findViewById(R.id.Common_Title_Id);
		super.setTitle(tvTitle, btnBookmarker, "");
	}
	
	private void setTitleStatus(String sTitle) {
		//載入title
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		
		btnBookmarker = (Button) findViewById(R.id.Common_btnBookmarker);
		
		tvTitle = (TextView) findViewById(R.id.Common_Title_Id);

		super.setTitle(tvTitle, btnBookmarker, sTitle);
		
		
	}
	private void setMenu() {
		setMenu(new TextView[]{
				(TextView) findViewById(R.id.tvMainmenuLaw),
	            (TextView) findViewById(R.id.tvMainmenuNote),
	            (TextView) findViewById(R.id.tvMainmenuSearch),
	            (TextView) findViewById(R.id.tvMainmenuAbout),
	            (TextView) findViewById(R.id.tvMainmenuFcourt)  
	            },
	            new Button[]{
				(Button) findViewById(R.id.img_mainmenu_law),
				(Button) findViewById(R.id.img_mainmenu_note),
				(Button) findViewById(R.id.img_mainmenu_search),
				(Button) findViewById(R.id.img_mainmenu_about),
				(Button) findViewById(R.id.img_mainmenu_fcourt)  
	            }, 4);
	}
}
