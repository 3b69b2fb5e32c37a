/*
 * Shows one law as a tab screen and lets the user bookmark it. onCreate restores the saved tab
 * index, reads the intent extras, opens the MyNotes and SmallLawSQL helpers and starts runProc(2),
 * which loads the law's row on a worker thread, fills sId, sTitle, sLsid and sLnabndn and builds
 * the bookmark insert statement. Message 2 then runs setTab on the UI thread, which adds the
 * article, chapter, history and search tabs and picks the starting tab. The title's bookmark
 * button confirms, then runs runProc(1), which checks MyFolder for a duplicate and inserts;
 * messages 3, 4 and 5 report the outcome. All four cursors and helpers are closed in onDestroy.
 */
package tw.com.calmenix.second;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import tw.com.calmenix.andlawbankbigsixlaw.R;
import tw.com.calmenix.db.MyNotes;
import tw.com.calmenix.db.SmallLawSQL;

//definition the object and extend the Tabs parent class
public class Flname_Tabs extends TabActivity{
	
	//TAB
	TabHost tabHost = null;
	/**
	 * Tab index saved by onSaveInstanceState; 0 is treated by setTab as no saved tab.
	 */
	int iCurrentTab=0; //預設的CurrentTab
	
	//Cursor
	Cursor myCursor;
	Cursor myCursor2;

	//下拉選單区
	Button btnBookmarker = null;
	TextView tvTitle = null;
	//---------------------
	
	String sId="0"; //法規 _id
	/**
	 * Stays the initial empty literal until runProc(2) builds the insert statement; the bookmark
	 * button tests for that.
	 */
	String sSQL="";
	String sLsid="";
	String sTitle="";
	String sLnabndn="";
	/**
	 * LSID of a sub-regulation reached from a parent law's chapters; empty when a parent law is
	 * opened by _id.
	 */
	String sFdlink="";
	MyNotes oMyNotes = null;
	SmallLawSQL oSLS = null;
	
	String sKeyword="";
	String sKeywordPattern="";
	
	//定義Handler
	private Handler handler = new Handler()
    {
          public void handleMessage(Message msg)
          {
        	  switch(msg.what)
              {case 2: //資料讀取完成
            	  setTab();//設定Tab
            	  break;
	              case 3: //輸入Bookmark
	                  new AlertDialog.Builder(Flname_Tabs.this)
	                  .setMessage("加入完成")
	                  .setPositiveButton("確認", new DialogInterface.OnClickListener() {
	                  public void onClick(DialogInterface dialog, int which) {
	                  }
	                  }).show();
	              break;
	              // Sent when MyFolder already holds a bookmark with this LSID under parent 1.
	              case 4: //書籤有重複
	
	                  new AlertDialog.Builder(Flname_Tabs.this)
	                  .setTitle("錯誤訊息")
	                  .setMessage("書籤中已有此筆資料")
	                  .setPositiveButton("確認", new DialogInterface.OnClickListener() {
	                  public void onClick(DialogInterface dialog, int which) {
	                  }
	                  }).show();
	              break;
	              case 5: //寫入書籤作業失敗
	
	                  new AlertDialog.Builder(Flname_Tabs.this)
	                  .setTitle("加入失敗")
	                  .setMessage("實在很抱歉!!\r\n寫入書籤作業失敗\r\n請連絡程式開發者,尋求協助,謝謝")
	                  .setPositiveButton("確認", new DialogInterface.OnClickListener() {
	                  public void onClick(DialogInterface dialog, int which) {
	                  }
	                  }).show();
	              break;
              }
              super.handleMessage(msg);
          }
    };
 
