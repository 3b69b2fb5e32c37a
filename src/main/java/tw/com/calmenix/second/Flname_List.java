/*
 * Lists the laws of one category and opens a law's tabbed detail screen when one is tapped.
 * onCreate reads the category ID and TITLE from the launching intent, sets up the custom title and
 * bottom menu, opens the SmallLawSQL helper and shows a progress dialog. runProc then queries the
 * database on a worker thread and posts messages to the handler, which builds the list adapter and
 * dismisses the dialog on the UI thread. A tap passes the row's _id, LNNAME, LSID and LNABNDN to
 * Flname_Tabs, and onDestroy closes the cursor before the database.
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

import tw.com.calmenix.Adapter.SimpleFlnameCursorAdapter;
import tw.com.calmenix.andlawbankbigsixlaw.R;
import tw.com.calmenix.db.SmallLawSQL;

public class Flname_List extends ActivityWithMenu{
	
	//變數區
	ProgressDialog myProgressDialog = null;
	/**
	 * Filled by the worker thread with the query result and reassigned on each tap to the tapped
	 * item, so onDestroy closes whichever cursor it holds last.
	 */
	Cursor myCursor;
	SmallLawSQL oSLS = null;
	ListView lv = null;
	
	/**
	 * Category _id taken from the "ID" extra; it selects the FTYPE row whose code filters the law
	 * list.
	 */
	String sId="0";
	String sTitle="";
	
	//下拉選單区
		Button btnBookmarker = null;
		TextView tvTitle = null;
	//---------------------
		
	private Handler handler = new Handler()                                                                                    
    {                                                                                                                       
        public void handleMessage(Message msg)                                                                              
        {                                                                                                                   
          switch(msg.what)                                                                                                  
          {                                                                                                                 
	          case 1: //關閉ProgressDialog
	        	  if (myProgressDialog!=null) dismissProgressDialog();         
	          break; 
	          case 2: //顯示法規清單

	        	  // Binds the LNNAME column of each row to Flname_tvLnname_Id in the
	        	  // flname_list_lnname3 row layout; myCursor must already hold the query result,
	        	  // which is why the worker sends 2 only after the query returns.
	        	  SimpleFlnameCursorAdapter adapter = new SimpleFlnameCursorAdapter(Flname_List.this, 
		    		        R.layout.flname_list_lnname3, 
		    		        myCursor, 
		    		        new String[] {"LNNAME"},
		    		        new int[] { R.id.Flname_tvLnname_Id},"","");
	        	  lv.setAdapter(adapter);
	          break;  
          }                                                                                                                 
          
         super.handleMessage(msg);                                                                                          
        }                                                                                                                   
    };
	
	
	@Override
    public void onConfigurationChanged(Configuration newConfig){
            super.onConfigurationChanged(newConfig);
    }
	
	//開機時需要做的事情
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, and setTitleStatus installs the
		// title layout only afterwards.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.second_flname);
		
		context=this;

		lv=(ListView) findViewById(R.id.Flname_list_Id);
		lv.setCacheColorHint(Color.TRANSPARENT); //解黑屏

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
		    	// The adapter's item at the tapped position is read as a Cursor, and its four
		    	// columns are the ones selected in runProc, so that query must keep all four.
		    	myCursor=(Cursor) lv.getAdapter().getItem(position);
		    	
		    	jumpto(myCursor.getString(myCursor.getColumnIndex("_id")),
		    			myCursor.getString(myCursor.getColumnIndex("LNNAME")),
		    			myCursor.getString(myCursor.getColumnIndex("LSID")),
		    			myCursor.getString(myCursor.getColumnIndex("LNABNDN")));
		    }
		});
		
		Bundle getbundle = getIntent().getExtras();
		// A missing extra becomes an empty string instead of null.
		sId = (getbundle.get("ID")==null?"":getbundle.get("ID").toString());
		sTitle = (getbundle.get("TITLE")==null?"":getbundle.get("TITLE").toString());
		
		//下拉選單
		setTitleStatus();
		setMenu();
		
		//SQL DB 準備就緒
		oSLS = new SmallLawSQL(this);

		// The dialog is created before the thread starts, so the worker's dismiss message always
		// finds it.
		showProgressDialog();
		
		//執行動作
		runProc();
	}
	
	//離開時需要做的事情
	@Override
    protected void onDestroy()
    {
			//關閉 Cursor
        	if (myCursor != null && myCursor.isClosed()==false) {
        		myCursor.close();
        	}

        	//關閉oSmallLawSQL資料庫和cursor (記得!!!!)
    		if (oSLS != null) {
    			//先save一份 SQLiteDatabase
    			SQLiteDatabase sldb = oSLS.getDatabase();
        		
                //關閉資料庫連結
    			if (sldb!=null && sldb.isOpen()) {
    				oSLS.closeDatabase();
    			}
    			
        		//關閉oSmallLawSQL資料庫
        		oSLS.close();
        		oSLS = null;
    		}
    		
			super.onDestroy();
    }
	
	private void showProgressDialog(){
		//透過ProgressDialog讓使用者知道正在等待
		myProgressDialog = new ProgressDialog(this);
		myProgressDialog.setMessage("資料讀取中 ");
	    myProgressDialog.show();
	}
	
	private void dismissProgressDialog(){
		myProgressDialog.dismiss();
	}
	
	//SQL 字串值中的單引號跳脫
	private static String sqlEscape(String s){
		// Doubles each single quote so the value stays one SQL string literal, e.g. O'Neil becomes
		// O''Neil; null comes back as null.
		return s==null ? null : s.replace("'", "''");
	}
	
	//主要的執行Thread
	private void runProc(){
		new Thread(){
			public void run(){
	            try{
	            		//從DB抓資料
	            		myCursor = oSLS.getData("SELECT _id,LNNAME,LNABNDN,LSID FROM FLNAME " +
	            				"WHERE SUBSTR(LNCODE,1,4) = " +
		    					"(SELECT REPLACE(FCODE,'*','') FROM FTYPE WHERE _id='"+sqlEscape(sId)+"') " +
		    					"ORDER BY LNABNDN,LNCODE");
	            		// Both messages queue on the UI thread in the order sent, so the adapter
	            		// is set before the dialog closes.
	            		handler.sendEmptyMessage(2);
	    	
	            		if (myProgressDialog!=null) {
	                        //關閉ProgressDialog
	            			handler.sendEmptyMessage(1);
	    	    	}
	            }catch (Exception e){                                                                                           
	                // On any failure the error is logged and the dialog is still dismissed,
	                // leaving an empty list.
	                Log.v("CalmenixBSL", e.getMessage(), e);                                                               
	                if (myProgressDialog!=null) handler.sendEmptyMessage(1);
	            }
			}
		}.start();
	}
	
	//Jump to 所有條文頁面
	private void jumpto(String sId,String sTitle,String sLsid,String sLnabndn ){
		// The four extras use the keys that Flname_Tabs.onCreate reads.
		Intent intent = new Intent();
		intent.setClass(Flname_List.this, Flname_Tabs.class);
		Bundle bundle = new Bundle();
		bundle.putString("ID", sId);
		bundle.putString("TITLE", sTitle);
		bundle.putString("LSID", sLsid);
		bundle.putString("LNABNDN", sLnabndn);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/** 下拉選單 1 **/
	private void setTitleStatus(){
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		
		btnBookmarker = (Button) findViewById(R.id.Common_Title_Bookmarker_Id);
		tvTitle = (TextView) findViewById(R.id.Common_Title_Id);
		super.setTitle(tvTitle, btnBookmarker, sTitle);
	}
	
	//SetMenu
	private void setMenu(){
		// Labels and buttons are paired by array position, in the same order as the menu targets
		// in Flname_Tabs.setMenu.
		super.setMenu(new TextView[]{(TextView) findViewById(R.id.tvMainmenuLaw),
							         (TextView) findViewById(R.id.tvMainmenuNote),
							         (TextView) findViewById(R.id.tvMainmenuSearch),
							         (TextView) findViewById(R.id.tvMainmenuAbout),
							         (TextView) findViewById(R.id.tvMainmenuFcourt)},
					  new Button[]{(Button) findViewById(R.id.img_mainmenu_law),
							       (Button) findViewById(R.id.img_mainmenu_note),
							       (Button) findViewById(R.id.img_mainmenu_search),
							       (Button) findViewById(R.id.img_mainmenu_about),
							       (Button) findViewById(R.id.img_mainmenu_fcourt)}, 
					  0);
	}
}