	@Override
	public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
    }
	
	//儲存目前的Tab
	@Override
    protected void onSaveInstanceState(Bundle outState){
            super.onSaveInstanceState(outState);
            // The index is restored in onCreate through savedInstanceState.
            if (tabHost != null) outState.putInt("CurrentTab", tabHost.getCurrentTab());
    }

	//開機時需要做的事情
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//取出原來的Tab
		if(savedInstanceState != null){
			// getInt yields 0 when the key is absent.
			iCurrentTab = savedInstanceState.getInt("CurrentTab");
	    }

		//自訂標題列
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.second_flname_tabs);
		
		//選單
		setMenu();
		
		//Get Intent Bundle
		Bundle getbundle = getIntent().getExtras();
		sId = (getbundle.get("ID")==null?"":getbundle.get("ID").toString());
		sTitle = (getbundle.get("TITLE")==null?"":getbundle.get("TITLE").toString());
		sLsid = (getbundle.get("LSID")==null?"":getbundle.get("LSID").toString());
		sLnabndn = (getbundle.get("LNABNDN")==null?"":getbundle.get("LNABNDN").toString());
		sKeyword = (getbundle.get("KEYWORD")==null?"":getbundle.get("KEYWORD").toString());
		// FDLINK present means a sub-regulation is opened by its LSID instead of by _id.
		sFdlink = (getbundle.get("FDLINK")==null?"":getbundle.get("FDLINK").toString());
		
		//SQLiteMyNotes 資料庫連接
		oMyNotes = new MyNotes(this);
		//SQLiteSmallLaw 資料庫連接
		oSLS = new SmallLawSQL(this);
		
		// Loads the law row on a worker thread; tabs appear only once message 2 arrives.
		runProc(2);
	}
	
	
	//當此程式結束時,需終止下列程式
	@Override
    protected void onDestroy(){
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
		
    	//關閉 Cursor
    	if (myCursor2 != null && myCursor2.isClosed()==false) {
    		myCursor2.close();
    	}
    			
    	//關閉oMyNotes資料庫和cursor (記得!!!!)
		if (oMyNotes != null) {
			//先save一份 SQLiteDatabase
			SQLiteDatabase sldb = oMyNotes.getDatabase();
    		
            //關閉資料庫連結
			if (sldb!=null && sldb.isOpen()) {
				oMyNotes.closeDatabase();
			}
			
    		//關閉oMyNotes資料庫
    		oMyNotes.close();
    		oMyNotes = null;
		}
    	
    	super.onDestroy();
    }
	
	
	/**
	 * Must run after runProc(2) has filled the fields, since sTitle, sId and sFdlink decide the
	 * title, tab extras and chapter tab.
	 */
	private void setTab(){
		
        //Set Title
		setTitleStatus(sTitle);

		getResources();
		tabHost = getTabHost();  // The activity TabHost
		Intent intent;  // Reusable Intent for each tab
		TabHost.TabSpec tabSpec; // Reusable TabSpec for each tab
		
		//條文檢索之前的Tab數
		int intTABCNT = 0;
		
		//----------------以下為設定的	Tab----------------

		Bundle bundle = new Bundle();
		bundle.putString("ID", sId);
		
		//Tab1 - 所有條文
		intent = new Intent().setClass(this, Flname_Tabs_Listall.class);
		intent.putExtras(bundle); //將bundle的資料傳入intent
		tabSpec = tabHost.newTabSpec("listall").setIndicator("所有條文").setContent(intent);
		tabHost.addTab(tabSpec);
		intTABCNT+=1;
		
		//Tab2 - 編章節
		if (getChapterCount()>0){
			intent = new Intent().setClass(this, Flname_Tabs_Chapter.class);
			intent.putExtras(bundle); //將bundle的資料傳入intent
			tabSpec = tabHost.newTabSpec("chapter").setIndicator("編章節").setContent(intent);
			tabHost.addTab(tabSpec);
			intTABCNT+=1;
		}
		
		//Tab3 -法規沿革
		intent = new Intent().setClass(this, Flname_Tabs_Source.class);
		intent.putExtras(bundle); //將bundle的資料傳入intent
		tabSpec = tabHost.newTabSpec("source").setIndicator("法規沿革").setContent(intent);
		tabHost.addTab(tabSpec);
		intTABCNT+=1;
		
		//Tab4 - 條文檢索
		intent = new Intent().setClass(this, Flname_Tabs_Searcher.class);
		// The KEYWORD extra is added only to the shared bundle after the first three intents have
		// copied it, so only the search tab receives the keyword.
		if (!sKeyword.equals("")) bundle.putString("KEYWORD", sKeyword);
		intent.putExtras(bundle); //將bundle的資料傳入intent
		tabSpec = tabHost.newTabSpec("searcher").setIndicator("條文檢索").setContent(intent);
		tabHost.addTab(tabSpec);

		
		//other Tab Design
		for(int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            View v = tabHost.getTabWidget().getChildAt(i);
            TextView textCard = (TextView) v.findViewById(android.R.id.title);
            //it's important to change the height not the width
            v.getLayoutParams().height *= 0.6;
            
            //change the RelativeLayout Param
            RelativeLayout.LayoutParams relParams =(RelativeLayout.LayoutParams)textCard.getLayoutParams(); 
            // Clears the default bottom alignment of the tab label and centres it in the tab.
            relParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,0);
            relParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
        }
		
		
		//Set Default Tab
		if (iCurrentTab!=0)
			tabHost.setCurrentTab(iCurrentTab); //int 切換
		else{
			if (sKeyword.equals(""))
				tabHost.setCurrentTab(0); //int 切換
			else{
				//從搜尋關鍵字jump,直接切換到條文檢索 Tab
	        	if (intTABCNT==3)
	        		tabHost.setCurrentTab(3); //有編章節，條文檢索為第4個Tab
	        	else
	        		tabHost.setCurrentTab(2); //無編章節，條文檢索為第3個Tab
			}
		}
	}
	
	//設定書籤
	private void setTitleStatus(String Title){
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		
		btnBookmarker = (Button) findViewById(R.id.Common_Title_Bookmarker_Id);
		btnBookmarker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			  	// This compares references: sSQL is still the same interned empty literal until
			  	// runProc(2) assigns a newly built string, so the confirm dialog appears only once
			  	// the law has loaded.
			  	if (sSQL!="")
			  		new AlertDialog.Builder(Flname_Tabs.this)
		        	  .setTitle("確定加入書籤?")
		        	  .setMessage("將此筆法規加入到您的法規書籤中")
		        	  .setPositiveButton("確認", new DialogInterface.OnClickListener() {
		            	  public void onClick(DialogInterface dialog, int which) {
		            		  // The check and insert run on a worker thread; the result comes back
		            		  // as message 3, 4 or 5.
		            		  runProc(1);
		            	  	}
		        	  })
		        	  .setNegativeButton("取消", new DialogInterface.OnClickListener() {
		            	  public void onClick(DialogInterface dialog, int which) {
		            	  	}
		        	  }).show();

				
			}
		});
		btnBookmarker.setVisibility(View.VISIBLE);
		
		tvTitle = (TextView) findViewById(R.id.Common_Title_Id);
		tvTitle.setText(Title);			
	}
	
	//SQL 字串值中的單引號跳脫
	private static String sqlEscape(String s){
		// Doubles single quotes, e.g. a'b becomes a''b, so the value stays one SQL literal; null
		// stays null.
		return s==null ? null : s.replace("'", "''");
	}
	
	//主要的執行Thread
	private void runProc(int iSwitch){
		new Thread(){
			public void run(){
	            try{
		            switch (iSwitch){
		            case 1: //輸入Bookmark
		            		// A bookmark counts as a duplicate when a MyFolder row has FDTYPE 'd',
		            		// DATA_TYPE 'LN', the same LSID as FDLINK and parent '1'.
		            		myCursor = oMyNotes.getData("SELECT COUNT(*) AS CNT FROM MyFolder " +
		   						 "WHERE FDTYPE='d' AND DATA_TYPE='LN' AND FDLINK='"+sqlEscape(sLsid)+"' AND FDPARENT='1'");
		               		
		   		         	myCursor.moveToFirst();
		   		         	// CNT is read as a string and parsed; zero means no duplicate, so the
		   		         	// prepared insert runs.
		   		         	if (Integer.valueOf(myCursor.getString(myCursor.getColumnIndex("CNT")))==0){
		   		         		if (oMyNotes.insert(sSQL))
		   		         			handler.sendEmptyMessage(3);
		   		         		else
		   		         			handler.sendEmptyMessage(5);
		   		         	}else
		   		         		handler.sendEmptyMessage(4);
		            break;

	            	case 2: //selet DB-1
	            		//<說明>
		            	//若 sFdlink 有值，代表此為子法規，若為 null,代表母法
		            	//母法，利用 _id 取得 LSID
		            	//子法規，直接抓，不需透過 _id 取 LSID
	           			if (!sFdlink.equals("")) //有值，代表為子法規
	           				myCursor2 = oSLS.getData("SELECT _id,LNNAME,LNABNDN,LSID FROM FLNAME WHERE LSID='"+sqlEscape(sFdlink)+"'");
	           			else //無值，代表為母法
	           				myCursor2 = oSLS.getData("SELECT _id,LNNAME,LNABNDN,LSID FROM FLNAME WHERE _id='"+sqlEscape(sId)+"'");
		   				 
		   				if(myCursor2!=null){
		   					myCursor2.moveToFirst();
		   					
		   					// The row was found by LSID, so sId and sTitle are replaced with that
		   					// sub-regulation's values before the tabs and bookmark use them.
		   					if (!sFdlink.equals("")){ //若 sFdlink有值，重置 sId,sTitle的值，因為他是從母法的編章節中直接切到子法規
		   						sId = myCursor2.getString(myCursor2.getColumnIndex("_id"));
		   						sTitle = myCursor2.getString(myCursor2.getColumnIndex("LNNAME"));
		   					}
	           				sLsid = myCursor2.getString(myCursor2.getColumnIndex("LSID"));
	           				sLnabndn = myCursor2.getString(myCursor2.getColumnIndex("LNABNDN"));
	           				// Builds the bookmark row from the loaded values with every string
	           				// escaped; it is executed only when the user confirms in the title
	           				// dialog.
	           				sSQL =  "Insert into MyFolder (FDTYPE,DATA_TYPE,FDLINK,FDNAME,FDPARENT,FDINFO) values " +
									"('d',"+
									"'LN'," +
									"'"+sqlEscape(sLsid)+"'," +
									"'"+sqlEscape(sTitle)+"'," +
					                "'1'," +
					                "'"+sqlEscape(sLnabndn)+"')";
	           				
	           				handler.sendEmptyMessage(2);
	       		        }
	            	break;

	            }
	            }catch (Exception e){                                                                                           
	                // Errors from either case are only logged; when loading fails, message 2 is
	                // never sent and no tabs are added.
	                Log.v("CalmenixBSL", e.getMessage(), e);                                                               
	            }                                                                                                               
	    		
			}
		}.start();
	}

	//計算編章節的筆數
	private int getChapterCount(){
		Cursor tempCursor;
		int intCount = 0;
		// Chapters are FLCA rows for the law's LSID with ATYPE '0' and LCAHRCODE other than '0';
		// the LSID comes from the _id for a parent law, or from sFdlink for a sub-regulation.
		if (sFdlink.equals("")) //點到母法
			tempCursor = oSLS.getData("SELECT COUNT(*) AS CNT FROM FLCA WHERE FLCODE=" +
			     					  "(SELECT LSID FROM FLNAME WHERE _id='"+sqlEscape(sId)+"') AND ATYPE='0' AND LCAHRCODE<>'0'");
		else //點到子法規
			tempCursor = oSLS.getData("SELECT COUNT(*) AS CNT FROM FLCA WHERE FLCODE=" +
			  					      "(SELECT LSID FROM FLNAME WHERE LSID='"+sqlEscape(sFdlink)+"') AND ATYPE='0' AND LCAHRCODE<>'0'");
			
	
		if(tempCursor!=null){
			tempCursor.moveToFirst();
			// Parses the single count row and closes the temporary cursor here; if getData returns
			// null, the count stays 0 and no chapter tab is shown.
			intCount = Integer.valueOf(tempCursor.getString(tempCursor.getColumnIndex("CNT")));
			tempCursor.close();
		}
		
		return intCount;
		
	}

	//底拉選單 定義區域
	private void setMenu(){
		// Index 0 highlights the first entry, the law menu.
		setMenu(new TextView[]{(TextView) findViewById(R.id.tvMainmenuLaw),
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
	
	//底拉選單 setting
	public void setMenu(final TextView[] tv,final Button[] btn, int iDefaultTab_Index){
		
		// The loop reads exactly five entries, so both arrays must hold at least five elements in
		// the order of the cases below.
		for (int i=0; i<5; i++)
		{
			// A final copy of the index is taken for the switch that picks each button's target.
			final int j =i;
			//底拉選單改變顏色
			tv[i].setTextColor(Color.GRAY);
			
			final Intent intent = new Intent();
			//設定切換	
			switch (j){
			case 0:
				intent.setClass(this, Flname.class);
				break;
			case 1:
				intent.setClass(this, Bookmarker.class);
				break;
			case 2:
				intent.setClass(this, Searcher.class);
				break;
			case 3:
				intent.setClass(this, About.class);
				break;
			case 4:
				intent.setClass(this, Fcourt.class);
				break;
			}
			// Each button gets its own Intent built in this iteration, so tapping it opens the
			// screen chosen by its position.
			setMenuLink(btn[j],intent);

		}
			
		//設定預設選單為焦點狀態
		setTitleFocus(tv, iDefaultTab_Index);
		
		//設定此畫面強制不會休眠
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
	}
	
	private void setTitleFocus(TextView[] tv, int iIndex){
		//變更為焦點狀態
		tv[iIndex].setTextColor(Color.WHITE);
		// Wraps the existing label text in a bold tag and renders it as HTML, so the selected
		// entry shows white and bold while the others stay gray.
		tv[iIndex].setText(Html.fromHtml("<b>"+tv[iIndex].getText()+"</b>"), TextView.BufferType.SPANNABLE);
	}
	
	private void setMenuLink(Button btn, final Intent intent){

		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(intent);
			}
		});
	}

}
